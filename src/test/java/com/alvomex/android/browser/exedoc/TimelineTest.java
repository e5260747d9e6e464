/*
 * Plays documents whose _T rows give each element a begin, a duration and a repeat count, and
 * reads the canvas texts as time passes. The tests cover seq children following each other, an
 * excl child replacing its sibling, late begins, repeats and a root that runs again, indefinite
 * begins started by an action, a condition on a variable, and a restart at a seq child. Waits go
 * through PlayedDoc, which moves real and looper time together, so the timings are bounds checked
 * within a 5 s limit.
 */
package com.alvomex.android.browser.exedoc;

import static com.alvomex.android.browser.exedoc.PlayedDoc.FONT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alvomex.android.JmmDoc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Time groups, begin, duration and repeat counts, conditions and the root's restart. */
@RunWith(RobolectricTestRunner.class)
public class TimelineTest {

	@Test
	public void seqExclAndParPlayTheirChildrenInTime() {
		// Inside seq q, tb starts when ta's 1500 ms end. Inside excl x, tx2 begins at 1500 and
		// displaces tx1. tl sits directly under the par root and begins at 3000.
		PlayedDoc v_doc = new PlayedDoc(new JmmDoc()
				.part("_C", new String[] {"Text", "ta", FONT, "A"}, new String[] {"Text", "tb", FONT, "B"},
						new String[] {"Text", "tx1", FONT, "X1"}, new String[] {"Text", "tx2", FONT, "X2"},
						new String[] {"Text", "tl", FONT, "Late"})
				.part("_S", new String[] {"ta", "0,0,100,20,1"}, new String[] {"tb", "0,30,100,20,2"},
						new String[] {"tx1", "0,60,100,20,3"}, new String[] {"tx2", "0,90,100,20,4"},
						new String[] {"tl", "0,120,100,20,5"})
				.part("_T", new String[] {"par", "0:indefinite:1", "root", ""},
						new String[] {"seq", "0:indefinite:1", "q", "root"},
						new String[] {"ta", "0:1500:1", "ea", "q"},
						new String[] {"tb", "0:infinite:1", "eb", "q"},
						new String[] {"excl", "0:indefinite:1", "x", "root"},
						new String[] {"tx1", "0:indefinite:1", "ex1", "x"},
						new String[] {"tx2", "1500:indefinite:1", "ex2", "x"},
						new String[] {"tl", "3000:indefinite:1", "el", "root"}));
		// At the start only the first seq child and the first excl child show.
		assertEquals("A|X1", v_doc.texts());
		// At 1.5 s ta ends and tb follows in the seq, while tx2's start stops tx1.
		assertEquals("B|X2", v_doc.waitTexts("B\\|X2"));
		assertEquals("B|X2|Late", v_doc.waitTexts("B\\|X2\\|Late"));
	}

	@Test
	public void repeatCountsAndTheRootStartingAgain() {
		// rep = 3 is read as the repeat count of thrice. Each play of thrice and of always runs an
		// action on n or m, and the root's own action works on r.
		PlayedDoc v_doc = new PlayedDoc(new JmmDoc()
				.part("_V", new String[] {"Var", "rep", "1", "3"}, new String[] {"Var", "r", "1", "0"},
						new String[] {"Var", "n", "1", "0"}, new String[] {"Var", "m", "1", "0"})
				.part("_C", new String[] {"Text", "t", FONT, "R{$r} N{$n}"}, new String[] {"Text", "u", FONT, "M{$m}"})
				.part("_S", new String[] {"t", "0,0,100,20,1"}, new String[] {"u", "0,30,100,20,2"})
				.part("_T", new String[] {"par", "0:2000:1", "root", "", "6:200$r>>11%1"},
						new String[] {"t", "0:indefinite:1", "et", "root"},
						new String[] {"u", "0:indefinite:1", "eu", "root"},
						new String[] {"", "0:100:{$rep}", "thrice", "root", "6:200$n>>11%1"},
						new String[] {"", "0:100:infinite", "always", "root", "6:200$m>>11%1"}));
		// After thrice's three repeats n is 3 and the root's action has run once. always never
		// stops, so by then it has counted at least 6.
		assertTrue(v_doc.waitTexts("R1 N3\\|M([6-9]|1\\d)").startsWith("R1 N3"));
		// After its 2000 ms the root plays again. r reaches 2, and thrice repeats three more
		// times, taking n to 6.
		assertTrue(v_doc.waitTexts("R2 N6\\|.*").startsWith("R2 N6"));
	}

