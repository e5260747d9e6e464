/*
 * Animates colors packed as 0xRRGGBB: values are read as hexadecimal, and interpolation runs on
 * each channel separately before the channels are repacked.
 */
package com.alvomex.android.browser.exedoc;

import java.util.Vector;

public class AnimateColorElem extends AnimateElem {
	protected AnimateColorElem(ExeDocManager pOwner) {
		super(pOwner, "AnimateColor");
	}

	protected void setValueWS(Vector p_list) {
		int		v_size		= p_list.size();
		float[] v_colorList = new float[v_size]; 
		
		for( int i=0; i < v_size; i++ ) {
			String 	v_strValue= (String)p_list.elementAt(i);
			try {
				// A six-digit hex value fits in 24 bits, so the float holds it exactly; a token
				// that fails to parse becomes 0.
				v_colorList[i] = (int)Long.parseLong( v_strValue, 16 );
			} catch( Exception ex ) {
				v_colorList[i] = 0;
			}    
		}
		setValueList( v_colorList );
	}
	
	protected final float linearFonction(float x, float[] x1x2, float[] y1y2){
		int y1 = (int)y1y2[0];
		int y2 = (int)y1y2[1];
		int v_r,v_g,v_b;
		
		// Halfway from 0xFF0000 to 0x0000FF, red 255 to 0 gives 127.5, truncated to 127, and blue
		// gives 127, so the result is 0x7F007F.
		v_r = (int)linearFonction(x, x1x2[0], x1x2[1], (y1&0xFF0000)>>16, (y2& 0xFF0000)>>16);
		v_g = (int)linearFonction(x, x1x2[0], x1x2[1], (y1&0x00FF00)>>8 , (y2& 0x00FF00)>>8 );
		v_b = (int)linearFonction(x, x1x2[0], x1x2[1], (y1&0x0000FF)    , (y2& 0x0000FF) );
		
		return (v_r<<16|v_g<<8|v_b);
	}
	
}
