/*
 * Persists Location objects together with their dependent rows, and fetches location lists either
 * from the local database or from the remote API through ApiHelper. Both write paths first run
 * saveForeignObjects, which stores the categories, opening hours, tag links and gallery items
 * collected from all locations, and then write the locations themselves in one ORMLite batch. The
 * asyncRequestUpdated* methods ask ApiHelper for fresh locations, hand them to the listener, and
 * then store them with their link to the category, location group or tag. The asyncRequestLocal*
 * methods only read stored data through the matching helper.
 */
package com.solrorex.twente_enschede_base.api.objects.helpers;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.solrorex.kama.exceptions.KamaException;
import com.solrorex.stan.asyncutils.AsyncTask;
import com.solrorex.stan.utils.Logger;
import com.solrorex.twente_enschede_base.api.ApiHelper;
import com.solrorex.twente_enschede_base.api.DatabaseHelper;
import com.solrorex.twente_enschede_base.api.objects.Category;
import com.solrorex.twente_enschede_base.api.objects.GalleryItem;
import com.solrorex.twente_enschede_base.api.objects.Location;
import com.solrorex.twente_enschede_base.api.objects.LocationGroup;
import com.solrorex.twente_enschede_base.api.objects.LocationTag;
import com.solrorex.twente_enschede_base.api.objects.OpeningHours;
import com.solrorex.twente_enschede_base.api.objects.Tag;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class LocationHelper {

	public interface OnLocationsRetrievedListener {
		void onLocationsRetrieved(List<Location> locations);

		void onException(Exception e);
	}

	/**
	 * Asynchronously creates or updates the given list of locations in the database
	 *
	 * @param context
	 * @param locations
	 */
	public static void asyncCreateOrUpdate(final Context context, final List<Location> locations) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				try {
					createOrUpdate(context, locations);
				} catch (SQLException e) {
					// The SQLException is logged with a null context, and the caller is never told
					// whether the write succeeded.
					Logger.log(null, e);
				}
			}
		};

		Thread t = new Thread(r);
		t.start();
	}

	/**
	 * Creates or updates the given list of Locations in the database
	 *
	 * @param context
	 * @param locations
	 * @throws SQLException
	 */
	public static void createOrUpdate(final Context context, final List<Location> locations) throws SQLException {
		DatabaseHelper databaseHelper = DatabaseHelper.getHelper(context);
		final Dao<Location, Integer> locationDao = databaseHelper.getLocationDao();

		// save the foreign objects of the locations first
		saveForeignObjects(context, locations);

		try {
			locationDao.callBatchTasks(new Callable<Void>() {

				@Override
				public Void call() throws SQLException {
					// now lets save the new items
					for (Location location : locations) {
						// An existing row with the same id is overwritten with this location's
						// fields.
						locationDao.createOrUpdate(location);
					}

					return null;
				}
			});
		} catch (SQLException e) {
			// SQLException propagates, while any other exception from the batch is caught and
			// dropped.
			throw e;
		} catch (Exception e) {
			// cannot happen since we don't throw in the callable
		}
	}

	/**
	 * Unlike createOrUpdate, an existing location row is left unchanged. Its foreign objects are
	 * still saved beforehand, so a stored location with id 7 keeps its row while its categories,
	 * hours, tags and gallery items still pass through their helpers.
	 */
	public static void createIfNotExists(final Context context, final List<Location> locations) throws SQLException {
		DatabaseHelper databaseHelper = DatabaseHelper.getHelper(context);
		final Dao<Location, Integer> locationDao = databaseHelper.getLocationDao();

		// save the foreign objects of the locations first
		saveForeignObjects(context, locations);

		try {
			locationDao.callBatchTasks(new Callable<Void>() {

				@Override
				public Void call() throws SQLException {
					// now lets save the new items
					for (Location location : locations) {
						locationDao.createIfNotExists(location);
					}

					return null;
				}
			});
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			// cannot happen since we don't throw an exception in the callable
		}
	}

	// saves foreign items for all locations given
	private static void saveForeignObjects(Context context, List<Location> locations) throws SQLException {
		// The lists are flat and not deduplicated: if two locations share a category, that
		// category is added twice.
		List<Category> categories = new ArrayList<>();
		List<LocationTag> locationTags = new ArrayList<>();
		List<OpeningHours> openingHours = new ArrayList<>();
		List<GalleryItem> galleryItems = new ArrayList<>();

		for (Location location : locations) {
			categories.add(location.getCategory());
			// Each location contributes its primary category and then its extra categories.
			categories.addAll(location.getBuiltExtraCategories());

			openingHours.addAll(location.getBuiltOpeningHours());

			for (Tag tag : location.getBuiltTags()) {
				// One LocationTag is built for each location and tag pair.
				locationTags.add(new LocationTag(location, tag));
			}

			galleryItems.addAll(location.getBuiltGalleryItems());
		}

		// Categories, opening hours, tag links and gallery items are passed to their helpers in
		// that order, each as a single list call.
		CategoryHelper.saveCategories(context, categories);
		OpeningHoursHelper.saveOpeningHours(context, openingHours);
		LocationTagHelper.saveLocationTags(context, locationTags);
		GalleryItemHelper.saveGalleryItems(context, galleryItems);
	}

	public static AsyncTask<?> asyncRequestLocalDashboardLocations(final Context context, final OnLocationsRetrievedListener listener) {
		return new AsyncTask<List<Location>>() {

			@Override
			public List<Location> call() throws SQLException {
				return HomepageLocationHelper.getLocalHomepageLocations(context);
			}

			@Override
			protected void onSuccess(List<Location> locations) {
				listener.onLocationsRetrieved(locations);
			}

			@Override
			protected void onException(Exception e) {
				listener.onException(e);
			}
		}.execute();
	}

	public static AsyncTask<?> asyncRequestUpdatedLocationsForCategory(final Context context, final ApiHelper apiHelper, final Category category, final Long limit, final List<Tag> tags, final OnLocationsRetrievedListener listener) {
		// Delegates with a null query.
		return asyncRequestUpdatedLocationsForCategory(context, apiHelper, category, null, limit, tags, listener);
	}

	public static AsyncTask<?> asyncRequestUpdatedLocationsForCategory(final Context context, final ApiHelper apiHelper, final Category category, final String query, final Long limit, final List<Tag> tags, final OnLocationsRetrievedListener listener) {
		return new AsyncTask<List<Location>>() {

			@Override
			public List<Location> call() throws KamaException {
				// Fetches from the remote API; a KamaException from this call is the task's
				// failure.
				return apiHelper.getLocationsForCategory(category, query, limit, tags);
			}

			@Override
			protected void onSuccess(List<Location> locations) {
				// This task overrides only onSuccess, so listener.onException is not called from
				// it. The listener receives the locations before they are handed to
				// LocationCategoryHelper for storage with their category link.
				listener.onLocationsRetrieved(locations);

				LocationCategoryHelper.asyncCreateOrUpdate(context, locations, category);
			}
		}.execute();
	}

	public static AsyncTask<?> asyncRequestUpdatedLocationsForLocationGroup(final Context context, final ApiHelper apiHelper, final LocationGroup locationGroup, final Long limit, final List<Tag> tags, final OnLocationsRetrievedListener listener) {
		return asyncRequestUpdatedLocationsForLocationGroup(context, apiHelper, locationGroup, null, limit, tags, listener);
	}

	public static AsyncTask<?> asyncRequestUpdatedLocationsForLocationGroup(final Context context, final ApiHelper apiHelper, final LocationGroup locationGroup, final String query, final Long limit, final List<Tag> tags, final OnLocationsRetrievedListener listener) {
		return new AsyncTask<List<Location>>() {

			@Override
			public List<Location> call() throws KamaException {
				return apiHelper.getLocationsForLocationGroup(locationGroup, query, limit, tags);
			}

			@Override
			protected void onSuccess(List<Location> locations) {
				listener.onLocationsRetrieved(locations);

				// Stores the fetched locations with their link to this location group.
				LocationLocationGroupHelper.asyncCreateOrUpdate(context, locations, locationGroup);
			}
		}.execute();
	}

	public static AsyncTask<?> asyncRequestUpdatedLocationsForTag(final Context context, final ApiHelper apiHelper, final Tag tag, final Long limit, final OnLocationsRetrievedListener listener) {
		return asyncRequestUpdatedLocationsForTag(context, apiHelper, tag, null, limit, listener);
	}

	public static AsyncTask<?> asyncRequestUpdatedLocationsForTag(final Context context, final ApiHelper apiHelper, final Tag tag, final String query, final Long limit, final OnLocationsRetrievedListener listener) {
		return new AsyncTask<List<Location>>() {

			@Override
			public List<Location> call() throws KamaException {
				return apiHelper.getLocationsForTag(tag, query, limit);
			}

			@Override
			protected void onSuccess(List<Location> locations) {
				listener.onLocationsRetrieved(locations);

				// Stores the fetched locations with their link to this tag.
				LocationTagHelper.asyncCreateOrUpdate(context, locations, tag);
			}
		}.execute();
	}

	public static AsyncTask<?> asyncRequestLocalRankedLocationsForCategory(final Context context, final Category category, final OnLocationsRetrievedListener listener) {
		return new AsyncTask<List<Location>>() {

			@Override
			public List<Location> call() throws SQLException {
				// The ranking order comes from LocationCategoryHelper; this task only forwards the
				// list.
				return LocationCategoryHelper.getLocalRankedLocationsForCategory(context, category);
			}

			@Override
			protected void onSuccess(List<Location> locations) {
				listener.onLocationsRetrieved(locations);
			}

			@Override
			protected void onException(Exception e) {
				listener.onException(e);
			}
		}.execute();
	}

	public static AsyncTask<?> asyncRequestLocalRankedLocationsForLocationGroup(final Context context, final LocationGroup locationGroup, final OnLocationsRetrievedListener listener) {
		return new AsyncTask<List<Location>>() {

			@Override
			public List<Location> call() throws SQLException {
				return LocationLocationGroupHelper.getLocalRankedLocationsForLocationGroup(context, locationGroup);
			}

			@Override
			protected void onSuccess(List<Location> locations) {
				listener.onLocationsRetrieved(locations);
			}

			@Override
			protected void onException(Exception e) {
				listener.onException(e);
			}
		}.execute();
	}

	public static AsyncTask<?> asyncRequestLocalLocationsForTag(final Context context, final Tag tag, final OnLocationsRetrievedListener listener) {
		return new AsyncTask<List<Location>>() {

			@Override
			public List<Location> call() throws SQLException {
				return LocationTagHelper.getLocationsFromTag(context, tag);
			}

			@Override
			protected void onSuccess(List<Location> locations) {
				listener.onLocationsRetrieved(locations);
			}

			@Override
			protected void onException(Exception e) {
				listener.onException(e);
			}
		}.execute();
	}


	public static void removeLocationsForCategory(Context context, Category category) throws SQLException {
		DatabaseHelper databaseHelper = DatabaseHelper.getHelper(context);
		Dao<Location, Integer> locationDao = databaseHelper.getLocationDao();

		DeleteBuilder<Location, Integer> deleteBuilder = locationDao.deleteBuilder();
		// Passing the Category object matches on its id in category_id, so only locations whose
		// primary category is this one are deleted; extra categories are not considered, and
		// dependent rows are not removed here.
		deleteBuilder.where().eq("category_id", category);
		deleteBuilder.delete();
	}
}