	@Test
	public void indefiniteBeginWaitsForStartAndConditionFollowsItsVariable() {
		// es and eo have an indefinite begin, so only r0 and r3 start them. tc's condition $n>1
		// follows n: r1 raises n by 1 and r2 lowers it by 1.
		PlayedDoc v_doc = new PlayedDoc(new JmmDoc()
				.part("_V", new String[] {"Var", "n", "1", "0"})
				.part("_C", new String[] {"Text", "ts", FONT, "Started"}, new String[] {"Text", "tc", FONT, "Big {$n}"},
						new String[] {"Text", "to", FONT, "Other"},
						new String[] {"Rectangle", "r0", ""}, new String[] {"Rectangle", "r1", ""},
						new String[] {"Rectangle", "r2", ""}, new String[] {"Rectangle", "r3", ""})
				.part("_S", new String[] {"ts", "0,0,100,20,1"}, new String[] {"tc", "0,30,100,20,2"},
						new String[] {"to", "0,60,100,20,3"},
						new String[] {"r0", "0,400,40,40,4"}, new String[] {"r1", "50,400,40,40,4"},
						new String[] {"r2", "100,400,40,40,4"}, new String[] {"r3", "150,400,40,40,4"})
				.part("_T", new String[] {"par", "0:indefinite:1", "root", ""},
						new String[] {"excl", "0:indefinite:1", "x", "root"},
						new String[] {"par", "0:indefinite:1", "main", "x"},
						new String[] {"ts", "indefinite:indefinite:1", "es", "main"},
						new String[] {"tc", "0:indefinite:1:$n>1", "ec", "main"},
						new String[] {"to", "indefinite:indefinite:1", "eo", "x"},
						new String[] {"r0", "0:indefinite:1", "e0", "root", "4:205$es"},
						new String[] {"r1", "0:indefinite:1", "e1", "root", "6:205$n>>11%1"},
						new String[] {"r2", "0:indefinite:1", "e2", "root", "6:205$n>>10%1"},
						new String[] {"r3", "0:indefinite:1", "e3", "root", "4:205$eo"}));
		// n goes from 0 to 1, and the condition stays false, so nothing is shown.
		v_doc.tap(1);
		assertEquals("", v_doc.texts());
		// n is 2, so tc plays and shows the new value.
		v_doc.tap(1);
		assertEquals("Big 2", v_doc.texts());
		// n falls back to 1, and tc disappears.
		v_doc.tap(2);
		assertEquals("", v_doc.texts());
		v_doc.tap(1);
		assertEquals("Big 2", v_doc.texts());
		// r0 starts es beside tc.
		v_doc.tap(0);
		assertEquals("Started|Big 2", v_doc.texts());
		// Played again by its condition, the element still leaves with its group.
		v_doc.tap(3);
		// eo starting in excl x stops main, so tc leaves too even though n is still 2.
		assertEquals("Other", v_doc.texts());
	}
	@Test
	public void seqChildAfterTheFirstBeginsItsBeginAfterThePreviousEnd() {
		// In a seq, the begins 400 and 300 of tb and tc count from the end of the previous child,
		// not from the start of the group.
		PlayedDoc v_doc = new PlayedDoc(new JmmDoc()
				.part("_C", new String[] {"Text", "ta", FONT, "Alpha"}, new String[] {"Text", "tb", FONT, "Bravo"},
						new String[] {"Text", "tc", FONT, "Charlie"})
				.part("_S", new String[] {"ta", "0,0,100,20,1"}, new String[] {"tb", "0,30,100,20,2"},
						new String[] {"tc", "0,60,100,20,3"})
				.part("_T", new String[] {"seq", "0:indefinite:1", "root", ""},
						new String[] {"ta", "0:700:1", "ea", "root"},
						new String[] {"tb", "400:700:1", "eb", "root"},
						new String[] {"tc", "300:700:1", "ec", "root"}));
		assertEquals("Alpha", v_doc.texts());
		// Waits until Alpha is gone, and takes that moment as the end from which Bravo's 400 ms
		// begin counts.
		v_doc.waitTexts("(?!Alpha).*");
		long v_end = System.currentTimeMillis();
		assertEquals("Bravo", v_doc.waitTexts("Bravo"));
		// The bound only shows that Bravo did not appear right at Alpha's end.
		assertTrue(System.currentTimeMillis() - v_end >= 200);
		v_doc.waitTexts("(?!Bravo).*");
		v_end = System.currentTimeMillis();
		assertEquals("Charlie", v_doc.waitTexts("Charlie"));
		assertTrue(System.currentTimeMillis() - v_end >= 100);
	}

	@Test
	public void restartAtSeqChildWithIndefiniteDurationPlaysIt() {
		// t1 and t2 each last 5000 ms, so without the tap Three would appear only after 10 s,
		// beyond the 5 s of waitTexts. r0's action names st3.
		PlayedDoc v_doc = new PlayedDoc(new JmmDoc()
				.part("_C", new String[] {"Text", "t1", FONT, "One"}, new String[] {"Text", "t2", FONT, "Two"},
						new String[] {"Text", "t3", FONT, "Three"}, new String[] {"Rectangle", "r0", ""})
				.part("_S", new String[] {"t1", "0,0,100,20,1"}, new String[] {"t2", "0,30,100,20,2"},
						new String[] {"t3", "0,60,100,20,3"}, new String[] {"r0", "0,400,40,40,4"})
				.part("_T", new String[] {"par", "0:indefinite:1", "root", ""},
						new String[] {"seq", "0:indefinite:1", "q", "root"},
						new String[] {"t1", "0:5000:1", "st1", "q"},
						new String[] {"t2", "0:5000:1", "st2", "q"},
						new String[] {"t3", "0:indefinite:1", "st3", "q"},
						new String[] {"r0", "0:indefinite:1", "er", "root", "0:205$st3"}));
		assertEquals("One", v_doc.texts());
		v_doc.tap(0);
		// Three shows within 5 s, so the seq went straight to st3 and played it although its
		// duration is indefinite.
		assertEquals("Three", v_doc.waitTexts("Three"));
	}
}
