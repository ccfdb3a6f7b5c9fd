package com.solrorex.twente_enschede_base.utils;

import android.content.Context;

import com.solrorex.twente_enschede_base.R;

public class ResourceUtils {

	/**
	 * Returns the resource id of the drawable with the given name or the default drawable of the given size and color.
	 *
	 * @param context The current context
	 * @param name The name of the resource
	 * @param size The size of the resource. If null is given MEDIUM will be used to determine the default if needed. If either SMALL or LARGE is used the color will be ignored
	 * @param color The color of the resource. If null is given COLORED will be used to determine the default if needed
	 * @return The resource id of the drawable with the given name or the default drawable of the given size and color
	 */
	public static int getDrawableResourceId(Context context, String name, Size size, Color color) {
		// For example, "bus" with MEDIUM and GRAY becomes "bus_medium_gray", while SMALL gives
		// "bus_small".
		String drawableName = name;

		//Add size to resource name
		if(size != null) {
			switch(size) {
				case SMALL:
					drawableName += "_small";
					break;
				case LARGE:
					drawableName += "_large";
					break;
				case MEDIUM:
					drawableName += "_medium";
					break;
			}
		}

		//Add color to resource name
		if((size == null || (size != Size.SMALL && size != Size.LARGE)) && color != null) {
			switch(color) {
				case COLORED:
					drawableName += "_colored";
					break;
				case GRAY:
					drawableName += "_gray";
					break;
				case WHITE:
					drawableName += "_white";
					break;
			}
		}

		// getIdentifier returns 0 when no drawable has that name, and this triggers the fallback.
		int resourceId = context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());

		//Get default if the resource doesn't exist
		if(resourceId == 0) {
			// Any name containing "marker" falls back to marker_information whatever the size or
			// colour.
			resourceId = getDefaultDrawableResourceId(size, color, drawableName.contains("marker"));
		}

		return resourceId;
	}

	public static int getDefaultDrawableResourceId(Size size, Color color, boolean marker) {
		if(marker) {
			return R.drawable.marker_information;
		}

		if(size == null) {
			size = Size.MEDIUM;
		}
		if(color == null) {
			color = Color.COLORED;
		}
		// SMALL and LARGE have a single default each, and only MEDIUM varies by colour.
		switch(size) {
			case SMALL:
				return R.drawable.question_small;
			case LARGE:
				return R.drawable.question_large;
			case MEDIUM:
			default:
				switch(color) {
					case WHITE:
						return R.drawable.question_medium_white;
					case GRAY:
						return R.drawable.question_medium_gray;
					case COLORED:
					default:
						return R.drawable.question_medium_colored;
				}
		}
	}

	public enum Size {
		SMALL, MEDIUM, LARGE
	}

	public enum Color {
		WHITE, COLORED, GRAY
	}

}
