/*
 * Parses a spatial zone string "x,y,dx,dy,z" with an optional ",aapN" suffix into five
 * coordinates. Chosen values are scaled from the design size to the screen size by a bitmask, and
 * x/y are offset by a virtual-layer parent. The class also provides a containment test, a copy,
 * and treated/virtual flags.
 */
package com.alvomex.android.browser.exedoc;

import com.alvomex.android.browser.document.BaseElem;
import com.alvomex.android.browser.expr.Function;

public class SptElem
{
	public SptElem(ExeDocManager pOwner, String vAttrs, SptElem p_parentSE)
	{
		// Mask bits: 1 scales x, 2 scales y, 4 scales dx and 8 scales dy. The default 15 scales
		// all four, and ",aap5" scales only x and dx; everything after ",aap" must parse as an
		// integer.
		int vI = 0, v_isAutoAdpting=15; // Par defaut : tt (x, y, dx, dy)
		final int v_aaIdx ;
		
		if ((v_aaIdx=vAttrs.indexOf(AUTO_ADAPTING_PREFIX))!=-1){
			final String vAAList = vAttrs.substring(v_aaIdx+AUTO_ADAPTING_PREFIX.length());
			v_isAutoAdpting = Integer.parseInt(vAAList);
		}
		
		iAutoAdapting = v_isAutoAdpting;
		iCoords = new int[5];
		iOrgDim = new int[2];

		// Each of the first four fields must be followed by a comma, otherwise indexOf gives -1
		// and substring throws.
		vI = vAttrs.indexOf(',');
		iCoords[0] = getSptValue(pOwner,vAttrs.substring(0,vI));
		if ((v_isAutoAdpting&1) != 0)
			iCoords[0] = (2*(iCoords[0]*pOwner.m_screenW)+pOwner.iDesignW)/(2*pOwner.iDesignW);
		
		int vIOl = vI+1;
		vI = vAttrs.indexOf(',',vIOl);
		iCoords[1] = getSptValue(pOwner, vAttrs.substring(vIOl, vI));
		if ((v_isAutoAdpting&2) != 0)
			iCoords[1] = (2*(iCoords[1]*pOwner.m_screenH)+pOwner.iDesignH)/(2*pOwner.iDesignH);
		
		vIOl = vI+1;
		vI = vAttrs.indexOf(',',vIOl);
		iCoords[2] = getSptValue(pOwner, vAttrs.substring(vIOl ,vI));
		// iOrgDim keeps dx and dy as parsed, before any scaling.
		iOrgDim[0] = iCoords[2];
		if ((v_isAutoAdpting&4) != 0)
			iCoords[2] = (2*(iCoords[2]*pOwner.m_screenW)+pOwner.iDesignW)/(2*pOwner.iDesignW);
		
		vIOl = vI+1;
		vI = vAttrs.indexOf(',',vIOl);
		iCoords[3] = getSptValue(pOwner, vAttrs.substring(vIOl, vI));
		iOrgDim[1] = iCoords[3];
		if ((v_isAutoAdpting&8)!=0)
			iCoords[3] = (2*(iCoords[3]*pOwner.m_screenH)+pOwner.iDesignH)/(2*pOwner.iDesignH);

		vIOl = vI+1;
		vI = vAttrs.indexOf(',',vIOl);
		// The fifth field, z, is taken whether or not more text follows it, such as the ",aap"
		// suffix.
		if (vI == -1)
			iCoords[4] = Integer.parseInt(vAttrs.substring(vIOl));
		else
			iCoords[4] = Integer.parseInt(vAttrs.substring(vIOl, vI));
		//gerer l'heritage des zones spatiales des layers virtuelles
		if (p_parentSE != null && p_parentSE.isVirtualLayer()){
			final int[] v_parentCoords = p_parentSE.getCoords();
			iCoords[0] += v_parentCoords[0];
			iCoords[1] += v_parentCoords[1];
		}
	}

	
	
	public int[] getCoords()
	{	
		return iCoords;
	}

	public int[] getOrgDim()
	{	
		return iOrgDim;
	}

	public void setTreated(boolean p_value){
		m_isTraited = p_value;
	}
	
	
	public boolean getTreated(){
		return m_isTraited;
	}
	
	
	private int[] iCoords;
	private int[] iOrgDim;

	protected final void destroy(){
		iCoords = null;
		iOrgDim = null;
	}
	
	/**
	 * A plain integer is used as it is. Otherwise the text has its variables resolved by the first
	 * exe actor and is evaluated as an expression, then truncated to int; with no actor the result
	 * is 0.
	 */
	private int getSptValue(ExeDocManager pOwner,String pValue){
		int v_res = 0;
		try{
			v_res = Integer.parseInt(pValue);
		}catch(Exception ex){
		
			 final BaseElem vExecActor=pOwner.getFirstExeActorElem();
			 if ( vExecActor!=null )
			 {
				  pValue = vExecActor.resoluteVariable(pValue, null);
		
				  Function f = new Function(pValue,false);
				  v_res = (int)f.calculate();
				  f= null;
		     }
		}
		return v_res;
	}

	
	
	private boolean m_isTraited = false;
	
	private int iAutoAdapting;
	
	/**
	 * The copy gets its own arrays, so setX/setY on it leave the original alone, and both its
	 * flags start false.
	 */
	public SptElem copySptElem(){
		int v_size = iCoords.length ;
		final int[] v_Coords = new int[v_size];
		System.arraycopy( iCoords,0, v_Coords,0, v_size);
		
		v_size = iOrgDim.length ;
		final int[] v_OrgDim = new int[v_size];
		System.arraycopy( iOrgDim,0, v_OrgDim,0, v_size);
		
		return new SptElem(v_Coords ,v_OrgDim ,iAutoAdapting);
	}
	
	
	private SptElem (int[] p_Coords ,int[] p_iOrgDim ,int p_iAutoAdapting){
		iCoords = p_Coords;
		iOrgDim = p_iOrgDim;
		m_isTraited = false;
		_isVirtualLayer = false;
		iAutoAdapting = p_iAutoAdapting;
	}

	private final static String AUTO_ADAPTING_PREFIX = ",aap"; 

	public void setX(int p_x){
		iCoords[0] = p_x;
	}
	
	public void setY(int p_y){
		iCoords[1] = p_y;
	}
	
	/**
	 * Edges are inclusive: a zone at x=10 with dx=5 contains both 10 and 15.
	 */
	public boolean contain(int p_x, int p_y){
		if (p_x >= iCoords[0] && 
			p_x <= iCoords[0]+iCoords[2] &&
			p_y >= iCoords[1] &&
			p_y <= iCoords[1]+iCoords[3])
			return true;
		else 
			return false;
	}
	
	public void setVirtualLayer(){
		this._isVirtualLayer = true;
	}
	
	public boolean isVirtualLayer(){
		return this._isVirtualLayer;
	}
	
	private  boolean _isVirtualLayer = false;
}
