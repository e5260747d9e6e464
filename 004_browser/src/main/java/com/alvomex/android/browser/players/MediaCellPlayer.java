/*
 * A stage whose element names its cell actors in two comma-separated lists, mediaIDs and
 * FmediaIDs. loadConfig reads the cell offset, scales it from view to canvas units, looks the
 * actors up and shifts and rescales their coordinates once. Each layer it creates is a GridPlayer
 * that copies these cells. play starts playback on every existing layer; if there are none yet it
 * records that, and the next flushPending that finds layers starts them at time 0.
 */
package com.alvomex.android.browser.players;

import com.alvomex.android.browser.exedoc.AnimationTarget;
import com.alvomex.android.browser.exedoc.CoordinateSet;
import com.alvomex.android.browser.exedoc.ExecActor;

import java.util.Vector;

import org.w3c.dom.Node;

public final class MediaCellPlayer extends Stage {
    protected ExecActor[] mediaCells;
    protected ExecActor[] fallbackCells;
    private int offsetX;
    private int offsetY;
    /**
     * False only between a play call that found no layers and the next flushPending that finds
     * some.
     */
    private boolean idle = true;

    public MediaCellPlayer(ExecActor actor) {
        super(actor);
    }

    protected final void loadConfig() {
        this.offsetX = this.readInt("cellLeft");
        // cellLeft is scaled from view to canvas units, multiplying before dividing; for example
        // 50 with canvasWidth 1000 and viewX 500 becomes 100.
        this.offsetX = this.offsetX * this.element.docController.canvasWidth / this.element.docController.viewX;
        this.offsetY = this.readInt("cellTop");
        this.offsetY = this.offsetY * this.element.docController.canvasHeight / this.element.docController.viewY;
        this.mediaCells = this.parseCells(this.element.getString("mediaIDs"));
        this.fallbackCells = this.parseCells(this.element.getString("FmediaIDs"));
    }

    private ExecActor[] parseCells(String ids) {
        Vector parts = new Vector();

        // split the id list on commas
        int separator;
        // Character 44 is the comma; "a,b,c" adds a and b here and leaves c for the add after the
        // loop. ids must be non-null, since indexOf is called on it.
        for(; (separator = ids.indexOf(44)) != -1; ids = ids.substring(separator + 1)) {
            parts.addElement(ids.substring(0, separator));
        }

        // The piece after the last comma is always added, so count is at least 1.
        parts.addElement(ids);
        ExecActor[] cells = null;
        int count = parts.size();
        if(count > 0) {
            cells = new ExecActor[count];

            for(int index = 0; index < count; ++index) {
                String id = (String)parts.elementAt(index);
                // Each id has to name an existing actor, since its coordinates are read right
                // away.
                cells[index] = this.element.docController.findExecByName(id);
                CoordinateSet coordinates = cells[index].getCoordinates();
                // The done mark makes the adjustment happen once per actor, so an actor that
                // appears in both lists is not shifted twice.
                if(!coordinates.isDone()) {
                    int[] values;
                    (values = coordinates.getValues())[0] -= this.offsetX;
                    values[1] -= this.offsetY;
                    if(!this.skipHorizontalScale) {
                        // With the offset removed, position and size are scaled from canvas to
                        // view, the reverse of loadConfig; for example x 300 minus offset 100,
                        // with viewX 500 and canvasWidth 1000, gives 100.
                        values[0] = values[0] * this.element.docController.viewX / this.element.docController.canvasWidth;
                        values[2] = values[2] * this.element.docController.viewX / this.element.docController.canvasWidth;
                    }

                    if(!this.skipVerticalScale) {
                        values[1] = values[1] * this.element.docController.viewY / this.element.docController.canvasHeight;
                        values[3] = values[3] * this.element.docController.viewY / this.element.docController.canvasHeight;
                    }

                    coordinates.markDone();
                }
            }

            parts.removeAllElements();
        }

        return cells;
    }


    protected final MediaLayer createPlayer(Node node) {
        return new GridPlayer(node, this);
    }

    protected final void flushPending() {
        super.flushPending();
        // Starts the layers that did not exist yet when play was called.
        if(this.layers != null && !this.idle) {
            int count = this.layers.size();

            for(int index = 0; index < count; ++index) {
                GridPlayer layer = (GridPlayer)this.layers.elementAt(index);
                layer.startPlayback(0L);
            }

            this.idle = true;
        }

    }

    public final void play(AnimationTarget parent, long time, int position) {
        super.play(parent, time, position);
        if(this.layers != null) {
            int count = this.layers.size();

            for(int index = 0; index < count; ++index) {
                GridPlayer layer = (GridPlayer)this.layers.elementAt(index);
                layer.startPlayback(time);
            }

            this.idle = true;
        } else {
            this.idle = false;
        }

    }

    public final void reset() {
        try {
            super.reset();
            this.fallbackCells = null;
            this.mediaCells = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
