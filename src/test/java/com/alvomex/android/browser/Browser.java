package com.alvomex.android.browser;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alvomex.android.browser.database.JmmDocDatabaseMgr;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Test helper for the document browser: a fresh store, documents put in it the way the download
 * code stores them, the browser's start from its launcher intent, and the rows of a list.
 */
final class Browser {
	private Browser() {
	}

	/** Drops the store that an earlier test opened and opens this test's own (empty) one. */
	static void freshStore() throws Exception {
		if (JmmDocDatabaseMgr.sharedMgr() != null) {
			JmmDocDatabaseMgr.sharedMgr().close();
		}
		Field v_mgr = JmmDocDatabaseMgr.class.getDeclaredField("_sharedMgr");
		v_mgr.setAccessible(true);
		v_mgr.set(null, null);
		JmmDocDatabaseMgr.init(RuntimeEnvironment.getApplication());
	}

	/**
	 * Stores a document as JmmDocReadUpdateMgr.storeDocumentFromDataInStream does: a new row for
	 * the URL, its icon blob, then its time and metadata. Returns the document id.
	 */
	static int store(String p_url, String p_title, String p_productor, int p_iconColor) {
		JmmDocDatabaseMgr v_mgr = JmmDocDatabaseMgr.sharedMgr();
		int v_id = (int) v_mgr.insertNewJmmDoc(p_url, JmmDocDatabaseMgr.USER_JMM_DOC_DLD);
		Bitmap v_icon = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		v_icon.eraseColor(p_iconColor);
		ByteArrayOutputStream v_png = new ByteArrayOutputStream();
		v_icon.compress(Bitmap.CompressFormat.PNG, 100, v_png);
		v_mgr.setBlobDataForDoc(v_id, "app_icon_data", v_png.toByteArray());
		String v_meta = "<root><appTitle>" + p_title + "</appTitle><appProductor>" + p_productor
				+ "</appProductor><appVersion>2.1</appVersion><appCategory>Games</appCategory>"
				+ "<appLanguage>English</appLanguage><appKeywords>cards, luck</appKeywords>"
				+ "<appNote>Good for rainy days</appNote></root>";
		v_mgr.updateTimeAndMetadataForDoc(v_id, 1700000000, v_meta, p_title);
		return v_id;
	}

	/** The launcher intent of the browser (the app's second MAIN/LAUNCHER entry). */
	static Intent launcherIntent() {
		Context v_ctx = RuntimeEnvironment.getApplication();
		Intent v_main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(v_ctx.getPackageName());
		for (ResolveInfo v_info : v_ctx.getPackageManager().queryIntentActivities(v_main, 0)) {
			if (v_info.activityInfo.name.equals(AlvoMexApp.class.getName())) {
				return new Intent(v_main).setClassName(v_info.activityInfo.packageName, v_info.activityInfo.name);
			}
		}
		return null;
	}

	/** Starts the browser from its launcher intent and runs its main looper. */
	static ActivityController<AlvoMexApp> start() {
		Intent v_launch = launcherIntent();
		assertNotNull(v_launch);
		ActivityController<AlvoMexApp> v_ctrl = Robolectric.buildActivity(AlvoMexApp.class, v_launch).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return v_ctrl;
	}

	/** Runs the main looper until the splash is gone (its timer runs on its own thread), at most 10 s. */
	static void waitSplash(AlvoMexApp p_app) throws InterruptedException {
		for (int i = 0; i < 100 && p_app.splashDialog != null; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The title shown in each row of a list. */
	static List<String> titles(ListView p_list) {
		shadowOf(Looper.getMainLooper()).idle();
		List<String> v_titles = new ArrayList<String>();
		for (int i = 0; i < p_list.getChildCount(); i++) {
			v_titles.add(((TextView) p_list.getChildAt(i).findViewById(R.id.content_title)).getText().toString());
		}
		return v_titles;
	}

	/** The row of a list that shows the title p_title. */
	static View row(ListView p_list, String p_title) {
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < p_list.getChildCount(); i++) {
			View v_row = p_list.getChildAt(i);
			if (((TextView) v_row.findViewById(R.id.content_title)).getText().toString().equals(p_title)) {
				return v_row;
			}
		}
		return null;
	}
}
