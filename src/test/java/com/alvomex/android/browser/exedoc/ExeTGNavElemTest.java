/*
 * Plays documents with NAV_par groups, whose fifth field lists the keys they react to, and items
 * whose "@"-prefixed actions run when the centre key hits the focused item. Arrow keys move the
 * focus, and the result is read from the $log text. Taps on rectangles move the key focus on or
 * off a group, and the group started last gets the keys at first.
 */
package com.alvomex.android.browser.exedoc;

import static android.view.KeyEvent.KEYCODE_DPAD_CENTER;
import static android.view.KeyEvent.KEYCODE_DPAD_DOWN;
import static android.view.KeyEvent.KEYCODE_DPAD_LEFT;
import static android.view.KeyEvent.KEYCODE_DPAD_RIGHT;
import static android.view.KeyEvent.KEYCODE_DPAD_UP;
import static com.alvomex.android.browser.exedoc.PlayedDoc.FONT;
import static org.junit.Assert.assertEquals;

import com.alvomex.android.JmmDoc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** NAV_ groups: arrow keys move the focus among the items, the centre key runs the focused one. */
@RunWith(RobolectricTestRunner.class)
public class ExeTGNavElemTest {

	/**
	 * Sends each key code in turn through PlayedDoc.
	 */
	private static void keys(PlayedDoc p_doc, int... p_codes) {
		for (int v_code : p_codes) {
			p_doc.key(v_code);
		}
	}

	@Test
	public void arrowsMoveTheFocusAndCentreRunsTheFocusedItem() {
		PlayedDoc v_doc = new PlayedDoc(new JmmDoc()
				.part("_V", new String[] {"Var", "log", "0", ""})
				.part("_C", new String[] {"Text", "t0", FONT, "L{$log}"},
						new String[] {"Rectangle", "a1", ""}, new String[] {"Rectangle", "a2", ""},
						new String[] {"Rectangle", "a3", ""}, new String[] {"Rectangle", "b1", ""},
						new String[] {"Rectangle", "b2", ""}, new String[] {"Rectangle", "b3", ""},
						new String[] {"Rectangle", "b4", ""}, new String[] {"Rectangle", "r0", ""},
						new String[] {"Rectangle", "r1", ""}, new String[] {"Rectangle", "r2", ""})
				.part("_S", new String[] {"t0", "0,0,100,20,1"},
						new String[] {"a1", "0,100,20,20,1"}, new String[] {"a2", "25,100,20,20,1"},
						new String[] {"a3", "50,100,20,20,1"}, new String[] {"b1", "75,100,20,20,1"},
						new String[] {"b2", "100,100,20,20,1"}, new String[] {"b3", "125,100,20,20,1"},
						new String[] {"b4", "150,100,20,20,1"}, new String[] {"r0", "200,400,30,30,1"},
						new String[] {"r1", "240,400,30,30,1"}, new String[] {"r2", "280,400,30,30,1"})
				.part("_T", new String[] {"par", "0:indefinite:1", "root", ""},
						new String[] {"t0", "0:indefinite:1", "e0", "root"},
						new String[] {"NAV_par", "0:indefinite:1", "seqnav", "root", "VK_UP;VK_DOWN;VK_ENTER"},
						new String[] {"a1", "0:indefinite:1", "na1", "seqnav", "@6:log>>0%a"},
						new String[] {"a2", "0:indefinite:1", "na2", "seqnav", "@6:log>>0%b"},
						new String[] {"a3", "0:indefinite:1", "na3", "seqnav", "@6:log>>0%c"},
						new String[] {"NAV_par", "0:indefinite:1", "absnav", "root", "VK_LEFT;VK_RIGHT;VK_UP;VK_DOWN;VK_ENTER"},
						new String[] {"b1", "0:indefinite:1", "nb1", "absnav", "@6:log>>0%1[,nb2,nb3,]"},
						new String[] {"b2", "0:indefinite:1", "nb2", "absnav", "@6:log>>0%2[,,nb4,nb1]"},
						new String[] {"b3", "0:indefinite:1", "nb3", "absnav", "@6:log>>0%3[nb1,nb4,,]"},
						new String[] {"b4", "0:indefinite:1", "nb4", "absnav", "@6:log>>0%4[nb2,,,nb3]"},
						new String[] {"r0", "0:indefinite:1", "e1", "root", "9:205$seqnav"},
						new String[] {"r1", "0:indefinite:1", "e2", "root", "10:205$seqnav"},
						new String[] {"r2", "0:indefinite:1", "e3", "root", "9:205$absnav"}));
		// The group started last gets the keys: absolute moves to the neighbour the key names.
		keys(v_doc, KEYCODE_DPAD_CENTER, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER, KEYCODE_DPAD_DOWN,
				KEYCODE_DPAD_CENTER, KEYCODE_DPAD_LEFT, KEYCODE_DPAD_CENTER, KEYCODE_DPAD_UP, KEYCODE_DPAD_CENTER,
				KEYCODE_DPAD_LEFT, KEYCODE_DPAD_CENTER);
		// The bracket slots are up, right, down and left: from nb1, right goes to nb2, down to
		// nb4, left to nb3 and up to nb1, and left from nb1 is empty so focus stays there, giving
		// 1, 2, 4, 3, 1, 1.
		assertEquals("L124311", v_doc.texts());
		// Focused on (9), the sequential group gets them: next and previous, wrapping round.
		v_doc.tap(7);
		// From a1, down gives a2 ("b"); up goes back to a1, and up again wraps round to a3 ("c").
		keys(v_doc, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER, KEYCODE_DPAD_UP, KEYCODE_DPAD_UP, KEYCODE_DPAD_CENTER);
		assertEquals("L124311bc", v_doc.texts());
		// Focused off (10), it ignores them; focus on the other group (9) hands them back.
		v_doc.tap(8);
		// With seqnav focused off, neither group reacts.
		keys(v_doc, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER);
		assertEquals("L124311bc", v_doc.texts());
		v_doc.tap(9);
		// absnav still has its focus on nb1, so centre logs "1".
		keys(v_doc, KEYCODE_DPAD_CENTER);
		assertEquals("L124311bc1", v_doc.texts());
	}

	@Test
	public void anExclGroupItemTakesTheFocusAndRunsOnCentre() {
		// The excl group is itself the navigation item and carries the action; only c1 of its
		// children starts.
		PlayedDoc v_doc = new PlayedDoc(new JmmDoc()
				.part("_V", new String[] {"Var", "log", "0", ""})
				.part("_C", new String[] {"Text", "t0", FONT, "L{$log}"},
						new String[] {"Rectangle", "c1", ""}, new String[] {"Rectangle", "c2", ""})
				.part("_S", new String[] {"t0", "0,0,100,20,1"},
						new String[] {"c1", "0,100,20,20,1"}, new String[] {"c2", "25,100,20,20,1"})
				.part("_T", new String[] {"par", "0:indefinite:1", "root", ""},
						new String[] {"NAV_par", "0:indefinite:1", "nav", "root", "VK_UP;VK_DOWN;VK_ENTER"},
						new String[] {"excl", "0:indefinite:1", "x1", "nav", "@6:log>>0%x"},
						new String[] {"c1", "0:indefinite:1", "xc1", "x1"},
						new String[] {"c2", "indefinite:indefinite:1", "xc2", "x1"},
						new String[] {"t0", "0:indefinite:1", "e0", "root"}));
		keys(v_doc, KEYCODE_DPAD_CENTER);
		assertEquals("Lx", v_doc.texts());
	}
}
