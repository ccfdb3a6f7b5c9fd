/*
 * Loads and stores homepage slides. asyncRequestLocalHomepageSlides reads every stored slide, and
 * asyncRequestUpdatedHomepageSlides fetches slides from the server through ApiHelper. Both report
 * to the same OnHomepageSlidesRetrievedListener. After a successful server fetch, the slides are
 * given to the listener first and then saved on a separate plain thread through
 * saveHomepageSlides. Saving only creates or updates rows, so slides that the server no longer
 * returns stay in the table until clearTable runs.
 */
package com.solrorex.twente_enschede_base.api.objects.helpers;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;
import com.solrorex.kama.exceptions.KamaException;
import com.solrorex.stan.asyncutils.AsyncTask;
import com.solrorex.stan.utils.Logger;
import com.solrorex.twente_enschede_base.api.ApiHelper;
import com.solrorex.twente_enschede_base.api.DatabaseHelper;
import com.solrorex.twente_enschede_base.api.objects.HomepageSlide;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class HomepageSlideHelper {

    /**
     * Starts a new thread for every call and returns at once. The caller is never told whether the
     * save worked, because SQLExceptions are only logged.
     */
    public static void asyncCreateOrUpdate(final Context context, final List<HomepageSlide> slides) {

        new Thread(new Runnable() {

            @Override
            public void run() {

                try {

                    saveHomepageSlides(context, slides);

                } catch (SQLException e) {
                    // The context is passed to the logger here, unlike the homepage deal, event
                    // and location helpers, which log with null.
                    Logger.log(context, e);
                }
            }

        }).start();
    }


    public static void saveHomepageSlides(Context context, final List<HomepageSlide> slides) throws SQLException {

        DatabaseHelper dbHelper = DatabaseHelper.getHelper(context);
        final Dao<HomepageSlide, Integer> slideDao = dbHelper.getHomepageSlideDao();

        try {
            // Each slide is written with createOrUpdate inside one batch, so a slide whose id is
            // already stored is updated rather than duplicated.
            slideDao.callBatchTasks(new Callable<Void>() {
                public Void call() throws Exception {
                    for (HomepageSlide hs : slides) {
                        slideDao.createOrUpdate(hs);
                    }
                    return null;
                }
            });
        } catch (SQLException se) {
            throw se;
        } catch (Exception ex) {
            // Other exceptions are ignored
        }

    }

    ///////////////////////////////
    // Local Homepage Slides
    ///////////////////////////////

    public static AsyncTask<?> asyncRequestLocalHomepageSlides(final Context context, final OnHomepageSlidesRetrievedListener listener) {
        return new AsyncTask<List<HomepageSlide>>() {

            @Override
            public List<HomepageSlide> call() throws Exception {
                // Reads from the local table only, with no server call, so the result reflects the
                // last save.
                return getHomepageSlides(context);
            }

            @Override
            protected void onSuccess(List<HomepageSlide> homepageSlides) {
                listener.onHomepageSlidesRetrieved(homepageSlides);
            }

            @Override
            protected void onException(Exception e) {
                listener.onException(e);
            }

        }.execute();
    }

    private static List<HomepageSlide> getHomepageSlides(Context context) throws SQLException {

        DatabaseHelper dbHelper = DatabaseHelper.getHelper(context);
        Dao<HomepageSlide, Integer> slideDao = dbHelper.getHomepageSlideDao();

        // queryForAll applies no filter or ordering and returns an empty list when the table has
        // no rows.
        return slideDao.queryForAll();
    }

    ///////////////////////////////
    // Updated Homepage Slides
    ///////////////////////////////

    public static AsyncTask<?> asyncRequestUpdatedHomepageSlides(final Context context, final ApiHelper apiHelper, final OnHomepageSlidesRetrievedListener listener) {
        return new AsyncTask<List<HomepageSlide>>() {

            @Override
            public List<HomepageSlide> call() throws Exception {
                return getUpdatedHomepageSlides(apiHelper);
            }

            @Override
            protected void onSuccess(List<HomepageSlide> homepageSlides) {
                // The listener runs before the save is started. A local read issued right after
                // this callback may therefore still see the old slides.
                listener.onHomepageSlidesRetrieved(homepageSlides);
                HomepageSlideHelper.asyncCreateOrUpdate(context, homepageSlides);
            }

            @Override
            protected void onException(Exception e) {
                listener.onException(e);
            }

        }.execute();
    }

    private static List<HomepageSlide> getUpdatedHomepageSlides(ApiHelper apiHelper) throws KamaException {

        List<HomepageSlide> homepageSlides = apiHelper.getHomepageSlides();

        return homepageSlides;

    }

    /**
     * Clears the database table
     *
     * @param context
     * @throws SQLException
     */
    public static void clearTable(Context context) throws SQLException {
        DatabaseHelper dbHelper = DatabaseHelper.getHelper(context);
        // Removes every stored slide. Because updates never delete rows, this is the only way
        // shown here to drop slides that are no longer on the server.
        TableUtils.clearTable(dbHelper.getConnectionSource(), HomepageSlide.class);
    }

    public interface OnHomepageSlidesRetrievedListener {

        public abstract void onHomepageSlidesRetrieved(List<HomepageSlide> homepageSlides);

        public abstract void onException(Exception e);

    }

}
