/*
 * Plays small generated documents through PlayedDoc and reads their visible texts, joined by '|',
 * to check how text contents, conditions and action targets expand {$var}, {$XPath:...},
 * count(...), sub-string(start,end,text), index(menu) and exist(...). Taps on rectangles run
 * variable-setting actions whose values are expanded too, and percent-encoded when put in a URL.
 * Unclosed forms are left as written, and sub-string counts from 0 with an exclusive end clamped
 * to the text length.
 */
package com.alvomex.android.browser.document;

import static com.alvomex.android.browser.exedoc.PlayedDoc.FONT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alvomex.android.JmmDoc;
import com.alvomex.android.browser.exedoc.PlayedDoc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** Text substitution in texts and action targets. */
@RunWith(RobolectricTestRunner.class)
public class BaseElemTest {

	/**
	 * texts() joins the visible texts with '|', which has to be escaped in the split regex.
	 */
	private static List<String> texts(PlayedDoc p_doc) {
		return Arrays.asList(p_doc.texts().split("\\|"));
	}

	@Test
	public void variablesXPathCountSubStringAndMenuIndexAreSubstituted() {
		PlayedDoc v_doc = new PlayedDoc(new JmmDoc()
				.part("_V", new String[] {"Var", "name", "0", "a b"}, new String[] {"Var", "id", "0", "e9"},
						new String[] {"Var", "url", "0", ""}, new String[] {"Var", "n", "1", "2"})
				.part("_C", new String[] {"XmlData", "books", "content:<lib><book t='A'>Alpha</book><book t='B'>Beta</book></lib>"},
						new String[] {"Text", "t0", FONT, "V{$name} X{$XPath:/lib/book[2]} C count(/lib/book) S sub-string(1,4,{$XPath:/lib/book[1]})"},
						new String[] {"DynamicMenu", "m0", "name:menu1;nodeSet:/lib/book;cellTextValue:{$XPath:.};cellHeight:20;visibleRows:2"},
						new String[] {"Text", "t1", FONT, "I index(menu1)"}, new String[] {"Text", "t2", FONT, "U{$url}"},
						new String[] {"Text", "t3", FONT, "Nine"},
						new String[] {"Rectangle", "r0", ""}, new String[] {"Rectangle", "r1", ""}, new String[] {"Rectangle", "r2", ""})
				.part("_S", new String[] {"t0", "0,0,300,20,1"}, new String[] {"m0", "0,30,300,40,2"},
						new String[] {"t1", "0,80,300,20,3"}, new String[] {"t2", "0,110,300,20,4"},
						new String[] {"t3", "0,140,300,20,5"},
						new String[] {"r0", "0,400,40,40,6"}, new String[] {"r1", "50,400,40,40,6"},
						new String[] {"r2", "100,400,40,40,6"})
				.part("_T", new String[] {"par", "0:indefinite:1", "root", ""},
						new String[] {"t0", "0:indefinite:1", "e0", "root"},
						new String[] {"m0", "0:indefinite:1", "em", "root"},
						new String[] {"t1", "0:indefinite:1", "e1", "root"},
						new String[] {"t2", "0:indefinite:1", "e2", "root"},
						new String[] {"t3", "indefinite:indefinite:1", "e9", "root"},
						new String[] {"r0", "0:indefinite:1", "e3", "root", "6:205$url>>1%http://h/q?a={$name}&b={$XPath:/lib/book[1]/@t}"},
						new String[] {"r1", "0:indefinite:1", "e4", "root", "18:205$menu1>>$n"},
						new String[] {"r2", "0:indefinite:1", "e5", "root", "4:205${$id}"}));
		// Waits until the menu's index text "I 1" appears, at any position among the texts.
		v_doc.waitTexts("(.*\\|)?I 1(\\|.*)?");
		List<String> v_texts = texts(v_doc);
		// Trace: $name gives "a b", /lib/book[2] gives "Beta", count gives 2, and
		// sub-string(1,4,"Alpha") gives characters 1 to 3, "lph".
		assertTrue(v_texts.toString(), v_texts.contains("Va b XBeta C 2 S lph"));
		// t3 begins "indefinite", so "Nine" is not shown until something starts it.
		assertTrue(v_texts.toString(), v_texts.contains("I 1") && !v_texts.contains("Nine"));
		// r0 sets $url with {$name} encoded as a%20b and the t attribute of book[1], "A".
		v_doc.tap(0);
		assertTrue(texts(v_doc).toString(), texts(v_doc).contains("Uhttp://h/q?a=a%20b&b=A"));
		// After r1's tap, index(menu1) reads the value of $n, 2.
		v_doc.tap(1);
		assertTrue(texts(v_doc).toString(), texts(v_doc).contains("I 2"));
		// r2's target {$id} expands to "e9", the timeline id of t3, so starting it shows "Nine";
		// this is what shows that action targets are expanded too.
		v_doc.tap(2);
		assertTrue(texts(v_doc).toString(), texts(v_doc).contains("Nine"));
	}

