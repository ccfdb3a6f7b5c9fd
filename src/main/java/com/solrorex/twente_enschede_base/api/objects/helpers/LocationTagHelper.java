/*
 * Keeps the links between locations and tags in the local database and fetches location tags from
 * the API. Writes first save the referenced tags or locations through TagHelper or LocationHelper.
 * They then create or update each LocationTag in one callBatchTasks batch on the DAO from
 * DatabaseHelper. Reads filter link rows by location_id or tag_id. The asyncRequest methods fill
 * tags into Location objects in place and report through the two listener interfaces.
 */
package com.solrorex.twente_enschede_base.api.objects.helpers;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.solrorex.stan.asyncutils.AsyncTask;
import com.solrorex.stan.utils.Logger;
import com.solrorex.twente_enschede_base.api.ApiHelper;
import com.solrorex.twente_enschede_base.api.DatabaseHelper;
import com.solrorex.twente_enschede_base.api.objects.FavLocation;
import com.solrorex.twente_enschede_base.api.objects.Location;
import com.solrorex.twente_enschede_base.api.objects.LocationTag;
import com.solrorex.twente_enschede_base.api.objects.Tag;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;

public class LocationTagHelper {

    /**
     * Unlike createOrUpdate below, this skips only failures whose message contains the
     * insert-failure text, so one rejected link does not stop the rest.
     */
    public static void saveLocationTags(Context context, final List<LocationTag> locationTags) throws SQLException {
        List<Tag> tags = new ArrayList<Tag>();

        for (LocationTag locationTag : locationTags) {
            tags.add(locationTag.getTag());
        }

        // Tags are created before the links so that each link's tag row exists. The list holds one
        // entry per link, so a shared tag appears more than once.
        TagHelper.createIfNotExists(context, tags);

        DatabaseHelper databaseHelper = DatabaseHelper.getHelper(context);
        final Dao<LocationTag, Integer> locationTagDao = databaseHelper.getLocationTagDao();
        try {
            // callBatchTasks turns auto-commit off while the loop runs and restores it afterwards,
            // instead of committing each row separately.
            locationTagDao.callBatchTasks(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    for (LocationTag locationTag : locationTags) {
                        try {
                            locationTagDao.createOrUpdate(locationTag);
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
     * Returns every link whose location_id equals the location's id; a location without links
     * gives an empty list.
     */
    public static List<LocationTag> getLocationTagsFromLocation(Context context, final Location location) throws SQLException {
        DatabaseHelper databaseHelper = DatabaseHelper.getHelper(context);
        Dao<LocationTag, Integer> locationTagDao = databaseHelper.getLocationTagDao();
        QueryBuilder<LocationTag, Integer> locationTagQB = locationTagDao.queryBuilder();

        locationTagQB.where().eq("location_id", location.getId());

        return locationTagQB.query();
    }

    /**
     * Returns the location of each link with this tag_id, so one location linked twice would
     * appear twice.
     */
    public static List<Location> getLocationsFromTag(Context context, Tag tag) throws SQLException {
        List<Location> locations = new ArrayList<Location>();

        DatabaseHelper databaseHelper = DatabaseHelper.getHelper(context);
        Dao<LocationTag, Integer> locationTagDao = databaseHelper.getLocationTagDao();
        QueryBuilder<LocationTag, Integer> locationTagQB = locationTagDao.queryBuilder();

        locationTagQB.where().eq("tag_id", tag.getId());

        List<LocationTag> locationTags = locationTagQB.query();

        for (LocationTag locationTag : locationTags) {
            locations.add(locationTag.getLocation());
        }

        // String.compareTo is case-sensitive: "Zoo" sorts before "art" because 'Z' (90) has a
        // lower char code than 'a' (97).
        Collections.sort(locations, new Comparator<Location>() {
            @Override
            public int compare(Location lhs, Location rhs) {
                return lhs.getName().compareTo(rhs.getName());
            }
        });

        return locations;
    }

    /**
     * The database counts the matching rows instead of loading them; true means at least one link
     * carries this tag_id.
     */
    public static boolean tagHasLocations(Context context, Tag tag) throws SQLException {
        DatabaseHelper databaseHelper = DatabaseHelper.getHelper(context);
        Dao<LocationTag, Integer> locationTagDao = databaseHelper.getLocationTagDao();
        QueryBuilder<LocationTag, Integer> locationTagQB = locationTagDao.queryBuilder();

        locationTagQB.where().eq("tag_id", tag.getId());
        locationTagQB.setCountOf(true);

        return locationTagDao.countOf(locationTagQB.prepare()) > 0;
    }

    /**
     * Runs createOrUpdate on a new thread and returns at once. An SQLException there is only
     * logged, so the caller gets no result.
     */
    public static void asyncCreateOrUpdate(final Context context, final List<Location> locations, final Tag tag) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    createOrUpdate(context, locations, tag);
                } catch (SQLException e) {
                    Logger.log(null, e);
                }
            }
        }).start();
    }

