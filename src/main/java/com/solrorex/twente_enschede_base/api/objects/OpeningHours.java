/*
 * Holds one opening-hours entry for a Location. Jackson fills it from JSON through the
 * underscore-named setters, and ORMLite stores it in the openingtimes table. Times of day are kept
 * as seconds after midnight and turned into Joda LocalTime on request. The validity period is kept
 * as epoch seconds, and both bounds at zero mark the default entry.
 */
package com.solrorex.twente_enschede_base.api.objects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import org.joda.time.DateTime;
import org.joda.time.LocalTime;

@SuppressWarnings({"UnusedDeclaration"})
@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = "openingtimes")
public class OpeningHours implements Serializable {
	@DatabaseField(id = true)
	private int id;
	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	private Location location;
	@DatabaseField
	private boolean isClosed;
	@DatabaseField
	private boolean isMultiday;
	@DatabaseField
	private int day;
	@DatabaseField
	private long validFromTimestamp;
	@DatabaseField
	private long validUntilTimestamp;
	@DatabaseField
	private long fromStamp;
	@DatabaseField
	private long toStamp;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	public boolean isClosed() {
		return isClosed;
	}

	public void setIs_closed(boolean closed) {
		isClosed = closed;
	}

	public boolean isMultiday() {
		return isMultiday;
	}

	public void setIs_multiday(boolean multiday) {
		isMultiday = multiday;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public long getValidFromTimestamp() {
		return validFromTimestamp;
	}

	// Takes epoch seconds, moves that moment into the current year in the default time zone, and
	// stores epoch seconds again, so the period repeats every year. For example, a stamp on 3
	// March of an earlier year becomes 3 March this year at the same time. Zero stays zero so that
	// isDefaultValid still sees it.
	public void setValidfrom_stamp(long stamp) {
		if (stamp != 0) {
			DateTime vf = new DateTime(stamp * 1000);
			this.validFromTimestamp = vf.withYear(DateTime.now().getYear()).getMillis() / 1000;
		} else {
			this.validFromTimestamp = 0;
		}
	}

	public long getValidUntilTimestamp() {
		return validUntilTimestamp;
	}

	// Uses the same year shift as setValidfrom_stamp, and a zero again stays zero.
	public void setValiduntil_stamp(long stamp) {
		if (stamp != 0) {
			DateTime vu = new DateTime(stamp * 1000);
			this.validUntilTimestamp = vu.withYear(DateTime.now().getYear()).getMillis() / 1000;
		} else {
			this.validUntilTimestamp = 0;
		}
	}

	public long getFromStamp() {
		return fromStamp;
	}

	// Reads fromStamp as seconds after midnight, so 3600 gives 01:00; Joda rejects values of one
	// day or more.
	public LocalTime getFromTime() {
		return new LocalTime().withMillisOfDay((int) (fromStamp * 1000));
	}

	public void setFrom_stamp(long fromStamp) {
		this.fromStamp = fromStamp;
	}

	public long getToStamp() {
		return toStamp;
	}

	public LocalTime getToTime() {
		return new LocalTime().withMillisOfDay((int) (toStamp * 1000));
	}

	public void setTo_stamp(long toStamp) {
		this.toStamp = toStamp;
	}

	// True only when now lies strictly between the bounds; a default entry has its until bound in
	// 1970, so this is false for it.
	public boolean isInCurrentWeek() {
		try {
			DateTime vf = new DateTime(this.validFromTimestamp * 1000);
			DateTime vu = new DateTime(this.validUntilTimestamp * 1000);

			return vf.isBeforeNow() && vu.isAfterNow();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public boolean isDefaultValid() {
		return this.validFromTimestamp == 0 && this.validUntilTimestamp == 0;
	}
}
