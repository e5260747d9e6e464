/*
 * Tests the shared update manager by having it fetch a document from a local DocServer, or unpack
 * a local zip package, and store it. Each test then reads the stored rows back through
 * JmmDocDatabaseMgr to check document ids, content names, resource blobs and the serialised
 * config, variable and content blobs. The database is initialised before each test, and that must
 * happen before m_db is taken. The result code and document id read from m_mgr come from its most
 * recent store call.
 */
package com.alvomex.android.browser.database;

import static com.alvomex.android.browser.DlJmmContentViewCtrlTest.GEN;
import static com.alvomex.android.browser.DlJmmContentViewCtrlTest.PIC;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.alvomex.android.DocServer;
import com.alvomex.android.JmmDoc;
import com.alvomex.android.browser.DlJmmContentViewCtrlTest;
import com.alvomex.android.browser.ExtensionResourceTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The URL forms JmmDocReadUpdateMgr takes and the layout it stores a document in. */
@RunWith(RobolectricTestRunner.class)
public class JmmDocReadUpdateMgrTest {
	/**
	 * One shared manager instance; getProcessResultatCode and getDlJmmDocId are read straight
	 * after a store call, so they describe that call.
	 */
	private final JmmDocReadUpdateMgr m_mgr = JmmDocReadUpdateMgr.sharedMgr();
	private JmmDocDatabaseMgr m_db;

	@Before
	public void initDatabase() {
		// init runs before sharedMgr so the database manager is bound to Robolectric's application
		// for this test.
		JmmDocDatabaseMgr.init(RuntimeEnvironment.getApplication());
		m_db = JmmDocDatabaseMgr.sharedMgr();
	}

	@Test
	public void urlWithoutSchemeIsFetchedOverHttp() throws Exception {
		try (DocServer v_server = DlJmmContentViewCtrlTest.serve(new DocServer(), DlJmmContentViewCtrlTest.doc(GEN, "Shop", "Hello"))) {
			String v_url = v_server.url("/docs/shop.jmm");
			assertTrue(m_mgr.storeDocumentGottenBy(v_url.substring("http://".length()), null, 0));
			assertEquals(JmmDocReadUpdateMgr.OK_PR0CESS_RESULT_CODE, m_mgr.getProcessResultatCode());
			// The id the manager reports for the download is the row id stored under the full URL.
			assertEquals(m_mgr.getDlJmmDocId(), m_db.getIdOfJmmDoc(v_url));
		}
	}

	@Test
	public void urlWithAnUnderscoreDoesNotReuseAnotherDocumentsRow() throws Exception {
		try (DocServer v_server = DlJmmContentViewCtrlTest.serve(new DocServer(), DlJmmContentViewCtrlTest.doc(GEN, "First", "Hello"))) {
			// "/doc_/" differs from "/docs/" only by '_' in place of 's'; the second document and
			// its picture are served there.
			v_server.put("/doc_/shop.jmm", DlJmmContentViewCtrlTest.doc(GEN, "Second", "Hi").bytes()).put("/doc_/Res/pic.png", PIC);
			assertTrue(m_mgr.storeDocumentGottenBy(v_server.url("/docs/shop.jmm"), null, 0));
			assertTrue(m_mgr.storeDocumentGottenBy(v_server.url("/doc_/shop.jmm"), null, 0));
			int v_first = m_db.getIdOfJmmDoc(v_server.url("/docs/shop.jmm"));
			// Each URL gets its own row, and the first row keeps its content name "First" after
			// the second store.
			assertNotEquals(v_first, m_db.getIdOfJmmDoc(v_server.url("/doc_/shop.jmm")));
			assertEquals("First", m_db.getContentElemOfJmmDoc(v_first).getContentName());
		}
	}

	@Test
	public void localJmkFileUrlIsUnpackedAndStored() throws Exception {
		// Builds a .jmk zip in the Download folder of external storage, holding the document entry
		// local.jmm and its picture under Res/.
		File v_jmk = new File(Environment.getExternalStorageDirectory(), "Download/local.jmk");
		v_jmk.getParentFile().mkdirs();
		try (ZipOutputStream v_zip = new ZipOutputStream(new FileOutputStream(v_jmk))) {
			v_zip.putNextEntry(new ZipEntry("local.jmm"));
			v_zip.write(DlJmmContentViewCtrlTest.doc(GEN, "Local", "Hello").bytes());
			v_zip.putNextEntry(new ZipEntry("Res/pic.png"));
			v_zip.write(PIC);
		}
		assertTrue(m_mgr.storeDocumentGottenBy("file://" + v_jmk.getPath(), null, 0));
		// The unpacked document keeps its zip entry name under alvomex/cache/xanenoday in external
		// storage.
		File v_jmm = new File(Environment.getExternalStorageDirectory(), "alvomex/cache/xanenoday/local.jmm");
		int v_id = m_db.getIdOfJmmDoc(v_jmm.getPath());
		assertEquals("Local", m_db.getContentElemOfJmmDoc(v_id).getContentName());
		// The zip's Res/pic.png entry is stored as a resource blob under its relative name.
		assertArrayEquals(PIC, m_db.getBlobResData(m_db.getIdOfResOfDoc(v_id, "Res/pic.png")));
	}

