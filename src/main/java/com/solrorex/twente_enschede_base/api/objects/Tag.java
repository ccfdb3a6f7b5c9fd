/*
 * Describes a tag that Jackson reads from JSON and ORMLite stores in the tags table, optionally
 * linked to a TagGroup row. Identity rests on the id alone, so two copies with the same id count
 * as one in sets and maps. The followed flag is not a column and must be set by the caller.
 */
package com.solrorex.twente_enschede_base.api.objects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@SuppressWarnings({"UnusedDeclaration"})
@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = "tags")
public class Tag implements Serializable {

	// The field annotations use these same strings, so queries built with these constants match
	// the stored column names.
	public static final String COLUMN_ID = "id";
	public static final String COLUMN_TAGGROUP = "taggroup";
	public static final String COLUMN_RELEVANCE = "relevance";
	public static final String COLUMN_ISFOLLOWABLE = "is_followable";
	public static final String COLUMN_SUGGESTEDRANK = "suggested_rank";

	@SuppressWarnings("FieldCanBeLocal")
	@DatabaseField
	@JsonProperty("text")
	private String text;
	@DatabaseField(columnName = COLUMN_ID, id = true)
	@JsonProperty("id")
	private int id;
	@DatabaseField(columnName = COLUMN_RELEVANCE)
	@JsonProperty("relevance")
	private int relevance;
	// This field has no JSON binding and is attached with setTagGroup. ORMLite stores the group id
	// in the taggroup column and reloads the group on each read.
	@DatabaseField(columnName = COLUMN_TAGGROUP, foreign = true, foreignAutoRefresh = true)
	private TagGroup tagGroup;
	@DatabaseField(columnName = COLUMN_SUGGESTEDRANK)
	@JsonProperty("suggested_rank")
	private int suggestedRank;
	@DatabaseField(columnName = COLUMN_ISFOLLOWABLE)
	@JsonProperty("is_followable")
	private boolean isFollowable;
	private boolean isFollowed;

	public int getId(){
		return id;
	}

	public String getText(){
		return text;
	}

	public int getSuggestedRank(){
		return suggestedRank;
	}

	public boolean isFollowable(){
		return isFollowable;
	}

	public void setFollowed(boolean followed) {
		isFollowed = followed;
	}

	public boolean isFollowed() {
		return isFollowed;
	}

	public int getRelevance() {
		return relevance;
	}

	public void setTagGroup(TagGroup group){
		this.tagGroup = group;
	}

	public TagGroup getTagGroup(){
		return tagGroup;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// With one field this is 31 + id, so id 5 hashes to 36, which agrees with equals comparing
		// ids only.
		result = prime * result + id;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// The classes must match exactly, so a subclass instance with the same id is not equal.
		if (getClass() != obj.getClass())
			return false;
		Tag other = (Tag) obj;
		if (id != other.id)
			return false;
		return true;
	}
}
