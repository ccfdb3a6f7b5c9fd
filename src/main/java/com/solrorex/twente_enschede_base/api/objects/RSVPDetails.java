/*
 * Carries the RSVP counts and member responses for one item as Jackson reads them from JSON. Each
 * field is bound to a snake_case key, and only the follow list can be replaced after reading.
 */
package com.solrorex.twente_enschede_base.api.objects;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@SuppressWarnings("UnusedDeclaration")
public class RSVPDetails {

	@JsonProperty("total")
	private int total;

	/**
	 * The _follows counts are kept apart from the plain counts and are never combined with them
	 * here. The total is taken as sent, not summed from the other counts.
	 */
	@JsonProperty("count_attending_follows")
	private int countAttendingFollows;

	@JsonProperty("count_declined_follows")
	private int countDeclinedFollows;

	@JsonProperty("count_unsure_follows")
	private int countUnsureFollows;

	@JsonProperty("count_attending")
	private int countAttending;

	@JsonProperty("count_declined")
	private int countDeclined;

	@JsonProperty("count_unsure")
	private int countUnsure;

	/**
	 * Replaceable through setFollowRSVPs, and it stays null when the JSON has no follow_rsvps key.
	 */
	@JsonProperty("follow_rsvps")
	private List<MemberRSVP> followRSVPs;

	/**
	 * The current user's own response, which stays null when the JSON has no my_rsvp key.
	 */
	@JsonProperty("my_rsvp")
	private MemberRSVP myRSVP;

	public int getTotal() {
		return total;
	}

	public int getCountAttendingFollows() {
		return countAttendingFollows;
	}

	public int getCountUnsureFollows() {
		return countUnsureFollows;
	}

	public int getCountDeclinedFollows() {
		return countDeclinedFollows;
	}

	public int getCountAttending() {
		return countAttending;
	}

	public int getCountUnsure() {
		return countUnsure;
	}

	public int getCountDeclined() {
		return countDeclined;
	}

	public MemberRSVP getMyRSVP() {
		return myRSVP;
	}

	public List<MemberRSVP> getFollowRSVPs() {
		return followRSVPs;
	}

	public void setFollowRSVPs(List<MemberRSVP> followRSVPs) {
		this.followRSVPs = followRSVPs;
	}
}
