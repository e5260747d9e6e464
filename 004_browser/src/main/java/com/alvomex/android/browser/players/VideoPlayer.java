/*
 * Player for a video element shown in a VideoView. On the first source change with a null name it
 * points the view at a bundled raw resource, a URL, or a resource id whose data is unpacked into a
 * temporary file. It also registers itself for the prepared and completion callbacks. Playback
 * starts in markPlaying, or in onPrepared once the controller runs. stop ends playback and removes
 * the player from the stage, and markIdle calls stop first.
 */
package com.alvomex.android.browser.players;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.widget.VideoView;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;

import com.alvomex.android.browser.exedoc.ExeDocController;
import com.alvomex.android.browser.exedoc.ExecActor;

public final class VideoPlayer extends BasePlayer
implements OnCompletionListener, OnPreparedListener {
    /**
     * URL kept from the last "://" source.
     */
    private String sourceUri;
	
	public VideoPlayer(final ExecActor element) {
		super(element);
		view = new VideoView(element.document.getActivity());
	}
	
	@Override
	protected final void onSourceChanged(final String var) {
		if(var == null) {
			final String vName = element.getString("FileName");
			try {
				synchronized(this) {
					String src = vName;
					if(src.startsWith("Res/")){
						src = element.document.resolveDocPath(src);
					}
					System.out.println("VideoPlayer.createPlayer vName="+src);
					// The capture source is matched before expression resolution and sets no
					// video.
					final boolean isCapture = src.equals("{$capture://video}");
					if(!isCapture)
						src = element.resolveExpression(src, this, null);
				    if(isCapture || src.startsWith("resource:/")) {
				    	if(!isCapture) {
				    		// bundled raw resource named after the file, without extension
				    		final Uri uri = Uri.parse("android.resource://com.alvomex.android.browser/raw/"
				    				+ src.substring(src.indexOf('/') + 1, src.lastIndexOf('.')).toLowerCase());
				    		((VideoView)view).setVideoURI(uri);
				    		((VideoView)view).setOnCompletionListener(this);
				    		((VideoView)view).setOnPreparedListener(this);
				    	}
				    }else if (src.indexOf("://") != -1) {
						// Completion and prepared callbacks are registered for URL and raw resource sources.
						sourceUri = src;
						((VideoView)view).setVideoURI(Uri.parse(sourceUri));
						((VideoView)view).setOnCompletionListener(this);
						((VideoView)view).setOnPreparedListener(this);
				    }else{
						int id;
				    	// The resource holds a UTF string, which is skipped, then an int length
				    	// and that many video bytes. For example, a length of 1000 is followed by
				    	// 1000 bytes.
				    	if((id = element.evaluateInt(src, this)) != -1) {
				    		final byte[] data = ExeDocController.readResource(id);
				      	    
				      	    final ByteArrayInputStream bais = new ByteArrayInputStream(data);
				            
				            final DataInputStream dis = new DataInputStream(bais);
				            dis.readUTF();
				            final byte[] b2 = new byte[dis.readInt()];
				            dis.readFully(b2);
	
				            dis.close();
				            bais.close();
				            // VideoView opens the path later, so the file is only deleted on exit.
				            final File tempVideo = File.createTempFile("video_"+System.currentTimeMillis(), ".tmp",
				                element.document.getActivity().getCacheDir());
				            tempVideo.deleteOnExit();
				            // The name includes the current time, so each call writes a new file.
				            final FileOutputStream fos = new FileOutputStream(tempVideo);
				            try {
				            	fos.write(b2, 0, b2.length);
				            	fos.flush();
				            } finally {
				            	fos.close();
				            }
				            ((VideoView)view).setVideoPath(tempVideo.getPath());
				            ((VideoView)view).setOnCompletionListener(this);
				            ((VideoView)view).setOnPreparedListener(this);
				    	}
				    }
				}
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public final void markPlaying() {
		try {
			// If super.markPlaying or start throws, the method returns without reporting.
			super.markPlaying();
			((VideoView)view).start();
		} catch (final Exception e) {
			return;
		}
	}

	@Override
	public final void seekTo(final int millis, final long currentTimeMillis) {
		System.out.println("Play(...)");
		// onPrepared ignores its argument, so null is passed. It starts the view after the seek if
		// the controller runs. setLoading runs either way.
		if(view != null) {
			((VideoView)view).seekTo(millis);
			onPrepared(null);
		}
		setLoading();
    }
	
	@Override
	public final void markIdle() {	
		// stop runs before super.markIdle, so playback ends and the player leaves the stage first.
		stop();
		super.markIdle();
	}
	
	@Override
	public final void stop() {
		try {
			((VideoView)view).stopPlayback();
				// Any exception here, including from the cast or the removal, skips super.stop.
				screen.getStage().remove(this);
			super.stop();	
		} catch (final Exception e) {
			return;
		}
	}
	
	@Override
	public final void reset() {		
		super.reset();
	}

	@Override
	public final void onCompletion(final MediaPlayer mp) {
		System.out.println(">>> VideoPlayer onCompletion");
		if(controller != null && controller.isRunning())
			controller.onFinished();
	}

	@Override
	public final void onPrepared(final MediaPlayer mp) {
		// The isPlaying check stops repeated calls, such as the one from seekTo, from restarting
		// the view or reporting onStarted twice.
		if(controller != null && controller.isRunning() && !((VideoView)view).isPlaying()){
			((VideoView)view).start();	
			controller.onStarted();
		}
	}
}
