/*
 * Runs a once-a-day refresh of eight server data sets in the background and reports the outcome
 * through a local broadcast. Each start reads the last successful update time from the default
 * shared preferences. If less than a day has passed, it broadcasts success at once and stops.
 * Otherwise it launches eight tasks, each calling one ApiHelper update method and writing its own
 * DownloadState field. Every task callback then runs finishIfNecessary, which waits until no field
 * is ACTIVE, picks success, failure or unrecoverable failure, broadcasts that once and stops the
 * service.
 */
package com.solrorex.twente_enschede_base;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.solrorex.kama.exceptions.status.HttpResponseKamaException;
import com.solrorex.stan.asyncutils.AsyncTask;
import com.solrorex.stan.utils.Logger;
import com.solrorex.twente_enschede_base.api.ApiHelper;

public class UpdateDataService extends Service {
	/**
	 * Equals 86,400,000 ms and is compared against the time elapsed since the stored timestamp.
	 */
	private static final long UPDATEINTERVALMILLIS = 24 * 60 * 60 * 1000; //24 hours interval
	/**
	 * Preference key holding the wall-clock millis of the last fully successful update; it is
	 * written only when all eight sets finish DONE.
	 */
	private static final String LASTUPDATE = "lastupdate3";

	/**
	 * Action of the local broadcast sent once per run; its int extra under BROADCAST_EXTRA_RESULT
	 * holds one of the three codes below.
	 */
	public static final String BROADCAST_DATAUPDATED = "dataupdated";
	public static final String BROADCAST_EXTRA_RESULT = "result";
	public static final int BROADCAST_EXTRA_SUCCESS = 0;
	public static final int BROADCAST_EXTRA_FAILURE = 1;
	public static final int BROADCAST_EXTRA_UNRECOVERABLE_FAILURE = 2;

	private ApiHelper mApiHelper;

	/**
	 * One status per data set, each written only by its own task subclass; finishIfNecessary reads
	 * all eight to decide the outcome.
	 */
	private DownloadState mHomepageSlidesStatus;
	private DownloadState mHomepageEventsStatus;
	private DownloadState mHomepageLocationsStatus;
	private DownloadState mHomepageDealsStatus;
	private DownloadState mCategoriesStatus;
	private DownloadState mTagGroupsStatus;
	private DownloadState mAppPagesStatus;
	private DownloadState mLocationGroupsStatus;

	/**
	 * Set once the result broadcast is sent, so later callbacks cannot broadcast or stop the
	 * service a second time.
	 */
	private boolean mFinished;

	/**
	 * Binding is not supported; clients start the service and listen for the broadcast instead.
	 */
	@Override
	public IBinder onBind(final Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		// Casts the Application, so the app's Application class must extend
		// TwenteEnschedeApplication or this throws ClassCastException.
		this.mApiHelper = ApiHelper.getInstance(this, ((TwenteEnschedeApplication) getApplication()).getBaseUrl(), ((TwenteEnschedeApplication) getApplication()).getApiKey());
		updateDataIfNecessary();
		// START_STICKY lets the system recreate the service after it is killed, which calls this
		// method again and repeats the interval check.
		return START_STICKY;
	}

