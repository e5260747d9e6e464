/*
 * Player that shows a vector shape in a ShapeView. It holds the shape type, the colours and the
 * ShapeDrawable that the view reads each time it draws.
 */
package com.alvomex.android.browser.players;

import android.graphics.drawable.ShapeDrawable;

import com.alvomex.android.browser.exedoc.ExecActor;

final public class ShapePlayer extends BasePlayer {
        /**
         * -1 means not yet resolved. onSourceChanged sets it once from the element geometry.
         */
        int shapeType = -1;
   	/**
   	 * -1 means no fill is drawn.
   	 */
   	long fillColor = -1;
    	long lineColor;
  	ShapeDrawable shapeDrawable;
	
  	public ShapePlayer(final ExecActor screen) {
		super(screen);
		view = new ShapeView(this, element.document.getActivity());
                shapeDrawable = new ShapeDrawable();
		shapeDrawable.getPaint().setAntiAlias(true);
   	}

    @Override
	protected final void setFillColor(final long color) {
		fillColor = color;
	}

	@Override
	protected final void setLineColor(final long color) {
		lineColor = color;
	}

	@Override
	protected final void onSourceChanged(final String var) {
		// Shape and colours are read from the element only on the first call with a null name;
		// later calls go straight to the base class.
		if(var == null && shapeType == -1){
			final String geo;
			if((geo=element.geometry).equals("RoundRectangle")){
				shapeType = 1;
			}else if(geo.equals("Ellipse")){
				shapeType = 2;
			}else if(geo.equals("GeoForm")){
				shapeType = element.getInt("FormType");
				// A FormType of Integer.MAX_VALUE or below 0 falls back to 0, a plain rectangle.
				if(shapeType == Integer.MAX_VALUE || shapeType < 0)
					shapeType = 0;
			}else{ //Rectangle
				shapeType = 0;
			}
			fillColor = element.getLong("FillPaint");
			lineColor = element.getLong("LinePaint");
		}
		super.onSourceChanged(var);
	}
}
