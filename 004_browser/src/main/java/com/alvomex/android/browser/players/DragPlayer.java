/*
 * Player for a motion animation that moves its target elements along a path. onSourceChanged
 * records a base offset from the items' x and y. setProgress asks the path for the point at
 * progress t and sends it to each item's player, adding the offset when accumulate is "sum".
 * seekTo re-reads the offset and places the items at progress 0 before the base seek. markIdle
 * moves the items back to the offset for fill "remove", and otherwise to the path's last point.
 */
package com.alvomex.android.browser.players;

import java.util.Vector;

import com.alvomex.android.browser.exedoc.ExecActor;
import com.alvomex.android.browser.exedoc.MotionAnimation;

public final class DragPlayer extends AbstractPlayer
implements ElementListener {
	private MotionAnimation exedoc;
    private Vector items;
    /**
     * Base x and y for "sum" accumulation and for the "remove" restore. The loop keeps the last
     * item's position.
     */
    private float[] offset = new float[2];
    
	public DragPlayer(final ExecActor element) {
		super(element);
		exedoc = (MotionAnimation) element;
	}
	
	@Override
	public final void applyMode(final int mode) {
		
	}
	
	@Override
	public final boolean isDetached() {
		return true;
	}
	
	@Override
	public final boolean isSuspended() {
		return true;
	}
	
	@Override
	public final void setElements(final Vector items) {
		this.items = items;
	}
	
	@Override
	protected final void onSourceChanged(final String var) {
		for(int i=0; i < items.size(); i++){
			int[] bounds = ((ExecActor)items.elementAt(i)).getBounds().getValues();
			offset[0] = bounds[0];
			offset[1] = bounds[1];
		}
	}
	
	@Override
	public final void setProgress(final float t) {
		try {
			float[] values = exedoc.getPointAt(t);
			String addType = exedoc.getAccumulate();
			for(int i=0; i < items.size(); i++){
				AbstractPlayer player = ((ExecActor)items.elementAt(i)).getPlayer();
				float[] placed = values;
				if(addType.equals("sum")){
						// The clone leaves the array from getPointAt unchanged. With offset (10,
						// 20) and point (5, 5), the item gets (15, 25).
						placed = values.clone();
						placed[0] = offset[0] + values[0];
						placed[1] = offset[1] + values[1];
				}
				player.onValues(placed);
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
    public final void seekTo(final int millis, final long currentTimeMillis) {
		// The offset is taken from the current bounds before progress 0 is applied, so the start
		// point is relative to where the items are now.
		onSourceChanged(null);
		setProgress(0);
		super.seekTo(millis, currentTimeMillis);
	}
	@Override
	public final void markIdle() {
		String fillType = exedoc.getFill();
		if(fillType.equals("remove")){
			for(int i=0; i < items.size(); i++){
				AbstractPlayer player = ((ExecActor)items.elementAt(i)).getPlayer();
				// The same offset array is handed to every player.
				player.onValues(offset);
			}
		}else{
			String addType = exedoc.getAccumulate();
			float[] point = exedoc.getLastPoint();
			float[] values = new float[2];
			values[0] = point[0];
			values[1] = point[1];
			// Same sum as in setProgress, applied to the path's final point.
			if(addType.equals("sum")){
					values[0] = offset[0] + values[0];
					values[1] = offset[1] + values[1];
			}
			for(int i=0; i < items.size(); i++){
				AbstractPlayer player = ((ExecActor)items.elementAt(i)).getPlayer();
				player.onValues(values);
			}
		}
		super.markIdle();
	}
}
