/*
 * Menu player whose cells are LayoutPlayers. loadStyle reads cell offsets and two comma-separated
 * actor id lists, and moves each listed actor's box into cell space once. attach starts every
 * cell's playback, and layoutCells starts it only when attach has not.
 */
package com.alvomex.android.browser.players;

import com.alvomex.android.browser.exedoc.Coordinates;
import com.alvomex.android.browser.exedoc.DocumentView;
import com.alvomex.android.browser.exedoc.ExecActor;

import java.util.Vector;

import org.w3c.dom.Node;

public final class MediaCellPlayer extends DynamicMenuPlayer{

	private int cellLeftOffset;
	private int cellTopOffset;
	protected ExecActor[] mediaCells;
	protected ExecActor[] feedMediaCells;
	/**
	 * Set once cell playback has started, so that layoutCells does not start it again; attach sets
	 * it false when there are no cells.
	 */
	private boolean dirty = true;


	public MediaCellPlayer(ExecActor atts) {
		super(atts);
	}

	@Override
	protected final CellPlayer createCell(Node n) {
		return new LayoutPlayer(n, this);
	}

	@Override
	public final void attach( DocumentView cp,  long update, int zpos) {
		super.attach(cp, update, zpos);
		if ( cells != null ) {
			int len = cells.size();
			for (int i=0; i < len; i++) {
				((LayoutPlayer) cells.elementAt(i)).startPlayback(update);
			}
			this.dirty = true;
		} else {
			this.dirty = false;
		}
	}

	@Override
	public final void release() {
		try {
			super.release();
			feedMediaCells = null;
			mediaCells = null;
		} catch ( Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected final void loadStyle() {
		cellLeftOffset = readInt("cellLeft");
		// Converts from screen to reference units, truncating: cellLeft 30 with refWidth 480 and
		// screenWidth 720 gives 20.
		cellLeftOffset = ( cellLeftOffset * attributes.controller.refWidth ) / attributes.controller.screenWidth;
		cellTopOffset = readInt("cellTop");
		cellTopOffset = ( cellTopOffset * attributes.controller.refHeight ) / attributes.controller.screenHeight;

		String mediaids = attributes.getString("mediaIDs");
		mediaCells = parseAlignment( mediaids );

		mediaids = attributes.getString("FmediaIDs");
		feedMediaCells = parseAlignment( mediaids );
	}

	@Override
	protected final void layoutCells() {
		super.layoutCells();
		if ( cells == null || dirty) {
			return;
		}
		for ( int i=0, len = cells.size(); i < len; i++ ) {
			((LayoutPlayer) cells.elementAt(i)).startPlayback(0);
		}
		this.dirty = true;
	}

	// resolves a comma separated list of actor ids and moves their boxes into the cell's space
    private ExecActor[] parseAlignment(String s) {
        Vector vector = new Vector();
        int i;
        String rest;
        // Splits on commas and keeps empty pieces: "a,,b" gives "a", "" and "b".
        for(rest = s; (i = rest.indexOf(',')) != -1;)
        {
            vector.addElement(rest.substring(0, i));
            rest = rest.substring(i + 1);
        }

        vector.addElement(rest);
		ExecActor[] actors;
		int count = vector.size();
		if(count > 0)
		{
			actors = new ExecActor[count];
			for(int k = 0; k < count; k++)
			{
				String id = (String)vector.elementAt(k);
				ExecActor actor = attributes.controller.findActor( id );
				actors[k] = actor;
				Coordinates coords = actor.getCoordinates();
				{
					// Coordinates already marked dirty are skipped, so an actor listed twice, or
					// in both lists, is shifted and scaled only once. Example: x 120, offset 20,
					// refWidth 480 and screenWidth 720 give (100 * 720) / 480 = 150.
					if(coords.isDirty())
						continue;
					int[] values = coords.getValues();

					values[0] -= cellLeftOffset ;
					values[1] -= cellTopOffset ;

					// When fixedHorizontal is set, x and width stay in reference units and only
					// the offset is subtracted.
					if(!fixedHorizontal)
					{
						values[0] = ( values[0] * attributes.controller.screenWidth ) / attributes.controller.refWidth;
						values[2] = ( values[2] * attributes.controller.screenWidth ) / attributes.controller.refWidth;
					}
					if(!this.fixedVertical)
					{
						values[1] = ( values[1] * attributes.controller.screenHeight ) / attributes.controller.refHeight;
						values[3] = ( values[3] * attributes.controller.screenHeight ) / attributes.controller.refHeight;
					}

					coords.markDirty();
				}
			}

			vector.removeAllElements();
		} else
		{
			actors = null;
		}
		return actors;
    }

}
