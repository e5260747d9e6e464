/*
 * Plays one sound through Android's MediaPlayer, choosing the source from the FileName attribute.
 * A resource:/ path is read from the bundled assets, a string containing :// is passed as a URL,
 * and any other name is looked up as a stored blob and copied to a temporary file. The player is
 * prepared asynchronously: onPrepared starts playback and tells an active parent, and onCompletion
 * reports the end. play throws away any current player and builds a new one, release stops and
 * frees it, and pause, load and complete pause or start it according to the inherited state.
 */
package com.alvomex.android.browser.players;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.alvomex.android.browser.exedoc.ExecActor;
import com.alvomex.android.browser.exedoc.ExeDocController;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public final class SoundPlayer extends BasePlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {
    private MediaPlayer player;
    /**
     * Set only for sources containing "://".
     */
    private String sourceUrl;
    private String mimeType;

    public SoundPlayer(ExecActor owner) {
        super(owner);
    }


    /**
     * Errors anywhere in building the player are printed and leave player null or unprepared.
     * Creation is synchronized on this player.
     */
    private void createPlayer() {
        String vName = attributes.getAttribute("FileName");
        try {
            synchronized (this) {
                // Paths beginning with "Res/" are resolved against the document context first.
                if (vName.startsWith("Res/"))
                    vName = attributes.context.resolveRelativePath(vName);
                System.out.println("SoundPlayer.createPlayer vName=" + vName + "->" + vName.substring(vName.indexOf('/') + 1));

                // The capture source is not evaluated, and no player is created for it here.
                boolean isCapture = vName.equals("{$capture://video}");
                if (!isCapture)
                    vName = attributes.evaluate(vName, this, null);

                if (isCapture || vName.startsWith("resource:/")) {
                    if (!isCapture) {
                        // Bundled resource: play it straight from the assets
                        AssetFileDescriptor afd = null;
                        try {
                            // The asset path is everything after the first '/':
                            // "resource:/sounds/a.mp3" opens "sounds/a.mp3". The descriptor is
                            // closed in the finally block once the data source is set.
                            afd = attributes.context.getActivity().getAssets().openFd(vName.substring(vName.indexOf('/') + 1));
                            player = new MediaPlayer();
                            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (afd != null)
                                afd.close();
                        }
                    }
                } else {
                    if (vName.indexOf("://") != -1) {
                        sourceUrl = vName;
                        player = new MediaPlayer();
                        player.setDataSource(sourceUrl);
                    } else {
                        // Any other name is looked up as a stored resource; −1 or missing data
                        // leaves player null.
                        int imageIndex = this.attributes.findResourceId(vName, this);
                        if (imageIndex != -1) {
                            byte[] data = ExeDocController.loadBlob(imageIndex);
                            if (data != null) {
                                // Write the data to a temp file the player is able to read
                                File tempFile = File.createTempFile("audio_" + vName, ".tmp", attributes.context.getActivity().getCacheDir());
                                try {
                                    FileOutputStream localStream = new FileOutputStream(tempFile);
                                    try {
                                        localStream.write(data, 0, data.length);
                                        localStream.flush();
                                    } finally {
                                        localStream.close();
                                    }
                                    tempFile.setReadable(true, false);
                                    player = new MediaPlayer();
                                    FileInputStream inStream = new FileInputStream(tempFile);
                                    try {
                                        // The player keeps its own access once setDataSource
                                        // returns, so the stream can be closed and the temporary
                                        // file deleted afterwards.
                                        player.setDataSource(inStream.getFD());
                                    } finally {
                                        inStream.close();
                                    }
                                } finally {
                                    tempFile.delete();
                                }
                            }
                        }
                    }
                }

                // Listeners are registered before prepareAsync so that onPrepared is delivered. A
                // failing prepareAsync is ignored and leaves the player unprepared.
                if (player != null) {
                    player.setOnCompletionListener(this);
                    player.setOnPreparedListener(this);
                    try {
                        player.prepareAsync();
                    } catch (Exception e) {
                        // ignored
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void setMode(int imageMode) {
    }

    /**
     * For an existing player this goes through onPrepared, which starts playback and notifies the
     * parent if it is not already playing. markLoading is then called either way.
     */
    public final void advance(int position, long time) {
        System.out.println("Play(...)");
        if(player!=null){
            onPrepared(this.player);
        }

        markLoading();
    }

    /**
     * Builds the player only when called with null and none exists yet; other sources are ignored.
     */
    protected final void loadSource(String newSource) {
        if(newSource==null && this.player==null){
            createPlayer();
        }
    }

    /**
     * Stops only while playing, then releases and clears player so later calls skip it.
     */
    public final void release() {
        System.out.println("SoundPlayer Destroy");
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
            }
            player.release();
            player = null;
        }

        super.release();
    }

    /**
     * Always rebuilds the player, so playback restarts from the source once onPrepared fires.
     */
    public final void play() {
        super.play();

        if (player != null) {
            player.release();
            player = null;
        }
        createPlayer();
    }

    public final void pause() {
        if (player != null)
            if (player.isPlaying()) {
                player.pause();
            }

        super.pause();
    }

    /**
     * Starts the player only in state 4; an IllegalStateException from start is printed.
     */
    public final void load() {
        if (this.state == 4)
            if (player != null) {
                if (!player.isPlaying()) {
                    try {
                        player.start();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            }
        super.load();
    }

    /**
     * Pauses and completes only in state 2; in other states the call does nothing.
     */
    public final void complete() {
        if (state == 2) {
            if (player != null) {
                if (player.isPlaying())
                    try {
                        player.pause();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
            }
            super.complete();
        }
    }

    public final boolean needsRedraw() {
        return mimeType == null || !mimeType.equals("image/gif");
    }

    /**
     * The parent is told only while it exists and is active.
     */
    public final void onCompletion(MediaPlayer mp) {
        System.out.println("!!!SoundPlayer.onCompletion vName=");
        if ( parent != null && parent.isActive())
            parent.notifyCompleted();
    }
    
    /**
     * Playback is started, and the parent notified, only when not already playing, so repeated
     * calls from advance do not notify twice.
     */
    public final void onPrepared(MediaPlayer mp) {
       if (parent != null && parent.isActive())
        	if(!player.isPlaying()){
                player.start();
                parent.notifyPrepared();
        	}
    }


}
