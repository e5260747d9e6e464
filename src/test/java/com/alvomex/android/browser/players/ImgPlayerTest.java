/*
 * Checks that Image elements get their bitmaps from three sources: a document asset, a blob stored
 * through JmmDocDatabaseMgr under a resource name, and an HTTP URL served by a local DocServer.
 * Each source is a solid PNG of a different color, so one pixel shows which source was used. The
 * HTTP picture arrives asynchronously, so the test polls until the view has a drawable, then
 * checks that the bitmap is the one held in ImgFactory.image_cache under the URL.
 */
package com.alvomex.android.browser.players;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.alvomex.android.DocServer;
import com.alvomex.android.JmmDoc;
import com.alvomex.android.Screen;
import com.alvomex.android.browser.R;
import com.alvomex.android.browser.database.JmmDocDatabaseMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.util.List;

/** Image elements: pictures from assets, from the store and from an http URL. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImgPlayerTest {

	/**
	 * Renders a solid-color bitmap and encodes it as PNG. The quality argument of 100 is ignored
	 * because PNG is lossless.
	 */
	static byte[] png(int p_w, int p_h, int p_color) {
		Bitmap v_bitmap = Bitmap.createBitmap(p_w, p_h, Bitmap.Config.ARGB_8888);
		v_bitmap.eraseColor(p_color);
		ByteArrayOutputStream v_out = new ByteArrayOutputStream();
		v_bitmap.compress(Bitmap.CompressFormat.PNG, 100, v_out);
		return v_out.toByteArray();
	}

	/**
	 * Assumes the view holds a BitmapDrawable. Any other drawable throws ClassCastException, and a
	 * view with no drawable throws a NullPointerException.
	 */
	static Bitmap shown(ImageView p_view) {
		return ((BitmapDrawable) p_view.getDrawable()).getBitmap();
	}

	@Test
	public void imagesComeFromAssetsStoreAndHttp() throws Exception {
		// The database manager is initialised before sharedMgr is called on the next lines.
		JmmDocDatabaseMgr.init(RuntimeEnvironment.getApplication());
		// The row is registered under the same Res/ name that i2's FileName uses, which is how the
		// stored blob reaches that element.
		int v_resId = (int) JmmDocDatabaseMgr.sharedMgr().insertResOfDoc(-1, "Res/stored.png");
		JmmDocDatabaseMgr.sharedMgr().setBlobDataForRes(v_resId, png(12, 6, Color.GREEN));
		// try-with-resources keeps the server up for all the asserts and closes it afterwards.
		try (DocServer v_server = new DocServer()) {
			String v_url = v_server.put("/remote.png", png(14, 7, Color.BLUE)).url("/remote.png");
			View v_canvas = new JmmDoc()
					.part("_C", new String[] {"Image", "i1", "FileName:Res/pic.png", "fit:rescaling"},
							new String[] {"Image", "i2", "FileName:Res/stored.png"},
							new String[] {"Image", "i3", "FileName:" + v_url})
					.part("_S", new String[] {"i1", "0,0,40,20,1,aap0"}, new String[] {"i2", "0,30,40,20,1,aap0"},
							new String[] {"i3", "0,60,40,20,1,aap0"})
					.part("_T", new String[] {"par", "0:indefinite:1", "root", ""},
							new String[] {"i1", "0:indefinite:1", "e1", "root"},
							new String[] {"i2", "0:indefinite:1", "e2", "root"},
							new String[] {"i3", "0:indefinite:1", "e3", "root"})
					.asset("pic.png", png(10, 5, Color.RED))
					.play().get().findViewById(R.id.root_exe_canvas);
			List<ImageView> v_images = Screen.all(v_canvas, ImageView.class);
			assertEquals(3, v_images.size());
			assertEquals(Color.RED, shown(v_images.get(0)).getPixel(0, 0));
			// The "fit:rescaling" style on i1 is expected to become FIT_XY.
			assertEquals(ImageView.ScaleType.FIT_XY, v_images.get(0).getScaleType());
			assertEquals(Color.GREEN, shown(v_images.get(1)).getPixel(0, 0));
			// Loops at most 50 times, each a 100 ms sleep plus 100 ms of idling, giving the
			// download and its posted result about 10 s to appear.
			for (int i = 0; i < 50 && v_images.get(2).getDrawable() == null; i++) {
				Thread.sleep(100);
				JmmDoc.idle(100);
			}
			assertNotNull(v_images.get(2).getDrawable());
			assertEquals(Color.BLUE, shown(v_images.get(2)).getPixel(0, 0));
			// assertSame checks that the view and the cache share one bitmap instance, not just
			// equal pixels.
			assertSame(shown(v_images.get(2)), ImgFactory.image_cache.get(v_url));
			// 60 is the y of i3 in its _S rectangle.
			assertEquals(60, v_images.get(2).getTop());
		}
	}
}
