/*
 * Static database helpers for LocationGroup rows, all going through the ORMLite DAO from
 * DatabaseHelper.getHelper(context). Most blocking methods have an async wrapper that either
 * starts a plain Thread or builds an AsyncTask whose call runs the blocking method and whose
 * onSuccess and onException pass the outcome on to a listener. Groups form a tree through the
 * parentId column: top-level groups have parentId 0, and children carry their parent's id.
 * getParentLocationGroups and getSubLocationGroups query on that column to walk the tree one level
 * at a time.
 */
package com.solrorex.twente_enschede_base.api.objects.helpers;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.TableUtils;
import com.solrorex.stan.asyncutils.AsyncTask;
import com.solrorex.twente_enschede_base.api.DatabaseHelper;
import com.solrorex.twente_enschede_base.api.objects.FavoriteLocationGroup;
import com.solrorex.twente_enschede_base.api.objects.LocationGroup;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

public class LocationGroupHelper {
    /**
     * Callback for a single-group lookup; the same listener object receives either the group or
     * the exception, never both from one task.
     */
    public interface OnLocationGroupRetrievedListener {
        void onLocationGroupRetrieved(LocationGroup locationGroup);

        void onException(Exception e);
    }

    public interface OnLocationGroupsRetrievedListener {
        void onLocationGroupsRetrieved(List<LocationGroup> locationGroups);

        void onException(Exception e);
    }

    /**
     * Arrays.asList wraps the varargs array as a fixed-size list, so both overloads share one code
     * path.
     */
    public static void asyncCreateOrUpdate(final Context context, LocationGroup... locationGroups) {
        asyncCreateOrUpdate(context, Arrays.asList(locationGroups));
    }

    public static void asyncCreateOrUpdate(final Context context, final List<LocationGroup> locationGroups) {
        // The thread is started and forgotten: nothing is returned, and an SQLException is only
        // printed, so callers get no completion or failure signal.
        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    createOrUpdate(context, locationGroups);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        };

