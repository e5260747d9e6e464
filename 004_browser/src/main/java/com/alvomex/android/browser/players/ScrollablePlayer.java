/*
 * A player whose view is a container for child players, built by layoutMode. Mode 1 stacks
 * children in a vertical LinearLayout inside a ScrollView, mode 2 in a horizontal one inside a
 * HorizontalScrollView, mode 0 with a scroll state uses a TwoDScrollView, and anything else uses
 * plain RelativeLayouts. setChildAt inserts each child into the children vector in order of a
 * mode-specific coordinate, then plays it with this player as parent. update compares this
 * player's bounds with its target's and moves the target's frames along each axis. setStartFrame
 * and setEndFrame send values to the ScrollHelper, which clamps this player's offsets.
 */
package com.alvomex.android.browser.players;

import android.graphics.Bitmap;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.alvomex.android.browser.exedoc.AnimationTarget;
import com.alvomex.android.browser.exedoc.ExeDocController;
import com.alvomex.android.browser.exedoc.ExecContext;

import java.util.Vector;

public final class ScrollablePlayer extends BasePlayer implements AnimationTarget {
    private ViewGroup container;
    private Vector children = new Vector(5);
    private int layoutMode;
    private int cellWidth;
    private Bitmap background;
    private int[] viewport;

    /**
     * A scrollState of "INACTIVATED" skips the scrolling view and the helper; the container is then
     * the view itself. In ScrollHelper the horizontal flag enables vertical scrolling and the
     * vertical flag enables horizontal scrolling, so each mode sets the flag named for the
     * opposite axis.
     */
    public ScrollablePlayer(ExeDocController docController, ExecContext screen, int layoutMode, int cellWidth, String scrollState, String backgroundFile) {
        super(screen);
        // Scrolling modes 1 and 2 switch on below; mode 0 builds its TwoDScrollView only when a
        // scroll state is given.
        this.priority = 20;
        this.layoutMode = layoutMode;
        this.cellWidth = cellWidth;
        if(scrollState == null || !scrollState.equals("INACTIVATED")) {
            switch(this.layoutMode) {
            case 0:
                // With a null scroll state, mode 0 skips this block and falls through into
                // default, getting plain RelativeLayouts and no helper.
                if (scrollState != null) {
                    this.scrollHelper = new ScrollHelper(this);
                    ScrollHelper tempHelper = this.scrollHelper;
                    tempHelper.horizontal = true;
                    tempHelper.vertical = true;
                    this.view = new TwoDScrollView(docController.getActivity());
                    this.container = new RelativeLayout(docController.getActivity());
                    break;
                }
            default:
                this.view = new RelativeLayout(docController.getActivity());
                this.container = new RelativeLayout(docController.getActivity());
                break;
            case 1:
                this.scrollHelper = new ScrollHelper(this);
                this.scrollHelper.horizontal = true;
                this.view = new ScrollView(docController.getActivity());
                this.container = new LinearLayout(docController.getActivity());
                ((LinearLayout)this.container).setOrientation(LinearLayout.VERTICAL);
                break;
            case 2:
                this.scrollHelper = new ScrollHelper(this);
                this.scrollHelper.vertical = true;
                this.view = new HorizontalScrollView(docController.getActivity());
                this.container = new LinearLayout(docController.getActivity());
                ((LinearLayout)this.container).setOrientation(LinearLayout.HORIZONTAL);
            }

            if(this.scrollHelper != null) {
                // Only an "INVISIBLE" scroll state changes the helper; other strings just select
                // scrolling.
                this.scrollHelper.applyVisibility(scrollState);
            }
        }

        // The background bitmap is loaded whenever a file is named, INACTIVATED included.
        if(backgroundFile != null) {
            this.background = this.loadBitmap(backgroundFile);
        } else {
            this.background = null;
        }

        // Every view built above receives the container as its only child.
        if(this.view != null) {
            ((ViewGroup)this.view).addView(this.container);
        } else {
            // INACTIVATED: no scrolling wrapper, the container is the view itself.
            this.container = new RelativeLayout(docController.getActivity());
            this.view = this.container;
        }
    }

    public final void setPaused(boolean paused) {
        if(this.scrollHelper != null) {
            this.scrollHelper.setEnabled(paused);
        }

    }

    public final void setScreen(ExecContext screen) {
        // Unlike the base version, this does not take the element from the screen; viewport is
        // newly allocated on each call.
        this.screen = screen;
        this.viewport = new int[5];
    }

