/*
 * Drives the delete screen the way the browser opens it from its menu, against a store emptied
 * before each test. open starts the screen from the intent the browser sends, so its list matches
 * the browser's query, order and view at that moment. The other helpers step through a delete:
 * check toggles a row's checkbox, delete taps the delete button and returns the confirmation
 * dialog, and ok confirms it. Each helper runs the main looper so dialogs and list refreshes have
 * happened before they are read.
 */
package com.alvomex.android.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.alvomex.android.browser.database.JmmDocDatabaseMgr;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Collections;

/** The delete screen, opened from the browser's menu. */
@RunWith(RobolectricTestRunner.class)
public class DelJmmContentViewCtrlTest {

	@Before
	public void setUp() throws Exception {
		Browser.freshStore();
	}

	/** Opens the delete screen through the browser's menu, as it stands. */
	private static ActivityController<DelJmmContentViewCtrl> open(AlvoMexApp p_app, RoboMenu p_menu) {
		assertTrue(p_app.onOptionsItemSelected(p_menu.findItem(R.id.del_tlbar_item)));
		Intent v_del = shadowOf(p_app).getNextStartedActivity();
		assertEquals(DelJmmContentViewCtrl.class.getName(), v_del.getComponent().getClassName());
		ActivityController<DelJmmContentViewCtrl> v_ctrl = Robolectric.buildActivity(DelJmmContentViewCtrl.class, v_del).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return v_ctrl;
	}

	/**
	 * Unlike the browser test's helper, this menu is never prepared; only its item ids are needed
	 * here.
	 */
	private static RoboMenu menu(AlvoMexApp p_app) {
		RoboMenu v_menu = new RoboMenu(p_app);
		p_app.onCreateOptionsMenu(v_menu);
		return v_menu;
	}

	private static ListView list(DelJmmContentViewCtrl p_del) {
		return (ListView) p_del.findViewById(R.id.del_contentListView);
	}

	/**
	 * A click toggles the checkbox, so clicking the same row twice leaves it unchecked.
	 */
	private static void check(DelJmmContentViewCtrl p_del, String p_title) {
		Browser.row(list(p_del), p_title).findViewById(R.id.del_cnt_checkbox).performClick();
	}

