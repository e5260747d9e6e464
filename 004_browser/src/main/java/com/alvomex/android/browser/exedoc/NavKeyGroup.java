/*
 * Makes a time container act as a keyboard navigation group that keeps its own ordered list of
 * children and tracks one current child. The constructor parses a spec of arrow keys plus an
 * optional scroll binding, vertical flag and activation flag, and restores the saved child index
 * from the controller's persistentState under its state key. On entering, the group registers with
 * the canvas as focusable and activates the saved child; on release, it writes the current index
 * back so that a rebuilt group resumes there.
 */
package com.alvomex.android.browser.exedoc;

import java.util.Vector;

public final class NavKeyGroup extends TimeContainer
{
    private int layerIndex;
    private String stateKey;
    private Vector children3;
    private CanvasChild currentChild;
    private boolean[] keyPressed = new boolean[7];
    private boolean looping = false;
    private ScrollBinding target;
    private boolean vertical;
    private boolean wrapAround;
    private boolean fixed = false;
    
    public NavKeyGroup(final ExeDocController exeDocController, final String s, final int[] array, final String s2, final String stateKey) {
        super(exeDocController, s, array, stateKey);
        this.stateKey = stateKey;
        // The spec reads as keys, then an optional "&binding&vertical&flag". For example,
        // "VK_LEFT;VK_UP&list&1&0" gives keys "VK_LEFT;VK_UP", vertical true, wrapAround false and
        // binding "list"; with no '&', wrapAround stays true and there is no binding.
        final int index = s2.indexOf(38);
        s2.substring(index + 1);
        this.wrapAround = true;
        this.vertical = false;
        String keys;
        if (index != -1) {
            String binding = s2.substring(index + 1);
            final int lastIndex = binding.lastIndexOf(38);
            if (lastIndex != -1) {
                this.wrapAround = binding.endsWith("&1");
                binding = binding.substring(0, lastIndex);
            }
            final int lastIndex2 = binding.lastIndexOf(38);
            if (lastIndex2 != -1) {
                this.vertical = binding.endsWith("&1");
                binding = binding.substring(0, lastIndex2);
            }
            this.target = new ScrollBinding(exeDocController, binding);
            keys = s2.substring(0, index);
        }
        else {
            keys = s2;
        }
        // Counts the arrow keys; all four of them make the group loop.
        int keyCount = 0;
        int separator;
        // Each token before a ';' is compared, and so is the remaining tail, which is how the last
        // token gets matched. A spec with no ';' sets no flags at all.
        while ((separator = keys.indexOf(";")) != -1) {
            final String substring = keys.substring(0, separator);
            keys = keys.substring(separator + 1);
            if (substring.equals("VK_LEFT") || keys.equals("VK_LEFT")) {
                this.keyPressed[0] = true;
                ++keyCount;
            }
            if (substring.equals("VK_RIGHT") || keys.equals("VK_RIGHT")) {
                this.keyPressed[1] = true;
                ++keyCount;
            }
            if (substring.equals("VK_CTRL-VK_R") || keys.equals("VK_CTRL-VK_R")) {
                this.keyPressed[2] = true;
            }
            if (substring.equals("VK_CTRL-VK_Q") || keys.equals("VK_CTRL-VK_Q")) {
                this.keyPressed[3] = true;
            }
            if (substring.equals("VK_ENTER") || keys.equals("VK_ENTER")) {
                this.keyPressed[4] = true;
            }
            if (substring.equals("VK_DOWN") || keys.equals("VK_DOWN")) {
                this.keyPressed[5] = true;
                ++keyCount;
            }
            if (substring.equals("VK_UP") || keys.equals("VK_UP")) {
                this.keyPressed[6] = true;
                ++keyCount;
            }
        }
        if (keyCount >= 4) {
            this.looping = true;
        }
        final Object value;
        if ((value = exeDocController.persistentState.get(this.stateKey)) != null) {
            // The saved index from an earlier release of a group with the same state key; it
            // defaults to 0.
            this.layerIndex = (Integer)value;
        }
        else {
            this.layerIndex = 0;
        }
    }
    
