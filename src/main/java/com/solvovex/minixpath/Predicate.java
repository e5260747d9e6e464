package com.solvovex.minixpath;

import com.solvovex.kdom.Element;

import java.util.Vector;

/**
 * Class which handles predicates.
 *
 */
public class Predicate {
	
	private static final String  CONTAINS_STR_FUNC   = "contains(";  //$NON-NLS-1$
	private static final String  LOWERCASE_STR_FUNC  = "lower-case("; //$NON-NLS-1$
	private static final String  UPPERCASE_STR_FUNC  = "upper-case("; //$NON-NLS-1$
	private static final String  SUBSTRING_STR_FUNC  = "substring("; //$NON-NLS-1$
	
	private static final int NO_FUNC_ID              = 0;
	private static final int LOWERCASE_STR_FUNC_ID   = 1;
	private static final int UPPERCASE_STR_FUNC_ID   = 2;
	private static final int SUBSTRING_STR_FUNC_ID   = 3;
	
    /**
     * This method does a  XPath predicate expression.
     * A predicate is used to find a specific node.
     *
     * @param p_vInNodeSet
     * the input node set.
     * @param p_predicateExpr
     * the the predicate.
     *
     * @return A vector which contains the result nodes.
     */
    protected final Vector doPredicate(Vector p_vInNodeSet,
            String p_predicateExpr){
        // A null or empty expression returns the input vector itself. Any other expression empties
        // the input and returns a new vector.
        Vector v_vResultSet = null;
        int v_iNodeIndex = -1;
        if ((p_predicateExpr != null) &&
                (p_predicateExpr.length()>0)){
            v_vResultSet = new Vector();
            try{
                // Positions are 1-based: "[2]" selects index 1. Non-numeric text and "0" both give
                // -1 and fall through to the comparison branch.
                v_iNodeIndex = Integer.parseInt(p_predicateExpr.trim())-1;
            }catch(NumberFormatException nfe){
                v_iNodeIndex = -1;
            }
            if (v_iNodeIndex!=-1){ //[n] predicate
                // An out-of-range position yields an empty result, not an error.
                if ((v_iNodeIndex>=0) && (v_iNodeIndex<p_vInNodeSet.size())){
                    v_vResultSet.addElement(p_vInNodeSet.elementAt(v_iNodeIndex));
                }
            }else{ //other predicate type
                String operation = null;
                int index = -1;
                p_predicateExpr = p_predicateExpr.trim();
                Member member1 = null;
                Member member2 = null;
                // Splits at the first comma and drops the final character as the closing
                // parenthesis: "contains(@name,'ab')" gives "@name" and "'ab'".
                if (p_predicateExpr.startsWith(CONTAINS_STR_FUNC)){
                	operation = CONTAINS_STR_FUNC;
                	index = p_predicateExpr.indexOf(',');
                	if (index!=-1){
                		member1 = new  Member(p_predicateExpr.substring(CONTAINS_STR_FUNC.length(), index).trim());
                		member2 = new  Member(p_predicateExpr.substring(index+1, p_predicateExpr.length()-1).trim());
                	}
                } else {
                	int v_offset = 1;
	                // "!=" is tested before "=", because "=" also matches inside "!=" and would
	                // leave "!" in the left member. v_offset 2 skips both characters.
	                if ((index = p_predicateExpr.indexOf("!=")) != -1) { //$NON-NLS-1$
	                     operation = "!="; //$NON-NLS-1$
	                     v_offset = 2;
	                 }else if ((index = p_predicateExpr.indexOf("=")) != -1) { //$NON-NLS-1$
	                     operation = "="; //$NON-NLS-1$
	                 }else if ((index = p_predicateExpr.indexOf("<")) != -1) { //$NON-NLS-1$
	                     operation = "<"; //$NON-NLS-1$
	                 }else if ((index = p_predicateExpr.indexOf(">")) != -1) { //$NON-NLS-1$
	                     operation = ">"; //$NON-NLS-1$
	                 }
	                 if (index != -1){
	                     member1 = new Member(p_predicateExpr.substring(0,index).trim());
	                     member2 = new Member(p_predicateExpr.substring(index + v_offset).trim());
	                 }
                }
                 // When no operator is found both members stay null and the result is empty.
                 if ((member1 != null) && (member2 != null)){
                     Object obj = null;
                     String v_member2Value = null;
                     int v_size = p_vInNodeSet.size();
                     for(int i=0;i<v_size;i++){
                    	 obj = p_vInNodeSet.elementAt(i);
                    	 if (operation.equals("!=")) { //$NON-NLS-1$
                             if (member1.eval(obj).equals(member2.eval(obj))){
                                 continue; //not to be added
                             }
                         } else if (operation.equals("=")) { //$NON-NLS-1$
                             if (!member1.eval(obj).equals(member2.eval(obj))){
                                 continue; //not to be added
                             }
                         } else if (operation.equals(">")) { //$NON-NLS-1$
                             // Comparison is on strings, so "10" is below "9".
                             if ((member1.eval(obj).compareTo(member2.eval(obj)))<=0){
                                 continue; //not to be added
                             }
                         } else if (operation.equals("<")) { //$NON-NLS-1$
                             if ((member1.eval(obj).compareTo(member2.eval(obj)))>=0){
                                 continue; //not to be added
                             }
                         }else if (operation.equals(CONTAINS_STR_FUNC)){
                        	 v_member2Value = member2.eval(obj);
                        	 // An empty search string matches every node.
                        	 if (!v_member2Value.equals("") && (member1.eval(obj).indexOf(v_member2Value)==-1)){ //$NON-NLS-1$
                        		 continue;
                        	 }
                         }
                         v_vResultSet.addElement(obj);
                    }
                 }
            }
            // The input vector is emptied, so callers must not reuse it.
            p_vInNodeSet.removeAllElements();
            p_vInNodeSet = null;
        }else{
            v_vResultSet = p_vInNodeSet;
        }
        return v_vResultSet;
    }

