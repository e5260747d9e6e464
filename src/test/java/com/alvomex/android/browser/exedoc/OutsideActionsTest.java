/*
 * Plays small documents under Robolectric and checks that tapping a shape whose event leaves the
 * document causes the expected outside effect: a started intent, a sent SMS, a request to a
 * loopback HTTP server, spoken text, or a dictionary lookup or its install dialog. Most tests
 * build their document with play(), tap its only square, and then inspect the shadows. SMS and
 * HTTP actions finish off the main thread, so those tests poll with short real sleeps until the
 * result shows. SysHttpCnxStatus is shared between documents, so the tests that depend on its
 * first value set it before playing.
 */
package com.alvomex.android.browser.exedoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.SmsManager;
import android.view.MotionEvent;
import android.view.View;

import com.alvomex.android.JmmDoc;
import com.alvomex.android.Screen;
import com.alvomex.android.browser.R;
import com.alvomex.android.browser.tts.SpeechMgr;
import com.alvomex.android.browser.tts.TTSListener;
import com.android.internal.telephony.ISms;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.DataInputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Actions that leave the document: dialer, SMS, links, HTTP, speech and dictionary. */
@RunWith(RobolectricTestRunner.class)
public class OutsideActionsTest {

	/** Plays a document whose text shows p_text and whose red square runs p_event on a click. */
	static JmmDoc.App play(String p_text, String p_event) {
		// msg starts as hello, and the HTTP and speech tests read it back. Both elements hang
		// under a par root with an indefinite duration, so they stay on screen. Only r1's _T row
		// carries p_event, so the square is the one element that reacts to a tap.
		return new JmmDoc().part("_V", new String[] {"Var", "msg", "0", "hello"})
				.part("_C", new String[] {"Text", "t1", "FontSize:MEDIUM;LinePaint:000000", p_text},
						new String[] {"Rectangle", "r1", "FillPaint:FF0000"})
				.part("_S", new String[] {"t1", "10,10,300,60,1"}, new String[] {"r1", "10,100,100,100,0"})
				.part("_T", new String[] {"par", "0:indefinite:1", "root", ""},
						new String[] {"t1", "0:indefinite:1", "e1", "root"},
						new String[] {"r1", "0:indefinite:1", "e2", "root", p_event})
				.play().get();
	}

	/** Taps the red square and runs the main looper. */
	static void tapSquare(JmmDoc.App p_app) {
		// Index 0 is the square, because play adds only one rectangle and tap keeps only views
		// whose class is named GeometryView.
		tap(p_app, 0);
	}

