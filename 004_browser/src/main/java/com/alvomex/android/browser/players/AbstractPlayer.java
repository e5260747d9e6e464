/*
 * Base for players that tie an ExecContext screen and its element to a numeric playback state. The
 * constructor binds the screen and starts in state 5. The mark methods move state among 0
 * (markIdle), 1 (markPlaying), 2 (markWaiting, markLoading, setLoading, seekTo), 3 (markPrepared),
 * 4 (markStopped) and 6 (finish, markDone), and isPlaying and isRunning read it back. finish and
 * markDone call the onSourceChanged hook with null before the state becomes 6, so subclasses load
 * their content there. setItems registers vectors, and reset removes this player from each of them
 * before dropping the screen, element and controller.
 */
package com.alvomex.android.browser.players;

import android.graphics.Bitmap;

import com.alvomex.android.browser.exedoc.CanvasChild;
import com.alvomex.android.browser.exedoc.ContentCallback;
import com.alvomex.android.browser.exedoc.ExecContext;
import com.alvomex.android.browser.exedoc.ExecElement;

import java.util.Vector;

public abstract class AbstractPlayer implements ContentCallback, BitmapReceiver {
    public static boolean autoStart = true;
    private static String loadingText = "Loading...";
    protected ExecElement element;
    protected ExecContext screen;
    /**
     * Playback state code; each mark method above sets one fixed value, and 5 is the value after
     * construction or reset.
     */
    protected int state;
    protected boolean loaded = false;
    protected CanvasChild controller;
    /**
     * Vectors registered through setItems; null until the first setItems call and again after
     * reset.
     */
    private Vector listeners;

    public AbstractPlayer(ExecContext screen) {
        this.setScreen(screen);
        this.state = 5;
    }

    public boolean isPending() {
        return false;
    }

    public void setScreen(ExecContext screen) {
        this.screen = screen;
        // The element is taken from the screen here, so setting a new screen through this method
        // also replaces the element.
        this.element = screen.getElement();
    }

    public final ExecContext getScreen() {
        return this.screen;
    }

    public final ExecElement getElement() {
        return this.element;
    }

    public boolean isBlocking() {
        boolean result = false;
        return result;
    }

    public boolean isPlaying() {
        boolean playing = true;
        // Only state 1, set by markPlaying, counts as playing; waiting or loading (state 2) does
        // not, unlike isRunning.
        if(this.state != 1) {
            playing = false;
        }

        return playing;
    }

    public boolean isLive() {
        boolean result = false;
        return result;
    }

    public void reset() {
        this.element = null;
        this.screen = null;
        this.state = 5;
        this.controller = null;
        // Each registered vector drops this player before the list itself is cleared, so those
        // vectors no longer hold the player after reset.
        if(this.listeners != null) {
            for(int index = 0; index < this.listeners.size(); ++index) {
                ((Vector)this.listeners.elementAt(index)).removeElement(this);
            }

            this.listeners.removeAllElements();
            this.listeners = null;
        }

    }

    public final void finish() {
        // The hook runs with a null source while the state is still the old one; the state becomes
        // 6 only afterwards.
        this.onSourceChanged((String)null);
        this.state = 6;
    }


    public void update() {
    }

    public void markPlaying() {
        this.state = 1;
    }

    public void markPrepared() {
        this.state = 3;
    }

    public void markWaiting() {
        this.state = 2;
    }

    public void markStopped() {
        this.state = 4;
    }

    public void markLoading(long time) {
        // The time argument is not used here; the state becomes 2, the same as markWaiting.
        this.state = 2;
    }

    public void seekTo(int position, long time) {
        // At this level seeking only marks loading; position is not used.
        this.markLoading(time);
    }

    public void markIdle() {
        this.state = 0;
    }

    protected final void setLoading() {
        this.state = 2;
    }

    protected final boolean isRunning() {
        // True for playing (1) and for waiting or loading (2).
        return this.state == 1 || this.state == 2;
    }

    public final void markDone() {
        this.onSourceChanged((String)null);
        this.state = 6;
    }

    public void onTick() {
    }

    public boolean isLoaded() {
        return true;
    }

    public final void release2() {
        // Only sets the loaded flag; the playback state is unchanged.
        this.loaded = true;
    }

    public final void setItems(Vector items) {
        if(this.listeners == null) {
            this.listeners = new Vector();
        }

        this.listeners.addElement(items);
    }

    public void onBitmapLoaded(Bitmap bitmap) {

    }

    protected void onParam(String name, String value, float amount) {
    }

    protected void onValues(float[] values) {
    }

    public abstract void applyMode(int mode);

    public final void setController(CanvasChild controller) {
        this.controller = controller;
    }

    protected void onSourceChanged(String source) {
    }

    public void onMessage(String message) {
    }
}
