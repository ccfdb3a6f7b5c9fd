/*
 * Builds a sentence from RSVPDetails about who attends: up to five followed members by first name,
 * then a count of other attendees, using plural string resources. rsvpToString works out the
 * counts and joins the two parts that the private helpers produce.
 */
package com.solrorex.twente_enschede_base.utils;

import android.content.Context;

import com.solrorex.twente_enschede_base.R;
import com.solrorex.twente_enschede_base.api.objects.MemberRSVP;
import com.solrorex.twente_enschede_base.api.objects.RSVPDetails;

import java.util.List;

public class RSVPUtil {

	private RSVPUtil() {}


	public static String rsvpToString(Context context, RSVPDetails rsvpDetails) {
		if (rsvpDetails == null) {
			return null;
		}
		else {
			MemberRSVP memberRSVP = rsvpDetails.getMyRSVP();
			List<MemberRSVP> followRSVPs = rsvpDetails.getFollowRSVPs();

			// The viewer's own ATTENDING RSVP is left out. For example, 10 attending with the
			// viewer attending and 3 follows attending gives count 9 and 6 others.
			int count = rsvpDetails.getCountAttending() - (memberRSVP != null && memberRSVP.getStatus() == MemberRSVP.Status.ATTENDING
					? 1 : 0);
			String friendString = followRSVPToString(context, followRSVPs, count - rsvpDetails.getCountAttendingFollows());
			String othersString = othersToString(context, count - rsvpDetails
					.getCountAttendingFollows(), rsvpDetails.getCountAttendingFollows());

			if (friendString == null && othersString == null) {
				return null;
			}
			if (friendString != null) {
				if (othersString == null) {
					return friendString;
				}
				else {
					return friendString + othersString;
				}
			}
			return othersString;
		}
	}

	/**
	 * others sets the ending: at 0 the list ends with the "and" word and an attending phrase;
	 * otherwise it ends without one so the others text can follow.
	 */
	private static String followRSVPToString(Context context, List<MemberRSVP> memberRSVPs, int others) {
		if (memberRSVPs == null || memberRSVPs.isEmpty()) {
			return null;
		}
		String text = "";
		int i;
		// At most 5 friends are listed by name
		for (i = 0; i < 5 && i < memberRSVPs.size(); i++) {
			MemberRSVP memberRSVP = memberRSVPs.get(i);
			text += memberRSVP.getMember().getFirstName();
			if (i + 1 < 5 && i + 1 < memberRSVPs.size()) {
				// Only the separator before the last name becomes the "and" word, as in A, B and
				// C; with more than five entries every separator stays a comma.
				if (i + 1 == memberRSVPs.size() - 1) {
					if (others == 0) {
						text += " " + context.getString(R.string.rsvp_and) + " ";
					}
					else {
						text += ", ";
					}
				}
				else {
					text += ", ";
				}
			}
		}
		// With more than five follows, the rest become a count.
		if (memberRSVPs.size() > 5) {
			// For example, eight entries name five people and count the remaining 3.
			int size = memberRSVPs.size() - 5;
			if (others == 0) {
				text += " " + context.getResources().getQuantityString(R.plurals.rsvp_and_other_friends_attending, size, size);
			}
			else {
				text += context.getResources().getQuantityString(R.plurals.rsvp_other_friends, size, size);
			}
		}
		else {
			if (others == 0) {
				text += " " + context
						.getResources().getQuantityString(R.plurals.rsvp_attending, memberRSVPs.size());
			}
		}
		return text;
	}

	private static String othersToString(Context context, int others, int friends) {
		if (others == 0) {
			return null;
		}
		// With no friends this text starts the sentence, so it gets no leading space.
		if (friends == 0) {
			return context.getResources().getQuantityString(R.plurals.rsvp_people_attending, others, others);
		}
		else {
			return " " + context.getResources().getQuantityString(R.plurals.rsvp_and_other_people_attending, others, others);
		}
	}

}
