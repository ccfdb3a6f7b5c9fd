/*
 * Models an app page that Jackson fills from JSON and ORMLite stores in the apppages table, with
 * its content held as HTML. Most fields bind directly. Parent id, icon and image arrive nested or
 * need cleanup, so the annotated setters copy one value each out of the small Node and Image
 * holders or normalise it. The COLUMN_ constants name the table columns for queries.
 */
package com.solrorex.twente_enschede_base.api.objects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.solrorex.twente_enschede_base.api.KamaJsonParam;

import java.io.Serializable;
import java.util.Locale;

/**
 * AppPage object
 *
 * Content is specified in HTML.
 */
@DatabaseTable(tableName = "apppages")
@JsonIgnoreProperties(ignoreUnknown = true)
public class AppPage implements Serializable {
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_PARENTID = "parent_id";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_DESCRIPTION = "description";
    public static final String COLUMN_IMAGE = "image";
    public static final String COLUMN_ICON = "icon";
    public static final String COLUMN_CONTENT = "content";

    @JsonProperty(KamaJsonParam.id)
    @DatabaseField(id = true, columnName = COLUMN_ID)
    private int id;

    @JsonProperty(KamaJsonParam.title)
    @DatabaseField(columnName = COLUMN_TITLE)
    private String title;

    @JsonProperty(KamaJsonParam.description)
    @DatabaseField(columnName = COLUMN_DESCRIPTION)
    private String description;

    /**
     * Filled from "content_html" rather than KamaJsonParam.content, so the stored content is the
     * HTML form.
     */
    @JsonProperty("content_html")
    @DatabaseField(columnName = COLUMN_CONTENT)
    private String content;

    /**
     * This field has no JSON annotation; it is set only through setNode from the nested node
     * object.
     */
    @DatabaseField(columnName = COLUMN_PARENTID)
    private int parentId;

    @DatabaseField(columnName = COLUMN_ICON)
    private String icon;

    /**
     * Set only through setImage, which copies the nested image's url.
     */
    @DatabaseField(columnName = COLUMN_IMAGE)
    private String imageUrl;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getIcon() {
        return icon;
    }

    public String getContent() {
        return content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getParentId() {
        return parentId;
    }

    @JsonProperty("icon")
    public void setIcon(String icon) {
        // A null icon leaves the current value. Otherwise Locale.US lower-casing keeps the result
        // independent of device language, so "Home" becomes "home".
        if (icon != null) {
            this.icon = icon.toLowerCase(Locale.US);
        }
    }

    @JsonProperty("node")
    public void setNode(Node node) {
        // A missing node leaves parentId at its default of 0.
        if (node != null) {
            this.parentId = node.parentId;
        }
    }

    @JsonProperty("image")
    public void setImage(Image image) {
        if (image != null) {
            this.imageUrl = image.imageUrl;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Node {
        @JsonProperty(KamaJsonParam.parentid)
        int parentId;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Image {
        @JsonProperty("url")
        String imageUrl;
    }
}
