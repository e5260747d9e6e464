/*
 * Player for an audio element built on MediaPlayer. prepare builds the player from FileName, which
 * may be an asset under "resource:/", a URL containing "://", or an expression that evaluates to a
 * resource id whose bytes go through a temporary file; the player is then prepared asynchronously.
 * onPrepared starts playback and reports onStarted only while the controller runs, and
 * onCompletion reports onFinished. markWaiting resumes a paused player in state 4, markStopped
 * pauses it in state 2, and reset releases it.
 */
package com.alvomex.android.browser.players;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;

import com.alvomex.android.browser.exedoc.ExeDocController;
import com.alvomex.android.browser.exedoc.ExecActor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public final class SoundPlayer extends AbstractPlayer
implements OnCompletionListener, OnPreparedListener {
	private MediaPlayer mediaPlayer;
	/**
	 * URL kept from the last prepare with a "://" source.
	 */
	private String dataSource;
	private String mimeType;
	
	public SoundPlayer(final ExecActor element) {
		super(element);
	}
	
	@Override
	public final void applyMode(final int mode) {}
	
	@Override
	protected final void onSourceChanged(final String var) {
		// Only the first source change with a null name builds a player here. markPlaying rebuilds
		// it every time.
		if(var == null && mediaPlayer == null)
			prepare();
	}
	
	@Override
	public final void markPlaying() {
		super.markPlaying();
		// prepare releases any earlier MediaPlayer, so each markPlaying starts with a fresh
		// player.
		prepare();
	}
	@Override
	public final void seekTo(final int millis, final long currentTimeMillis) {
		System.out.println("Play(...)");
		// onPrepared is called directly to start a ready player while the controller runs. millis
		// is not passed on to the MediaPlayer.
		if(mediaPlayer != null)
			onPrepared(mediaPlayer);
		setLoading();
    }
	@Override
	public final void stop() {
		if(mediaPlayer != null) {
			if(mediaPlayer.isPlaying())
				mediaPlayer.stop();
		}
		super.stop();
	}
	
	@Override
	public final void markWaiting() {
		// Playback is resumed only in state 4. Other states just go on to the base class.
		if (state == 4) {
			if(mediaPlayer != null) {
				if(!mediaPlayer.isPlaying()) {
					try {
						mediaPlayer.start();
					} catch (final IllegalStateException e) {
						e.printStackTrace();
					}
				}
			}
		}
		super.markWaiting();
	}
	
	@Override
	public final void markStopped() {
		// In any state other than 2, neither the pause nor super.markStopped runs.
		if (state == 2) {
			if(mediaPlayer != null) {
				if(mediaPlayer.isPlaying()) {
					try {
						mediaPlayer.pause();
					} catch (final IllegalStateException e) {
						e.printStackTrace();
					}
				}
			}
			super.markStopped();
		}
	}
	@Override
	public final void reset() {
		System.out.println("SoundPlayer Destroy");
		if(mediaPlayer != null) {
			if(mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			// Setting the field to null after release lets prepare and markWaiting see that there
			// is no player.
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.reset();
	}
	
	@Override
	public final boolean isPending() {
		return (mimeType == null || !mimeType.equals("image/gif"));
	}
	
	private void prepare() {
		final String vName = element.getString("FileName");
		AssetFileDescriptor af = null;
		try {
			// Building the player is synchronized on this object, so two prepares do not
			// interleave.
			synchronized(this) {
				if(mediaPlayer != null) {
					mediaPlayer.release();
					mediaPlayer = null;
				}
				String src = vName;
				// Paths under "Res/" are first turned into document paths.
				if(src.startsWith("Res/")){
					src = element.document.resolveDocPath(src);
				}
				System.out.println("SoundPlayer.createPlayer vName="+src+"->"+src.substring(src.indexOf('/') + 1));
				// The capture source is matched before expression resolution and creates no
				// MediaPlayer, so nothing is prepared for it.
				final boolean isCapture =  src.equals("{$capture://video}");
				if(!isCapture)
					src = element.resolveExpression(src, this, null);
			    if(isCapture || src.startsWith("resource:/")) {
			    	if(!isCapture) {
				    	try{
				    		 af = element.document.getActivity().getAssets()
        							.openFd(src.substring(src.indexOf('/') + 1));
				    		mediaPlayer = new MediaPlayer();
				    		mediaPlayer.setDataSource(af.getFileDescriptor(),
				                    af.getStartOffset(), af.getLength());
				    	}catch (Exception e) {
				    		e.printStackTrace();
						} finally {
							if(af != null)
								af.close();
						}
			    	}
			    }else if (src.indexOf("://") != -1) {
			    	dataSource = src;	
					mediaPlayer = new MediaPlayer();
					mediaPlayer.setDataSource(dataSource);
			    }else{
			    	int id;
			    	final byte[] data;
			    	// A source that evaluates to -1, or whose resource cannot be read, leaves
			    	// mediaPlayer null.
			    	if ((id = element.evaluateInt(src, this)) != -1 && (data = ExeDocController.readResource(id)) != null) {
				    	// The bytes are written to a world-readable temporary file in the cache
				    	// directory and handed over by file descriptor. The file is deleted in
				    	// finally, after setDataSource has taken the descriptor.
				    	final File tempMp3 = File.createTempFile("audio_"+src, ".tmp", 
				                element.document.getActivity().getCacheDir());
			
			    	try {
			      	    final FileOutputStream fos = new FileOutputStream(tempMp3);
			      	    try {
			      	    	fos.write(data, 0, data.length);
			      	    	fos.flush();
			      	    } finally {
			      	    	fos.close();
			      	    }
			      	    tempMp3.setReadable(true, false);
			      	    
			    		mediaPlayer = new MediaPlayer();
			    		final FileInputStream fis = new FileInputStream(tempMp3);
			    		try {
			    			mediaPlayer.setDataSource(fis.getFD());
			    		} finally {
			    			fis.close();
			    		}
			    		fos.close();
			    	} finally {
			    		tempMp3.delete();
			    	}
			    	}
			    }
			
				if(mediaPlayer != null){
					mediaPlayer.setOnCompletionListener(this);
					mediaPlayer.setOnPreparedListener(this);
					try {
						// prepareAsync returns at once, and onPrepared is called when the player
						// is ready.
						mediaPlayer.prepareAsync();
					} catch (final Exception e) {}	
				}
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public final void onCompletion(final MediaPlayer mp) {
		System.out.println("!!!SoundPlayer.onCompletion vName=" );
		if(controller != null && controller.isRunning())
			controller.onFinished();
	}

	@Override
	public final void onPrepared(final MediaPlayer mp) {
		// The isPlaying check stops a second call, such as the one from seekTo, from restarting
		// playback or reporting onStarted twice.
		if(controller != null && controller.isRunning() && !mediaPlayer.isPlaying()){
			mediaPlayer.start();	
			controller.onStarted();
		}
	}
}
