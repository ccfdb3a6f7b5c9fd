/*
 * Handles followers in two ways: it keeps them in the local Follower table, and it runs the
 * follower-related API requests, the same way FollowHelper does for follows. Saving writes a list
 * in one batch, and clearing empties the table. Each API request has a private direct ApiHelper
 * call and a public asyncRequest method that runs it in an AsyncTask and forwards the result or
 * exception to a listener. The fetched data is not stored here.
 */
package com.solrorex.twente_enschede_base.api.objects.helpers;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;
import com.solrorex.kama.exceptions.KamaException;
import com.solrorex.stan.asyncutils.AsyncTask;
import com.solrorex.twente_enschede_base.api.ApiHelper;
import com.solrorex.twente_enschede_base.api.DatabaseHelper;
import com.solrorex.twente_enschede_base.api.objects.Follower;
import com.solrorex.twente_enschede_base.api.objects.MemberDetails;
import com.solrorex.twente_enschede_base.api.objects.Tag;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Helper for doing follower related tasks
 */
public class FollowerHelper {


    //
    // ----------
    // Saving
    // ----------
    //

    public static void saveFollowers(Context context, final List<Follower> followers)
            throws SQLException {
        DatabaseHelper helper = DatabaseHelper.getHelper(context);
        final Dao<Follower, Integer> followerDao = helper.getFollowerDao();

        try {
            // The writes are grouped by callBatchTasks; each Follower is inserted, or updated when
            // a row with its id already exists. An empty list writes nothing.
            followerDao.callBatchTasks(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    for (Follower follower : followers) {
                        followerDao.createOrUpdate(follower);
                    }
                    return null;
                }
            });
        } catch (SQLException e) {
            // An SQLException from the batch reaches the caller unchanged, as the method's throws
            // clause declares.
            throw e;
        } catch (Exception e) {
        }
    }


    //
    // ----------
    // DB requests
    // ----------
    //

    public static void clearTable(Context context) throws SQLException {
        DatabaseHelper helper = DatabaseHelper.getHelper(context);
        // Deletes every Follower row but keeps the table, so saveFollowers can refill it
        // afterwards.
        TableUtils.clearTable(helper.getConnectionSource(), Follower.class);
    }


    //
    // ----------
    // API: getMyFollowers
    // ----------
    //

    private static List<Follower> getMyFollowers(ApiHelper apihelper) throws KamaException {
        // A KamaException from the API escapes from the task's call() and so reaches the
        // listener's onException.
        return apihelper.getMyFollowers();
    }


    /**
     * This uses the same listener type as asyncRequestMyFollows, with Follower as the type
     * argument. The list goes to onMembersRetrievedListener and any exception to onException.
     */
    public static AsyncTask<?> asyncRequestMyFollowers(final ApiHelper apiHelper,
                                                       final MemberHelper.OnMembersRetrievedListener<Follower> listener) {
        return new AsyncTask<List<Follower>>() {
            @Override
            public List<Follower> call() throws Exception {
                return getMyFollowers(apiHelper);
            }

            @Override
            protected void onSuccess(List<Follower> followers) {
                listener.onMembersRetrievedListener(followers);
            }

            @Override
            protected void onException(Exception e) {
                listener.onException(e);
            }
        }.execute();
    }


    //
    // ----------
    // API: getFollowerTags
    // ----------
    //

    private static List<Tag> getFollowerTags(ApiHelper apihelper, Follower follower) throws KamaException {
        return apihelper.getFollowerTags(follower);
    }


    /**
     * The same task pattern for one follower's tags, reported through
     * TagHelper.OnTagsRetrievedListener.
     */
    public static AsyncTask<?> asyncRequestMyFollowerTags(final ApiHelper apiHelper,
                                                          final Follower follower,
                                                           final TagHelper.OnTagsRetrievedListener listener) {
        return new AsyncTask<List<Tag>>() {
            @Override
            public List<Tag> call() throws Exception {
                return getFollowerTags(apiHelper, follower);
            }

            @Override
            protected void onSuccess(List<Tag> tags) {
                listener.onTagsRetrieved(tags);
            }

            @Override
            protected void onException(Exception e) {
                listener.onException(e);
            }
        }.execute();
    }


    //
    // ----------
    // API: getFollowerDetails
    // ----------
    //

    private static MemberDetails getFollowerDetails(ApiHelper apihelper, Follower follower) throws KamaException {
        return apihelper.getFollowerDetails(follower);
    }


    /**
     * The details of one follower are fetched by the task and passed to
     * onMemberDetailsRetrievedListener; failures go to the listener's onException.
     */
    public static AsyncTask<?> asyncRequestMyFollowerDetails(final ApiHelper apiHelper,
                                                       final Follower follower,
                                                       final MemberDetailsHelper.OnMemberDetailsRetrievedListener listener) {
        return new AsyncTask<MemberDetails>() {
            @Override
            public MemberDetails call() throws Exception {
                return getFollowerDetails(apiHelper, follower);
            }

            @Override
            protected void onSuccess(MemberDetails memberDetails) {
                listener.onMemberDetailsRetrievedListener(memberDetails);
            }

            @Override
            protected void onException(Exception e) {
                listener.onException(e);
            }
        }.execute();
    }
}
