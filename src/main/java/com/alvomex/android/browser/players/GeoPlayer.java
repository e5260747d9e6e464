/*
 * Draws one vector shape inside the element's region: rectangle, rounded rectangle, ellipse, four
 * kinds of line, four triangles or a diamond. updatePlayer picks the shape code once, from the
 * element name or its FormType attribute, and reads the fill color, line color and fit style. On
 * each draw the inner view calls renderingObj, which rebuilds the Path held by the shared
 * ShapeDrawable, then paints it filled and stroked; a color of -1 skips that pass.
 */
package com.alvomex.android.browser.players;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.view.View;

import com.alvomex.android.browser.exedoc.ExeActorElem;
import com.alvomex.android.browser.exedoc.ExeDocManager;

public class GeoPlayer extends VsbPlayer {
	private static final String LINE_WIDTH = "LineWidth";
	private static final String ARC_WIDTH = "ArcWidth";
	private static final String ARC_HEIGHT = "ArcHeight";
	/**
	 * FormType codes: 3 to 6 are open lines, 7 to 10 triangles and 11 a diamond; 1 and 2 come only
	 * from the element names, and codes above 11 match no case and leave the path empty.
	 */
	private static final int lineLU_RB = 3;
	private static final int lineRU_LB = 4;
	private static final int lineUM_BM = 5;
	private static final int lineLM_RM = 6;
	private static final int triangleB = 7;
	private static final int triangleU = 8;
	private static final int triangleR = 9;
	private static final int triangleL = 10;
	private static final int diamond = 11;
	/**
	 * -1 means not resolved yet; updatePlayer sets it once, to 0 or more.
	 */
	private int iShape = -1;
	private long iFillColor = -1;
	private long iLineColor;
	private ShapeDrawable mDrawable;
	/**
	 * Only value 4, the scale-center fit, changes how renderingObj sizes the shape.
	 */
	private int i_fitValue = 0;
	public GeoPlayer(ExeActorElem pModel) {
		super(pModel);
		m_playerView = new GeometryView(iMedia.iOwnerDocument.getJmmCntActivity());
		mDrawable = new ShapeDrawable();
		mDrawable.getPaint().setAntiAlias(true);
	}

	@Override
	protected final void setFillPaint(long p_Value) {
		iFillColor = p_Value;
	}

	@Override
	protected final void setLinePaint(long p_Value) {
		iLineColor = p_Value;
	}

	@Override
	protected void updatePlayer(String pAttrName) {
		// Runs only on the first full refresh; FormType values that are negative or
		// Integer.MAX_VALUE fall back to 0, a plain rectangle.
		if (pAttrName == null && iShape == -1) {
			String vShapeName = iMedia.iName;
			if (vShapeName.equals("RoundRectangle")) {
				iShape = 1;
			}else if (vShapeName.equals("Ellipse")) {
				iShape = 2;
			}else if (vShapeName.equals("GeoForm")) {
				iShape = iMedia.getIntAttribute("FormType");
				if (iShape==Integer.MAX_VALUE || iShape < 0)
					iShape=0;
			}else
				iShape=0;
			iFillColor = iMedia.getStyleIntHexAttribute("FillPaint");
			iLineColor = iMedia.getStyleIntHexAttribute("LinePaint");

			String v_str = iMedia.getStyleAttribute("fit");
			i_fitValue = ImgPlayer.getRegionFitValue(v_str);

		}
		// The base class is updated after the shape fields are set.
		super.updatePlayer(pAttrName);
	}

