/*
 * Persists the many-to-many link between events and tags as one row per pair. Both sides
 * auto-refresh, so each loaded row carries the full Event and Tag.
 */
package com.solrorex.twente_enschede_base.api.objects;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "eventtags")
public class EventTag {

	public static final String TAG_ID_FIELD_NAME = "tag_id";
	public static final String EVENT_ID_FIELD_NAME = "event_id";

	@DatabaseField(generatedId = true)
	int id;

	/**
	 * uniqueCombo on both the event and tag columns makes the database reject a second row for the
	 * same event and tag pair.
	 */
	@DatabaseField(columnName = EVENT_ID_FIELD_NAME, foreign = true, foreignAutoRefresh = true, uniqueCombo = true)
	private Event event;

	@DatabaseField(columnName = TAG_ID_FIELD_NAME, foreign = true, foreignAutoRefresh = true, uniqueCombo = true)
	private Tag tag;

	public EventTag() {}

	public EventTag(Event event, Tag tag) {
		this.setEvent(event);
		this.setTag(tag);
	}

	public Event getEvent() {
		return event;
	}

	public void setEvent(Event event) {
		this.event = event;
	}

	public Tag getTag() {
		return tag;
	}

	public void setTag(Tag tag) {
		this.tag = tag;
	}

}
