/*
 * Clips a canvas so that a diagonal notch is cut from its bottom right corner, when the
 * application says corners should be cut.
 */
package com.solrorex.twente_enschede_base.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;

import com.solrorex.stan.utils.PixelUtils;
import com.solrorex.twente_enschede_base.TwenteEnschedeApplication;

public class CornerUtil {

	private static final int CORNERSIZEDP = 15;

	/**
	 * When the app cuts corners, clips a triangle off the bottom right corner of the canvas, so
	 * whatever is drawn afterwards leaves that corner empty. Call it before drawing.
	 */
	public static void clipCornerIfNecessary(Context context, Canvas canvas) {
		// The application context must be a TwenteEnschedeApplication, or the cast throws
		// ClassCastException.
		if (((TwenteEnschedeApplication) context.getApplicationContext()).shouldCutCorners()) {
			int width = canvas.getWidth();
			int height = canvas.getHeight();
			int cornerSize = PixelUtils.dpToPx(context, CORNERSIZEDP);

			// The kept area: the whole rectangle but the corner triangle.
			Path path = new Path();
			path.moveTo(0, 0);
			path.lineTo(width, 0);
			// With width 200, height 100 and a cornerSize of 30 px, the outline runs (0,0),
			// (200,0), (200,70), (170,100), (0,100).
			path.lineTo(width, height - cornerSize);
			path.lineTo(width - cornerSize, height);
			path.lineTo(0, height);
			path.close();

			// clipPath narrows the current clip, which lasts until the canvas is restored.
			canvas.clipPath(path);
		}
	}

}
