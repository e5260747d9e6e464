/*
 * A timed group that answers keys and pointer events by moving focus among its focusable elements
 * or, when it has none, by playing its seq or excl children in turn. The constructor parses the
 * allowed keys and layout options from one string. With four or more direction keys, navigation is
 * absolute and asks the focused element for its neighbour; otherwise it steps through an index.
 * internalPlay registers the key listener and restores the focus index saved under the group's ID,
 * unMap removes the listener, and Destroy writes the focus index back into the owner's
 * m_MenuSelectedStates.
 */
package com.alvomex.android.browser.exedoc;

import java.util.Vector;

 /** 
 Derive de ExeTGElem.
 implement un comportent de groupe navigable 	
*/		
public class ExeTGNavElem extends ExeTGElem
{    
	private static final String TAG = "ExeTGNavElem";
	private static final int Canvas_UP      = 0;
	private static final int Canvas_LEFT    = 1;
	private static final int Canvas_DOWN    = 2;
	private static final int Canvas_RIGHT   = 3;
	private static final int Canvas_FIRE    = 4;
	private boolean iIsAbsNav=false; // type de navigation
	/**
	 * Flags for declared keys: 0 left, 1 right, 2 ctrl-R, 3 ctrl-Q, 4 enter, 5 down, 6 up.
	 */
	private boolean [] CTRL_TABLE = new boolean[7]; 
	private int iFocusIndex;//index de l'element ayant le focus si sequentiellle
	private ExeElem iFocusElem;//element ayant le focus si sequentiellle (navigation absolue)
	private Vector<ExeElem> iFocusableListe; // liste des elems ayant le focus
	private boolean m_isSptNavFocused;//indique si la navigation est activé
	
	protected boolean m_isNavForm; 
	
	@Override public boolean isNavigableGroup() {return true;}
	@Override protected final boolean isNavExe() {return true;}
	
	private  SptLayoutActor m_sptActorLayout;
	private  String m_ID;
	
	private boolean m_isPressed = false;
	private int m_lastX;
	private int m_lastY;
	
	
	public ExeTGNavElem(ExeDocManager pOwner,String pOperators,int[] p_times,String p_repeateCountExpr,String pBountonsNavigation,String pID){
		 super(pOwner,pOperators,p_times,p_repeateCountExpr,pID);
		 m_ID = pID;
		 String vTokens;
		 
		 // The part before the first '&' lists keys separated by ';'. The rest is layout
		 // parameters followed by optional flags read from the end: the last '&x' sets focused
		 // navigation and the one before it sets nav form, each true only for '&1'. For "K;&p&0&1"
		 // navigation is focused, the group is not a form, and the layout gets "p".
		 int v_sepIndex=pBountonsNavigation.indexOf('&');
		 vTokens=pBountonsNavigation.substring(v_sepIndex + 1)	;
		 
		 int v_focusedIdx;
		 m_isSptNavFocused=true;
		 m_isNavForm=false;
		 if (v_sepIndex != -1)
		 {
			 vTokens=pBountonsNavigation.substring(v_sepIndex + 1);
			 v_focusedIdx = vTokens.lastIndexOf('&');
			 if ( v_focusedIdx != -1 ){
				 m_isSptNavFocused = vTokens .endsWith("&1");
				 vTokens = vTokens.substring(0, v_focusedIdx);
			 }
			 v_focusedIdx = vTokens.lastIndexOf('&');
			 if ( v_focusedIdx != -1 ){
				 m_isNavForm = vTokens .endsWith("&1");
				 vTokens = vTokens.substring(0, v_focusedIdx);
			 }
			                                                                                                                                                         
			 m_sptActorLayout = new SptLayoutActor(pOwner,vTokens) ;
			 vTokens=pBountonsNavigation.substring(0,v_sepIndex);
		 }
		 else vTokens=pBountonsNavigation;
		 int vIndex=-1;
		 int vNbr=0;
		 // Each token is matched, and so is the whole remainder, which catches a last key without
		 // a trailing ';'. "VK_LEFT;VK_RIGHT;VK_UP;VK_DOWN" sets all four, with vNbr reaching 4
		 // when token "VK_UP" and remainder "VK_DOWN" match together.
		 while((vIndex=vTokens.indexOf(";"))!=-1){
			 String vToken=vTokens.substring(0,vIndex);
			 vTokens = vTokens.substring(vIndex + 1);
			 if ( vToken.equals("VK_LEFT") || vTokens.equals("VK_LEFT")){
				CTRL_TABLE[0]=true;
				vNbr ++;
			 }
			 if ( vToken.equals("VK_RIGHT") || vTokens.equals("VK_RIGHT") ){
				CTRL_TABLE[1]=true;
				vNbr++;
			 }
			 if ( vToken.equals("VK_CTRL-VK_R") || vTokens.equals("VK_CTRL-VK_R")){
				CTRL_TABLE[2]=true;
			 }
			 if ( vToken.equals("VK_CTRL-VK_Q") || vTokens.equals("VK_CTRL-VK_Q")){
				CTRL_TABLE[3]=true;
			 }
			 if ( vToken.equals("VK_ENTER") || vTokens.equals("VK_ENTER")){
				CTRL_TABLE[4]=true;
			 }
			 if ( vToken.equals("VK_DOWN") || vTokens.equals("VK_DOWN" )){
				CTRL_TABLE[5]=true;
				vNbr++;
			 }
			 if ( vToken.equals("VK_UP") || vTokens.equals("VK_UP")){
				CTRL_TABLE[6]=true;
				vNbr++;
			 }		
		 }
		 if (vNbr>=4) iIsAbsNav=true;
		 
		 // A focus index saved by an earlier Destroy under this ID is restored, else 0.
		 Object v_selIndex = pOwner.m_MenuSelectedStates.get(m_ID); 
 	     if (v_selIndex!=null) iFocusIndex = ((Integer)v_selIndex).intValue();
    	 else iFocusIndex = 0; 
	 }
	protected final void addFocusableElem(ExeElem pElem){
		if (iFocusableListe==null) iFocusableListe=new Vector<ExeElem>(4);
		iFocusableListe.addElement(pElem);
	}
	
