/*
 * Lays out child players inside one Android view as an absolute layout, a vertical or horizontal
 * flow, or a plain relative layout. The constructor wraps a content ViewGroup in a matching scroll
 * view unless the scroll bar type is "INACTIVATED". m_ScrollPaint then carries scroll positions
 * and key access for the children. mapObject keeps iMappedList sorted by an ordering value taken
 * from each child's coords, so the index passed to the child's Map matches its place in the flow
 * or stack. setFocusedState scrolls the containing layer to bring this layer into view, and scroll
 * positions and repaint requests pass upward through m_jmmContainerLayer.
 */
package com.alvomex.android.browser.players;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.alvomex.android.browser.exedoc.ExeCanvas;
import com.alvomex.android.browser.exedoc.ExeDocManager;
import com.alvomex.android.browser.exedoc.ExeElem;
import com.alvomex.android.browser.exedoc.ExePlayerModel;
import com.alvomex.android.browser.exedoc.JmmLayerModel;

import java.util.Vector;

public class JmmLayer extends VsbPlayer implements JmmLayerModel  {

	public static final int ABS_LAYOUT = 0;
	public static final int V_FLOW_LAYOUT = 1;
	public static final int H_FLOW_LAYOUT = 2;
	
	private static final String TAG = "JmmLayer";
	
	/**
	 * One of ABS_LAYOUT, V_FLOW_LAYOUT or H_FLOW_LAYOUT. Any other value gets the relative layout
	 * and no scroll bars.
	 */
	private int m_layoutDir;
	
	private int  m_inset;
	
	protected Bitmap m_bgImage;
	
	private int [] m_coordsElem;
	
	  /**
	   * Holds the child views and is what getViewLayer returns, while m_playerView may be a scroll
	   * view around it.
	   */
	  private ViewGroup m_contentView;
  
	// Mapped child players, ordered by depth or flow position
	private Vector<Player> iMappedList; 

	
	
	

	
	@TargetApi(14)
	public JmmLayer(ExeDocManager pOwner, ExePlayerModel pModel, int p_flowDir,int  p_inset,String p_scrollBarType,String p_bgImg) {
		super(pModel);
		
		m_StepY = 20;
		
		iMappedList = new Vector<Player>(5);
		m_layoutDir = p_flowDir;
		m_inset = p_inset;

		// A null type counts as active scrolling.
		if (p_scrollBarType == null || !p_scrollBarType.equals( "INACTIVATED") ) {
			
		
		
		switch (m_layoutDir) {
		case ABS_LAYOUT:
			m_ScrollPaint = new ScrollBarEnable(this);
	    	m_ScrollPaint.setVScroll(true);
			m_ScrollPaint.setHScroll(true);
			m_playerView = new TwoDScrollView(pOwner.getJmmCntActivity());
			m_contentView = new RelativeLayout(pOwner.getJmmCntActivity());
			
			break;
			
		case V_FLOW_LAYOUT:
			m_ScrollPaint = new ScrollBarEnable(this);
	    	m_ScrollPaint.setVScroll(true);
			m_playerView = new ScrollView(pOwner.getJmmCntActivity());
			
			m_contentView = new LinearLayout(pOwner.getJmmCntActivity());
			((LinearLayout)m_contentView).setOrientation(LinearLayout.VERTICAL);
			
			break;
			
		case H_FLOW_LAYOUT:
			m_ScrollPaint = new ScrollBarEnable(this);
			m_ScrollPaint.setHScroll(true);
			m_playerView = new HorizontalScrollView(pOwner.getJmmCntActivity());
			
			m_contentView = new LinearLayout(pOwner.getJmmCntActivity());
			((LinearLayout)m_contentView).setOrientation(LinearLayout.HORIZONTAL);

			break;
			
		// No m_ScrollPaint is made here, so the scroll and key-access methods below do nothing for
		// this layout.
		default:
			// Relative Layout
			m_playerView = new RelativeLayout(pOwner.getJmmCntActivity());
			
			m_contentView = new RelativeLayout(pOwner.getJmmCntActivity());
             
			break;
		}
	

	
		if (m_ScrollPaint != null) {
			m_ScrollPaint.setScrollBarPolicy(p_scrollBarType);
			}
		
		}
		else {
			// INACTIVATED: no scrolling wrapper, the content layout is the player view
			m_contentView = new RelativeLayout(pOwner.getJmmCntActivity());
		}
	
		if (p_bgImg != null) {
			m_bgImage = getImageFromPath(p_bgImg);
		}
		else {
			m_bgImage = null;
		}
		
		// In case of Inactivated scroll bar no buffering layer 
		if (m_playerView != null) {

			// Any non-null m_playerView is treated as a ViewGroup that takes the content view as
			// its child. With no wrapper, the content view itself becomes the player view.
			ViewGroup v_scrollView = (ViewGroup ) m_playerView;

		     
		        v_scrollView.addView(m_contentView);

		}
		else {
			m_playerView = m_contentView;
		}
        
	}


	
	
