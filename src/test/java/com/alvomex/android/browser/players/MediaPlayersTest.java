/*
 * Checks, with Robolectric's ShadowMediaPlayer and ShadowVideoView, that Audio and Video elements
 * start native playback when their element begins and stop when it ends. The video view must be
 * laid out by its _S rectangle. Further tests check that streamed audio starts only after
 * preparation, and that a video stored as a document resource is written to a file whose path is
 * given to the VideoView.
 */
package com.alvomex.android.browser.players;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.widget.VideoView;

import com.alvomex.android.JmmDoc;
import com.alvomex.android.Screen;
import com.alvomex.android.browser.R;
import com.alvomex.android.browser.database.JmmDocDatabaseMgr;
import com.alvomex.android.browser.exedoc.ExeCanvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

/** Audio and Video elements: started and stopped with their element. */
@RunWith(RobolectricTestRunner.class)
public class MediaPlayersTest {

	@Test
	public void audioAndVideoPlayWhileTheirElementsDo() throws Exception {
		// Every data source reports 60000 ms of media and no preparation delay, so shadow players
		// can be prepared without real files.
		ShadowMediaPlayer.setMediaInfoProvider(p_source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		// The last field of r1's _T entry refers to e1. The end of this test expects a tap on r1
		// to stop a1.
		ExeCanvas v_canvas = new JmmDoc()
				.part("_C", new String[] {"Audio", "a1", "FileName:resource:/beep.wav"},
						new String[] {"Video", "v1", "FileName:http://127.0.0.1/clip.mp4"},
						new String[] {"Rectangle", "r1", "FillPaint:FF0000"})
				.part("_S", new String[] {"v1", "20,30,160,120,1,aap0"}, new String[] {"r1", "0,200,50,50,1,aap0"})
				.part("_T", new String[] {"par", "0:indefinite:1", "root", ""},
						new String[] {"a1", "0:indefinite:1", "e1", "root"},
						new String[] {"v1", "0:1500:1", "e2", "root"},
						new String[] {"r1", "0:indefinite:1", "e3", "root", "3:205$e1"})
				.asset("beep.wav", new byte[] {1, 2, 3, 4})
				.play().get().findViewById(R.id.root_exe_canvas);
		MediaPlayer v_sound = ((SoundPlayer) v_canvas.iExeDoc.findExecActorFromRefActorID("a1").getPlayer()).getNativePlayer();
		assertTrue(v_sound.isPlaying());
		VideoView v_video = Screen.all(v_canvas, VideoView.class).get(0);
		assertEquals(20, v_video.getLeft());
		assertEquals(30, v_video.getTop());
		assertEquals(160, v_video.getWidth());
		assertEquals(120, v_video.getHeight());
		assertEquals("http://127.0.0.1/clip.mp4", shadowOf(v_video).getVideoURIString());
		assertEquals(ShadowVideoView.START, shadowOf(v_video).getCurrentVideoState());

		// v1 lasts 1500 ms, so sleeping 1700 ms and then idling lets its end run. a1 has
		// indefinite duration and must still be playing afterwards.
		Thread.sleep(1700);
		JmmDoc.idle(100);
		assertEquals(ShadowVideoView.STOP, shadowOf(v_video).getCurrentVideoState());
		// Ending the element detaches the VideoView from the canvas as well as stopping it.
		assertNull(v_video.getParent());
		assertTrue(v_sound.isPlaying());
		JmmDoc.tap(TxtPlayerTest.shape(v_canvas));
		assertFalse(v_sound.isPlaying());
		// The shadow state confirms a full stop rather than a pause.
		assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(v_sound).getState());
	}

	@Test
	public void streamedAudioStartsOnceItIsPrepared() throws Exception {
		// The player answers a call made before it is prepared with an error, as a device does.
		ShadowMediaPlayer.setMediaInfoProvider(p_source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		ShadowMediaPlayer.setCreateListener((p_player, p_shadow) ->
				p_shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
		ExeCanvas v_canvas = new JmmDoc()
				.part("_C", new String[] {"Audio", "a1", "FileName:http://127.0.0.1/beep.mp3"})
				.part("_T", new String[] {"par", "0:indefinite:1", "root", ""},
						new String[] {"a1", "0:indefinite:1", "e1", "root"})
				.play().get().findViewById(R.id.root_exe_canvas);
		// Idling lets the asynchronous prepare finish, and only then may playback start without
		// the emulated invalid-state error.
		JmmDoc.idle(100);
		MediaPlayer v_sound = ((SoundPlayer) v_canvas.iExeDoc.findExecActorFromRefActorID("a1").getPlayer()).getNativePlayer();
		assertTrue(v_sound.isPlaying());
	}

	@Test
	public void videoFromADocumentResourceGetsAPath() throws Exception {
		// Builds the resource blob as a writeUTF name, an int length and then the bytes.
		byte[] v_clip = {5, 6, 7, 8};
		ByteArrayOutputStream v_bytes = new ByteArrayOutputStream();
		DataOutputStream v_res = new DataOutputStream(v_bytes);
		v_res.writeUTF("clip.mp4");
		v_res.writeInt(v_clip.length);
		v_res.write(v_clip);
		JmmDocDatabaseMgr.init(RuntimeEnvironment.getApplication());
		int v_resId = (int) JmmDocDatabaseMgr.sharedMgr().insertResOfDoc(-1, "Res/clip.mp4");
		JmmDocDatabaseMgr.sharedMgr().setBlobDataForRes(v_resId, v_bytes.toByteArray());
		ExeCanvas v_canvas = new JmmDoc()
				.part("_C", new String[] {"Video", "v1", "FileName:clip.mp4"})
				.part("_S", new String[] {"v1", "20,30,160,120,1,aap0"})
				.part("_T", new String[] {"par", "0:indefinite:1", "root", ""},
						new String[] {"v1", "0:indefinite:1", "e1", "root"})
				.play().get().findViewById(R.id.root_exe_canvas);
		String v_path = shadowOf(Screen.all(v_canvas, VideoView.class).get(0)).getVideoPath();
		assertNotNull(v_path);
		// The file at the path holds exactly the clip bytes, so the name and length header are not
		// written into it.
		assertArrayEquals(v_clip, Files.readAllBytes(Paths.get(v_path)));
	}
}