        Thread t = new Thread(r);
        t.start();
    }

    public static void createOrUpdate(final Context context, LocationGroup... locationGroups) throws SQLException {
        createOrUpdate(context, Arrays.asList(locationGroups));
    }

    /**
     * Blocking version, which propagates SQLException to the caller.
     */
    public static void createOrUpdate(final Context context, final List<LocationGroup> locationGroups) throws SQLException {
        DatabaseHelper databaseHelper = DatabaseHelper.getHelper(context);
        final Dao<LocationGroup, Integer> locationGroupDao = databaseHelper.getLocationGroupDao();

        try {
            // The whole loop runs inside callBatchTasks, so ORMLite executes the writes as one
            // batch instead of committing row by row; an empty list performs no writes.
            locationGroupDao.callBatchTasks(new Callable<Void>() {

                @Override
                public Void call() throws Exception {
                    for (LocationGroup locationGroup : locationGroups) {
                        // ORMLite's createOrUpdate inserts when no row has this object's id and
                        // otherwise updates that row, so saving the same group twice leaves one
                        // row.
                        locationGroupDao.createOrUpdate(locationGroup);
                    }
                    return null;
                }
            });
        } catch (SQLException e) {
            // SQLException is rethrown unchanged, while any other checked exception from the batch
            // call is wrapped in a RuntimeException.
            throw e;
        } catch (Exception e) {
            // cannot happen since we don't throw in the callable
            throw new RuntimeException(e);
        }
    }

    public static AsyncTask<?> asyncRequestLocationGroupForId(final Context context, final int id,
                                                              final OnLocationGroupRetrievedListener listener) {
        return new AsyncTask<LocationGroup>() {

            @Override
            public LocationGroup call() throws Exception {
                return getLocationGroupForId(context, id);
            }

            @Override
            protected void onSuccess(LocationGroup locationGroup) {
                // locationGroup is null when no row has the requested id, because queryForId
                // returns null in that case.
                listener.onLocationGroupRetrieved(locationGroup);
            }

            @Override
            protected void onException(Exception e) {
                listener.onException(e);
            }
        }.execute();
    }

    public static LocationGroup getLocationGroupForId(Context context, int id) throws SQLException {
        DatabaseHelper databaseHelper = DatabaseHelper.getHelper(context);
        // ORMLite's queryForId returns null for an unknown id instead of throwing.
        return databaseHelper.getLocationGroupDao().queryForId(id);
    }

    public static AsyncTask<?> asyncRequestAllLocationGroups(final Context context, final OnLocationGroupsRetrievedListener listener) {
        return new AsyncTask<List<LocationGroup>>() {

            @Override
            public List<LocationGroup> call() throws Exception {
                return getAllLocationGroups(context);
            }

            @Override
            protected void onSuccess(List<LocationGroup> locationGroups) {
                listener.onLocationGroupsRetrieved(locationGroups);
            }

            @Override
            protected void onException(Exception e) {
                listener.onException(e);
            }
        }.execute();
    }

    public static List<LocationGroup> getAllLocationGroups(Context context) throws SQLException {
        DatabaseHelper databaseHelper = DatabaseHelper.getHelper(context);
        // Returns every row, in no defined order.
        return databaseHelper.getLocationGroupDao().queryForAll();
    }

    /**
     * Asynchronously deletes the given locationgroups
     *
     * @param context
     * @param locationGroups
     */
    public static AsyncTask<?> asyncDelete(final Context context, final LocationGroup... locationGroups) {
        return asyncDelete(context, Arrays.asList(locationGroups));
    }

    /**
     * Asynchronously deletes the given locationgroups
     *
     * @param context
     * @param locationGroups
     */
    public static AsyncTask<?> asyncDelete(final Context context, final List<LocationGroup> locationGroups) {
        // This task overrides neither onSuccess nor onException, so the returned task is the
        // caller's only handle on the deletion.
        return new AsyncTask<Void>() {

            @Override
            public Void call() throws Exception {
                delete(context, locationGroups);
                return null;
            }
        }.execute();
    }

    public static void delete(final Context context, final List<LocationGroup> locationGroups) throws SQLException {
        DatabaseHelper databaseHelper = DatabaseHelper.getHelper(context);
        // ORMLite deletes the rows whose ids match the given objects.
        databaseHelper.getLocationGroupDao().delete(locationGroups);
    }

    public static void clearTable(Context context) throws SQLException {
        // TableUtils.clearTable removes every LocationGroup row but keeps the table; rows in other
        // tables are not touched by this call.
        TableUtils.clearTable(DatabaseHelper.getHelper(context).getConnectionSource(), LocationGroup.class);
    }

    /**
     * This methods asynchronously gets a list of parent locationgroups that are accessible trough the passed context
     *
     * @param context
     * @param listener
     * @return the asynctask that performs the retrieving
     */
    public static AsyncTask<?> asyncRequestParentLocationGroups(final Context context, final OnLocationGroupsRetrievedListener listener) {
        return new AsyncTask<List<LocationGroup>>() {

            @Override
            public List<LocationGroup> call() throws Exception {
                return getParentLocationGroups(context);
            }

            @Override
            protected void onSuccess(List<LocationGroup> locationGroups) {
                listener.onLocationGroupsRetrieved(locationGroups);
            }

            @Override
            protected void onException(Exception e) {
                listener.onException(e);
            }
        }.execute();
    }

    /**
     * This method gets a list of parent locationgroups, ordered by name.
     * parent categories are defined as categories that have no parentId (it's 0)
     *
     * @param context
     * @return
     * @throws SQLException
     */
    public static List<LocationGroup> getParentLocationGroups(Context context) throws SQLException {
        // query DB based on the parentId of 0
        DatabaseHelper helper = DatabaseHelper.getHelper(context);

        Dao<LocationGroup, Integer> dao = helper.getLocationGroupDao();
        QueryBuilder<LocationGroup, Integer> qB = dao.queryBuilder();

        // set requirements to have no parent and orderby alphabet
        qB.where().eq("parentId", 0);
        // "parentId" and "name" are column names and must match LocationGroup's field mapping, or
        // the query fails at run time.
        qB.orderBy("name", true);

        List<LocationGroup> locationGroups = qB.query();

        // Count the number of subcategories for each category, so we can
        // show them in the category view correctly
        for (LocationGroup locationGroup : locationGroups) {
            // A fresh builder is created for each parent, because setCountOf turns the builder
            // into a COUNT query. With 3 parents this method runs 1 list query plus 3 count
            // queries.
            QueryBuilder<LocationGroup, Integer> locationGroupQB = dao.queryBuilder();
            locationGroupQB.setCountOf(true);
            locationGroupQB.where().eq("parentId", locationGroup.getId());

            // Only direct children are counted. For example, a parent with id 5 and two rows whose
            // parentId is 5 gets 2, and grandchildren are not included.
            locationGroup.setNumberOfSubCategories(dao.countOf(locationGroupQB.prepare()));
        }

        return locationGroups;
    }

    /**
     * Get all the location groups that have been favourited by the user
     *
     * @param context
     * @return list of favourited location groups by the user
     * @throws SQLException
     */
    public static List<LocationGroup> getFavoriteLocationGroups(Context context) throws SQLException {
        DatabaseHelper databaseHelper = DatabaseHelper.getHelper(context);

        Dao<FavoriteLocationGroup, Integer> favoriteLocationGroupDao = databaseHelper.getFavoriteLocationGroupDao();

        // The result has one entry per favorite row, in the order the favorites table returns
        // them, with no sorting applied.
        List<FavoriteLocationGroup> favoriteLocationGroups = favoriteLocationGroupDao.queryForAll();

        List<LocationGroup> locationGroups = new ArrayList<>();

        for (FavoriteLocationGroup favoriteLocationGroup : favoriteLocationGroups) {
            locationGroups.add(favoriteLocationGroup.getLocationGroup());
        }

        return locationGroups;
    }

    public static AsyncTask<?> asyncRequestLocalSubLocationGroups(final Context context, final LocationGroup locationGroup, final OnLocationGroupsRetrievedListener listener) {
        return new AsyncTask<List<LocationGroup>>() {

            @Override
            public List<LocationGroup> call() throws Exception {
                // "Local" means the data is read from the database only; nothing is fetched
                // remotely.
                return getSubLocationGroups(context, locationGroup);
            }

            @Override
            protected void onSuccess(List<LocationGroup> locationGroups) {
                listener.onLocationGroupsRetrieved(locationGroups);
            }

            @Override
            protected void onException(Exception e) {
                listener.onException(e);
            }
        }.execute();
    }

    private static List<LocationGroup> getSubLocationGroups(Context context, LocationGroup locationGroup) throws SQLException {
        DatabaseHelper databaseHelper = DatabaseHelper.getHelper(context);
        Dao<LocationGroup, Integer> lGDao = databaseHelper.getLocationGroupDao();

        QueryBuilder<LocationGroup, Integer> queryBuilder = lGDao.queryBuilder();
        // The group must be non-null. Children come back sorted by name like the parent list, but
        // numberOfSubCategories is not filled in here.
        queryBuilder.where().eq("parentId", locationGroup.getId());
        queryBuilder.orderBy("name", true);

        List<LocationGroup> locationGroups = queryBuilder.query();

        return locationGroups;
    }
}
