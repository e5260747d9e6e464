/*
 * Holds scroll limits and flags for a BasePlayer and clamps that player's offsetX and offsetY when
 * scrollHorizontal or scrollVertical add a delta to them. The vertical flag gates horizontal
 * scrolling and the horizontal flag gates vertical scrolling. run does nothing, and detach drops
 * the target.
 */
package com.alvomex.android.browser.players;

public final class ScrollHelper implements Runnable {
    private boolean touchDown = false;
    private boolean flinging = false;
    private boolean snapping = false;
    private boolean locked = false;
    boolean vertical = false;
    boolean horizontal = false;
    private boolean interactive = false;
    private boolean visible = true;
    private BasePlayer target;
    private boolean enabled;
    private int horizontalExtent;
    private int verticalExtent;
    private int maxX;
    private int maxY;
    private int scrollX = 0;
    private int scrollY = 0;

    public ScrollHelper(BasePlayer target) {
        this.target = target;
        this.enabled = true;
    }

    protected final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    protected final boolean isEnabled() {
        return this.enabled;
    }

    final void detach() {
        this.target = null;
    }

    public final void run() {
    }

    protected final void scrollHorizontal(int delta) {
        if(this.vertical && this.horizontalExtent > 0) {
            this.target.offsetX += delta;
            // The scroll fraction scrollX / bounds[2] is mapped onto width plus maxX, and the
            // offset is clamped so offset plus position stays in 0..maxX. For example, width 200,
            // maxX 100 and scrollX 50 give position 75; an offset of 40 would total 115, so it
            // becomes 25. bounds[2] must not be 0.
            int position = (this.target.bounds[2] + this.maxX) * this.scrollX / this.target.bounds[2];
            if(this.target.offsetX + position < 0) {
                this.target.offsetX = -position;
                return;
            }

            if(this.target.offsetX + position > this.maxX) {
                this.target.offsetX = this.maxX - position;
                return;
            }
        }

    }

    protected final void scrollVertical(int delta) {
        if(this.horizontal && this.verticalExtent > 0) {
            this.target.offsetY += delta;
            // The same clamp on the vertical axis, using bounds[3], maxY and scrollY; bounds[3]
            // must not be 0.
            int position = (this.target.bounds[3] + this.maxY) * this.scrollY / this.target.bounds[3];
            if(this.target.offsetY + position < 0) {
                this.target.offsetY = -position;
                return;
            }

            if(this.target.offsetY + position > this.maxY) {
                this.target.offsetY = this.maxY - position;
                return;
            }
        }

    }

    protected final void applyVisibility(String mode) {
        // Only "INVISIBLE" changes anything; any other value, or null, leaves visible as it was.
        if(mode != null && mode.equals("INVISIBLE")) {
            this.visible = false;
        }

    }
}