	@Override
	public void setDirectKeyAcess(boolean p_value) {
		
		if (m_ScrollPaint != null) m_ScrollPaint.setDirectKeyAcess(p_value);
	}
	

	
	
	@Override
	public void setModel(ExePlayerModel pModel) {

		iModel = pModel;
	
		m_coordsElem = new int[5];
		
	}

	
	
	
	@Override
	public void setFocusedState() {

		
		if (m_jmmContainerLayer == null) return;
		int [] v_parentCoords = m_jmmContainerLayer.getFCoords();
		int [] v_coodrs = m_FCoordsLayer;
		int v_diff   ;

		// On each axis, v_diff1 is this layer's offset from the parent's start edge, v_diff is the
		// negated current scroll and v_diff2 is the offset that would centre it. When the layer
		// starts before the parent's start edge, the scroll moves by the larger of v_diff and
		// v_diff2.
		int v_diff1 = v_coodrs[0] - v_parentCoords[0];
		v_diff = -m_jmmContainerLayer.getHScrollBarPos();
		int v_diff2  = v_diff1 + (v_coodrs[2] - v_parentCoords[2])/ 2 ;
	
	    if (v_diff1 < 0) {
		   
		    if (v_diff < v_diff2) v_diff = v_diff2;
	    
	    	m_jmmContainerLayer.incHScrollBarPos(v_diff);
	    

	    } else {
	    	
	    	// After the parent width is subtracted, v_diff1 plus this layer's width is how far its
	    	// far edge overhangs. With a parent at x 0 and width 100 and a child at x 90 and width
	    	// 30, v_diff2 is 55, v_diff1 becomes -10 and the scroll moves by 20.
	    	v_diff1 = v_diff1 - v_parentCoords[2];
	    	
	    	if ( (v_diff1 > 0) || (v_diff1 + v_coodrs[2] > 0)) m_jmmContainerLayer.incHScrollBarPos( v_diff1 + v_coodrs[2]);
	    	else if ( v_diff2 < 0 ) {
	    		
	    		  if (v_diff < v_diff2) m_jmmContainerLayer.incHScrollBarPos( v_diff2 );
	    		  else m_jmmContainerLayer.incHScrollBarPos( v_diff );
	    	}

	    }

	    
	    
		// The vertical axis repeats the same steps with y and height.
		v_diff1 = v_coodrs[1] - v_parentCoords[1];
		v_diff = -m_jmmContainerLayer.getVScrollBarPos();
		v_diff2  = v_diff1 + (v_coodrs[3] - v_parentCoords[3])/ 2 ;
			          
        if (v_diff1 < 0) {

        	 if (v_diff < v_diff2) v_diff = v_diff2;
 		   	 
        	 m_jmmContainerLayer.incVScrollBarPos(v_diff);
        	 

        } else {
        	 
        	v_diff1 = v_diff1 - v_parentCoords[3];
        	
        	if ( (v_diff1 > 0) || (v_diff1 + v_coodrs[3] > 0)) m_jmmContainerLayer.incVScrollBarPos( v_diff1 + v_coodrs[3]);
        	else if ( v_diff2 < 0 ) {
        		
	    		  if (v_diff < v_diff2) m_jmmContainerLayer.incVScrollBarPos( v_diff2 );
	    		  else m_jmmContainerLayer.incVScrollBarPos( v_diff );
	    	}


        }

		
		iIsFocused=true;
		
		// Repaints the parent's whole area, one pixel wider and taller.
		repaintCanvas(v_parentCoords[0], v_parentCoords[1], v_parentCoords[2]+1, v_parentCoords[3]+1);

	}

	
	@Override
	public void Destroy() {
	
		
		((ViewGroup)m_playerView).removeAllViews();
		m_contentView=null;
		
		super.Destroy();
		
		// iMappedList becomes null here, so no map or unMap call may follow Destroy.
		iMappedList.removeAllElements();
		iMappedList = null;
		
		m_FCoordsClip = null;
		m_coordsElem = null;
	
	
	}