    @Override
    protected final boolean isSelectable() {
        return true;
    }
    
    @Override
    public final boolean isNavigationGroup() {
        return true;
    }
    
    @Override
    public final boolean isVertical() {
        return this.vertical;
    }
    
    /**
     * The insertion order defines the indices stored as layerIndex and saved on release.
     */
    protected final void addChild(final CanvasChild canvasChild) {
        if (this.children3 == null) {
            this.children3 = new Vector(4);
        }
        this.children3.addElement(canvasChild);
    }
    
    @Override
    protected final void onEnter() {
        super.onEnter();
        this.context.canvas.addFocusable(this);
        // The saved child is used only when its index is in range; it is activated only if it
        // reports isActive and wrapAround is set.
        if (this.children3 != null && this.layerIndex >= 0 && this.layerIndex < this.children3.size()) {
            this.currentChild = (CanvasChild)this.children3.elementAt(this.layerIndex);
            if (this.currentChild.isActive() && this.wrapAround) {
                this.currentChild.activate();
            }
        }
    }
    
    @Override
    public final void onExit() {
        super.onExit();
        this.context.canvas.removeFocusable(this);
    }
    
    protected final void setFocused(final boolean wrapAround) {
        this.wrapAround = wrapAround;
        // Acts only while the group is in state 2. Looping groups apply the flag to the current
        // child, other groups to the child at the saved index.
        if (this.currentChild != null && this.state == 2) {
            CanvasChild canvasChild;
            if (this.looping) {
                canvasChild = this.currentChild;
            }
            else {
                canvasChild = (CanvasChild)this.children3.elementAt(this.layerIndex);
            }
            if (this.wrapAround) {
                canvasChild.activate();
            }
            else {
                canvasChild.deactivate();
            }
        }
    }
    
    @Override
    public final void release() {
        // The index is saved before the child list is cleared, because indexOf needs it. Looping
        // groups save -1 when they have no children; other groups remove the key when no child is
        // current.
        if (this.looping) {
            this.context.persistentState.put(this.stateKey, new Integer(this.children3 != null ? this.children3.indexOf(this.currentChild) : -1));
        }
        else {
            try {
                if (this.currentChild != null) {
                    this.context.persistentState.put(this.stateKey, new Integer(this.children3.indexOf(this.currentChild)));
                }
                else {
                    this.context.persistentState.remove(this.stateKey);
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        this.keyPressed = null;
        this.currentChild = null;
        if (this.children3 != null) {
            this.children3.removeAllElements();
            this.children3 = null;
        }
        super.release();
        if (this.target != null) {
            this.target.release();
            this.target = null;
        }
        this.stateKey = null;
    }
    
    protected final AnimationTarget getScrollTarget(final boolean b) {
        // Uses the bound scroll animation only when asked to and when a binding exists; otherwise
        // it falls back to the canvas.
        if (b && this.target != null) {
            return this.target.animation;
        }
        return this.context.canvas;
    }
    
    @Override
    protected final void onLayout() {
        super.onLayout();
        if (this.target != null) {
            ((CanvasChild)this.parent).setChildAt(this.timeline, 0).attach(this.target.animation, this.duration);
        }
    }
    
    @Override
    protected final void onRefresh() {
        super.onRefresh();
        if (this.target != null) {
            this.target.animation.reset();
        }
    }
    
    protected final void setCurrent(final CanvasChild currentChild) {
        if (this.currentChild != null) {
            // Selecting the current child again does nothing; otherwise the previous child is
            // deactivated before the new one is activated.
            if (this.currentChild == currentChild) {
                return;
            }
            this.currentChild.deactivate();
        }
        this.currentChild = currentChild;
        this.currentChild.activate();
    }
}
