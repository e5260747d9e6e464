/*
 * Plays a document with four shapes through JmmDoc, draws each GeometryView into its own bitmap,
 * and checks chosen pixels for fill color, line color and transparency. drawnShapes returns the
 * bitmaps in the order Screen.visibleViews yields the views. The asserts index them as r1 to r4,
 * so the test depends on that order matching the _S and _T entries.
 */
package com.alvomex.android.browser.players;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.alvomex.android.JmmDoc;
import com.alvomex.android.Screen;
import com.alvomex.android.browser.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** Shapes drawn by GeoPlayer with their fill and line paints. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GeoPlayerTest {

	/**
	 * Views are matched by simple class name rather than by type. Each bitmap is exactly the size
	 * of its view, so every pixel coordinate in the asserts is local to one shape.
	 */
	static List<Bitmap> drawnShapes(View p_canvas) {
		List<Bitmap> v_list = new ArrayList<Bitmap>();
		for (View v_view : Screen.visibleViews(p_canvas)) {
			if (v_view.getClass().getSimpleName().equals("GeometryView")) {
				// A new ARGB_8888 bitmap starts fully transparent, so any pixel the view does not
				// paint reads 0, which the corner asserts rely on.
				Bitmap v_bitmap = Bitmap.createBitmap(v_view.getWidth(), v_view.getHeight(), Bitmap.Config.ARGB_8888);
				v_view.draw(new Canvas(v_bitmap));
				v_list.add(v_bitmap);
			}
		}
		return v_list;
	}

	@Test
	public void shapesAreDrawnWithFillLineAndLineWidth() {
		View v_canvas = new JmmDoc()
				.part("_C", new String[] {"Rectangle", "r1", "FillPaint:FF0000;LinePaint:000000;LineWidth:4"},
						new String[] {"RoundRectangle", "r2", "FillPaint:00FF00;ArcWidth:30;ArcHeight:30"},
						new String[] {"Ellipse", "r3", "FillPaint:0000FF"},
						new String[] {"GeoForm", "r4", "FormType:7;LinePaint:FF00FF;LineWidth:2"})
				.part("_S", new String[] {"r1", "0,0,60,40,1,aap0"}, new String[] {"r2", "0,50,60,40,2,aap0"},
						new String[] {"r3", "0,100,60,40,3,aap0"}, new String[] {"r4", "0,150,60,40,4,aap0"})
				.part("_T", new String[] {"par", "0:indefinite:1", "root", ""},
						new String[] {"r1", "0:indefinite:1", "e1", "root"},
						new String[] {"r2", "0:indefinite:1", "e2", "root"},
						new String[] {"r3", "0:indefinite:1", "e3", "root"},
						new String[] {"r4", "0:indefinite:1", "e4", "root"})
				.play().get().findViewById(R.id.root_exe_canvas);
		List<Bitmap> v_shapes = drawnShapes(v_canvas);
		assertEquals(4, v_shapes.size());
		Bitmap v_rect = v_shapes.get(0);
		// For the 60x40 rectangle, (30,20) is the centre and must carry the red fill.
		assertEquals(Color.RED, v_rect.getPixel(30, 20));
		// With LineWidth 4, x=4 must be black while x=1 stays transparent, so the asserts require
		// the line to be drawn inside the view bounds rather than on its edge.
		assertEquals(Color.BLACK, v_rect.getPixel(4, 20));
		assertEquals(0, v_rect.getPixel(1, 20));
		Bitmap v_round = v_shapes.get(1);
		assertEquals(Color.GREEN, v_round.getPixel(30, 20));
		// (30,1) sits on the top edge midway, where the 30-wide arc does not reach, so the fill
		// runs right up to the edge there.
		assertEquals(Color.GREEN, v_round.getPixel(30, 1));
		// (2,2) lies in the corner that the rounded arc cuts away.
		assertEquals(0, v_round.getPixel(2, 2));
		Bitmap v_oval = v_shapes.get(2);
		assertEquals(Color.BLUE, v_oval.getPixel(30, 20));
		// (6,4) is outside the ellipse inscribed in the 60x40 box.
		assertEquals(0, v_oval.getPixel(6, 4));
		Bitmap v_triangle = v_shapes.get(3);
		// The entry has a LinePaint but no FillPaint, so the asserts expect line color near the
		// top centre, no fill at the centre and nothing in the lower left.
		assertEquals(Color.MAGENTA, v_triangle.getPixel(30, 2));
		assertEquals(0, v_triangle.getPixel(30, 20));
		assertEquals(0, v_triangle.getPixel(4, 35));
	}
}
