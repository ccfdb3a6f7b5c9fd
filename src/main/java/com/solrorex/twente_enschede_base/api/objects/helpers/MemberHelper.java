/*
 * Reads and writes Member rows through the member DAO that DatabaseHelper provides for a Context.
 * It also declares the listener interfaces that report member, tag and follow results. The user's
 * own row is the one flagged is_user. Saving uses createOrUpdate, which updates the row with the
 * same id or inserts a new one. clearTable empties the whole member table.
 */
package com.solrorex.twente_enschede_base.api.objects.helpers;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.TableUtils;
import com.solrorex.stan.asyncutils.AsyncTask;
import com.solrorex.twente_enschede_base.api.DatabaseHelper;
import com.solrorex.twente_enschede_base.api.objects.Member;
import com.solrorex.twente_enschede_base.api.objects.Tag;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class MemberHelper {

    /**
     * queryForFirst gives the first row flagged is_user, or null when no row has the flag, so null
     * means no stored user.
     */
    public static Member getMe(Context context) throws SQLException {
        DatabaseHelper databaseHelper = DatabaseHelper.getHelper(context);
        Dao<Member, Integer> memberDao = databaseHelper.getMemberDao();

        QueryBuilder<Member, Integer> memberQB = memberDao.queryBuilder();
        Where<Member, Integer> memberWhere = memberQB.where();
        memberWhere.eq("is_user", true);

        Member me = memberQB.queryForFirst();
        return me;
    }

    public static void saveMember(Context context, Member member) throws SQLException {
        DatabaseHelper databaseHelper = DatabaseHelper.getHelper(context);
        final Dao<Member, Integer> memberDao = databaseHelper.getMemberDao();

        memberDao.createOrUpdate(member);
    }

    /**
     * Writes all members inside one callBatchTasks call. The first SQLException stops the loop, so
     * the members after it are not written, and it is passed to the caller.
     */
    public static void saveMembers(Context context, final List<Member> members) throws SQLException {
        DatabaseHelper databaseHelper = DatabaseHelper.getHelper(context);
        final Dao<Member, Integer> memberDao = databaseHelper.getMemberDao();

        try {
            memberDao.callBatchTasks(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    for (Member member : members) {
                        memberDao.createOrUpdate(member);
                    }
                    return null;
                }
            });
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
        }
    }

    /**
     * Deletes every row of the Member table through TableUtils.clearTable; the table itself stays
     * in place.
     */
    public static void clearTable(Context context) throws SQLException {
        DatabaseHelper databaseHelper = DatabaseHelper.getHelper(context);
        TableUtils.clearTable(databaseHelper.getConnectionSource(), Member.class);
    }

    public interface OnMemberTagsRetrievedListener {

        public void onMemberTagsRetrievedListener(List<Tag> tags);

        public void onException(Exception e);

    }

    /**
     * T lets a caller work with a subtype of Member. The follow and unfollow callbacks also
     * receive the member acted on and an AsyncTask.
     */
    public interface OnMembersRetrievedListener<T extends Member> {

        public void onMembersRetrievedListener(List<T> members);

        public void onException(Exception e);

        public void onMembersFollowedSuccessListener(List<T> members, T member, AsyncTask<?> task);

        public void onMembersFollowedFailedListener(Exception e, T member, AsyncTask<?> task);

        public void onMembersUnFollowedListener(List<T> members, T member, AsyncTask<?> task);

        public void onMembersUnFollowedFailedListener(Exception e, T member, AsyncTask<?> task);

    }

}
