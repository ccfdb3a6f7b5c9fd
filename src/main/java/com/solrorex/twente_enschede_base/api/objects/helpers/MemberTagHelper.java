/*
 * Stores and reads the links between members and tags. Writes save the referenced tags or the
 * member first, then create or update each MemberTag through the DAO inside one callBatchTasks
 * batch. Reads filter links by member_id and return the linked tags sorted by text.
 * asyncCreateOrUpdate runs the same write on a separate thread.
 */
package com.solrorex.twente_enschede_base.api.objects.helpers;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.solrorex.stan.utils.Logger;
import com.solrorex.twente_enschede_base.api.DatabaseHelper;
import com.solrorex.twente_enschede_base.api.objects.Member;
import com.solrorex.twente_enschede_base.api.objects.MemberTag;
import com.solrorex.twente_enschede_base.api.objects.Tag;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;

public class MemberTagHelper {

    /**
     * Creates missing tags through TagHelper before writing the links, so each link's tag row
     * exists when the link is written.
     */
    public static void saveMemberTags(Context context, final List<MemberTag> memberTags) throws SQLException {
        List<Tag> tags = new ArrayList<Tag>();

        for (MemberTag memberTag : memberTags) {
            tags.add(memberTag.getTag());
        }

        TagHelper.createIfNotExists(context, tags);

        DatabaseHelper databaseHelper = DatabaseHelper.getHelper(context);
        final Dao<MemberTag, Integer> memberTagDao = databaseHelper.getMemberTagDao();
        try {
            memberTagDao.callBatchTasks(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    for (MemberTag memberTag : memberTags) {
                        try {
                            memberTagDao.createOrUpdate(memberTag);
                        } catch (SQLException e) {
                            // Failed inserts are ignored, other database errors are rethrown.
                            if (!e.getMessage().contains("Unable to run insert stmt")) {
                                throw e;
                            }
                        }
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
     * Returns the tag of each link whose member_id is the member's id, so the list is empty when
     * the member has no stored links.
     */
    public static List<Tag> getTagsFromMember(Context context, Member member) throws SQLException {
        List<Tag> tags = new ArrayList<Tag>();

        DatabaseHelper databaseHelper = DatabaseHelper.getHelper(context);
        Dao<MemberTag, Integer> memberTagDao = databaseHelper.getMemberTagDao();
        QueryBuilder<MemberTag, Integer> memberTagQB = memberTagDao.queryBuilder();

        memberTagQB.where().eq("member_id", member.getId());

        List<MemberTag> memberTags = memberTagQB.query();

        for (MemberTag memberTag : memberTags)
            tags.add(memberTag.getTag());

        // Orders by String.compareTo on the tag text, which is case-sensitive: "Music" sorts
        // before "art" because uppercase letters have lower char codes.
        Collections.sort(tags, new Comparator<Tag>() {
            @Override
            public int compare(Tag lhs, Tag rhs) {
                return lhs.getText().compareTo(rhs.getText());
            }
        });

        return tags;
    }

    /**
     * Starts a plain thread for createOrUpdate and returns at once. An SQLException on that thread
     * is only logged, so the caller learns nothing of the outcome.
     */
    public static void asyncCreateOrUpdate(final Context context, final List<Tag> tags, final Member member) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    createOrUpdate(context, tags, member);
                } catch (SQLException e) {
                    Logger.log(null, e);
                }
            }
        }).start();
    }

    public static void createOrUpdate(Context context, final List<Tag> tags, final Member member) throws SQLException {
        // The member is saved first so that the new links refer to a stored member row; the tags
        // themselves are not saved by this method.
        MemberHelper.saveMember(context, member);

        DatabaseHelper databaseHelper = DatabaseHelper.getHelper(context);
        final List<MemberTag> memberTags = new ArrayList<>();

        // Builds one new link per tag, each pointing at the same member. Only an SQLException from
        // callBatchTasks itself reaches the caller.
        for(Tag tag : tags){
            MemberTag memberTag = new MemberTag();
            memberTag.setTag(tag);
            memberTag.setMember(member);
            memberTags.add(memberTag);
        }

        final Dao<MemberTag, Integer> memberTagDao = databaseHelper.getMemberTagDao();
        try {
            memberTagDao.callBatchTasks(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    for (MemberTag mt : memberTags) {
                        try {
                            memberTagDao.createOrUpdate(mt);
                        } catch (SQLException e) {
                            // Rows that fail to save are skipped.
                        }
                    }
                    return null;
                }
            });
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
