package com.solvovex.minixpath;

import com.solvovex.kdom.Node;

import java.util.ArrayList;
import java.util.Vector;

/**
 * This class is used to handle Xpath expression.
 */
public class XPathExpression {
    /**
     * All working state is local to evalXPathExpression, so one shared instance serves every
     * caller.
     */
    private static final XPathExpression m_xpathExpr = new XPathExpression();

    /**
     * This class does a XPATH parsing of p_expression.
     * More info on XPATH syntax on http://www.w3.org/TR/xpath
     * W3C syntax is not fully covered. Only a subset is handle => http://www.w3schools.com/Xpath/default.asp
     * 
     * @param p_startNode
     * Node where the parsing may start.
     * @param p_expression
     * The expression to evaluate.
     * @return  A vector contains the set of nodes which matches with the expression.
     */
    public Vector evalXPathExpression(Node p_startNode, String p_expression) {
        Vector v_resultNodeSet = null;
        int size=-1;
        int j=0;
        try {        	
	            int v_startIndex;
	            int v_endIndex;
	            int k;
	            int l;
	            ArrayList<String> v_xpathElems = new ArrayList<String>();
				
				// A single leading "/" becomes its own "/" step. "//" is left in place so the
				// descendant marker stays joined to the name that follows.
				if (!p_expression.startsWith("//") && (p_expression.startsWith("/"))){ //$NON-NLS-1$ //$NON-NLS-2$
	           		v_xpathElems.add("/"); //$NON-NLS-1$
	           		p_expression = p_expression.substring(1);
	            }
				v_endIndex   = 0;
				
				v_startIndex = 0;

				// Splits into steps on "/": "/a/b" gives "/", "a", "b", and "a//b" gives "a",
				// "//b". An empty expression yields no steps, so the start node is returned.
				while((v_startIndex < p_expression.length()) && (v_endIndex != -1)) {
					v_endIndex = p_expression.indexOf("/", v_startIndex); //$NON-NLS-1$
					if(v_endIndex == v_startIndex) {
						if(v_startIndex > 0) {
							--v_startIndex;
						} else if(v_endIndex == 0) {
							++v_endIndex;
						}
						v_endIndex = p_expression.indexOf("/", v_endIndex + 1); //$NON-NLS-1$
						v_xpathElems.add(p_expression.substring(v_startIndex, v_endIndex != -1 ? v_endIndex : p_expression.length()));
					} else {
			 			v_xpathElems.add(p_expression.substring(v_startIndex, v_endIndex != -1 ? v_endIndex : p_expression.length()));
					}

					v_startIndex= v_endIndex + 1;

				}
	            v_resultNodeSet = new Vector();

	            v_resultNodeSet.addElement(p_startNode);
	            XPathLocationStep locationStep = new XPathLocationStep();
	            size = v_xpathElems.size() ;
	            Vector v_tempRes = new Vector();
	            Vector v_iresNodeSet;
	            // Each step runs on every node of the current set. Results collect in v_tempRes
	            // and are copied back afterwards, so a step never reads the set it is filling.
	            for(j=0;j< size;j++){
	            	locationStep.parseLocationStep(v_xpathElems.get(j) );
		          	for(k=0;k<v_resultNodeSet.size();k++){
		          		v_iresNodeSet = locationStep.getResult((Node) v_resultNodeSet.elementAt(k));
		          	 	if (v_iresNodeSet != null){
		          	 		for(l=0;l<v_iresNodeSet.size();l++){
		          	 			v_tempRes.addElement(v_iresNodeSet.elementAt(l));
		          	 		}
		          	 		v_iresNodeSet.removeAllElements();
		          	 		v_iresNodeSet = null;
		          	 	}
		          	}
		          	v_resultNodeSet.removeAllElements();
		          	for(l=0;l<v_tempRes.size();l++){
		  	 			v_resultNodeSet.addElement(v_tempRes.elementAt(l));
		  	 		}
		          	v_tempRes.removeAllElements();
	            }
	            v_xpathElems.clear();
	            locationStep.destroy();
	            locationStep = null;
        }catch (Exception e){
        	// Any exception, a null expression included, returns null rather than a partial set.
        	v_resultNodeSet = null;
        	System.err.println("ERROR: p_expression= " + p_expression + //$NON-NLS-1$
        			" size=" + size); //$NON-NLS-1$
            e.printStackTrace();
        }
        return v_resultNodeSet;
    }

    public static XPathExpression getInstance() {
        return m_xpathExpr;
    }

}
