/*
 * Plays video in a VideoView created with the player. loadSource resolves the FileName attribute
 * to a packaged raw resource, a URI, or blob bytes written to a temporary cache file, and
 * registers this object as the prepared and completion listener. Playback starts in onPrepared,
 * which advance also calls directly. It starts only while the parent is active and the view is not
 * already playing, then reports readiness to the parent, and onCompletion reports completion to
 * the parent.
 */
package com.alvomex.android.browser.players;

import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.VideoView;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;

import com.alvomex.android.browser.exedoc.ExecActor;
import com.alvomex.android.browser.exedoc.ExeDocController;

public final class VideoPlayer extends GesturePlayer implements MediaPlayer.OnCompletionListener,MediaPlayer.OnPreparedListener{
	
	private String mediaUri;
	
	public VideoPlayer(ExecActor cellOwner) {
		super(cellOwner);
		view = new VideoView(attributes.controller.getActivity());
	}

	@Override
	public final void advance(int iterationCount,long ts) {
		System.out.println("Play(...)");
		if(view != null)
			this.onPrepared(null);
		// markLoading runs after the prepared check, whether or not playback started.
		this.markLoading();
	}
	
	@Override
	protected final void loadSource(String sourceURI) {
		String vName = sourceURI;
		if(vName == null){
			vName = attributes.getAttribute("FileName");
			try{
				synchronized (this) {
					// Paths under Res/ are resolved by the controller before evaluation.
					if(vName.startsWith("Res/")){
						vName = attributes.controller.resolveRelativePath(vName);
					}
					System.out.println("VideoPlayer.createPlayer vName="+vName);
					// The capture marker is neither evaluated nor given a source, so the view
					// keeps no video source.
					boolean captureRequest = vName.equals("{$capture://video}");
					if(!captureRequest){
						vName = attributes.evaluate(vName,this,null);
					}
					if(captureRequest || vName.startsWith("resource:/")){
						if(!captureRequest){
							// Keeps the text after the first slash and before the last dot,
							// lowercased, as the raw resource name; for example,
							// resource:/Intro.MP4 gives raw/intro.
							vName = "android.resource://com.alvomex.android.browser/raw/" + vName.substring(vName.indexOf('/') + 1,vName.lastIndexOf('.')).toLowerCase();
							Uri uri = Uri.parse(vName);
							((VideoView)this.view).setVideoURI(uri);
							((VideoView)this.view).setOnCompletionListener(this);
							((VideoView)this.view).setOnPreparedListener(this);
						}
					}else{
						// This URI branch also sets the completion and prepared listeners.
						if(vName.indexOf("://") != -1){
							mediaUri = vName;
							Uri uri = Uri.parse(mediaUri);
							((VideoView)view).setVideoURI(uri);
							((VideoView)view).setOnCompletionListener(this);
							((VideoView)view).setOnPreparedListener(this);
						}else{
							// Any other name is looked up as a document index; -1 means not found,
							// and nothing is set.
							int vIDX = attributes.resolveIndex(vName,this);
							if(vIDX != -1){
								byte[] data = ExeDocController.loadBlob(vIDX);
								ByteArrayInputStream bais = new ByteArrayInputStream(data);
								DataInputStream dis = new DataInputStream(bais);
								// The blob holds a UTF string that is skipped, then a 32-bit
								// length, then that many bytes of video.
								dis.readUTF();
								int contentLength = dis.readInt();
								byte[] buf = new byte[contentLength];
								dis.readFully(buf);
								dis.close();
								bais.close();
								// VideoView opens the path later, so the file is only deleted on exit.
								File tempFile = File.createTempFile("video_" + System.currentTimeMillis(), ".tmp", attributes.controller.getActivity().getCacheDir());
								tempFile.deleteOnExit();
								FileOutputStream localStream = new FileOutputStream(tempFile);
								try {
									localStream.write(buf, 0, buf.length);
									localStream.flush();
								} finally {
									localStream.close();
								}
								((VideoView)view).setVideoPath(tempFile.getPath());
								((VideoView)view).setOnCompletionListener(this);
								((VideoView)view).setOnPreparedListener(this);
							}
						}
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
	}

	@Override
	public final void release() {
		super.release();
	}

	@Override
	public final void stop() {
		// Playback is paused through pause() and then stopped before the base stop.
		this.pause();
		((VideoView)view).stopPlayback();
		super.stop();
	}

	@Override
	public final void play() {
		// Base play runs before the view starts; any exception is ignored.
		try{
			super.play();
			((VideoView)view).start();
		}catch(Exception e){
		}
	}

	@Override
	public final void pause() {
		try{
			((VideoView)view).pause();
			// Unregisters from the actor's instance before the base pause; an exception at any
			// step is swallowed, so the later steps are skipped.
			context.getInstance().unregister(this);
			super.pause();
		}catch(Exception e){
		}
	}
	
	@Override
	public final void onCompletion(MediaPlayer mp) {
		System.out.println(">>> VideoPlayer onCompletion");
		if(this.parent != null && this.parent.isActive()){
			this.parent.onCompleted();
		}
	}

	@Override
	public final void onPrepared(MediaPlayer mp) {
		// The isPlaying check stops a second call, from advance and from the prepare callback,
		// from starting again and reporting onReady twice.
		if(this.parent != null && this.parent.isActive()){
			if(!((VideoView)view).isPlaying()){
				((VideoView)view).start();
				this.parent.onReady();
			}
		}
	}
}
