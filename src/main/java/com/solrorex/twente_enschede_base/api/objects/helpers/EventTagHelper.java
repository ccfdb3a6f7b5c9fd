/*
 * Stores event-tag link rows and reads them back. Saving first makes sure every referenced tag
 * exists through TagHelper, then writes each link in one batch and skips links whose insert fails
 * with the insert-statement message. The lookups return an event's tags or whether a tag has any
 * link at all.
 */
package com.solrorex.twente_enschede_base.api.objects.helpers;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.solrorex.twente_enschede_base.api.DatabaseHelper;
import com.solrorex.twente_enschede_base.api.objects.Event;
import com.solrorex.twente_enschede_base.api.objects.EventTag;
import com.solrorex.twente_enschede_base.api.objects.Tag;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class EventTagHelper {

    public static void saveEventTags(Context context, final List<EventTag> eventTags) throws SQLException {
        DatabaseHelper databaseHelper = DatabaseHelper.getHelper(context);
        final Dao<EventTag, Integer> eventTagDao = databaseHelper.getEventTagDao();

        List<Tag> tags = new ArrayList<>();
        for (EventTag eventTag : eventTags) {
            tags.add(eventTag.getTag());
        }
        // Tags are created before the links that refer to them.
        TagHelper.createIfNotExists(context, tags);

        try {
            eventTagDao.callBatchTasks(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    for (EventTag eventTag : eventTags) {
                        try {
                            eventTagDao.createOrUpdate(eventTag);
                        } catch (SQLException e) {
                            // A failed insert is skipped and the remaining links are still
                            // written. Any other SQLException ends the batch and is rethrown.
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
            // Other exceptions are ignored
        }
    }

    public static List<Tag> getTagsForEvent(Context context, Event event) throws SQLException {
        DatabaseHelper databaseHelper = DatabaseHelper.getHelper(context);
        Dao<EventTag, Integer> eventTagDao = databaseHelper.getEventTagDao();

        QueryBuilder<EventTag, Integer> qb = eventTagDao.queryBuilder();
        // ORMLite compares the foreign column with the event's id.
        qb.where().eq("event_id", event);

        List<EventTag> eventTags = qb.query();
        List<Tag> tags = new ArrayList<>();
        for (EventTag et : eventTags) {
            // Links whose tag is null are left out, so the list can be shorter than the number of
            // link rows.
            if (et.getTag() != null) {
                tags.add(et.getTag());
            }
        }

        return tags;

    }

    public static boolean tagHasEvents(Context context, Tag tag) throws SQLException {
        DatabaseHelper databaseHelper = DatabaseHelper.getHelper(context);
        Dao<EventTag, Integer> eventTagDao = databaseHelper.getEventTagDao();

        QueryBuilder<EventTag, Integer> qb = eventTagDao.queryBuilder();
        qb.where().eq("tag_id", tag.getId());
        // Counting rows avoids loading them. Any count above zero means the tag has at least one
        // event.
        qb.setCountOf(true);
        return eventTagDao.countOf(qb.prepare()) > 0;

    }
}
