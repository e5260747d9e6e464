package com.alvomex.android;

import android.content.res.AssetManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.alvomex.android.JM_Mobile.JmmUserAppJM_Mobile;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: writes a .jmm document in the layout JmmAppContenActivity reads (header, then
 * parts of items, each item a token followed by its attribute strings) and plays it through the
 * app's own start, with the document and the files it names as the app's assets.
 */
public final class JmmDoc {
	private final ByteArrayOutputStream m_bytes = new ByteArrayOutputStream();
	private final DataOutputStream m_out = new DataOutputStream(m_bytes);
	private final Map<String, byte[]> m_assets = new LinkedHashMap<String, byte[]>();

	/** Header of protocol version 'C': size, align mode, background colour and image. */
	public JmmDoc(int p_w, int p_h, int p_align, int p_bgColor, String p_bgImage) {
		this(0, "", p_w, p_h, p_align, p_bgColor, p_bgImage);
	}

	/** A 320x480 white document in adapted mode with the generation date (ms) and metadata XML of a stored one. */
	public JmmDoc(long p_genDate, String p_metadata) {
		this(p_genDate, p_metadata, 320, 480, 30, 0xFFFFFFFF, "");
	}

	private JmmDoc(long p_genDate, String p_metadata, int p_w, int p_h, int p_align, int p_bgColor, String p_bgImage) {
		try {
			m_out.writeByte(0x47);
			m_out.writeByte(0x43);
			m_out.writeLong(p_genDate);
			m_out.writeUTF(p_metadata);
			m_out.writeShort(p_w);
			m_out.writeShort(p_h);
			m_out.writeInt(1000000000);
			m_out.writeByte(p_align);
			m_out.writeInt(p_bgColor);
			m_out.writeUTF(p_bgImage);
			m_out.writeInt(0);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A 320x480 white document in adapted mode (align 30). */
	public JmmDoc() {
		this(320, 480, 30, 0xFFFFFFFF, "");
	}

	/** Adds a part: p_name such as "_C", its items written with the token p_name + "_I". */
	public JmmDoc part(String p_name, String[]... p_items) {
		try {
			ByteArrayOutputStream v_body = new ByteArrayOutputStream();
			DataOutputStream v_out = new DataOutputStream(v_body);
			for (String[] v_item : p_items) {
				v_out.writeUTF(p_name + "_I");
				for (String v_attr : v_item) {
					v_out.writeUTF(v_attr);
				}
			}
			v_out.writeUTF("_EFP");
			m_out.writeUTF(p_name);
			m_out.writeInt(v_body.size());
			m_out.write(v_body.toByteArray());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return this;
	}

	/** Adds a file to the app's assets beside the document. */
	public JmmDoc asset(String p_name, byte[] p_data) {
		m_assets.put(p_name, p_data);
		return this;
	}

	/** The document's bytes, ended by "_EOD". */
	public byte[] bytes() {
		try {
			ByteArrayOutputStream v_all = new ByteArrayOutputStream();
			v_all.write(m_bytes.toByteArray());
			new DataOutputStream(v_all).writeUTF("_EOD");
			return v_all.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Starts the app with this document as its asset Ctmanmobile.jmm and runs the main looper 3 s. */
	public ActivityController<App> play() {
		return play(bytes());
	}

	/** Starts the app with p_doc as its asset Ctmanmobile.jmm and runs the main looper 3 s. */
	public ActivityController<App> play(byte[] p_doc) {
		m_assets.put("Ctmanmobile.jmm", p_doc);
		App.s_assets = zip(m_assets);
		ActivityController<App> v_ctrl = Robolectric.buildActivity(App.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return v_ctrl;
	}

	/** Runs the main looper for p_ms milliseconds. */
	public static void idle(long p_ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(p_ms));
	}

	/** A touch down and up at (5,5) of p_view, 50 ms apart, then 500 ms of the main looper. */
	public static void tap(View p_view) {
		long v_t = SystemClock.uptimeMillis();
		p_view.dispatchTouchEvent(MotionEvent.obtain(v_t, v_t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		p_view.dispatchTouchEvent(MotionEvent.obtain(v_t, v_t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		idle(500);
	}

	private static String zip(Map<String, byte[]> p_files) {
		try {
			File v_zip = File.createTempFile("jmmdoc", ".apk");
			v_zip.deleteOnExit();
			try (ZipOutputStream v_out = new ZipOutputStream(new FileOutputStream(v_zip))) {
				for (Map.Entry<String, byte[]> v_file : p_files.entrySet()) {
					// stored, as aapt stores media, so that openFd can reach an asset
					ZipEntry v_entry = new ZipEntry("assets/" + v_file.getKey());
					CRC32 v_crc = new CRC32();
					v_crc.update(v_file.getValue());
					v_entry.setMethod(ZipEntry.STORED);
					v_entry.setSize(v_file.getValue().length);
					v_entry.setCrc(v_crc.getValue());
					v_out.putNextEntry(v_entry);
					v_out.write(v_file.getValue());
					v_out.closeEntry();
				}
			}
			return v_zip.getPath();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The JM_Mobile app, its assets read from the test's document instead of the APK's. */
	public static class App extends JmmUserAppJM_Mobile {
		static String s_assets;
		private AssetManager m_assets;

		@Override
		public AssetManager getAssets() {
			if (m_assets == null) {
				m_assets = new AssetManager();
				m_assets.addAssetPath(s_assets);
			}
			return m_assets;
		}
	}
}