	@Test
	public void storedLayoutKeepsConfigVarsFontsResourceListsAndVideoPaths() throws Exception {
		try (DocServer v_server = new DocServer()) {
			byte[] v_font = {1, 2, 3};
			// The font "big" is served as Res/big.jmf beside the document; _AR lists a relative
			// resource and an absolute URL; _C has a video and an image reference.
			JmmDoc v_doc = new JmmDoc(GEN, "<root><appTitle>Layout</appTitle></root>")
					.part("_FNT", new String[] {"big"})
					.part("_V", new String[] {"Var", "count", "1", "0"})
					.part("_AR", new String[] {"Res/a.png;" + v_server.url("/img/abs.png")})
					.part("_C", new String[] {"Video", "v1", "FileName:Res/clip.mp4"},
							new String[] {"Image", "i1", "FileName:Res/pic.png"})
					.part("_T", new String[] {"par", "0:indefinite:1", "root", ""});
			DlJmmContentViewCtrlTest.serve(v_server, v_doc).put("/docs/Res/big.jmf", v_font)
					.put("/docs/Res/a.png", PIC).put("/img/abs.png", PIC);
			String v_url = v_server.url("/docs/shop.jmm");
			assertTrue(m_mgr.storeDocumentGottenBy(v_url, null, 0));
			int v_id = m_db.getIdOfJmmDoc(v_url);

			// Expected config blob, written big-endian by DataOutputStream: 1 + 2 + 2 + 4 + 1 + 4
			// bytes, plus the empty writeUTF's 2-byte zero length, makes 16 bytes, compared byte
			// for byte.
			ByteArrayOutputStream v_config = new ByteArrayOutputStream();
			DataOutputStream v_out = new DataOutputStream(v_config);
			v_out.writeByte('C');
			v_out.writeShort(320);
			v_out.writeShort(480);
			v_out.writeInt(1000000000);
			v_out.writeByte(30);
			v_out.writeInt(0xFFFFFFFF);
			v_out.writeUTF("");
			assertArrayEquals(v_config.toByteArray(), m_db.getBlobDataOfDoc(v_id, "app_config_data"));
			String v_vars = new String(m_db.getBlobDataOfDoc(v_id, "app_var_data"), StandardCharsets.UTF_8);
			// The variable blob is only checked for the name "count".
			assertTrue(v_vars, v_vars.contains("count"));
			assertArrayEquals(v_font, m_db.getBlobResData(m_db.getIdOfResOfDoc(v_id, "Res/big.jmf")));
			assertArrayEquals(PIC, m_db.getBlobResData(m_db.getIdOfResOfDoc(v_id, "Res/a.png")));
			// The resource listed by absolute URL is stored under Res/ with its file name,
			// abs.png.
			assertArrayEquals(PIC, m_db.getBlobResData(m_db.getIdOfResOfDoc(v_id, "Res/abs.png")));
			String v_content = new String(m_db.getBlobDataOfDoc(v_id, "app_content_data"), StandardCharsets.UTF_8);
			// The video's FileName stays a path, while the image's FileName is replaced by its
			// resource id.
			assertTrue(v_content, v_content.contains("FileName:Res/clip.mp4"));
			assertTrue(v_content, v_content.contains("FileName:" + m_db.getIdOfResOfDoc(v_id, "Res/pic.png")));
			// The id is not -1, so the check above cannot pass by matching "FileName:-1".
			assertNotEquals(-1, m_db.getIdOfResOfDoc(v_id, "Res/pic.png"));
		}
	}

	@Test
	public void everyResourceReferenceInOneContentStringIsStoredAndReplaced() throws Exception {
		try (DocServer v_server = new DocServer()) {
			// A small PNG that differs from PIC, so each reference can be matched to its own blob.
			byte[] v_dot = DocServer.png(3, 3, 0x0000FF);
			// One content string holds two resource references, separated by ';'.
			JmmDoc v_doc = new JmmDoc(GEN, "<root><appTitle>Two</appTitle></root>")
					.part("_C", new String[] {"Image", "i1", "FileName:Res/large_picture.png;ListImage:Res/dot.png"})
					.part("_T", new String[] {"par", "0:indefinite:1", "root", ""});
			DlJmmContentViewCtrlTest.serve(v_server, v_doc).put("/docs/Res/large_picture.png", PIC).put("/docs/Res/dot.png", v_dot);
			String v_url = v_server.url("/docs/shop.jmm");
			assertTrue(m_mgr.storeDocumentGottenBy(v_url, null, 0));
			int v_id = m_db.getIdOfJmmDoc(v_url);
			int v_pic = m_db.getIdOfResOfDoc(v_id, "Res/large_picture.png");
			int v_dotId = m_db.getIdOfResOfDoc(v_id, "Res/dot.png");
			assertArrayEquals(v_dot, m_db.getBlobResData(v_dotId));
			String v_content = new String(m_db.getBlobDataOfDoc(v_id, "app_content_data"), StandardCharsets.UTF_8);
			// Both references are replaced in place, keeping their keys, their order and the ';'
			// separator.
			assertTrue(v_content, v_content.contains("FileName:" + v_pic + ";ListImage:" + v_dotId));
		}
	}

	@Test
	public void jxkPackageStoresItsListedResourcesForTheDocument() throws Exception {
		// Package with pack.jmx listing Res/extra.png, and that file as a second entry.
		byte[] v_jxk = DlJmmContentViewCtrlTest.zip("pack.jmx", ExtensionResourceTest.jmx(GEN, null, "Res/extra.png"),
				"Res/extra.png", ExtensionResourceTest.EXTRA);
		try (DocServer v_server = new DocServer().put("/ext/pack.jxk", v_jxk)) {
			// 77 is the document id the listed resources are filed under, as the lookup below
			// shows.
			assertTrue(m_mgr.storeJMResGottenBy(v_server.url("/ext/pack.jxk"), 77, 3, false));
			assertArrayEquals(ExtensionResourceTest.EXTRA, m_db.getBlobResData(m_db.getIdOfResOfDoc(77, "Res/extra.png")));
		}
	}
}
