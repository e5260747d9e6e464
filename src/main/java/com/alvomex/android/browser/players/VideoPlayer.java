/*
 * Plays video in a VideoView, taking its source from the FileName attribute. That source can be a
 * packaged raw resource, a URL with a scheme, or a document resource written to a temp file. Map
 * starts playback, and Play clears any clip timer and runs the same start logic as onPrepared.
 * onPrepared applies clipbegin and clipend, and a CountDownTimer stops playback at the clip end
 * and reports completion to m_mediaLis. Stop, unMap and Destroy all cancel that timer.
 */
package com.alvomex.android.browser.players;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.CountDownTimer;
import android.widget.MediaController;
import android.widget.VideoView;

import com.alvomex.android.browser.exedoc.ExeActorElem;
import com.alvomex.android.browser.exedoc.IScdlState;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;

public class VideoPlayer extends VsbPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener{
	
	//Android specific
	private MediaController m_videoCtrl ; 
	private String          iMediaURL;
	private String        mMediaType;
	// CountDownTimer
	private CountDownTimer m_clipEndTimer;
	
	public VideoPlayer(ExeActorElem pModel) {
		super(pModel);
		m_playerView = new VideoView(iMedia.iOwnerDocument.getJmmCntActivity());	
	}

	@Override
	protected void updatePlayer(String pAttrName){
		if( pAttrName==null ){
			createPlayer();
		}
	}
	
	private void createPlayer(){
		String v_fileName = iMedia.getAttribute("FileName");
		String vName = v_fileName;
		byte[] v_data;
		try {
			// Shares this object's monitor with the synchronized onCompletion, so a completion
			// callback cannot run while the source is being swapped.
			synchronized (this) {
				if( vName.startsWith("Res/") ){
					vName = iMedia.iOwnerDocument.getBaseURLResource( vName );
				}
				// For the capture source no video source is set here.
				boolean v_isCapture = vName.equals("{$capture://video}"); 
				if( !v_isCapture )
					vName = iMedia.getUpdateText( vName, this, null );
				if( v_isCapture || vName.startsWith( "resource:/" ) ){
					if( !v_isCapture ){
						// The raw resource name lies between the first '/' and the last '.', so
						// "resource:/clip.mp4" gives "clip".
						Uri aUri_video = Uri.parse("android.resource://com.alvomex.android.browser/raw/" + vName.substring( vName.indexOf('/')+1 , vName.lastIndexOf('.') )  ); 
						((VideoView)m_playerView).setVideoURI(aUri_video);
						((VideoView)m_playerView).setOnCompletionListener(this);
						((VideoView)m_playerView).setOnPreparedListener(this);
					}
				}
				else{
					// Completion and prepared listeners are registered for URLs with a scheme, as
					// for packaged resources above.
					if( vName.indexOf("://") != -1 ) {
						iMediaURL = vName;
						((VideoView)m_playerView).setVideoURI(Uri.parse(iMediaURL));
						((VideoView)m_playerView).setOnCompletionListener(this);
						((VideoView)m_playerView).setOnPreparedListener(this);
					}
					else{
						//getResource
						int 	v_iResCode;
						// The index is looked up with the original attribute value, not the
						// substituted name.
						v_iResCode = iMedia.getResIndex(v_fileName,this);
						if(v_iResCode!=-1){
							v_data = iMedia.iOwnerDocument.getResource(v_iResCode, true);
							ByteArrayInputStream v_R = new ByteArrayInputStream(v_data);
							DataInputStream    v_DataR = new DataInputStream( v_R );
							int 			   v_Size;
							// Resource layout: a UTF string that is skipped, an int length, then
							// that many bytes of video data.
							v_DataR.readUTF();
							v_Size = v_DataR.readInt();
							v_data = new byte[v_Size];
							v_DataR.readFully( v_data );
							v_DataR.close();
							v_DataR = null;
							v_R.close();
							v_R = null;
							// VideoView opens the path later, so the file is only deleted on exit.
							File v_file = File.createTempFile("video_"+System.currentTimeMillis(),".tmp",iMedia.iOwnerDocument.getJmmCntActivity().getCacheDir());
							v_file.deleteOnExit();
							FileOutputStream v_out = new FileOutputStream(v_file);
							try {
								v_out.write(v_data,0,v_data.length);
								v_out.flush();
							} finally {
								v_out.close();
							}
							((VideoView)m_playerView).setVideoPath(v_file.getPath());
							((VideoView)m_playerView).setOnCompletionListener(this);
							((VideoView)m_playerView).setOnPreparedListener(this);
						}
						
						
					}
				} 
			}
		} 
		catch ( Exception ex  ) {
			ex.printStackTrace();
		}	
	}
	