	/** Taps the p_index-th shown shape and runs the main looper 1 s. */
	static void tap(JmmDoc.App p_app, int p_index) {
		// The views are matched by simple class name, and they stay in the order
		// Screen.visibleViews returns them; unlike PlayedDoc.shapes, this list is not sorted by
		// position.
		List<View> v_shapes = new ArrayList<View>();
		for (View v_view : Screen.visibleViews(p_app.findViewById(R.id.root_exe_canvas))) {
			if (v_view.getClass().getSimpleName().equals("GeometryView")) {
				v_shapes.add(v_view);
			}
		}
		// Throws IndexOutOfBoundsException when fewer than p_index + 1 shapes are shown.
		View v_shape = v_shapes.get(p_index);
		long v_t = SystemClock.uptimeMillis();
		// A down and an up at the same local point, 50 ms apart and sharing one down time, which
		// the view sees as a click.
		v_shape.dispatchTouchEvent(MotionEvent.obtain(v_t, v_t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		v_shape.dispatchTouchEvent(MotionEvent.obtain(v_t, v_t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		// idleFor moves the looper clock forward 1 s, so tasks the click posted with delays up to
		// 1 s also run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** A device that sends SMS: the telephony service that SmsManager asks for its subscription. */
	static void smsService() {
		// The proxy answers every call from its return type alone: a new Binder for IBinder, 1 for
		// int, false for boolean, and null for everything else, including void methods.
		ISms v_sms = (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(), new Class<?>[] {ISms.class},
				(p_proxy, p_method, p_args) -> {
					Class<?> v_type = p_method.getReturnType();
					return v_type == IBinder.class ? new Binder() : v_type == int.class ? 1 : v_type == boolean.class ? false : null;
				});
		// Registered under "isms", so SmsManager's service lookup gets this proxy instead of
		// failing.
		ShadowServiceManager.addBinderService("isms", ISms.class, v_sms);
	}

	static String shown(JmmDoc.App p_app) {
		// List.toString wraps the texts in brackets, so one text showing 7 gives "[7]".
		return Screen.texts(p_app.findViewById(R.id.root_exe_canvas)).toString();
	}

	@Test
	public void phoneNumberOpensDialer() {
		JmmDoc.App v_app = play("x", "1:205$0123456789");
		tapSquare(v_app);
		// getNextStartedActivity hands back the oldest started intent not yet taken, or null when
		// there is none.
		Intent v_intent = shadowOf(v_app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, v_intent.getAction());
		assertEquals("tel:0123456789", v_intent.getDataString());
	}

	@Test
	public void linkThatIsNoDocumentOpensView() {
		JmmDoc.App v_app = play("x", "8:205$http://example.com/page.html");
		tapSquare(v_app);
		Intent v_intent = shadowOf(v_app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, v_intent.getAction());
		assertEquals("http://example.com/page.html", v_intent.getDataString());
	}

	@Test
	public void smsIsSentInPartsWhenLong() throws Exception {
		// 200 a's followed by END makes 203 characters, more than one SMS part holds. Only the
		// final part ends with END, so the wait below can tell it apart from the all-a parts.
		String v_long = new String(new char[200]).replace('\0', 'a') + "END";
		// The destination number and the text are separated by ">>"; the test later reads 5551234
		// back as the destination address.
		JmmDoc.App v_app = play("x", "2:205$5551234>>" + v_long);
		// The telephony service must be registered before the tap makes SmsManager look for it.
		smsService();
		ShadowSmsManager v_sms = shadowOf(SmsManager.getDefault());
		tapSquare(v_app);
		// the parts go out one after another on the action's thread: wait for the last one
		for (int i = 0; (i < 100) && ((v_sms.getLastSentTextMessageParams() == null)
				|| !v_long.endsWith(v_sms.getLastSentTextMessageParams().getText())); i++) {
			Thread.sleep(20);
		}
		ShadowSmsManager.TextSmsParams v_last = v_sms.getLastSentTextMessageParams();
		assertEquals("5551234", v_last.getDestinationAddress());
		// The last part is shorter than the whole text yet ends it, which shows the text was split
		// into several parts.
		assertTrue(v_last.getText(), v_last.getText().length() < v_long.length() && v_long.endsWith(v_last.getText()));
		// Android 12 and later refuse a PendingIntent that states no mutability.
		assertTrue(shadowOf(v_last.getSentIntent()).isImmutable());
	}

	/** A loopback server answering every request with p_status and p_body; it records what it got. */
	static HttpServer server(int p_status, byte[] p_body, String[] p_got) throws Exception {
		// Port 0 lets the system pick a free port, and url() reads the chosen port back from
		// getAddress().
		HttpServer v_server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		v_server.createContext("/", p_exchange -> {
			p_got[0] = p_exchange.getRequestMethod();
			DataInputStream v_in = new DataInputStream(p_exchange.getRequestBody());
			// A POST body is read with readUTF, so it must start with a two-byte length. A GET
			// records the raw query instead, which is null when the URL has none.
			p_got[1] = p_got[0].equals("POST") ? v_in.readUTF() : p_exchange.getRequestURI().getRawQuery();
			// The declared length is the body's own length. For an empty body HttpServer treats 0
			// as a chunked reply, and closing the exchange ends it.
			p_exchange.sendResponseHeaders(p_status, p_body.length);
			p_exchange.getResponseBody().write(p_body);
			p_exchange.close();
		});
		v_server.start();
		return v_server;
	}

	/** Runs the main looper until p_done holds, for at most 5 s of real time: HTTP actions run on their own thread. */
	static void waitFor(BooleanSupplier p_done) throws InterruptedException {
		// 250 rounds of 20 ms give the 5 s limit. The real sleep lets the HTTP thread progress,
		// and idle() then runs whatever it posted to the main thread. On timeout the loop simply
		// returns, and the caller's assert reports the failure.
		for (int i = 0; (i < 250) && !p_done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static String url(HttpServer p_server, String p_path) {
		return "http://127.0.0.1:" + p_server.getAddress().getPort() + p_path;
	}

	@Test
	public void postSendsBodyVariableAndStoresReplyNumber() throws Exception {
		String[] v_got = new String[2];
		// The test expects this reply body to leave 7 in SysHttpCnxStatus, which the text shows as
		// "[7]".
		HttpServer v_server = server(200, new byte[] {0, 0, 0, 7}, v_got);
		try {
			// "#BODY:msg" names the variable to post, so the server should record hello.
			JmmDoc.App v_app = play("{$SysHttpCnxStatus}", "14:205$" + url(v_server, "/post") + "#BODY:msg");
			tapSquare(v_app);
			waitFor(() -> shown(v_app).equals("[7]"));
			assertEquals("POST", v_got[0]);
			assertEquals("hello", v_got[1]);
			assertEquals("[7]", shown(v_app));
		} finally {
			v_server.stop(0);
		}
	}

	@Test
	public void getPutsBodyIntoVariableAndStatus() throws Exception {
		String[] v_got = new String[2];
		// Leading and trailing blanks and the newline are expected to be gone when msg is shown,
		// with status 200 beside it.
		HttpServer v_server = server(200, " fresh news \n".getBytes("UTF-8"), v_got);
		try {
			JmmDoc.App v_app = play("{$msg}|{$SysHttpCnxStatus}", "15:205$" + url(v_server, "/get") + "#VarName:msg");
			tapSquare(v_app);
			waitFor(() -> shown(v_app).equals("[fresh news|200]"));
			assertEquals("GET", v_got[0]);
			assertEquals("[fresh news|200]", shown(v_app));
		} finally {
			v_server.stop(0);
		}
	}

	@Test
	public void serverThatDoesNotAnswerGivesOne() throws Exception {
		// Starting and then stopping the server yields a port that refuses connections.
		HttpServer v_server = server(200, new byte[0], new String[2]);
		String v_url = url(v_server, "/x");
		v_server.stop(0);
		// The same failure is checked for the POST-style event and for the GET-style event.
		for (String v_event : new String[] {"14:205$" + v_url + "#BODY:msg", "15:205$" + v_url + "#VarName:msg"}) {
			// The status is shared by every document; "0" is its idle value.
			new SysVarsManager(null).updateVarWithValue("SysHttpCnxStatus", "0");
			JmmDoc.App v_app = play("{$msg}|{$SysHttpCnxStatus}", v_event);
			assertEquals("[hello|0]", shown(v_app));
			tapSquare(v_app);
			// After the failed connection the status becomes 1, and msg keeps hello.
			waitFor(() -> shown(v_app).equals("[hello|1]"));
			assertEquals("[hello|1]", shown(v_app));
		}
	}

	@Test
	public void getLeavesScreenBusyWhileServerAnswers() throws Exception {
		// The latch holds the /slow handler so the test can look at the screen while the request
		// is still open. await gives up after 3 s, so a failed test cannot hang the server thread.
		CountDownLatch v_answer = new CountDownLatch(1);
		HttpServer v_server = server(200, new byte[0], new String[2]);
		// Added to the running server; the longer path /slow wins over the "/" context for this
		// URL.
		v_server.createContext("/slow", p_exchange -> {
			try {
				v_answer.await(3, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			p_exchange.sendResponseHeaders(200, 2);
			p_exchange.getResponseBody().write("ok".getBytes("UTF-8"));
			p_exchange.close();
		});
		try {
			// Starting from 1 means a 0 on screen can only come from the action itself, marking
			// the request as in progress.
			new SysVarsManager(null).updateVarWithValue("SysHttpCnxStatus", "1");
			JmmDoc.App v_app = play("{$msg}|{$SysHttpCnxStatus}", "15:205$" + url(v_server, "/slow") + "#VarName:msg");
			tapSquare(v_app);
			// While the server holds its reply, msg is unchanged and the status reads 0.
			waitFor(() -> shown(v_app).equals("[hello|0]"));
			assertEquals("[hello|0]", shown(v_app));
			// Releases the handler so it answers "ok"; msg then takes that body and the status
			// takes 200.
			v_answer.countDown();
			waitFor(() -> shown(v_app).equals("[ok|200]"));
			assertEquals("[ok|200]", shown(v_app));
		} finally {
			v_server.stop(0);
		}
	}

	@Test
	public void textIsSpokenAndEmptyTextReportedToListener() {
		// Without a declared available locale, the shadow engine would not accept US English.
		ShadowTextToSpeech.addLanguageAvailability(Locale.US);
		// {$msg} is replaced before speaking, so the engine should get "Say hello".
		JmmDoc.App v_app = play("x", "21:205$Say {$msg}");
		tapSquare(v_app);
		ShadowTextToSpeech v_tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		assertEquals("Say hello", v_tts.getLastSpokenText());
		assertEquals(Locale.US, v_tts.getCurrentLanguage());

		// Cleared so that the null check below proves the empty call spoke nothing.
		v_tts.clearLastSpokenText();
		int[] v_err = {1};
		// The assert follows with no looper run, so the listener must be called within speak
		// itself.
		SpeechMgr.sharedManager().speak("", true, p_code -> v_err[0] = p_code);
		assertEquals(TTSListener.TTS_TEXT_EMPTY, v_err[0]);
		assertEquals(null, v_tts.getLastSpokenText());
	}

	@Test
	public void wordGoesToDictionaryApp() {
		// Registering an activity for SEARCH_ACTION makes the package manager report a dictionary
		// app, so the action starts it instead of showing the install dialog.
		ResolveInfo v_dict = new ResolveInfo();
		v_dict.activityInfo = new ActivityInfo();
		v_dict.activityInfo.packageName = "com.socialnmobile.colordict";
		v_dict.activityInfo.name = "Search";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(ExeDocManager.SEARCH_ACTION), v_dict);
		// The word is given in quotes and followed by a comma, yet the query extra is expected to
		// be the bare word apple.
		JmmDoc.App v_app = play("x", "22:205$\"apple\",");
		tapSquare(v_app);
		Intent v_intent = shadowOf(v_app).getNextStartedActivity();
		assertEquals(ExeDocManager.SEARCH_ACTION, v_intent.getAction());
		assertEquals("apple", v_intent.getStringExtra(ExeDocManager.EXTRA_QUERY));
	}

	@Test
	public void withoutDictionaryDialogOffersInstallFromStore() {
		// No activity is registered for SEARCH_ACTION here, so nothing starts and a dialog appears
		// instead.
		JmmDoc.App v_app = play("x", "22:205$apple");
		tapSquare(v_app);
		assertEquals(null, shadowOf(v_app).getNextStartedActivity());
		AlertDialog v_dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(v_dialog.isShowing());
		v_dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the click's handling, which starts the store intent checked below.
		shadowOf(Looper.getMainLooper()).idle();
		Intent v_intent = shadowOf(v_app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, v_intent.getAction());
		assertEquals("market://details?id=com.socialnmobile.colordict", v_intent.getDataString());
	}

	@Test
	public void variableInUrlIsEncoded() throws Exception {
		String[] v_got = new String[2];
		HttpServer v_server = server(200, "ok".getBytes("UTF-8"), v_got);
		try {
			// The value a b&c holds a blank and an ampersand, both of which need escaping inside a
			// query.
			JmmDoc.App v_app = new JmmDoc().part("_V", new String[] {"Var", "q", "0", "a b&c"})
					.part("_C", new String[] {"Rectangle", "r1", "FillPaint:FF0000"})
					.part("_S", new String[] {"r1", "10,100,100,100,0"})
					.part("_T", new String[] {"par", "0:indefinite:1", "root", ""},
							new String[] {"r1", "0:indefinite:1", "e2", "root", "15:205$" + url(v_server, "/get?q={$q}") + "#VarName:q"})
					.play().get();
			tapSquare(v_app);
			// The server records the raw query, so once it is set the request has arrived.
			waitFor(() -> v_got[1] != null);
			// The blank becomes %20 and the & becomes %26, so the whole value stays one parameter:
			// a b&c → a%20b%26c.
			assertEquals("q=a%20b%26c", v_got[1]);
		} finally {
			v_server.stop(0);
		}
	}
}
