/*
 * One navigation-history entry: a type code, one of the three constants below, and a document
 * name.
 */
package com.alvomex.android.browser.exedoc;

/**
* 	Used to manage back navigation
* 
 */
public class JmmDocRef {
	protected static final int JAR_DOC_TYPE = 0;
	protected static final int RS_DOC_TYPE	= 1;
	protected static final int WEB_DOC_TYPE	= 2;
	
	protected int m_type;
	protected String m_name;	 // doc name
	
	JmmDocRef(int p_type, String p_name){
      	m_type = p_type;
      	m_name = p_name;
      }
}
