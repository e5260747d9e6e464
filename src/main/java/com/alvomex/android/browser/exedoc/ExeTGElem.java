/*
 * Runs a timed group of children in one of three modes chosen by the element name. "par" plays
 * every child whose window covers the group's start time. "seq" plays one child at a time and
 * starts the next sibling when a child ends. "excl" keeps at most one child active, picked by a
 * stored path, a remembered menu index or timing. iActifPlayers holds the children now playing, so
 * internalLoad must create it before play, Play or unmap use it. Children report back through
 * notifyBeginOfObject and notifyEndOfObject.
 */
package com.alvomex.android.browser.exedoc;

import java.util.Vector;

public class ExeTGElem extends ExeElem
{   
	private static final String TAG = "ExeTGElem";

	//////////////////////////////////////////////////////
	// membres
	/////////////////////////////////////////////////////
    private Vector<ExeElem> iActifPlayers;  
    /**
     * Scene data handed to the owner's initTemps; when set, load and reset reload the children,
     * and unmap destroys and drops them.
     */
    private String[][] iDataScene =null; // scene

    /**
     * Integer.MAX_VALUE is treated elsewhere as no begin for iBeginPref and as no end for
     * iDurPref.
     */
    private ExeTGElem(ExeDocManager pOwner,String pOperators,int pStart,int pDur){
    	super(pOwner,pOperators);
    	iDurPref=pDur;
    	iBeginPref=pStart;
    }
    public ExeTGElem(ExeDocManager pOwner,String pOperators,int[] p_times,String p_repeateCountExpr,String pID){
    	this(pOwner,pOperators,p_times[0],p_times[1]);
    	setRepeatcountExpr(p_repeateCountExpr);
    	setAttribute("ID",pID);
    }

    protected boolean isComposite() {return true;}
   /////////////////////////////////////////
   // gestion du cycle de vie du groupe
   /////////////////////////////////////////
  
   public void lostFocusedState(){
	   // On losing focus an excl group falls back to playing its first child.
	   if (isExclusif() && getFirstChild()!=null) Play(((ExeElem)getFirstChild()));	   
   }
   public void setFocusedState(){
	   if (isExclusif()){
		   // The search starts at index 1, so the first child is never picked here; the first
		   // composite child after it is played.
		   ExeElem vFirstComposite=(ExeElem)iChildren.item(1);
		   while (vFirstComposite!=null && vFirstComposite.isComposite()==false){
			   vFirstComposite=(ExeElem)vFirstComposite.getNextSibling();
		   }
		   if (vFirstComposite!=null) Play(vFirstComposite);
	   }
   }

   // groupe exclusif?
   protected boolean isExclusif(){return iName.equals("excl");}

   // gestion du fin du cycle de vie du groupe
   protected final void notifyBeginOfObject(ExeElem pChild,int pStartTime)
   { 	
		// A child that begins on its own goes through Play, so the one-player rule of excl and seq
		// still holds.
		Play(pChild);
   }
   protected final void notifyEndOfObject(ExeElem pChild,int pStartTime)
   {
	    // Acts only in iState ACTIVE, the same state Play requires. In "seq" the next sibling becomes
	    // the one active player, started its own begin after this end; "par" starts nothing.
	    if (iState==IScdlState.ACTIVE){
			iActifPlayers.removeElement(pChild);
			pChild.unMap();
			if (iName.equals("par")){}
			else{
				if (iName.equals("seq")){
					ExeElem vNextChild=(ExeElem)pChild.getNextSibling();
					if(vNextChild!=null){
						iActifPlayers.addElement(vNextChild);
						// A child with no begin starts at once; otherwise the negative offset
						// delays it by its begin, e.g. begin 3 gives Play(-3).
						vNextChild.Play(vNextChild.iBeginPref==Integer.MAX_VALUE ? 0 : -vNextChild.iBeginPref);
					}					  
				}
				else if (isExclusif()){
				}
				
			}
			pChild.endOfExeElem();
	  }
   }

   /////////////////////////////////////////
	// contruction et destruction de l'arbre  
   /////////////////////////////////////////
   protected void internalDestroy(){
       if(iChildren!=null){
	       int vlen=iChildren.size();
	       for (int i = 0; i < vlen; i++) {
	    	   ((ExeElem)iChildren.item(i)).Destroy();
	       }
       }   
	   super.internalDestroy();	   
   }
   
