/*
 * Drives actors' position, size or a paint value by applying a fixed target rather than
 * interpolated values; setVolume does nothing, and advance applies the target to every item.
 * loadSource converts the "to" attribute from document to screen coordinates. When fill is
 * "remove", it first records each item's current value so that stop can restore it. setItems must
 * be called before loadSource, advance or stop.
 */
package com.alvomex.android.browser.players;

import com.alvomex.android.browser.exedoc.AnimateElement;
import com.alvomex.android.browser.exedoc.ExecActor;

import java.util.Vector;

public final class PositionPlayer extends BasePlayer implements PlayerCallback {
    /**
     * Value saved for a "remove" fill: x for Position, otherwise the single scalar; height holds y
     * for Position.
     */
    private int width;
    private int height;
    private AnimateElement exedocModel = (AnimateElement) this.attributes;
    /**
     * Target in screen units; targetWidth also carries the single value for non-Position
     * attributes, Height included.
     */
    private int targetWidth;
    private Vector items;
    private int targetHeight;

    public PositionPlayer(ExecActor execActor) {
        super(execActor);
    }

    public final void setVolume(float f) {
    }

    public final void setMode(int n) {
    }

    public final void advance(int n, long l) {
        // The target is applied after the base advance, on every call.
        super.advance(n, l);
        String string = this.exedocModel.getAttributeName();
        int n2 = 0;
        while (n2 < this.items.size()) {
            BasePlayer basePlayer = ((ExecActor) this.items.elementAt(n2)).getPlayer();
            if (string.equals("Position")) {
                basePlayer.applyValues(new float[]{this.targetWidth, this.targetHeight});
            } else {
                basePlayer.applyProperty(string, "replace", this.targetWidth);
            }
            ++n2;
        }
    }

    protected final void loadSource(String string) {
        ExecActor execActor;
        String string2;
        int n;
        int n2;
        int n3;
        int[] nArray;
        int n4;
        String string3 = this.exedocModel.getAttributeName();
        // With several items, the saved value ends up coming from the last item.
        if (this.exedocModel.getFill().equals("remove")) {
            n2 = 0;
            while (n2 < this.items.size()) {
                execActor = (ExecActor) this.items.elementAt(n2);
                nArray = execActor.getController().getBounds();
                if (string3.equals("Width")) {
                    this.width = nArray[2];
                } else if (string3.equals("Height")) {
                    this.width = nArray[3];
                } else if (!string3.equals("LinePaint") && !string3.equals("FillPaint")) {
                    if (string3.equals("Position")) {
                        this.width = nArray[0];
                        this.height = nArray[1];
                    }
                } else {
                    // LinePaint and FillPaint are read from the actor's animator as a long and
                    // narrowed to int.
                    this.width = (int)execActor.getAnimator().getLong(string3);
                }
                ++n2;
            }
        }
        if (string3.equals("Position")) {
            string2 = this.exedocModel.getAttribute("to");
            // Splits "to" at the separator into x and y. Example: x 100 and y 50 with screenWidth
            // 480, docWidth 240, screenHeight 320 and docHeight 160 give targets 200 and 100, with
            // integer division truncating.
            n4 = string2.indexOf(44);
            // Without the separator, the previous targets are kept.
            if (n4 != -1) {
                n3 = Integer.parseInt(string2.substring(0, n4));
                this.targetWidth = n3 * this.attributes.browser.screenWidth / this.attributes.browser.docWidth;
                n = n4 + 1;
                n4 = Integer.parseInt(string2.substring(n));
                this.targetHeight = n4 * this.attributes.browser.screenHeight / this.attributes.browser.docHeight;
            }
        } else {
            if (string3.equals("Width")) {
                n4 = this.exedocModel.getInt("to");
                n = this.attributes.browser.screenWidth;
                n2 = this.attributes.browser.docWidth;
                this.targetWidth = n4 * n / n2;
            } else if (string3.equals("Height")) {
                n4 = this.exedocModel.getInt("to");
                n = this.attributes.browser.screenHeight;
                n2 = this.attributes.browser.docHeight;
                this.targetWidth = n4 * n / n2;
            } else {
                // Other attributes use the raw "to" value without scaling.
                this.targetWidth = this.exedocModel.getInt("to");
            }
        }
    }

    public final void setItems(Vector vector) {
        this.items = vector;
    }

    public final boolean isVisible() {
        return true;
    }

    public final boolean isReady() {
        return false;
    }

    public final void stop() {
        int n;
        String string = this.exedocModel.getAttributeName();
        // Only a "remove" fill restores the saved values; otherwise the target stays applied.
        if (this.exedocModel.getFill().equals("remove")) {
            n = 0;
            while (n < this.items.size()) {
                BasePlayer basePlayer = ((ExecActor) this.items.elementAt(n)).getPlayer();
                if (string.equals("Position")) {
                    basePlayer.applyValues(new float[]{this.width, this.height});
                } else {
                    basePlayer.applyProperty(string, "replace", this.width);
                }
                ++n;
            }
        }
        super.stop();
    }
}
