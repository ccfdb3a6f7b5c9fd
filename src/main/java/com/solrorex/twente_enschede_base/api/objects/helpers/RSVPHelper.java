/*
 * Passes RSVP reads and submissions straight to ApiHelper, returning its RSVPDetails and letting
 * any KamaException reach the caller.
 */
package com.solrorex.twente_enschede_base.api.objects.helpers;

import com.solrorex.kama.exceptions.KamaException;
import com.solrorex.twente_enschede_base.api.ApiHelper;
import com.solrorex.twente_enschede_base.api.objects.Event;
import com.solrorex.twente_enschede_base.api.objects.MemberRSVP;
import com.solrorex.twente_enschede_base.api.objects.RSVPDetails;

public class RSVPHelper {

    public static RSVPDetails getRSVPDetails(ApiHelper apiHelper, Event event) throws KamaException {
        return apiHelper.getRSVPDetails(event);
    }

    /**
     * Returns whatever RSVPDetails apiHelper.submitRSVP gives back for this event and status.
     */
    public static RSVPDetails submitRSVP(ApiHelper apiHelper, Event event, MemberRSVP.Status rsvp) throws KamaException {
        return apiHelper.submitRSVP(event, rsvp);
    }

}
