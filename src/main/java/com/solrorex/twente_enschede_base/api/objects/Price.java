package com.solrorex.twente_enschede_base.api.objects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.solrorex.twente_enschede_base.api.KamaJsonParam;

import java.io.Serializable;
import java.util.Locale;

/**
 * A labelled price of an event. The owner is set by Event.setPrices, not read from the JSON.
 */
@DatabaseTable(tableName = "prices")
@JsonIgnoreProperties(ignoreUnknown = true)
public class Price implements Serializable {

    public static final String COLUMN_EVENT = "event";

    @JsonProperty(KamaJsonParam.id)
    @DatabaseField(id = true)
    private int id;

    @JsonProperty(KamaJsonParam.label)
    @DatabaseField
    private String label;

    @JsonProperty(KamaJsonParam.cents)
    @DatabaseField
    private int cents;

    @DatabaseField(foreign = true, columnName = COLUMN_EVENT)
    private Event event;

    public Price() {
    }

    public String getLabel() {
        return label;
    }

    /**
     * The amount in euros with a decimal comma. For example, 1250 cents gives "€ 12,50".
     */
    public String getValueString() {
        return String.format(Locale.US, "€ %d,%02d", cents / 100, cents % 100);
    }

    public void setEvent(Event event) {
        this.event = event;
    }
}
