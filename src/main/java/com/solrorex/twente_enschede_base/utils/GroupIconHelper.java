/*
 * Resolves drawable resource ids for a group's icon and its map marker: the icon in the
 * background, the marker on the caller's thread.
 */
package com.solrorex.twente_enschede_base.utils;

import android.content.Context;

import com.solrorex.stan.asyncutils.AsyncTask;
import com.solrorex.twente_enschede_base.api.objects.Group;

public class GroupIconHelper {

	/**
	 * Looks up the group's icon off the main thread and hands it to the listener.
	 */
	public static void getGroupDrawable(final Context context, final Group group, final ResourceUtils.Size size,
			final ResourceUtils.Color color, final GroupIconListener listener) {
		new AsyncTask<Integer>() {

			@Override
			public Integer call() throws Exception {
				return group.getGroupDrawable(context, size, color);
			}

			@Override
			protected void onSuccess(Integer resId) {
				// Only a successful lookup reaches the listener. The group is passed back so one
				// listener can serve several groups.
				listener.onGroupIconRetrieved(group, resId);
			}

		}.execute();
	}

	public static int getGroupMarkerDrawable(Context context, Group group) {
		// Runs on the calling thread.
		return group.getMarkerDrawable(context);
	}


	public interface GroupIconListener {

		void onGroupIconRetrieved(Group group, int resId);

	}

}
