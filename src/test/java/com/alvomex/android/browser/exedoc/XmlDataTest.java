/*
 * Checks that XmlData instances get their XML from an asset, inline content, a variable, the local
 * resource store or a URL, and that text and menus built from XPath follow edits to the data. Each
 * test builds a document with JmmDoc parts (_V variables, _C contents, _S boxes, _T timing tree),
 * plays it, then reads the shown texts and taps squares through OutsideActionsTest. The scenes
 * helper builds one two-scene document that is run under each memoryManager mode. The cells helper
 * counts the menu cells visible on the canvas.
 */
package com.alvomex.android.browser.exedoc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.alvomex.android.DocServer;
import com.alvomex.android.JmmDoc;
import com.alvomex.android.Screen;
import com.alvomex.android.browser.R;
import com.alvomex.android.browser.database.JmmDocDatabaseMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** XmlData instances: where they load from, and when they are dropped. */
@RunWith(RobolectricTestRunner.class)
public class XmlDataTest {

	/**
	 * Shared _S rows: SPACE[0] gives t1 its box and SPACE[1] gives r1 its box, so tests reuse them
	 * in place of repeating the numbers.
	 */
	static final String[][] SPACE = {{"t1", "10,10,300,60,1"}, {"r1", "10,100,100,100,0"}};

	@Test
	public void instanceLoadsFromAssetInlineVariableAndStore() throws Exception {
		// The store must be filled before play so that Res/store.xml already holds a blob when
		// XmlData s loads it; the id returned by insertResOfDoc is the key the blob is stored
		// under.
		JmmDocDatabaseMgr.init(RuntimeEnvironment.getApplication());
		JmmDocDatabaseMgr v_db = JmmDocDatabaseMgr.sharedMgr();
		v_db.setBlobDataForRes((int) v_db.insertResOfDoc(-1, "Res/store.xml"), "<r><i>store</i></r>".getBytes("UTF-8"));
		// Four XmlData instances each use a different source, and one Text joins their /r/i values
		// with '|'. The expected 'var' shows that instance v takes its content through the value
		// of $src.
		JmmDoc.App v_app = new JmmDoc().part("_V", new String[] {"Var", "src", "0", "<r><i>var</i></r>"})
				.part("_C", new String[] {"XmlData", "a", "FileName:Res/data.xml"},
						new String[] {"XmlData", "c", "content:<r><i>inline</i></r>"},
						new String[] {"XmlData", "v", "FileName:Res/$src"},
						new String[] {"XmlData", "s", "FileName:Res/store.xml"},
						new String[] {"Text", "t1", "FontSize:MEDIUM;LinePaint:000000", "{$XPath:document(a)/r/i}|{$XPath:document(c)/r/i}|"
								+ "{$XPath:document(v)/r/i}|{$XPath:document(s)/r/i}"})
				.part("_S", SPACE[0])
				.part("_T", new String[] {"par", "0:indefinite:1", "root", ""}, new String[] {"t1", "0:indefinite:1", "e1", "root"})
				.asset("data.xml", "<r><i>asset</i></r>".getBytes("UTF-8"))
				.play().get();
		// The order follows the document(name) calls a, c, v, s, so each segment proves that one
		// source resolved by the id of its instance.
		assertEquals("[asset|inline|var|store]", OutsideActionsTest.shown(v_app));
	}

