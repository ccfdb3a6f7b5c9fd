/*
 * Represents a place that Jackson reads from JSON and ORMLite stores in the locations table, keyed
 * by the id from the JSON. Category and first tag are foreign keys loaded on read, and opening
 * hours and gallery items are eager foreign collections filled only when a location comes from the
 * database. JSON lists arrive through setters into the built* fields, which are not persisted, so
 * the getAvailable methods pick whichever source is present.
 */
package com.solrorex.twente_enschede_base.api.objects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.solrorex.twente_enschede_base.api.objects.helpers.TagHelper;
import com.solrorex.twente_enschede_base.utils.StringUtils;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = "locations")
public class Location implements Serializable {

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_CATEGORY = "category_id";

    @JsonProperty("website")
    @DatabaseField
    private String website;

    @JsonProperty("name")
    @DatabaseField(columnName = COLUMN_NAME)
    private String name;

    @JsonProperty("description")
    @DatabaseField
    private String description;

    @JsonProperty("address")
    @DatabaseField
    private String address;

    @JsonProperty("lat")
    @DatabaseField
    private double latitude;

    @JsonProperty("long")
    @DatabaseField
    private double longitude;

    @JsonProperty("id")
    @DatabaseField(columnName = COLUMN_ID, id = true)
    private int id;

    @JsonProperty("video")
    @DatabaseField
    private String videoUrl;

    @JsonProperty("url")
    @DatabaseField
    private String url;

    @JsonProperty("img")
    @DatabaseField
    private String imgUrl;

    @JsonProperty("zipcode")
    @DatabaseField
    private String zipcode;

    @JsonProperty("city")
    @DatabaseField
    private String city;

    @JsonProperty("phone")
    @DatabaseField
    private String phone;

    @JsonProperty("facebookurl")
    @DatabaseField
    private String facebookUrl;

    @JsonProperty("review_score")
    @DatabaseField
    private double reviewScore;

    /**
     * Only filled from JSON; without a DatabaseField annotation it is not stored, so a location
     * read from the database has rank 0.
     */
    @JsonProperty("rank")
    private int tempRank;

    @JsonProperty("category")
    @DatabaseField(columnName = COLUMN_CATEGORY, foreign = true, foreignAutoRefresh = true)
    private Category category;

    /**
     * Not read from JSON directly; setTags derives it, and it is stored as a foreign key so the
     * first tag survives even though builtTags is not persisted.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private Tag firstTag;

    /**
     * Eager collections are loaded together with the location row; on instances built by Jackson
     * they stay null, which the getAvailable methods rely on.
     */
    @ForeignCollectionField(eager = true)
    private ForeignCollection<OpeningHours> openingHours;

    @ForeignCollectionField(eager = true)
    private ForeignCollection<GalleryItem> galleryItems;

    /**
     * The built* lists hold what JSON delivered; they have no DatabaseField annotation, so they
     * are not written to the table and are null after a database read.
     */
    private List<OpeningHours> builtOpeningHours;

    private List<GalleryItem> builtGalleryItems;

    private List<Tag> builtTags;

    private List<Category> builtExtraCategories;

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Builds a new platform Location holding only these coordinates; no other data of this object
     * is copied into it.
     */
    public android.location.Location getLocation() {
        android.location.Location result = new android.location.Location("");
        result.setLatitude(latitude);
        result.setLongitude(longitude);
        return result;
    }

    public String getWebsite() {
        return website;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getZipcode() {
        return zipcode;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    /**
     * Joins address, zipcode and city, skipping empty or null parts, with a newline after each of
     * the first two; address "A 1", zipcode "", city "B" gives "A 1\nB", while a missing city
     * leaves a trailing newline.
     */
    public String getFullAddress() {
        StringBuilder result = new StringBuilder();

        if (!StringUtils.isEmptyOrNull(address)) {
            result.append(address);
            result.append("\n");
        }

        if (!StringUtils.isEmptyOrNull(zipcode)) {
            result.append(zipcode);
            result.append("\n");
        }

        if (!StringUtils.isEmptyOrNull(city)) {
            result.append(city);
        }

        return result.toString();
    }

    /**
     * Like getFullAddress without the zipcode: address and city separated by a newline, just the
     * city when address is empty, or an empty string when both are.
     */
    public String getSimpleAddress() {
        StringBuilder result = new StringBuilder();

        if (!StringUtils.isEmptyOrNull(address)) {
            result.append(address);
            result.append("\n");
        }

        if (!StringUtils.isEmptyOrNull(city)) {
            result.append(city);
        }

        return result.toString();
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getFacebookUrl() {
        return facebookUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public double getReviewScore() {
        return reviewScore;
    }

    public Category getCategory() {
        return category;
    }

    public ForeignCollection<OpeningHours> getOpeningHours() {
        return openingHours;
    }

    public int getTempRank() {
        return tempRank;
    }

    public List<OpeningHours> getBuiltOpeningHours() {
        return builtOpeningHours;
    }

    /**
     * Called by Jackson for the openingHours key; besides keeping the list it points every item
     * back at this location, so each item references its owner.
     */
    @JsonProperty("openingHours")
    public void setOpeningHours(List<OpeningHours> openingHours) {
        this.builtOpeningHours = openingHours;

        for (OpeningHours item : openingHours) {
            item.setLocation(this);
        }
    }

    /**
     * Same back-linking as setOpeningHours, for the gallery key.
     */
    @JsonProperty("gallery")
    public void setGalleryItems(List<GalleryItem> galleryItems) {
        for (GalleryItem item : galleryItems) {
            item.setLocation(this);
        }
        this.builtGalleryItems = galleryItems;
    }

    public ForeignCollection<GalleryItem> getGalleryItems() {
        return galleryItems;
    }

    public List<GalleryItem> getBuiltGalleryItems() {
        return builtGalleryItems;
    }

    /**
     * The getAvailable methods prefer the database form, else what came from JSON; null when neither.
     */
    public Collection<OpeningHours> getAvailableOpeningHours() {
        // A loaded ForeignCollection wins even when empty, because only null falls back to the
        // JSON list.
        return openingHours != null ? openingHours : builtOpeningHours;
    }

    public Collection<GalleryItem> getAvailableGalleryItems() {
        return galleryItems != null ? galleryItems : builtGalleryItems;
    }

    public List<Tag> getBuiltTags() {
        return builtTags;
    }

    public Tag getFirstTag() {
        return firstTag;
    }

    /**
     * Keeps the JSON tag list, calls TagHelper.sortTagsByRelevance on it, then takes element 0 as
     * firstTag; a null or empty list leaves firstTag at its previous value.
     */
    @JsonProperty("tags")
    public void setTags(List<Tag> builtTags) {
        this.builtTags = builtTags;
        if (builtTags != null && !builtTags.isEmpty()) {
            TagHelper.sortTagsByRelevance(builtTags);
            if (builtTags.size() > 0) {
                this.firstTag = builtTags.get(0);
            }
        }
    }

    public List<Category> getBuiltExtraCategories() {
        return builtExtraCategories;
    }

    /**
     * Extra categories come only from JSON and are not stored, unlike the single category column.
     */
    @JsonProperty("extra_categories")
    public void setExtraCategories(List<Category> categories) {
        this.builtExtraCategories = categories;
    }

}
