/*
 * Stores generated documents through the DlJmmContentViewCtrlTest helpers, then plays them in
 * JmmContenActivity. The tests check the splash dialog, an image resource loaded from the store, a
 * scene switch on a tap, stepping back by menu item and back key, and closing by home or for an id
 * that is not stored. A hyperlink action starts DlJmmContentViewCtrl for a result, and the
 * document it downloads is then played. Tests find views through Screen and idle the main looper
 * after input so the document's actions run.
 */
package com.alvomex.android.browser.exedoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.alvomex.android.DocServer;
import com.alvomex.android.JmmDoc;
import com.alvomex.android.Screen;
import com.alvomex.android.browser.DlJmmContentViewCtrl;
import com.alvomex.android.browser.DlJmmContentViewCtrlTest;
import com.alvomex.android.browser.R;
import com.alvomex.android.browser.database.JmmDocDatabaseMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

/** Playing a stored document in JmmContenActivity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JmmContenActivityTest {

	/** A document whose red square runs p_event on a tap ("code:205$target"), and whose scene "sc2" shows a text. */
	public static JmmDoc doc(String p_event) {
		// In the timeline, excl "main" plays sc1 at once and leaves sc2 unstarted; each later _T
		// part starts with a one-field row naming the scene whose rows follow.
		return new JmmDoc(DlJmmContentViewCtrlTest.GEN, "<root><appTitle>Shop</appTitle></root>")
				.part("_C", new String[] {"Text", "t1", "FontSize:MEDIUM;LinePaint:000000", "Status {$SysHttpCnxStatus}"},
						new String[] {"Image", "i1", "FileName:Res/pic.png"},
						new String[] {"Rectangle", "r1", "FillPaint:FF0000"},
						new String[] {"Text", "t2", "FontSize:MEDIUM;LinePaint:000000", "Scene two"})
				.part("_S", new String[] {"t1", "10,10,300,40,1"}, new String[] {"i1", "10,60,80,60,0"},
						new String[] {"r1", "10,150,100,100,0"}, new String[] {"t2", "10,300,300,40,1"})
				.part("_T", new String[] {"par", "0:indefinite:1", "root", ""},
						new String[] {"excl", "0:indefinite:1", "main", "root"},
						new String[] {"par", "0:indefinite:1", "sc1", "main"},
						new String[] {"par", "indefinite:indefinite:1", "sc2", "main"})
				.part("_T", new String[] {"sc1"}, new String[] {"t1", "0:indefinite:1", "e1", "sc1"},
						new String[] {"i1", "0:indefinite:1", "e2", "sc1"},
						new String[] {"r1", "0:indefinite:1", "e3", "sc1", p_event})
				.part("_T", new String[] {"sc2"}, new String[] {"t2", "0:indefinite:1", "e4", "sc2"});
	}

	/** Taps the red square of a playing document. */
	public static void tapSquare(JmmContenActivity p_player) {
		// Keeps the last visible GeometryView in the order Screen returns them; one must be
		// visible.
		View v_square = null;
		for (View v_view : Screen.visibleViews(p_player.findViewById(R.id.root_exe_canvas))) {
			if (v_view.getClass().getSimpleName().equals("GeometryView")) {
				v_square = v_view;
			}
		}
		long v_t = SystemClock.uptimeMillis();
		v_square.dispatchTouchEvent(MotionEvent.obtain(v_t, v_t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		v_square.dispatchTouchEvent(MotionEvent.obtain(v_t, v_t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		// Two seconds of main-looper idling let the tap's action and any scene change run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	public static List<String> texts(JmmContenActivity p_player) {
		return Screen.texts(p_player.findViewById(R.id.root_exe_canvas));
	}

	@Test
	public void storedDocumentShowsSplashPlaysResourceAndSceneFromStore() throws Exception {
		int v_id;
		try (DocServer v_server = new DocServer()) {
			// The server is closed before playing, so the document and its picture must come from
			// the store.
			v_id = DlJmmContentViewCtrlTest.store(v_server, doc("4:205$sc2"));
		}
		JmmContenActivity v_player = DlJmmContentViewCtrlTest.play(v_id);

		ImageView v_splash = ShadowDialog.getLatestDialog().findViewById(R.id.splashscreen);
		// The splash image has a height of 30 and its dialog is already dismissed.
		assertEquals(30, ((BitmapDrawable) v_splash.getDrawable()).getBitmap().getHeight());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		ImageView v_image = null;
		for (View v_view : Screen.visibleViews(v_player.findViewById(R.id.root_exe_canvas))) {
			if (v_view instanceof ImageView) {
				v_image = (ImageView) v_view;
			}
		}
		// The image is drawn from the stored Res/pic.png.
		assertNotNull(v_image.getDrawable());
		assertFalse(texts(v_player).toString(), texts(v_player).contains("Scene two"));
		Screen.show(v_player, "stored_document");

		tapSquare(v_player);
		// The square's action starts sc2 in "main", so "Scene two" now shows.
		assertTrue(texts(v_player).toString(), texts(v_player).contains("Scene two"));
	}

	@Test
	public void menuBackAndBackKeyStepBackAndHomeCloses() throws Exception {
		int v_id;
		try (DocServer v_server = new DocServer()) {
			v_id = DlJmmContentViewCtrlTest.store(v_server, doc("4:205$sc2"));
		}
		JmmContenActivity v_player = DlJmmContentViewCtrlTest.play(v_id);
		RoboMenu v_menu = new RoboMenu(v_player);
		v_player.onCreateOptionsMenu(v_menu);
		v_player.onPrepareOptionsMenu(v_menu);
		assertEquals(R.id.back_tlbar_item, v_menu.getItem(0).getItemId());
		// Before any scene change there is nothing to step back to, so the back item is disabled.
		assertFalse(v_menu.getItem(0).isEnabled());

		tapSquare(v_player);
		v_player.onPrepareOptionsMenu(v_menu);
		assertTrue(v_menu.getItem(0).isEnabled());
		v_player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		v_player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// The back key pair steps back to sc1 without finishing the activity, and the back item is
		// disabled again.
		assertFalse(texts(v_player).toString(), texts(v_player).contains("Scene two"));
		assertFalse(v_player.isFinishing());
		v_player.onPrepareOptionsMenu(v_menu);
		assertFalse(v_menu.getItem(0).isEnabled());

		tapSquare(v_player);
		// The menu's back item steps back the same way as the back key.
		v_player.onOptionsItemSelected(v_menu.findItem(R.id.back_tlbar_item));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(texts(v_player).toString(), texts(v_player).contains("Scene two"));

		v_player.onOptionsItemSelected(v_menu.findItem(R.id.home_tlbar_item));
		assertTrue(v_player.isFinishing());
	}

	@Test
	public void idThatIsNotStoredCloses() {
		JmmDocDatabaseMgr.init(RuntimeEnvironment.getApplication());
		// No init happens in a store helper here, so it runs first; id 987654 is not stored and
		// the activity finishes.
		assertTrue(DlJmmContentViewCtrlTest.play(987654).isFinishing());
	}

	@Test
	public void hyperlinkActionDownloadsLinkedDocumentAndPlaysIt() throws Exception {
		try (DocServer v_server = new DocServer()) {
			v_server.put("/other/next.jmm", DlJmmContentViewCtrlTest.doc(DlJmmContentViewCtrlTest.GEN, "Next", "Linked").bytes());
			// Action 8 with a URL target is the hyperlink; the server stays open because the
			// linked document is fetched during the test.
			int v_id = DlJmmContentViewCtrlTest.store(v_server, doc("8:205$" + v_server.url("/other/next.jmm")));
			JmmContenActivity v_player = DlJmmContentViewCtrlTest.play(v_id);
			tapSquare(v_player);

			IntentForResult v_request = shadowOf(v_player).getNextStartedActivityForResult();
			assertEquals(0, v_request.requestCode);
			assertEquals(DlJmmContentViewCtrl.class.getName(), v_request.intent.getComponent().getClassName());
			// Request code 0, and the gotten-type extra is 1 for a link followed from a playing
			// document.
			assertEquals(1, v_request.intent.getIntExtra("com.alvomex.android.browser.database.jmmdoc.gotten.type", 0));
			DlJmmContentViewCtrl v_dl = DlJmmContentViewCtrlTest.download(v_request.intent);
			Intent v_play = shadowOf(v_dl).getNextStartedActivity();
			// The intent the downloader starts is the one that plays the linked document; 3
			// seconds of idling let it load.
			JmmContenActivity v_linked = Robolectric.buildActivity(JmmContenActivity.class, v_play).setup().get();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			assertTrue(texts(v_linked).toString(), texts(v_linked).contains("Linked"));
		}
	}
}
