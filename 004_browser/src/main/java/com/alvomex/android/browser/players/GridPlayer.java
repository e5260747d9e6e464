/*
 * A media layer inside a MediaCellPlayer that shows its own duplicated copies of the owner's cell
 * actors. bindStage records the owning MediaCellPlayer. loadCells duplicates the owner's media and
 * fallback cell lists, and the mode picks the active set: 0 selects the fallback copies, any other
 * mode the media copies. onLayout places the copies from the owner's template coordinates plus
 * this layer's origin. startPlayback arms the layer and plays every live cell in the active set,
 * and applyMode then swaps sets by idling the old cells and playing the new ones. markIdle
 * releases both copy sets and drops the owner.
 */
package com.alvomex.android.browser.players;

import android.view.View;
import android.widget.RelativeLayout;

import com.alvomex.android.browser.exedoc.AnimationTarget;
import com.alvomex.android.browser.exedoc.CoordinateSet;
import com.alvomex.android.browser.exedoc.ExecActor;
import com.alvomex.android.browser.exedoc.ExecElement;

import org.w3c.dom.Node;

final class GridPlayer extends MediaLayer implements AnimationTarget {
    /**
     * Set in bindStage; loadCells and onLayout read its cell arrays, so bindStage has to run
     * before them.
     */
    private MediaCellPlayer owner;
    private ExecActor[] mediaCells;
    private ExecActor[] altCells;
    /**
     * Always altCells, mediaCells or null, never an array of its own.
     */
    private ExecActor[] activeCells;
    private int[] offsets = new int[4];
    /**
     * Set by startPlayback; until then applyMode only switches the active array, without idling or
     * playing any cell.
     */
    private boolean primed = false;

    protected GridPlayer(Node node, Stage stage) {
        super(node, stage);
    }

    protected final void createView() {
        this.view = new RelativeLayout(this.stage.element.docController.getActivity());
    }

    protected final void bindStage(Stage stage) {
        super.bindStage(stage);
        this.owner = (MediaCellPlayer)stage;
    }

    protected final void loadCells() {
        this.mediaCells = this.copyCells(this.owner.mediaCells);
        this.altCells = this.copyCells(this.owner.fallbackCells);
        if(this.mode == 0) {
            this.activeCells = this.altCells;
        } else {
            this.activeCells = this.mediaCells;
        }

    }

    private ExecActor[] copyCells(ExecActor[] source) {
        ExecActor[] copies = null;
        if(source != null) {
            int count = source.length;
            // Copies keep the source order, so copy i matches template i when alignCells runs.
            copies = new ExecActor[count];

            for(int index = 0; index < count; ++index) {
                ExecActor original = source[index];
                copies[index] = new ExecActor(this.owner.element.docController);
                copies[index].markStarted();
                ExecElement sourceElement = original.getElement();
                String type = sourceElement.typeName.toLowerCase();
                String attribute = null;
                // Text and bitmap-text elements get TextValue resolved and images get FileName;
                // every other type leaves attribute null, so nothing is resolved for it.
                if(!type.startsWith("text") && !type.startsWith("bitmaptext")) {
                    if(type.startsWith("image")) {
                        attribute = "FileName";
                    } else if("rectangle|roundrectangle|ellipse".indexOf(type) == -1) {
                        type.startsWith("var");
                    }
                } else {
                    attribute = "TextValue";
                }

                ExecElement copyElement = sourceElement.duplicate();
                copies[index].setOwner(copyElement);
                if(attribute != null) {
                    // The attribute is read from the source element, resolved against the owner
                    // stage with this layer's bitmap receiver, and written onto the duplicate.
                    copyElement.setAttribute(attribute, sourceElement.resolve(sourceElement.getAttribute(attribute), this.owner, this.bitmapReceiver));
                }

                CoordinateSet coordinates = original.getCoordinates().copy();
                copies[index].setValues(coordinates);
                copies[index].prepare();
                // Each copy is prepared and its player finished at once; finish runs the player's
                // onSourceChanged(null) load hook and leaves it in state 6.
                copies[index].getPlayer().finish();
            }
        }

        return copies;
    }

