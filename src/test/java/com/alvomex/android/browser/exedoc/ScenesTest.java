/*
 * Plays a document whose root excl holds a main group and two scenes. Each later _T part names a
 * scene and fills it. A square in each scene starts the next scene, and the test then goes back
 * with the toolbar Back item and with the Back key. Between the steps it checks the flip's waiting
 * view, the canvas's visibility, the rotation animation and whether Back is enabled.
 */
package com.alvomex.android.browser.exedoc;

import static com.alvomex.android.browser.exedoc.PlayedDoc.FONT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;

import com.alvomex.android.JmmDoc;
import com.alvomex.android.browser.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

/** Scenes: the _T parts after the first, the flip to them and the way back. */
@RunWith(RobolectricTestRunner.class)
public class ScenesTest {

	/**
	 * A fresh menu goes through create and then prepare, as the framework does, so the item's
	 * enabled state reflects the current scene history.
	 */
	private static boolean backEnabled(PlayedDoc p_doc) {
		RoboMenu v_menu = new RoboMenu(p_doc.m_app);
		p_doc.m_app.onCreateOptionsMenu(v_menu);
		p_doc.m_app.onPrepareOptionsMenu(v_menu);
		return v_menu.findItem(R.id.back_tlbar_item).isEnabled();
	}

	@Test
	public void startingScenesFlipsToThemAndBackReturns() {
		// sc1 and sc2 have an indefinite begin, so they play only when started. r0 in main starts
		// sc1, and r1 in sc1 starts sc2. Both squares share one position, and tap(0) hits
		// whichever one is shown.
		PlayedDoc v_doc = new PlayedDoc(new JmmDoc()
				.part("_C", new String[] {"Text", "t0", FONT, "Main"}, new String[] {"Text", "t1", FONT, "Scene1"},
						new String[] {"Text", "t2", FONT, "Scene2"},
						new String[] {"Rectangle", "r0", ""}, new String[] {"Rectangle", "r1", ""})
				.part("_S", new String[] {"t0", "0,0,100,20,1"}, new String[] {"t1", "0,30,100,20,1"},
						new String[] {"t2", "0,60,100,20,1"},
						new String[] {"r0", "0,400,40,40,2"}, new String[] {"r1", "0,400,40,40,2"})
				.part("_T", new String[] {"excl", "0:indefinite:1", "root", ""},
						new String[] {"par", "0:indefinite:1", "main", "root"},
						new String[] {"t0", "0:indefinite:1", "m0", "main"},
						new String[] {"r0", "0:indefinite:1", "m1", "main", "4:205$sc1"},
						new String[] {"par", "indefinite:indefinite:1", "sc1", "root"},
						new String[] {"par", "indefinite:indefinite:1", "sc2", "root"})
				.part("_T", new String[] {"sc1"},
						new String[] {"t1", "0:indefinite:1", "s10", "sc1"},
						new String[] {"r1", "0:indefinite:1", "s11", "sc1", "4:205$sc2"})
				.part("_T", new String[] {"sc2"},
						new String[] {"t2", "0:indefinite:1", "s20", "sc2"}));
		View v_waiting = v_doc.m_app.findViewById(R.id.jmm_content_waiting);
		View v_container = v_doc.m_app.findViewById(R.id.jmm_content_container);
		assertFalse(backEnabled(v_doc));

		v_doc.tap(0);
		// Right after the tap the waiting view covers the flip and the canvas is hidden.
		assertEquals(View.VISIBLE, v_waiting.getVisibility());
		assertEquals(View.GONE, v_doc.m_canvas.getVisibility());
		assertEquals("Scene1", v_doc.waitTexts("Scene1"));
		// Once 1.2 s have passed the flip is done, and the container still carries its
		// Rotate3dAnimation.
		v_doc.run(1200);
		assertEquals(View.GONE, v_waiting.getVisibility());
		assertEquals(View.VISIBLE, v_doc.m_canvas.getVisibility());
		assertTrue(v_container.getAnimation() instanceof Rotate3dAnimation);
		// Back stays disabled on the first scene reached from main and is enabled only after a
		// second scene was started.
		assertFalse(backEnabled(v_doc));

		v_doc.tap(0);
		assertEquals("Scene2", v_doc.waitTexts("Scene2"));
		assertTrue(backEnabled(v_doc));
		// The Back item returns from Scene2 to Scene1 and leaves Back disabled again.
		v_doc.m_app.onOptionsItemSelected(new RoboMenu(v_doc.m_app).add(0, R.id.back_tlbar_item, 0, "Back"));
		assertEquals("Scene1", v_doc.waitTexts("Scene1"));
		assertFalse(backEnabled(v_doc));

		v_doc.tap(0);
		assertEquals("Scene2", v_doc.waitTexts("Scene2"));
		// The Back key also returns one scene; pressed on Scene1 it finishes the activity.
		v_doc.key(KeyEvent.KEYCODE_BACK);
		assertEquals("Scene1", v_doc.waitTexts("Scene1"));
		v_doc.key(KeyEvent.KEYCODE_BACK);
		assertTrue(v_doc.m_app.isFinishing());
	}
}
