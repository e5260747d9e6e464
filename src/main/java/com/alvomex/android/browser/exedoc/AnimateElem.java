/*
 * Parses an animation element's attributes and computes its animated value at a time factor.
 * setAttribute stores each attribute, and for values, keyTimes, calcMode and curveCtrlPoints it
 * also parses the space-separated text into float arrays or a mode index. getValueAt finds the
 * key-time interval with getTimeIndex and then picks or interpolates a value by calculation mode.
 * Subclasses replace the setValueWS and two-point linearFonction hooks to handle colors and
 * positions.
 */
package com.alvomex.android.browser.exedoc;

import java.util.Vector;

public class AnimateElem extends MediaElem {
	//------------------------------------------------------------------------
	// Constants
	//------------------------------------------------------------------------
	private final static char   VALUE_SEP       = ' ';

	private static final String VALUES_ATTR_NAME = "values";
	private static final String ATTR_NAME_ATTR_NAME = "attributeName";
	private static final String KEY_TIMES_ATTR_NAME = "keyTimes";
	private static final String CALC_MODE_ATTR_NAME = "calcMode";
	private static final String ADDITVE_ATTR_NAME = "additive";
	private static final String FILL_ATTR_NAME = "fill";
	private static final String CURVE_CTRL_POINTS = "curveCtrlPoints";

	/**
	 * Compared case-sensitively against attributeName in setValueWS to choose how values are
	 * scaled.
	 */
	private static final String WIDTH_ATTR_NAME = "Width";
	private static final String HEIGHT_ATTR_NAME = "Height";
	private static final String SCALE_ATTR_NAME = "Scale";
	private static final String FILLPAINT_ATTR_NAME = "FillPaint";
	private static final String LINEPAINT_ATTR_NAME = "LinePaint";
	private static final String POSITION_ATTR_NAME = "Position";

	protected static final int DISCRETE = 0;
	protected static final int LINEAR = 1;
	protected static final int PACED = 2;
	protected static final int SPLINE = 3;

	/**
	 * Each entry's index equals its mode constant, so setCalcMode can store the matched index
	 * directly.
	 */
	protected static final String[] LIST_CALCMODE = {
			"discrete",	"linear",	"paced", "spline" };
	protected int iCalculMode;

	protected float[] iListKeyTimes;
	private float[] iListValues;

	//------------------------------------------------------------------------
	// Members
	//------------------------------------------------------------------------
	protected AnimateElem(ExeDocManager pOwner) {
		super(pOwner,"Animate");	
	}

	protected AnimateElem(ExeDocManager pOwner, String p_name) {
		super(pOwner, p_name);	
	}

	/**
	 * Returns 0 when no values have been parsed.
	 */
	public float getLastValue(){
		if(iListValues != null ){
			return iListValues[iListValues.length-1];
		}else{
			return 0;
		}
	}

	protected final void setValueList(float[] p_valueList){
		this.iListValues = p_valueList;
	}

	/**
	 * Maps x from [x1, x2] onto [y1, y2]; for x 0.7 between 0.5 and 1 with y from 10 to 20, (0.2 /
	 * 0.5) * 10 + 10 gives 14.
	 */
	private float linearFonction(float x, float x1, float x2, float y1, float y2){
		return ( (x-x1) / (x2-x1) * (y2-y1) ) +y1;
	}

	protected final float linearFonction(float x, float x1, float x2, int y1, int y2){
		return ( (x-x1) / (x2-x1) * (y2-y1) ) +y1;

	}

	/**
	 * Splits on single spaces only, so two spaces in a row give an empty token, and the result
	 * always has at least one element; "0 0.5 1" gives "0", "0.5" and "1".
	 */
	protected final Vector parseValues(String p_values) {
		Vector v_list = new Vector(4);
		int    v_index = p_values.indexOf(VALUE_SEP);

		while( v_index!= -1 ) {
			v_list.addElement(p_values.substring(0,v_index));
			p_values = p_values.substring(v_index+1);
			v_index  = p_values.indexOf(VALUE_SEP);
		}
		v_list.addElement(p_values);
		return v_list;
	}

	public void setAttribute(final String pName, final String pValue) {
		// The raw text is stored first, so getAttribute returns it even for the attributes parsed
		// below.
		super.setAttribute(pName, pValue);
		if (pName.equals(VALUES_ATTR_NAME) ) {
			// setValueWS scales by the current attributeName, so attributeName must already be set
			// for Width or Height scaling to apply.
			setValues(pValue);
		}else if(pName.equals(KEY_TIMES_ATTR_NAME)){
			setKeyTimes(pValue);
		}else if(pName.equals(CALC_MODE_ATTR_NAME)){
			setCalcMode(pValue);
		}else if(pName.equals(CURVE_CTRL_POINTS)){
			setCtrlValues(pValue);
		}
	}

	private void setKeyTimes(String p_Value){
		Vector v_list = parseValues(p_Value);
		int v_size = v_list.size();
		
		iListKeyTimes = new float[v_size];
		
		for( int i=0 ; i < v_size ; i++ ) {
			try{
				iListKeyTimes[i] = Float.parseFloat( (String) v_list.elementAt(i) );
			}catch (NumberFormatException e) {
				// An unparseable key time becomes 0.
				iListKeyTimes[i] = 0;
			}
		}
		v_list.removeAllElements();
		v_list = null;
		return ;
	}