	protected final void internalPlay (){
		super.internalPlay();
		// Keys reach this group only between play and unMap.
		iOwnerDocument.m_ExeCanvas.addKeyListener(this);
		if (iFocusableListe!=null) {
            // A stored index outside the current list is ignored, leaving iFocusElem unset and the index at -1.
            if (iFocusIndex >= 0 && iFocusIndex < iFocusableListe.size()) {
         	   iFocusElem=iFocusableListe.elementAt(iFocusIndex);
         	   if (iFocusElem.isNotAButton() && m_isSptNavFocused) iFocusElem.setFocusedState();
			} else iFocusIndex = -1;
        }
	}	
	public void unMap (){
		super.unMap();
		iOwnerDocument.m_ExeCanvas.removeKeyListener(this);
	}	
	
	protected final boolean keyEventReceived(int pkeyCode){
		boolean	vPropagation=true;	
		// Returns true to let the key propagate and false when it was consumed. Keys are handled
		// only while navigation is focused and iState is ACTIVE.
		if(m_isSptNavFocused && iState==IScdlState.ACTIVE){
		   switch(pkeyCode){
			 case Canvas_UP:
				   // Each direction acts only if its key was declared. The left key passes
				   // Canvas_RIGHT to abs_nav and the right key passes Canvas_LEFT. In stepping
				   // mode, up and left go back and down and right go forward.
				   if (CTRL_TABLE [6]) {
					   if (iIsAbsNav) vPropagation =abs_nav(Canvas_UP);
					   else vPropagation =previous_nav();
				   }
				   break;
			 case Canvas_LEFT:
			       if (CTRL_TABLE [0]) {
			          if(iIsAbsNav) vPropagation =abs_nav(Canvas_RIGHT);
			          else vPropagation =previous_nav();
			       }
			       break;
		      case Canvas_DOWN:
		           if (CTRL_TABLE [5]) {
		              if(iIsAbsNav) vPropagation =abs_nav(Canvas_DOWN);
		              else vPropagation =next_nav();
		           }
		           break;
		      case Canvas_RIGHT:
		            if (CTRL_TABLE [1]) {
		               if(iIsAbsNav) vPropagation =abs_nav(Canvas_LEFT);
		               else vPropagation =next_nav();
		            }
		           break;
		      case Canvas_FIRE:
		            if (CTRL_TABLE [4] && iFocusableListe!=null) {
		               // Fire is consumed when the focused element's action reports it handled the
		               // event.
		               if(iIsAbsNav && iFocusElem!=null) vPropagation =!iFocusElem.performAction(ITEM_MENU_EVT_INDEX);
		               else if(iFocusIndex !=-1) vPropagation =!iFocusableListe.elementAt(iFocusIndex).performAction(ITEM_MENU_EVT_INDEX);
		            }
		            break;
		      default:
		           break;
		   }
		}
		return vPropagation;
	}
   
