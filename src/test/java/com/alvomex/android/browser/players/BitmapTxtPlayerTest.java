/*
 * Builds a .jmf bitmap font in memory and checks that BitmapText draws its glyphs, wraps words to
 * the box width and keeps every line. font() writes a glyph table and a PNG strip. Each test plays
 * a document that names the font in _FNT and adds it as an asset, then draws the text view found
 * inside the TwoDScrollView.
 */
package com.alvomex.android.browser.players;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.alvomex.android.JmmDoc;
import com.alvomex.android.Screen;
import com.alvomex.android.browser.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

/** BitmapText elements: glyphs of a .jmf bitmap font named in the _FNT part, wrapped to the box. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapTxtPlayerTest {

	/** A .jmf font 8 px high: 'A' 4 px red, 'B' 6 px green, ' ' 2 px clear, in one PNG strip. */
	static byte[] font() throws Exception {
		// Columns 0-3 are red, 4-9 are green, and 10-11 are left transparent.
		Bitmap v_strip = Bitmap.createBitmap(12, 8, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 10; x++) {
			for (int y = 0; y < 8; y++) {
				v_strip.setPixel(x, y, x < 4 ? Color.RED : Color.GREEN);
			}
		}
		ByteArrayOutputStream v_png = new ByteArrayOutputStream();
		v_strip.compress(Bitmap.CompressFormat.PNG, 100, v_png);
		ByteArrayOutputStream v_bytes = new ByteArrayOutputStream();
		DataOutputStream v_out = new DataOutputStream(v_bytes);
		// Glyph count first, then each char and its width. The widths take the strip from the left
		// in table order, so B gets the 4 red columns, A the 6 green ones and space the 2 clear
		// ones.
		v_out.writeInt(3);
		v_out.writeChar('B');
		v_out.writeByte(4);
		v_out.writeChar('A');
		v_out.writeByte(6);
		v_out.writeChar(' ');
		v_out.writeByte(2);
		// The PNG's byte length comes before its bytes so a reader knows how many to take;
		// DataOutputStream writes it big-endian.
		v_out.writeInt(v_png.size());
		v_out.write(v_png.toByteArray());
		return v_bytes.toByteArray();
	}

	@Test
	public void bitmapTextDrawsGlyphsWrappedToItsBox() throws Exception {
		// The box is 13 px wide. 'BA' is 10 px and 'BA AB' would be 22, so the text breaks at each
		// space into three 8 px lines, 24 px in all.
		View v_canvas = new JmmDoc()
				.part("_FNT", new String[] {"pix"})
				.part("_C", new String[] {"BitmapText", "b1", "FontFamily:pix", "BA AB BA"})
				.part("_S", new String[] {"b1", "0,0,13,10,1,aap0"})
				.part("_T", new String[] {"par", "0:indefinite:1", "root", ""},
						new String[] {"b1", "0:indefinite:1", "e1", "root"})
				.asset("pix.jmf", font())
				.play().get().findViewById(R.id.root_exe_canvas);
		// The text view is the first child of the scroll view, which lets it grow past the 10 px
		// box.
		View v_text = ((ViewGroup) Screen.all(v_canvas, TwoDScrollView.class).get(0)).getChildAt(0);
		assertEquals(24, v_text.getHeight());
		Bitmap v_drawn = Bitmap.createBitmap(v_text.getWidth(), v_text.getHeight(), Bitmap.Config.ARGB_8888);
		v_text.draw(new Canvas(v_drawn));
		// lines "BA", "AB", "BA": B is the first 4 px of the strip (red), A the next 6 (green)
		assertEquals(Color.RED, v_drawn.getPixel(1, 2));
		assertEquals(Color.GREEN, v_drawn.getPixel(6, 2));
		// x 11 is beyond the 10 px of 'BA', so nothing is drawn there.
		assertEquals(0, v_drawn.getPixel(11, 2));
		// y 10 is on the second line, 'AB': x 1 falls in A (green) and x 7 in B (red).
		assertEquals(Color.GREEN, v_drawn.getPixel(1, 10));
		assertEquals(Color.RED, v_drawn.getPixel(7, 10));
		assertEquals(Color.RED, v_drawn.getPixel(1, 18));
	}

	@Test
	public void bitmapTextKeepsEveryLineOfALongText() throws Exception {
		StringBuilder v_lines = new StringBuilder("A");
		for (int i = 1; i < 130; i++) {
			v_lines.append("\nA");
		}
		// The box is still 10 px high, so any line dropped would shrink the height below 130 × 8.
		View v_canvas = new JmmDoc()
				.part("_FNT", new String[] {"pix"})
				.part("_C", new String[] {"BitmapText", "b1", "FontFamily:pix", v_lines.toString()})
				.part("_S", new String[] {"b1", "0,0,13,10,1,aap0"})
				.part("_T", new String[] {"par", "0:indefinite:1", "root", ""},
						new String[] {"b1", "0:indefinite:1", "e1", "root"})
				.asset("pix.jmf", font())
				.play().get().findViewById(R.id.root_exe_canvas);
		View v_text = ((ViewGroup) Screen.all(v_canvas, TwoDScrollView.class).get(0)).getChildAt(0);
		// 130 lines of 8 px
		assertEquals(1040, v_text.getHeight());
	}
}
