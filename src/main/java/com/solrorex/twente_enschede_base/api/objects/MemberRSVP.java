/*
 * Reads one RSVP from JSON: the event id, the member id, a status string turned into the Status
 * enum, and the member object, which may arrive under either the member or the Member key.
 */
package com.solrorex.twente_enschede_base.api.objects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MemberRSVP {

    @JsonProperty("event_id")
    private int eventId;

    private int id;

    private Status status;

    @JsonProperty("member")
    private Member member;

    public int getId() {
        return id;
    }

    /**
     * The JSON member id is kept as this object's id.
     */
    @JsonProperty("member_id")
    public void setId(int id) {
        this.id = id;
    }

    /**
     * Case-insensitive match: "Attending" gives ATTENDING, "UNSURE" gives UNSURE, and any other
     * text, such as "maybe", gives DECLINED.
     */
    @JsonProperty("status")
    public void setStatus(String statusString) {
        if (statusString.equalsIgnoreCase("attending")) {
            status = Status.ATTENDING;
        } else if (statusString.equalsIgnoreCase("unsure")) {
            status = Status.UNSURE;
        } else {
            status = Status.DECLINED;
        }
    }

    @JsonProperty("Member")
    public void setTempMember(Member member) {
        this.member = member;
    }

    public int getEventId() {
        return eventId;
    }

    public Status getStatus() {
        return status;
    }

    public Member getMember() {
        return member;
    }

    public enum Status {
        ATTENDING, UNSURE, DECLINED
    }
}
