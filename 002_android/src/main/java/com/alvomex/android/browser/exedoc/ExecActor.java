/*
 * Binds one document element to the objects that drive it: a StyleNode animator, a Coordinates
 * controller and a lazily built BasePlayer. ensurePlayer chooses the player class from the
 * animator's key through the static playerTypes table. It needs setAnimator to have been called
 * first, because the animator is read without a null check. The class also serves as the ActorHost
 * for its player, handing out the animator, the controller and the document canvas. release tears
 * the three objects down before the base class releases itself.
 */
package com.alvomex.android.browser.exedoc;

import java.util.Hashtable;
import java.util.Locale;

import com.alvomex.android.browser.element.Element;
import com.alvomex.android.browser.players.BasePlayer;
import com.alvomex.android.browser.players.CounterPlayer;
import com.alvomex.android.browser.players.ImagePlayer;
import com.alvomex.android.browser.players.MediaCellPlayer;
import com.alvomex.android.browser.players.OffsetPlayer;
import com.alvomex.android.browser.players.PasswordField;
import com.alvomex.android.browser.players.PositionPlayer;
import com.alvomex.android.browser.players.ShapePlayer;
import com.alvomex.android.browser.players.SoundPlayer;
import com.alvomex.android.browser.players.TextListPlayer;
import com.alvomex.android.browser.players.TextPlayer;
import com.alvomex.android.browser.players.VideoPlayer;

public final class ExecActor extends Element implements ActorHost {
	protected StyleNode animator;
	protected Coordinates controller;
	protected BasePlayer player;

	// Variable: finished
	protected boolean finished = false;

        /**
         * Maps a lowercased animator key to a player kind. Several keys share a kind: the four
         * shape keys all map to 4, and animate and animatecolor go to the same case. Kinds 11 and
         * 12 are listed out of order, which has no effect on lookup.
         */
        private static final Hashtable playerTypes= new Hashtable(15);
        
	static {
                playerTypes.put("text",               new Integer(1));
                playerTypes.put("bitmaptext",         new Integer(2));
                playerTypes.put("image",              new Integer(3));
                
                playerTypes.put("roundrectangle",     new Integer(4));
                playerTypes.put("geoform",            new Integer(4));
                playerTypes.put("ellipse",            new Integer(4));
                playerTypes.put("rectangle",          new Integer(4));
                
                playerTypes.put("audio",              new Integer(5));
                playerTypes.put("video",              new Integer(6));
                playerTypes.put("var",                new Integer(7));
                playerTypes.put("dynamicmenu",        new Integer(8));
                
                playerTypes.put("animate",            new Integer(9));
                playerTypes.put("animatecolor",       new Integer(10));
                playerTypes.put("set",                new Integer(12));
                playerTypes.put("animatemotion",      new Integer(11));
	}

	public ExecActor(ExeDocController doc) {
		super(doc, "ExecActor");
	}

	@Override
	public final void release() {		
		releasePlayer();
		if(animator != null) {
			animator.release();
			animator = null;
		}
		if(controller != null) {
			controller.clearValues();
			controller = null;
		}		
		super.release();
	}

	public final void setController(Coordinates controller) {
		this.controller = controller;
	}
	
	public final void setAnimator(StyleNode an) {
	animator = an;
	}

	@Override
	public final StyleNode getAnimator() {
		return animator;
	}
	// ActorHost interface
	@Override
	public final Coordinates getController() { return controller; }
	@Override
	public final DocumentView getDescriptor() { return doc.canvas; }
	// End ActorHost interface
	
	// Function: getPlayer
	public final BasePlayer getPlayer() { return player; }

	// Function: markFinished
	public final void markFinished() {
		// Only sets the flag; nothing in this class reads it.
		finished = true;
	}

        /**
         * Builds the player only on the first call that finds it null and returns the cached one
         * afterwards. When the dynamicmenu case picks no player, null is returned and the choice
         * is made again on the next call.
         */
        protected final BasePlayer ensurePlayer() {
        
        if(player == null) {
        // Read before the switch even though only the dynamicmenu case uses it.
        String str = animator.getAttribute("Player");
        
        // Lowercasing with the English locale keeps the lookup independent of the device's default
        // locale rules, so for example "AnimateMotion" always becomes "animatemotion".
        final String key = animator.key.toLowerCase(Locale.ENGLISH);
            Integer val = (Integer) playerTypes.get(key);
            if(val != null) { 
            switch(((Integer) val).intValue()) {

                    case 7: // var:
                            player = new PasswordField(this);
                            break;

                    case 8: // dynamicmenu:
                            // A menu whose Player attribute is timedtext is deliberately left
                            // without a player, complexdynamicmenu gets a media cell player, and
                            // any other value gets the plain dynamic menu player.
                            if(str.equals("timedtext")) {
                                    // timed text menus get no player
                            } else if(str.equals("complexdynamicmenu")) {
                                    player = new MediaCellPlayer(this);
                            } else {
                                    player = new com.alvomex.android.browser.players.DynamicMenuPlayer(this);
                            }
                            break;
                                    
                    case 1: // text:
                            player = new TextPlayer(this);
                            break;

                    case 2: // bitmaptext:
                            player = new TextListPlayer(this);
                            break;

                    case 3: // image:
                            player = new ImagePlayer(this);
                            break;

                    case 5: // audio:
                            player = new SoundPlayer(this);
                            break;

                    case 6: // video:
                            String fileName = animator.getAttribute("FileName");
                            // Only the exact suffixes ".gif" and ".GIF" are shown as images; any
                            // other file name, including ".Gif", goes to the video player.
                            if(fileName.endsWith(".gif") || fileName.endsWith(".GIF")) {
                                player = new ImagePlayer(this);
                            } else {
                                player = new VideoPlayer(this);
                            }
                            break;

                    case 11: // animatemotion:                            
                            player = new OffsetPlayer(this);
                            break;
                            
            	    case 9: // Animate
            	    case 10: // AnimateColor
                            player = new CounterPlayer(this);
                            break;


                    case 12: // set:
                            player = new PositionPlayer(this);
                            break;

                    case 4: // shapes:
                            player = new ShapePlayer(this);
                            break;

                    default:
                            player = new TextPlayer(this);
            }
            } else {
                // A key missing from playerTypes falls back to a text player, the same as the
                // switch's default.
                player = new TextPlayer(this);
            }
            
        }
	
        return player;
        }

        public final void initPlayer() {        		        
            ensurePlayer();
	}

	protected final void releasePlayer() {
		if(player != null) {
			// A player that is still playing is stopped before it is released.
			if(player.isPlaying2()) player.stop();
			player.release();
			player = null;			
		}
	}
}