    public final void update() {
        if(this.target != null) {
            // Both arrays are x, y, width, height. For x, when this player starts left of the
            // target (deltaX < 0), the larger of the current and centered values is set; otherwise
            // an overflow past the target's right edge sets overflowX plus own width, and a
            // negative center falls back to the larger of current and centered.
            int[] targetBounds = this.target.getKeyTimes();
            int[] ownBounds = this.bounds;
            int deltaX = ownBounds[0] - targetBounds[0];
            int currentX = -this.target.getStartFrame();
            // For example own x 0 and width 100, target x 50 and width 200: deltaX is -50 and
            // centerX is -100, so with startFrame 0, currentX 0 is kept.
            int centerX = deltaX + (ownBounds[2] - targetBounds[2]) / 2;
            if(deltaX < 0) {
                if(currentX < centerX) {
                    this.target.setStartFrame(centerX);
                } else {
                    this.target.setStartFrame(currentX);
                }
            } else {
                int overflowX = deltaX - targetBounds[2];
                if(overflowX > 0 || overflowX + ownBounds[2] > 0) {
                    this.target.setStartFrame(overflowX + ownBounds[2]);
                } else if(centerX < 0) {
                    if(currentX < centerX) {
                        this.target.setStartFrame(centerX);
                    } else {
                        this.target.setStartFrame(currentX);
                    }
                }
            }

            // The vertical axis repeats the same rules with y, height and the end frame.
            int deltaY = ownBounds[1] - targetBounds[1];
            int currentY = -this.target.getEndFrame();
            int centerY = deltaY + (ownBounds[3] - targetBounds[3]) / 2;
            if(deltaY < 0) {
                if(currentY < centerY) {
                    this.target.setEndFrame(centerY);
                } else {
                    this.target.setEndFrame(currentY);
                }
            } else {
                int overflowY = deltaY - targetBounds[3];
                if(overflowY > 0 || overflowY + ownBounds[3] > 0) {
                    this.target.setEndFrame(overflowY + ownBounds[3]);
                } else if(centerY < 0) {
                    if(currentY < centerY) {
                        this.target.setEndFrame(centerY);
                    } else {
                        this.target.setEndFrame(currentY);
                    }
                }
            }

            // Marks this player for a refresh after the target's frames have changed.
            this.dirty = true;

        }
    }

    public final int getStartFrame() {
        // The target's frame plus this player's own offsetX, which the ScrollHelper keeps clamped.
        return this.target.getStartFrame() + this.offsetX;
    }

    public final int getEndFrame() {
        return this.target.getEndFrame() + this.offsetY;
    }

    public final void setEndFrame(int value) {
        if(this.scrollHelper != null) {
            // The value is added to offsetY as a delta; without a helper, in plain or inactivated
            // layouts, it has no effect.
            this.scrollHelper.scrollVertical(value);
        }

    }

    public final int[] getKeyTimes() {
        // Returns the live coordinate array of the screen, not a copy made here.
        return this.screen.getCoordinates().getValues();
    }

    public final void setStartFrame(int value) {
        if(this.scrollHelper != null) {
            // Horizontal counterpart of setEndFrame: the value becomes a delta to offsetX.
            this.scrollHelper.scrollHorizontal(value);
        }

    }

    public final View getView() {
        // Returns the inner container, which is the same object as view only when scrolling is
        // INACTIVATED.
        return this.container;
    }

    public final boolean isActive() {
        return false;
    }

    public final void addChild(AbstractPlayer player) {
        this.children.removeElement(player);
    }

    public final void setChildAt(BasePlayer player, int time) {
        // Children stay sorted by one coordinate: y (index 1) in mode 1, x (index 0) in mode 2,
        // and index 4 in other modes.
        int position = 0;
        if(player != null) {
            if(this.scrollHelper != null) {
                player.setPaused(this.scrollHelper.isEnabled());
            }

            int count = this.children.size();
            if(count != 0) {
                int coordinate;
                switch(this.layoutMode) {
                case 1:
                    coordinate = 1;
                    break;
                case 2:
                    coordinate = 0;
                    break;
                default:
                    coordinate = 4;
                }

                int value = player.getScreen().getCoordinates().getValues()[coordinate];

                // keep children ordered by the chosen coordinate
                int index;
                // The scan runs from the end and inserts after the last child whose value is not
                // greater, so equal values keep arrival order; for example existing 10, 30, 50 and
                // a new 30 give position 2.
                for(index = count - 1; index >= 0; --index) {
                    int other = ((AbstractPlayer)this.children.elementAt(index)).getScreen().getCoordinates().getValues()[coordinate];
                    if(value >= other) {
                        break;
                    }
                }

                position = index + 1;
                this.children.insertElementAt(player, position);
            } else {
                this.children.addElement(player);
            }

            // The insertion index is passed to play as the child's position; the first child gets
            // 0.
            player.play(this, time, position);
        }

    }

    public final void reset() {
        ((ViewGroup)this.view).removeAllViews();
        this.container = null;
        super.reset();
        this.children.removeAllElements();
        this.children = null;
        this.scratch = null;
        this.viewport = null;
    }

    public final boolean hasChild(AbstractPlayer player) {
        return this.children.contains(player);
    }

    public final void applyMode(int flags) {
        if(this.view != null) {
            // Flags accumulate in touchFlags; bit 1 or 4 installs this player as the touch
            // listener, and bit 2 also creates a GestureDetector with this player as its listener.
            // Nothing happens while view is null.
            this.touchFlags |= flags;
            if((flags & 1) > 0 || (flags & 4) > 0) {
                this.view.setOnTouchListener(this);
            }

            if((flags & 2) > 0) {
                this.view.setOnTouchListener(this);
                this.gestureDetector = new GestureDetector(this.view.getContext(), this);
            }
        }

    }

    protected final void onPlay() {
        // The controller starts from 0 only when it is set and reports ready.
        if(this.controller != null && this.controller.isReady()) {
            this.controller.start(0);
        }

    }

    protected final void onResume() {
        if(this.controller != null && this.controller.isReady()) {
            // Resumes only when suspended, and onPause pauses only when not suspended, so repeated
            // calls do not resume or pause twice.
            if(this.isSuspended()) {
                this.controller.resume();
            }
        }

    }

    protected final void onPause() {
        if(this.controller != null && this.controller.isReady()) {
            if(!this.isSuspended()) {
                this.controller.pause();
            }
        }

    }
}
