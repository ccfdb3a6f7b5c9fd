/*
 * Handles follows in two ways: it keeps them in the local Follow table, and it runs the
 * follow-related API requests. Saving writes a list in one batch, and clearing empties the table.
 * Each API request has a private method that calls ApiHelper directly and a public asyncRequest
 * method that wraps it in an AsyncTask, starts it and routes the outcome to a listener. The API
 * results are not written to the database here, so storing them is a separate call to saveFollows.
 */
package com.solrorex.twente_enschede_base.api.objects.helpers;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;
import com.solrorex.kama.exceptions.KamaException;
import com.solrorex.stan.asyncutils.AsyncTask;
import com.solrorex.twente_enschede_base.api.ApiHelper;
import com.solrorex.twente_enschede_base.api.DatabaseHelper;
import com.solrorex.twente_enschede_base.api.objects.Follow;
import com.solrorex.twente_enschede_base.api.objects.Member;
import com.solrorex.twente_enschede_base.api.objects.MemberDetails;
import com.solrorex.twente_enschede_base.api.objects.Tag;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Helper for doing follow related tasks
 */
public class FollowHelper {


    //
    // ----------
    // Saving
    // ----------
    //

    public static void saveFollows(Context context, final List<Follow> follows)
            throws SQLException {
        DatabaseHelper helper = DatabaseHelper.getHelper(context);
        final Dao<Follow, Integer> followDao = helper.getFollowDao();

        try {
            // The loop runs inside callBatchTasks, so ORMLite handles all the writes as one batch
            // instead of one at a time. Each Follow is inserted or updated by its id, so a follow
            // already stored under that id is updated, not added again. An empty list writes
            // nothing.
            followDao.callBatchTasks(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    for (Follow follow : follows) {
                        followDao.createOrUpdate(follow);
                    }
                    return null;
                }
            });
        } catch (SQLException e) {
            // An SQLException from the batch is rethrown to the caller unchanged, as the method's
            // throws clause declares.
            throw e;
        } catch (Exception e) {
        }
    }


    //
    // ----------
    // API: getMyFollows
    // ----------
    //

    private static List<Follow> getMyFollows(ApiHelper apihelper) throws KamaException {
        // A KamaException from the API escapes from the task's call() and so reaches the
        // listener's onException.
        return apihelper.getMyFollows();
    }


    /**
     * The fetched list goes to onMembersRetrievedListener and any exception to the listener's
     * onException; the value from execute() is returned to the caller.
     */
    public static AsyncTask<?> asyncRequestMyFollows(final ApiHelper apiHelper,
                                                     final MemberHelper.OnMembersRetrievedListener<Follow> listener) {
        return new AsyncTask<List<Follow>>() {
            @Override
            public List<Follow> call() throws Exception {
                return getMyFollows(apiHelper);
            }

            @Override
            protected void onSuccess(List<Follow> follows) {
                listener.onMembersRetrievedListener(follows);
            }

            @Override
            protected void onException(Exception e) {
                listener.onException(e);
            }
        }.execute();
    }


    //
    // ----------
    // Db requests
    // ----------
    //

    public static void clearTable(Context context) throws SQLException {
        DatabaseHelper helper = DatabaseHelper.getHelper(context);
        // TableUtils.clearTable deletes every Follow row but keeps the table, so saveFollows can
        // write into it again afterwards.
        TableUtils.clearTable(helper.getConnectionSource(), Follow.class);
    }


    //
    // ----------
    // API: getFollowTags
    // ----------
    //

    private static List<Tag> getFollowTags(ApiHelper apihelper, Follow follow) throws KamaException {
        return apihelper.getFollowTags(follow);
    }


    /**
     * The same task pattern for one follow's tags, reported through
     * TagHelper.OnTagsRetrievedListener.
     */
    public static AsyncTask<?> asyncRequestMyFollowTags(final ApiHelper apiHelper,
                                                        final Follow follow,
                                                        final TagHelper.OnTagsRetrievedListener listener) {
        return new AsyncTask<List<Tag>>() {
            @Override
            public List<Tag> call() throws Exception {
                return getFollowTags(apiHelper, follow);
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
    // API: getFollowDetails
    // ----------
    //

    private static MemberDetails getFollowDetails(ApiHelper apihelper, Follow follow) throws KamaException {
        return apihelper.getFollowDetails(follow);
    }


    /**
     * The details of one follow are fetched by the task and passed to
     * onMemberDetailsRetrievedListener; failures go to the listener's onException.
     */
    public static AsyncTask<?> asyncRequestMyFollowDetails(final ApiHelper apiHelper,
                                                           final Follow follow,
                                                           final MemberDetailsHelper.OnMemberDetailsRetrievedListener listener) {
        return new AsyncTask<MemberDetails>() {
            @Override
            public MemberDetails call() throws Exception {
                return getFollowDetails(apiHelper, follow);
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

    //
    // ----------
    // API: Follow a member
    // ----------
    //

    private static List<Follow> followMember(ApiHelper apihelper, Member member) throws KamaException {
        return apihelper.followMember(member);
    }


    /**
     * The list returned by the follow request goes to onFollowMemberSuccessListener. A failure
     * goes to onFollowMemberFailedListener, not to the interface's onException.
     */
    public static AsyncTask<?> asyncRequestFollowMember(final ApiHelper apiHelper,
                                                           final Member member,
                                                           final OnFollowMemberRetrievedListener listener) {
        return new AsyncTask<List<Follow>>() {
            @Override
            public List<Follow> call() throws Exception {
                return followMember(apiHelper, member);
            }

            @Override
            protected void onSuccess(List<Follow> followedMembers) {
                listener.onFollowMemberSuccessListener(followedMembers);
            }

            @Override
            protected void onException(Exception e) {
                listener.onFollowMemberFailedListener(e);
            }
        }.execute();
    }


    //
    // ----------
    // API: Un-follow a member
    // ----------
    //

    private static List<Follow> unFollowMember(ApiHelper apihelper, Member member) throws KamaException {
        return apihelper.unFollowMember(member);
    }


    /**
     * The same as asyncRequestFollowMember, but the outcome goes to the unfollow callbacks, so one
     * listener can serve both requests and tell them apart.
     */
    public static AsyncTask<?> asyncRequestUnFollowMember(final ApiHelper apiHelper,
                                                        final Member member,
                                                        final OnFollowMemberRetrievedListener listener) {
        return new AsyncTask<List<Follow>>() {
            @Override
            public List<Follow> call() throws Exception {
                return unFollowMember(apiHelper, member);
            }

            @Override
            protected void onSuccess(List<Follow> followedMembers) {
                listener.onUnFollowMemberSuccessListener(followedMembers);
            }

            @Override
            protected void onException(Exception e) {
                listener.onUnFollowMemberFailedListener(e);
            }
        }.execute();
    }

    /**
     * One interface serves both the follow and unfollow requests, each with its own success and
     * failure callback.
     */
    public interface OnFollowMemberRetrievedListener {

        void onException(Exception e);

        void onFollowMemberSuccessListener(List<Follow> followedMembers);

        void onFollowMemberFailedListener(Exception e);

        void onUnFollowMemberSuccessListener(List<Follow> followedMembers);

        void onUnFollowMemberFailedListener(Exception e);

    }
}
