/*
 * Anchors a player's Android view inside a layer's view group and keeps the model's spatial
 * coordinates (x, y, width, height at indices 0 to 3) in step with animated attributes, adjusted
 * so the side or centre named by the anchor style stays fixed. The constructor snapshots the
 * starting coordinates. Map adds the view with matching layout params, updatePlayer and
 * updatePosition change the coordinate array in place and post ViewCoordsUpdTask to the document
 * handler to re-lay out the view, and unMap restores the snapshot. renderer clips to the parent
 * layer and calls the focus and drawing hooks that subclasses override. Touch events are turned
 * into media listener actions through the m_uiEvt bit mask.
 */
package com.alvomex.android.browser.players;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alvomex.android.browser.exedoc.ExeDocManager;
import com.alvomex.android.browser.exedoc.ExeElem;
import com.alvomex.android.browser.exedoc.ExePlayerModel;
import com.alvomex.android.browser.exedoc.JmmLayerModel;

public abstract class VsbPlayer extends Player implements GestureDetector.OnGestureListener,View.OnTouchListener {

	/**
	 * Values of the "anchor" style attribute read in updatePlayer(String); any other value leaves
	 * the position unchanged when width, height, scale or position changes, as left-top does.
	 */
	private static final int LEFT_TOP_ANCHOR = 0;
    private static final int RIGHT_TOP_ANCHOR = 1;
    private static final int LEFT_BOTTOM_ANCHOR = 2;
    private static final int RIGHT_BOTTOM_ANCHOR = 3;
    private static final int CENTER_ANCHOR =4;
	
	protected static final String SCALE_ATTR_NAME="Scale";
	
	protected static final String WIDTH_ATTR_NAME="Width";
	
	protected static final String HEIGHT_ATTR_NAME="Height";
	
	protected static final String FILLPAINT_ATTR_NAME="FillPaint";
	
	protected static final String LINEPAINT_ATTR_NAME="LinePaint";
	
	protected static final String POSITION_ATTR_NAME="Position";
	
	private static final String ANCHOR_ATTR_NAME="anchor";
	 protected static final String LINENUMBER_ATTR_NAME="LineNumber";
	 
	private static final String TAG="VsbPlayer";
	
	
	protected int i_Vscroll_bar_pos=0;
	
	protected int i_Hscroll_bar_pos=0;

	protected int m_StepY=0;
	
	/**
	 * Scroll Bar painter
	 */
	protected ScrollBarEnable m_ScrollPaint;

	
	/**
	 * Layer this player is mapped into; null before Map and after Destroy, so methods that read it
	 * without a null check need a mapped player.
	 */
	protected JmmLayerModel m_jmmContainerLayer;
	
	/**
	 * Coordinates used for hit testing in isContain. For the root layer it is the model's own
	 * coordinate array, otherwise a five-element copy taken at Map time.
	 */
	protected int[] m_FCoordsLayer;
	
	protected int[] m_FCoordsClip;
	
	/**
	 * Coordinates as they were when the player was built; scale factors apply to this size,
	 * getContentHeight reads its height, and unMap copies it back.
	 */
	protected int[] m_coordOrg;
	
	protected boolean iIsFocused=false;
	
	private int m_anchor=0; //left top
	
	protected View m_playerView;
	protected GestureDetector m_gestDetector;
	/**
	 * Bit mask of touch events to report: 1 press, 2 tap, 4 release, 8 drag, built in
	 * setEventListener.
	 */
	protected int m_uiEvt;
	
