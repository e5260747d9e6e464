/*
 * Drives DlJmmContentViewCtrl end to end under Robolectric. doc builds a document and serve puts
 * it on a loopback DocServer. intent addresses it, download starts the activity and waits for a
 * new dialog or for finishing, and pressOk reads and accepts the result dialog. The tests then
 * read what JmmDocDatabaseMgr.sharedMgr() holds for that URL; the same manager is read after every
 * download, so later steps see rows written by earlier ones. store and play chain these steps so
 * other test classes can put a document into the database and open it in JmmContenActivity.
 */
package com.alvomex.android.browser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.alvomex.android.DocServer;
import com.alvomex.android.JmmDoc;
import com.alvomex.android.Screen;
import com.alvomex.android.browser.database.JmmContentProvider;
import com.alvomex.android.browser.database.JmmDocDatabaseMgr;
import com.alvomex.android.browser.database.MyContentElem;
import com.alvomex.android.browser.exedoc.JmmContenActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Getting a document: DlJmmContentViewCtrl fetches it from a loopback server and stores it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DlJmmContentViewCtrlTest {
	/**
	 * The stored generation date is checked against GEN / 1000 cast to int, so tests that shift
	 * the generation move it by multiples of 1000 (±5000) to change the stored value.
	 */
	public static final long GEN = 1700000000000L;
	/**
	 * Bytes served as Res/pic.png; stored resource data is compared with them byte for byte.
	 */
	public static final byte[] PIC = DocServer.png(8, 6, 0x00FF00);

	/** A stored document: a title in its metadata, a text and an image that names Res/pic.png. */
	public static JmmDoc doc(long p_gen, String p_title, String p_text) {
		// appTitle is read back later as the content name, and appVersion shows up in the version
		// info as "version 2 - ". Part _C declares a text element t1 and an image element i1, and
		// _S and _T give each one a row. The download rewrites the image's FileName value to the
		// stored resource id, which downloadStoresDocumentPartsIconSplashAndResources checks.
		return new JmmDoc(p_gen, "<root><appTitle>" + p_title + "</appTitle><appVersion>2</appVersion></root>")
				.part("_C", new String[] {"Text", "t1", "FontSize:LARGE", p_text},
						new String[] {"Image", "i1", "FileName:Res/pic.png;fit:center"})
				.part("_S", new String[] {"t1", "10,10,300,60,1"}, new String[] {"i1", "10,100,80,60,0"})
				.part("_T", new String[] {"par", "0:indefinite:1", "root", ""},
						new String[] {"t1", "0:indefinite:1", "e1", "root"},
						new String[] {"i1", "0:indefinite:1", "e2", "root"});
	}

	/** Serves p_doc as /docs/shop.jmm with its icon, splash and picture. */
	public static DocServer serve(DocServer p_server, JmmDoc p_doc) {
		// Calling serve again on the same server makes it serve new bytes at these paths, which
		// the update tests rely on; the document itself never names the icon or splash files.
		return p_server.put("/docs/shop.jmm", p_doc.bytes()).put("/docs/Res/pic.png", PIC)
				.put("/docs/Res/shop_icon.png", DocServer.png(4, 4, 0xFF0000))
				.put("/docs/Res/shop_splash.png", DocServer.png(20, 30, 0x0000FF));
	}

	/**
	 * The URL extra names what to fetch and the gotten.type extra picks the mode: the tests use 0
	 * for a user download that ends in a result dialog and 1 for a hyperlink download, whose
	 * outcome they read from the result intent and stored flags; ExtensionResourceTest sees 3 for
	 * extension downloads.
	 */
	public static Intent intent(String p_url, int p_type) {
		return new Intent(RuntimeEnvironment.getApplication(), DlJmmContentViewCtrl.class)
				.putExtra("com.alvomex.android.browser.database.jmmdoc.URL", p_url)
				.putExtra("com.alvomex.android.browser.database.jmmdoc.gotten.type", p_type);
	}

	/** Starts the download view and idles the main looper until its result dialog shows or it finishes (at most 20 s). */
	public static DlJmmContentViewCtrl download(Intent p_intent) throws InterruptedException {
		// Remembering the latest dialog before starting lets the loop tell a new dialog from one
		// left by an earlier download in the same test.
		Dialog v_before = ShadowDialog.getLatestDialog();
		DlJmmContentViewCtrl v_act = Robolectric.buildActivity(DlJmmContentViewCtrl.class, p_intent).setup().get();
		// The fetch proceeds while the test thread sleeps, and idling delivers what it posts to
		// the main thread. 400 rounds of 50 ms cap the wait near 20 s, and the loop stops early
		// once a new dialog shows or the activity is finishing.
		for (int i = 0; i < 400 && ShadowDialog.getLatestDialog() == v_before && !v_act.isFinishing(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return v_act;
	}

	/** The title of the result dialog; its OK button is then pressed. */
	public static String pressOk() {
		// The latest alert is the one download waited for. Its title is read before the click so
		// callers can compare it with DOWNLOAD SUCCESSFUL, UPDATE SUCCESSFUL or Error.
		AlertDialog v_dialog = ShadowAlertDialog.getLatestAlertDialog();
		String v_title = String.valueOf(shadowOf(v_dialog).getTitle());
		v_dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the button's handler; in these tests that is when the result code is set and
		// the activity finishes.
		shadowOf(Looper.getMainLooper()).idle();
		return v_title;
	}

	/** Serves p_doc as /docs/shop.jmm, downloads it as a user would and returns its stored id. */
	public static int store(DocServer p_server, JmmDoc p_doc) throws InterruptedException {
		// The document is stored under the exact URL string it was fetched from, so the id lookup
		// must use the same v_url; a failed download trips the assertion before the lookup.
		String v_url = serve(p_server, p_doc).url("/docs/shop.jmm");
		download(intent(v_url, 0));
		assertEquals("DOWNLOAD SUCCESSFUL", pressOk());
		return JmmDocDatabaseMgr.sharedMgr().getIdOfJmmDoc(v_url);
	}

	/** Plays the stored document p_id in JmmContenActivity and idles the main looper 3 s. */
	public static JmmContenActivity play(long p_id) {
		// The player is addressed by both a content URI ending in the id and the ID extra, the
		// same shape as the intent the download starts for hyperlink documents.
		Intent v_play = new Intent(RuntimeEnvironment.getApplication(), JmmContenActivity.class)
				.setData(Uri.withAppendedPath(JmmContentProvider.CONTENT_URI, String.valueOf(p_id)))
				.putExtra("com.alvomex.android.browser.database.jmmdoc.ID", p_id);
		JmmContenActivity v_player = Robolectric.buildActivity(JmmContenActivity.class, v_play).setup().get();
		// Idling three seconds of looper time runs the player's posted start-up work, so its views
		// exist when the caller inspects them.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return v_player;
	}

	@Test
	public void downloadStoresDocumentPartsIconSplashAndResources() throws Exception {
		try (DocServer v_server = serve(new DocServer(), doc(GEN, "Shop", "Hello"))) {
			String v_url = v_server.url("/docs/shop.jmm");
			DlJmmContentViewCtrl v_act = download(intent(v_url, 0));
			assertEquals("DOWNLOAD SUCCESSFUL", pressOk());
			// A user download returns RESULT_OK and finishes only once OK is pressed.
			assertEquals(Activity.RESULT_OK, shadowOf(v_act).getResultCode());
			assertTrue(v_act.isFinishing());

			JmmDocDatabaseMgr v_db = JmmDocDatabaseMgr.sharedMgr();
			int v_id = v_db.getIdOfJmmDoc(v_url);
			// -1 means no document is stored for the URL, the same check assertFails uses for
			// failures.
			assertNotEquals(-1, v_id);
			assertEquals("Shop", v_db.getContentElemOfJmmDoc(v_id).getContentName());
			assertTrue(v_db.getContentElemOfJmmDoc(v_id).getVersionInfo().startsWith("version 2 - "));
			// Index 0 of the generation-date array is GEN in units of 1000; index 1 records how
			// the document was obtained, checked in the hyperlink tests.
			assertEquals((int) (GEN / 1000), v_db.getGenerationDateOfDoc(v_id)[0]);
			// The single _T part gives one temporal part, although it lists three rows.
			assertEquals(1, v_db.getTemporalPartsOfDoc(v_id).size());
			// Icon and splash are stored from Res/shop_icon.png and Res/shop_splash.png, which
			// serve puts beside the document.
			assertNotNull(v_db.getBlobDataOfDoc(v_id, "app_icon_data"));
			assertNotNull(v_db.getBlobDataOfDoc(v_id, "app_splash_data"));
			// The resource is stored on its own under its relative name. The stored content text
			// has the image's FileName changed from Res/pic.png to that resource's numeric id, and
			// the content is passed as the failure message so a mismatch shows it.
			int v_res = v_db.getIdOfResOfDoc(v_id, "Res/pic.png");
			assertArrayEquals(PIC, v_db.getBlobResData(v_res));
			String v_content = new String(v_db.getBlobDataOfDoc(v_id, "app_content_data"), StandardCharsets.UTF_8);
			assertTrue(v_content, v_content.contains("FileName:" + v_res + ";fit:center"));
		}
	}

	@Test
	public void jmkPackageIsUnpackedAndStored() throws Exception {
		JmmDoc v_doc = doc(GEN, "Packed", "Hello");
		try (DocServer v_server = new DocServer()) {
			// The .jmk is a zip holding the .jmm and its Res files; it carries no splash entry,
			// and only the icon is checked.
			v_server.put("/docs/shop.jmk", zip("shop.jmm", v_doc.bytes(), "Res/pic.png", PIC,
					"Res/shop_icon.png", DocServer.png(4, 4, 0xFF0000)));
			DlJmmContentViewCtrl v_act = download(intent(v_server.url("/docs/shop.jmk"), 0));
			assertEquals("DOWNLOAD SUCCESSFUL", pressOk());
			assertEquals(Activity.RESULT_OK, shadowOf(v_act).getResultCode());

			// An unpacked package is registered under the path of its extracted .jmm in external
			// storage, not under the download URL.
			File v_jmm = new File(Environment.getExternalStorageDirectory(), "alvomex/cache/xanenoday/shop.jmm");
			JmmDocDatabaseMgr v_db = JmmDocDatabaseMgr.sharedMgr();
			int v_id = v_db.getIdOfJmmDoc(v_jmm.getPath());
			assertEquals("Packed", v_db.getContentElemOfJmmDoc(v_id).getContentName());
			assertNotNull(v_db.getBlobDataOfDoc(v_id, "app_icon_data"));
			assertArrayEquals(PIC, v_db.getBlobResData(v_db.getIdOfResOfDoc(v_id, "Res/pic.png")));
		}
	}

	@Test
	public void rotationDuringDownloadKeepsItsOneDownload() throws Exception {
		CountDownLatch v_asked = new CountDownLatch(1);
		CountDownLatch v_answer = new CountDownLatch(1);
		AtomicInteger v_requests = new AtomicInteger();
		// A second server on a free loopback port sits in front of v_server, so the test controls
		// when the document answers and counts its requests.
		HttpServer v_held = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		try (DocServer v_server = serve(new DocServer(), doc(GEN, "Shop", "Hello"))) {
			// Holds back the document until v_answer, then sends every request on to v_server.
			v_held.createContext("/", p_exchange -> {
				// Only document requests are counted and held; resource requests are redirected at
				// once.
				if (p_exchange.getRequestURI().getPath().equals("/docs/shop.jmm")) {
					v_requests.incrementAndGet();
					v_asked.countDown();
					try {
						v_answer.await(20, TimeUnit.SECONDS);
					} catch (InterruptedException e) {
						// Restoring the interrupt flag keeps the interruption visible; the request
						// is still redirected.
						Thread.currentThread().interrupt();
					}
				}
				// A 302 with a Location header and no body (-1) makes the client fetch the same
				// path from v_server.
				p_exchange.getResponseHeaders().add("Location", v_server.url(p_exchange.getRequestURI().getPath()));
				p_exchange.sendResponseHeaders(302, -1);
				p_exchange.close();
			});
			// A cached pool lets the held document request block without stopping other requests
			// from being served.
			v_held.setExecutor(Executors.newCachedThreadPool());
			v_held.start();
			String v_url = "http://127.0.0.1:" + v_held.getAddress().getPort() + "/docs/shop.jmm";
			ActivityController<DlJmmContentViewCtrl> v_ctrl = Robolectric.buildActivity(DlJmmContentViewCtrl.class, intent(v_url, 0)).setup();
			// Waiting until the document request arrives makes the rotation happen while the
			// download is in flight.
			assertTrue(v_asked.await(20, TimeUnit.SECONDS));
			RuntimeEnvironment.setQualifiers("+land");
			// With the +land qualifier set, configurationChange recreates the activity as a real
			// rotation would, unless the activity handles the change itself.
			v_ctrl.configurationChange();
			shadowOf(Looper.getMainLooper()).idle();
			v_answer.countDown();
			// Any dialog counts here, because none existed earlier in this test.
			for (int i = 0; i < 400 && ShadowDialog.getLatestDialog() == null; i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
			}
			// One held request shows the recreated activity reused the running download instead of
			// starting a second one.
			assertEquals(1, v_requests.get());
			assertEquals("DOWNLOAD SUCCESSFUL", pressOk());
			// v_ctrl.get() returns the activity the controller now holds, which is the new
			// instance after a recreation.
			assertTrue(v_ctrl.get().isFinishing());
		} finally {
			// stop(0) shuts the held server down at once, also when an assertion failed.
			v_held.stop(0);
		}
	}

	/** A zip of the given name and data pairs. */
	public static byte[] zip(Object... p_nameData) throws IOException {
		ByteArrayOutputStream v_bytes = new ByteArrayOutputStream();
		try (ZipOutputStream v_zip = new ZipOutputStream(v_bytes)) {
			// Arguments alternate an entry name and its bytes; an odd count indexes past the
			// array, and a wrong type fails the cast.
			for (int i = 0; i < p_nameData.length; i += 2) {
				v_zip.putNextEntry(new ZipEntry((String) p_nameData[i]));
				v_zip.write((byte[]) p_nameData[i + 1]);
			}
		}
		// The try-with-resources block has closed the zip stream by now, so the archive's central
		// directory is already in v_bytes.
		return v_bytes.toByteArray();
	}

	@Test
	public void sameOrOlderGenerationDateReportsUpdatedAndNewerReplaces() throws Exception {
		try (DocServer v_server = serve(new DocServer(), doc(GEN, "Shop", "Hello"))) {
			String v_url = v_server.url("/docs/shop.jmm");
			download(intent(v_url, 0));
			assertEquals("DOWNLOAD SUCCESSFUL", pressOk());
			JmmDocDatabaseMgr v_db = JmmDocDatabaseMgr.sharedMgr();
			int v_id = v_db.getIdOfJmmDoc(v_url);

			// Both an equal and an older (5000 less) generation are answered with UPDATE
			// SUCCESSFUL yet leave the stored title Shop, so content does not change for them.
			for (long v_gen : new long[] {GEN, GEN - 5000}) {
				serve(v_server, doc(v_gen, "Changed", "Bye"));
				DlJmmContentViewCtrl v_act = download(intent(v_url, 0));
				assertEquals("UPDATE SUCCESSFUL", pressOk());
				assertEquals(Activity.RESULT_OK, shadowOf(v_act).getResultCode());
				assertEquals("Shop", v_db.getContentElemOfJmmDoc(v_id).getContentName());
			}

			// GEN + 5000 is newer, so the content is replaced in place: the URL keeps its id, the
			// title becomes Newer, and there is still one temporal part.
			serve(v_server, doc(GEN + 5000, "Newer", "Bye"));
			download(intent(v_url, 0));
			assertEquals("DOWNLOAD SUCCESSFUL", pressOk());
			assertEquals(v_id, v_db.getIdOfJmmDoc(v_url));
			assertEquals("Newer", v_db.getContentElemOfJmmDoc(v_id).getContentName());
			assertEquals(1, v_db.getTemporalPartsOfDoc(v_id).size());
		}
	}

	@Test
	public void newerVersionStoresOnlyItsOwnResourceBytes() throws Exception {
		try (DocServer v_server = new DocServer()) {
			int v_id = store(v_server, doc(GEN, "Shop", "Hello"));
			byte[] v_pic = DocServer.png(9, 7, 0xFF00FF);
			// This put overrides the PIC that serve places at Res/pic.png, so the newer download
			// must store v_pic rather than keep the earlier bytes.
			serve(v_server, doc(GEN + 5000, "Newer", "Bye")).put("/docs/Res/pic.png", v_pic);
			download(intent(v_server.url("/docs/shop.jmm"), 0));
			assertEquals("DOWNLOAD SUCCESSFUL", pressOk());
			JmmDocDatabaseMgr v_db = JmmDocDatabaseMgr.sharedMgr();
			assertArrayEquals(v_pic, v_db.getBlobResData(v_db.getIdOfResOfDoc(v_id, "Res/pic.png")));
		}
	}

	/** Downloads p_url, checks the error dialog's message and RESULT_CANCELED, and that nothing is stored. */
	static void assertFails(String p_url, String p_message) throws Exception {
		DlJmmContentViewCtrl v_act = download(intent(p_url, 0));
		// The message is read before pressOk, because pressing OK dismisses the dialog; each
		// failure tested here has the title Error.
		assertEquals(p_message, String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		assertEquals("Error", pressOk());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(v_act).getResultCode());
		assertTrue(v_act.isFinishing());
		// -1 from the URL lookup shows no row was left behind.
		assertEquals(-1, JmmDocDatabaseMgr.sharedMgr().getIdOfJmmDoc(p_url));
	}

	@Test
	public void urlThatDoesNotAnswerFails() throws Exception {
		assertFails(DocServer.deadUrl("/docs/shop.jmm"), "URL FAIL PR0CESS!");
	}

	@Test
	public void firstByteNotGIsBadEncoded() throws Exception {
		byte[] v_bytes = doc(GEN, "Shop", "Hello").bytes();
		// Only the first byte changes, to F; the rest stays a valid document, so the rejection
		// comes from that byte.
		v_bytes[0] = 'F';
		try (DocServer v_server = new DocServer().put("/docs/shop.jmm", v_bytes)) {
			assertFails(v_server.url("/docs/shop.jmm"), "BAD ENCODED DOCUMENT!");
		}
	}

	@Test
	public void noNetworkConnectionFails() throws Exception {
		ConnectivityManager v_cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		// With no active network the download fails with the communication message, even though
		// the server is running.
		shadowOf(v_cm).setActiveNetworkInfo(null);
		try (DocServer v_server = serve(new DocServer(), doc(GEN, "Shop", "Hello"))) {
			assertFails(v_server.url("/docs/shop.jmm"), "COMMUNICATION FAIL!");
		}
	}

	@Test
	public void viewIntentStoresHyperlinkDocumentAndPlaysIt() throws Exception {
		try (DocServer v_server = serve(new DocServer(), doc(GEN, "Shop", "Hello"))) {
			Intent v_view = new Intent(Intent.ACTION_VIEW, Uri.parse(v_server.url("/docs/shop.jmm")));
			// The plain VIEW intent must resolve to DlJmmContentViewCtrl, which also checks the
			// manifest's intent filter.
			ResolveInfo v_info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(v_view, 0);
			assertEquals(DlJmmContentViewCtrl.class.getName(), v_info.activityInfo.name);
			// Without a type extra the activity stores the document as a hyperlink download and
			// starts the player itself.
			DlJmmContentViewCtrl v_act = download(v_view.setClassName(v_info.activityInfo.packageName, v_info.activityInfo.name));
			assertTrue(v_act.isFinishing());

			Intent v_play = shadowOf(v_act).getNextStartedActivity();
			assertEquals(JmmContenActivity.class.getName(), v_play.getComponent().getClassName());
			long v_id = v_play.getLongExtra("com.alvomex.android.browser.database.jmmdoc.ID", -1);
			assertEquals(Uri.withAppendedPath(JmmContentProvider.CONTENT_URI, String.valueOf(v_id)), v_play.getData());
			// Index 1 of the generation-date array records that this document came from a
			// hyperlink.
			assertEquals(JmmDocDatabaseMgr.HYPERLINK_JMM_DOC_DLD, JmmDocDatabaseMgr.sharedMgr().getGenerationDateOfDoc((int) v_id)[1]);

			JmmContenActivity v_player = Robolectric.buildActivity(JmmContenActivity.class, v_play).setup().get();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			assertTrue(Screen.texts(v_player.findViewById(R.id.root_exe_canvas)).contains("Hello"));
		}
	}

	@Test
	public void hyperlinkFailureReturnsCanceledWithNoDocument() throws Exception {
		// A failed hyperlink download reports through its result intent: the id extra is -1, the
		// message extra names the failure code, and no player is started.
		DlJmmContentViewCtrl v_act = download(intent(DocServer.deadUrl("/docs/shop.jmm"), 1));
		assertTrue(v_act.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(v_act).getResultCode());
		Intent v_result = shadowOf(v_act).getResultIntent();
		assertEquals(-1, v_result.getLongExtra("com.alvomex.android.browser.player.jmmdoc.downloadjmmdoc.id", 0));
		assertEquals("URL_FAIL_PR0CESS_RESULT_CODE", v_result.getStringExtra("com.alvomex.android.browser.player.jmmdoc.downloadjmmdoc.msg"));
		assertNull(shadowOf(v_act).getNextStartedActivity());
	}

	static boolean listed(int p_id) {
		// Scans the whole list that getJmmDocList(null) returns for the id; a null list counts as
		// not listed.
		List<MyContentElem> v_list = JmmDocDatabaseMgr.sharedMgr().getJmmDocList(null);
		for (int i = 0; v_list != null && i < v_list.size(); i++) {
			if (v_list.get(i).getID() == p_id) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void hyperlinkDocumentDownloadedByUserBecomesListedUserDocument() throws Exception {
		try (DocServer v_server = serve(new DocServer(), doc(GEN, "Shop", "Hello"))) {
			String v_url = v_server.url("/docs/shop.jmm");
			download(intent(v_url, 1));
			JmmDocDatabaseMgr v_db = JmmDocDatabaseMgr.sharedMgr();
			int v_id = v_db.getIdOfJmmDoc(v_url);
			assertEquals(JmmDocDatabaseMgr.HYPERLINK_JMM_DOC_DLD, v_db.getGenerationDateOfDoc(v_id)[1]);
			// A hyperlink download (type 1) stores the document but keeps it out of the list.
			assertFalse(listed(v_id));

			// Downloading the same URL as a user counts as an update; it turns the row into a
			// listed user document with the same id.
			download(intent(v_url, 0));
			assertEquals("UPDATE SUCCESSFUL", pressOk());
			assertEquals(JmmDocDatabaseMgr.USER_JMM_DOC_DLD, v_db.getGenerationDateOfDoc(v_id)[1]);
			assertTrue(listed(v_id));
		}
	}
}
