/*
 * Holds one homepage slide that Jackson reads from JSON and ORMLite stores in homepageslides.
 * Jackson fills id, title, description and url directly and ignores unknown keys, while the nested
 * image object goes through setImage, which flattens it into the single imageUrl column.
 */
package com.solrorex.twente_enschede_base.api.objects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A  homepage 'slide'.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = "homepageslides")
public class HomepageSlide {

    /**
     * The JSON id is the primary key as given, not generated, so stored rows keep the server's
     * ids.
     */
    @JsonProperty("id")
    @DatabaseField(id = true)
    private int id;

    @JsonProperty("title")
    @DatabaseField
    private String title;

    @JsonProperty("description")
    @DatabaseField
    private String description;

    @DatabaseField
    private String imageUrl;

    @JsonProperty("url")
    @DatabaseField
    private String url;

    /**
     * Only the url of the nested JSON image object is kept; the Image type exists just to receive
     * that object.
     */
    @JsonProperty("image")
    public void setImage(Image image) {
        imageUrl = image.url;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getUrl() {
        return url;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Image {

        @JsonProperty("url")
        public String url;

    }
}
