/*
 * Animates a point along key points given in document coordinates, which are scaled to screen size
 * when parsed. interpolate2 picks the segment from the key times. It returns the start point, a
 * linear blend of each axis, or a cubic Bezier through the optional control points from
 * parseControlPoints.
 */
package com.alvomex.android.browser.exedoc;

import java.util.Vector;

public final class MotionAnimation extends AnimateElement {
	private float[][] keySplines;
	private float[][] keyPoints;

	protected MotionAnimation(ExeDocController p_app) {
		super(p_app, "AnimateMotion");
	}

	@Override
	public final void release() {
		super.release();
		keySplines = null;
		keyPoints = null;
	}


	@Override
	protected final void parseValues(Vector p_values) {
		int i;
		final int valsize = p_values.size();
		this.keyPoints = new float[valsize][2];
		String segment;
		for (i=0;i < valsize; i++) {
			segment = (String)p_values.elementAt(i);
			// search delimiter
			int v = segment.indexOf(',');
			try {
				this.keyPoints[i][0] = (int)Integer.parseInt(segment.substring(0,v))*app.screenWidth/app.docWidth;
			}
			catch (Exception e) {
				this.keyPoints[i][0] = 0;
			}
			// Without a comma, indexOf gives -1, so x fails and becomes 0 while y is parsed from
			// the whole text.
			try {
				this.keyPoints[i][1] = (int)Integer.parseInt(segment.substring(v+1))*app.screenHeight/app.docHeight;
			}
			catch (Exception e) {
				this.keyPoints[i][1] = 0;
			}
		}
	}

	public final float[] interpolate2(float p_normTime)  {
	    float [] v=new float[2];
	    int i = findKeyIndex((double)p_normTime);
	    switch (this.calcMode) {
	    case 0:
	    	// Discrete mode returns the earlier key point array itself, not a copy.
	    	v = keyPoints[i-1];
	        break;
	    case 1:
	    case 2:
	        float [] t = new float[2];
	        t[0] = keyTimes[i-1]; t[1] = keyTimes[i];
	        if (keySplines == null) {
	            float [] p = new float[2];
	            p[0] = this.keyPoints[i-1][0]; p[1] = this.keyPoints[i][0];
	            v[0] = interpolateSegment(p_normTime, t, p);
	            p[0] =  this.keyPoints[i-1][1]; p[1] =  this.keyPoints[i][1];
	            v[1] = interpolateSegment(p_normTime, t, p);
	        }
	        else {
	        	// cubic Bezier: p2 start, p0 and p1 control points, p3 end
	        	double u,uu,uuu,ttt,_3utt,_3uut,x;
	        	float p0[];
	        	p0 =  new float[2];
	        	// x is the local time within the segment; key times 0.2 and 0.6 at time 0.4 give
	        	// 0.5.
	        	x = (p_normTime - t[0]) / (t[1] - t[0]);
	        	float p1[];
	        	p1 = new float[2]; 
	        	p0[0] = keySplines[i-1][0]; p0[1] = keySplines[i-1][1];  
	        	p1[0] = keySplines[i-1][2]; p1[1] = keySplines[i-1][3];  
	        	float p2[]; p2 =  this.keyPoints[i-1];
	        	float p3[]; p3 =  this.keyPoints[i];
	        	u = (1.0 - x);
	            uu = u * u;
	            uuu = uu * u;
	            // The weights (1-x)^3, 3(1-x)^2 x, 3(1-x) x^2 and x^3 sum to 1; at x = 0.5 they
	            // are 0.125, 0.375, 0.375 and 0.125, and the result is truncated to whole pixels.
	            _3utt = 3.0 * u * u * x;
	            _3uut = u * (3.0 * x * x);
	            ttt = x * x * x;
	            v[0] = (int)(p2[0] * (uuu) + p0[0] * _3utt + p1[0] * _3uut  + p3[0] * ttt);
	            v[1] = (int)(p2[1] * (uuu) + p0[1] * _3utt + p1[1] * _3uut  + p3[1] * ttt);
	        }
	        break;
	    default:
	        break;
	    }
	    return v;
	}

	@Override
	protected final void parseControlPoints(String a_list) {
		if (!a_list.equals("")) {
			final Vector elements = splitSpaces(a_list);
			try	{
				// Each spline takes four numbers, and any leftover below four is dropped; even
				// slots are x values scaled by width, odd slots are y values scaled by height.
				this.keySplines = new float[elements.size() / 4][4];
				for (int i=0; i < this.keySplines.length; i++) {
					for (int subElement = 0; subElement < 4; subElement++) {
						if (subElement==0 || subElement ==2 )
							this.keySplines[i][subElement] = (int)Integer.parseInt((String)elements.elementAt((i * 4) + subElement))* app.screenWidth / app.docWidth;
						else
							this.keySplines[i][subElement] = (int)Integer.parseInt((String)elements.elementAt((i * 4) + subElement))*app.screenHeight / app.docHeight;
					}
				}
			}
			catch (Exception e) {
				e.printStackTrace();
				// One bad number drops every spline, so interpolate2 falls back to linear
				// blending.
				this.keySplines = null;
			}

		}
	}

	public final float[] getLastValue2() {
	    return  this.keyPoints[this.keyPoints.length-1];
	}
}
