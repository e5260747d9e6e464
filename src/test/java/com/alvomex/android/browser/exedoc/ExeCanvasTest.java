/*
 * Plays a one-rectangle document at a chosen size, align mode and background, draws the canvas's
 * parent into a bitmap and finds the red pixels, to check the background colour, the tiling of a
 * background image, where each align value puts the document and how it scales it, and that a tap
 * where the rectangle is drawn reaches it.
 */
package com.alvomex.android.browser.exedoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.alvomex.android.JmmDoc;
import com.alvomex.android.Screen;
import com.alvomex.android.browser.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;

/** The document's background and its align modes, as the canvas shows them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExeCanvasTest {

	/** The canvas as its window draws it, its scroll included. */
	static Bitmap drawn(ExeCanvas p_canvas) {
		// The bitmap takes the parent's size, so offsets the parent applies to the canvas show in
		// the result.
		View v_parent = (View) p_canvas.getParent();
		Bitmap v_bitmap = Bitmap.createBitmap(v_parent.getWidth(), v_parent.getHeight(), Bitmap.Config.ARGB_8888);
		v_parent.draw(new Canvas(v_bitmap));
		return v_bitmap;
	}

	/** {left, top, right, bottom} of the red pixels. */
	static int[] redBox(ExeCanvas p_canvas) {
		Bitmap v_bitmap = drawn(p_canvas);
		// Starts from MAX_VALUE and -1, so with no red pixel the box stays {MAX, MAX, -1, -1};
		// right and bottom are exclusive, hence the + 1.
		int[] v_box = {Integer.MAX_VALUE, Integer.MAX_VALUE, -1, -1};
		for (int x = 0; x < v_bitmap.getWidth(); x++) {
			for (int y = 0; y < v_bitmap.getHeight(); y++) {
				if (v_bitmap.getPixel(x, y) == Color.RED) {
					v_box[0] = Math.min(v_box[0], x);
					v_box[1] = Math.min(v_box[1], y);
					v_box[2] = Math.max(v_box[2], x + 1);
					v_box[3] = Math.max(v_box[3], y + 1);
				}
			}
		}
		return v_box;
	}

	/** A document of size p_w x p_h with a red 40x20 rectangle at its top left corner; a tap on it sets $hit. */
	static ExeCanvas play(int p_w, int p_h, int p_align, int p_bgColor, String p_bgImage, byte[] p_image) {
		JmmDoc v_doc = new JmmDoc(p_w, p_h, p_align, p_bgColor, p_bgImage)
				.part("_V", new String[] {"Var", "hit", "0", "no"})
				.part("_C", new String[] {"Rectangle", "r1", "FillPaint:FF0000"}, new String[] {"Text", "t1", "", "{$hit}"})
				.part("_S", new String[] {"r1", "0,0,40,20,1"}, new String[] {"t1", "0,30,40,20,1"})
				.part("_T", new String[] {"par", "0:indefinite:1", "root", ""},
						new String[] {"r1", "0:indefinite:1", "e1", "root", "6:205$hit>>1%yes"},
						new String[] {"t1", "0:indefinite:1", "e2", "root"});
		// The image is added as an asset only when given; the document names it "Res/tile.png" as
		// its background.
		if (p_image != null) {
			v_doc.asset("tile.png", p_image);
		}
		// Returns the canvas view of the playing activity.
		return v_doc.play().get().findViewById(R.id.root_exe_canvas);
	}

	@Test
	public void backgroundColourAndTiledBackgroundImage() {
		// Align 30 with a green background and no image: (300, 300) is outside the rectangle and
		// shows the background.
		Bitmap v_drawn = drawn(play(320, 480, 30, 0xFF00FF00, "", null));
		assertEquals(Color.GREEN, v_drawn.getPixel(300, 300));

		// A 4x2 tile whose columns 0-1 are blue and 2-3 are yellow.
		Bitmap v_tile = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
		v_tile.eraseColor(Color.BLUE);
		v_tile.setPixel(2, 0, Color.YELLOW);
		v_tile.setPixel(3, 0, Color.YELLOW);
		v_tile.setPixel(2, 1, Color.YELLOW);
		v_tile.setPixel(3, 1, Color.YELLOW);
		ByteArrayOutputStream v_png = new ByteArrayOutputStream();
		v_tile.compress(Bitmap.CompressFormat.PNG, 100, v_png);
		v_drawn = drawn(play(320, 480, 30, 0xFF00FF00, "Res/tile.png", v_png.toByteArray()));
		// Tiled from the origin at 1:1: x = 300 gives 300 mod 4 = 0, blue; 302 gives 2, yellow;
		// 305 gives 1, blue.
		assertEquals(Color.BLUE, v_drawn.getPixel(300, 300));
		assertEquals(Color.YELLOW, v_drawn.getPixel(302, 301));
		assertEquals(Color.BLUE, v_drawn.getPixel(305, 11));
	}

	@Test
	public void alignModesScaleOrCentreTheDocument() {
		// Align 30 stretches the document over the canvas, so a 320-pixel-wide canvas would put
		// the right edge at 40 * 320 / 160 = 80; the bottom allows 1 pixel for rounding.
		ExeCanvas v_canvas = play(160, 200, 30, 0xFF00FF00, "", null);
		int v_w = v_canvas.getWidth();
		int v_h = v_canvas.getHeight();
		int[] v_box = redBox(v_canvas);
		assertEquals(0, v_box[0]);
		assertEquals(0, v_box[1]);
		assertEquals(40 * v_w / 160, v_box[2]);
		assertEquals(20 * v_h / 200, v_box[3], 1);

		// Align 1 centres horizontally at the top without scaling, so the box stays 40 wide; the
		// size read from the first canvas is reused.
		v_box = redBox(play(160, 200, 1, 0xFF00FF00, "", null));
		assertEquals((v_w - 160) / 2, v_box[0]);
		assertEquals(0, v_box[1]);
		assertEquals((v_w - 160) / 2 + 40, v_box[2]);

		// Align 8 centres on both axes without scaling.
		v_canvas = play(160, 200, 8, 0xFF00FF00, "", null);
		v_box = redBox(v_canvas);
		assertEquals((v_w - 160) / 2, v_box[0]);
		assertEquals((v_h - 200) / 2, v_box[1]);
		assertEquals((v_h - 200) / 2 + 20, v_box[3]);
		// a tap where the rectangle shows reaches it
		long v_t = SystemClock.uptimeMillis();
		v_canvas.dispatchTouchEvent(MotionEvent.obtain(v_t, v_t, MotionEvent.ACTION_DOWN, v_box[0] + 5, v_box[1] + 5, 0));
		v_canvas.dispatchTouchEvent(MotionEvent.obtain(v_t, v_t + 50, MotionEvent.ACTION_UP, v_box[0] + 5, v_box[1] + 5, 0));
		JmmDoc.idle(500);
		assertTrue(Screen.texts(v_canvas).toString(), Screen.texts(v_canvas).contains("yes"));
	}
}
