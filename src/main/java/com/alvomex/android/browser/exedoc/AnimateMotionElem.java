/*
 * Animates a two-dimensional position. Values are "x,y" pairs, scaled from design size to screen
 * size and stored in m_PosList. An optional curveCtrlPoints attribute gives four scaled numbers
 * per interval, stored in m_CtrlPts. getPositionAt finds the interval with getTimeIndex, then
 * either interpolates x and y linearly or follows a cubic Bezier curve from one key position to
 * the next.
 */
package com.alvomex.android.browser.exedoc;

import java.util.Vector;

public class AnimateMotionElem extends AnimateElem{
	private float[][] m_PosList;
	private float[][] m_CtrlPts;

	protected AnimateMotionElem(ExeDocManager pOwner) {
		super(pOwner, "AnimateMotion");

	}

	/**
	 * Values must have been parsed first, otherwise m_PosList is null.
	 */
	public float[] getLastPos(){
		return m_PosList[m_PosList.length-1];
	}

	protected void setValueWS(Vector p_list){
		int 	v_size = p_list.size();
		int 	v_idx;
		m_PosList = new float[v_size][2];

		for( int i=0; i < v_size; i++ ) {
			String 	v_strValue= (String)p_list.elementAt(i);
			// With no comma, indexOf gives -1: the x substring throws and x becomes 0, while
			// substring(0) parses the whole token as y.
			v_idx = v_strValue.indexOf(',');
			// X coordinate
			try {    
				m_PosList[i][0] = ( Integer.parseInt( v_strValue.substring(0, v_idx) )
						* this.iOwnerDocument.m_screenW
						/ this.iOwnerDocument.iDesignW );
			} catch( Exception ex ) {
				m_PosList[i][0] = 0 ; 
			}
			// Y coordinate
			try {    
				m_PosList[i][1] = ( Integer.parseInt( v_strValue.substring(v_idx+1) ) 
						* this.iOwnerDocument.m_screenH
						/this.iOwnerDocument.iDesignH );
			} catch( Exception ex ) {
				m_PosList[i][1] = 0;
			}    
		}//end for
	}//end setValueWS();

	/**
	 * In DISCRETE mode, and past the last key time, this returns a row of m_PosList itself, so
	 * callers must not modify it.
	 * Modes not handled return {0, 0}.
	 */
	public float[] getPositionAt(float p_factor){

		float[]	vValue = new float[2];
		int vIndexTime = getTimeIndex(p_factor);

		switch(iCalculMode){
		case DISCRETE:
			vValue = m_PosList[vIndexTime-1];
			break;
		case LINEAR:
		case PACED:
			// Past the last key time the last position is held.
			if (vIndexTime >= iListKeyTimes.length) {
				vValue = m_PosList[vIndexTime-1];
				break;
			}
			float [] vX1X2 = { iListKeyTimes[vIndexTime-1], iListKeyTimes[vIndexTime]  };
			if (m_CtrlPts == null) {
				float[] vY1Y2 = { m_PosList[vIndexTime-1][0],m_PosList[vIndexTime][0] };
				vValue[0] =  linearFonction(p_factor, vX1X2, vY1Y2) ;
				// The same two-element array is reused for the y pair once x is computed.
				vY1Y2[0] = m_PosList[vIndexTime-1][1];
				vY1Y2[1] = m_PosList[vIndexTime][1];
				vValue[1] =  linearFonction(p_factor, vX1X2, vY1Y2) ;
			} else { // Bezier curve
				// The local parameter runs from 0 at the interval start to 1 at its end; row
				// vIndexTime-1 of m_CtrlPts holds this interval's two control points.
				double vTime =    ( p_factor -vX1X2[0] ) / ( vX1X2[1]-vX1X2[0]  ) ;
				float [] v_ctrPt1 = { m_CtrlPts[ vIndexTime-1 ][0],m_CtrlPts[ vIndexTime-1 ][1] };
				float [] v_ctrPt2 = { m_CtrlPts[ vIndexTime-1 ][2],m_CtrlPts[ vIndexTime-1 ][3] };
				bezierCurveFunction(m_PosList[vIndexTime-1] , v_ctrPt1,  v_ctrPt2 , m_PosList[vIndexTime],  
						vTime, vValue);
			}
			break;
		default:// SPLINE UNKOWN
			break;
		}	
		return vValue;
	}

	private void bezierCurveFunction(float[] pPt1, float[] pPtOut, 
			float[] pPointIn, float[] pPt2,  double pTime, float[] p_value){
		// Cubic Bernstein weights. At pTime 0.5 they are 0.125, 0.375, 0.375 and 0.125, and for
		// any pTime they sum to 1. The results are truncated to whole numbers.
		double tt = 1.0f -  pTime;
		double w1 = tt*tt*tt;
		double w2 = 3.0f * tt*tt * pTime;
		double w3 = 3.0f * pTime*pTime *tt;
		double w4 = pTime*pTime*pTime;

		p_value[0] = (int)(w1 * pPt1[0]
		                               + w2 * pPtOut[0]
		                                             + w3 * pPointIn[0]
		                                                             + w4 * pPt2[0]);
		p_value[1] = (int)(   w1 * pPt1[1]
		                                  + w2 * pPtOut[1]
		                                                + w3 * pPointIn[1]
		                                                                + w4 * pPt2[1]  );
	}

	protected final void setCtrlValues(String p_StrCtrlPt){
		// An empty string leaves m_CtrlPts unchanged.
		if(! p_StrCtrlPt.equals("")){
			Vector v_list = parseValues(p_StrCtrlPt);
			try{
				// Numbers past the last full group of four are ignored, so "10 20 30 40 50" yields
				// one row.
				int vSize = v_list.size()/4;
				m_CtrlPts = new float[vSize][4];
				for(int i=0; i<vSize ; i++ ){
					for(int j=0 ; j<4; j++ ){
						if( (j == 0) || (j==2) ){//X
							m_CtrlPts[i][j] = ( Integer.parseInt( (String)v_list.elementAt(i*4+j) ) 
									* this.iOwnerDocument.m_screenW / this.iOwnerDocument.iDesignW );
						}else{//Y
							m_CtrlPts[i][j] = ( Integer.parseInt( (String)v_list.elementAt(i*4+j) ) 
									* this.iOwnerDocument.m_screenH / this.iOwnerDocument.iDesignH );
						}	
					}
				}
			}catch(Exception e){
				e.printStackTrace();
				// Any parse failure drops all control points, so motion falls back to straight
				// lines.
				m_CtrlPts = null;
			}
		}else{
			//It's a straight line curve...
			return ;
		}
	}

	public void Destroy() {
		super.Destroy();
		m_CtrlPts = null;
		m_PosList= null;
	}
}
