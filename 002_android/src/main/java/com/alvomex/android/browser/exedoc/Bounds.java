/*
 * Holds a rectangle, a scale and a start time. copyTo copies all six under the source object's
 * lock, and hasStarted treats a zero start time, which the constructor sets, as not started.
 */
package com.alvomex.android.browser.exedoc;

final class Bounds {
    protected float x;
    protected float y;
    protected float width;
    protected float height;
    private float scale;
    private long startTime;

    Bounds() {
    	startTime = 0;
    }

    protected final synchronized void copyTo(Bounds destObj) {
    	destObj.x = this.x;
        destObj.y = this.y;
        destObj.scale = this.scale;
        destObj.width = this.width;
        destObj.height = this.height;
        destObj.startTime = this.startTime;
    }

    protected final boolean hasStarted() {
        return startTime > 0;
    }
}
