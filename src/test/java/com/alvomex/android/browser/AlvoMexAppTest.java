/*
 * Drives the document browser's list activity under Robolectric against a store that is emptied
 * before each test and filled through Browser.store. Tests reach the app through its launcher
 * intent, its options menu, search or view intents delivered to the running activity, and content
 * provider queries. They then read the list back as row titles. Menu choices go through select,
 * which prepares the menu again so an item's title and icon follow the new state, and runs the
 * looper so the list has refilled before it is read.
 */
package com.alvomex.android.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.alvomex.android.Screen;
import com.alvomex.android.browser.database.JmmContentProvider;
import com.alvomex.android.browser.database.JmmDocDatabaseMgr;
import com.alvomex.android.browser.exedoc.JmmContenActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The document browser's list: start, sort, favorites, search, add, play and about. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlvoMexAppTest {

	/**
	 * Each test gets its own empty store; without this, documents stored by an earlier test would
	 * show up in this test's lists.
	 */
	@Before
	public void setUp() throws Exception {
		Browser.freshStore();
	}

	/**
	 * Creates the menu and prepares it once, as the framework does before showing it; the item
	 * positions used below (1 for sort, 2 for view) depend on this menu's order.
	 */
	private static RoboMenu menu(AlvoMexApp p_app) {
		RoboMenu v_menu = new RoboMenu(p_app);
		p_app.onCreateOptionsMenu(v_menu);
		p_app.onPrepareOptionsMenu(v_menu);
		return v_menu;
	}

	/**
	 * An unhandled item id fails the test here rather than later as a wrong list.
	 */
	private static void select(AlvoMexApp p_app, RoboMenu p_menu, int p_id) {
		assertTrue(p_app.onOptionsItemSelected(p_menu.findItem(p_id)));
		p_app.onPrepareOptionsMenu(p_menu);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static ListView list(Activity p_app) {
		return (ListView) p_app.findViewById(R.id.contentListView);
	}

	@Test
	public void startShowsSplashThenStoredDocumentsNewestFirst() throws Exception {
		Browser.store("http://127.0.0.1/docs/alpha.jmm", "Alpha", "Maker A", 0xFFFF0000);
		// More than a second separates the two stores so the rows are not made within the same
		// second; the newest-first order asserted below expects Beta, stored last, on top.
		Thread.sleep(1100);
		int v_beta = Browser.store("http://127.0.0.1/docs/beta.jmm", "Beta", "Maker B", 0xFF0000FF);
		// The row's update date, read back from the store, is the text the list must show for
		// Beta.
		String v_date = JmmDocDatabaseMgr.sharedMgr().getContentElemOfJmmDoc(v_beta).getDateUpdated();
		AlvoMexApp v_app = Browser.start().get();
		// Right after start the splash dialog is showing; its timer runs on its own thread, so
		// waitSplash sleeps and idles until the dialog is gone.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		Browser.waitSplash(v_app);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		Screen.show(v_app, "alvomexapp");
		assertEquals(Arrays.asList("Beta", "Alpha"), Browser.titles(list(v_app)));
		assertTrue(Screen.texts(list(v_app)).containsAll(Arrays.asList("Maker B", v_date, "http://127.0.0.1/docs/beta.jmm")));
		// Row 0 is Beta, whose 8x8 icon was filled with 0xFF0000FF, so any inner pixel, here
		// (4,4), must have that colour once the stored PNG is decoded.
		ImageView v_icon = (ImageView) list(v_app).getChildAt(0).findViewById(R.id.jmm_content_icon);
		assertEquals(0xFF0000FF, ((BitmapDrawable) v_icon.getDrawable()).getBitmap().getPixel(4, 4));
	}

	@Test
	public void emptyStoreGivesEmptyList() {
		AlvoMexApp v_app = Browser.start().get();
		// With no rows stored, the adapter has no items at all, not a placeholder row.
		assertEquals(0, list(v_app).getCount());
	}

	@Test
	public void sortItemSwitchesNameAndDateOrderWithItsTitleAndIcon() throws Exception {
		Browser.store("http://127.0.0.1/a.jmm", "Alpha", "A", 0xFFFF0000);
		Thread.sleep(1100);
		Browser.store("http://127.0.0.1/b.jmm", "Beta", "B", 0xFF0000FF);
		AlvoMexApp v_app = Browser.start().get();
		RoboMenu v_menu = menu(v_app);
		// Under the default date order the sort item offers name order; after each switch its
		// title offers the other order.
		assertEquals(v_app.getString(R.string.sort_by_name_menu_item_lb), v_menu.getItem(1).getTitle());
		assertEquals(Arrays.asList("Beta", "Alpha"), Browser.titles(list(v_app)));

		select(v_app, v_menu, R.id.sort_tlbar_item);
		assertEquals(Arrays.asList("Alpha", "Beta"), Browser.titles(list(v_app)));
		assertEquals(v_app.getString(R.string.sort_by_date_menu_item_lb), v_menu.getItem(1).getTitle());
		// Checks one fixed pixel of the sort item's icon after the switch, so a change of the icon
		// drawable shows up here.
		assertEquals(0xFF8040A0, ((BitmapDrawable) v_menu.getItem(1).getIcon()).getBitmap().getPixel(16, 16));

		select(v_app, v_menu, R.id.sort_tlbar_item);
		assertEquals(Arrays.asList("Beta", "Alpha"), Browser.titles(list(v_app)));
		assertEquals(v_app.getString(R.string.sort_by_name_menu_item_lb), v_menu.getItem(1).getTitle());
	}

	@Test
	public void viewItemSwitchesFavoritesAndAll() {
		Browser.store("http://127.0.0.1/a.jmm", "Alpha", "A", 0xFFFF0000);
		int v_fav = Browser.store("http://127.0.0.1/b.jmm", "Beta", "B", 0xFF0000FF);
		// Moving Beta to group 1 puts it in the favorites view that the view item switches to,
		// while Alpha keeps the group it was stored with, so only Beta is listed there.
		JmmDocDatabaseMgr.sharedMgr().getContentElemOfJmmDoc(v_fav).setGroupID(1);
		AlvoMexApp v_app = Browser.start().get();
		RoboMenu v_menu = menu(v_app);
		assertEquals(v_app.getString(R.string.favorite_view_menu_item_lb), v_menu.getItem(2).getTitle());

		select(v_app, v_menu, R.id.mgr_tlbar_item);
		assertEquals(Collections.singletonList("Beta"), Browser.titles(list(v_app)));
		assertEquals(v_app.getString(R.string.all_view_menu_item_lb), v_menu.getItem(2).getTitle());

		select(v_app, v_menu, R.id.mgr_tlbar_item);
		// Switching the view item again brings back all documents.
		assertEquals(2, Browser.titles(list(v_app)).size());
	}

	@Test
	public void searchShowsTitlesStartingWithQueryAndSuggestionShowsItsDocument() {
		Browser.store("http://127.0.0.1/a.jmm", "Alpha", "A", 0xFFFF0000);
		Browser.store("http://127.0.0.1/b.jmm", "Beta", "B", 0xFF0000FF);
		Browser.store("http://127.0.0.1/c.jmm", "Alpine", "C", 0xFF00FF00);
		ActivityController<AlvoMexApp> v_ctrl = Browser.start();
		// Search is opened through the menu first; the query then reaches the same running
		// activity through newIntent.
		select(v_ctrl.get(), menu(v_ctrl.get()), R.id.search_tlbar_item);
		v_ctrl.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Al"));
		List<String> v_titles = Browser.titles(list(v_ctrl.get()));
		// The order of matches is not part of this check, so the titles are sorted before
		// comparing.
		Collections.sort(v_titles);
		assertEquals(Arrays.asList("Alpha", "Alpine"), v_titles);
		// The query " * " lists all three documents, so it acts as match-all rather than as a
		// literal title prefix.
		v_ctrl.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, " * "));
		assertEquals(3, Browser.titles(list(v_ctrl.get())).size());

		// Queries the provider's suggestion path for "be"; the single match is Beta. Its intent
		// data id is the document id that a VIEW intent appends to CONTENT_URI to list that
		// document alone.
		Cursor v_sugg = v_ctrl.get().getContentResolver().query(
				Uri.parse("content://com.alvomex.android.browser.database.JmmContentProvider/"
						+ SearchManager.SUGGEST_URI_PATH_QUERY + "/be"), null, " ?", new String[] {"be"}, null);
		assertEquals(1, v_sugg.getCount());
		assertEquals("Beta", v_sugg.getString(v_sugg.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1)));
		String v_id = v_sugg.getString(v_sugg.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID));
		v_ctrl.newIntent(new Intent(Intent.ACTION_VIEW, Uri.withAppendedPath(JmmContentProvider.CONTENT_URI, v_id)));
		assertEquals(Collections.singletonList("Beta"), Browser.titles(list(v_ctrl.get())));
	}

	@Test
	public void searchLaunchShowsOnlyMatches() {
		Browser.store("http://127.0.0.1/a.jmm", "Alpha", "A", 0xFFFF0000);
		Browser.store("http://127.0.0.1/b.jmm", "Beta", "B", 0xFF0000FF);
		// Starting the activity with ACTION_SEARCH, rather than sending it later by newIntent,
		// covers a query that arrives with the launch itself.
		Intent v_search = new Intent(Intent.ACTION_SEARCH).setClass(RuntimeEnvironment.getApplication(), AlvoMexApp.class)
				.putExtra(SearchManager.QUERY, "Al");
		AlvoMexApp v_app = Robolectric.buildActivity(AlvoMexApp.class, v_search).setup().get();
		assertEquals(Collections.singletonList("Alpha"), Browser.titles(list(v_app)));
	}

	@Test
	public void searchWithNoMatchGivesEmptyList() {
		Browser.store("http://127.0.0.1/a.jmm", "Alpha", "A", 0xFFFF0000);
		ActivityController<AlvoMexApp> v_ctrl = Browser.start();
		// A query with no match must leave both the adapter and the row views empty, not fall back
		// to the full list.
		v_ctrl.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Zed"));
		assertEquals(0, list(v_ctrl.get()).getCount());
		assertEquals(0, Browser.titles(list(v_ctrl.get())).size());
	}

	@Test
	public void addItemOpensUrlEntryThatStartsDownloadAndKeepsRecentUrl() throws Exception {
		ActivityController<AlvoMexApp> v_ctrl = Browser.start();
		AlvoMexApp v_app = v_ctrl.get();
		select(v_app, menu(v_app), R.id.dl_tlbar_item);
		// The add item starts the URL entry screen, which is then built from that same intent.
		Intent v_add = shadowOf(v_app).getNextStartedActivity();
		assertEquals(AddNewContentViewCtrl.class.getName(), v_add.getComponent().getClassName());

		String v_url = "http://127.0.0.1:8/docs/new.jmm";
		ActivityController<AddNewContentViewCtrl> v_addCtrl = Robolectric.buildActivity(AddNewContentViewCtrl.class, v_add).setup();
		// The URL reaches the entry screen as a search query. That starts the download screen for
		// a result, with the URL in the extra checked below.
		v_addCtrl.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, v_url));
		ShadowActivity.IntentForResult v_dl = shadowOf(v_addCtrl.get()).getNextStartedActivityForResult();
		assertEquals(DlJmmContentViewCtrl.class.getName(), v_dl.intent.getComponent().getClassName());
		assertEquals(v_url, v_dl.intent.getStringExtra("com.alvomex.android.browser.database.jmmdoc.URL"));

		// A RESULT_OK from the download screen must finish the entry screen.
		shadowOf(v_addCtrl.get()).receiveResult(v_dl.intent, Activity.RESULT_OK, null);
		assertTrue(v_addCtrl.get().isFinishing());
		Cursor v_recent = null;
		// Polls the recent-URL suggestions up to 50 times, 50 ms apart (about 2.5 s), so the test
		// waits for the row instead of expecting it the moment the result is handled.
		for (int i = 0; i < 50 && (v_recent == null || v_recent.getCount() == 0); i++) {
			Thread.sleep(50);
			v_recent = v_app.getContentResolver().query(Uri.parse("content://com.alvomex.android.browser.RecentJmmContentUrlProvider/"
					+ SearchManager.SUGGEST_URI_PATH_QUERY), null, " ?", new String[] {""}, null);
		}
		assertEquals(1, v_recent.getCount());
		v_recent.moveToFirst();
		assertEquals(v_url, v_recent.getString(v_recent.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_QUERY)));

		// No real download runs here: the document is stored directly, then pausing and resuming
		// the browser checks that resume reloads the list.
		Browser.store(v_url, "New", "N", 0xFF00FF00);
		v_ctrl.pause().resume();
		assertEquals(Collections.singletonList("New"), Browser.titles(list(v_app)));
	}

	@Test
	public void rowClickPlaysItsDocument() {
		Browser.store("http://127.0.0.1/a.jmm", "Alpha", "A", 0xFFFF0000);
		int v_id = Browser.store("http://127.0.0.1/b.jmm", "Beta", "B", 0xFF0000FF);
		AlvoMexApp v_app = Browser.start().get();
		ListView v_list = list(v_app);
		View v_row = Browser.row(v_list, "Beta");
		// Clicks the Beta row at its own position and id, whatever order the list has.
		v_list.performItemClick(v_row, v_list.indexOfChild(v_row), v_list.getItemIdAtPosition(v_list.indexOfChild(v_row)));
		Intent v_play = shadowOf(v_app).getNextStartedActivity();
		assertEquals(JmmContenActivity.class.getName(), v_play.getComponent().getClassName());
		// The play intent carries the document id as a long extra, so the int id is compared as a
		// long; -1 would mean the extra is absent.
		assertEquals(v_id, v_play.getLongExtra("com.alvomex.android.browser.database.jmmdoc.ID", -1));
	}

	@Test
	public void aboutItemShowsPlayerVersionAndDate() {
		AlvoMexApp v_app = Browser.start().get();
		select(v_app, menu(v_app), R.id.about_tlbar_item);
		Intent v_about = shadowOf(v_app).getNextStartedActivity();
		assertEquals(AboutJmmPlayerViewCtrl.class.getName(), v_about.getComponent().getClassName());
		// The about screen is built from the started intent and must show both the player version
		// string and the player date string.
		AboutJmmPlayerViewCtrl v_screen = Robolectric.buildActivity(AboutJmmPlayerViewCtrl.class, v_about).setup().get();
		assertTrue(Screen.texts(v_screen.getWindow().getDecorView()).containsAll(Arrays.asList(
				v_app.getString(R.string.jmm_player_version_str), v_app.getString(R.string.jmm_player_date_str))));
	}
}
