/*
 * Plays documents whose squares run modify actions on variables, then reads the resulting values
 * from Text and Variable actors. The cases cover appending, trimming and setting a string, adding,
 * subtracting and setting a number, options meant for the other variable type, a persistent
 * variable across two plays, and the system variables for screen size, time and HTTP status. Each
 * tap runs every action of one event in order, so a later action can read a value an earlier one
 * just set.
 */
package com.alvomex.android.browser.exedoc;

import static com.alvomex.android.browser.exedoc.PlayedDoc.FONT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alvomex.android.JmmDoc;
import com.alvomex.android.browser.DlJmmContentViewCtrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Document and system variables, and the action that modifies them. */
@RunWith(RobolectricTestRunner.class)
public class VarElementTest {

	@Test
	public void modifyActionChangesStringNumberAndPasswordVariables() {
		// s, n and p start as ab, 5 and pw, and the Variable actor v0 shows p. Each square's event
		// lists one action code per action, and the actions' arguments are joined by &av.
		PlayedDoc v_doc = new PlayedDoc(new JmmDoc()
				.part("_V", new String[] {"Var", "s", "0", "ab"}, new String[] {"Var", "n", "1", "5"},
						new String[] {"Var", "p", "2", "pw"})
				.part("_C", new String[] {"Text", "t0", FONT, "S{$s} N{$n} P{$p}"}, new String[] {"Variable", "v0", FONT, "", "p"},
						new String[] {"Rectangle", "r0", ""}, new String[] {"Rectangle", "r1", ""},
						new String[] {"Rectangle", "r2", ""})
				.part("_S", new String[] {"t0", "0,0,100,20,1"}, new String[] {"v0", "0,30,100,20,2"},
						new String[] {"r0", "0,400,40,40,3"}, new String[] {"r1", "50,400,40,40,3"},
						new String[] {"r2", "100,400,40,40,3"})
				.part("_T", new String[] {"par", "0:indefinite:1", "root", ""},
						new String[] {"t0", "0:indefinite:1", "e0", "root"},
						new String[] {"v0", "0:indefinite:1", "ev", "root"},
						new String[] {"r0", "0:indefinite:1", "e1", "root", "6&6&6:205$s>>0%cd&avn>>10%2&avp>>0%x"},
						new String[] {"r1", "0:indefinite:1", "e2", "root", "6&6:205$s>>2%&avn>>11%{$n}*3"},
						new String[] {"r2", "0:indefinite:1", "e3", "root", "6&6:205$s>>1%x{$n}&avn>>12%($n+3) mod 5"}));
		// The Variable actor masks the password, not the blank it pads the value with.
		assertEquals("Sab N5 Ppw| ** ", v_doc.texts());
		v_doc.tap(0);
		// r0 appends cd to s, takes 2 from n (5 → 3), and appends x to p.
		assertEquals("Sabcd N3 Ppwx", v_doc.texts().split("\\|")[0]);
		v_doc.tap(1);
		// r1 drops the last character of s (abcd → abc) and adds {$n}*3 to n: 3 + 3·3 = 12.
		assertEquals("Sabc N12 Ppwx", v_doc.texts().split("\\|")[0]);
		v_doc.tap(2);
		// s is set to x followed by n, which is still 12, giving x12. Only then is n set to (12 +
		// 3) mod 5 = 0.
		assertEquals("Sx12 N0 Ppwx", v_doc.texts().split("\\|")[0]);
	}

	@Test
	public void variableActorShowsTheValueAnotherElementsActionGivesItsVariable() {
		PlayedDoc v_doc = new PlayedDoc(new JmmDoc()
				.part("_V", new String[] {"Var", "nick", "0", "guest"}, new String[] {"Var", "score", "1", "5"})
				.part("_C", new String[] {"Variable", "v0", FONT, "", "nick"}, new String[] {"Variable", "v1", FONT, "", "score"},
						new String[] {"Rectangle", "r0", ""})
				.part("_S", new String[] {"v0", "0,0,100,20,1"}, new String[] {"v1", "0,30,100,20,2"},
						new String[] {"r0", "0,400,40,40,3"})
				.part("_T", new String[] {"par", "0:indefinite:1", "root", ""},
						new String[] {"v0", "0:indefinite:1", "e0", "root"},
						new String[] {"v1", "0:indefinite:1", "e1", "root"},
						new String[] {"r0", "0:indefinite:1", "e2", "root", "6&6:205$nick>>1%ann&avscore>>11%10"}));
		// Each Variable actor shows its value with one blank at each side.
		assertEquals(" guest | 5 ", v_doc.texts());
		v_doc.tap(0);
		// nick is replaced by ann, and 10 is added to score: 5 + 10 = 15.
		assertEquals(" ann | 15 ", v_doc.texts());
	}

