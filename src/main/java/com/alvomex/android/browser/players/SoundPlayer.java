/*
 * Plays one media element through Android's MediaPlayer while following the Player state calls.
 * createPlayer, run on Map and on the first null-attribute update, resolves the element's FileName
 * to an app asset, a URL stream or a document resource copied to a cache file, and attaches the
 * completion and prepared callbacks. onPrepared, called back by MediaPlayer or directly from Play,
 * starts playback only while the media listener is active and not paused, applies clipbegin and
 * clipend (clipend through a CountDownTimer) and reports begin and end to that listener.
 * mustPauseToWait and shouldStartNow hold back a start and release it.
 */
package com.alvomex.android.browser.players;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.CountDownTimer;

import com.alvomex.android.browser.exedoc.ExeActorElem;
import com.alvomex.android.browser.exedoc.IScdlState;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Class for playing sound.
 * 
 * 
 */
public class SoundPlayer extends Player implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {
	
	private final static String TAG = "SoundPlayer";
	
	
	private final static String GIF_ANI_TYPE = "image/gif";


	// player attributes
	private MediaPlayer mMediaPlayer;
	
	
	// track current media name (file or url).
	private String iMediaURL;
	// media type (mimetype).
	private String mMediaType;
	/**
	 * Stops playback at clipend; Play, Stop and Destroy cancel it and onPrepared replaces it, so
	 * at most one is pending.
	 */
	private CountDownTimer m_clipEndTimer;
	/**
	 * While set, onPrepared skips start() without a clip end, and shouldStartNow starts the player
	 * and clears it.
	 */
	private boolean _mustPauseToWait= false;
	/**
	 * Play calls onPrepared itself only when this is true; stream players set it false and wait
	 * for the prepared callback.
	 */
	private boolean _isPrepared= false;

	
	/*** Constructor. ***/
	public SoundPlayer(ExeActorElem pModel) {
		super(pModel);
	}


	protected void updatePlayer(String pAttrName) {
		// Only the null-attribute update, as sent by initPlayer during Load, builds a player, and
		// only when none exists.
		if((pAttrName==null) && (mMediaPlayer==null))
			createPlayer();
	}

	public boolean isAudible() {
		return true;
	}

	public void Map() {
		super.Map();
		// Map always rebuilds, since createPlayer releases any existing MediaPlayer first.
		createPlayer();
	}


	public void unMap() {
		super.unMap();
	}
	
	/**
	 * Cancels any pending clip-end timer, then, once the player is prepared, runs onPrepared
	 * directly to seek and start. The duration is ignored.
	 */
	public void Play(int pDuration, long pStartTime) {
		// Without a prepared player only the state changes; playback then starts from the prepared
		// callback.
		if (this.mMediaPlayer != null) {
			if (m_clipEndTimer != null) {
				m_clipEndTimer.cancel();
				m_clipEndTimer = null;
			}
			if (_isPrepared) {
				onPrepared(mMediaPlayer);
			}
		}
		setState(IScdlState.ACTIVE);
	}

	public void Stop() {
		// The native player is stopped only while playing, but the state becomes TERMINATED in
		// every case.
		if((mMediaPlayer!=null) && (mMediaPlayer.isPlaying())){
			if (this.m_clipEndTimer != null) {
				this.m_clipEndTimer.cancel();
				this.m_clipEndTimer= null;
			}
			mMediaPlayer.stop();
		}	
		super.Stop();
	}

	public void Resume() {
		// The native player restarts only from SUSPENDED; an IllegalStateException is printed and
		// the state still becomes ACTIVE.
		if ((iState == IScdlState.SUSPENDED) && 
			(mMediaPlayer!=null) && (!mMediaPlayer.isPlaying())) {
			
			try {
				mMediaPlayer.start();		
				 
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}

		}
		super.Resume();

	}