	@Override

	public int translateX(int pX) {

    	return 0;
    			
    }
	
	
	@Override
	public int translateY(int pX) {

    	return 0;
		
	}
	
	

	

	@Override
	public void Map(JmmLayerModel pContainer ,long p_globalID, int p_atIndex ) {
						
		super.Map(pContainer ,p_globalID, p_atIndex);
		

	}
	
	
	@Override
	public void unMap(Player pPlayer, int pL, int pT, int pW, int pH) {
	

		// Removing a player that is not mapped leaves the list unchanged but still repaints the
		// given area, padded by one pixel.
		iMappedList.removeElement(pPlayer);
		
		repaintCanvas(pL,pT,pW+1,pH+1);
		
		
	}
	
	
	@Override
	public void mapObject(VsbPlayer pChild, int pMapTime) {
		
		// A child already in the list is ignored, so mapping it twice does not duplicate it.
		if (pChild != null && !iMappedList.contains(pChild)) {
			
			int v_index=0;
			
			boolean v_allRepaint = false;
			
			// Children inherit this layer's direct key access setting only when scrolling is
			// enabled.
			if (m_ScrollPaint != null)	pChild.setDirectKeyAcess(m_ScrollPaint.getDirectKeyAcess());

			
			 int vSize = iMappedList.size();
			 
			 
			 if (vSize == 0) {
				 
				 iMappedList.addElement(pChild);
			
				 
			 }
			 else {

				 v_index = addToGoodPlace(pChild, 0, vSize);
			 }

			// The child receives its list index, 0 for the first child, so its view can take the
			// same position.
			pChild.Map(this, pMapTime, v_index);
			
			if (v_allRepaint) {
				int [] vCoordsLayer = getFCoords();
				
				m_jmmContainerLayer.repaintCanvas(vCoordsLayer[0], vCoordsLayer[1], vCoordsLayer[2]+1, vCoordsLayer[3]+1);

			}
		
		}
	
	}
		
	
	
	 /**
	  * The ordering value is coords[1] for a vertical flow, coords[0] for a horizontal flow and
	  * coords[4] otherwise, read from each child's model.
	  */
	 private int addToGoodPlace( Player pChild,int pBegin,int pEnd ) {
		 
			int v_depthIdx=4;
		   
		   switch (m_layoutDir) {
		   
		   case V_FLOW_LAYOUT:
		   {
			  
			   v_depthIdx=1;
			   break;
		   }
		   case H_FLOW_LAYOUT:
		   {
			   v_depthIdx=0;
			   break;
		   }
		   
		   default:
		   {
			   
			   v_depthIdx=4;
			   
		   }
		   
		   }
		   
		    int v_childDepth = 0;

		    v_childDepth = pChild.getModel().getSpatial().getCoords()[v_depthIdx];
		    
		    int vDepth;
		    
		    int i =pEnd-1;

		    // Insert after the last child whose ordering value is not greater than the new one
		    for ( ;i >=0;--i) {
		    	
		    	vDepth  = iMappedList.elementAt(i).getModel().getSpatial().getCoords()[v_depthIdx];
		    	
		    	if (v_childDepth >= vDepth) {
		    		
		    		
		    		break;
		    		
		    	}
		    	
		    }
		  	    
		    // With ordering values [1, 3, 3, 5] and a new 3, the scan stops at index 2 and the
		    // child goes to index 3, after the equal ones. If every value is greater, i reaches -1
		    // and the child goes to 0.
		    iMappedList.insertElementAt(pChild, ++i);

			  return i;
	}
	 


	
	@Override
	public boolean isMappedObject(Player pPlayer) {
		
		  
	if (iMappedList.contains(pPlayer)) return true;
	
	
	return false;
	}
	

	
	
    


