/*
 * Tests DynamicMenu players, which build one cell per node of an XmlData node set and lay the
 * cells out, move focus and run actions. play() builds a document of three items, menu m1 and text
 * t1 showing $picked, adds each test's extra contents and boxes, and waits for the cells. The
 * cells are built on a thread of their own, so every test goes through that wait. Helpers return
 * the menu's player, its cell views and a count of red pixels. Tests cover the vertical,
 * horizontal, table and flow layouts, template cells, and timed text with its controlled audio.
 */
package com.alvomex.android.browser.players;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.TableRow;

import com.alvomex.android.JmmDoc;
import com.alvomex.android.Screen;
import com.alvomex.android.browser.R;
import com.alvomex.android.browser.exedoc.ExeCanvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** DynamicMenu elements: one cell per node of an XmlData instance. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DynamicMenuPlayerTest {

	/**
	 * Three items with a label, an image and a time t; the times 0, 400 and 1200 drive the
	 * timed-text tests.
	 */
	static final String[] XML = {"XmlData", "menu", "content:<items><item label='One' img='red.png' t='0'/>"
			+ "<item label='Two' img='red.png' t='400'/><item label='Three' img='red.png' t='1200'/></items>"};

	static final String CELLS = "name:list;nodeSet:document(menu)/items/item;cellTextValue:{$XPath:@label};"
			+ "imageSrc:{$XPath:@img};cellWidth:100;cellHeight:40;";

	/** Plays a document of menu m1 with p_style, text t1 showing $picked, and the extra _C and _S items. */
	static ExeCanvas play(String p_style, String[][] p_contents, String[][] p_spatials) {
		// Base contents come first and the extras are appended, so a test can add template actors
		// that the menu options name.
		List<String[]> v_contents = new ArrayList<String[]>(Arrays.asList(XML,
				new String[] {"DynamicMenu", "m1", CELLS + p_style}, new String[] {"Text", "t1", "", "{$picked}"}));
		v_contents.addAll(Arrays.asList(p_contents));
		List<String[]> v_spatials = new ArrayList<String[]>(Arrays.asList(
				new String[] {"m1", "0,0,300,200,1,aap0"}, new String[] {"t1", "0,300,200,30,1,aap0"}));
		v_spatials.addAll(Arrays.asList(p_spatials));
		// m1's action writes the label of the item at the menu's current index into $picked, which
		// t1 shows.
		ExeCanvas v_canvas = new JmmDoc()
				.part("_V", new String[] {"Var", "picked", "0", ""})
				.part("_C", v_contents.toArray(new String[0][]))
				.part("_S", v_spatials.toArray(new String[0][]))
				.part("_T", new String[] {"par", "0:indefinite:1", "root", ""},
						new String[] {"m1", "0:indefinite:1", "e1", "root",
								"6:205$picked>>1%{$XPath:document(menu)/items/item[index(list)]/@label}"},
						new String[] {"t1", "0:indefinite:1", "e2", "root"})
				.asset("red.png", ImgPlayerTest.png(8, 8, Color.RED))
				.play().get().findViewById(R.id.root_exe_canvas);
		// the cells are built on a thread of their own, then placed on the main thread
		DynamicMenuPlayer v_menu = menu(v_canvas);
		// Polls up to 100 times, 20 ms apart, until loading ends and m_CellList exists; the extra
		// sleep and idle let the placed cells and their images settle.
		for (int i = 0; i < 100 && (v_menu._isLoadingState || v_menu.m_CellList == null); i++) {
			sleep(20);
			JmmDoc.idle(20);
		}
		sleep(100);
		JmmDoc.idle(300);
		return v_canvas;
	}

	static void sleep(long p_ms) {
		try {
			Thread.sleep(p_ms);
		} catch (InterruptedException e) {
			// Turns the checked exception into an unchecked one, so helpers and tests need no
			// throws clause.
			throw new IllegalStateException(e);
		}
	}

	static DynamicMenuPlayer menu(ExeCanvas p_canvas) {
		return (DynamicMenuPlayer) p_canvas.iExeDoc.findExecActorFromRefActorID("m1").getPlayer();
	}

	static List<View> cellViews(ExeCanvas p_canvas) {
		List<View> v_views = new ArrayList<View>();
		// Cell views come back in m_CellList order, which follows the node set.
		for (CellPanel v_cell : menu(p_canvas).m_CellList) {
			v_views.add(v_cell.m_contentView);
		}
		return v_views;
	}

	static int reds(View p_cell) {
		Bitmap v_bitmap = Bitmap.createBitmap(p_cell.getWidth(), p_cell.getHeight(), Bitmap.Config.ARGB_8888);
		p_cell.draw(new Canvas(v_bitmap));
		int v_reds = 0;
		for (int x = 0; x < v_bitmap.getWidth(); x++) {
			for (int y = 0; y < v_bitmap.getHeight(); y++) {
				// Only exact Color.RED counts, so the 8×8 red image drawn unscaled gives 64.
				v_reds += v_bitmap.getPixel(x, y) == Color.RED ? 1 : 0;
			}
		}
		return v_reds;
	}

	@Test
	public void verticalListShowsCellsAndATapFocusesACellAndRunsTheClickActions() {
		ExeCanvas v_canvas = play("layoutType:Vertical", new String[0][], new String[0][]);
		DynamicMenuPlayer v_menu = menu(v_canvas);
		assertTrue(v_menu.m_playerView instanceof ListView);
		List<View> v_cells = cellViews(v_canvas);
		assertEquals(3, v_cells.size());
		List<String> v_texts = new ArrayList<String>();
		for (int i = 0; i < 3; i++) {
			assertTrue(v_cells.get(i).isShown());
			// Rows are 41 px apart, one more than the 40 px cell height.
			assertEquals(41 * i, v_cells.get(i).getTop());
			assertEquals(64, reds(v_cells.get(i)));
			v_texts.add(v_menu.m_CellList.get(i).m_textValue);
		}
		assertEquals(Arrays.asList("One", "Two", "Three"), v_texts);
		// The first cell holds focus before any tap.
		assertEquals(CellPanel.FOCUSED, v_menu.m_CellList.get(0).m_iState);

		JmmDoc.tap(v_cells.get(1));
		assertEquals(CellPanel.FOCUSED, v_menu.m_CellList.get(1).m_iState);
		assertEquals(CellPanel.UNFOCUSED, v_menu.m_CellList.get(0).m_iState);
		// The tap ran the click action, so $picked now holds the label of cell 1 and t1 shows it.
		assertTrue(Screen.texts(v_canvas).contains("Two"));
	}

	@Test
	public void horizontalTableAndFlowLayoutsPlaceTheCells() {
		List<View> v_cells = cellViews(play("layoutType:Horizontal", new String[0][], new String[0][]));
		assertTrue(v_cells.get(0).getParent() instanceof HorizontialListView);
		for (int i = 0; i < 3; i++) {
			assertTrue(v_cells.get(i).isShown());
			// Horizontal cells sit side by side at 100 px steps on one row.
			assertEquals(100 * i, v_cells.get(i).getLeft());
			assertEquals(0, v_cells.get(i).getTop());
			assertEquals(64, reds(v_cells.get(i)));
		}
		// with no visibleCols a table row holds 3 cells
		v_cells = cellViews(play("layoutType:Table", new String[0][], new String[0][]));
		assertTrue(v_cells.get(0).getParent() instanceof TableRow);
		assertEquals(v_cells.get(0).getParent(), v_cells.get(2).getParent());
		// The third cell in the row starts at 2 × 100.
		assertEquals(200, v_cells.get(2).getLeft());
		v_cells = cellViews(play("layoutType:Flow", new String[0][], new String[0][]));
		// In Flow, the second cell sits beside the first and the third wraps to the next row, 40
		// px lower.
		assertEquals(v_cells.get(0).getTop(), v_cells.get(1).getTop());
		assertEquals(v_cells.get(0).getLeft() + 100, v_cells.get(1).getLeft());
		assertEquals(v_cells.get(0).getLeft(), v_cells.get(2).getLeft());
		assertEquals(v_cells.get(0).getTop() + 40, v_cells.get(2).getTop());
	}

	@Test
	public void compositeMenuClonesTemplateActorsPerCell() {
		// Template cells: unfocused cells clone tu and ti, and the focused cell clones tf and ti,
		// as the bracketed '[One]' on cell 0 shows.
		ExeCanvas v_canvas = play("layoutType:Vertical;Player:complexdynamicmenu;mediaIDs:tu,ti;FmediaIDs:tf,ti",
				new String[][] {{"Text", "tu", "", "{$XPath:@label}"}, {"Text", "tf", "LinePaint:FF0000", "[{$XPath:@label}]"},
						{"Image", "ti", "FileName:{$XPath:@img}"}},
				new String[][] {{"tu", "0,0,60,30,1,aap0"}, {"tf", "0,0,60,30,1,aap0"}, {"ti", "70,5,8,8,1,aap0"}});
		assertTrue(menu(v_canvas) instanceof CompositeDynamicMenuPlayer);
		List<View> v_cells = cellViews(v_canvas);
		assertEquals(Arrays.asList("[One]"), Screen.texts(v_cells.get(0)));
		assertEquals(Arrays.asList("Two"), Screen.texts(v_cells.get(1)));
		assertEquals(Arrays.asList("Three"), Screen.texts(v_cells.get(2)));
		// The cloned image keeps its template x of 70 inside the cell.
		assertEquals(70, Screen.all(v_cells.get(2), android.widget.ImageView.class).get(0).getLeft());

		// Focus moves to cell 2, so cell 0 goes back to the tu text and cell 2 takes tf's
		// brackets.
		JmmDoc.tap(v_cells.get(2));
		assertEquals(Arrays.asList("One"), Screen.texts(v_cells.get(0)));
		assertEquals(Arrays.asList("[Three]"), Screen.texts(v_cells.get(2)));
	}

	@Test
	public void timedTextMovesItsFocusAtTheCellsBeginTimes() {
		// beginValue reads each cell's @t, so focus should move at 0, 400 and 1200 ms.
		ExeCanvas v_canvas = play("Player:timedtext;beginValue:{$XPath:@t}", new String[0][], new String[0][]);
		DynamicMenuPlayer v_menu = menu(v_canvas);
		assertTrue(v_menu instanceof DynamicTimedTextPlayer);
		sleep(500);
		JmmDoc.idle(50);
		// Past 400 ms but before 1200 ms, the focused cell is index 1.
		assertEquals(1, v_menu.m_currenCell);
		sleep(800);
		JmmDoc.idle(50);
		assertEquals(2, v_menu.m_currenCell);
		assertEquals(CellPanel.FOCUSED, v_menu.m_CellList.get(2).m_iState);
	}

	@Test
	public void timedTextKeepsItsCellAfterAPauseAndResume() {
		// begin times 0, 2000 and 8000 ms
		DynamicMenuPlayer v_menu = menu(play("Player:timedtext;beginValue:r{$XPath:@t}x5", new String[0][], new String[0][]));
		// Pause and Resume right away must not reset or skip the timing; about 600 ms later the
		// next begin has not come, so cell 0 stays.
		v_menu.Pause();
		v_menu.Resume();
		sleep(300);
		JmmDoc.idle(50);
		sleep(300);
		JmmDoc.idle(50);
		assertEquals(0, v_menu.m_currenCell);
	}

	@Test
	public void timedTextStartedWhileItsAudioPlaysLetsTheAudioGoOn() {
		// Every media source reports a 60000 ms duration, so the audio is still playing when the
		// menu starts.
		ShadowMediaPlayer.setMediaInfoProvider(p_source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		// The menu begins 500 ms after a1 and controls it through ctrledMediaID.
		ExeCanvas v_canvas = new JmmDoc()
				.part("_C", XML, new String[] {"Audio", "a1", "FileName:resource:/beep.wav"}, new String[] {"DynamicMenu",
						"m1", CELLS + "Player:timedtext;beginValue:{$XPath:@t};ctrledMediaID:a1"})
				.part("_S", new String[] {"m1", "0,0,300,200,1,aap0"})
				.part("_T", new String[] {"par", "0:indefinite:1", "root", ""},
						new String[] {"a1", "0:indefinite:1", "e1", "root"},
						new String[] {"m1", "500:indefinite:1", "e2", "root"})
				.asset("beep.wav", new byte[] {1, 2, 3, 4}).asset("red.png", ImgPlayerTest.png(8, 8, Color.RED))
				.play().get().findViewById(R.id.root_exe_canvas);
		// The native MediaPlayer shows whether the sound is actually playing.
		MediaPlayer v_sound = ((SoundPlayer) v_canvas.iExeDoc.findExecActorFromRefActorID("a1").getPlayer()).getNativePlayer();
		assertTrue(v_sound.isPlaying());
		// the menu begins 500 ms later, pauses the audio it controls, then starts it again
		sleep(1000);
		JmmDoc.idle(300);
		sleep(300);
		JmmDoc.idle(300);
		assertTrue(menu(v_canvas) instanceof DynamicTimedTextPlayer);
		// Once the menu has started, the audio is playing again.
		assertTrue(v_sound.isPlaying());
	}
}