	protected void initContentPlayer(boolean pSetVisible){
	}
	
	@Override
	public void Map(){
		try {
			super.Map();
			((VideoView)m_playerView).start();
			
		}
		catch (Exception e) { }
	}

	/**
	 * Any running clip timer is cancelled first, so that onPrepared can start a new one; the state
	 * becomes ACTIVE even without a view.
	 */
	public void Play(int pDuration, long pStartTime) {
		if( m_playerView !=null ){
			if(m_clipEndTimer!=null){
				m_clipEndTimer.cancel();
				m_clipEndTimer = null;
			}
			onPrepared(null);
		}
		setState( IScdlState.ACTIVE );
	}

	@Override
	public void unMap(){
		Stop();
		super.unMap();
	}
	
	@Override
	public void Stop(){
		try {
			if(m_clipEndTimer!=null){
				m_clipEndTimer.cancel();
				m_clipEndTimer = null;
			}
			((VideoView)m_playerView).stopPlayback();
			// Releases the player's region in its parent layer using x, y, width and height before
			// the base class stops; any failure is ignored.
			int[] vCoords = iModel.getSpatial().getCoords();
			iModel.getParentLayer().unMap(this, vCoords[0], vCoords[1], vCoords[2], vCoords[3]);
			super.Stop();
		}
		catch (Exception e) {	}
	}

	@Override
	public void Destroy() {
		if(m_clipEndTimer!=null){
			m_clipEndTimer.cancel();
			m_clipEndTimer = null;
		}
		super.Destroy();
	}

	@Override
	public synchronized void onCompletion(MediaPlayer mp) {
		if ( m_mediaLis != null && 
			 m_mediaLis.isActive() ){
			m_mediaLis.notifyEndOfDynMedia();
		}
	}

	/**
	 * Starts only when the listener is active and nothing is playing yet. A clip end given as an
	 * absolute time becomes a timer length: clipbegin 2000 and clipend 5000 give a 3000 ms timer.
	 */
	public void onPrepared(MediaPlayer mp) {
		if ( m_mediaLis != null &&
			 m_mediaLis.isActive() &&
			  ((VideoView)m_playerView).isPlaying()==false){
			int v_clipBegin = iMedia.getIntAttribute("clipbegin");
			// A zero, negative or absent (Integer.MAX_VALUE) begin time counts as 0 for the
			// clip-end subtraction.
			if( v_clipBegin>0 && v_clipBegin != Integer.MAX_VALUE ) {
				// Called from Play without a MediaPlayer
				if( mp != null )
					mp.seekTo(v_clipBegin);
				else
					((VideoView)m_playerView).seekTo(v_clipBegin);
			}
			else
				v_clipBegin=0;
			int  v_clipEnd = iMedia.getIntAttribute("clipend");
			if( v_clipEnd > 0 && v_clipEnd != Integer.MAX_VALUE ){
				v_clipEnd -= v_clipBegin;
				if(m_clipEndTimer!=null){
					m_clipEndTimer.cancel();
					m_clipEndTimer = null;
				}
				m_clipEndTimer = new CountDownTimer(v_clipEnd, v_clipEnd) {
				     public void onTick(long millisUntilFinished) {
				     }
	
				    public void onFinish() {
				    	 ((VideoView)m_playerView).stopPlayback();
				    	 // Completion is reported by the timer instead, because the view's
				    	 // completion listener is removed when the timer is armed.
				    	 VideoPlayer.this.onCompletion(mp);
				    }
				 };
				 ((VideoView)m_playerView).setOnCompletionListener(null);
				 ((VideoView)m_playerView).start();
				 m_clipEndTimer.start();
				 m_mediaLis.notifyBeginOfDynMedia();
			}
			else{
				((VideoView)m_playerView).start();
				m_mediaLis.notifyBeginOfDynMedia();
			}
		}
	}

	@Override
	public int resolveHeightForVFlowLayout() {
		int[] lCoords = iModel.getSpatial().getCoords();
		return lCoords[3];
	}
}