	private void updateDataIfNecessary() {
		// Defaults to 0 when nothing has been saved, so on a first run the current time minus 0
		// far exceeds the interval and an update starts.
		final long lastUpdate = PreferenceManager.getDefaultSharedPreferences(this).getLong(LASTUPDATE, 0);
		// Example: a last update at 1,000 ms and a current time of 86,400,500 ms give 86,399,500,
		// which is not above 86,400,000, so nothing is fetched.
		if (System.currentTimeMillis() - lastUpdate > UPDATEINTERVALMILLIS) {
			Logger.log("Updating data");

			// Spread fetching over different asynctasks
			new UpdateCategoriesAsyncTask().execute();
			new UpdateEventsAsyncTask().execute();
			new UpdateHomePageDealsAsyncTask().execute();
			new UpdateHomePageLocationsAsyncTask().execute();
			new UpdateHomePageSlidesAsyncTask().execute();
			new UpdateTagGroupsAsyncTask().execute();
			new UpdateAppPagesAsyncTask().execute();
			new UpdateLocationGroupsAsyncTask().execute();

			// Every status starts ACTIVE, so finishIfNecessary holds off until each task has
			// reported.
			this.mHomepageSlidesStatus = DownloadState.ACTIVE;
			this.mHomepageEventsStatus = DownloadState.ACTIVE;
			this.mHomepageLocationsStatus = DownloadState.ACTIVE;
			this.mHomepageDealsStatus = DownloadState.ACTIVE;
			this.mCategoriesStatus = DownloadState.ACTIVE;
			this.mTagGroupsStatus = DownloadState.ACTIVE;
			this.mAppPagesStatus = DownloadState.ACTIVE;
			this.mLocationGroupsStatus = DownloadState.ACTIVE;
		} else {
			Logger.log("Data already updated");
			// Listeners get the same success broadcast as after a real fetch, and then the service
			// stops without any network work.
			final Intent intent = new Intent(BROADCAST_DATAUPDATED);
			intent.putExtra(BROADCAST_EXTRA_RESULT, BROADCAST_EXTRA_SUCCESS);
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

			stopSelf();
		}
	}

	/**
	 * Synchronized so that task callbacks evaluate the eight statuses and mFinished one at a time.
	 */
	private synchronized void finishIfNecessary() {
		if (!this.mFinished) {

			final Intent intent = new Intent(BROADCAST_DATAUPDATED);
			// A result is chosen only when no status is still ACTIVE; otherwise no extra is set
			// and the check below skips the broadcast.
			if (this.mHomepageSlidesStatus != DownloadState.ACTIVE &&
					this.mHomepageEventsStatus != DownloadState.ACTIVE &&
					this.mHomepageLocationsStatus != DownloadState.ACTIVE &&
					this.mHomepageDealsStatus != DownloadState.ACTIVE &&
					this.mCategoriesStatus != DownloadState.ACTIVE &&
					this.mTagGroupsStatus != DownloadState.ACTIVE &&
					this.mAppPagesStatus != DownloadState.ACTIVE &&
					this.mLocationGroupsStatus != DownloadState.ACTIVE)
			{
				if (this.mHomepageSlidesStatus == DownloadState.DONE &&
						this.mHomepageEventsStatus == DownloadState.DONE &&
						this.mHomepageLocationsStatus == DownloadState.DONE &&
						this.mHomepageDealsStatus == DownloadState.DONE &&
						this.mCategoriesStatus == DownloadState.DONE &&
						this.mTagGroupsStatus == DownloadState.DONE &&
						this.mAppPagesStatus == DownloadState.DONE &&
						this.mLocationGroupsStatus == DownloadState.DONE)
				{
					intent.putExtra(BROADCAST_EXTRA_RESULT, BROADCAST_EXTRA_SUCCESS);
					// Only a full success stores the timestamp, so any failure leaves the old
					// value and the next start fetches again; commit() writes synchronously.
					PreferenceManager.getDefaultSharedPreferences(this).edit().putLong(LASTUPDATE, System.currentTimeMillis()).commit();
				} else if (this.mHomepageSlidesStatus != DownloadState.ERROR &&
						this.mHomepageEventsStatus != DownloadState.ERROR &&
						this.mHomepageLocationsStatus != DownloadState.ERROR &&
						this.mHomepageDealsStatus != DownloadState.ERROR &&
						this.mCategoriesStatus != DownloadState.ERROR &&
						this.mTagGroupsStatus != DownloadState.ERROR &&
						this.mAppPagesStatus != DownloadState.ERROR &&
						this.mLocationGroupsStatus != DownloadState.ERROR)
				{
					// Reached when every status is DONE or UNRECOVERABLE_ERROR with at least one
					// of the latter; for example, seven DONE and one UNRECOVERABLE_ERROR give code
					// 2.
					if (this.mHomepageSlidesStatus == DownloadState.UNRECOVERABLE_ERROR ||
							this.mHomepageEventsStatus == DownloadState.UNRECOVERABLE_ERROR ||
							this.mHomepageLocationsStatus == DownloadState.UNRECOVERABLE_ERROR ||
							this.mHomepageDealsStatus == DownloadState.UNRECOVERABLE_ERROR ||
							this.mCategoriesStatus == DownloadState.UNRECOVERABLE_ERROR ||
							this.mTagGroupsStatus == DownloadState.UNRECOVERABLE_ERROR ||
							this.mAppPagesStatus == DownloadState.UNRECOVERABLE_ERROR ||
							this.mLocationGroupsStatus == DownloadState.UNRECOVERABLE_ERROR)
					{
						intent.putExtra(BROADCAST_EXTRA_RESULT, BROADCAST_EXTRA_UNRECOVERABLE_FAILURE);
					}
				} else {
					// Any ERROR outranks UNRECOVERABLE_ERROR: six DONE, one ERROR and one
					// UNRECOVERABLE_ERROR still report code 1.
					intent.putExtra(BROADCAST_EXTRA_RESULT, BROADCAST_EXTRA_FAILURE);
				}
			}

			// A value of -1 means no result was chosen because a task is still ACTIVE; a later
			// callback repeats this check.
			if (intent.getIntExtra(BROADCAST_EXTRA_RESULT, -1) != -1) {
				LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
				this.mFinished = true;
				stopSelf();
			}
		}
	}

