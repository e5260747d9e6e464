/*
 * Plays timeline documents whose elements carry event-action strings and checks, by the texts they
 * produce, that begin, end, pointer, tap and timer events run their actions. It also checks the
 * actions that start, stop, restart or exit, and those that pause and resume an element's timer.
 * Variables $log and $n collect the effects, and the test waits on PlayedDoc until the expected
 * text appears.
 */
package com.alvomex.android.browser.exedoc;

import static com.alvomex.android.browser.exedoc.PlayedDoc.FONT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alvomex.android.JmmDoc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Events on an element and the actions they run inside the document. */
@RunWith(RobolectricTestRunner.class)
public class ExeElemTest {

	@Test
	public void beginEndPointerAndTimerEventsRunTheirActions() {
		// t2's timer adds 1 to $n; t3 logs B at begin and E at its end after 1500; r0 logs P, R
		// and, on a tap, C together with a second action joined by '&'.
		PlayedDoc v_doc = new PlayedDoc(new JmmDoc()
				.part("_V", new String[] {"Var", "log", "0", ""}, new String[] {"Var", "n", "1", "0"})
				.part("_C", new String[] {"Text", "t1", FONT, "L{$log}"}, new String[] {"Text", "t2", FONT, "N{$n}"},
						new String[] {"Text", "t3", FONT, "Short"}, new String[] {"Rectangle", "r0", ""})
				.part("_S", new String[] {"t1", "0,0,100,20,1"}, new String[] {"t2", "0,30,100,20,2"},
						new String[] {"t3", "0,60,100,20,3"}, new String[] {"r0", "0,400,40,40,4"})
				.part("_T", new String[] {"par", "0:indefinite:1", "root", ""},
						new String[] {"t1", "0:indefinite:1", "e1", "root"},
						new String[] {"t2", "0:indefinite:1", "e2", "root", "6:206$1500,100$n>>11%1"},
						new String[] {"t3", "0:1500:1", "e3", "root", "6:200$log>>0%B", "6:201$log>>0%E"},
						new String[] {"r0", "0:indefinite:1", "e0", "root", "6:202$log>>0%P", "6:203$log>>0%R",
								"6&6:205$log>>0%C&avn>>12%100"}));
		// Right after start the log holds B only and the counter is still 0.
		assertEquals("LB|N0|Short", v_doc.texts());
		// Once t3 has ended it logs E and is no longer shown, and the counter reaches 3 to 9.
		assertTrue(v_doc.waitTexts("LBE\\|N[3-9]").startsWith("LBE|"));
		v_doc.tap(0);
		// The tap logs P, C and R in that order, and the counter text now starts with N10.
		assertTrue(v_doc.texts(), v_doc.texts().startsWith("LBEPCR|N10"));
		// The counter keeps climbing after the tap.
		assertTrue(v_doc.waitTexts("LBEPCR\\|N10[3-9]").startsWith("LBEPCR|N10"));
	}

	@Test
	public void startStopRestartAndExitActions() {
		PlayedDoc v_doc = new PlayedDoc(new JmmDoc()
				.part("_V", new String[] {"Var", "log", "0", ""})
				.part("_C", new String[] {"Text", "t1", FONT, "X1"}, new String[] {"Text", "t2", FONT, "X2"},
						new String[] {"Text", "t3", FONT, "Q1"}, new String[] {"Text", "t4", FONT, "Q2"},
						new String[] {"Text", "t5", FONT, "L{$log}"},
						new String[] {"Rectangle", "r0", ""}, new String[] {"Rectangle", "r1", ""},
						new String[] {"Rectangle", "r2", ""}, new String[] {"Rectangle", "r3", ""})
				.part("_S", new String[] {"t1", "0,0,100,20,1"}, new String[] {"t2", "0,30,100,20,2"},
						new String[] {"t3", "0,60,100,20,3"}, new String[] {"t4", "0,90,100,20,4"},
						new String[] {"t5", "0,120,100,20,5"},
						new String[] {"r0", "0,400,40,40,6"}, new String[] {"r1", "50,400,40,40,6"},
						new String[] {"r2", "100,400,40,40,6"}, new String[] {"r3", "150,400,40,40,6"})
				.part("_T", new String[] {"par", "0:indefinite:1", "root", ""},
						new String[] {"excl", "0:indefinite:1", "x", "root"},
						new String[] {"t1", "0:indefinite:1", "x1", "x"},
						new String[] {"t2", "indefinite:indefinite:1", "x2", "x"},
						new String[] {"seq", "0:indefinite:1", "q", "root"},
						new String[] {"t3", "0:indefinite:1", "q1", "q", "6:201$log>>0%E"},
						new String[] {"t4", "0:indefinite:1", "q2", "q"},
						new String[] {"t5", "0:indefinite:1", "l", "root"},
						new String[] {"r0", "0:indefinite:1", "e0", "root", "4:205$x2"},
						new String[] {"r1", "0:indefinite:1", "e1", "root", "3:205$q1"},
						new String[] {"r2", "0:indefinite:1", "e2", "root", "0:205$x1"},
						new String[] {"r3", "0:indefinite:1", "e3", "root", "7:205$"}));
		// The excl group x shows only its first child, and the seq group q shows q1.
		assertEquals("X1|Q1|L", v_doc.texts());
		// r0 starts x2, which replaces x1 in the excl group.
		v_doc.tap(0);
		assertEquals("X2|Q1|L", v_doc.texts());
		// r1 acts on q1: it ends, logging E, and the sequence moves on to q2.
		v_doc.tap(1);
		assertEquals("X2|Q2|LE", v_doc.texts());
		// After r2's tap both groups show their first children again, while $log keeps "E".
		v_doc.tap(2);
		assertEquals("X1|Q1|LE", v_doc.texts());
		v_doc.tap(3);
		// r3's action, with an empty target, finishes the activity.
		assertTrue(v_doc.m_app.isFinishing());
	}

	@Test
	public void pauseStopsAndResumeRestartsTheTimerEvent() {
		PlayedDoc v_doc = new PlayedDoc(new JmmDoc()
				.part("_V", new String[] {"Var", "n", "1", "0"})
				.part("_C", new String[] {"Text", "t1", FONT, "N{$n}"},
						new String[] {"Rectangle", "r0", ""}, new String[] {"Rectangle", "r1", ""})
				.part("_S", new String[] {"t1", "0,0,100,20,1"},
						new String[] {"r0", "0,400,40,40,2"}, new String[] {"r1", "50,400,40,40,2"})
				.part("_T", new String[] {"par", "0:indefinite:1", "root", ""},
						new String[] {"t1", "0:indefinite:1", "e1", "root", "6:206$0,100$n>>11%1"},
						new String[] {"r0", "0:indefinite:1", "e0", "root", "32:205$e1"},
						new String[] {"r1", "0:indefinite:1", "e2", "root", "33:205$e1"}));
		// The timer has no delay, so the counter rises at once; the wait makes sure it runs before
		// the pause.
		v_doc.waitTexts("N[3-9]");
		v_doc.tap(0);
		String v_paused = v_doc.texts();
		// 400 ms later the text is unchanged, so the timer stopped while paused.
		v_doc.run(400);
		assertEquals(v_paused, v_doc.texts());
		v_doc.tap(1);
		// After resuming, the counter climbs again until it reaches two digits.
		assertTrue(v_doc.waitTexts("N\\d\\d").matches("N\\d\\d"));
	}
}
