/*
 * View that draws its ShapePlayer's shape. Each onDraw rebuilds a Path from the element's bounds,
 * line width and arc sizes, then paints it filled, stroked or both through the player's shared
 * ShapeDrawable. Types 0 to 2 are a rectangle, a rounded rectangle and an oval. Types 3 to 6 are
 * single lines: two diagonals, a vertical line and a horizontal line. Types 7 to 11 are closed
 * polygons: triangles pointing down, up, right and left, and a diamond.
 */
package com.alvomex.android.browser.players;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.shapes.PathShape;
import android.view.View;

final class ShapeView extends View {
    private ShapePlayer owner;
 
    public ShapeView(final ShapePlayer owner, final Context context) {
        super(context);
        this.owner = owner;
    }
 
    private void updateShape(final ShapePlayer p) {
    	float[] rectPoints = new float[4];
    	final float gap = p.element.getInt("LineWidth");
    	final int _arcWidth = p.element.getInt("ArcWidth");
    	final int _arcHeight = p.element.getInt("ArcHeight");
    	final Path pShape = new Path();
    	// The outline is inset by the line width so the centred stroke stays inside the view. For
    	// width 100 and LineWidth 4, left is 2 and right is 96.
    	rectPoints[0] = 0 + gap/2;
    	rectPoints[1] = 0 + gap/2;
    	rectPoints[2] = p.screen.getBounds().getValues()[2] - gap;
    	rectPoints[3] = p.screen.getBounds().getValues()[3] - gap;
    	p.shapeDrawable.setBounds(0, 0, p.screen.getBounds().getValues()[2], p.screen.getBounds().getValues()[3]);
        // PathShape keeps this Path object, which is still empty here and is filled below. Its
        // standard size equals the bounds, so the path is drawn unscaled.
        final PathShape pathShape = new PathShape(pShape, p.screen.getBounds().getValues()[2], p.screen.getBounds().getValues()[3]);
  		p.shapeDrawable.setShape(pathShape);
  		// Line shapes 3 to 6 draw one open segment, so they only show up as a border.
  		if( p.shapeType >= 3 && p.shapeType <= 6){  
  			switch(p.shapeType){
      			case 3:
      				pShape.moveTo(rectPoints[0], rectPoints[1]);
      				pShape.lineTo(rectPoints[2], rectPoints[3]);
      				break;
      			case 4:
      				pShape.moveTo(rectPoints[2], rectPoints[1]);
      				pShape.lineTo(rectPoints[0], rectPoints[3]);
      				break;
      			case 5:
      				// The middle x is half of the inset right edge, rectPoints[2]/2.
      				pShape.moveTo((rectPoints[2]/2), rectPoints[1]);
      				pShape.lineTo((rectPoints[2]/2), rectPoints[3]);
      				break;
      			case 6:
      				pShape.moveTo(rectPoints[1], (rectPoints[3]/2));
      				pShape.lineTo(rectPoints[2], (rectPoints[3]/2));
      				break;
  			}
  		}else if(p.shapeType < 3){
  			switch(p.shapeType){
      			case 1:
      				pShape.addRoundRect(new RectF(rectPoints[0], rectPoints[1], rectPoints[2], rectPoints[3]) ,_arcWidth,_arcHeight,Direction.CW);
      				break;
      			case 2:
      				pShape.addOval(new RectF(rectPoints[0], rectPoints[1], rectPoints[2], rectPoints[3]), Direction.CW);
      				break;
      			// Type 0, and any other value below 3 that is not 1 or 2, draws a plain rectangle.
      			default:
      				pShape.addRect(new RectF(rectPoints[0], rectPoints[1], rectPoints[2], rectPoints[3]), Direction.CW);
      				break;
  			}
  		}else{
  			switch(p.shapeType){
  			case 7:
  				pShape.moveTo(rectPoints[0],rectPoints[1]);
  				pShape.lineTo(rectPoints[2],rectPoints[1]);
  				pShape.lineTo((rectPoints[2]/2),rectPoints[3]);
  				pShape.close();
  				break;
  			case 8:
  				pShape.moveTo(rectPoints[0],rectPoints[3]);
  				pShape.lineTo((rectPoints[2]/2),rectPoints[1]);
  				pShape.lineTo(rectPoints[2],rectPoints[3]);
  				pShape.close();
  				break;
  			case 9:
  				pShape.moveTo(rectPoints[0],rectPoints[1]);
  				pShape.lineTo(rectPoints[2],(rectPoints[3]/2));
  				pShape.lineTo(rectPoints[0],rectPoints[3]);
  				pShape.close();
  				break;
  			case 10:
  				pShape.moveTo(rectPoints[0],(rectPoints[3]/2));
  				pShape.lineTo(rectPoints[2],rectPoints[1]);
  				pShape.lineTo(rectPoints[2],rectPoints[3]);
  				pShape.close();
  				break;
  			case 11:
  				pShape.moveTo((rectPoints[2]/2),rectPoints[1]);
  				pShape.lineTo(rectPoints[2],(rectPoints[3]/2));
  				pShape.lineTo((rectPoints[2]/2),rectPoints[3]);
  				pShape.lineTo(rectPoints[0],(rectPoints[3]/2));
  				pShape.close();
  				break;
  			}
  		}
    }
 
    @Override
    protected void onDraw(final Canvas canvas) {
    	updateShape(owner);
    	// Fill and border share one drawable and paint, switching colour and style between the two
    	// draws; the border is drawn second, on top. The cast to int keeps the low 32 bits of the
    	// colour as ARGB.
    	if(owner.fillColor != -1){
    		owner.shapeDrawable.getPaint().setColor((int)owner.fillColor);
    		owner.shapeDrawable.getPaint().setStyle(Paint.Style.FILL);
    		owner.shapeDrawable.draw(canvas);
    	}

    	float w;
    	// The border is skipped when lineColor is -1 or LineWidth is 0 or less.
    	if(owner.lineColor != -1 && (w = owner.element.getInt("LineWidth")) > 0){
    		owner.shapeDrawable.getPaint().setColor((int)owner.lineColor);
    		owner.shapeDrawable.getPaint().setStyle(Paint.Style.STROKE);
    		owner.shapeDrawable.getPaint().setStrokeWidth(w);
    		owner.shapeDrawable.draw(canvas); // Border
    	}
    }
}
