package com.alvomex.android.browser.exedoc;

import java.util.Vector;

/**
 * Holds keyValues and keyTimes and interpolates between them according to calcMode.
 */
public class AnimateElement extends StyleNode {
	// calcMode names, indexed by mode
	private static String[] CALC_MODES= { "discrete", "linear", "paced", "spline" };
	/** keyValues list */
	private float[] values;
	/** keyTimes list */
	protected float[] keyTimes;
	/** calcMode of transition (0=discrete, 1=linear, 2=paced, 3=spline) */	
	protected int calcMode;

	/**
	 * Protected specific constructor
	 */
	protected AnimateElement(ExeDocController doc) {
		this(doc, "Animate");
	}
	
	/**
	 * Protected generic constructor
	 *     
	 * @param doc current ExeDoc reference
	 * @param name identifier string for class
	 */
	protected AnimateElement(ExeDocController doc, String name) {
		super(doc, name);
	}

	/**
	 * Maps v from [k1,k2] onto [v1,v2]. For v=0.5, k=0..1 and values 10..20, the result is 15. If
	 * k1 equals k2, float division gives NaN or Infinity.
	 */
	protected static final float lerp(float v, float k1, float k2,
			int v1, int v2) {
		return (v - k1) / (k2 - k1) * (v2 - v1) + v1;
	}

	/**
	 * Return a list of strings from an input string split by spaces.
	 * 
	 * @param input string to be split
	 * @return split chunks as a Vector
	 */
	protected static final Vector splitSpaces(String input) {
		// Splits on single spaces, so "a  b" yields "a", "", "b". Input with no space yields one
		// element.
		int idx = input.indexOf(' ');
		String aux = input;
		Vector result = new Vector(4);
		while(idx != -1) {
			result.addElement(aux.substring(0, idx));
			aux = aux.substring(idx + 1);
			idx = aux.indexOf(' ');
		}
		result.addElement(aux); // El último.
		return result;
	}

	/**
	 * This method implements interpolation from attribute values at points between 0 and 1.
	 * 
	 * @param percent interpolation point in which interpolate must be calculated
	 */
	public final float interpolate(float percent) {
		// findKeyIndex returns at least 1, so pos-1 is always the start of the segment. Discrete
		// mode holds that start value.
		int pos = findKeyIndex(percent);
		float result;
		
		switch(calcMode) {
		case 0: // CALCMODE_DISCRETE
				result= values[pos - 1];
			break;
		case 1: // CALCMODE_LINEAR
		// Paced is treated exactly like linear.
		case 2: // CALCMODE_PACED
				if(pos >= keyTimes.length) {
					result= values[pos - 1];
					break;
				}
				result= interpolateSegment(percent, 
						new float[] { keyTimes[pos - 1], keyTimes[pos] },
						new float[] { values[pos - 1], values[pos] });
			break;
		// Spline and unknown modes always return 0.
		case 3: // CALCMODE_SPLINE
				result= 0.0f;
			break;
		default:
				result= 0.0f;
		}

		return result;		
	}

	/**
	 * interpolateSegment: protected generic method
	 * @param percent
	 * @param keys
	 * @param values
	 * @return percent sub value
	 */
	protected float interpolateSegment(float percent, float[] keys, float[] values) {		
		float startTime= keys[0];
		float finishTime= keys[1];

		return (percent - startTime) / (finishTime - startTime)
				* (values[1] - values[0]) + values[0];
	}

	/**
	 * Return the index in the key_value list for a percent.
	 * 
	 * @param percent percent of interpolation value
	 *  
	 * @return index as an integer
	 */
	public final int findKeyIndex(double percent) {
		int ix;
		// Returns the first index from 1 whose keyTime is at least percent. With keyTimes {0, 0.5,
		// 1}, 0.3 gives 1 and 0.7 gives 2. Above the last key it returns keyTimes.length.
		for(ix = 1; ix < keyTimes.length && percent > keyTimes[ix]; ix++) {}
		return ix;
	}

	@Override
	public void release() {
		super.release();
		// Release key times and values
		keyTimes = null;
		values = null;
	}

	// Function: setAttribute
	@Override
	public final void setAttribute(String key, String value) {
		super.setAttribute(key, value);

		if(key.equals("values")) {
			Vector list= splitSpaces(value);
			parseValues(list); // Captura los valores para las distintas claves.
			list.removeAllElements(); // Hay que resetear el vector para que se libere
		} else if(key.equals("keyTimes")) {
			Vector list = splitSpaces(value);
			int size = list.size();
			keyTimes= new float[size];
			for(int ix= 0; ix < size; ix++) {
				try {
					// Unparseable key times become 0.
					keyTimes[ix] = Float.valueOf((String) list.elementAt(ix)).floatValue();
				} catch (NumberFormatException ex) {
					keyTimes[ix]= 0.0f;
				}
			}
			list.removeAllElements();
		} else if(key.equals("calcMode")) {
			// An unrecognised calcMode falls back to linear (1).
			int out = 1;
			for(int ix = 0; ix < CALC_MODES.length; ix++) {
				if(CALC_MODES[ix].equals(value)) {
					out= ix;
					break;
				}
			}
			calcMode= out;
		} else if(key.equals("curveCtrlPoints")) {
			parseControlPoints(value);
		}
	}

	// Function: parseValues
	protected void parseValues(Vector list) {
		int size= list.size();
		this.values = new float[size];
		for(int ix= 0; ix < size; ix ++) {
			try {
				// Width and Height values are rescaled from the base size to the canvas size. For
				// example, 100 with canvas 480 and base 240 gives 200. Other attribute names leave
				// the entry at 0, and attributeName must already be set when "values" arrives.
				if(getAttribute("attributeName").equals("Width")){
					this.values[ix]= 	Float.parseFloat((String) list.elementAt(ix)) * doc.canvasWidth / doc.baseWidth;
				} else if(getAttribute("attributeName").equals("Height")){
					this.values[ix]= 	Float.parseFloat((String) list.elementAt(ix)) * doc.canvasHeight / doc.baseHeight;
				} else if(getAttribute("attributeName").equals("Scale")){
					this.values[ix]= 	Float.parseFloat((String) list.elementAt(ix));					
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				this.values[ix]= 0.0f;
			}
		}
	}

	// Function: setValues
	protected final void setValues(float[] values) {
		this.values = values;
	}

	// Function: getLastValue
	public final float getLastValue() {
		// Returns 0 when no values were parsed.
		return (this.values != null) ? this.values[this.values.length - 1] : 0.0f;
	}

	// Function: getAdditive
	public final String getAdditive() {
		return getAttribute("additive");
	}

	// Function: parseControlPoints
	protected void parseControlPoints(String points) { 
		/* Do nothing here */ 
	}

	// Function: getAttributeName
	public final String getAttributeName() {
		return getAttribute("attributeName");
	}

	// Function: getFill
	public final String getFill() {
		return getAttribute("fill");
	}
}