	/** Taps the delete button and returns the dialog it shows. */
	private static AlertDialog delete(DelJmmContentViewCtrl p_del) {
		p_del.findViewById(R.id.delete_tlbar_item).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void ok(AlertDialog p_dialog) {
		p_dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void deleteItemListsSameQueryOrderAndViewAndDeletesCheckedAfterConfirm() throws Exception {
		JmmDocDatabaseMgr v_store = JmmDocDatabaseMgr.sharedMgr();
		int v_alpha = Browser.store("http://127.0.0.1/alpha.jmm", "Alpha", "A", 0xFFFF0000);
		Thread.sleep(1100);
		int v_alpine = Browser.store("http://127.0.0.1/alpine.jmm", "Alpine", "A", 0xFF00FF00);
		Browser.store("http://127.0.0.1/alps.jmm", "Alps", "A", 0xFF00FF00);
		int v_beta = Browser.store("http://127.0.0.1/beta.jmm", "Beta", "B", 0xFF0000FF);
		// Alps stays out of group 1, so the favorites view drops it although it matches "Al"; Beta
		// is in group 1 but does not match the query.
		for (int v_id : new int[] {v_alpha, v_alpine, v_beta}) {
			v_store.getContentElemOfJmmDoc(v_id).setGroupID(1);
		}
		ActivityController<AlvoMexApp> v_ctrl = Browser.start();
		AlvoMexApp v_app = v_ctrl.get();
		// Searching "Al", then switching to name order and to the favorites view, leaves Alpha and
		// Alpine in the browser; the delete screen must list the same rows.
		v_ctrl.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Al"));
		RoboMenu v_menu = menu(v_app);
		v_app.onOptionsItemSelected(v_menu.findItem(R.id.sort_tlbar_item));
		v_app.onOptionsItemSelected(v_menu.findItem(R.id.mgr_tlbar_item));
		assertEquals(Arrays.asList("Alpha", "Alpine"), Browser.titles((ListView) v_app.findViewById(R.id.contentListView)));

		DelJmmContentViewCtrl v_del = open(v_app, v_menu).get();
		assertEquals(Arrays.asList("Alpha", "Alpine"), Browser.titles(list(v_del)));
		check(v_del, "Alpine");
		AlertDialog v_dialog = delete(v_del);
		// With a row checked, the dialog asks for confirmation under its delete title.
		assertEquals(v_del.getString(R.string.alert_dialog_del_cnt_list_title), shadowOf(v_dialog).getTitle());
		ok(v_dialog);
		// Only the checked document leaves the store, and the delete screen's list refills without
		// it.
		assertNull(v_store.getContentElemOfJmmDoc(v_alpine));
		assertNotNull(v_store.getContentElemOfJmmDoc(v_alpha));
		assertEquals(Collections.singletonList("Alpha"), Browser.titles(list(v_del)));
	}

	@Test
	public void noneCheckedDialogSaysSoAndNothingIsDeleted() {
		Browser.store("http://127.0.0.1/alpha.jmm", "Alpha", "A", 0xFFFF0000);
		Browser.store("http://127.0.0.1/beta.jmm", "Beta", "B", 0xFF0000FF);
		AlvoMexApp v_app = Browser.start().get();
		DelJmmContentViewCtrl v_del = open(v_app, menu(v_app)).get();
		check(v_del, "Alpha");
		// The second click unchecks Alpha, so nothing is checked and the dialog uses the
		// none-checked title; confirming it deletes nothing.
		check(v_del, "Alpha");
		AlertDialog v_dialog = delete(v_del);
		assertEquals(v_del.getString(R.string.alert_dialog_del_cnt_list_null_title), shadowOf(v_dialog).getTitle());
		ok(v_dialog);
		// Both documents remain, in the store and in the list.
		assertEquals(2, JmmDocDatabaseMgr.sharedMgr().getJmmDocList("").size());
		assertEquals(2, list(v_del).getCount());
	}

	@Test
	public void afterADeleteNothingIsCheckedSoDeleteAgainSaysNoneChecked() {
		Browser.store("http://127.0.0.1/alpha.jmm", "Alpha", "A", 0xFFFF0000);
		Browser.store("http://127.0.0.1/beta.jmm", "Beta", "B", 0xFF0000FF);
		AlvoMexApp v_app = Browser.start().get();
		DelJmmContentViewCtrl v_del = open(v_app, menu(v_app)).get();
		check(v_del, "Alpha");
		ok(delete(v_del));
		assertEquals(Collections.singletonList("Beta"), Browser.titles(list(v_del)));
		// Checks are cleared after a delete, so deleting again at once finds nothing checked.
		AlertDialog v_dialog = delete(v_del);
		assertEquals(v_del.getString(R.string.alert_dialog_del_cnt_list_null_title), shadowOf(v_dialog).getTitle());
	}

	@Test
	public void deletingEveryDocumentLeavesEmptyListAndCloseFinishes() {
		Browser.store("http://127.0.0.1/alpha.jmm", "Alpha", "A", 0xFFFF0000);
		AlvoMexApp v_app = Browser.start().get();
		ActivityController<DelJmmContentViewCtrl> v_ctrl = open(v_app, menu(v_app));
		check(v_ctrl.get(), "Alpha");
		ok(delete(v_ctrl.get()));
		// Once the store is empty, getJmmDocList gives null rather than an empty list, and the
		// screen's list has no items.
		assertNull(JmmDocDatabaseMgr.sharedMgr().getJmmDocList(""));
		assertEquals(0, list(v_ctrl.get()).getCount());

		// Cancel finishes the screen; the lifecycle is then driven through to destroy so the
		// screen's teardown runs with an empty store.
		v_ctrl.get().findViewById(R.id.cancel_tlbar_item).performClick();
		assertTrue(v_ctrl.get().isFinishing());
		v_ctrl.pause().stop().destroy();
	}
}
