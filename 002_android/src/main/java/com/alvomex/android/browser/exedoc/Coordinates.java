/*
 * Parses a comma-separated expression into five ints and scales the first four from page units to
 * canvas units. Fields are plain integers or expressions resolved through the controller's actor
 * root. A trailing ',aap' bit mask selects which of the first four are scaled; when it is absent,
 * all four are. A Coordinates marked shared adds its x and y to those built after it. copy returns
 * an independent, unshared duplicate.
 */
package com.alvomex.android.browser.exedoc;

import com.alvomex.android.browser.expr.ExpressionWrapper;
import com.alvomex.android.browser.element.Element;

public final class Coordinates {

	private int[] values;
	private boolean shared;
	private boolean dirty = false;
	
	public Coordinates(ExeDocController controller, String expression, Coordinates coordinates) {
		
		int start = expression.indexOf(",aap");
		// Bits 0x01 to 0x08 select values 0 to 3, so ',aap5' scales only the first and third
		// values.
		int autoAdjustParams = ((start == -1) ? 0xf : Integer.parseInt(expression.substring(start + ",aap".length())));
		
		values = new int[5];
		start = 0;
		
		// Each of the first four fields must be followed by a comma; otherwise indexOf returns -1
		// and substring throws.
		int pos = expression.indexOf(',');
		String value = expression.substring(start, pos);
		values[0] = parseValue(controller, value);
		
		if ((autoAdjustParams & 0x01) != 0) {
			// Rounded proportional scaling. With canvasWidth 480 and pageWidth 320, value 100
			// gives (100*2*480+320)/640 = 150.
			values[0] = (values[0] * 2 * controller.canvasWidth + controller.pageWidth) / (2 * controller.pageWidth);
		}
		
		start = pos + 1;
		pos = expression.indexOf(',', start);
		value = expression.substring(start, pos);
		values[1] = parseValue(controller, value);
		
		if ((autoAdjustParams & 0x02) != 0) {
			values[1] = (values[1] * 2 * controller.canvasHeight + controller.pageHeight) / (2 * controller.pageHeight);
		}
		
		start = pos + 1;
		pos = expression.indexOf(',', start);
		value = expression.substring(start, pos);
		values[2] = parseValue(controller, value);
		
		if ((autoAdjustParams & 0x04) != 0) {
			values[2] = (values[2] * 2 * controller.canvasWidth + controller.pageWidth) / (2 * controller.pageWidth);
		}
		
		start = pos + 1;
		pos = expression.indexOf(',', start);
		value = expression.substring(start, pos);
		values[3] = parseValue(controller, value);
		
		if ((autoAdjustParams & 0x08) != 0) {
			values[3] = (values[3] * 2 * controller.canvasHeight + controller.pageHeight) / (2 * controller.pageHeight);
		}
		
		start = pos + 1;
		pos = expression.indexOf(',', start);
		if (pos == -1) {
			// The fifth value is always a plain integer, never scaled or evaluated, read up to the
			// next comma or the end.
			values[4] = Integer.parseInt(expression.substring(start));
		} else {
			values[4] = Integer.parseInt(expression.substring(start, pos));
		}
		
		if (coordinates != null && coordinates.shared) {
			values[0] += coordinates.values[0];
			values[1] += coordinates.values[1];
		}
	}
	
	private Coordinates(int[] values) {
		this.values = values;
		this.shared = false;
	}

	/**
	 * Tries a literal integer first. Otherwise it resolves variables and evaluates the text as an
	 * expression, and yields 0 when there is no actor root.
	 */
	private static int parseValue(ExeDocController controller, String value) {
		int val = 0;
		try {
			val = Integer.parseInt(value);
		} catch (Exception e) {
			Element root = controller.getActorRoot();
			if (root != null) {
				value = root.resolveVariables(value, (VariableListener) null);
				val = (int) (new ExpressionWrapper(value, false).evaluate());
			}
		}
		return val;
	}
	
	public final int[] getValues() {
		return values;
	}
	
	public final void markDirty() {
		dirty = true;
	}
	
	public final boolean isDirty() {
		return dirty;
	}
	
	protected final void clearValues() {
		values = null;
	}
	
	/**
	 * The copy gets its own array, is not shared and starts not dirty.
	 */
	public final Coordinates copy() {
		int size = values.length;
		int[] copiedValues = new int[size];
		for (int i = 0; i < size; i++) {
			copiedValues[i] = values[i];
		}
		return new Coordinates(copiedValues);
	}

	public final void markShared() {
		shared  = true;
	}
}