	/**
	 * Builds the box the shape fills: inset by LineWidth on every side and, for fit 4, scaled to
	 * the original aspect ratio and centered. Example: region 200x100, original 100x100, stroke 2:
	 * 2 > 1, so the factor is 1, the x shift (200-100)/2 = 50 and the width 100, giving left 52,
	 * top 2, right 148, bottom 98. Equal ratios leave the box unscaled.
	 */
	private void renderingObj(){

		float v_stroke = iMedia.getIntAttribute(LINE_WIDTH);	
		int vAW= iMedia.getIntAttribute(ARC_WIDTH);
		int vAH = iMedia.getIntAttribute(ARC_HEIGHT);
		float [] vCoords = new float[4];
		vCoords[2]=iModel.getSpatial().getCoords()[2];
		vCoords[3]=iModel.getSpatial().getCoords()[3];
		float v_transX = 0;
		float v_transY = 0;
		if (i_fitValue==4) {
			System.out.println("  OK GeoPlayer renderingObj i_fitValue==REGION_FIT_SCALE_CENTER");
			int[] v_OrgDim = iModel.getSpatial().getOrgDim();
			float v_factor=1f;
			if (vCoords[2]/(float)v_OrgDim[0] < vCoords[3]/(float)v_OrgDim[1]) {
				v_factor = vCoords[2]/v_OrgDim[0];
				v_transY = (vCoords[3] - v_OrgDim[1]*v_factor)/2;
				vCoords[3]=v_OrgDim[1]*v_factor;
			}else if (vCoords[2]/(float)v_OrgDim[0] > vCoords[3]/(float)v_OrgDim[1]) {
				v_factor = vCoords[3]/v_OrgDim[1];
				v_transX = (vCoords[2] - v_OrgDim[0]*v_factor)/2;
				vCoords[2]=v_OrgDim[0]*v_factor;
			}
		}
		vCoords[0] = v_transX + v_stroke;
		vCoords[1] = v_transY + v_stroke;
		vCoords[2] = vCoords[0] + vCoords[2] - v_stroke*2;
		vCoords[3] = vCoords[1] + vCoords[3] - v_stroke*2; 

		// Bounds and the PathShape's standard size both equal the region, so path coordinates map
		// one to one onto pixels.
		mDrawable.setBounds(0, 0, iModel.getSpatial().getCoords()[2], iModel.getSpatial().getCoords()[3]);
		Path v_path = new Path();
		PathShape v_pathShape = 
		new PathShape(v_path, 
				iModel.getSpatial().getCoords()[2], 
				iModel.getSpatial().getCoords()[3]);
		// The shape keeps this Path object, so the segments added below are what gets drawn.
		mDrawable.setShape(v_pathShape);
		// A two-point path encloses no area, so these shapes show only through the stroke pass.
		if (iShape >= lineLU_RB && iShape <= lineLM_RM ) {
			switch (iShape) {
			case lineLU_RB:					
				v_path.moveTo(vCoords[0], vCoords[1]);
				v_path.lineTo(vCoords[2], vCoords[3]);
				break;
			case lineRU_LB:
				v_path.moveTo(vCoords[2], vCoords[1]);
				v_path.lineTo(vCoords[0], vCoords[3]);	
				break;
			case lineUM_BM:
				v_path.moveTo((vCoords[0] + vCoords[2]) / 2, vCoords[1]);
				v_path.lineTo((vCoords[0] + vCoords[2]) / 2, vCoords[3]);	
				break;
			case lineLM_RM:
				v_path.moveTo(vCoords[0], (vCoords[1] + vCoords[3]) / 2);
				v_path.lineTo(vCoords[2], (vCoords[1] + vCoords[3]) / 2);	
				break;
			}
		}else if(iShape < lineLU_RB){//bajo 3
			switch (iShape) {
			case 1:
				v_path.addRoundRect(new RectF(vCoords[0], vCoords[1], vCoords[2], vCoords[3]),
						vAW, vAH, Path.Direction.CW);
				break;
			case 2:
				v_path.addOval(new RectF(vCoords[0], vCoords[1], vCoords[2], vCoords[3]), Path.Direction.CW);
				break;
			default:
				v_path.addRect(new RectF(vCoords[0], vCoords[1], vCoords[2], vCoords[3]), Path.Direction.CW);
				break;							
			}
		}else{
			// Closed triangles: 7 has its apex at the bottom middle, 8 at the top middle, 9 at the
			// right middle and 10 at the left middle; 11 joins the midpoints of the four edges.
			switch (iShape) {
			case triangleB:
				v_path.moveTo(vCoords[0], vCoords[1]);
				v_path.lineTo(vCoords[2], vCoords[1]);
				v_path.lineTo((vCoords[0] + vCoords[2]) / 2, vCoords[3]);
				v_path.close();
				break;
			case triangleU:
				v_path.moveTo(vCoords[0], vCoords[3]);
				v_path.lineTo((vCoords[0] + vCoords[2]) / 2, vCoords[1]);
				v_path.lineTo(vCoords[2], vCoords[3]);
				v_path.close();
				break;
			case triangleR:
				v_path.moveTo(vCoords[0], vCoords[1]);
				v_path.lineTo(vCoords[2], (vCoords[1] + vCoords[3]) / 2);
				v_path.lineTo(vCoords[0], vCoords[3]);
				v_path.close();
				break;
			case triangleL:
				v_path.moveTo(vCoords[0], (vCoords[1] + vCoords[3]) / 2);
				v_path.lineTo(vCoords[2], vCoords[1] );
				v_path.lineTo(vCoords[2], vCoords[3]);
				v_path.close();
				break;
			case diamond:
				v_path.moveTo((vCoords[0] + vCoords[2]) / 2, vCoords[1]);
				v_path.lineTo(vCoords[2], (vCoords[1] + vCoords[3]) / 2);
				v_path.lineTo((vCoords[0] + vCoords[2]) / 2, vCoords[3]);
				v_path.lineTo(vCoords[0], (vCoords[1] + vCoords[3]) / 2);
				v_path.close();
				break;
			}
		}
	}

