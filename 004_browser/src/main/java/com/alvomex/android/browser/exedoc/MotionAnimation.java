/*
 * Motion animation over points scaled from the document's view box to the canvas. Positions
 * between key times are discrete, linear or cubic Bezier.
 */
package com.alvomex.android.browser.exedoc;

import java.util.Vector;

public final class MotionAnimation extends AnimateElement {
	
	/**
	 * points[i] holds the scaled x,y of value i. splines[s] holds control points x1,y1,x2,y2 for
	 * segment s, or splines is null when segments are straight.
	 */
	private float[][] points;
	private float[][] splines;

	protected MotionAnimation(final PlaybackHost host) {
		super(host, "AnimateMotion");
	}
	
	public final float[] getLastPoint(){
		// Requires parseValues to have produced at least one point.
		return points[points.length-1];
	}
	
	protected final void parseValues(Vector values){
		int size=values.size();
		points=new float[size][2];
		int iPos;
		String aVal;
		for(int i=0;i<size;i++){
			aVal=(String) values.elementAt(i);
			iPos=aVal.indexOf(',');
			try {
				// Example: "100,50" with a canvas 480 wide and a view width of 240 gives x 200. A
				// value with no comma leaves x at 0 and reads the whole string as y.
				points[i][0] = Integer.parseInt(aVal.substring(0, iPos))*host.canvasWidth / host.viewX;
			} catch (Exception e) {
				points[i][0] = 0;
			}
			try {
				points[i][1] = Integer.parseInt(aVal.substring(iPos+1))*host.canvasHeight / host.viewY;
			} catch (Exception e) {
				points[i][1] = 0;
			}
		}
	}
	
	public final float[] getPointAt(float time) {
		float[] aVal=new float[2];
		int keyIndex=findKeyIndex(time);
		// findKeyIndex must return at least 1, because a segment runs from keyIndex-1 to keyIndex.
		// Any other calcMode returns 0,0.
		switch(calcMode){
		case 0:
			aVal=points[keyIndex - 1];
			break;
		case 1:
		case 2:
			float[] keyTimesPortion={keyTimes[keyIndex - 1],keyTimes[keyIndex]};
			if(splines==null){
				float[] pointsX={points[keyIndex - 1][0],points[keyIndex][0]};
				aVal[0] = interpolateLinear(time, keyTimesPortion, pointsX);
				float[] pointsY={points[keyIndex - 1][1],points[keyIndex][1]};
				aVal[1] = interpolateLinear(time, keyTimesPortion, pointsY);
			}
			else{
				// Cubic Bezier curve Q(t) from the control points CP0, CP1, CP2 and CP3
				double t=(time-keyTimesPortion[0])/(keyTimesPortion[1]-keyTimesPortion[0]);
				float[] CP1={(float)splines[keyIndex - 1][0],(float)splines[keyIndex - 1][1]};
				float[] CP2={(float)splines[keyIndex - 1][2],(float)splines[keyIndex - 1][3]};
				float[] CP0=points[keyIndex - 1];
				float[] CP3=points[keyIndex];
				double a=(1-t);
				double b3=a*a*a;
				double b2a=3*a*a*t;
				double ba2=3*a*t*t;
				double a3=t*t*t;
				aVal[0] = (int)(b3*CP0[0] + b2a*CP1[0] + ba2*CP2[0] + a3*CP3[0]);
				aVal[1] = (int)(b3*CP0[1] + b2a*CP1[1] + ba2*CP2[1] + a3*CP3[1]);
			}
			break;
		}
		return aVal;
	}

	protected final void parseCurveCtrlPoints(String aVal){
		if(!aVal.equals("")){
			Vector items=splitValues(aVal);
			try{
				// Items beyond a multiple of four are ignored. Any parse error discards every
				// spline, and positioning then falls back to linear.
				int nSplines=(items.size()/4);
				splines=new float[nSplines][4];
				String cubicElement = "";
				for(int s=0;s<nSplines;s++){
					for(int e=0;e<4;e++){
						cubicElement = (String) items.elementAt(s*4+e);
						if( e == 0 || e == 2) 
							splines[s][e]=Integer.parseInt(cubicElement)*host.canvasWidth / host.viewX;
						else 
							splines[s][e]=Integer.parseInt(cubicElement)*host.canvasHeight / host.viewY;
					}
				}
			}
			catch(Exception e){
				e.printStackTrace();
				splines=null;
			}
		}
	}
	
	public final void release() {
		super.release();
		splines=null;
		points=null;
	}
}