	/**
	 * Shared callbacks for the eight fetch tasks; each subclass runs one ApiHelper update in
	 * call() and writes only its own status field through setDone and setFailed.
	 */
	private abstract class MyAsyncTask extends AsyncTask<Void> {
		@Override
		protected void onSuccess(Void t) {
			// The status is written before finishIfNecessary so that the check sees this task as
			// finished.
			setDone();
			finishIfNecessary();
		}

		@Override
		protected void onException(Exception e) {
			Logger.log(UpdateDataService.this, e);
			// setDone marks the task DONE first, then setFailed overwrites it with an error
			// state. Swapping these two calls would record failures as DONE.
			setDone();
			setFailed(e);
			finishIfNecessary();
		}

		protected abstract void setDone();
		protected abstract void setFailed(Exception e);
	}

	/**
	 * Each subclass below follows this pattern: call() runs one update and returns null because a
	 * Void task carries no result.
	 */
	private class UpdateHomePageSlidesAsyncTask extends MyAsyncTask {
		@Override
		public Void call() throws Exception {
			mApiHelper.updateHomepageSlides();
			return null;
		}

		@Override
		protected void setDone() {
			UpdateDataService.this.mHomepageSlidesStatus = DownloadState.DONE;
		}

		@Override
		protected void setFailed(Exception e) {
			// HttpResponseKamaException maps to UNRECOVERABLE_ERROR and any other exception to
			// ERROR; that split decides which failure code is broadcast.
			if (e instanceof HttpResponseKamaException) {
				UpdateDataService.this.mHomepageSlidesStatus = DownloadState.UNRECOVERABLE_ERROR;
			} else {
				UpdateDataService.this.mHomepageSlidesStatus = DownloadState.ERROR;
			}
		}
	}

	private class UpdateEventsAsyncTask extends MyAsyncTask {
		@Override
		public Void call() throws Exception {
			mApiHelper.updateHomepageEvents();
			return null;
		}

		@Override
		protected void setDone() {
			UpdateDataService.this.mHomepageEventsStatus = DownloadState.DONE;
		}

		@Override
		protected void setFailed(Exception e) {
			if (e instanceof HttpResponseKamaException) {
				UpdateDataService.this.mHomepageEventsStatus = DownloadState.UNRECOVERABLE_ERROR;
			} else {
				UpdateDataService.this.mHomepageEventsStatus = DownloadState.ERROR;
			}
		}
	}

	private class UpdateHomePageLocationsAsyncTask extends MyAsyncTask {
		@Override
		public Void call() throws Exception {
			mApiHelper.updateHomepageLocations();
			return null;
		}

		@Override
		protected void setDone() {
			UpdateDataService.this.mHomepageLocationsStatus = DownloadState.DONE;
		}