	@Override
	public int resolveHeightForVFlowLayout() {
		// The flow layout gets the full region height, not the inset shape height.
		return iModel.getSpatial().getCoords()[3];
	}

	private class GeometryView extends View {

		public GeometryView(Context context) {
			super(context);

		}
		private void _onDraw(Canvas canvas) {
			super.onDraw(canvas);
			int x = 0;
			int y = 0;
			Paint paint = new Paint();
			paint.setStyle(Paint.Style.FILL);  
			paint.setColor(0xFFFFFFFF);  
			canvas.drawPaint(paint);//borra la pantalla

			paint.setColor(0xFF0000FF);          
			canvas.drawCircle(20, 20, 15, paint);

			paint.setAntiAlias(true);
			paint.setColor(0xFF0000FF);
			canvas.drawCircle(60, 20, 15, paint);

			paint.setAntiAlias(false);
			paint.setColor(0xFF00FF00);
			canvas.drawRect( 100,  5, 200, 30, paint);  

			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(2);
			paint.setColor(0xFFFF0000);
			x = 0;
			y = 0;
			Path path = new Path(); 
			path.moveTo(x + 0,y -10);
			path.lineTo(x + 5, y + 0);
			path.lineTo(x  -5, y + 0);
			path.close();
			path.offset(10, 40);
			canvas.drawPath(path, paint);
			path.offset(50, 100);
			canvas.drawPath(path, paint);
			path.offset(50, 100);
			canvas.drawPath(path, paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(1);
			paint.setColor(0xFFFF00FF);
			paint.setTextSize(30);
			canvas.drawText("Style.STROKE", 75, 75, paint);
			paint.setStyle(Paint.Style.FILL);
			paint.setAntiAlias(true);
			paint.setTextSize(30);
			canvas.drawText("Style.FILL", 75, 110, paint); 

			x = 75;
			y = 185;
			paint.setColor(0xFF888888);
			paint.setTextSize(25);
			String str2rotate = "Rotated!";
			Rect rect = new Rect();
			paint.getTextBounds(str2rotate, 0, str2rotate.length(), rect);
			canvas.translate(x, y);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawText("!Rotated", 0, 0, paint);
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawRect(rect, paint);
			//Restore the position of the canvas...
			canvas.translate(-x, -y);
			//... and rotate the "Rotated" message.
			canvas.rotate(-45, x+rect.exactCenterX(), y+rect.exactCenterY());
			paint.setStyle(Paint.Style.FILL);
			canvas.drawText(str2rotate, x, y, paint);
			canvas.restore();
			canvas.drawText("After canvas.restore()", 50, 250, paint);

			DashPathEffect dashPath = new DashPathEffect(new float[]{20,5}, 1);
			paint.setPathEffect(dashPath);
			paint.setStrokeWidth(8);    
			canvas.drawLine(0, 300, 320, 300, paint);			
		}

		@Override
		protected void onDraw(Canvas canvas) {
			renderingObj();
			if (iFillColor != -1) {
				mDrawable.getPaint().setColor((int)iFillColor);
				mDrawable.getPaint().setStyle(Paint.Style.FILL);
				mDrawable.draw(canvas );
			}
			if (iLineColor != -1) {
				float vStroke = iMedia.getIntAttribute(LINE_WIDTH);
				// No outline is drawn unless LineWidth is positive; the width is scaled by screen
				// density, so 2 at density 1.5 strokes 3 pixels.
				if (vStroke>0) {
					mDrawable.getPaint().setColor((int)iLineColor);
					mDrawable.getPaint().setStyle(Paint.Style.STROKE);

					mDrawable.getPaint().setStrokeWidth(vStroke*ExeDocManager.SCREEN_DENSITY);

					mDrawable.draw(canvas);
				}
			}
		}
	}
}
