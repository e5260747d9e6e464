package com.alvomex.android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Test helper: what a window shows, as a list of its visible views and as a PNG file. */
public final class Screen {
	private Screen() {
	}

	/** Every view under p_root that is shown, depth first. */
	public static List<View> visibleViews(View p_root) {
		List<View> v_list = new ArrayList<View>();
		collect(p_root, v_list);
		return v_list;
	}

	private static void collect(View p_view, List<View> p_list) {
		if (p_view.getVisibility() != View.VISIBLE) {
			return;
		}
		p_list.add(p_view);
		if (p_view instanceof ViewGroup) {
			ViewGroup v_group = (ViewGroup) p_view;
			for (int i = 0; i < v_group.getChildCount(); i++) {
				collect(v_group.getChildAt(i), p_list);
			}
		}
	}

	/** The visible views under p_root of type p_type, depth first. */
	public static <T> List<T> all(View p_root, Class<T> p_type) {
		List<T> v_list = new ArrayList<T>();
		for (View v_view : visibleViews(p_root)) {
			if (p_type.isInstance(v_view)) {
				v_list.add(p_type.cast(v_view));
			}
		}
		return v_list;
	}

	/** The texts of the visible TextViews under p_root. */
	public static List<String> texts(View p_root) {
		List<String> v_texts = new ArrayList<String>();
		for (View v_view : visibleViews(p_root)) {
			if (v_view instanceof TextView) {
				v_texts.add(((TextView) v_view).getText().toString());
			}
		}
		return v_texts;
	}

	/** Prints each visible view (class, id name, text) and writes target/screens/p_name.png. */
	public static void show(Activity p_activity, String p_name) throws Exception {
		View v_root = p_activity.getWindow().getDecorView();
		for (View v_view : visibleViews(v_root)) {
			String v_id = "";
			if (v_view.getId() != View.NO_ID) {
				try {
					v_id = p_activity.getResources().getResourceEntryName(v_view.getId());
				} catch (Exception e) {
					v_id = "0x" + Integer.toHexString(v_view.getId());
				}
			}
			String v_text = v_view instanceof TextView ? ((TextView) v_view).getText().toString() : "";
			System.out.println("[screen] " + v_view.getClass().getName() + " " + v_id + " " + v_text);
		}
		int v_w = Math.max(v_root.getWidth(), 1);
		int v_h = Math.max(v_root.getHeight(), 1);
		Bitmap v_bitmap = Bitmap.createBitmap(v_w, v_h, Bitmap.Config.ARGB_8888);
		v_root.draw(new Canvas(v_bitmap));
		File v_file = new File("target/screens/" + p_name + ".png");
		v_file.getParentFile().mkdirs();
		try (FileOutputStream v_out = new FileOutputStream(v_file)) {
			v_bitmap.compress(Bitmap.CompressFormat.PNG, 100, v_out);
		}
		System.out.println("[screen] PNG " + v_file.getPath());
	}
}