   /////////////////////////////////////////
	// gestion de l'arbre  
   /////////////////////////////////////////
    protected void internalLoad(){      
      // The scene is loaded before super.internalLoad, and iActifPlayers is created once: sized
      // for all children in par, for one player otherwise.
      loadScene();//mise en scene 
      super.internalLoad();
      if (iActifPlayers==null) {
    	  if (iName.equals("par") && iChildren!=null){
    		  iActifPlayers=new Vector<ExeElem>(iChildren.size());
	      }
	      else iActifPlayers=new Vector<ExeElem>(1);
      }
    }
   protected boolean isFlowOperator(){return false;}
   protected final void Load(){
		 // Children load after the group in index order; a scene group has already loaded them
		 // once inside loadScene.
		 internalLoad();
		 if (hasChildNodes()){
			 int vSize=iChildren.size();
			 for (int i=0;i<vSize;i++) {
				 ((ExeElem)iChildren.item(i)).Load();
			 }
		 }
	}
   

    // gestion de la scene
    ////////////////////////////////////////////////////////
    protected final void setDataScene(String [][]pData)
    {
        iDataScene = pData;
    }
    private void loadScene(){
		if (iDataScene!=null){
			iOwnerDocument .initTemps(iDataScene,this);
			if (hasChildNodes()){
				int vSize=iChildren.size();
				for (int i=0;i<vSize;i++) {
					((ExeElem)iChildren.item(i)).Load();
				}
			}	
		}
    }
    protected boolean isScene(){
    	if (iDataScene!=null) return true; else return false;
    }
    private void destroyScene(){
    	if (iDataScene!=null){
    		// Only scene groups drop their children: each is destroyed, the list is cleared and
    		// set to null, and a garbage collection is requested.
    		iOwnerDocument .destroyScene();   		
    		for ( int i = 0; i < iChildren.size(); i ++)
    			( (ExeElem) iChildren.item( i) ).Destroy();
    		iChildren.removeAllElements();
    		iChildren = null;
    		System.gc();
    		
    	}
    }
   protected final void internalReset(){
	   loadScene();//mise en scene
	   super.internalReset(); 
   }
	 
    ////////////////////////////////////////////////////////
    // gestion de la lecture du groupe
    ////////////////////////////////////////////////////////
   protected void internalPlay()
   { 
      super.internalPlay();     
      if (hasChildNodes()){
         ExeElem vChild;
         int vSize=iChildren.size();
         if (iName.equals("par")){
        	 for(int i = 0; i < vSize; i++){  
        		 vChild = (ExeElem)iChildren.item(i);
	             // A child joins only if it has a begin and has not ended by iStartTime, and it is
	             // played that far into itself: start 10 with begin 4 gives Play(6), with begin 12
	             // gives Play(-2).
	             if (vChild.iBeginPref!=Integer.MAX_VALUE && ((vChild.iDurPref==Integer.MAX_VALUE || vChild.iBeginPref+vChild.iDurPref>iStartTime)) ){
	            	 vChild.Play(iStartTime-vChild.iBeginPref);
	            	 iActifPlayers.addElement(vChild);
	             }    
        	 }
         }
         else if(iName.equals("seq")){
         	 vSize=iChildren.size();  
         	 // A long sum keeps a MAX_VALUE duration from overflowing.
         	 long vBegin=0;
       	     for (int i=0;i<vSize;i++) {
       	      vChild=(ExeElem)iChildren.item(i);
         	  vBegin+=vChild.iBeginPref + (long)vChild.iDurPref;
	       	  // The first child whose running end passes iStartTime is played, offset by the time
	       	  // already spent in it: (begin 0, dur 5) and (begin 2, dur 4) at start 8 give sums 5
	       	  // then 11, so the second plays at 8-11+4 = 1.
	       	  if (vBegin>iStartTime){
	       	     iActifPlayers.addElement((ExeElem)iChildren.item(i));
	       	     vChild.Play((int)(iStartTime-vBegin + vChild.iDurPref));
	       	    break;
	       	  }
      	   }
         }
         else if (iName.equals("excl")){  
        	 playExcl();
         }
      }
   }
   // l'enfant trouvé sera celui qui a commencé le plus tot mais n'est pas fini
   private void playExcl(){
	   ExeElem vChild = null;
       ExeElem vSelChild = null;
       int vSize = iChildren.size();
       
       // A child on the owner's iExeExclPath wins first; failing that, the index saved under this
       // group's ID at unmap is used if still in range.
       for (int i=0;i<vSize;i++) {
    	   if(iOwnerDocument.iExeExclPath.contains(iChildren.item(i))){
    		   vSelChild = (ExeElem) iChildren.item(i);
    		   break;
    	   } 
       }
       ExeElem vTmpChild;
       if(vSelChild==null){
	  	   Object v_selIndex = iOwnerDocument.m_MenuSelectedStates.get(getAttribute("ID")); 
		   if (v_selIndex!=null){
			   int v_FocusIndex = ((Integer)v_selIndex).intValue();
			   if (v_FocusIndex < vSize) vSelChild = ((ExeElem)iChildren.item(v_FocusIndex)) ;
	    	}
       }
       // Among live children already begun, the one with the smallest elapsed time is kept; those
       // not yet begun are played with their negative offset so they start later.
       int v_maxBegin=Integer.MAX_VALUE;
       for (int i=0;i<vSize;i++) {
    	 vTmpChild=(ExeElem)iChildren.item(i);
         if (vTmpChild.canPlay() && vTmpChild.iBeginPref!=Integer.MAX_VALUE && (vTmpChild.iDurPref==Integer.MAX_VALUE || vTmpChild.iBeginPref+vTmpChild.iDurPref>iStartTime))   {	   
      	   if (iStartTime-vTmpChild.iBeginPref>=0){
      		   if (iStartTime-vTmpChild.iBeginPref<v_maxBegin) {
            	  vChild=vTmpChild;
                  v_maxBegin=iStartTime-vTmpChild.iBeginPref;
               }
      	   }
      	   else vTmpChild.Play(iStartTime-vTmpChild.iBeginPref);
         }      
       }
       if(vSelChild!=null){
    	   Play(vSelChild);
       }
       else if(vChild!=null){
           Play(vChild);
       }
   }
   
