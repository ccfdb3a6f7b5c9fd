/*
 * Handles friend data in two ways: static methods that store or wipe Friend rows in the local
 * database through DatabaseHelper's DAO, and pairs of a private method that makes one ApiHelper
 * call with a public method that wraps it in an AsyncTask and reports to a listener. Each async
 * method builds its task, starts it with execute() and returns it. call() does the server work,
 * onSuccess forwards the result and onException forwards the error. Server results are not saved
 * here, so callers that want a local copy pass them to saveFriends. Friending and unfriending
 * share OnFriendMemberRetrievedListener and differ only in which of its callbacks they invoke.
 */
package com.solrorex.twente_enschede_base.api.objects.helpers;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;
import com.solrorex.kama.exceptions.KamaException;
import com.solrorex.stan.asyncutils.AsyncTask;
import com.solrorex.twente_enschede_base.api.ApiHelper;
import com.solrorex.twente_enschede_base.api.DatabaseHelper;
import com.solrorex.twente_enschede_base.api.objects.Friend;
import com.solrorex.twente_enschede_base.api.objects.Member;
import com.solrorex.twente_enschede_base.api.objects.MemberDetails;
import com.solrorex.twente_enschede_base.api.objects.Tag;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class FriendHelper {

    /**
     * Writes each friend in the list with createOrUpdate inside one batch, and an empty list
     * writes nothing. The caller learns only of SQL failures; any other exception ends the method
     * as if it had succeeded.
     */
    public static void saveFriends(Context context, final List<Friend> friends) throws SQLException {

        DatabaseHelper dbHelper = DatabaseHelper.getHelper(context);
        final Dao<Friend, Integer> friendDao = dbHelper.getFriendDao();

        try {
            // callBatchTasks runs the whole loop with auto-commit switched off, so the rows go in
            // as one batch instead of one commit per friend.
            friendDao.callBatchTasks(new Callable<Void>() {
                public Void call() throws Exception {
                    for (Friend friend : friends) {
                        // createOrUpdate inserts when no row has this friend's id and updates that
                        // row otherwise. If two list entries share an id, the later entry's values
                        // remain.
                        friendDao.createOrUpdate(friend);
                    }
                    return null;
                }
            });
        } catch (SQLException se) {
            // Rethrown unchanged so SQL failures keep their type and fit the method's throws
            // clause.
            throw se;
        } catch (Exception ex) {
            // Other exceptions are ignored
        }

    }


    /**
     * Clears the database table
     *
     * @param context
     * @throws SQLException
     */
    public static void clearTable(Context context) throws SQLException {
        DatabaseHelper dbHelper = DatabaseHelper.getHelper(context);
        // Deletes every Friend row but keeps the table itself, so later saves need no schema
        // setup.
        TableUtils.clearTable(dbHelper.getConnectionSource(), Friend.class);
    }


    ///////////////////////////////
    // My Friends
    ///////////////////////////////

    /**
     * Retrieving your friends from the server
     *
     * @param apiHelper
     * @return
     * @throws KamaException
     */
    private static List<Friend> getMyFriends(ApiHelper apiHelper) throws KamaException {

        // The server list is returned as is, with no local lookup or cache write. A KamaException
        // propagates to the caller.
        List<Friend> friends = apiHelper.getMyFriends();

        return friends;


    }

    /**
     * Async retrieve your friends from the server.
     * Returning a friend object in the listener
     *
     * @param apiHelper
     * @param listener
     * @return
     */
    public static AsyncTask<?> asyncRequestMyFriends(final ApiHelper apiHelper, final MemberHelper.OnMembersRetrievedListener<Friend> listener) {
        // The listener type comes from MemberHelper, parameterised with Friend, so the result
        // reaches it as a List<Friend>.
        return new AsyncTask<List<Friend>>() {

            @Override
            public List<Friend> call() throws Exception {
                return getMyFriends(apiHelper);
            }

            @Override
            protected void onSuccess(List<Friend> friends) {
                listener.onMembersRetrievedListener(friends);
            }

            @Override
            protected void onException(Exception e) {
                listener.onException(e);
            }

        }.execute();
    }


    ///////////////////////////////
    // My Friend Tags
    ///////////////////////////////

    /**
     * Returns a list of tags you and your friend share.
     *
     * @param apiHelper
     * @param friend
     * @return
     * @throws KamaException
     */
    private static List<Tag> getFriendTags(ApiHelper apiHelper, Friend friend) throws KamaException {

        List<Tag> tags = apiHelper.getFriendTags(friend);

        return tags;
    }

    /**
     * Returns an async workable task.
     * Get the tags you share with a friend
     *
     * @param apiHelper
     * @param listener
     * @return
     */
    public static AsyncTask<?> asyncRequestMyFriendTags(final ApiHelper apiHelper, final Friend friend, final TagHelper.OnTagsRetrievedListener listener) {

        return new AsyncTask<List<Tag>>() {

            @Override
            public List<Tag> call() throws Exception {
                // Only the reference to friend is captured. Its fields are read when call() runs,
                // so changes made to the object between creating and running the task affect the
                // request.
                return getFriendTags(apiHelper, friend);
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


    ///////////////////////////////
    // My Friend Details
    ///////////////////////////////

    /**
     * Gets further details of a friend
     *
     * @param apiHelper
     * @param friend
     * @return
     * @throws KamaException
     */
    private static MemberDetails getFriendDetails(ApiHelper apiHelper, Friend friend) throws KamaException {

        MemberDetails memberDetails = apiHelper.getFriendDetails(friend);

        return memberDetails;
    }

    /**
     * Returns an async workable task.
     * Gets further details of a friend.
     *
     * @param apiHelper
     * @param listener
     * @return
     */
    public static AsyncTask<?> asyncRequestMyFriendDetails(final ApiHelper apiHelper, final Friend friend, final MemberDetailsHelper.OnMemberDetailsRetrievedListener listener) {

        return new AsyncTask<MemberDetails>() {

            @Override
            public MemberDetails call() throws Exception {
                // Details come back as one MemberDetails object rather than a list, so the
                // listener receives a single value.
                return getFriendDetails(apiHelper, friend);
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

    ///////////////////////////////
    // My Friend a Member
    ///////////////////////////////

    private static List<Friend> friendMember(ApiHelper helper, Member member) throws KamaException {

        // Passes through the List<Friend> that ApiHelper.friendMember returns, not a single new
        // Friend.
        List<Friend> friends = helper.friendMember(member);

        return friends;
    }

    /**
     * Returns an async workable task.
     * adds a new friend
     *
     * @param apiHelper
     * @param listener
     * @return
     */
    public static AsyncTask<?> asyncRequestFriendMember(final ApiHelper apiHelper, final Member member, final OnFriendMemberRetrievedListener listener) {

        return new AsyncTask<List<Friend>>() {

            @Override
            public List<Friend> call() throws Exception {
                return friendMember(apiHelper, member);
            }

            @Override
            protected void onSuccess(List<Friend> friends) {
                // Success goes to onFriendMemberSuccessListener and failure goes to
                // onFriendMemberFailedListener, not to the interface's general onException.
                listener.onFriendMemberSuccessListener(friends);
            }

            @Override
            protected void onException(Exception e) {
                listener.onFriendMemberFailedListener(e);
            }

        }.execute();
    }

    /**
     * One listener type serves both befriending and unfriending. A class passed to either async
     * method must implement all five callbacks, even though each request fires only its own
     * success/failure pair.
     */
    public interface OnFriendMemberRetrievedListener {

        public abstract void onFriendMemberSuccessListener(List<Friend> friends);

        public abstract void onFriendMemberFailedListener(Exception e);

        public abstract void onException(Exception e);

        public abstract void onUnFriendMemberSuccessListener(List<Friend> friends);

        public abstract void onUnFriendMemberFailedListener(Exception e);


    }


    ///////////////////////////////
    // My Unfriend a Member
    ///////////////////////////////

    private static List<Friend> unFriendMember(ApiHelper helper, Member member) throws KamaException {

        List<Friend> friends = helper.unFriendMember(member);

        return friends;
    }

    /**
     * Returns an async workable task.
     * removes a friend
     *
     * @param apiHelper
     * @param listener
     * @return
     */
    public static AsyncTask<?> asyncRequestUnFriendMember(final ApiHelper apiHelper, final Member member, final OnFriendMemberRetrievedListener listener) {

        return new AsyncTask<List<Friend>>() {

            @Override
            public List<Friend> call() throws Exception {
                return unFriendMember(apiHelper, member);
            }

            @Override
            protected void onSuccess(List<Friend> friends) {
                // The unfriend callbacks are used here, so a single listener object can tell which
                // of the two requests finished.
                listener.onUnFriendMemberSuccessListener(friends);
            }

            @Override
            protected void onException(Exception e) {
                listener.onUnFriendMemberFailedListener(e);
            }

        }.execute();
    }

}
