/*
 * Player for an animation that sets one attribute (Position, Width, Height, LinePaint or
 * FillPaint) on its target elements by calling the targets' own players. setElements must come
 * before onSourceChanged, which reads the items, records start values and computes end values.
 * seekTo pushes the end values to every item. markIdle, when fill is "remove", pushes the start
 * values back before going idle. setProgress is empty, so no in-between values are sent.
 */
package com.alvomex.android.browser.players;

import java.util.Vector;

import com.alvomex.android.browser.exedoc.AnimateElement;
import com.alvomex.android.browser.exedoc.ExecActor;

public final class AnimationPlayer extends AbstractPlayer
implements ElementListener {
    private AnimateElement exedoc;
    /**
     * Target elements; each is cast to ExecActor and driven through its player.
     */
    private Vector items;
    /**
     * Start values are only filled when fill is "remove". For colours and sizes only startX is
     * used.
     */
    private int startX; //from-x
    private int startY; //from-y
    /**
     * End values are in canvas pixels for Position, Width and Height, and are raw colour values
     * for paints.
     */
    private int endX;   //to-x
    private int endY;  //to-y
    
	public AnimationPlayer(final ExecActor element) {
		super(element);
		exedoc = (AnimateElement) element;
	}
	
	@Override
	public final boolean isSuspended()	{
		return true;
	}
	
	@Override
	public final boolean isDetached() {
		return false;
	}

	@Override
	public final void setElements(final Vector items) {
		this.items = items;
	}
	
	@Override
	public final void applyMode(final int mode) {
	}

	/*
	 * <p>
	 * 配置动画运行期间的属性结束值
	 */
	@Override
	protected final void onSourceChanged(final String source) {
		String attrName = exedoc.getAttributeName();
		String fillType = exedoc.getFill();
		// Start values are only needed for the restore in markIdle. Each pass of the loop
		// overwrites them, so the last item's values are what is kept.
		if(fillType.equals("remove")){
			for(int i=0; i < items.size(); i++){
				// Bounds are read as x, y, width and height at indexes 0 to 3.
				int[] bounds = ((ExecActor)items.elementAt(i)).getBounds().getValues();
				if(attrName.equals("Width")){
					startX = bounds[2];
				}else if(attrName.equals("Height")){
					startX = bounds[3];
				}else if(attrName.equals("LinePaint") || attrName.equals("FillPaint")){
					startX = (int)((ExecActor)items.elementAt(i)).getProperties().getLong(attrName);
				}else if(attrName.equals("Position")){
					startX = bounds[0];
					startY = bounds[1];
				}
			}
		}
		if(attrName.equals("Position")){
			String to = exedoc.getAttribute("to");
			int p = to.indexOf(',');
			if(p != -1){
				// The "to" value is "x,y" in view units, scaled to canvas pixels. With to
				// "100,50", viewX 800 and canvasWidth 1600, endX is 100*1600/800 = 200.
				// Multiplying before the integer division keeps precision. Without a comma, the
				// end values keep their old contents.
				endX = Integer.parseInt(to.substring(0, p)) * element.document.canvasWidth / element.document.viewX;
				endY = Integer.parseInt(to.substring(p+1)) * element.document.canvasHeight / element.document.viewY;
			}
		}else{ //Width Height LinePaint FillPaint
			if(attrName.equals("Width")){
				endX = exedoc.getIntAttribute("to") *  element.document.canvasWidth / element.document.viewX;
			}else if(attrName.equals("Height")){
				endX = exedoc.getIntAttribute("to") *  element.document.canvasHeight / element.document.viewY;
			}else{ //LinePaint FillPaint
				// Colour targets are used as given, with no scaling.
				endX = exedoc.getIntAttribute("to");
			}
		}
	}
	@Override
	public final void setProgress(final float t) {
		
	}
	@Override
    public final void seekTo(final int millis, final long currentTimeMillis) {
		super.seekTo(millis, currentTimeMillis);
		String attrName = exedoc.getAttributeName();
		// Position goes to onValues as an (x, y) pair. Any other attribute goes to onParam with
		// "replace" and endX alone.
		for(int i=0; i < items.size(); i++){
			AbstractPlayer player = ((ExecActor)items.elementAt(i)).getPlayer();
			if(attrName.equals("Position")){
				float[] p = new float[2];
				p[0] = endX;
				p[1] = endY;
				player.onValues(p);
			}else
				player.onParam(attrName, "replace", endX);
		}
	}
	
	@Override
	public final void markIdle() {
		String attrName = exedoc.getAttributeName();
		String fillType = exedoc.getFill();
		// Only fill "remove" writes the recorded start values back; otherwise the items keep their
		// end values.
		if(fillType.equals("remove")){
			for(int i=0; i < items.size(); i++){
				AbstractPlayer player = ((ExecActor)items.elementAt(i)).getPlayer();
				if(attrName.equals("Position")){
					float[] p = new float[2];
					p[0] = startX;
					p[1] = startY;
					player.onValues(p);
				}else
					player.onParam(attrName, "replace", startX);
			}
		}
		super.markIdle();
	}
}
