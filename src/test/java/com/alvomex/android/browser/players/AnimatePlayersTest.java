/*
 * Plays five rectangles, each driven by one animation child lasting 2000 ms, and checks size,
 * colour and position about 800 ms in and after the end. Width, height, scale, fill and line
 * colour, a curved motion and a Set are each tested. view() reaches a shape's View through its
 * actor's player; pixel() renders a view so its colours can be read; run() lets the animation
 * timers advance and then drains posted work. Vertical values are expected scaled by the canvas
 * height over 480.
 */
package com.alvomex.android.browser.players;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.alvomex.android.JmmDoc;
import com.alvomex.android.browser.R;
import com.alvomex.android.browser.exedoc.ExeCanvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Animate, AnimateColor, AnimateMotion and Set elements changing the shapes they target. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnimatePlayersTest {

	/**
	 * Key times 0 and 1 with linear interpolation, so a sample mid-animation lies strictly between
	 * the two values.
	 */
	static final String LINEAR = ";keyTimes:0 1;calcMode:linear";

	ExeCanvas m_canvas;

	View view(String p_id) {
		// Looks up the executing actor by its id in the document and takes the view its VsbPlayer
		// draws into.
		return ((VsbPlayer) m_canvas.iExeDoc.findExecActorFromRefActorID(p_id).getPlayer()).m_playerView;
	}

	static int pixel(View p_view, int p_x, int p_y) {
		// The bitmap matches the view's size, so the coordinates passed in are view-local; real
		// pixels depend on the NATIVE graphics mode set on the class.
		Bitmap v_bitmap = Bitmap.createBitmap(p_view.getWidth(), p_view.getHeight(), Bitmap.Config.ARGB_8888);
		p_view.draw(new Canvas(v_bitmap));
		return v_bitmap.getPixel(p_x, p_y);
	}

	/** Lets the animations' own timers run for p_ms, then runs what they posted. */
	static void run(long p_ms) throws InterruptedException {
		// The sleep lets the animation timers advance in real time; the idle then runs the updates
		// they posted to the main thread.
		Thread.sleep(p_ms);
		JmmDoc.idle(50);
	}

	@Test
	public void animationsChangeTheirTargetsWhileTheyPlay() throws Exception {
		m_canvas = new JmmDoc()
				.part("_C", new String[] {"Rectangle", "r1", "FillPaint:FF0000"},
						new String[] {"Rectangle", "r2", "FillPaint:FF0000;LinePaint:000000;LineWidth:4"},
						new String[] {"Rectangle", "r3", "FillPaint:FF0000"}, new String[] {"Rectangle", "r4", "FillPaint:FF0000"},
						new String[] {"Rectangle", "r5", "FillPaint:FF0000"},
						new String[] {"Animate", "aw", "attributeName:Width;values:100 200;fill:freeze" + LINEAR},
						new String[] {"Animate", "ah", "attributeName:Height;values:48 96;fill:freeze" + LINEAR},
						new String[] {"Animate", "as", "attributeName:Scale;values:1 2;fill:remove" + LINEAR},
						new String[] {"AnimateColor", "af", "attributeName:FillPaint;values:FF0000 0000FF;fill:freeze" + LINEAR},
						new String[] {"AnimateColor", "al", "attributeName:LinePaint;values:000000 00FF00;fill:freeze" + LINEAR},
						new String[] {"AnimateMotion", "am", "attributeName:Position;values:0,240 160,240;"
								+ "curveCtrlPoints:40 360 120 360;fill:freeze" + LINEAR},
						new String[] {"Set", "st", "attributeName:Position;to:200,0;fill:freeze"})
				.part("_S", new String[] {"r1", "0,0,100,48,1,aap0"}, new String[] {"r2", "120,0,60,48,1,aap0"},
						new String[] {"r3", "0,120,50,48,1,aap0"}, new String[] {"r4", "0,240,40,40,1,aap0"},
						new String[] {"r5", "0,360,40,40,1,aap0"})
				.part("_T", new String[] {"par", "0:indefinite:1", "root", ""},
						new String[] {"r1", "0:indefinite:1", "e1", "root"},
						new String[] {"aw", "0:2000:1", "a1", "e1"},
						new String[] {"ah", "0:2000:1", "a2", "e1"},
						new String[] {"r2", "0:indefinite:1", "e2", "root"},
						new String[] {"af", "0:2000:1", "a3", "e2"},
						new String[] {"al", "0:2000:1", "a4", "e2"},
						new String[] {"r3", "0:indefinite:1", "e3", "root"},
						new String[] {"as", "0:2000:1", "a5", "e3"},
						new String[] {"r4", "0:indefinite:1", "e4", "root"},
						new String[] {"am", "0:2000:1", "a6", "e4"},
						new String[] {"r5", "0:indefinite:1", "e5", "root"},
						new String[] {"st", "0:2000:1", "a7", "e5"})
				.play().get().findViewById(R.id.root_exe_canvas);
		int v_h = m_canvas.getHeight();
		View v_r1 = view("r1"), v_r2 = view("r2"), v_r3 = view("r3"), v_r4 = view("r4"), v_r5 = view("r5");
		run(800);
		// halfway: sizes, colours and place between their first and last values
		assertBetween(100, v_r1.getWidth(), 200);
		assertBetween(48 * v_h / 480, v_r1.getHeight(), 96 * v_h / 480);
		// r2 is 60 by 48 with a line width of 4: (30,24) lies in the fill and (2,24) in the
		// border. Blue is the low byte, red is >>16 and green is >>8.
		int v_fill = pixel(v_r2, 30, 24);
		assertBetween(0, v_fill & 0xFF, 0xFF);
		assertBetween(0, (v_fill >> 16) & 0xFF, 0xFF);
		assertBetween(0, (pixel(v_r2, 2, 24) >> 8) & 0xFF, 0xFF);
		assertBetween(50, v_r3.getWidth(), 100);
		// Motion runs from x 0 to 160; the control points at y 360 pull the curve below y 240
		// midway.
		assertBetween(0, v_r4.getLeft(), 160);
		assertTrue(v_r4.getTop() > 240 * v_h / 480);
		// The Set already applies at begin, so r5 sits at 200,0 by the first sample.
		assertEquals(200, v_r5.getLeft());
		assertEquals(0, v_r5.getTop());
		// 800 + 1700 = 2500 ms, past the 2000 ms duration.
		run(1700);
		// ended: fill freeze keeps the last values, fill remove puts the first ones back
		assertEquals(200, v_r1.getWidth());
		assertEquals(96 * v_h / 480, v_r1.getHeight());
		assertEquals(0xFF0000FF, pixel(v_r2, 30, 24));
		assertEquals(0xFF00FF00, pixel(v_r2, 2, 24));
		// Scale uses fill remove, so r3 returns to its laid-out 50 by 48.
		assertEquals(50, v_r3.getWidth());
		assertEquals(48, v_r3.getHeight());
		assertEquals(160, v_r4.getLeft());
		assertEquals(240 * v_h / 480, v_r4.getTop());
		assertEquals(200, v_r5.getLeft());
	}

	static void assertBetween(int p_low, int p_value, int p_high) {
		// The bounds are strict, so a value still at its first or last key fails.
		assertTrue(p_low + " < " + p_value + " < " + p_high, p_low < p_value && p_value < p_high);
	}
}
