/*
 * Holds one named attribute and its text value; getIntValue parses it as a decimal integer and
 * yields Integer.MAX_VALUE when parsing fails.
 */
package com.alvomex.android.browser.document;

public class AttrNode extends BaseNode {
	protected String	iStringValue	= "";

	// Specified iName
	public AttrNode(final BaseElem pOwner, final String pName) {
	    iName = pName;
    }
	
	public int getIntValue(){
		try{
			return Integer.parseInt(iStringValue);
		}catch(NumberFormatException pE){
			return Integer.MAX_VALUE;
		}
	}

	public String getNodeValue(){
		return iStringValue;
	}
	
	public final void Destroy() {
	    iStringValue = null;
	    iName = null;
    }
	
}
