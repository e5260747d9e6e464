/*
 * Holds an animation's keyframes, parsed from string attributes, and computes the animated value
 * at a given time. setAttribute splits the space-separated "values" and "keyTimes" attributes into
 * float arrays, maps "calcMode" to an index into calcModes, and passes "curveCtrlPoints" to an
 * overridable hook. getValueAt uses findKeyIndex to find the keyframe segment around a time, then
 * picks or interpolates a value from it.
 */
package com.alvomex.android.browser.exedoc;

import java.util.Vector;

public class AnimateElement extends ExecElement {

    /**
     * The last entry is what getFinalValue reports, and it reports 0 before any values are parsed.
     */
    private float[] values;
    protected float[] keyTimes;
    /**
     * Starts at 0, so discrete timing applies until a calcMode attribute is set.
     */
    protected int calcMode;
    private static String[] calcModes = { "discrete", "linear", "paced", "spline" };

    protected AnimateElement(ExeDocController d) {
        super(d, "Animate");
    }

    protected AnimateElement(ExeDocController d, String name) {
        super(d, name);
    }

    public final float getFinalValue() {
        return values != null ? values[values.length - 1] : 0;
    }

    protected final void setValues(float[] values) {
        this.values = values;
    }

    /**
     * Maps value linearly from the input range to the output range, e.g. mapRange(5, 0, 10, 0,
     * 100) gives 5 / 10 * 100 + 0 = 50.
     */
    protected static float mapRange(float value, float inLo, float inHi, int outLo, int outHi) {
        float deltaIn = inHi - inLo;
        float deltaOut = outHi - outLo;
        return (value - inLo) / deltaIn * deltaOut + outLo;
    }

    /**
     * Splits on single spaces only, so "1  2" yields "1", "", "2", and a string without spaces
     * yields one element.
     */
    protected static Vector splitValues(String valueString) {
        Vector values = new Vector(4);
        int i = valueString.indexOf(' ');
        while (i != -1) {
            values.addElement(valueString.substring(0, i));
            valueString = valueString.substring(i + 1);
            i = valueString.indexOf(' ');
        }
        values.addElement(valueString);
        return values;
    }

    @Override
    public final void setAttribute(String name, String value) {
        super.setAttribute(name, value);
        if (name.equals("values")) {
            Vector values = splitValues(value);

            parseValues(values);
            values.removeAllElements();
        } else if (name.equals("keyTimes")) {
            Vector values = splitValues(value);

            keyTimes = new float[values.size()];
            for (int i = 0, length = values.size(); i < length; i++) {
                try {
                    keyTimes[i] = Float.parseFloat((String) values.elementAt(i));
                } catch (NumberFormatException e) {
                    keyTimes[i] = 0;
                }
            }
            values.removeAllElements();
        } else if (name.equals("calcMode")) {
            // unknown modes fall back to "linear"
            int cm = 1;

            for (int i = 0; i < calcModes.length; i++) {
                if (calcModes[i].equals(value)) {
                    cm = i;
                    break;
                }
            }
            calcMode = cm;
        } else if (name.equals("curveCtrlPoints")) {
            parseCurveCtrlPoints(value);
        }
    }

    protected void parseCurveCtrlPoints(String ctrlPoints) {}

    /**
     * Reads attributeName at parse time, so that attribute has to be set before values for the
     * scaling to apply. Width values scale by current over base screen width, e.g. 100 * 720 / 360
     * = 200, and Height values scale by height in the same way. Scale values are taken as is, and
     * any other name leaves every entry at 0.
     */
    protected void parseValues(Vector values) {
        this.values = new float[values.size()];
        for (int i = 0, length = values.size(); i < length; i++) {
            try {
                if (this.getAttribute("attributeName").equals("Width")) {
                    this.values[i] = Float.parseFloat((String) values.elementAt(i)) * ScreenScale.width / ScreenScale.baseWidth;
                } else if (this.getAttribute("attributeName").equals("Height")) {
                    this.values[i] = Float.parseFloat((String) values.elementAt(i)) * ScreenScale.height / ScreenScale.baseHeight;
                } else if (this.getAttribute("attributeName").equals("Scale")) {
                    this.values[i] = Float.parseFloat((String) values.elementAt(i));
                }
            } catch (Exception e) {
                e.printStackTrace();
                this.values[i] = 0;
            }
        }
    }

    public final String getAdditive() {
        return getAttribute("additive");
    }

    public final String getAttributeName() {
        return getAttribute("attributeName");
    }

    public final String getFill() {
        return getAttribute("fill");
    }

    /**
     * Finds the segment with findKeyIndex; discrete returns the segment's left value, while linear
     * and paced interpolate. For example, keyTimes {0, 0.5, 1}, values {0, 10, 20} and dt 0.7 give
     * index 2, so linear yields 0.2 / 0.5 * 10 + 10 = 14 and discrete yields 10.
     */
    public final float getValueAt(float dt) {
        float value = 0;
        int index = findKeyIndex(dt);
        switch (calcMode) {
            case 0: // discrete
                value = values[index - 1];
                break;
            case 1: // linear
            case 2: // paced
                value = interpolateLinear(dt, new float[] { keyTimes[index - 1], keyTimes[index] }, new float[] { values[index - 1], values[index] });
                break;
            case 3: // spline
                value = 0;
                break;
        }
        return value;
    }

    protected float interpolateLinear(float dt, float[] keyTimes, float[] values) {
        return (dt - keyTimes[0]) / (keyTimes[1] - keyTimes[0]) * (values[1] - values[0]) + values[0];
    }

    /**
     * Returns the first index from 1 whose key time is at least dt, or keyTimes.length when dt
     * lies past every key time.
     */
    public final int findKeyIndex(double dt) {
        int index = 1;
        while (index < keyTimes.length && dt > keyTimes[index])
            index++;
        return index;
    }

    @Override
    public void release() {
        super.release();
        keyTimes = null;
        values = null;
    }

}
