/*
 * Drives the JM_Mobile app under Robolectric from its real launcher intent and checks three
 * things: what it plays, its menu and back key, and that a cut-short document plays nothing. In
 * the played document a tap on a drawn shape raises a label's count. Each test gets its activity
 * from start(), which runs the main looper for three seconds so that start-up work has run before
 * any view is searched.
 */
package com.alvomex.android.JM_Mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;


import com.alvomex.android.JmmDoc;
import com.alvomex.android.Screen;
import com.alvomex.android.browser.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

/** The JM_Mobile app's start: the launcher plays the bundled document Ctmanmobile.jmm. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JmmUserAppJM_MobileTest {

	/**
	 * Fails at once if the package's launch intent names another activity, so these tests cover
	 * the class the launcher really opens.
	 */
	static ActivityController<JmmUserAppJM_Mobile> start() {
		Context v_ctx = RuntimeEnvironment.getApplication();
		Intent v_launch = v_ctx.getPackageManager().getLaunchIntentForPackage(v_ctx.getPackageName());
		assertEquals(JmmUserAppJM_Mobile.class.getName(), v_launch.getComponent().getClassName());
		ActivityController<JmmUserAppJM_Mobile> v_ctrl =
				Robolectric.buildActivity(JmmUserAppJM_Mobile.class, v_launch).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return v_ctrl;
	}

	/**
	 * Matches on the simple class name only and returns the first hit in depth-first order, or
	 * null when nothing matches; hidden views and everything under them are never searched.
	 */
	static View find(View p_root, String p_simpleClassName) {
		for (View v_view : Screen.visibleViews(p_root)) {
			if (v_view.getClass().getSimpleName().equals(p_simpleClassName)) {
				return v_view;
			}
		}
		return null;
	}

	@Test
	public void startPlaysBundledDocumentAndTapChangesVariable() throws Exception {
		ActivityController<JmmUserAppJM_Mobile> v_ctrl = start();
		JmmUserAppJM_Mobile v_app = v_ctrl.get();
		// A dialog must have been created during start and be closed once the looper has run three
		// seconds; if none was created, getLatestDialog gives null and the test fails with an
		// exception rather than an assertion.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		View v_canvas = v_app.findViewById(R.id.root_exe_canvas);
		// Prints each visible view and writes target/screens/jm_mobile.png, so the screen can be
		// looked at when an assertion below fails.
		Screen.show(v_app, "jm_mobile");
		assertTrue(Screen.texts(v_canvas).toString(), Screen.texts(v_canvas).contains("Count: 0"));
		View v_shape = find(v_canvas, "GeometryView");
		assertNotNull(v_shape);

		// A down and an up at (5,5) of the shape, then 500 ms of looper time; afterwards the label
		// must read one more than before.
		JmmDoc.tap(v_shape);
		assertTrue(Screen.texts(v_canvas).toString(), Screen.texts(v_canvas).contains("Count: 1"));
	}

	@Test
	public void menuBackIsDisabledAndHomeAndBackKeyClose() {
		JmmUserAppJM_Mobile v_app = start().get();
		RoboMenu v_menu = new RoboMenu(v_app);
		v_app.onCreateOptionsMenu(v_menu);
		v_app.onPrepareOptionsMenu(v_menu);
		assertEquals(R.id.back_tlbar_item, v_menu.getItem(0).getItemId());
		assertFalse(v_menu.getItem(0).isEnabled());
		v_app.onOptionsItemSelected(v_menu.findItem(R.id.home_tlbar_item));
		assertTrue(v_app.isFinishing());

		JmmUserAppJM_Mobile v_other = start().get();
		// Both halves of the key press are sent and the looper is idled, so anything the key
		// handling posts has run before isFinishing is checked.
		v_other.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		v_other.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(v_other.isFinishing());
	}

	@Test
	public void truncatedDocumentLeavesActivityOpenWithNothingPlayed() {
		JmmDoc v_doc = new JmmDoc().part("_C", new String[] {"Text", "t1", "", "Hello"})
				.part("_S", new String[] {"t1", "0,0,100,20,1"})
				.part("_T", new String[] {"par", "0:indefinite:1", "root", ""},
						new String[] {"t1", "0:indefinite:1", "e1", "root"});
		byte[] v_full = v_doc.bytes();
		// Cutting 20 bytes removes the 6-byte "_EOD" end (2 length bytes plus 4 characters) and 14
		// bytes of the _T part: its "_EFP" and "root" strings (6 bytes each) and the last 2 bytes
		// of "e1". The part's length field still claims the full body.
		JmmDoc.App v_app = v_doc.play(Arrays.copyOf(v_full, v_full.length - 20)).get();
		// A cut document must not close the app, and nothing from it may reach the canvas.
		assertFalse(v_app.isFinishing());
		android.view.ViewGroup v_canvas = v_app.findViewById(R.id.root_exe_canvas);
		assertEquals(0, v_canvas.getChildCount());
	}
}
