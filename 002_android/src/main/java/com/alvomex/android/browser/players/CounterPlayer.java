/*
 * Drives a numeric property on a group of actors, optionally offset by a base value taken from
 * their bounds. advance captures that base via loadSource and then applies the start value.
 * setVolume pushes each interpolated value to every item's player, and stop applies either the
 * base or the final value depending on the fill mode. setItems must be called before any of these,
 * since each of them loops over items.
 */
package com.alvomex.android.browser.players;

import com.alvomex.android.browser.exedoc.AnimateElement;
import com.alvomex.android.browser.exedoc.ExecActor;

import java.util.Vector;

public final class CounterPlayer extends BasePlayer implements PlayerCallback {
    private AnimateElement exedocModel = (AnimateElement) this.attributes;
    /**
     * Base value added in "sum" mode and reapplied on "remove" fill; with several items it ends up
     * holding the last item's bound.
     */
    private int increment;
    private Vector items;

    public CounterPlayer(ExecActor execActor) {
        super(execActor);
    }

    public final void setVolume(float f) {
        try {
            f = this.exedocModel.interpolate(f);
            String string = this.exedocModel.getAttributeName();
            String string2 = this.exedocModel.getAdditive();
            int n = 0;
            while (n < this.items.size()) {
                BasePlayer basePlayer = ((ExecActor) this.items.elementAt(n)).getPlayer();
                float f2 = f;
                // Example: increment 40 and an interpolated value of 10 give 50 in sum mode and 10
                // otherwise.
                if (string2.equals("sum")) {
                    f2 = f + (float) this.increment;
                }
                basePlayer.applyProperty(string, "replace", f2);
                ++n;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public final void setMode(int n) {
    }

    public final void advance(int n, long l) {
        // Order matters here: increment must be captured before setVolume(0) adds it.
        this.loadSource((String) null);
        this.setVolume(0.0f);
        super.advance(n, l);
    }

    protected final void loadSource(String string) {
        int n = 0;
        while (n < this.items.size()) {
            int[] nArray = ((ExecActor) this.items.elementAt(n)).getController().getBounds();
            String string2 = this.exedocModel.getAttributeName();
            if (string2.equals("Width")) {
                this.increment = nArray[2];
            } else if (string2.equals("Height")) {
                this.increment = nArray[3];
            } else if (string2.equals("Scale")) {
                this.increment = 1;
            }
            ++n;
        }
    }

    public final void setItems(Vector vector) {
        this.items = vector;
    }

    public final boolean isVisible() {
        return true;
    }

    public final boolean isReady() {
        return true;
    }

    public final void stop() {
        String string = this.exedocModel.getAttributeName();
        // A "remove" fill reapplies the captured base; any other fill keeps the last animation
        // value.
        if (this.exedocModel.getFill().equals("remove")) {
            int n = 0;
            while (n < this.items.size()) {
                ((ExecActor) this.items.elementAt(n)).getPlayer().applyProperty(string, "replace", this.increment);
                ++n;
            }
        } else {
            String string2 = this.exedocModel.getAdditive();
            int n = 0;
            while (n < this.items.size()) {
                float f;
                BasePlayer basePlayer = ((ExecActor) this.items.elementAt(n)).getPlayer();
                float f2 = f = this.exedocModel.getLastValue();
                if (string2.equals("sum")) {
                    f2 = (float) this.increment + f;
                }
                basePlayer.applyProperty(string, "replace", f2);
                ++n;
            }
        }
        super.stop();
    }
}