	/**
	 * Atualiza o layout da view do player com as coordenadas atuais do modelo
	 */
	class ViewCoordsUpdTask implements Runnable
	{
		/**
		 * Runs on the document handler's thread, so layout params and layout() are changed from
		 * there rather than from the caller of updatePlayer.
		 */
		public void run() {
			try
			{
				if(m_playerView != null)
				{
					int[] v_newCoords = iModel.getSpatial().getCoords();
					
					if(v_newCoords != null && m_playerView.getLayoutParams() instanceof RelativeLayout.LayoutParams)
					{
						RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) m_playerView.getLayoutParams();
						relativeParams.width = v_newCoords[2];
						relativeParams.height = v_newCoords[3];
						// Margins are clamped at 0, but layout() below uses the raw values, so a
						// view at x = -10 gets leftMargin 0 while being laid out from -10.
						relativeParams.leftMargin = v_newCoords[0]>=0?v_newCoords[0]:0;
						relativeParams.topMargin = v_newCoords[1] >=0?v_newCoords[1]:0;
					}
					
					if(v_newCoords != null)
						m_playerView.layout(v_newCoords[0], v_newCoords[1], v_newCoords[0]+v_newCoords[2], v_newCoords[1]+v_newCoords[3]);
					
					m_playerView.invalidate();
				}
			}
			catch (Exception e) {
				// Exceptions are only printed, so a failed relayout leaves the view at its
				// previous bounds.
				System.out.println("Execption:State "+iState+" m_playerView=NULL? "+(m_playerView == null));
				e.printStackTrace();
			}
		}
		
	};
	
	private Runnable _PlayerViewRepaintTask;
	
	public VsbPlayer(ExePlayerModel pModel)
	{
		super(pModel);
		// The array is copied element by element so later in-place changes to the model's
		// coordinates don't reach the snapshot.
		int[] v_coords = iModel.getSpatial().getCoords();
		m_coordOrg = new int[v_coords.length];
		
		for (int i = 0;i<v_coords.length;i++)
		{
			m_coordOrg[i] = v_coords[i];
		}
	}
	
	
	public ScrollBarEnable getScrollPaint() {
		return m_ScrollPaint;
	}

	/**
	 * Returns the original height, not the current one after Height or Scale changes.
	 */
	protected int getContentHeight()
	{
		return m_coordOrg[3];
	}
	
	public boolean isMapped()
    {
    	if(m_jmmContainerLayer != null && m_jmmContainerLayer.isMappedObject(this))
    		return true;
    	return false;
    }
    
    public boolean isVisible()
    {
    	return true;
    }
    
	/**
	 * Detaching the touch listener stops the view from calling onTouch on a destroyed player whose
	 * detector and mask are gone.
	 */
	public void Destroy() {
		super.Destroy();
		if(m_ScrollPaint != null)
		{
			m_ScrollPaint.Destroy();
			m_ScrollPaint= null;
		}
		
		m_jmmContainerLayer= null;
		m_FCoordsLayer= null;
		m_FCoordsClip= null;
		m_coordOrg = null;
		
		if(m_playerView != null)
		{
			m_playerView.setOnTouchListener(null);
		}
		m_playerView = null;
		
		m_gestDetector = null;
		_PlayerViewRepaintTask = null;
	}
	
	public void setDirectKeyAcess(boolean p_value)
	{
		
	}

	/**
	 * Metodo chamado para ancorar a view do player no layer
	 * @param pContainer
	 * @param pMapTime
	 * @param p_atIndex
	 */
	public void Map(JmmLayerModel pContainer, long pMapTime, int p_atIndex)
	{
		// m_playerView must be set before this call, since mapMediaView reads its parent.
		int[] vCoords = iModel.getSpatial().getCoords();
		
		if(pContainer.isRootLayer())
		{
			// For the root layer the array is shared, so later coordinate changes also move the
			// hit-test area; other layers get a frozen copy that needs at least five coordinates.
			m_FCoordsLayer = vCoords;
		}
		else
		{  
			m_FCoordsLayer= new int[5];
			m_FCoordsLayer[0]= vCoords[0];
			m_FCoordsLayer[1]= vCoords[1];
			m_FCoordsLayer[2]= vCoords[2];
			m_FCoordsLayer[3]= vCoords[3];
			m_FCoordsLayer[4]= vCoords[4];
			m_FCoordsClip= new int[5];
		}
		super.Map();
		m_jmmContainerLayer =pContainer;
		
		if(m_jmmContainerLayer.getViewLayer() instanceof RelativeLayout)
		{
			RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams( vCoords[2], vCoords[3]);
			relativeParams.leftMargin = vCoords[0];
			relativeParams.topMargin = vCoords[1];
			mapMediaView(p_atIndex,relativeParams);
		}
		else if(m_jmmContainerLayer.getViewLayer() instanceof LinearLayout)
		{
			int v_orient = ((LinearLayout)m_jmmContainerLayer.getViewLayer()).getOrientation();
			// A vertical linear layout can let content decide the height when a subclass returns
			// true from isHeighContentVariable; otherwise the model height is used.
			int v_heigh = isHeighContentVariable() && v_orient== LinearLayout.VERTICAL?ViewGroup.LayoutParams.FILL_PARENT:vCoords[3];
			
			LinearLayout.LayoutParams relativeParams = new LinearLayout.LayoutParams( vCoords[2],v_heigh );
			
			if(v_orient == LinearLayout.VERTICAL)
			{
				relativeParams.leftMargin = vCoords[0];
				// The inset is scaled by screen density and rounded half up, e.g. inset 3 at
				// density 1.5 gives 4.5 + 0.5 = 5 pixels.
				relativeParams.bottomMargin = (int)(m_jmmContainerLayer.getInset()*ExeDocManager.SCREEN_DENSITY + 0.5); //inset do ksmlLayer
			}
			else if(v_orient == LinearLayout.HORIZONTAL)
			{
				relativeParams.topMargin = vCoords[1];
				relativeParams.rightMargin = (int)(m_jmmContainerLayer.getInset()*ExeDocManager.SCREEN_DENSITY + 0.5); //inset do ksmlLayer
			}
					
			mapMediaView(p_atIndex,relativeParams);
		}
		else
		{
			Double.parseDouble(" setMargins "); 
		}
		
		// The scroll bar painter is mapped after the view so it joins the same layer.
		if(m_ScrollPaint != null)
		{
			m_ScrollPaint.Map();
		}
		
		// Re-applying the current focus state triggers a repaint of the newly mapped player.
		if(iIsFocused)
		{
			setFocusedState();
		}
		else
		{
			lostFocusedState();
		}
	}
	
	protected boolean isHeighContentVariable()
	{
		return false;
	}
	
   /**
    * 	
    * @param index
    * @param relativeParams
    */
	private void mapMediaView(int index,ViewGroup.LayoutParams relativeParams)
	{
		// Caso a view ja esteja ancorada neste layer, nao e necessario ancora-la de novo
		if(m_playerView.getParent() != null)
		{
			// When the view is already in this layer the method returns before addView, so the new
			// layout params are not applied.
			if(m_jmmContainerLayer.getViewLayer() == m_playerView.getParent())
			{
				return;
			}
			//remover do parent atual
			((ViewGroup)m_playerView.getParent()).removeView(m_playerView);
		}
		
		// The index is clamped to the range 0 to child count, e.g. index 7 with 3 children inserts
		// at 3, the end.
		if(index < 0)
			index = 0;
		else if(((ViewGroup)m_jmmContainerLayer.getViewLayer()).getChildCount() < index)
			index =((ViewGroup)m_jmmContainerLayer.getViewLayer()).getChildCount();
		
		((ViewGroup)m_jmmContainerLayer.getViewLayer()).addView(m_playerView, index, relativeParams);
	}
	
	public void Play(int pDuration, long pStartTime) {
		super.Play(pDuration, pStartTime);
	}

	public void Play(long pStartTime) {
		super.Play(pStartTime);
	}

	/**
	 * Bounds are inclusive and shifted by the layer's scroll offsets, e.g. x 10 and width 50 with
	 * horizontal scroll 5 accept p_x from 5 to 55.
	 */
	public boolean isContain(int p_x, int p_y)
	{
		int v_hScrollPos= m_jmmContainerLayer.getHScrollBarPos();
		int v_vScrollPos= m_jmmContainerLayer.getVScrollBarPos();

		boolean v_res=(p_x >= m_FCoordsLayer[0]-v_hScrollPos && 
		p_x <= (m_FCoordsLayer[0] +m_FCoordsLayer[2])-v_hScrollPos && 
		p_y >= m_FCoordsLayer[1]-v_vScrollPos && 
		p_y <= (m_FCoordsLayer[1]+m_FCoordsLayer[3])-v_vScrollPos);

		return v_res;
	}

	/**
	 * Metodo que ajusta as coordenadas conforme o ancoramento do player
	 */
	private void anchorHandle(String pAttrName, int[] p_coords,int oldValue1, int oldValue2, float newValue1, float newValue2) {
		
		// For Width and Height the two old values are the previous size and newValue1 is the new
		// size; an odd change under the centre anchor is evened out so both sides move by the same
		// whole number of pixels.
		if(pAttrName.equals(WIDTH_ATTR_NAME))
		{
			p_coords[2] = (int) newValue1;
			
			switch (m_anchor)
			{
				case CENTER_ANCHOR:
					// Example: old width 100, new 91.6 gives 91; 100 - 91 is odd and 91.6 - 91 >=
					// 0.5, so width becomes 92 and x moves by (100 - 92) / 2 = 4.
					if(((oldValue1-p_coords[2])%2) != 0)
					{
						if((newValue1-p_coords[2]) >= 0.5f)
						{
							p_coords[2] +=1;
						}
						else 
						{
							p_coords[2] -=1;
						}
					}
					p_coords[0] += (oldValue1-p_coords[2])/2;
				break;
				case RIGHT_TOP_ANCHOR:
				case RIGHT_BOTTOM_ANCHOR:
					// A right anchor keeps the right edge still, e.g. width 100 to 80 moves x by
					// +20.
					p_coords[0] += (oldValue1-p_coords[2]);
				break;
			}
			return;
		}
		else if(pAttrName.equals(HEIGHT_ATTR_NAME))
		{
			p_coords[3] = (int) newValue1;
			
			switch (m_anchor)
			{
				case CENTER_ANCHOR:
					if(((oldValue1-p_coords[3])%2) != 0)
					{ 
						if((newValue1-p_coords[3]) >= 0.5f)
						{
							p_coords[3] +=1;
						}
						else
						{
							p_coords[3] -=1;
						}
					}
					p_coords[1] += (oldValue1-p_coords[3])/2;
				break;
				case LEFT_BOTTOM_ANCHOR:
				case RIGHT_BOTTOM_ANCHOR:
					p_coords[1] += (oldValue1-p_coords[3]);
				break;
			}
			return;
		}
		else if(pAttrName.equals(SCALE_ATTR_NAME))
		{
			// Scale passes both new width and height; each axis is handled as in the Width and
			// Height cases.
			p_coords[2] =(int) newValue1;
			p_coords[3] =(int) newValue2;
			
			switch (m_anchor)
			{
				case CENTER_ANCHOR:
					if(((oldValue1-p_coords[2])%2) != 0)
					{
						if((newValue1-p_coords[2]) >= 0.5f)
						{
							p_coords[2] +=1;
						}
						else
						{
							p_coords[2] -=1;
						}
					}
					if(((oldValue2-p_coords[3])%2) != 0)
					{ 
						if((newValue2-p_coords[3]) >= 0.5f)
						{
							p_coords[3] +=1;
						}
						else
						{
							p_coords[3] -=1;
						}
					}
					p_coords[0] += (oldValue1-p_coords[2])/2;
					p_coords[1] += (oldValue2-p_coords[3])/2;
				break;
				case LEFT_BOTTOM_ANCHOR:
					p_coords[1] += (oldValue2-p_coords[3]);
				break;
				case LEFT_TOP_ANCHOR: //Não faz nada
				break;
				case RIGHT_TOP_ANCHOR:
					p_coords[0] += (oldValue1-p_coords[2]);
				break;
				case RIGHT_BOTTOM_ANCHOR:
					p_coords[0] += (oldValue1-p_coords[2]);
					p_coords[1] += (oldValue2-p_coords[3]);
				break;
			}
			return;
		}
		else if(pAttrName.equals(POSITION_ATTR_NAME))
		{
			// Position gives the point the anchor names, not always the top-left, and ignores the
			// old values.
			p_coords[0] = (int) newValue1;
			p_coords[1] = (int) newValue2;
			
			switch (m_anchor)
			{
				case CENTER_ANCHOR:
					// Centre anchor treats the value as the centre, e.g. (50, 40) with size 20 x
					// 10 gives x = (100 - 20) / 2 = 40 and y = (80 - 10) / 2 = 35.
					p_coords[0] = (int) (((newValue1*2)-p_coords[2])/2);
					p_coords[1] = (int) (((newValue2*2)-p_coords[3])/2);
				break;
				case LEFT_BOTTOM_ANCHOR:
					p_coords[1] = (int) (newValue2-p_coords[3]);
				break;
				case LEFT_TOP_ANCHOR: //não faz nada
				break;
				case RIGHT_TOP_ANCHOR:
					p_coords[0]= (int) (newValue1-p_coords[2]);  
				break;
				case RIGHT_BOTTOM_ANCHOR:
					p_coords[0] = (int) (newValue1-p_coords[2]);
					p_coords[1] = (int) (newValue2-p_coords[3]);
				break;
			}
		}
	}
	
	/**
	 * Does nothing while the player is not mapped to a layer.
	 */
	protected void repaint()
	{
		if(m_jmmContainerLayer != null)
			m_jmmContainerLayer.getExeCanvas().repaint();
	}
	
	/**
	 * Este método é chamado para desenhar o player quando o mesmo 
	 * estiver rodando um mídia. 
	 */
	public final void renderer()
	{
		int[] vCoords = iModel.getSpatial().getCoords();
		// A clone is clipped so setClip's trimming doesn't change the model coordinates, which
		// renderingObj still receives uncut.
		setClip(vCoords.clone());

		if(iIsFocused)
		{
			paintFocusedState(vCoords);
		}
		else
		{
			//renderer normal
			paintUnfocusedState(vCoords);
		}

		renderingObj(vCoords);
	}

    /**
     * Trims p_Coords in place to the parent layer's rectangle, e.g. parent (10, 10, 100, 100) and
     * child (0, 20, 50, 200) become (10, 20, 40, 90); the root layer uses the coordinates
     * untouched.
     */
    public void setClip(int[] p_Coords)
	{
		if(m_jmmContainerLayer.isRootLayer())
		{
			m_jmmContainerLayer.getExeCanvas().setClip(p_Coords);
		}
		else
		{
			int[] v_parentCoords = m_jmmContainerLayer.getFCoords();
			if(p_Coords[0] < v_parentCoords[0])
			{
				p_Coords[2] -= (v_parentCoords[0]-p_Coords[0]);
				p_Coords[0] = v_parentCoords[0];
			}
			if(p_Coords[1] < v_parentCoords[1])
			{
				p_Coords[3] -= (v_parentCoords[1]-p_Coords[1]);
				p_Coords[1] = v_parentCoords[1];
			}
			if((v_parentCoords[0]+v_parentCoords[2]) < (p_Coords[0]+p_Coords[2]))
			{
				p_Coords[2] -= ((p_Coords[0]+p_Coords[2])-(v_parentCoords[0]+v_parentCoords[2]));
			}
			if((v_parentCoords[1]+v_parentCoords[3]) < (p_Coords[1]+p_Coords[3]))
			{
				p_Coords[3] -= ((p_Coords[1]+p_Coords[3])-(v_parentCoords[1]+v_parentCoords[3]));
			}
			
			m_jmmContainerLayer.getExeCanvas().setClip(p_Coords);
		}
	}
	
	protected void paintFocusedState(int[] pCoords)
	{

	}

	protected void paintUnfocusedState(int[] pCoords)
	{

	}

	protected void renderingObj(int[] vCoords)
	{

	}


	/**
	 * The base version only sets the alert colour; x, y and the message are left to subclasses.
	 */
	protected void alertRendererObj(int x, int y, String p_msg) 
	{
		setAlertRendererColor();
	}

	protected void setAlertRendererColor() 
	{

	}
	
	/**
	 * Desancorar Media
	 */
	public void unMap()
	{
		super.unMap();
		int[] vCoords= iModel.getSpatial().getCoords();
		// The layer is told the area it gives up before coordinates are restored, so it receives
		// the current, possibly animated, bounds.
		m_jmmContainerLayer.unMap(this,vCoords[0],vCoords[1],vCoords[2],vCoords[3]);

		if(m_ScrollPaint != null)
		{
			m_ScrollPaint.unMap();
		}
		
		int[] v_coords = iModel.getSpatial().getCoords();
		
		// Copies the snapshot back into the coordinate array, so the next Map starts from the
		// original position and size.
		for(int i=0;i<v_coords.length;i++)
			vCoords[i]=m_coordOrg[i];
		
		if(m_playerView!=null)
		{
			if(m_jmmContainerLayer.getViewLayer() instanceof ViewGroup)
			{
				((ViewGroup)m_jmmContainerLayer.getViewLayer()).removeView(m_playerView);
			}
			else
			{
				Double.parseDouble("");
			}
		}
		
	}
	
	/**
	 * O método update position define uma nova posição para este player.
	 * p_value[0] é a coordenada X. Enquanto p_value[1] é a coordenada Y.
	 */
	protected final void updatePosition(String p_Additive, float[] p_Value)
	{
		// Ignored unless the player is active, as with updatePlayer.
		if(!isActive())
		{
			return;
		}
		
		int[] v_coords = iModel.getSpatial().getCoords();
		int v_x= v_coords[0];
		int v_y= v_coords[1];
		// p_Value[0] and p_Value[1] are the anchor point, so with a centre anchor they place the
		// player's centre.
		anchorHandle(POSITION_ATTR_NAME,v_coords,0,0,p_Value[0],p_Value[1]);
		

		// One task instance is kept so removeCallbacks can drop a queued relayout before the new
		// one goes to the front of the queue, leaving one pending at a time.
		if(_PlayerViewRepaintTask == null)
		{
			_PlayerViewRepaintTask = new ViewCoordsUpdTask();
		}
		
		iMedia.iOwnerDocument._Handler.removeCallbacks(_PlayerViewRepaintTask);
		iMedia.iOwnerDocument._Handler.postAtFrontOfQueue(_PlayerViewRepaintTask);
	}

	/**
	 * Método que é responsável por manter Coordenadas do player caso mude alguma dimensão.
	 * @param p_AttrName Nome do atributo que sofrerá alterações.
	 * @param p_Value Valor do atributo que terá de mudar.
	 */
	protected void updatePlayer(String p_AttrName, String p_Additive, float p_Value)
	{
		if(!isActive())
			return;
		
		int v_repaintType=0;
		int[] v_coords = iModel.getSpatial().getCoords();
		// For Width and Height, "sum" adds p_Value to the current size; any other mode uses
		// p_Value as the new size.
		if(p_AttrName.equals(WIDTH_ATTR_NAME))
		{
			int v_oldValue =v_coords[2];
			
			if(p_Additive.equals("sum"))
			{
				p_Value = v_coords[2]+ p_Value;
			}
			else 
			{
				p_Additive.equals("replace");
			}

			// 1 means the player shrank; the old area plus a one-pixel border is repainted before
			// the coordinates change so no stale pixels stay outside the smaller bounds.
			v_repaintType=(v_oldValue>p_Value?1:2);

			if(v_repaintType == 1 && m_jmmContainerLayer != null)
			{
				m_jmmContainerLayer.repaintCanvas(v_coords[0]-1, v_coords[1]-1, v_oldValue+2, v_coords[3]+2);
			}
			anchorHandle(p_AttrName,v_coords,v_oldValue,0,p_Value,0);
		}
		else if(p_AttrName.equals(HEIGHT_ATTR_NAME))
		{
			int v_oldValue = v_coords[3];
			
			if(p_Additive.equals("sum"))
			{
				p_Value = v_coords[3]+p_Value;
			}
			else 
			{
				p_Additive.equals("replace");
			}

			v_repaintType = v_oldValue>p_Value?1:2;
			
			if(v_repaintType == 1 && m_jmmContainerLayer != null)
			{
				m_jmmContainerLayer.repaintCanvas(v_coords[0]-1, v_coords[1]-1, v_coords[2]+2, v_oldValue+2);
			}
			anchorHandle(p_AttrName,v_coords,v_oldValue,0,p_Value,0);
			
		}
		else if(p_AttrName.equals(SCALE_ATTR_NAME))
		{
			int v_oldWValue= v_coords[2];
			int v_oldHValue=v_coords[3];

			// Scale is relative to the original size, e.g. original 200 x 100 at 0.5 gives 100 x
			// 50, whatever the current size is.
			float v_newWidth =(int) (m_coordOrg[2]*p_Value);
			float v_newHeight=(int)(m_coordOrg[3]*p_Value);

			v_repaintType= v_oldWValue>v_newWidth?1:2;
			
			int v_rpW=-1;
			int v_rpH=-1;

			if(v_repaintType == 1 && m_jmmContainerLayer != null)
			{
				// When both axes shrink, one repaint covers the old width and old height, e.g.
				// current 200 x 100 going to 100 x 50 repaints (x - 1, y - 1, 202, 102).
				v_rpW = v_oldWValue+2;
				v_rpH = (int)v_newHeight+2;
			}

			v_repaintType = v_oldHValue>v_newHeight?1:2;

			if(v_repaintType == 1 && m_jmmContainerLayer != null)
			{
				if(v_rpW == -1)
					v_rpW = (int)v_newWidth+2;
					
				v_rpH = v_oldHValue+2;
			}
			
			if(v_rpW != -1)
			{
				m_jmmContainerLayer.repaintCanvas(v_coords[0]-1, v_coords[1]-1, v_rpW, v_rpH);
			}

			anchorHandle(p_AttrName,v_coords,v_oldWValue,v_oldHValue,v_newWidth,v_newHeight);
		}
		else if(p_AttrName.equals(FILLPAINT_ATTR_NAME))
		{
			v_repaintType = 2;
			// The float is truncated to int and the OR sets the alpha byte to 0xff, so the colour
			// is drawn opaque.
			setFillPaint( ((int) p_Value )| 0xff000000L);
		}
		else if(p_AttrName.equals(LINEPAINT_ATTR_NAME))
		{
			v_repaintType = 2;
			setLinePaint(((int) p_Value) |0xff000000L);
		}
		
		if(_PlayerViewRepaintTask == null)
		{
			_PlayerViewRepaintTask = new ViewCoordsUpdTask();
		}
		
		iMedia.iOwnerDocument._Handler.removeCallbacks(_PlayerViewRepaintTask);
		iMedia.iOwnerDocument._Handler.postAtFrontOfQueue(_PlayerViewRepaintTask);
	}
	

	/**
	 * Método para atualizar atributos que exigem init novamente (VScroll, HScroll, anchor)
	 */
	protected void updatePlayer(String pAttrName)
	{
		// A null name refreshes the vertical scroll, horizontal scroll and anchor together.
		if(pAttrName == null || pAttrName.equals("VScroll"))
		{
			if(iMedia.getStyleAttribute("VScroll") != null && iMedia.getStyleAttribute("VScroll").equals("true"))
			{
				if(m_ScrollPaint == null)
				{
					m_ScrollPaint= new ScrollBarEnable(this);
				}
				m_ScrollPaint.setVScroll(true);
			}
			else
			{
				// The painter is kept while the other direction still needs it and dropped when
				// neither does.
				if((m_ScrollPaint !=null ) && m_ScrollPaint.getHScroll())
				{
					m_ScrollPaint.setVScroll(false);
				}
				else
				{
					m_ScrollPaint = null;
				}
			}
		}
		
		if(pAttrName == null || pAttrName.equals("HScroll"))
		{
			if(iMedia.getStyleAttribute("HScroll") != null && iMedia.getStyleAttribute("HScroll").equals("true"))
			{
				if(m_ScrollPaint == null)
				{
					m_ScrollPaint= new ScrollBarEnable(this);
				}
				m_ScrollPaint.setHScroll(true);
			}
			else
			{
				if((m_ScrollPaint != null) && m_ScrollPaint.getVScroll())
				{
					m_ScrollPaint.setHScroll(false);
				}
				else
				{
					m_ScrollPaint = null;
				}
			}
		}
		
		if(pAttrName == null || pAttrName.equals(ANCHOR_ATTR_NAME))
		{
			// Only the anchor read here affects later size and position changes; the current
			// coordinates are not moved.
			m_anchor = iMedia.getStyleIntAttribute(ANCHOR_ATTR_NAME);
		}
	}

	public void setFocusedState()
	{
		iIsFocused= true;
		repaint();
	}

    public void lostFocusedState()
    {
    	iIsFocused=false;
    	repaint();
    }
    
	/**
	 * Ativa a mídia
	 * @param pKeyCode
	 */
	public boolean canActivateFocusedMedia(int pKeyCode)
	{
		return false;
	}

	public void doActivateFocusedMedia(int p_keyCode)
	{

	}

	protected final Bitmap getImageFromPath(String v_ImageName)
	{
		return getImageFromPath(v_ImageName, this);
	}
	/**
	 * The name is first resolved by getUpdateText and trimmed; http or https names load through
	 * ImgFactory with p_lis as the listener and set iDataModifying.
	 */
	protected final Bitmap getImageFromPath(String p_ImageName,ResLoadedLis p_lis)
	{
		Bitmap v_Image = null;
		String v_ImageName=p_ImageName;
		if (iMedia != null)
		{
			v_ImageName = iMedia.getUpdateText(v_ImageName, this, null).trim();
		}
		if (v_ImageName.startsWith("http://") || v_ImageName.startsWith("https://"))
		{
			iDataModifying = true;
			v_Image = ImgFactory.loadUrlImage(v_ImageName,p_lis);
		}
		else if (IS_BROWSER_MODE)
		{
			// The resource index is looked up with the unresolved p_ImageName, while the later
			// branches use the resolved name.
			int v_iResCode= iMedia.getResIndex(p_ImageName,this);
			byte[] v_data= null;
			if(v_iResCode != -1)
			{
				v_data= iMedia.iOwnerDocument.getResource(v_iResCode, false);
				
				if(v_data != null)
				{
					try
					{
						// Decode failures are swallowed, leaving the result null.
						v_Image= BitmapFactory.decodeByteArray(v_data, 0, v_data.length);
						v_data= null;
					}
					catch (Exception e) 
					{
						
					}
				}
			}
			else
			{
				if(iMedia.iOwnerDocument.hasContentElem() && v_ImageName.startsWith("Res/"))
				{
					iDataModifying = true;
					v_ImageName = iMedia.iOwnerDocument.getBaseURLResource(v_ImageName);
					v_Image = ImgFactory.loadUrlImage(v_ImageName,p_lis);
				}
				else
				{
					// Only the first matching prefix is stripped, checked in the order "/",
					// "Res/", "resource:/", e.g. "Res/img/a.png" asks for asset "img/a.png".
					v_Image= iMedia.iOwnerDocument.getAssetResourceBitmap(v_ImageName.startsWith("/")?v_ImageName.substring(1):(v_ImageName.startsWith("Res/")?v_ImageName.substring(4):(v_ImageName.startsWith("resource:/")?v_ImageName.substring("resource:/".length()):v_ImageName)));
				}
			}
		}
		else
		{
			v_Image = ImgFactory.loadImage(v_ImageName);
		}

		return v_Image;
	}
	
	protected void setFillPaint(long p_Value)
	{
		
	}
	
	protected void setLinePaint(long p_value)
	{
		
	}
	
	protected final boolean isFocusedState()
	{
		return iIsFocused;
	}


	/**
	 * Calls made while m_playerView is null are ignored and leave no bit in the mask.
	 */
	public void setEventListener(int v_evt)
	{
		if( m_playerView != null)
		{
			// converte o evento recebido para a mascara usada em m_uiEvt
			switch (v_evt)
			{
				case ExeElem.POINT_PRESSED_EVT_INDEX:
					v_evt= 1; // toque para baixo
				break;
				case ExeElem.POINT_RELEASSED_EVT_INDEX:
					v_evt= 4; // toque para cima
				break;
				case ExeElem.POINT_DRAGGED_EVT_INDEX:
					v_evt= 8;
				break;
				case ExeElem.POINT_CLICK_EVT_INDEX:
					v_evt= 2; // tap
				break;
				default:
					v_evt=0;
				break;
			}
			
			// Bits are ORed in, so registering several events over several calls accumulates them;
			// bits are never cleared here.
			m_uiEvt |= v_evt;
			
			if((v_evt & 1) >0 || (v_evt & 4) >0)
			{
				m_playerView.setOnTouchListener(this);
			}
			
			// The gesture detector is created once, on the first tap registration.
			if((v_evt & 2) >0 && m_gestDetector == null)
			{
				m_playerView.setOnTouchListener(this);
				m_gestDetector = new GestureDetector(m_playerView.getContext(), this);
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// Returning true on ACTION_DOWN keeps Android sending the rest of the gesture to this
		// listener; the down event is also fed to the detector so it can recognise a tap on
		// release.
		if((m_uiEvt & 1) >0  && event.getAction()==MotionEvent.ACTION_DOWN )
		{
			doToucheDown();
			if((m_uiEvt & 2) >0  && m_gestDetector != null)
			{
				m_gestDetector.onTouchEvent(event);
			}
			return true;
		}
		else if((m_uiEvt & 4) >0  && event.getAction()==MotionEvent.ACTION_UP )
		{
			// On release the detector's result comes from onSingleTapUp, so doTap runs before
			// doToucheUp when the tap bit is set.
			if((m_uiEvt & 2) >0  && m_gestDetector != null && m_gestDetector.onTouchEvent(event))
			{
				doTap();
			}
			doToucheUp();
			return true;
		}
		else if(m_gestDetector != null)
		{
			if((m_uiEvt & 2) >0)
			{
				if(m_gestDetector.onTouchEvent(event))
				{
					doTap();
				}
				return true;
			}
			return false;
		}
		else
		{
			// With only the release bit set, consuming the down event here is what lets the later
			// ACTION_UP reach this listener.
			if((m_uiEvt & 4) >0)
			{
				return true;
			}
			return false;
		}
	}

	/**
	 * Unlike press and release, a tap is also reported while the media listener is paused.
	 */
	protected void doTap() 
	{
		if(m_mediaLis != null && (m_mediaLis.isActive() || m_mediaLis.isPause()))
		{
			m_mediaLis.performAction(ExeElem.POINT_CLICK_EVT_INDEX);
		}
	}

	protected void doToucheUp() 
	{
		if(m_mediaLis != null && m_mediaLis.isActive())
		{
			m_mediaLis.performAction(ExeElem.POINT_RELEASSED_EVT_INDEX);
		}
	}

	protected void doToucheDown()
	{
		if(m_mediaLis != null && m_mediaLis.isActive())
		{
			m_mediaLis.performAction(ExeElem.POINT_PRESSED_EVT_INDEX);
		}
	}


	@Override
	public boolean onDown(MotionEvent e) 
	{
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e)
	{
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) 
	{
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e)
	{
		
		
	}

	/**
	 * Its return value is what onTouch gets from the detector for a single tap, so it reports a
	 * tap only when tap events were registered.
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) 
	{
		if((m_uiEvt & 2) >0)
		{
			return true;
		}
		return false;
	}
	
	public abstract int resolveHeightForVFlowLayout();
}
