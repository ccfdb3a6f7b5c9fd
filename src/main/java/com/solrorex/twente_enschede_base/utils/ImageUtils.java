/*
 * Builds a horizontal two-color gradient bitmap, cached by pixel size and color pair, and rewrites
 * image URLs by inserting a size segment before the file name. Sizes given in dp are converted to
 * pixels with PixelUtils first.
 */
package com.solrorex.twente_enschede_base.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

import com.solrorex.stan.memorymanagement.BitmapCache;
import com.solrorex.stan.utils.PixelUtils;

/**
 * Utilities for working with images
 */
public class ImageUtils {

	/**
	 * One Paint is reused for every gradient; each cache miss sets a new shader on it before
	 * drawing.
	 */
	private static final Paint GRADIENTPAINT = new Paint();


	public static Bitmap createGradientImage(Context context, int widthDp, int heightDp, int firstColor, int secondColor) {
		int width = PixelUtils.dpToPx(context, widthDp);
		int height = PixelUtils.dpToPx(context, heightDp);

		// The key holds the pixel size, not the dp size, so the same dp size on a screen of
		// another density gets its own entry.
		Bitmap bitmap = BitmapCache.getBitmapFromCache("GRADIENTIMAGE" + width + "x" + height + "_" + firstColor + "_" + secondColor);
		if(bitmap == null) {
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

			Canvas canvas = new Canvas(bitmap);

			// The gradient runs along x only, from 0 to width, so every column is a single color.
			Shader shader = new LinearGradient(0, 0, width, 0, firstColor, secondColor, Shader.TileMode.CLAMP);
			GRADIENTPAINT.setStyle(Paint.Style.FILL);
			GRADIENTPAINT.setShader(shader);
			canvas.drawRect(0, 0, width, height, GRADIENTPAINT);

			BitmapCache.addBitmapToCache("GRADIENTIMAGE" + width + "x" + height + "_" + firstColor + "_" + secondColor, bitmap);
		}

		return bitmap;
	}

	public static String getResizedUIEUrl(Context context, String oldUrl, int width, int height) {
		return getResizedUIEUrlFromPx(oldUrl, PixelUtils.dpToPx(context, width), PixelUtils.dpToPx(context, height));
	}

	/**
	 * A value of -1 leaves that dimension unset; with both set, /C{w}X{h} is inserted, e.g.
	 * .../img/a.jpg at 100 by 50 becomes .../img/C100X50/a.jpg. With both unset the URL is
	 * returned unchanged, and a null URL or one without a slash gives null.
	 */
	public static String getResizedUIEUrlFromPx(String oldUrl, int width, int height) {
		String newUrl = null;
		if(oldUrl != null) {
			String resize = "";
			if(height != -1 && width != -1) {
				resize = "/C" + width + "X" + height;
			} else if(height != -1) {
				resize = "/H" + height;
			} else if(width != -1) {
				resize = "/W" + width;
			}
			int separatorIndex = oldUrl.lastIndexOf("/");
			if(separatorIndex != -1) {
				newUrl = oldUrl.substring(0, separatorIndex).concat(resize);
				newUrl = newUrl.concat(oldUrl.substring(separatorIndex));
			}
		}
		return newUrl;
	}

}
