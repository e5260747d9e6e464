/*
 * Checks Text elements: font size, color and alignment taken from the style, placement in a
 * TwoDScrollView at the _S rectangle, and redrawing when an embedded variable changes. Also
 * contrasts drag scrolling with auto scrolling. The static helpers canvas, text, shape and drag
 * are shared with the other tests in this package.
 */
package com.alvomex.android.browser.players;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alvomex.android.JmmDoc;
import com.alvomex.android.Screen;
import com.alvomex.android.browser.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Text elements drawn by TxtPlayer: style, live variables and scrolling. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TxtPlayerTest {

	static View canvas(JmmDoc p_doc) {
		return p_doc.play().get().findViewById(R.id.root_exe_canvas);
	}

	/**
	 * Returns the first TextView whose whole text equals p_text. On failure the message lists
	 * every text on the canvas.
	 */
	static TextView text(View p_canvas, String p_text) {
		for (TextView v_view : Screen.all(p_canvas, TextView.class)) {
			if (v_view.getText().toString().equals(p_text)) {
				return v_view;
			}
		}
		throw new AssertionError(p_text + " not in " + Screen.texts(p_canvas));
	}

	/**
	 * Returns the first visible view whose class is named GeometryView.
	 */
	static View shape(View p_canvas) {
		for (View v_view : Screen.visibleViews(p_canvas)) {
			if (v_view.getClass().getSimpleName().equals("GeometryView")) {
				return v_view;
			}
		}
		throw new AssertionError("no shape");
	}

	@Test
	public void textShowsStyleAndRedrawsWhenItsVariableChanges() {
		View v_canvas = canvas(new JmmDoc()
				.part("_V", new String[] {"Var", "name", "0", "World"})
				.part("_C", new String[] {"Text", "t1", "FontSize:LARGE;LinePaint:0000FF;Alignment:right", "Hello {$name}"},
						new String[] {"Rectangle", "r1", "FillPaint:FF0000"})
				.part("_S", new String[] {"t1", "10,10,300,60,1"}, new String[] {"r1", "10,100,100,100,0"})
				.part("_T", new String[] {"par", "0:indefinite:1", "root", ""},
						new String[] {"t1", "0:indefinite:1", "e1", "root"},
						new String[] {"r1", "0:indefinite:1", "e2", "root", "6:205$name>>1%JMM"}));
		TextView v_text = text(v_canvas, "Hello World");
		// The test expects LARGE to give 14 * 1.55 = 21.7 pixels, within 0.1.
		assertEquals(14 * 1.55f, v_text.getTextSize(), 0.1f);
		// The six-digit LinePaint is expected as opaque blue, 0xFF0000FF.
		assertEquals(0xFF0000FF, v_text.getCurrentTextColor());
		assertEquals(Gravity.RIGHT, v_text.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
		View v_box = (View) v_text.getParent();
		assertTrue(v_box instanceof TwoDScrollView);
		assertEquals(10, v_box.getLeft());
		assertEquals(300, v_box.getWidth());

		JmmDoc.tap(shape(v_canvas));
		// The last field of r1's entry names the variable and the value JMM. Tapping r1 must set
		// name, and t1 then redraws.
		assertEquals("Hello JMM", v_text.getText().toString());
	}

	@Test
	public void longTextScrollsByDragAndByItself() {
		StringBuilder v_long = new StringBuilder();
		for (int i = 1; i <= 30; i++) {
			v_long.append("line ").append(i).append(' ');
		}
		View v_canvas = canvas(new JmmDoc()
				.part("_C", new String[] {"Text", "t1", "VScroll:true", v_long.toString().trim()},
						new String[] {"Text", "t2", "AutoScroll:true", v_long.toString().trim()})
				.part("_S", new String[] {"t1", "0,0,100,40,1"}, new String[] {"t2", "150,0,100,40,1"})
				.part("_T", new String[] {"par", "0:indefinite:1", "root", ""},
						new String[] {"t1", "0:indefinite:1", "e1", "root"},
						new String[] {"t2", "0:indefinite:1", "e2", "root"}));
		TwoDScrollView v_manual = (TwoDScrollView) text(v_canvas, v_long.toString().trim()).getParent();
		// Index 1 assumes t2's box comes after t1's.
		TwoDScrollView v_auto = Screen.all(v_canvas, TwoDScrollView.class).get(1);
		// After 3000 ms of idling, only the AutoScroll box has moved on its own.
		JmmDoc.idle(3000);
		assertEquals(0, v_manual.getScrollY());
		assertTrue(v_auto.getScrollY() > 20);

		drag(v_manual, 30);
		assertEquals(30, v_manual.getScrollY(), 2);
		int v_at = v_auto.getScrollY();
		drag(v_auto, 30);
		// The auto-scrolling box ignores the drag and keeps its position.
		assertEquals(v_at, v_auto.getScrollY());
	}

	/**
	 * Dispatches straight to the view at x=50, pressing at y=35 and lifting at 35 minus p_dy.
	 * Callers expect the content to scroll by about p_dy and allow 2 pixels of slack.
	 */
	static void drag(View p_view, int p_dy) {
		long v_t = SystemClock.uptimeMillis();
		p_view.dispatchTouchEvent(MotionEvent.obtain(v_t, v_t, MotionEvent.ACTION_DOWN, 50, 35, 0));
		p_view.dispatchTouchEvent(MotionEvent.obtain(v_t, v_t + 20, MotionEvent.ACTION_MOVE, 50, 25, 0));
		p_view.dispatchTouchEvent(MotionEvent.obtain(v_t, v_t + 40, MotionEvent.ACTION_MOVE, 50, 35 - p_dy, 0));
		p_view.dispatchTouchEvent(MotionEvent.obtain(v_t, v_t + 400, MotionEvent.ACTION_UP, 50, 35 - p_dy, 0));
	}
}
