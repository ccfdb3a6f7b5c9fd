/*
 * Stores tag groups and their tags in the local ORMLite database, reads them back, sorts them, and
 * wraps the loads in AsyncTask objects that report to an OnTagGroupsRetrievedListener. The
 * category and location-group loads come in pairs. The "Updated" variants fetch through ApiHelper,
 * link each tag to its group, give the list to the listener, and then start a background save
 * through CategoryTagGroupHelper or LocationGroupTagGroupHelper. The plain variants read only what
 * those helpers have stored. Each database method here gets its DAO from
 * DatabaseHelper.getHelper(context), and createOrUpdate writes tags before their groups.
 */
package com.solrorex.twente_enschede_base.api.objects.helpers;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.TableUtils;
import com.solrorex.stan.asyncutils.AsyncTask;
import com.solrorex.stan.utils.Logger;
import com.solrorex.twente_enschede_base.api.ApiHelper;
import com.solrorex.twente_enschede_base.api.DatabaseHelper;
import com.solrorex.twente_enschede_base.api.objects.Category;
import com.solrorex.twente_enschede_base.api.objects.LocationGroup;
import com.solrorex.twente_enschede_base.api.objects.Tag;
import com.solrorex.twente_enschede_base.api.objects.TagGroup;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;

public class TagGroupHelper {

    /**
     * Deletes every row of the TagGroup table through ORMLite's TableUtils but keeps the table
     * itself; stored tags are not touched here.
     */
    public static void clearTable(Context context) throws SQLException {
        TableUtils.clearTable(DatabaseHelper.getHelper(context).getConnectionSource(), TagGroup.class);
    }