	@Override
	public ExeCanvas getExeCanvas() {

		return m_jmmContainerLayer.getExeCanvas();
	}

	
	
	 /**
	  * Repaints through the container's canvas. Before this layer has a container, the request is
	  * dropped.
	  */
	 public void repaintCanvas(int px, int py, int pw, int ph) {
		 if (m_jmmContainerLayer != null)  m_jmmContainerLayer.getExeCanvas().repaintCanvas(px, py, pw, ph);
	}


	 

	@Override
	public boolean isRootLayer() {

		return false;
	}

	
	@Override
	public int[] getFCoords() {

		return iModel.getSpatial().getCoords();
	}

	


	@Override
	public void incHScrollBarPos(int p_pos) {

		if (m_ScrollPaint != null)	m_ScrollPaint.incHScrollBarPos(p_pos);

	
	}


	@Override
	public void incVScrollBarPos(int p_pos) {
		
		
		if (m_ScrollPaint != null)		m_ScrollPaint.incVScrollBarPos(p_pos);
		
	}

	
	@Override
	public int getHScrollBarPos() {

		
		// Positions add up along the container chain, so the result includes the offset of every
		// ancestor as well as this layer's own.
		return m_jmmContainerLayer.getHScrollBarPos()+i_Hscroll_bar_pos;
	}


	@Override
	public int getVScrollBarPos() {
		
		
		return m_jmmContainerLayer.getVScrollBarPos() + i_Vscroll_bar_pos;
	}


	@Override
	public int getLayoutType() {
		
		return m_layoutDir;
	}


    public View getViewLayer() {
    	
    	return m_contentView;
    }
    
    
    
    @Override
	public void setEventListener(int v_evt) {
		
		if (m_playerView != null) {
		
			// m_uiEvt accumulates bits across calls. Bits 1 and 4 attach only the touch listener,
			// while bit 2 also creates a GestureDetector that reports to this layer.
			m_uiEvt |= v_evt;

			
			if ((v_evt &  1) >0 || 
					(v_evt & 4) >0)
				m_playerView.setOnTouchListener(this);
			
			if ((v_evt & 2)>0) {
				
				m_playerView.setOnTouchListener(this);
				m_gestDetector = new GestureDetector(m_playerView.getContext(), this);
			}
		}
		
	}

	 /**
	  * Sends the item-menu event index to the media listener, only while it is set and active.
	  */
	 protected    final void doTap()   {
		 
		 if (m_mediaLis != null && m_mediaLis.isActive())
		 m_mediaLis.performAction(ExeElem.ITEM_MENU_EVT_INDEX);
		 
	 }


	 protected final void doToucheUp() {
		 if (m_mediaLis != null && m_mediaLis.isActive() && isFocusedState()) {
		       m_mediaLis.lostFocusedState();
		 }
	}

	 /**
	  * Touch down sets focus only when the listener is not focused, and touch up clears it only
	  * when it is, so repeated events have no further effect.
	  */
	 protected final void doToucheDown() {

		 if (m_mediaLis != null && m_mediaLis.isActive() && !isFocusedState()) {
		 	m_mediaLis.setFocusedState();
		 }
	}




	@Override
	public int resolveHeightForVFlowLayout() {

		// A layer's height always comes from its model coords, unlike ImgPlayer, which prefers the
		// bitmap height.
		return iModel.getSpatial().getCoords()[3];

	}
	
	@Override
	public int getInset() {
		
		return m_inset;
		
	}
	

}
