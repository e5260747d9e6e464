/*
 * Animates a packed RGB colour. Values are read as hex text, and the red, green and blue bytes are
 * interpolated one at a time before the three are packed together again.
 */
package com.alvomex.android.browser.exedoc;

import java.util.Vector;

public final class ColorAnimation extends AnimateElement {


	protected ColorAnimation(ExeDocController p_app) {
        super(p_app, "AnimateColor");
    }

	private static int COLOR_MASK_RED   = 0x00FF0000;
	private static int COLOR_MASK_GREEN = 0x0000FF00;
	private static int COLOR_MASK_BLUE  = 0x000000FF;
	
	@Override
	protected final float interpolateSegment(float normalizedTime, float[] p_timeSlice, float valueHolder[])  {
		// The float slots hold the packed colours, and casting back to int restores the bits; for
		// example "FF8000", parsed to 16744448, splits into 255, 128 and 0.
		int fromVal = (int)valueHolder[0];
		int toVal   = (int)valueHolder[1];
		int r = (int)interpolateSegment(normalizedTime, p_timeSlice[0], p_timeSlice[1], (fromVal & COLOR_MASK_RED  ) >> 16, (toVal & COLOR_MASK_RED  ) >> 16);
		int g = (int)interpolateSegment(normalizedTime, p_timeSlice[0], p_timeSlice[1], (fromVal & COLOR_MASK_GREEN) >> 8,  (toVal & COLOR_MASK_GREEN) >> 8);
		int b = (int)interpolateSegment(normalizedTime, p_timeSlice[0], p_timeSlice[1], fromVal & COLOR_MASK_BLUE ,toVal & COLOR_MASK_BLUE);
		return r << 16 | g << 8 | b ;
	}

	@Override
	protected final void parseValues(Vector p_vals) {
		float[] colors = new float[p_vals.size()];
		for (int i=0; i < colors.length; i++) {
			String colorTxt = (String)p_vals.elementAt(i);
			try {
				colors[i] = (int)Long.parseLong(colorTxt,16);
			} catch (Exception e) {
				// A value that is not valid hex becomes 0 instead of failing the whole list.
				colors[i] = 0;
			}
		}
		this.setValues(colors);
	}

}
