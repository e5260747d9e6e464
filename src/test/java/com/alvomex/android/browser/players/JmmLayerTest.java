/*
 * Plays documents whose _S part nests LAYER ... END blocks and whose _T part holds FLOW_par and
 * SCROLL_par groups, then checks where views land and which scroll bars are enabled. The helpers
 * view, player and layer resolve a reference actor id through m_canvas.iExeDoc. Each test
 * therefore has to assign m_canvas before calling any of them.
 */
package com.alvomex.android.browser.players;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.alvomex.android.JmmDoc;
import com.alvomex.android.Screen;
import com.alvomex.android.browser.R;
import com.alvomex.android.browser.exedoc.ExeCanvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Layout groups (FLOW_ and SCROLL_), _S layers and scroll bars. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JmmLayerTest {

	/**
	 * Set by each test from the played document and read by every lookup helper.
	 */
	ExeCanvas m_canvas;

	View view(String p_id) {
		return player(p_id).m_playerView;
	}

	/**
	 * A _C entry for a red-filled rectangle with the given id.
	 */
	static String[] rect(String p_id) {
		return new String[] {"Rectangle", p_id, "FillPaint:FF0000"};
	}

	/**
	 * A _T entry starting at 0 with indefinite duration, element id "e" plus p_id, nested under
	 * p_parent.
	 */
	static String[] leaf(String p_id, String p_parent) {
		return new String[] {p_id, "0:indefinite:1", "e" + p_id, p_parent};
	}

	@Test
	public void flowAndScrollGroupsPlaceTheirChildren() {
		// The "vl" entry opens a scroll layer closed by the following END entry, and the fv group
		// names vl as its layer.
		m_canvas = new JmmDoc()
				.part("_C", rect("v1"), rect("v2"), rect("h1"), rect("h2"), rect("a1"), rect("a2"), rect("i1"))
				.part("_S", new String[] {"vl", "LAYER:SCROLL:0,0,100,90,1,aap0"}, new String[] {"v1", "0,0,80,60,1,aap0"},
						new String[] {"v2", "0,0,80,60,1,aap0"}, new String[] {"", "END"},
						new String[] {"h1", "0,0,70,40,1,aap0"}, new String[] {"h2", "0,0,70,40,1,aap0"},
						new String[] {"a1", "10,20,50,50,1,aap0"}, new String[] {"a2", "30,150,50,50,1,aap0"},
						new String[] {"i1", "5,5,20,20,1,aap0"})
				.part("_T", new String[] {"par", "0:indefinite:1", "root", ""},
						new String[] {"FLOW_par", "0:indefinite:1", "fv", "root", "vertical:4:vl"},
						leaf("v1", "fv"), leaf("v2", "fv"),
						new String[] {"FLOW_par", "0:indefinite:1", "fh", "root", "horizontal:6:120,0,100,50,1,aap0"},
						leaf("h1", "fh"), leaf("h2", "fh"),
						new String[] {"SCROLL_par", "0:indefinite:1", "fa", "root", "absolute:0:0,200,100,100,1,aap0"},
						leaf("a1", "fa"), leaf("a2", "fa"),
						new String[] {"SCROLL_par", "0:indefinite:1", "fi", "root", "absolute:0:INACTIVATED:200,200,100,100,1,aap0"},
						leaf("i1", "fi"))
				.play().get().findViewById(R.id.root_exe_canvas);
		View v_v1 = view("v1");
		ViewGroup v_column = (ViewGroup) v_v1.getParent();
		// A vertical flow becomes a LinearLayout wrapped in a ScrollView that takes the vl layer's
		// 100x90 size.
		assertTrue(v_column instanceof LinearLayout && v_column.getParent() instanceof ScrollView);
		assertEquals(LinearLayout.VERTICAL, ((LinearLayout) v_column).getOrientation());
		assertEquals(100, ((View) v_column.getParent()).getWidth());
		assertEquals(90, ((View) v_column.getParent()).getHeight());
		// 64 is v1's height of 60 plus the gap of 4 from "vertical:4".
		assertEquals(64, view("v2").getTop());
		ViewGroup v_row = (ViewGroup) view("h1").getParent();
		assertTrue(v_row.getParent() instanceof HorizontalScrollView);
		// The row takes x=120 from the rectangle given in the group's own _T field.
		assertEquals(120, ((View) v_row.getParent()).getLeft());
		// 76 is h1's width of 70 plus the gap of 6 from "horizontal:6".
		assertEquals(76, view("h2").getLeft());
		ViewGroup v_plane = (ViewGroup) view("a2").getParent();
		TwoDScrollView v_scroll = (TwoDScrollView) v_plane.getParent();
		assertEquals(200, v_scroll.getTop());
		// In an absolute group a child keeps its own y of 150 inside the plane, which the
		// TwoDScrollView at y=200 can then scroll.
		assertEquals(150, view("a2").getTop());
		TxtPlayerTest.drag(v_scroll, 40);
		// The drag should move the content by 40 pixels, allowing 2 pixels of slack.
		assertEquals(40, v_scroll.getScrollY(), 2);
		View v_i1 = view("i1");
		// With INACTIVATED, i1 is wrapped in a plain RelativeLayout placed straight on the canvas.
		assertTrue(v_i1.getParent() instanceof RelativeLayout);
		assertSame(m_canvas, v_i1.getParent().getParent());
		// 205 is the group's left of 200 plus i1's own left of 5.
		assertEquals(205, ((View) v_i1.getParent()).getLeft() + v_i1.getLeft());
		// scroll bars: both ways for absolute, one way for a flow, none when INACTIVATED
		ScrollBarEnable v_bars = layer("a1").getScrollPaint();
		assertTrue(v_bars.getVScroll() && v_bars.getHScroll());
		v_bars = layer("v1").getScrollPaint();
		assertTrue(v_bars.getVScroll() && !v_bars.getHScroll());
		v_bars = layer("h1").getScrollPaint();
		assertTrue(!v_bars.getVScroll() && v_bars.getHScroll());
		assertNull(layer("i1").getScrollPaint());
	}

	/**
	 * Returns the container layer that holds the child's player, cast to JmmLayer.
	 */
	JmmLayer layer(String p_child) {
		return (JmmLayer) player(p_child).m_jmmContainerLayer;
	}

	@Test
	public void layersOffsetTheirChildrenAndScrollBarsFollowTheStyle() {
		m_canvas = new JmmDoc()
				.part("_C", rect("c1"), rect("c2"), rect("c3"), rect("d1"), new String[] {"Text", "t1", "VScroll:true", "a"},
						new String[] {"Text", "t2", "HScroll:true", "b"}, new String[] {"Text", "t3", "", "c"})
				.part("_S", new String[] {"", "LAYER:50,60,100,100,0,aap0"}, new String[] {"c1", "10,10,20,20,1,aap0"},
						new String[] {"", "LAYER:5,5,50,50,0,aap0"}, new String[] {"c2", "0,0,20,20,1,aap0"},
						new String[] {"", "END"}, new String[] {"", "END"}, new String[] {"c3", "10,10,20,20,1,aap0"},
						new String[] {"d1", "LAYER:DTEMP:200,10,50,50,1,aap0"}, new String[] {"", "END"},
						new String[] {"t1", "0,300,50,20,1,aap0"}, new String[] {"t2", "60,300,50,20,1,aap0"},
						new String[] {"t3", "120,300,50,20,1,aap0"})
				.part("_T", new String[] {"par", "0:indefinite:1", "root", ""}, leaf("c1", "root"), leaf("c2", "root"),
						leaf("c3", "root"), leaf("d1", "root"), leaf("t1", "root"), leaf("t2", "root"), leaf("t3", "root"))
				.play().get().findViewById(R.id.root_exe_canvas);
		// c1 at (60,70) is its own (10,10) shifted by the enclosing layer's (50,60).
		assertEquals(60, view("c1").getLeft());
		assertEquals(70, view("c1").getTop());
		// c2 at (55,65) adds the outer layer's (50,60), the inner layer's (5,5) and its own (0,0).
		assertEquals(55, view("c2").getLeft());
		assertEquals(65, view("c2").getTop());
		// c3 comes after both END entries, so no offset applies and it keeps its own x of 10.
		assertEquals(10, view("c3").getLeft());
		// d1 takes the rectangle written on its LAYER entry: x 200 and width 50.
		assertEquals(200, view("d1").getLeft());
		assertEquals(50, view("d1").getWidth());

		// Text scroll bars come from the VScroll and HScroll style keys. With neither set, t3 gets
		// no ScrollBarEnable at all.
		ScrollBarEnable v_bars = player("t1").getScrollPaint();
		assertTrue(v_bars.getVScroll() && !v_bars.getHScroll());
		v_bars = player("t2").getScrollPaint();
		assertTrue(v_bars.getHScroll() && !v_bars.getVScroll());
		assertNull(player("t3").getScrollPaint());
	}

	/**
	 * Casts assuming the actor's player is a VsbPlayer. Any other player throws
	 * ClassCastException.
	 */
	VsbPlayer player(String p_id) {
		return (VsbPlayer) m_canvas.iExeDoc.findExecActorFromRefActorID(p_id).getPlayer();
	}
}