	public void Pause() {
		// Outside ACTIVE the call is ignored and the state does not change.
		if ((iState == IScdlState.ACTIVE)) {
			if((mMediaPlayer!=null) && (mMediaPlayer.isPlaying())){
				try {
					mMediaPlayer.pause();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
			}
			super.Pause();
		}
	}
	
	public void Destroy() {
		if (this.mMediaPlayer != null) {
			// The timer is cancelled before release because its onFinish calls stop on
			// mMediaPlayer.
			if (this.m_clipEndTimer != null) {
				this.m_clipEndTimer.cancel();
				this.m_clipEndTimer= null;
			}
			if(this.mMediaPlayer.isPlaying()){
				this.mMediaPlayer.stop();
			}
			this.mMediaPlayer.release();
			this.mMediaPlayer = null;
		} 
		super.Destroy();
	}

	public boolean isDynMedia() {
		if ((mMediaType != null) && (mMediaType.equals(GIF_ANI_TYPE))){
			return false;
		} else {
			return true;
		}
	}
	
	
	private String guessContentType(String vName) {
		String vMediaType = "";
		// Compares the last four characters in lower case, e.g. "song.MP3" gives ".mp3" and
		// "audio/mpeg"; a name shorter than four characters throws
		// StringIndexOutOfBoundsException, and an unmatched one gives "".
		String vExt = vName.substring(vName.length() - 4).toLowerCase();
		if (vExt.equals(".wav"))
			vMediaType = "audio/x-wav";
		else if (vExt.equals(".mp3"))
			vMediaType = "audio/mpeg";
		else if (vExt.equals(".mid"))
			vMediaType = "audio/midi";
		else if (vExt.equals(".Tone"))
			vMediaType = "audio/x-tone-seq";
		else if (vExt.equals(".au"))
			vMediaType = "audio/basic";
		else if (vExt.equals(".3gp"))
			vMediaType = "video/3gpp";
		else if (vExt.equals(".mpg") || vExt.equals(".avi"))
			vMediaType = "video/mpeg";
		else if (vExt.equals(".txt"))
			vMediaType = "audio/x-txt";
		else if (vExt.equals(".gif"))
			vMediaType = GIF_ANI_TYPE;
		return vMediaType;
	}

	private void createPlayer() {

		// v_fileName keeps the raw name for the resource lookup below, while vName is resolved
		// step by step.
		String v_fileName = iMedia.getAttribute("FileName");
		String vName = v_fileName;

		try {
			// Locking on this keeps the release and rebuild of mMediaPlayer from interleaving with
			// another createPlayer call.
			synchronized (this) {

				// release current player
				if (mMediaPlayer != null) {
					mMediaPlayer.release();
					mMediaPlayer = null;
				}
				_isPrepared= true;

				// resolve URI
				if (vName.startsWith("Res/")) {
					vName = iMedia.iOwnerDocument.getBaseURLResource(vName);
				}
				
				boolean v_isCapture= false;
				// The capture marker skips getUpdateText; every other name is passed through it
				// together with this player.
				if (v_isCapture= vName.equals("{$capture://video}")) {
					
				} else {
					vName = iMedia.getUpdateText(vName, this, null);
				}


				// Asset path is everything after the first '/', e.g. "resource:/snd/a.mp3" opens
				// "snd/a.mp3"; any failure leaves mMediaPlayer null so the later branches are
				// tried, and the descriptor is always closed.
				if  (!v_isCapture && (vName.startsWith("resource:/"))) {
					AssetFileDescriptor afd = null;
					try{
						afd = iMedia.iOwnerDocument.getJmmCntActivity().getAssets().openFd(
								vName.substring(vName.indexOf('/')+1));
						mMediaPlayer = new MediaPlayer();
						mMediaPlayer.setDataSource(
								afd.getFileDescriptor(), 
								afd.getStartOffset(),
								afd.getLength());
						mMediaPlayer.prepare();
					} catch (Exception ex){
						mMediaPlayer = null;
					} finally{
						if (afd != null){
							afd.close();
							afd = null;
						}
					}
				} 

				// build Streaming Player
					if (mMediaPlayer == null && vName.indexOf("://")!=-1) {
						// Any name still containing "://" is streamed, and _isPrepared goes false
						// so Play waits for the asynchronous prepare.
						iMediaURL = vName;
						mMediaPlayer = new MediaPlayer();
						_isPrepared= false;
						mMediaPlayer.setDataSource(iMediaURL);
					}
					if (mMediaPlayer == null) {
						
						
						// The last source is the document resource table, keyed by the original
						// file name; -1 or null data leaves no player.
						int v_iResCode = iMedia.getResIndex(v_fileName, this);
						if (v_iResCode != -1) {
							byte[] v_allData = iMedia.iOwnerDocument.getResource(v_iResCode, true);
							if (v_allData != null) {
				
								// The bytes go to a timestamped temp file in the cache directory
								// because setDataSource is fed a file descriptor here; the file is
								// deleted as soon as the source is set.
								File downloadingMediaFile = File.createTempFile("audio_"+System.currentTimeMillis(),".tmp",iMedia.iOwnerDocument.getJmmCntActivity().getCacheDir());
								downloadingMediaFile.deleteOnExit();
								
				
								 //copie fichier en cache
								FileOutputStream out = new FileOutputStream(downloadingMediaFile);
								try {
									out.write(v_allData,0,v_allData.length);
									out.flush();
								} finally {
									out.close();
								}
				            	FileInputStream fis = new FileInputStream(downloadingMediaFile);
				
								try {
									mMediaPlayer = new MediaPlayer();
									mMediaPlayer.setDataSource(fis.getFD());
								} finally {
									fis.close();
									downloadingMediaFile.delete();
								}
							    mMediaPlayer.prepare();
				
							}		
						}
					}
					
					
					// Exceptions from prepareAsync are swallowed; players prepared synchronously
					// above keep _isPrepared true, so Play starts them through onPrepared.
					if (mMediaPlayer != null) {
						mMediaPlayer.setOnCompletionListener(this);
						mMediaPlayer.setOnPreparedListener(this);
						
						try{
							mMediaPlayer.prepareAsync();
						}
						catch(Exception ex){
							
						}
						
					}
				
				
			}
		} catch (Exception ex) {
			// Any failure is only printed, leaving mMediaPlayer as far as it got.
			ex.printStackTrace();
		}
	}


	/* (non-Javadoc)
	 * @see com.alvomex.android.browser.players.Player#setEventListener(int)
	 */
	public void setEventListener(int v_evt) {
	}


	protected final MediaPlayer getNativePlayer() {
		return mMediaPlayer;
	}


	public void onCompletion(MediaPlayer mp) {

		// End of media is reported only to an active listener.
		if ((m_mediaLis != null) && (m_mediaLis.isActive())){
			m_mediaLis.notifyEndOfDynMedia();
		}
	}



	/* (non-Javadoc)
	 * @see android.media.MediaPlayer.OnPreparedListener#onPrepared(android.media.MediaPlayer)
	 */
	public void onPrepared(MediaPlayer mp) {
		_isPrepared= true;
		// Starts only for an active, unpaused listener and a player not already playing; otherwise
		// the call just marks the player prepared.
		if ((m_mediaLis != null) && (m_mediaLis.isActive()) && (! m_mediaLis.isPause()) && (!mMediaPlayer.isPlaying()))
		{
			int v_clipBegin = iMedia.getIntAttribute("clipbegin");
			// A clipbegin of 0, below 0 or Integer.MAX_VALUE means no seek and counts as 0 for the
			// clipend arithmetic.
			if (v_clipBegin > 0 && v_clipBegin != Integer.MAX_VALUE) {
				mMediaPlayer.seekTo(v_clipBegin);
			} else {
				v_clipBegin = 0;
			}
			
			int v_clipEnd = iMedia.getIntAttribute("clipend");
			// manage CLIP END action
			if (v_clipEnd > 0 && v_clipEnd != Integer.MAX_VALUE) {
				// The timer runs clipend minus clipbegin, e.g. 5000 and 2000 give a 3000 ms
				// countdown with one tick at the end.
				v_clipEnd = v_clipEnd - v_clipBegin;
				if (m_clipEndTimer != null) {
					m_clipEndTimer.cancel();
					m_clipEndTimer = null;
				}
				m_clipEndTimer= new CountDownTimer(v_clipEnd, v_clipEnd) {
					  public void onTick(long p_millisLeft) {}

					  public void onFinish() {
							mMediaPlayer.stop();
							onCompletion(mMediaPlayer);
					  }
				};
				// The completion listener is removed so only the timer, which calls onCompletion
				// after stopping, reports the end.
				mMediaPlayer.setOnCompletionListener(null);
				mMediaPlayer.start();
				m_clipEndTimer.start();
				m_mediaLis.notifyBeginOfDynMedia();
			} else {
				mMediaPlayer.setOnCompletionListener(this);
				// The begin is reported even when a pending wait holds back the start.
				if (!_mustPauseToWait) {
					mMediaPlayer.start();
				}
				m_mediaLis.notifyBeginOfDynMedia();
			}
		}
	}

	
	/**
	 * Pause the player if it is playing, else delay its start; either way shouldStartNow() starts it.
	 */
	public void mustPauseToWait() {
		
		// Either way the flag is set, and only when a player exists; a playing player is paused
		// too.
		if (mMediaPlayer != null) {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.pause();
				_mustPauseToWait= true;
			} else {
				_mustPauseToWait= true;
			}
		}
		
	}
	/**
	 * Start MediaPlayer if the flag mustPauseToWait is set.
	 */
	public void shouldStartNow() {
		if (mMediaPlayer != null) {
			if (!mMediaPlayer.isPlaying() && _mustPauseToWait) {
				mMediaPlayer.start();
			}
			// The flag is cleared whether or not a start was needed.
			_mustPauseToWait= false;
		}
	}
}
