/*
 * A timed group that also owns a layout actor built from a flow parameter string. Mapping places
 * the actor's layout player in the parent's paint layer and listens to its media events, and
 * unmapping removes it after the group's own unmap. Focus changes go to that player when the group
 * acts as a button, and otherwise to a navigable parent.
 */
package com.alvomex.android.browser.exedoc;

/** 
 Derive de ExeTGElem.
 groupe dont les enfants sont places dans un layout
*/		
public class ExeTGLayoutElem extends ExeTGElem
{
 private static final String TAG = "ExeTGLayoutElem";
 protected SptLayoutActor m_sptActorLayout;
 public ExeTGLayoutElem(ExeDocManager pOwner,String pOperators,int[] p_times,String p_repeateCountExpr,String pFlowPara,String pID){
	 super(pOwner,pOperators,p_times,p_repeateCountExpr,pID);
	 m_sptActorLayout = new SptLayoutActor(pOwner,pFlowPara) ;
 } 
 
 protected final boolean isFlowOperator(){return true;}
 protected  void internalMap(){
	  super.internalMap();
      ((ExeElem)iParent).getPaintLayer(m_isFocusable,0).mapObject(m_sptActorLayout.m_LayoutPlayer,iStartTime);
      m_sptActorLayout.m_LayoutPlayer.setMediaListener(this);
 }                                                                         
 protected void internalUnMap(){
     super.internalUnMap();
     m_sptActorLayout.m_LayoutPlayer .unMap();
  }
 
 protected boolean isNotAButton(){
	 // A button is an excl group with exactly four nav elements inside a nav form parent; anything
	 // else is not a button.
	 return !isExclusif() || iNavElems == null || iNavElems.length !=4  || !iParent.isTGNavForm();
 }
 // distribution des evts  
 public final void lostFocusedState(){
	 super.lostFocusedState();
	 if (m_sptActorLayout!=null){
		 if (isNotAButton()) return;
		 m_sptActorLayout.m_LayoutPlayer.lostFocusedState(); 
	 } 	   
 }
 public void setFocusedState(){
 	   super.setFocusedState();
 	   if (m_sptActorLayout!=null){
 		  if (isNotAButton()){
	  	    // A non-button asks a navigable parent to make it the focused element.
	  	    if (((ExeElem)iParent).isNavExe()) ((ExeTGNavElem)iParent).setFocusedElem(this);
 		  }else m_sptActorLayout.m_LayoutPlayer .setFocusedState();  		   
 	   }
 }
 protected void internalDestroy(){
	  super.internalDestroy();
	  m_sptActorLayout.Destroy();
 }
 protected void setFocusable(boolean p_value){
      super.setFocusable(p_value);
      if (isNotAButton()) m_sptActorLayout.m_LayoutPlayer.setEventListener(3);
      else m_sptActorLayout.m_LayoutPlayer.setEventListener (7);  
  }                                                                                
 
}