		@Override
		protected void setFailed(Exception e) {
			if (e instanceof HttpResponseKamaException) {
				UpdateDataService.this.mHomepageLocationsStatus = DownloadState.UNRECOVERABLE_ERROR;
			} else {
				UpdateDataService.this.mHomepageLocationsStatus = DownloadState.ERROR;
			}
		}
	}

	private class UpdateHomePageDealsAsyncTask extends MyAsyncTask {
		@Override
		public Void call() throws Exception {
			mApiHelper.updateHomepageDeals();
			return null;
		}

		@Override
		protected void setDone() {
			UpdateDataService.this.mHomepageDealsStatus = DownloadState.DONE;
		}

		@Override
		protected void setFailed(Exception e) {
			if (e instanceof HttpResponseKamaException) {
				UpdateDataService.this.mHomepageDealsStatus = DownloadState.UNRECOVERABLE_ERROR;
			} else {
				UpdateDataService.this.mHomepageDealsStatus = DownloadState.ERROR;
			}
		}
	}

	private class UpdateCategoriesAsyncTask extends MyAsyncTask {
		@Override
		public Void call() throws Exception {
			mApiHelper.updateCategories();
			return null;
		}

		@Override
		protected void setDone() {
			UpdateDataService.this.mCategoriesStatus = DownloadState.DONE;
		}

		@Override
		protected void setFailed(Exception e) {
			if (e instanceof HttpResponseKamaException) {
				UpdateDataService.this.mCategoriesStatus = DownloadState.UNRECOVERABLE_ERROR;
			} else {
				UpdateDataService.this.mCategoriesStatus = DownloadState.ERROR;
			}
		}
	}

	private class UpdateTagGroupsAsyncTask extends MyAsyncTask {
		@Override
		public Void call() throws Exception {
			// Its outcome is stored in mTagGroupsStatus, although the API method concerns event
			// tag groups.
			mApiHelper.updateEventTagGroups();
			return null;
		}

		@Override
		protected void setDone() {
			UpdateDataService.this.mTagGroupsStatus = DownloadState.DONE;
		}

		@Override
		protected void setFailed(Exception e) {
			if (e instanceof HttpResponseKamaException) {
				UpdateDataService.this.mTagGroupsStatus = DownloadState.UNRECOVERABLE_ERROR;
			} else {
				UpdateDataService.this.mTagGroupsStatus = DownloadState.ERROR;
			}
		}
	}

	private class UpdateAppPagesAsyncTask extends MyAsyncTask {
		@Override
		public Void call() throws Exception {
			mApiHelper.updateAppPages();
			return null;
		}

		@Override
		protected void setDone() {
			UpdateDataService.this.mAppPagesStatus = DownloadState.DONE;
		}

		@Override
		protected void setFailed(Exception e) {
			if (e instanceof HttpResponseKamaException) {
				UpdateDataService.this.mAppPagesStatus = DownloadState.UNRECOVERABLE_ERROR;
			} else {
				UpdateDataService.this.mAppPagesStatus = DownloadState.ERROR;
			}
		}
	}

	private class UpdateLocationGroupsAsyncTask extends MyAsyncTask {
		@Override
		public Void call() throws Exception {
			// This is the last of the eight tasks started in updateDataIfNecessary; its status is
			// checked alongside the other seven.
			mApiHelper.updateLocationGroups();
			return null;
		}

		@Override
		protected void setDone() {
			UpdateDataService.this.mLocationGroupsStatus = DownloadState.DONE;
		}

		@Override
		protected void setFailed(Exception e) {
			if (e instanceof HttpResponseKamaException) {
				UpdateDataService.this.mLocationGroupsStatus = DownloadState.UNRECOVERABLE_ERROR;
			} else {
				UpdateDataService.this.mLocationGroupsStatus = DownloadState.ERROR;
			}
		}
	}

	/**
	 * ACTIVE means the task has not reported yet; the other three values are final for the run and
	 * are set only by the task callbacks.
	 */
	private static enum DownloadState {
		ACTIVE, DONE, ERROR, UNRECOVERABLE_ERROR;
	}
}
