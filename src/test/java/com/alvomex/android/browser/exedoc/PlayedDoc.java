package com.alvomex.android.browser.exedoc;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.alvomex.android.JmmDoc;
import com.alvomex.android.Screen;
import com.alvomex.android.browser.R;

import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: a document played through the JM_Mobile app's start, read through what its canvas
 * shows. The document's timers run in real time, so waits let real and looper time pass together.
 */
public final class PlayedDoc {
	/** A text style that sets the font size the text player reads. */
	public static final String FONT = "FontSize:MEDIUM";

	public final ActivityController<JmmDoc.App> m_ctrl;
	public final JmmDoc.App m_app;
	public final View m_canvas;

	public PlayedDoc(JmmDoc p_doc) {
		m_ctrl = p_doc.play();
		m_app = m_ctrl.get();
		m_canvas = m_app.findViewById(R.id.root_exe_canvas);
	}

	/** The texts the canvas shows, joined by "|". */
	public String texts() {
		return String.join("|", Screen.texts(m_canvas));
	}

	/** The shapes the canvas shows, from left to right. */
	public List<View> shapes() {
		List<View> v_list = new ArrayList<View>();
		for (View v_view : Screen.visibleViews(m_canvas)) {
			if (v_view.getClass().getSimpleName().equals("GeometryView")) {
				v_list.add(v_view);
			}
		}
		v_list.sort((a, b) -> a.getLeft() - b.getLeft());
		return v_list;
	}

	/** A finger down and up on the p_index-th shape from the left. */
	public void tap(int p_index) {
		View v_view = shapes().get(p_index);
		long v_t = SystemClock.uptimeMillis();
		v_view.dispatchTouchEvent(MotionEvent.obtain(v_t, v_t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		v_view.dispatchTouchEvent(MotionEvent.obtain(v_t, v_t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		run(20);
	}

	/** A key pressed and released on the activity. */
	public void key(int p_keyCode) {
		m_app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, p_keyCode));
		m_app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, p_keyCode));
		run(20);
	}

	/** Lets p_ms of real and looper time pass. */
	public void run(long p_ms) {
		long v_end = System.currentTimeMillis() + p_ms;
		do {
			step();
		} while (System.currentTimeMillis() < v_end);
	}

	/** Runs until the texts match p_regex, at most 5 s; returns the texts shown then. */
	public String waitTexts(String p_regex) {
		long v_end = System.currentTimeMillis() + 5000;
		while (!texts().matches(p_regex) && System.currentTimeMillis() < v_end) {
			step();
		}
		return texts();
	}

	private static void step() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}
}
