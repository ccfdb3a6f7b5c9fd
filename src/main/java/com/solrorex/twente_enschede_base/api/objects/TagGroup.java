/*
 * Describes a group of tags that Jackson reads from JSON and ORMLite stores in the taggroups
 * table. Its tags come from one of two sources: the foreign collection ORMLite fills for a loaded
 * row, or the plain list Jackson passes to setTags. getAvailableTags chooses between them, and the
 * persisted collection takes priority.
 */
package com.solrorex.twente_enschede_base.api.objects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = "taggroups")
public class TagGroup implements Serializable{

	public final static String COLUMN_ID = "id";
	public final static String COLUMN_NAME = "name";
	public final static String COLUMN_TITLE = "title";
	public final static String COLUMN_ISEVENTFILTER = "iseventfilter";
	public final static String COLUMN_RELEVANCE = "relevance";
	public final static String COLUMN_TAGS = "tags";

	@DatabaseField(columnName = COLUMN_ID, id=true)
	@JsonProperty("id")
	private int id;
	@DatabaseField(columnName = COLUMN_NAME)
	@JsonProperty("name")
	private String name;
	@DatabaseField(columnName = COLUMN_TITLE)
	@JsonProperty("title")
	private String title;
	@DatabaseField(columnName = COLUMN_ISEVENTFILTER)
	@JsonProperty("eventfilter")
	private boolean isEventFilter;
	@DatabaseField(columnName = COLUMN_RELEVANCE)
	@JsonProperty("relevance")
	private int relevance;
	/**
	 * ORMLite fills this from Tag rows whose taggroup column points at this group; it stays null
	 * on objects built from JSON.
	 */
	@ForeignCollectionField(columnName = COLUMN_TAGS)
	private ForeignCollection<Tag> tags;

	//In-memory tags set from JSON, used when there is no persisted collection
	private List<Tag> builtTags;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getTitle() {
		return title;
	}

	public boolean isEventFilter() {
		return isEventFilter;
	}

	public int getRelevance() {
		return relevance;
	}

	@JsonProperty("tags")
	public void setTags(List<Tag> tags) {
		this.builtTags = tags;
	}

	/**
	 * The persisted collection is copied into a new list, but builtTags is returned as is, so
	 * changing that result changes this group. The result is never null.
	 */
	public List<Tag> getAvailableTags(){
		if(tags != null){
			return new ArrayList<Tag>(tags);
		}else if(builtTags != null){
			return builtTags;
		}else{
			return new ArrayList<Tag>();
		}
	}

	public boolean hasTags(){
		// This goes through getAvailableTags, so on a persisted group it copies the whole
		// collection just to test for emptiness.
		return !(getAvailableTags().isEmpty());
	}
}