    protected final void onLayout(int x, int y) {
        super.onLayout(x, y);
        // The layer's own layout runs first, so originX and originY are current when the copies
        // are placed.
        this.alignCells(this.mediaCells, this.owner.mediaCells);
        this.alignCells(this.altCells, this.owner.fallbackCells);
    }

    private void alignCells(ExecActor[] cells, ExecActor[] templates) {
        if(cells != null) {
            int count = cells.length;

            for(int index = 0; index < count; ++index) {
                int[] values = cells[index].getCoordinates().getValues();
                int[] templateValues = templates[index].getCoordinates().getValues();
                // Only x and y, indexes 0 and 1, are rewritten; for example origin (100, 50) and
                // template (10, 20) give (110, 70). Width and height stay as copied. templates
                // must be at least as long as cells.
                values[0] = this.originX + templateValues[0];
                values[1] = this.originY + templateValues[1];
            }

        }
    }

    protected final void applyMode(int newMode) {
        // The base applyMode updates mode first, and the set is then chosen the same way as in
        // loadCells.
        super.applyMode(newMode);
        ExecActor[] previous = this.activeCells;
        ExecActor[] next;
        if(this.mode == 0) {
            next = this.altCells;
        } else {
            next = this.mediaCells;
        }

        // Only when playback has started and the set actually changes are the old set's live cells
        // idled and the new set's live cells played from time 0, each with its index as position;
        // otherwise the switch happens without touching any player.
        if(this.primed && next != previous) {
            int count;
            int index;
            if(this.activeCells != null) {
                count = this.activeCells.length;

                for(index = 0; index < count; ++index) {
                    if(this.activeCells[index].getPlayer().isLive()) {
                        ((BasePlayer)this.activeCells[index].getPlayer()).markIdle();
                    }
                }
            }

            this.activeCells = null;
            this.activeCells = next;
            if(this.activeCells != null) {
                count = this.activeCells.length;

                for(index = 0; index < count; ++index) {
                    if(this.activeCells[index].getPlayer().isLive()) {
                        ((BasePlayer)this.activeCells[index].getPlayer()).play(this, 0L, index);
                    }
                }

                return;
            }
        } else {
            this.activeCells = next;
        }

    }

    protected final void startPlayback(long time) {
        // The layer is armed even when the active set is null, so later mode switches still start
        // the new set's cells.
        this.primed = true;
        if(this.activeCells != null) {
            int count = this.activeCells.length;

            for(int index = 0; index < count; ++index) {
                if(this.activeCells[index].getPlayer().isLive()) {
                    ((BasePlayer)this.activeCells[index].getPlayer()).play(this, time, index);
                }
            }

        }
    }

    private static void releaseCells(ExecActor[] cells) {
        if(cells != null) {
            int count = cells.length;

            for(int index = 0; index < count; ++index) {
                ExecActor cell = cells[index];
                cell.release();
            }

        }
    }

    protected final void markIdle() {
        super.markIdle();
        // Releases every copy in both sets; the owner's template actors are not released here.
        releaseCells(this.altCells);
        releaseCells(this.mediaCells);
        this.altCells = null;
        this.mediaCells = null;
        this.activeCells = null;
        this.offsets = null;
        this.owner = null;
    }

    public final int getStartFrame() {
        return 0;
    }

    public final int getEndFrame() {
        return 0;
    }

    public final int[] getKeyTimes() {
        Double.parseDouble("");
        return null;
    }

    public final View getView() {
        return view;
    }

    public final boolean hasChild(AbstractPlayer player) {
        return false;
    }

    public final boolean isActive() {
        return false;
    }

    public final void addChild(AbstractPlayer player) {

    }

    public final void setChildAt(BasePlayer player, int time) {
    }

    public final void setEndFrame(int value) {
    }

    public final void setStartFrame(int value) {
    }
}
