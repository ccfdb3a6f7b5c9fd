/*
 * Stores a deal category that is keyed by the server-supplied id and read from JSON, with unknown
 * properties ignored. Deal refers to it through a foreign field.
 */
package com.solrorex.twente_enschede_base.api.objects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "dealtypes")
@JsonIgnoreProperties(ignoreUnknown = true)
public class DealType implements Serializable {

    /**
     * The id is not generated, so the API's id is the primary key and saving the same id again
     * addresses the same row.
     */
    @DatabaseField(id = true)
    @JsonProperty("id")
    private int id;

    @DatabaseField
    @JsonProperty("label")
    private String label;

    @DatabaseField
    @JsonProperty("title")
    private String title;

    @DatabaseField
    @JsonProperty("description")
    private String description;

    public int getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