	protected final void setSptNavFocused(boolean p_isFocused){	
		m_isSptNavFocused = p_isFocused ;
		// In stepping mode the element is taken from the list at iFocusIndex instead of
		// iFocusElem.
		if (iFocusElem!=null && iState==IScdlState.ACTIVE){
			ExeElem v_focusedElem;
			if (iIsAbsNav) v_focusedElem= iFocusElem;
			else v_focusedElem= iFocusableListe.elementAt(iFocusIndex);
			if ( m_isSptNavFocused ) v_focusedElem.setFocusedState();
			else v_focusedElem.lostFocusedState();  
		}
		
	}
	///////////////////////////////
	// gestion de la navigation    
	///////////////////////////////
	private boolean next_nav(){
		boolean vPropagation=true;     	
	   	if (iFocusableListe!=null){
	   		// With focusables the index wraps: in a list of three, index 2 goes to 0. Without any,
	   		// seq and excl children are cycled through Play, and an unset index -1 jumps to child
	   		// 1.
	   		int vSize=iFocusableListe .size()-1;
	   		if (iFocusIndex !=-1) iFocusableListe.elementAt(iFocusIndex).lostFocusedState();
	   		if (iFocusIndex<vSize) iFocusIndex++;
	   		else iFocusIndex=0;
	   	    iFocusableListe.elementAt(iFocusIndex).setFocusedState();
	   	    vPropagation=false;
	   	} 
	   	else if (iName .equals("seq") || iName.equals("excl")){
	   		if(iFocusIndex==-1) iFocusIndex=1;
			else if (iFocusIndex>=iChildren.size()-1) iFocusIndex=0;  
			else iFocusIndex ++;
		    vPropagation=false; 
		    Play((ExeElem)iChildren.item(iFocusIndex));
	   	}
	   	return vPropagation;
	 }
     private boolean previous_nav(){
	 	boolean vPropagation=true;    
	 	if (iFocusableListe!=null){
	 		int vSize=iFocusableListe.size()-1;
	 		if (iFocusIndex != -1) iFocusableListe.elementAt(iFocusIndex).lostFocusedState();
	 		if (iFocusIndex >0) iFocusIndex--;
	 		else iFocusIndex=vSize;
	 		iFocusableListe.elementAt(iFocusIndex).setFocusedState();
	   	    vPropagation=false;
	 	}
	 	else if (iName .equals("seq") || iName.equals("excl")){
     	   // Without focusables, an unset or first index wraps to the last child.
     	   if(iFocusIndex==-1) iFocusIndex=iChildren.size()-1;
		   else if (iFocusIndex<=0) iFocusIndex=iChildren.size()-1;  
	       else iFocusIndex--;
		   vPropagation=false; 
		   Play((ExeElem)iChildren.item(iFocusIndex));
	    }
	    return vPropagation;
     }
    
     private boolean abs_nav(int pDirection){
		boolean v_propagation=true;
		if (iFocusableListe!=null && iFocusElem!=null){
			// The current element supplies its neighbour in that direction; when it has none,
			// focus stays and the key propagates.
			ExeElem vFocusElem=iFocusElem.getFocusable(pDirection);
			if (vFocusElem != null ) {   
				iFocusElem.lostFocusedState();
				iFocusElem=vFocusElem;
				iFocusElem.setFocusedState();
				v_propagation=false;
			}	   
		}
		return v_propagation;
	}
     