	protected void setCtrlValues(String pValue){}
	
	private void setValues(String p_Value){
		Vector v_list = parseValues(p_Value);
		setValueWS(v_list);
		v_list.removeAllElements();
		v_list = null;
	}

	protected void setValueWS(Vector p_list){
		int v_size = p_list.size();
		// Only Width, Height and Scale fill the array; for any other attribute name every entry
		// stays 0. A Width value of 100 with screen width 480 and design width 240 becomes 200.
		iListValues = new float[v_size];

		for( int i=0; i < v_size; i++ ) {
			try {
				if (this.getAttributeName().equals(WIDTH_ATTR_NAME)){
					iListValues[i] = ( Float.parseFloat( (String)p_list.elementAt(i) ) * iOwnerDocument.m_screenW / iOwnerDocument.iDesignW );
				}else if (this.getAttributeName().equals(HEIGHT_ATTR_NAME)){
					iListValues[i] = ( Float.parseFloat( (String)p_list.elementAt(i) ) * iOwnerDocument.m_screenH / iOwnerDocument.iDesignH );
				}else if (this.getAttributeName().equals(SCALE_ATTR_NAME)){
					iListValues[i] = Float.parseFloat( (String)p_list.elementAt(i) );
				}
			} catch( Exception ex ) {

				// The failure is logged and that entry is left at 0.
				ex.printStackTrace();
				iListValues[i] = 0;
			}    
		}
	}

	public String getAdditive(){
		return getAttribute(ADDITVE_ATTR_NAME);
	}

	public String getAttributeName(){
		return getAttribute(ATTR_NAME_ATTR_NAME);
	}

	public String getFill(){
		return getAttribute(FILL_ATTR_NAME);
	}

	public double getByValue() {
		return 0.0;
	}

	public int getCalcMode(){
		return iCalculMode;
	}

	public String getContentType() {
		return "animation/attr";
	}

	public Object getFromValue() {
		return null;
	}

	public float[] getKeyTimes() {
		return iListKeyTimes;
	}

	public Object getToValue() {
		return null;
	}

	/**
	 * getTimeIndex never returns less than 1, so index-1 is valid. LINEAR and PACED need as many
	 * values as key times, and hold the last value past the last key time. DISCRETE takes the
	 * value at the start of the interval.
	 */
	public float getValueAt(float pTime){
		float vValue=0;

		// Key times must have been parsed before this call.
		int vIndexTime = getTimeIndex(pTime);

		switch(iCalculMode){
		case DISCRETE:
			vValue = iListValues[vIndexTime-1];
			break;
		case LINEAR:
		case PACED:
			// Past the last key time the last value is held.
			if (vIndexTime >= iListKeyTimes.length) {
				vValue = iListValues[vIndexTime-1];
				break;
			}
			float [] vX1X2 = { iListKeyTimes[vIndexTime-1], iListKeyTimes[vIndexTime]  };
			float [] vY1Y2 = { iListValues[vIndexTime-1] , iListValues[vIndexTime] };
			vValue = linearFonction(pTime, vX1X2, vY1Y2);
			break;
		case SPLINE:
			vValue = splineFonction(pTime, this.iListKeyTimes,this.iListValues);
			break;
		}	
		return vValue;
	}

	/**
	 * Subclasses override this two-point form, which lets getValueAt interpolate colors per
	 * channel without any change of its own.
	 */
	protected float linearFonction(float x, float[] x1x2, float[] y1y2){
		return linearFonction(x, x1x2[0], x1x2[1], y1y2[0], y1y2[1]);
	}

	private int pacedFonction(double x, double[] pListKeyTime, int[] pListKeyValue){
		return 0;
	}

	private float splineFonction(float x, float[] pListKeyTime, float[] pListKeyValue){
		return 0;
	}

	protected void setCalcMode(String pValue){
		// An unknown or missing mode falls back to LINEAR.
		int vResult = LINEAR;
		for(int vI=0; vI<LIST_CALCMODE.length ; vI++ ){
			if(LIST_CALCMODE[vI].equals(pValue) ){
				vResult = vI;
				break;
			}
		}
		iCalculMode = vResult;
	}

	/**
	 * Scans from index 1 until it reaches a key time not below pTimeFactor. With key times {0,
	 * 0.5, 1}, a factor of 0.7 gives 2, the interval 0.5 to 1. A factor of exactly 0.5 stays at 1.
	 * A factor of 1.2 runs past the end and gives 3, the array length.
	 */
	public int getTimeIndex(double pTimeFactor){
		int i = 1;
		while( (i < iListKeyTimes.length) && (pTimeFactor > iListKeyTimes[i]) ){
			++i;
		}
		return i;
	}

	private void notifyVarModifed(){
		iOwnerDocument.m_ExeCanvas.repaint();
	}

	/**
	 * Frees the arrays after the base cleanup, so no values can be computed afterwards.
	 */
	public void Destroy() {
		super.Destroy();
		iListKeyTimes = null;
		iListValues = null;
	}
}