    /**
     * Saves the given groups and, before them, every tag they offer, each tag first getting its
     * group set so the stored tag carries the link. Tags go through createIfNotExists, so a tag
     * whose id is already stored keeps its old values, while groups go through createOrUpdate and
     * are overwritten. An empty list stores nothing.
     */
    public static void createOrUpdate(final Context context, final List<TagGroup> tagGroups) throws SQLException {

        // Make sure tags are stored, each linked to its tag group
        final List<Tag> tags = new ArrayList<Tag>();
        for (TagGroup tagGroup : tagGroups) {
            for (Tag tag : tagGroup.getAvailableTags()) {
                tag.setTagGroup(tagGroup);
                tags.add(tag);
            }
        }
        // Runs before the group batch and outside the try block, so if it throws a SQLException,
        // no group is written.
        TagHelper.createIfNotExists(context, tags);

        try {
            final Dao<TagGroup, Integer> tagGroupDao = DatabaseHelper.getHelper(context).getTagGroupDao();

            // a callable to be called in a transaction
            tagGroupDao.callBatchTasks(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    for (TagGroup tagGroup : tagGroups) {
                        tagGroupDao.createOrUpdate(tagGroup);
                    }
                    return null;
                }
            });
        } catch (SQLException e) {
            // A SQLException is rethrown unchanged so callers still see database failures; any
            // other exception from callBatchTasks is only logged, and the method returns normally.
            throw e;
        } catch (Exception e) {
            Logger.log(context, e);
        }
    }

    /**
     * Sorts in place by descending relevance, then by ascending name for equal relevance. Example:
     * A(1, "Zoo"), B(5, "Bars"), C(5, "Art") become C, B, A.
     */
    public static void sortTagGroups(List<TagGroup> tagGroups) {
        Collections.sort(tagGroups, new Comparator<TagGroup>() {

            @Override
            public int compare(TagGroup lhs, TagGroup rhs) {
                return (lhs.getRelevance() < rhs.getRelevance() ? 1 : (lhs.getRelevance() > rhs.getRelevance() ? -1 : lhs.getName().compareTo(rhs.getName())));
            }
        });
    }

    /**
     * Callback used by every async load in this class: a loaded list arrives through
     * onTagGroupsRetrieved, a thrown exception through onException.
     */
    public interface OnTagGroupsRetrievedListener {
        public void onTagGroupsRetrieved(List<TagGroup> tagGroups);
        public void onException(Exception e);
    }

    //
    // Requesting the event filter tag groups from the local database.
    //
    public static AsyncTask<?> asyncRequestEventTagGroups(final Context context, final OnTagGroupsRetrievedListener listener) {
        return new AsyncTask<List<TagGroup>>() {

            @Override
            public List<TagGroup> call() throws Exception {
                return getEventTagGroups(context);
            }

            @Override
            protected void onSuccess(List<TagGroup> tagGroups) {
                listener.onTagGroupsRetrieved(tagGroups);
            }

            @Override
            protected void onException(Exception e) {
                listener.onException(e);
            }
        }.execute();
    }

    /**
     * Selects only groups whose iseventfilter column is true; no order is applied, so callers
     * wanting one can pass the result to sortTagGroups.
     */
    private static List<TagGroup> getEventTagGroups(final Context context) throws SQLException {
        final Dao<TagGroup, Integer> tagGroupDao = DatabaseHelper.getHelper(context).getTagGroupDao();
        final QueryBuilder<TagGroup, Integer> tagGroupQB = tagGroupDao.queryBuilder();
        tagGroupQB.where().eq("iseventfilter", true);
        return tagGroupQB.query();
    }

    //
    // Requesting all the tag groups of a category. The network is accessed AND the database is updated.
    //
    public static AsyncTask<?> asyncRequestUpdatedTagGroupsForCategory(final Context context, final ApiHelper apiHelper, final Category category, final OnTagGroupsRetrievedListener listener) {
        return new AsyncTask<List<TagGroup>>() {

            @Override
            public List<TagGroup> call() throws Exception {
                // A failure here is routed to onException instead of onSuccess, so in that case
                // the category's stored groups are not saved again.
                List<TagGroup> tagGroups = apiHelper.getCategoryTagGroups(category);
                // Add the tag group to the tag (for storage in the database)
                for (TagGroup tg : tagGroups) {
                    // Links each tag to its group in memory so the later save can store the tag
                    // together with its group.
                    for (Tag tag : tg.getAvailableTags())
                        tag.setTagGroup(tg);
                }

                return tagGroups;
            }

            @Override
            protected void onSuccess(List<TagGroup> tagGroups) {
                // The listener gets the fresh list before the save is started, so a database read
                // made right inside this callback may still return the older rows.
                listener.onTagGroupsRetrieved(tagGroups);

                // Starts a separate background save for this category; its outcome is not reported
                // to the listener.
                CategoryTagGroupHelper.asyncCreateOrUpdate(context, category, tagGroups);
            }

            @Override
            protected void onException(Exception e) {
                listener.onException(e);
            }
        }.execute();
    }

    //
    // Requesting all the tag groups of a category. Only from the local database.
    //
    public static AsyncTask<?> asyncRequestTagGroupsForCategory(final Context context, final Category category, final OnTagGroupsRetrievedListener listener) {
        return new AsyncTask<List<TagGroup>>() {

            @Override
            public List<TagGroup> call() throws Exception {
                // Reads only locally stored groups; no network access happens here.
                return CategoryTagGroupHelper.getTagGroupsForCategory(context, category);
            }

            @Override
            protected void onSuccess(List<TagGroup> tagGroups) {
                listener.onTagGroupsRetrieved(tagGroups);
            }

            @Override
            protected void onException(Exception e) {
                listener.onException(e);
            }
        }.execute();
    }

    //
    // Requesting all the tag groups of a location group. The network is accessed AND the database is updated.
    //
    public static AsyncTask<?> asyncRequestUpdatedTagGroupsForLocationGroup(final Context context, final ApiHelper apiHelper, final LocationGroup locationGroup, final OnTagGroupsRetrievedListener listener) {
        return new AsyncTask<List<TagGroup>>() {

            @Override
            public List<TagGroup> call() throws Exception {
                List<TagGroup> tagGroups = apiHelper.getLocationGroupTagGroups(locationGroup);
                // Add the tag group to the tag (for storage in the database)
                for (TagGroup tg : tagGroups) {
                    for (Tag tag : tg.getAvailableTags())
                        tag.setTagGroup(tg);
                }

                return tagGroups;
            }

            @Override
            protected void onSuccess(List<TagGroup> tagGroups) {
                listener.onTagGroupsRetrieved(tagGroups);

                // Same order as the category variant: listener first, then a separate save whose
                // result is not reported.
                LocationGroupTagGroupHelper.asyncCreateOrUpdate(context, locationGroup, tagGroups);
            }

            @Override
            protected void onException(Exception e) {
                listener.onException(e);
            }
        }.execute();
    }

    //
    // Requesting all the tag groups of a location group. Only from the local database.
    //
    public static AsyncTask<?> asyncRequestTagGroupsForLocationGroup(final Context context, final LocationGroup locationGroup, final OnTagGroupsRetrievedListener listener) {
        return new AsyncTask<List<TagGroup>>() {

            @Override
            public List<TagGroup> call() throws Exception {
                return LocationGroupTagGroupHelper.getTagGroupsForLocationGroup(context, locationGroup);
            }

            @Override
            protected void onSuccess(List<TagGroup> tagGroups) {
                listener.onTagGroupsRetrieved(tagGroups);
            }

            @Override
            protected void onException(Exception e) {
                listener.onException(e);
            }
        }.execute();
    }
}
