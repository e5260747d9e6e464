/*
 * Keeps the current document reference and a stack of the previous ones for back navigation.
 * addJmmDocRef pushes the current entry onto the stack before replacing it, and gobackJmmDocRef
 * pops the top entry back into current. destroy sets both to null, so this instance is not used
 * after that.
 */
package com.alvomex.android.browser.exedoc;

import java.util.Vector;

public class JmmNavigateManager {
	private 	Vector		 iJmmDocHistorics =new Vector();
	private JmmDocRef		 m_currDocRef;
	
	protected final void	addJmmDocRef(int p_type, String p_name){
      if(m_currDocRef != null) {
        iJmmDocHistorics.addElement(m_currDocRef);
      }
      m_currDocRef = new JmmDocRef(p_type, p_name);
    }

	void destroy(){
		if(iJmmDocHistorics != null) {
			iJmmDocHistorics.removeAllElements();
			iJmmDocHistorics =null;
		}
		m_currDocRef =null;
	}
	
	/**
	 * Looks at the entry back navigation would return to without removing it; returns null when
	 * the history is empty.
	 */
	protected final JmmDocRef getBackDocRef() {
		JmmDocRef v_res = null;
		int v_size = iJmmDocHistorics.size();
		if(v_size > 0) {
			v_res = (JmmDocRef)iJmmDocHistorics.elementAt(v_size - 1);
		}
		return v_res;
	}
	
	/**
	 * Needs addJmmDocRef to have been called at least once since construction or destroy.
	 */
	protected final int getCurrDocType(){
		return m_currDocRef.m_type;	
	}
	
	protected final String getCurrDocName(){
		return m_currDocRef.m_name;	
	}
	
	protected final int getHistoricSize() {
		return iJmmDocHistorics.size();
	}
	
	/**
	 * Returns true when the history is empty after the pop, or was already empty with nothing
	 * popped. For example, with two stored entries the first call returns false and the second
	 * returns true.
	 */
	boolean gobackJmmDocRef() {
	    boolean v_isEmpty = true;
	    int v_size = iJmmDocHistorics.size();
	    if(v_size > 0) {
	    	m_currDocRef = (JmmDocRef)iJmmDocHistorics.elementAt(v_size - 1);
	    	iJmmDocHistorics.removeElementAt(v_size - 1);
	    	v_isEmpty = iJmmDocHistorics.isEmpty();
	    }
	    return v_isEmpty;
	}	
}
