/*
 * Stores one ranked event reference per row of the homepageevents table; the no-argument
 * constructor lets ORMLite build instances when reading, and the two-argument one sets the event
 * and rank before insert.
 */
package com.solrorex.twente_enschede_base.api.objects;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "homepageevents")
public class HomepageEvent {

    public static final String COLUMN_RANK = "rank";
    public static final String COLUMN_EVENT = "event_id";

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField(foreign = true, foreignAutoRefresh = true, columnName = COLUMN_EVENT)
    private Event event;

    @DatabaseField(columnName = COLUMN_RANK)
    private int rank;

    public HomepageEvent() {}

    public HomepageEvent(Event event, int rank) {
        this.event = event;
        this.rank = rank;
    }
}