	@Test
	public void existInAConditionTellsWhetherAResourceIsThere() {
		PlayedDoc v_doc = new PlayedDoc(new JmmDoc()
				.part("_C", new String[] {"Text", "t0", FONT, "Here"}, new String[] {"Text", "t1", FONT, "Gone"})
				.part("_S", new String[] {"t0", "0,0,300,20,1"}, new String[] {"t1", "0,30,300,20,2"})
				.part("_T", new String[] {"par", "0:indefinite:1", "root", ""},
						new String[] {"t0", "0:indefinite:1:exist(pic.png) and not(exist(none.png))", "e0", "root"},
						new String[] {"t1", "0:indefinite:1:exist(none.png)", "e1", "root"})
				.asset("pic.png", new byte[] {1}));
		// Conditions follow the timing as a fourth ':' field; pic.png is an asset and none.png is
		// not, so only t0 plays.
		assertTrue(v_doc.texts(), v_doc.texts().equals("Here"));
	}

	@Test
	public void subStringKeepsTheLastCharacterAndUnclosedFormsStayAsTheyAre() {
		PlayedDoc v_doc = new PlayedDoc(new JmmDoc()
				.part("_C", new String[] {"Text", "t0", FONT, "S sub-string(5,10,strawberry) sub-string(0,9,abc)"},
						new String[] {"Text", "t1", FONT, "V {$n"}, new String[] {"Text", "t2", FONT, "K count(/lib"})
				.part("_S", new String[] {"t0", "0,0,300,20,1"}, new String[] {"t1", "0,30,300,20,2"},
						new String[] {"t2", "0,60,300,20,3"})
				.part("_T", new String[] {"par", "0:indefinite:1", "root", ""},
						new String[] {"t0", "0:indefinite:1", "e0", "root"},
						new String[] {"t1", "0:indefinite:1", "e1", "root"},
						new String[] {"t2", "0:indefinite:1", "e2", "root"}));
		// sub-string(5,10,"strawberry") keeps characters 5 to 9, "berry", and an end of 9 past
		// "abc" gives all of it; "{$n" and "count(/lib" have no closing brace or parenthesis and
		// stay as written.
		assertEquals("S berry abc|V {$n|K count(/lib", v_doc.texts());
	}

	@Test
	public void subStringWithAnEmptyIndexGivesNothing() {
		PlayedDoc v_doc = new PlayedDoc(new JmmDoc()
				.part("_V", new String[] {"Var", "from", "0", ""})
				.part("_C", new String[] {"Text", "t0", FONT, "A sub-string({$from},2,abc)B"}, new String[] {"Text", "t1", FONT, "Next"})
				.part("_S", new String[] {"t0", "0,0,300,20,1"}, new String[] {"t1", "0,30,300,20,2"})
				.part("_T", new String[] {"par", "0:indefinite:1", "root", ""},
						new String[] {"t0", "0:indefinite:1", "e0", "root"},
						new String[] {"t1", "0:indefinite:1", "e1", "root"}));
		// With an empty start index the sub-string form yields nothing, leaving the space before
		// it: "A " + "B".
		assertEquals("A B|Next", v_doc.texts());
	}

	@Test
	public void subStringEndIsClampedToTheExpandedText() {
		PlayedDoc v_doc = new PlayedDoc(new JmmDoc()
				.part("_C", new String[] {"Text", "t0", FONT, "S sub-string(0,5,sub-string(0,1,abc)x)"})
				.part("_S", new String[] {"t0", "0,0,300,20,1"})
				.part("_T", new String[] {"par", "0:indefinite:1", "root", ""},
						new String[] {"t0", "0:indefinite:1", "e0", "root"}));
		// The inner form gives "a", so the text is "ax", 2 long, and the end of 5 is clamped to 2.
		assertEquals("S ax", v_doc.texts());
	}

	@Test
	public void aValuePutInAUrlIsPercentEncodedByItsUtf8Bytes() {
		PlayedDoc v_doc = new PlayedDoc(new JmmDoc()
				.part("_V", new String[] {"Var", "word", "0", "\u4e2d\t1"}, new String[] {"Var", "url", "0", ""})
				.part("_C", new String[] {"Text", "t0", FONT, "U{$url}"}, new String[] {"Rectangle", "r0", ""})
				.part("_S", new String[] {"t0", "0,0,300,20,1"}, new String[] {"r0", "0,400,40,40,2"})
				.part("_T", new String[] {"par", "0:indefinite:1", "root", ""},
						new String[] {"t0", "0:indefinite:1", "e0", "root"},
						new String[] {"r0", "0:indefinite:1", "e1", "root", "6:205$url>>1%http://h/q?w={$word}"}));
		v_doc.tap(0);
		// The character is sent as its three UTF-8 bytes in lowercase hex, the tab as %09, and "1"
		// unchanged.
		assertEquals("Uhttp://h/q?w=%e4%b8%ad%091", v_doc.texts());
	}
}
