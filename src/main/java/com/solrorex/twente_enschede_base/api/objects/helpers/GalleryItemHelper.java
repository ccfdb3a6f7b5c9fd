/*
 * Stores a list of gallery items in the local database in one ORMLite batch, creating rows for new
 * ids and updating rows whose ids already exist.
 */
package com.solrorex.twente_enschede_base.api.objects.helpers;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.solrorex.twente_enschede_base.api.DatabaseHelper;
import com.solrorex.twente_enschede_base.api.objects.GalleryItem;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class GalleryItemHelper {

    public static void saveGalleryItems(Context context, final List<GalleryItem> galleryItems) throws SQLException {

        DatabaseHelper dbHelper = DatabaseHelper.getHelper(context);
        final Dao<GalleryItem, Integer> galleryItemDao = dbHelper.getGalleryItemDao();

        try {
            // The createOrUpdate loop runs inside callBatchTasks under a single auto-commit
            // toggle. SQLExceptions reach the caller, other exceptions end the method quietly, and
            // an empty list writes nothing.
            galleryItemDao.callBatchTasks(new Callable<Void>() {
                public Void call() throws Exception {
                    for (GalleryItem galleryItem : galleryItems) {
                        galleryItemDao.createOrUpdate(galleryItem);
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
}