    /**
     * Builds one new link per location, all with the given tag, and writes them in one batch. Only
     * an SQLException from callBatchTasks itself reaches the caller.
     */
    public static void createOrUpdate(Context context, final List<Location> locations, final Tag tag) throws SQLException {
        // Locations are saved first so that the links refer to stored rows; the tag itself is not
        // saved by this method.
        LocationHelper.createOrUpdate(context, locations);

        DatabaseHelper databaseHelper = DatabaseHelper.getHelper(context);
        final List<LocationTag> locationTags = new ArrayList<LocationTag>();

        for(Location location : locations){
            LocationTag locationTag = new LocationTag();
            locationTag.setTag(tag);
            locationTag.setLocation(location);
            locationTags.add(locationTag);
        }

        final Dao<LocationTag, Integer> locationTagDao = databaseHelper.getLocationTagDao();
        try {
            locationTagDao.callBatchTasks(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    for (LocationTag locationTag : locationTags) {
                        try {
                            locationTagDao.createOrUpdate(locationTag);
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

    /**
     * Requests each location's tags from the API in turn, sorts them with
     * TagHelper.sortTagsByRelevance and sets them on that Location. The same list then goes to
     * onTagsForLocationsReceived, or an exception goes to onException. Returns the task started by
     * execute().
     */
    public static AsyncTask<?> asyncRequestTagsForLocations(final Context context, final ApiHelper apiHelper, final List<Location> locations, final OnTagsForLocationsReceived listener) {
        return new AsyncTask<List<Location>>() {

            @Override
            public List<Location> call() throws Exception {
                List<Tag> tags;

                // If one request throws, earlier locations already hold their new tags and later
                // ones keep their old tags.
                for (Location location : locations) {
                    tags = apiHelper.getTagsForLocation(location);
                    TagHelper.sortTagsByRelevance(tags);
                    location.setTags(tags);
                }


                return locations;
            }

            @Override
            protected void onSuccess(List<Location> locations) {
                listener.onTagsForLocationsReceived(locations);
            }

            @Override
            protected void onException(Exception e) {
                listener.onException(e);
            }

        }.execute();
    }

    /**
     * Same flow as asyncRequestTagsForLocations, but the tags are set on the Location inside each
     * FavLocation and the FavLocation list is reported.
     */
    public static AsyncTask<?> asyncRequestTagsForFavLocations(final Context context, final ApiHelper apiHelper, final List<FavLocation> favLocations, final OnTagsForFavLocationsReceived listener) {
        return new AsyncTask<List<FavLocation>>() {

            @Override
            public List<FavLocation> call() throws Exception {
                List<Tag> tags;

                for (FavLocation favLocation : favLocations) {
                    tags = apiHelper.getTagsForLocation(favLocation.getLocation());
                    TagHelper.sortTagsByRelevance(tags);
                    favLocation.getLocation().setTags(tags);
                }

                return favLocations;
            }

            @Override
            protected void onSuccess(List<FavLocation> favLocations) {
                listener.onTagsForFavLocationsReceived(favLocations);
            }

            @Override
            protected void onException(Exception e) {
                listener.onException(e);
            }

        }.execute();
    }

    /**
     * Receives the updated location list, or the exception, from asyncRequestTagsForLocations.
     */
    public interface OnTagsForLocationsReceived {

        public void onTagsForLocationsReceived(List<Location> locations);

        public void onException(Exception e);

    }

    public interface OnTagsForFavLocationsReceived {

        public void onTagsForFavLocationsReceived(List<FavLocation> favLocations);

        public void onException(Exception e);

    }

}
