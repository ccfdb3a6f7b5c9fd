/*
 * Stores one row for each favourited event, holding a foreign link that auto-refreshes to the full
 * Event. No unique constraint here stops the same event from being added twice.
 */
package com.solrorex.twente_enschede_base.api.objects;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "fav_events")
public class FavEvent {

	public static final String COLUMN_EVENT = "event_id";

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField(foreign = true, foreignAutoRefresh = true, columnName = COLUMN_EVENT)
    private Event event;

    public FavEvent() {}

    public FavEvent(Event event) {
        this.event = event;
    }

    public Event getEvent() {
        return event;
    }
    
}
