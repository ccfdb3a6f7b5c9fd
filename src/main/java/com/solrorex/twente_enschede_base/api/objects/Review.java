package com.solrorex.twente_enschede_base.api.objects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.solrorex.twente_enschede_base.api.KamaJsonParam;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import java.io.Serializable;

/**
 * A review of a location, read from the API only; it is not stored in the database.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Review implements Serializable {

    private final static DateTimeFormatter DATEFORMATTER = DateTimeFormat.forPattern("d MMMM yyyy");

    @JsonProperty(KamaJsonParam.id)
    private int id;

    @JsonProperty(KamaJsonParam.grade)
    private int grade;

    @JsonProperty(KamaJsonParam.content)
    private String content;

    /**
     * Null when the review has no member, for example when it comes from another source.
     */
    @JsonProperty(KamaJsonParam.member)
    private Member member;

    @JsonProperty("source")
    private Source source;

    /**
     * Unix seconds.
     */
    @JsonProperty(KamaJsonParam.lastmod_timestamp)
    private long lastModTimestamp;

    public Review() {
    }

    public int getId() {
        return id;
    }

    public int getGrade() {
        return grade;
    }

    public String getContent() {
        return content;
    }

    public Member getMember() {
        return member;
    }

    public Source getSource() {
        return source;
    }

    /**
     * The last modification date in the device's time zone and language, for example "3 mei 2014".
     */
    public String getDateString() {
        return DATEFORMATTER.print(new DateTime(lastModTimestamp * 1000));
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Source implements Serializable {

        @JsonProperty(KamaJsonParam.name)
        private String name;

        public String getName() {
            return name;
        }
    }
}
