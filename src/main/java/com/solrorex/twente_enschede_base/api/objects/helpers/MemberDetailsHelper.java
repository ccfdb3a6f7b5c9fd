/*
 * Declares only a listener interface that hands back retrieved member details or the exception
 * raised instead.
 */
package com.solrorex.twente_enschede_base.api.objects.helpers;

import com.solrorex.twente_enschede_base.api.objects.MemberDetails;

public class MemberDetailsHelper {

    public interface OnMemberDetailsRetrievedListener{

        public void onMemberDetailsRetrievedListener(MemberDetails memberDetails);

        public void onException(Exception e);

    }
}