	@Test
	public void modifyOptionsOfTheOtherTypeOrOnEmptyValuesChangeNothing() {
		// s is an empty string and n is a number variable holding x. r0 trims the empty s, adds to
		// the string s, and appends to the number n; r1 adds 4 to n.
		PlayedDoc v_doc = new PlayedDoc(new JmmDoc()
				.part("_V", new String[] {"Var", "s", "0", ""}, new String[] {"Var", "n", "1", "x"})
				.part("_C", new String[] {"Text", "t0", FONT, "S{$s} N{$n}"}, new String[] {"Rectangle", "r0", ""},
						new String[] {"Rectangle", "r1", ""})
				.part("_S", new String[] {"t0", "0,0,100,20,1"}, new String[] {"r0", "0,400,40,40,2"},
						new String[] {"r1", "50,400,40,40,2"})
				.part("_T", new String[] {"par", "0:indefinite:1", "root", ""},
						new String[] {"t0", "0:indefinite:1", "e0", "root"},
						new String[] {"r0", "0:indefinite:1", "e1", "root", "6&6&6:205$s>>2%&avs>>11%1&avn>>0%y"},
						new String[] {"r1", "0:indefinite:1", "e2", "root", "6:205$n>>11%4"}));
		v_doc.tap(0);
		// None of r0's three actions changes a value.
		assertEquals("S Nx", v_doc.texts());
		v_doc.tap(1);
		// Adding 4 to the value x gives 4.
		assertEquals("S N4", v_doc.texts());
	}

	private static JmmDoc persistentDoc() {
		// Only keep carries the persistent field. Both start at 5, and the square adds 10 to each.
		return new JmmDoc()
				.part("_V", new String[] {"Var", "keep", "1", "5", "persistent"}, new String[] {"Var", "lose", "1", "5"})
				.part("_C", new String[] {"Text", "t0", FONT, "K{$keep} L{$lose}"}, new String[] {"Rectangle", "r0", ""})
				.part("_S", new String[] {"t0", "0,0,100,20,1"}, new String[] {"r0", "0,400,40,40,2"})
				.part("_T", new String[] {"par", "0:indefinite:1", "root", ""},
						new String[] {"t0", "0:indefinite:1", "e0", "root"},
						new String[] {"r0", "0:indefinite:1", "e1", "root", "6&6:205$keep>>11%10&avlose>>11%10"});
	}

	@Test
	public void persistentVariableHasItsValueAgainAtTheNextStart() {
		PlayedDoc v_doc = new PlayedDoc(persistentDoc());
		assertEquals("K5 L5", v_doc.texts());
		v_doc.tap(0);
		assertEquals("K15 L15", v_doc.texts());
		// The first activity runs to its end before the same document is played again.
		v_doc.m_ctrl.pause().stop().destroy();

		// On the new start keep has kept 15, while lose is back to 5.
		assertEquals("K15 L5", new PlayedDoc(persistentDoc()).texts());
	}

	@Test
	public void systemVariablesShowScreenSizeTimeAndHttpStatus() {
		PlayedDoc v_doc = new PlayedDoc(new JmmDoc()
				.part("_C", new String[] {"Text", "t0", FONT, "W{$SysScreenWidth} H{$SysScreenHeight}"},
						new String[] {"Text", "t1", FONT, "{$SysTime.hour}:{$SysTime.minute}:{$SysTime.second}"},
						new String[] {"Text", "t2", FONT, "St{$SysHttpCnxStatus}"},
						new String[] {"Rectangle", "r0", ""}, new String[] {"Rectangle", "r1", ""})
				.part("_S", new String[] {"t0", "0,0,100,20,1"}, new String[] {"t1", "0,30,100,20,2"},
						new String[] {"t2", "0,60,100,20,3"},
						new String[] {"r0", "0,400,40,40,4"}, new String[] {"r1", "50,400,40,40,4"})
				.part("_T", new String[] {"par", "0:indefinite:1", "root", ""},
						new String[] {"t0", "0:indefinite:1", "e0", "root"},
						new String[] {"t1", "0:indefinite:1", "e1", "root"},
						new String[] {"t2", "0:indefinite:1", "e2", "root"},
						new String[] {"r0", "0:indefinite:1", "e3", "root", "13:205$SysTime"},
						new String[] {"r1", "0:indefinite:1", "e4", "root", "16:205$http://127.0.0.1/x.jmx"}));
		String[] v_texts = v_doc.texts().split("\\|");
		// The screen size variables match the canvas's own width and height.
		assertEquals("W" + v_doc.m_canvas.getWidth() + " H" + v_doc.m_canvas.getHeight(), v_texts[0]);
		assertTrue(v_texts[1], v_texts[1].matches("\\d\\d:\\d\\d:\\d\\d"));
		v_doc.run(1100);
		// 1.1 s later the time text is unchanged, so SysTime does not refresh by itself.
		assertEquals(v_texts[1], v_doc.texts().split("\\|")[1]);
		v_doc.tap(0);
		// r0's action refreshes SysTime. More than a second has passed since the first reading, so
		// the text changes.
		assertNotEquals(v_texts[1], v_doc.texts().split("\\|")[1]);

		v_doc.tap(1);
		// Right after the tap on r1 the status still reads 0, and a DlJmmContentViewCtrl activity
		// has been started.
		assertEquals("St0", v_doc.texts().split("\\|")[2]);
		Intent v_started = shadowOf(v_doc.m_app).getNextStartedActivity();
		assertEquals(DlJmmContentViewCtrl.class.getName(), v_started.getComponent().getClassName());
		// Handing RESULT_OK back to the activity sets the status to 200, which shows after a short
		// run.
		shadowOf(v_doc.m_app).receiveResult(v_started, Activity.RESULT_OK, new Intent());
		v_doc.run(20);
		assertEquals("St200", v_doc.texts().split("\\|")[2]);
	}
}
