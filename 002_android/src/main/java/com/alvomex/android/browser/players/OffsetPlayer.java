/*
 * Drives a motion animation by writing an interpolated x,y pair to every item's player through
 * applyValues. advance first records a base offset from the items' controller bounds via
 * loadSource, then applies the value at time 0. setVolume takes the iteration time and adds the
 * base offset when the additive mode is sum. stop restores the base offset when fill is remove,
 * and otherwise applies the last animated value. setItems must be called before any of these.
 */
package com.alvomex.android.browser.players;

import java.util.Vector;

import com.alvomex.android.browser.exedoc.ExecActor;
import com.alvomex.android.browser.exedoc.MotionAnimation;

public final class OffsetPlayer extends BasePlayer implements PlayerCallback{
	
	private Vector items;
	private float[] offsetVector = new float[2];
	private MotionAnimation cellOwner = (MotionAnimation)attributes;

	public OffsetPlayer(ExecActor cellOwner) {
		super(cellOwner);
	}

	@Override
	public final void setVolume(float iterationTime) {
		try{
			float[] rv = cellOwner.interpolate2(iterationTime);
			String additive = cellOwner.getAdditive();
			// the offset is added once, not once per item
			if(additive.equals("sum")){
				rv[0] = offsetVector[0] + rv[0];
				rv[1] = offsetVector[1] + rv[1];
			}
			for(int i=0;i<items.size();i++){
				BasePlayer player = ((ExecActor)items.elementAt(i)).getPlayer();
				player.applyValues(rv);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public final void setMode(int mode) {
	}

	@Override
	public final void advance(int iterationCount,long ts) {
		this.loadSource((String)null);
		this.setVolume(0);
		super.advance(iterationCount, ts);
	}
	
	@Override
	protected final void loadSource(String sourceURI) {
		// Each item overwrites the pair, so the last item's bounds origin becomes the base offset.
		for(int i=0;i<items.size();i++){
			PlayerManager pl = ((ExecActor)items.elementAt(i)).getController();
			int[] bounds = pl.getBounds();
			offsetVector[0] = bounds[0];
			offsetVector[1] = bounds[1];
		}
	}

	@Override
	public final void setItems(Vector items) {
		this.items = items;
	}

	@Override
	public final boolean isVisible() {
		return true;
	}

	@Override
	public final boolean isReady() {
		return true;
	}

	@Override
	public final void stop() {
		float[] value;
		if(cellOwner.getFill().equals("remove")){
			for(int i=0;i<items.size();i++){
				BasePlayer player = ((ExecActor)items.elementAt(i)).getPlayer();
				player.applyValues(offsetVector);
			}
		}else{
			String additive = cellOwner.getAdditive();
			value = cellOwner.getLastValue2();
			// The last value is copied so that adding the offset leaves the array returned by
			// getLastValue2 unchanged.
			float[] rv = new float[]{
					value[0],value[1]
			};
			if(additive.equals("sum")){
				rv[0] = offsetVector[0] + rv[0];
				rv[1] = offsetVector[1] + rv[1];
			}
			for(int i=0;i<items.size();i++){
				BasePlayer player = ((ExecActor)items.elementAt(i)).getPlayer();
				player.applyValues(rv);
			}
		}
		super.stop();
	}

}
