/*
 * Color animation that reads hex RGB strings into floats and blends the red, green and blue
 * channels separately through mapRange.
 */
package com.alvomex.android.browser.exedoc;

import java.util.Vector;

public final class ColorAnimation extends AnimateElement {

	protected ColorAnimation(PlaybackHost host) {
		super(host, "AnimateColor");
	}

	protected final void parseValues(Vector values){
		float[] valuesArray=new float[values.size()];
		String aVal;
		for(int i=0;i<valuesArray.length;i++){
			aVal=(String) values.elementAt(i);
			try{
				// Each entry is parsed as a base-16 number with no prefix; text that fails to
				// parse becomes 0 (black).
				valuesArray[i]=(int)Long.parseLong(aVal,16);
			}
			catch(Exception e){
				valuesArray[i]=(float)0;
			}
		}
		setValues(valuesArray);
	}

	protected final float interpolateLinear(float time, float[] keyTimesPortion, float[] values) {
		// The masks drop every bit above the low 24, so alpha is lost. For example, 0x336699
		// splits into red 0x33 (51), green 0x66 (102) and blue 0x99 (153).
		int fromRed=(int)values[0] & 0x00FF0000;
		int fromGreen=(int)values[0] & 0x0000FF00;
		int fromBlue=(int)values[0] & 0x000000FF;
		int toRed=(int)values[1] & 0x00FF0000;
		int toGreen=(int)values[1] & 0x0000FF00;
		int toBlue=(int)values[1] & 0x000000FF;

		int result =0;
		// Each channel is shifted down to the 0-255 range before mapping and shifted back before
		// it is OR-ed into the result.
		fromRed=fromRed >> 16;
		toRed=toRed >> 16;
		fromRed=(int)mapRange(time,keyTimesPortion[0],keyTimesPortion[1],fromRed,toRed);
		result = result | (fromRed << 16);

		fromGreen=fromGreen >> 8;
		toGreen=toGreen >> 8;
		fromGreen=(int)mapRange(time,keyTimesPortion[0],keyTimesPortion[1],fromGreen,toGreen);
		result = result | (fromGreen << 8);

		fromBlue=(int)mapRange(time,keyTimesPortion[0],keyTimesPortion[1],fromBlue,toBlue);
		result = result | fromBlue;

		return result;
	}

}