    /**
     * Class used to extract possible predicate expression.
     * Predicate expression can be:
     * - XPath expression
     * - literal
     * - fonction which ahndles string.
     *
     */
    class Member {
        private String m;
        private String attribute = null;
        private int m_funcID;
        private String m_optAgrs;

        /**
         * Constructor of Member
         * @param op
         * a string which contains either a expression or a string literal.
         *
         */
        Member(String op) {
            // The function wrapper is stripped first and applied after eval. Quoted text becomes a
            // literal without quotes, "@x" reads attribute x, "." reads the text content, and
            // anything else is literal text.
            op = functionParser(op);
            m = op;
            if (op.startsWith("'") && op.endsWith("'")) { //$NON-NLS-1$ //$NON-NLS-2$
                m = op.substring(1,op.length()-1);
            } else if (op.startsWith("@")) { //$NON-NLS-1$
                attribute = op.substring(1);
            } else if (op.equals(".")) { //$NON-NLS-1$
            	attribute = m;
            }

        }

        /**
         * This method evaluates a predicate expression
         * @param obj
         * evaluates a predicate expression
         * @return the result of predicate expression in a string format.
         *
         */
        protected String eval(Object obj) {
            String v_res;
            if(attribute == null) {
                v_res = m;
            } else {
            	if ((obj instanceof Element)){
            		Element element = (Element) obj;
            		if(attribute.equals(".")) { //$NON-NLS-1$
            			v_res = element.getTextContent();
            		} else {
            			v_res = element.getAttributeValue("", attribute); //$NON-NLS-1$
            		}
            		// A missing attribute or text evaluates to "", as does any node that is not an
            		// Element.
            		v_res = (v_res == null) ? "" : v_res; //$NON-NLS-1$
            	}else{
            		v_res = ""; //$NON-NLS-1$
            	}
            }
            
            switch(m_funcID){
            case LOWERCASE_STR_FUNC_ID:
          	  v_res = v_res.toLowerCase();
          	  break;	
            case UPPERCASE_STR_FUNC_ID:
          	  v_res = v_res.toUpperCase();
          	  break;
            case SUBSTRING_STR_FUNC_ID:
          	  v_res = doSubString(v_res);
          	  break;
            default:
          	  break;
            }
            return v_res;
        }
        
        /**
         * This method aims to do a substring.
         * @param p_string
         * the string to parse.
         * @return
         * the substring parsed.
         */
        private String doSubString(String p_string){
      	  if (m_optAgrs!=null){ //substring
      		  try{
      			  int v_index = m_optAgrs.indexOf(',');
      			  if (v_index!=-1){
      				  // Start is 1-based and the second number is a length: substring(@x,2,3) on
      				  // "abcdef" gives "bcd". parseInt rejects padded numbers such as " 2". Any
      				  // failure leaves the string unchanged.
      				  int v_index1 = Integer.parseInt(m_optAgrs.substring(0, v_index))-1;
      				  int v_index2 = v_index1 + Integer.parseInt(m_optAgrs.substring(v_index+1))  ;
      				  p_string = p_string.substring(v_index1, Math.min(v_index2, p_string.length()));
      			  }else{
      				  v_index = Integer.parseInt(m_optAgrs) - 1;
      				  p_string = p_string.substring(v_index);
      			  }
      		  }catch(Exception ex){
      			ex.printStackTrace();
      		  }
      	  }
      	  return p_string;
        }
        
        /**
         * This function parses a string function call and keeps its argument.
         * @param p_op
         * @return the expression.
         */
        private String functionParser(String p_op){
        	if (p_op.startsWith(LOWERCASE_STR_FUNC)){
        		m_funcID = LOWERCASE_STR_FUNC_ID;
        		// The last character is taken to be the closing parenthesis.
        		p_op = p_op.substring(LOWERCASE_STR_FUNC.length(), p_op.length()-1);
        	}else if (p_op.startsWith(UPPERCASE_STR_FUNC)){
        		m_funcID = UPPERCASE_STR_FUNC_ID;
        		p_op = p_op.substring(UPPERCASE_STR_FUNC.length(), p_op.length()-1);
        	}else if (p_op.startsWith(SUBSTRING_STR_FUNC)){
        		m_funcID = SUBSTRING_STR_FUNC_ID;
        		p_op = p_op.substring(SUBSTRING_STR_FUNC.length(), p_op.length()-1);
        		int v_index = p_op.indexOf(',');
        		// For "@x,2,3" this keeps "2,3" as the arguments and "@x" as the operand.
        		m_optAgrs = p_op.substring(v_index+1);
        		p_op = p_op.substring(0, v_index);
        	}
        	return p_op;
        }
    }
}
