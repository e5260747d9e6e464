/*
 * Parses a comma-separated coordinate record into five ints. The first four are optionally scaled
 * from the document's view size to the actual canvas size, and x and y may be offset by a parent
 * set. Each field is either a plain integer or an expression evaluated against the actor root.
 * Instances also carry a done flag, and they can be copied or released.
 */
package com.alvomex.android.browser.exedoc;

import com.alvomex.android.browser.element.BaseElem;
import com.alvomex.android.browser.expression.ExpressionEvaluator;

public final class CoordinateSet {
	/**
	 * Slots 0 to 3 are x, width-axis, y-axis and height-axis values as scaled below. Slot 4 is
	 * copied unscaled. The array becomes null after release().
	 */
	private int[] values;
	private boolean done = false;
	private boolean hasParentOffset;

	private CoordinateSet(int[] values) {
		this.values = values;
		this.hasParentOffset = false;
	}

	/**
	 * The data must contain at least four commas before the last field, otherwise the substring
	 * calls are given -1 and throw.
	 */
	public CoordinateSet(ExeDocController canvas, String data, CoordinateSet parent) {
		int weightIndex = 0;
		// Bit mask selecting which of the first four values are scaled to the canvas size.
		int evenSid = 15;
		String prefix = ",aap";
		// A trailing ",aap<n>" overrides the scaling mask, and everything after the prefix must be
		// an integer. For example, ",aap5" (bits 1 and 4) scales only slots 0 and 2.
		if ((weightIndex = data.indexOf(prefix)) != -1) {
			int lastIndex = weightIndex + prefix.length();
			evenSid = Integer.parseInt(data.substring(lastIndex));

		}
		this.values = new int[5];
		int startIndex = 0;
		int lastIndex = -1;
		lastIndex = data.indexOf(',', startIndex);
		this.values[0] = this.parseValue(canvas, data.substring(0, lastIndex));
		if ((evenSid & 0x1) != 0) {
			// Rounded scaling of view units to canvas pixels: v*canvasWidth/viewX, rounded half
			// up. For example, v=101, canvasWidth=320 and viewX=240 give (64640+240)/480 = 135.
			this.values[0] = (canvas.canvasWidth * this.values[0] * 2 + canvas.viewX) / (2 * canvas.viewX);
		}
		startIndex = lastIndex + 1;
		lastIndex = data.indexOf(',', startIndex);
		this.values[1] = this.parseValue(canvas, data.substring(startIndex, lastIndex));
		if ((evenSid & 0x2) != 0) {
			this.values[1] = (canvas.canvasHeight * this.values[1] * 2 + canvas.viewY) / (2 * canvas.viewY);
		}
		startIndex = lastIndex + 1;
		lastIndex = data.indexOf(',', startIndex);
		this.values[2] = this.parseValue(canvas, data.substring(startIndex, lastIndex));
		if ((evenSid & 0x4) != 0) {
			this.values[2] = (canvas.canvasWidth * this.values[2] * 2 + canvas.viewX) / (2 * canvas.viewX);
		}
		startIndex = lastIndex + 1;
		lastIndex = data.indexOf(',', startIndex);
		this.values[3] = this.parseValue(canvas, data.substring(startIndex, lastIndex));
		if ((evenSid & 0x8) != 0) {
			this.values[3] = (canvas.canvasHeight * this.values[3] * 2 + canvas.viewY) / (2 * canvas.viewY);
		}
		startIndex = lastIndex + 1;
		// The fifth field runs to the next comma (such as the ",aap" suffix) or to the end of the
		// string. It must be a plain integer.
		if ((lastIndex = data.indexOf(',', startIndex)) == -1) {
			this.values[4] = Integer.parseInt(data.substring(startIndex));
		} else {
			this.values[4] = Integer.parseInt(data.substring(startIndex, lastIndex));
		}
		// Only a parent that had enableParentOffset() called shifts this set. Its already-scaled
		// slots 0 and 1 are added to this set's.
		if (parent != null && parent.hasParentOffset) {
			this.values[0] += parent.values[0];
			this.values[1] += parent.values[1];
		}
	}

	public final int[] getValues() {
		return this.values;
	}

	public final void markDone() {
		this.done = true;
	}

	public final boolean isDone() {
		return this.done;
	}

	protected final void release() {
		this.values = null;
	}

	/**
	 * The copy goes through the private constructor, so it starts with done and hasParentOffset
	 * both false, whatever this instance holds.
	 */
	public final CoordinateSet copy() {
		int length = this.values.length;
		int[] newValues = new int[length];
		for (int i = 0; i < length; ++i) {
			newValues[i] = this.values[i];
		}
		CoordinateSet obj = new CoordinateSet(newValues);
		return obj;
	}

	public final void enableParentOffset() {
		this.hasParentOffset = true;
	}

	/**
	 * Non-numeric text has its variables resolved through the actor root and is then evaluated as
	 * an expression, with the result truncated to int. If there is no actor root, the value is 0.
	 */
	private static int parseValue(ExeDocController canvas, String data) {
		int value = 0;
		try {
			value = Integer.parseInt(data);
		} catch (Exception ex) {
			BaseElem actorRoot = canvas.getActorRoot();
			if (actorRoot != null) {
				ExpressionEvaluator parser = new ExpressionEvaluator(actorRoot.resolveVariables(data, null), false);
				value = (int)parser.evaluate();
			}
		}
		return value;
	}
}