	@Test
	public void instanceFromUrlArrivesInBackgroundAndUsersRedraw() throws Exception {
		// try-with-resources closes the local HTTP server even when an assertion fails.
		try (DocServer v_server = new DocServer()) {
			v_server.put("/d.xml", "<r><i>remote</i></r>".getBytes("UTF-8"));
			// The Text has no document() call, so its XPath runs against the only XmlData, d; the
			// angle brackets make the empty value before loading visible as '<>'.
			JmmDoc.App v_app = new JmmDoc()
					.part("_C", new String[] {"XmlData", "d", "FileName:" + v_server.url("/d.xml")},
							new String[] {"Text", "t1", "FontSize:MEDIUM;LinePaint:000000", "<{$XPath:/r/i}>"})
					.part("_S", SPACE[0])
					.part("_T", new String[] {"par", "0:indefinite:1", "root", ""}, new String[] {"t1", "0:indefinite:1", "e1", "root"})
					.play().get();
			// The download finishes off the main thread. The loop polls up to 100 times, 20 ms
			// apart, for about 2 s in all, and idles the main looper each time so posted redraws
			// run.
			for (int i = 0; (i < 100) && !OutsideActionsTest.shown(v_app).equals("[<remote>]"); i++) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
			}
			// Checked again after the loop so that a timeout fails with the last text shown.
			assertEquals("[<remote>]", OutsideActionsTest.shown(v_app));
		}
	}

	/** Plays two scenes under an excl group; scene s1 shows the data and its squares change it or go to s2. */
	static JmmDoc.App scenes(String p_memory) {
		// p_memory is appended after ';' so it becomes one more XmlData option. Under the excl
		// root, s1 starts at 0 and s2 has an indefinite begin, so s2 runs only when s1's r2 action
		// names it; s2's own r2 then goes back to s1.
		return new JmmDoc()
				.part("_C", new String[] {"XmlData", "d", "content:<r><i>first</i></r>;" + p_memory},
						new String[] {"Text", "t1", "FontSize:MEDIUM;LinePaint:000000", "{$XPath:/r/i}"},
						new String[] {"Rectangle", "r1", "FillPaint:FF0000"},
						new String[] {"Rectangle", "r2", "FillPaint:0000FF"})
				.part("_S", SPACE[0], SPACE[1], new String[] {"r2", "150,100,100,100,0"})
				.part("_T", new String[] {"excl", "0:indefinite:1", "root", ""},
						new String[] {"par", "0:indefinite:1", "s1", "root"},
						new String[] {"par", "indefinite:indefinite:1", "s2", "root"})
				.part("_T", new String[] {"s1"}, new String[] {"t1", "0:indefinite:1", "e1", "s1"},
						new String[] {"r1", "0:indefinite:1", "e2", "s1", "11:205$document(d)/r/i>>1%changed"},
						new String[] {"r2", "0:indefinite:1", "e3", "s1", "4:205$s2"})
				.part("_T", new String[] {"s2"}, new String[] {"r2", "0:indefinite:1", "e4", "s2", "4:205$s1"})
				.play().get();
	}

	@Test
	public void freeDropsChangesWhenSceneUnloads() {
		// Each mode gets a fresh app, so the change made in one pass cannot leak into the other.
		for (String v_memory : new String[] {"memoryManager:free", "memoryManager:keep"}) {
			JmmDoc.App v_app = scenes(v_memory);
			assertEquals("[first]", OutsideActionsTest.shown(v_app));
			// In s1 tap index 0 is r1, whose action turns the item text into 'changed'; index 1 is
			// r2, which moves to s2.
			OutsideActionsTest.tap(v_app, 0);
			assertEquals("[changed]", OutsideActionsTest.shown(v_app));
			OutsideActionsTest.tap(v_app, 1);
			// s2 holds no Text, so no text is shown while s1 is unloaded.
			assertEquals("[]", OutsideActionsTest.shown(v_app));
			OutsideActionsTest.tap(v_app, 0);
			// The message names the failing mode. With free, unloading s1 drops the edit and the
			// data comes back from its content as 'first'; with keep, 'changed' survives the round
			// trip.
			assertEquals(v_memory, v_memory.endsWith("free") ? "[first]" : "[changed]", OutsideActionsTest.shown(v_app));
		}
	}

	@Test
	public void xpathFormsShowInText() throws Exception {
		// The resource: file name is served from the asset lib.xml added below.
		JmmDoc.App v_app = new JmmDoc()
				.part("_C", new String[] {"XmlData", "lib", "FileName:resource:/lib.xml"},
						new String[] {"Text", "t1", "FontSize:MEDIUM;LinePaint:000000", "{$XPath:/lib/shelf[2]/book}|"
								+ "{$XPath://book[@lang='fr']}|{$XPath://book[contains(.,'amm')]/@id}|"
								+ "{$XPath:document(lib)//book[upper-case(@lang)='FR']}|{$XPath://book[substring(.,2,3)='amm']/@id}|<{$XPath://none}>|"
								+ "count(//book[lower-case(@lang)='en'])"})
				.part("_S", SPACE[0])
				.part("_T", new String[] {"par", "0:indefinite:1", "root", ""}, new String[] {"t1", "0:indefinite:1", "e1", "root"})
				.asset("lib.xml", ("<lib><shelf><book id='1' lang='EN'>Alpha</book><book id='2' lang='fr'>Beta</book></shelf>"
						+ "<shelf><book id='3' lang='En'>Gamma</book></shelf></lib>").getBytes("UTF-8"))
				.play().get();
		// Traced: shelf[2]/book is Gamma; @lang='fr' matches only Beta, so the test is
		// case-sensitive; contains 'amm' picks Gamma, id 3; upper-case FR is Beta;
		// substring(.,2,3) of Gamma is 'amm', giving 3; //none is empty, so '<>'. The last
		// segment, outside any {$XPath:} marker, shows 2: EN and En after lower-case.
		assertEquals("[Gamma|Beta|3|Beta|3|<>|2]", OutsideActionsTest.shown(v_app));
	}

	@Test
	public void addDeleteAndModifyNodesRedrawTextAndMenu() {
		// r1 adds an i node with id 3, k x and text three. r2 deletes at /r/i. r3 edits each i's
		// text and r4 edits each @id. The menu lists one cell per /r/i node.
		JmmDoc.App v_app = new JmmDoc()
				.part("_C", new String[] {"XmlData", "d", "content:<r><i id='1'>one</i><i id='2'>two</i></r>"},
						new String[] {"Text", "t1", "FontSize:MEDIUM;LinePaint:000000",
								"{$XPath:/r/i[1]}{$XPath:/r/i[1]/@id},{$XPath:/r/i[2]}{$XPath:/r/i[2]/@id},{$XPath:/r/i[3]}{$XPath:/r/i[3]/@k}"},
						new String[] {"DynamicMenu", "m1", "name:menu1;nodeSet:/r/i;cellTextValue:{$XPath:.};layoutType:Vertical;"
								+ "cellHeight:30;cellWidth:200;visibleRows:3;FontSize:MEDIUM;LinePaint:000000"},
						new String[] {"Rectangle", "r1", "FillPaint:FF0000"}, new String[] {"Rectangle", "r2", "FillPaint:FF0000"},
						new String[] {"Rectangle", "r3", "FillPaint:FF0000"}, new String[] {"Rectangle", "r4", "FillPaint:FF0000"})
				.part("_S", SPACE[0], new String[] {"m1", "10,80,300,100,1"}, new String[] {"r1", "10,200,50,50,0"},
						new String[] {"r2", "70,200,50,50,0"}, new String[] {"r3", "130,200,50,50,0"}, new String[] {"r4", "190,200,50,50,0"})
				.part("_T", new String[] {"par", "0:indefinite:1", "root", ""}, new String[] {"t1", "0:indefinite:1", "e1", "root"},
						new String[] {"m1", "0:indefinite:1", "e2", "root"},
						new String[] {"r1", "0:indefinite:1", "e3", "root", "19:205$document(d)/r>>i(%)id:3;k:x(%)three"},
						new String[] {"r2", "0:indefinite:1", "e4", "root", "20:205$document(d)/r/i"},
						new String[] {"r3", "0:indefinite:1", "e5", "root", "11:205$document(d)/r/i>>0%!"},
						new String[] {"r4", "0:indefinite:1", "e6", "root", "11:205$document(d)/r/i/@id>>1%9"})
				.play().get();
		// i[3] does not exist yet, so both of its fields are empty and the line ends in a bare
		// comma.
		assertEquals("[one1,two2,]", OutsideActionsTest.shown(v_app));
		assertEquals(2, cells(v_app));
		OutsideActionsTest.tap(v_app, 0);
		// The third part shows the new node's text plus @k, so 'threex'; the menu grows to 3
		// cells.
		assertEquals("[one1,two2,threex]", OutsideActionsTest.shown(v_app));
		assertEquals(3, cells(v_app));
		OutsideActionsTest.tap(v_app, 1);
		// Deleting the first node shifts two and three to positions 1 and 2, which leaves the
		// third part empty and the menu at 2 cells.
		assertEquals("[two2,three3,]", OutsideActionsTest.shown(v_app));
		assertEquals(2, cells(v_app));
		OutsideActionsTest.tap(v_app, 2);
		OutsideActionsTest.tap(v_app, 3);
		// Both edits reach every selected node: each text gains '!' and each id becomes 9.
		assertEquals("[two!9,three!9,]", OutsideActionsTest.shown(v_app));
	}

	@Test
	public void appendToMissingAttributeAddsOnlyTheText() {
		JmmDoc.App v_app = new JmmDoc()
				.part("_C", new String[] {"XmlData", "d", "content:<r><i>one</i></r>"},
						new String[] {"Text", "t1", "FontSize:MEDIUM;LinePaint:000000", "<{$XPath:/r/i/@k}>"},
						new String[] {"Rectangle", "r1", "FillPaint:FF0000"})
				.part("_S", SPACE[0], SPACE[1])
				.part("_T", new String[] {"par", "0:indefinite:1", "root", ""}, new String[] {"t1", "0:indefinite:1", "e1", "root"},
						new String[] {"r1", "0:indefinite:1", "e2", "root", "11:205$document(d)/r/i/@k>>0%x"})
				.play().get();
		// An attribute that does not exist shows as empty, hence '<>'.
		assertEquals("[<>]", OutsideActionsTest.shown(v_app));
		OutsideActionsTest.tap(v_app, 0);
		// Only the added text appears; the missing attribute contributes nothing before it.
		assertEquals("[<x>]", OutsideActionsTest.shown(v_app));
	}

	/** The cells the menu shows. */
	static int cells(JmmDoc.App p_app) {
		int v_count = 0;
		// Cells are matched by simple class name among the visible views of the root canvas, so
		// only cells on screen are counted.
		for (View v_view : Screen.visibleViews(p_app.findViewById(R.id.root_exe_canvas))) {
			if (v_view.getClass().getSimpleName().equals("CellPanelView")) {
				v_count++;
			}
		}
		return v_count;
	}
}
