/*
 * Tests the player's extension-resource actions. playAndTap stores a document whose square runs a
 * given event, plays it and taps it. getResources or buy then run the activity the player asked
 * for and hand its result back through receiveResult. jmx builds the .jmx bytes the extension
 * download parses, and serveJmx serves them with the relative and absolute files the list names.
 * The player's status text reads 0 before, 200 on success and 1 on failure, and resources are
 * looked up under m_id, the document from the latest playAndTap.
 */
package com.alvomex.android.browser;

import static com.alvomex.android.browser.DlJmmContentViewCtrlTest.GEN;
import static com.alvomex.android.browser.DlJmmContentViewCtrlTest.PIC;
import static com.alvomex.android.browser.exedoc.JmmContenActivityTest.texts;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.alvomex.android.DocServer;
import com.alvomex.android.browser.database.JmmDocDatabaseMgr;
import com.alvomex.android.browser.exedoc.JmmContenActivity;
import com.alvomex.android.browser.exedoc.JmmContenActivityTest;
import com.alvomex.android.browser.payingtools.IabHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** Extension resources (action 16) and buying them (action 17) from a playing stored document. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExtensionResourceTest {
	/**
	 * Bytes served as Res/extra.png; they differ from PIC, so a stored resource shows which file
	 * it came from.
	 */
	public static final byte[] EXTRA = DocServer.png(3, 3, 0xFFFF00);

	/** A .jmx whose _AR part lists p_list; p_check is the purchased check long, or null for none. */
	public static byte[] jmx(long p_gen, Long p_check, String p_list) throws IOException {
		// The _AR part body is built first so its length can be written before it: the _AR_I
		// marker, the semicolon-separated list and the _EFP marker.
		ByteArrayOutputStream v_part = new ByteArrayOutputStream();
		DataOutputStream v_p = new DataOutputStream(v_part);
		v_p.writeUTF("_AR_I");
		v_p.writeUTF(p_list);
		v_p.writeUTF("_EFP");
		ByteArrayOutputStream v_bytes = new ByteArrayOutputStream();
		DataOutputStream v_out = new DataOutputStream(v_bytes);
		// Header: the bytes G and C, the generation long and a metadata string; writeUTF puts a
		// two-byte length before each string.
		v_out.writeByte('G');
		v_out.writeByte('C');
		v_out.writeLong(p_gen);
		v_out.writeUTF("<root/>");
		// The check long is written only for purchased packs. GEN / 5 is accepted, and GEN / 5 + 1
		// is rejected as bad encoded.
		if (p_check != null) {
			v_out.writeLong(p_check);
		}
		// An int 0 comes before the parts. Each part is a name, a byte length and its bytes, and
		// _EOD ends the document.
		v_out.writeInt(0);
		v_out.writeUTF("_AR");
		v_out.writeInt(v_part.size());
		v_out.write(v_part.toByteArray());
		v_out.writeUTF("_EOD");
		return v_bytes.toByteArray();
	}

	/** Serves p_jmx as /ext/pack.jmx with the files it lists. */
	static DocServer serveJmx(DocServer p_server, byte[] p_jmx) {
		// Res/extra.png is fetched relative to the .jmx location; /img/abs.png is listed by
		// absolute URL and is stored as Res/abs.png.
		return p_server.put("/ext/pack.jmx", p_jmx).put("/ext/Res/extra.png", EXTRA).put("/img/abs.png", PIC);
	}

	static String list(DocServer p_server) {
		return "Res/extra.png;" + p_server.url("/img/abs.png");
	}

	/**
	 * Id of the document stored by the latest playAndTap; resId looks resources up under it, so
	 * playAndTap must run first.
	 */
	private int m_id;

	/** Stores and plays a document whose square runs p_event, taps it and returns the player. */
	JmmContenActivity playAndTap(DocServer p_server, String p_event) throws Exception {
		m_id = DlJmmContentViewCtrlTest.store(p_server, JmmContenActivityTest.doc(p_event));
		JmmContenActivity v_player = DlJmmContentViewCtrlTest.play(m_id);
		JmmContenActivityTest.tapSquare(v_player);
		// The tap must show Status 0 before the requested activity has been run.
		assertTrue(texts(v_player).toString(), texts(v_player).contains("Status 0"));
		return v_player;
	}

	/** Runs the extension download p_player asked for, returns its dialog title and hands its result back. */
	static String getResources(JmmContenActivity p_player) throws Exception {
		// Request code 2 and type 3 mark the extension download the player asked for.
		IntentForResult v_request = shadowOf(p_player).getNextStartedActivityForResult();
		assertEquals(2, v_request.requestCode);
		assertEquals(3, v_request.intent.getIntExtra("com.alvomex.android.browser.database.jmmdoc.gotten.type", 0));
		DlJmmContentViewCtrl v_dl = DlJmmContentViewCtrlTest.download(v_request.intent);
		String v_title = DlJmmContentViewCtrlTest.pressOk();
		// The download's own result code and intent are handed back to the player, which updates
		// its status text from them.
		shadowOf(p_player).receiveResult(v_request.intent, shadowOf(v_dl).getResultCode(), shadowOf(v_dl).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		return v_title;
	}

	int resId(String p_name) {
		return JmmDocDatabaseMgr.sharedMgr().getIdOfResOfDoc(m_id, p_name);
	}

	@After
	public void forgetPurchases() {
		IabHelper.clearPurchasesForTest();
	}

	@Test
	public void action16StoresListedResourcesForDocumentAndSetsStatus200() throws Exception {
		try (DocServer v_server = new DocServer()) {
			serveJmx(v_server, jmx(GEN, null, list(v_server)));
			// The event carries the .jmx URL after the $; the status becomes 200 once the download
			// result is received.
			JmmContenActivity v_player = playAndTap(v_server, "16:205$" + v_server.url("/ext/pack.jmx"));
			assertEquals("DOWNLOAD SUCCESSFUL", getResources(v_player));
			assertTrue(texts(v_player).toString(), texts(v_player).contains("Status 200"));
			JmmDocDatabaseMgr v_db = JmmDocDatabaseMgr.sharedMgr();
			assertArrayEquals(EXTRA, v_db.getBlobResData(resId("Res/extra.png")));
			// The file listed by absolute URL is stored under Res/ plus its file name.
			assertArrayEquals(PIC, v_db.getBlobResData(resId("Res/abs.png")));
		}
	}

	@Test
	public void action16FailureSetsStatus1() throws Exception {
		try (DocServer v_server = new DocServer()) {
			JmmContenActivity v_player = playAndTap(v_server, "16:205$" + DocServer.deadUrl("/ext/pack.jmx"));
			assertEquals("Error", getResources(v_player));
			assertTrue(texts(v_player).toString(), texts(v_player).contains("Status 1"));
		}
	}

	/** Runs the purchase p_player asked for through the billing stand-in and hands its result back. */
	static BuyJmmExtentionResActivity buy(JmmContenActivity p_player) {
		IntentForResult v_request = shadowOf(p_player).getNextStartedActivityForResult();
		// Request code 3 and the product id taken from the event's #prodid suffix mark the
		// purchase request.
		assertEquals(3, v_request.requestCode);
		assertEquals("ext.pack", v_request.intent.getStringExtra("com.alvomex.android.browser.paying.ext.res.productid"));
		BuyJmmExtentionResActivity v_buy = Robolectric.buildActivity(BuyJmmExtentionResActivity.class, v_request.intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// An unfinished buy screen is waiting on an alert, so its neutral button is pressed before
		// the result is taken.
		if (!v_buy.isFinishing()) {
			AlertDialog v_alert = ShadowAlertDialog.getLatestAlertDialog();
			v_alert.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(p_player).receiveResult(v_request.intent, shadowOf(v_buy).getResultCode(), shadowOf(v_buy).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		return v_buy;
	}

	@Test
	public void action17UnpaidCancelsSetsStatus1AndStoresNothing() throws Exception {
		try (DocServer v_server = new DocServer()) {
			// ext.pack is not marked as owned, so the buy finishes canceled, the player shows
			// status 1 and never asks for the download.
			serveJmx(v_server, jmx(GEN, GEN / 5, list(v_server)));
			JmmContenActivity v_player = playAndTap(v_server, "17:205$" + v_server.url("/ext/pack.jmx") + "#prodid:ext.pack");
			BuyJmmExtentionResActivity v_buy = buy(v_player);
			assertTrue(v_buy.isFinishing());
			assertEquals(Activity.RESULT_CANCELED, shadowOf(v_buy).getResultCode());
			assertTrue(texts(v_player).toString(), texts(v_player).contains("Status 1"));
			assertNull(shadowOf(v_player).getNextStartedActivityForResult());
			assertEquals(-1, resId("Res/extra.png"));
		}
	}

	@Test
	public void action17BoughtFetchesCheckedJmxAndStoresResources() throws Exception {
		// Marks ext.pack as owned, so buy returns RESULT_OK and the player goes on to fetch the
		// .jmx.
		IabHelper.setPurchasedForTest("ext.pack");
		try (DocServer v_server = new DocServer()) {
			serveJmx(v_server, jmx(GEN, GEN / 5, list(v_server)));
			JmmContenActivity v_player = playAndTap(v_server, "17:205$" + v_server.url("/ext/pack.jmx") + "#prodid:ext.pack");
			assertEquals(Activity.RESULT_OK, shadowOf(buy(v_player)).getResultCode());
			assertEquals("DOWNLOAD SUCCESSFUL", getResources(v_player));
			assertTrue(texts(v_player).toString(), texts(v_player).contains("Status 200"));
			assertArrayEquals(EXTRA, JmmDocDatabaseMgr.sharedMgr().getBlobResData(resId("Res/extra.png")));
		}
	}

	@Test
	public void action17BoughtJmxWithWrongCheckIsBadEncoded() throws Exception {
		IabHelper.setPurchasedForTest("ext.pack");
		try (DocServer v_server = new DocServer()) {
			// The check long is GEN / 5 + 1, so the .jmx is rejected as bad encoded, the player
			// shows status 1 and nothing is stored.
			serveJmx(v_server, jmx(GEN, GEN / 5 + 1, list(v_server)));
			JmmContenActivity v_player = playAndTap(v_server, "17:205$" + v_server.url("/ext/pack.jmx") + "#prodid:ext.pack");
			buy(v_player);
			assertEquals("Error", getResources(v_player));
			assertEquals("BAD ENCODED DOCUMENT!",
					String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
			assertTrue(texts(v_player).toString(), texts(v_player).contains("Status 1"));
			assertEquals(-1, resId("Res/extra.png"));
		}
	}
}
