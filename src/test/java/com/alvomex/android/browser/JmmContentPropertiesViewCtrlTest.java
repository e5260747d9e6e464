/*
 * Exercises JmmContentPropertiesViewCtrl as the browser opens it. setUp resets the store, and open
 * taps the expander of a row the test has stored, then builds the screen from the intent the
 * browser started. confirm taps an item, accepts its dialog and returns that dialog's title. The
 * tests check the details shown, the favorite toggle and its icon color, and the intents the
 * update and play items start. They also check that delete removes the document, that cancelling
 * keeps it, and that the screen closes when its document no longer exists.
 */
package com.alvomex.android.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvomex.android.Screen;
import com.alvomex.android.browser.database.JmmDocDatabaseMgr;
import com.alvomex.android.browser.database.MyContentElem;
import com.alvomex.android.browser.exedoc.JmmContenActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

/** The properties screen, opened from a row's expander icon in the browser. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JmmContentPropertiesViewCtrlTest {

	@Before
	public void setUp() throws Exception {
		// Resetting the store before each test keeps one test's rows out of the next.
		Browser.freshStore();
	}

	/** Taps a row's expander icon and starts the screen it asks for. */
	private static ActivityController<JmmContentPropertiesViewCtrl> open(String p_title) {
		// The row is found by its title in the browser's list, so the document must be stored
		// before open is called.
		AlvoMexApp v_app = Browser.start().get();
		ListView v_list = (ListView) v_app.findViewById(R.id.contentListView);
		Browser.row(v_list, p_title).findViewById(R.id.jmm_item_expender_icon).performClick();
		Intent v_props = shadowOf(v_app).getNextStartedActivity();
		assertEquals(JmmContentPropertiesViewCtrl.class.getName(), v_props.getComponent().getClassName());
		ActivityController<JmmContentPropertiesViewCtrl> v_ctrl =
				Robolectric.buildActivity(JmmContentPropertiesViewCtrl.class, v_props).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return v_ctrl;
	}

	/** Taps an item, then the OK button of the dialog it shows; returns the dialog's title. */
	private static CharSequence confirm(JmmContentPropertiesViewCtrl p_props, int p_item) {
		p_props.findViewById(p_item).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The latest alert is the one the item click showed; its title is returned after the OK
		// click so the caller can tell which confirmation ran.
		AlertDialog v_dialog = ShadowAlertDialog.getLatestAlertDialog();
		v_dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(v_dialog).getTitle();
	}

	private static int favoriteIconColor(JmmContentPropertiesViewCtrl p_props) {
		TextView v_fav = (TextView) p_props.findViewById(R.id.jmm_cnt_pro_adddel_fav_item);
		// getCompoundDrawables()[1] is the top drawable. The pixel at (16, 28) is 0xFF808080 while
		// the document is a favorite and 0xFFE0B000 after removal.
		return ((BitmapDrawable) v_fav.getCompoundDrawables()[1]).getBitmap().getPixel(16, 28);
	}

	@Test
	public void expanderShowsDetailsAndItemsActAfterTheirDialogs() throws Exception {
		JmmDocDatabaseMgr v_store = JmmDocDatabaseMgr.sharedMgr();
		String v_url = "http://127.0.0.1/docs/alpha.jmm";
		int v_id = Browser.store(v_url, "Alpha", "Maker A", 0xFFFF0000);
		// Putting the document in the favorite group first makes the favorite item's first dialog
		// the remove-from-favorites one.
		v_store.getContentElemOfJmmDoc(v_id).setGroupID(MyContentElem.FAVORITE_CONTENT_GROUP_ID);
		MyContentElem v_doc = v_store.getContentElemOfJmmDoc(v_id);
		JmmContentPropertiesViewCtrl v_props = open("Alpha").get();
		Screen.show(v_props, "jmm_content_properties");
		List<String> v_texts = Screen.texts(v_props.getWindow().getDecorView());
		// The fixed strings come from the document Browser.store saves. Version info and dates are
		// read from the stored element, so they are compared in the format it keeps.
		assertTrue(v_texts.toString(), v_texts.containsAll(Arrays.asList("Alpha", "Maker A", v_doc.getVersionInfo(), v_url,
				"Games", "English", "cards, luck", "Good for rainy days", v_doc.getDateDownloaded(), v_doc.getDateUpdated())));
		assertTrue(v_doc.getVersionInfo().startsWith("version 2.1 - date: "));
		ImageView v_icon = (ImageView) v_props.findViewById(R.id.jmm_content_pro_icon);
		// The icon's pixel must match the color given to Browser.store.
		assertEquals(0xFFFF0000, ((BitmapDrawable) v_icon.getDrawable()).getBitmap().getPixel(4, 4));

		assertEquals(0xFF808080, favoriteIconColor(v_props));
		assertEquals(v_props.getString(R.string.alert_dialog_del_cnt_from_fav_title), confirm(v_props, R.id.jmm_cnt_pro_adddel_fav_item));
		// Removing from favorites sets group 0, and adding back sets group 1.
		assertEquals(0, v_store.getContentElemOfJmmDoc(v_id).getGroupID());
		assertEquals(0xFFE0B000, favoriteIconColor(v_props));
		assertEquals(v_props.getString(R.string.alert_dialog_add_cnt_to_fav_title), confirm(v_props, R.id.jmm_cnt_pro_adddel_fav_item));
		assertEquals(1, v_store.getContentElemOfJmmDoc(v_id).getGroupID());

		// Updating starts DlJmmContentViewCtrl for a result with the stored URL, so the same
		// document is downloaded again.
		assertEquals(v_props.getString(R.string.alert_dialog_update_cnt_title), confirm(v_props, R.id.jmm_cnt_pro_refresh_item));
		ShadowActivity.IntentForResult v_dl = shadowOf(v_props).getNextStartedActivityForResult();
		assertEquals(DlJmmContentViewCtrl.class.getName(), v_dl.intent.getComponent().getClassName());
		assertEquals(v_url, v_dl.intent.getStringExtra("com.alvomex.android.browser.database.jmmdoc.URL"));

		assertEquals(v_props.getString(R.string.alert_dialog_play_cnt_title), confirm(v_props, R.id.jmm_cnt_pro_play_item));
		Intent v_play = shadowOf(v_props).getNextStartedActivity();
		assertEquals(JmmContenActivity.class.getName(), v_play.getComponent().getClassName());
		assertEquals(v_id, v_play.getLongExtra("com.alvomex.android.browser.database.jmmdoc.ID", -1));

		// Deleting removes the stored element and closes the screen.
		assertEquals(v_props.getString(R.string.alert_dialog_del_cnt_title), confirm(v_props, R.id.jmm_cnt_pro_del_item));
		assertNull(v_store.getContentElemOfJmmDoc(v_id));
		assertTrue(v_props.isFinishing());
	}

	@Test
	public void cancelKeepsDocumentAndUnknownDocumentClosesScreen() {
		int v_id = Browser.store("http://127.0.0.1/docs/alpha.jmm", "Alpha", "Maker A", 0xFFFF0000);
		ActivityController<JmmContentPropertiesViewCtrl> v_ctrl = open("Alpha");
		v_ctrl.get().findViewById(R.id.jmm_cnt_pro_del_item).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The negative button of the delete dialog leaves the document stored.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(JmmDocDatabaseMgr.sharedMgr().getContentElemOfJmmDoc(v_id));

		// Rebuilding the screen from the same intent after the document is deleted makes it finish
		// as it starts.
		JmmDocDatabaseMgr.sharedMgr().deleteJmmDoc(v_id);
		JmmContentPropertiesViewCtrl v_gone = Robolectric.buildActivity(JmmContentPropertiesViewCtrl.class,
				v_ctrl.getIntent()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(v_gone.isFinishing());
	}
}