     //////////////////////////////////////////////////////////////////////////////////////
     // relation avec le pointeur
     //////////////////////////////////////////////////////////////////////////////////////
     protected final boolean notifyPointerEvt(int p_evtCode,int p_x,int p_y){
       ExeElem v_execElem;
       if(m_isSptNavFocused && iState==IScdlState.ACTIVE && iFocusableListe!=null){
    	   // en cas d'un down, on chercher à trouver à quelle composation il appartient 
    	   if (p_evtCode==0){
    		   if (m_sptActorLayout!=null && m_sptActorLayout.m_LayoutPlayer!=null)
    			   m_isPressed = m_sptActorLayout.m_LayoutPlayer.isContain(p_x, p_y);
    		   if (m_isPressed){
    		   int vSize=iFocusableListe.size()-1;
    		   	for(int i=vSize;i>=0;i--){
    		   		v_execElem=iFocusableListe.elementAt(i);
    		   		if(v_execElem.notifyPointerEvt(p_evtCode,p_x,p_y)){
    		   			// on perd le focus du focusable courrant
    			   		if (iIsAbsNav){
    			   			if(iFocusElem!=null) iFocusElem.lostFocusedState();
    			   		}
    			   		else if (iFocusIndex>=0) {
    			   			iFocusableListe.elementAt(iFocusIndex).lostFocusedState();
    			   		    iFocusIndex=i;
    			   		}
    			   		iFocusElem=v_execElem;
    			   		if (p_evtCode==0) iFocusElem.setFocusedState();
			    		else if (p_evtCode==3) v_execElem.performAction(ITEM_MENU_EVT_INDEX);
			    		break;
    			   	}
    		   	}
    		   }
    	   }
    	   else if (p_evtCode==3){
    		   // On code 3 the focused element, if it accepts the event, runs its action and that
    		   // result is returned.
    		   if(iFocusElem!=null && iFocusElem.notifyPointerEvt(p_evtCode,p_x,p_y)) return iFocusElem.performAction(ITEM_MENU_EVT_INDEX); 
    	   }else if (p_evtCode==2 ){
    		   if (m_isPressed){  
    			   // While pressed, code 2 scrolls the layout by the distance moved since the last
    			   // event: from (100,50) to (90,60) it scrolls by (10,-10).
    			   m_sptActorLayout.m_LayoutPlayer.getScrollPaint().scroll(m_lastX-p_x, m_lastY-p_y);
    		   }
    	   }
    	   else{
    		   // Any other code ends the press.
    		   m_isPressed = false;
    	   }
       }
      
       // The position is recorded for every event, even unhandled ones, and the press state is
       // returned.
       m_lastX = p_x;
       m_lastY = p_y;
       return m_isPressed;
     }
     
     public void Destroy(){
    	 // enregistre la position dans l'intance iOwnerDocument.m_MenuSelectedStates
    	 if ( iIsAbsNav && iFocusableListe!=null ) iOwnerDocument .m_MenuSelectedStates.put(m_ID,new Integer(iFocusableListe.indexOf(iFocusElem)));
    	 // si iFocusableListe == null, aucun bouton sur l'écran
    	 else  {
    		 try{
				if ( iFocusElem != null )   iOwnerDocument.m_MenuSelectedStates.put(m_ID,new Integer(iFocusableListe.indexOf(iFocusElem)));
				else iOwnerDocument.m_MenuSelectedStates.remove(m_ID);
			} catch (Exception e) {
				e.printStackTrace();
			}
    	 }
    	 CTRL_TABLE = null;
    	 iFocusElem = null;	
    	 
    	 if (iFocusableListe!=null){
    		 iFocusableListe.removeAllElements();
    		 iFocusableListe=null;
    	 }
    	 super.Destroy();
    	 if(m_sptActorLayout!=null){
    		 m_sptActorLayout.Destroy();
    		 m_sptActorLayout=null;
    	 }
    	 m_ID=null;
     }
     
     protected final JmmLayerModel getPaintLayerForChild(boolean p_isFocusable){
    	 // Focusable children paint into the layout player when there is one; all others paint
    	 // onto the canvas.
    	 if (p_isFocusable && m_sptActorLayout!=null) return m_sptActorLayout.m_LayoutPlayer;
    	 return iOwnerDocument.m_ExeCanvas;
     }
     
     protected void internalMap(){
    	 super.internalMap();
    	 if (m_sptActorLayout!=null){
    		 ((ExeElem)iParent).getPaintLayer(m_isFocusable, 0).mapObject(m_sptActorLayout.m_LayoutPlayer,iStartTime);
    	 }
     }
     protected void internalUnMap(){
    	 super.internalUnMap();
    	 if (m_sptActorLayout!=null){
    		 m_sptActorLayout.m_LayoutPlayer .unMap();
    	 }
     }
     public boolean isTGNavForm(){return m_isNavForm;}
     
     protected final void setFocusedElem(ExeElem p_exeElem){
	    if (iFocusElem!=null){
	         // Setting the element that already has focus does nothing, so it is not made to lose
	         // and regain focus.
	         if (iFocusElem ==p_exeElem) return;
	         iFocusElem.lostFocusedState();
	    }
	    iFocusElem=p_exeElem;
	    iFocusElem.setFocusedState();
     }

}