   protected final void Play(ExeElem pChild){     	
   		// Ignored unless ACTIVE. excl unmaps every active player and seq its single one, so pChild
   		// becomes the only player; par just adds pChild if it is not already listed.
   		if (iState!=IScdlState.ACTIVE) return;
   		int vlen=iActifPlayers.size();
        if (isExclusif()){
           for (int vI=0;vI<vlen;vI++) {
              iActifPlayers.elementAt(vI).unMap();
	       }
           iActifPlayers .removeAllElements();          
        }  
        else{
        	if (iName.equals("seq") && vlen>0){
	          iActifPlayers.elementAt(0).unMap();
	          iActifPlayers.removeAllElements();  
        	}
        }
	    if (iActifPlayers.contains(pChild)==false) iActifPlayers.addElement(pChild);  	
	   pChild.Play(0); 
   }
   
    ////////////////////////////////////////////////////////
    // gestion de l'arrêt du groupe
    ////////////////////////////////////////////////////////
   protected void internalUnMap()
   { 
      super.internalUnMap();
      int vlen=iActifPlayers.size();
      if (isExclusif()){
         // The active child's index is kept only when it has no begin time (so it was chosen by
         // selection), the group is not a button and the parent is not navigable; otherwise any
         // stored index is removed.
         if (vlen>0 && isNotAButton() && iActifPlayers.elementAt(0).iBeginPref ==Integer .MAX_VALUE && (iParent==null || !((ExeElem)iParent).isNavExe())) {
        	 iOwnerDocument.m_MenuSelectedStates.put(getAttribute("ID"), new Integer(iChildren.indexOf((iActifPlayers.elementAt(0)))));
         }else{
    		 iOwnerDocument.m_MenuSelectedStates.remove(getAttribute("ID"));
    	 }   
      }     
      for (int vI=0;vI<vlen;vI++) {
    	  iActifPlayers.elementAt(vI).unMap();
      }
      iActifPlayers.removeAllElements();
      // Scene children are destroyed only after every active player has been unmapped.
      destroyScene(); 
   }
  
   //////////////////////////////////////////////////////////////////////////////
   // gestion des evenements pointeurs 
   /////////////////////////////////////////////////////////////////////////////
  
   protected boolean notifyPointerEvt(int p_evtCode,int p_x,int p_y){
	   boolean v_res=false;
	   if (hasChildNodes()){         
      // on parcours les enfants dans l'ordre inverse
	           ExeElem vChild ;
       		   int vSize=iChildren.size()-1;
       	       // Children get the event from last to first, and the first to accept it ends the
       	       // walk with true.
       	       for (int i=vSize;i>=0;i--) {
           		 vChild=(ExeElem)iChildren.item(i);
           		 if (vChild==null)	continue;
              	 v_res=vChild.notifyPointerEvt(p_evtCode , p_x, p_y);
              	 if (v_res) return true;
       		   }    
   	   }
   	   return false;
    }
    public void Destroy(){
       super.Destroy();
       if (iChildren!=null){
    	   iChildren.removeAllElements();
    	   iChildren=null;   	      
       }               
    }
   
}
