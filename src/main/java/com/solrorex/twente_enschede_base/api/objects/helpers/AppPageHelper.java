/*
 * Moves app pages between the remote API, the local database and listener callbacks. The update
 * path fetches pages from ApiHelper in a background AsyncTask, hands them to the listener, then
 * starts a second background task that writes them in one batch. The local paths query pages by
 * parent_id, where 0 selects top-level pages, and report results or exceptions through the same
 * listener interface. The synchronous methods throw SQLException and need a Context to reach
 * DatabaseHelper.
 */
package com.solrorex.twente_enschede_base.api.objects.helpers;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.solrorex.stan.asyncutils.AsyncTask;
import com.solrorex.twente_enschede_base.api.ApiHelper;
import com.solrorex.twente_enschede_base.api.DatabaseHelper;
import com.solrorex.twente_enschede_base.api.objects.AppPage;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class AppPageHelper {
	/**
	 * Remote and local requests both use this interface, and results and failures arrive through
	 * its two methods.
	 */
	public interface OnAppPagesRetrievedListener {
		public void onAppPagesRetrieved(List<AppPage> pages);

		public void onException(Exception ex);
	}

	public static AsyncTask<?> asyncRequestUpdatedAppPages(final Context context, final ApiHelper apiHelper,
	                                                       final OnAppPagesRetrievedListener listener) {
		AsyncTask<List<AppPage>> executeTask = new AsyncTask<List<AppPage>>() {
			@Override
			public List<AppPage> call() throws Exception {
				return apiHelper.getAppPages();
			}

			@Override
			protected void onSuccess(List<AppPage> pages) {
				// The listener sees the fresh pages before they are saved, so a database read
				// started from this callback may still return old rows. A failing save is never
				// reported to the listener.
				listener.onAppPagesRetrieved(pages);
				asyncCreateOrUpdate(context, pages);
			}

			@Override
			protected void onException(Exception ex) {
				listener.onException(ex);
			}
		};
		return executeTask.execute();
	}

	/**
	 * Nothing is called back, so a caller cannot learn when the write finished or whether it
	 * succeeded.
	 */
	public static void asyncCreateOrUpdate(final Context context, final List<AppPage> appPages) {
		AsyncTask<Void> executeTask = new AsyncTask<Void>() {
			@Override
			public Void call() throws Exception {
				createOrUpdate(context, appPages);
				return null;
			}
		};

		executeTask.execute();
	}

	/**
	 * All createOrUpdate calls run inside one ORMLite batch; a SQLException from that batch is
	 * passed on to the caller.
	 */
	public static void createOrUpdate(final Context context, final List<AppPage> appPages) throws SQLException {
		final DatabaseHelper databaseHelper = DatabaseHelper.getHelper(context);
		final Dao<AppPage, Integer> appPageDao = databaseHelper.getAppPageDao();

		try {
			appPageDao.callBatchTasks(new Callable<Void>() {
				@Override
				public Void call() throws Exception {
					for (AppPage appPage : appPages) {
						appPageDao.createOrUpdate(appPage);
					}
					return null;
				}
			});
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			// ignored
		}

	}

	/**
	 * Reads only the local database, so the stored pages reflect the API only after
	 * asyncRequestUpdatedAppPages has saved them.
	 */
	public static AsyncTask<?> asyncRequestAppPages(final Context context, final int parentId, final OnAppPagesRetrievedListener listener) {
		AsyncTask<List<AppPage>> executeTask = new AsyncTask<List<AppPage>>() {
			@Override
			public List<AppPage> call() throws Exception {
				return getAppPages(context, parentId);
			}

			@Override
			protected void onSuccess(List<AppPage> pages) {
				listener.onAppPagesRetrieved(pages);
			}

			@Override
			protected void onException(Exception ex) {
				listener.onException(ex);
			}
		};
		return executeTask.execute();
	}

	public static List<AppPage> getAppPages(Context context, int parentId) throws SQLException {
		final DatabaseHelper databaseHelper = DatabaseHelper.getHelper(context);
		final Dao<AppPage, Integer> appPageDao = databaseHelper.getAppPageDao();

		QueryBuilder<AppPage, Integer> appPageQB = appPageDao.queryBuilder();
		// Matches parent_id exactly, so a parentId of 0 returns the same pages as
		// getParentAppPages.
		appPageQB.where().eq("parent_id", parentId);

		return appPageQB.query();
	}

	public static AsyncTask<?> asyncRequestLocalParentAppPages(final Context context, final OnAppPagesRetrievedListener listener) {
		AsyncTask<List<AppPage>> executeTask = new AsyncTask<List<AppPage>>() {
			@Override
			public List<AppPage> call() throws Exception {
				return getParentAppPages(context);
			}

			@Override
			protected void onSuccess(List<AppPage> pages) {
				listener.onAppPagesRetrieved(pages);
			}

			@Override
			protected void onException(Exception ex) {
				listener.onException(ex);
			}
		};
		return executeTask.execute();
	}

	public static List<AppPage> getParentAppPages(Context context) throws SQLException {
		final DatabaseHelper databaseHelper = DatabaseHelper.getHelper(context);
		final Dao<AppPage, Integer> appPageDao = databaseHelper.getAppPageDao();

		QueryBuilder<AppPage, Integer> qb = appPageDao.queryBuilder();
		qb.where().eq("parent_id", 0);

		return qb.query();
	}
}
