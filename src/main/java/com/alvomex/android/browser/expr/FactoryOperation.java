package com.alvomex.android.browser.expr;

public class FactoryOperation {
	
	
    private static final String CMP_OPTS[] = new String[] { "!=", "=", "<", ">", "<=", ">=" } ;
    private static final String LOG_OPTS[] = new String[] { "and", "or", "not", "xor"} ;
    		
    /**
     * A keyword counts only outside quoted text and not as part of a longer word.
     */
    protected static boolean isLogExpr( String p_expr ){
    	for( int i = 0; i < LOG_OPTS.length; i++ ){
    		if( indexOfWord( p_expr, LOG_OPTS[i] ) != -1 ){
    			return true;
    		}
    	}
    	return false;
    }

    /**
     * The first index of p_word outside quoted text with no letter on either side, or -1.
     */
    protected static int indexOfWord( String p_expr, String p_word ){
    	for( int i = 0; i < p_expr.length(); i++ ){
    		if( p_expr.charAt( i ) == '\'' ){
    			i = p_expr.indexOf( '\'', i + 1 );
    			if( i == -1 ) break;
    		}
    		else if( isWordAt( p_expr, p_word, i ) ){
    			return i;
    		}
    	}
    	return -1;
    }

    private static boolean isWordAt( String p_expr, String p_word, int p_index ){
    	int v_end = p_index + p_word.length();
    	return p_expr.startsWith( p_word, p_index )
    		&& ( p_index == 0 || !Character.isLetter( p_expr.charAt( p_index - 1 ) ) )
    		&& ( v_end == p_expr.length() || !Character.isLetter( p_expr.charAt( v_end ) ) );
    }
    
    protected static boolean isCmpExpr( String p_expr ){
    	for( int i = 0; i < CMP_OPTS.length; i++ ){
    		if( p_expr.indexOf( CMP_OPTS[i] ) != -1 ){
    			return true;
    		}
    	}
    	return false;
    }
    		
	private FactoryOperation(){
		// as static factory
	}
	
	/**
	 * Splits arithmetic at depth zero, lowest precedence first, so tighter operators end up deeper
	 * in the tree. "2*3+4" splits at '+' into "2*3" and "4". The last operator of the level is
	 * taken, so "2-3-4" splits into "2-3" and "4" and one level groups from the left.
	 */
	protected static final Operation getNextOperation( final String p_expr )
	throws RuntimeException {
		int      v_cnt    = 0;
		int      plus     = -1; // + 
		int      v_sub     = -1; // - 
		int      v_mul    = -1; // * 
		int      v_div    = -1; // / 
		int      v_mod    = -1; // % 
		int      v_size   = p_expr.length();
		
		for( int i = 0; i < v_size; i++ ){
			if( p_expr.charAt( i ) == '(' ){
				v_cnt++;
			}
			else if( p_expr.charAt( i) == ')' ){
				v_cnt--;
			}	
			else if( v_cnt == 0 ){
				if( p_expr.charAt( i) == '+' ){
					plus = i;
				}		
				else if( p_expr.charAt( i ) == '-' ){
					// A '-' first or directly after another operator is a sign, not subtraction:
					// in "3*-2" it belongs to "-2".
					if( i > 0 && "+-*/%".indexOf( p_expr.charAt( i-1 ) ) == -1 ){
						v_sub = i;
					}
				}	
				else if( p_expr.charAt( i) == '*' ){
					v_mul = i;
				}
				else if( p_expr.charAt( i) == '/' ){
					v_div = i;
				}
				else if( p_expr.charAt( i ) == '%' ){
					v_mod = i;
				}
			}
		}
		if( plus > v_sub ){
			return new OperationBasic( plus, Operation.PLUS );
		}
		else if( v_sub > -1 ){
			return new OperationBasic( v_sub, Operation.SUB );
		}
		if( v_mul > v_div && v_mul > v_mod ){
			return new OperationBasic( v_mul, Operation.MULT );
		}
		else if( v_div > v_mod ){
			return new OperationBasic( v_div, Operation.DIV );
		}
		else if( v_mod > -1 ){
			return new OperationBasic( v_mod, Operation.MOD );
		}
		// Reached when no operator lies at depth zero; NodeBranch catches this.
		throw new RuntimeException( "Unable to parse expression: " + p_expr );
	}
	
	/**
	 * Two-character operators advance i past their second character, so "<=" is not also recorded
	 * as '<' and '='. Returns null when nothing is found, and NodeBranch then falls back to
	 * arithmetic.
	 */
	protected static final Operation getNextCmpOperation( final String p_expr ){
		int      v_counter   = 0;
		int      v_lt        = -1; // <
		int      v_gt        = -1; // >
		int      v_eq        = -1; // =
		int      v_dif       = -1; // !=
		int      v_le        = -1; // <=
		int      v_ge        = -1; // >=
		int      v_size      = p_expr.length();
		
		for( int i = 0; i < v_size; i++ ){
			if( p_expr.charAt( i ) == '(' ){
				v_counter++;
			}
			else if( p_expr.charAt( i ) == ')' ){
				v_counter--;
			}
			else if( p_expr.charAt( i ) == '\'' ){
				i = p_expr.indexOf( '\'', i + 1 );
				if( i == -1 ) break;
			}
			else if( v_counter == 0 ){
				if( p_expr.charAt( i ) == '!' && p_expr.charAt(i+1) == '=' ){
					if( v_dif == -1 ){
						v_dif = i;
					}
					i++;
				}
				else if( p_expr.charAt( i ) == '<' && p_expr.charAt(i+1) == '=' ){
					if( v_le == -1 ){
						v_le = i;
					}
					i++;
				}
				else if( p_expr.charAt( i ) == '>' && p_expr.charAt(i+1) == '=' ){
					if( v_ge == -1 ){
						v_ge = i;
					}
					i++;
				}
				else if( p_expr.charAt( i ) == '<' ){
					if( v_lt == -1 ){
						v_lt = i;
					}
				}
				else if( p_expr.charAt( i ) == '>' ){
					if( v_gt == -1 ){
						v_gt = i;
					}
				}
				else if( p_expr.charAt( i ) == '=' ){
					if( v_eq == -1 ){
						v_eq = i;
					}
				}
			}
		}
		// Priority is <, >, =, !=, <=, >= regardless of position.
		if( v_lt > -1 ){
			return new OperationCmp( v_lt, Operation.LT );
		}
		else if( v_gt > -1 ){
			return new OperationCmp( v_gt, Operation.GT );
		}
		else if( v_eq  > -1 ){
			return new OperationCmp( v_eq, Operation.EQ );
		}
		else if( v_dif  > -1 ){
			return new OperationCmp( v_dif, Operation.DIF );
		}
		else if( v_le  > -1 ){
			return new OperationCmp( v_le, Operation.LE );
		}
		else if( v_ge  > -1 ){
			return new OperationCmp( v_ge, Operation.GE );
		}
		return null;
	}
	
	/**
	 * Keywords count as words outside quoted text. The rightmost of and/or/xor wins. In "x and y
	 * or z", and is at 2 and or at 8, so the split is at or. "not" is used only when no binary
	 * keyword qualifies.
	 */
	protected static final Operation getNextLogOperation( final String p_expr ){
		
		int      v_counter   = 0;
		int      v_and       = -1; // and
		int      v_or        = -1; // or
		int      v_not       = -1; // not
		int      v_xor       = -1; // xor
		int      v_size      = p_expr.length();
		
		for( int i = 0; i < v_size; i++ ){
			if( p_expr.charAt( i ) == '(' ){
				v_counter++;
			}
			else if( p_expr.charAt( i ) == ')' ){
				v_counter--;
			}
			else if( p_expr.charAt( i ) == '\'' ){
				i = p_expr.indexOf( '\'', i + 1 );
				if( i == -1 ) break;
			}
			else if( v_counter == 0 ){
				if( isWordAt( p_expr, "and", i ) ){
					v_and = i;
					i+=2;
				}
				else if( isWordAt( p_expr, "or", i ) ){
					v_or = i;
					i++;
				}
				else if( isWordAt( p_expr, "not", i ) ){
					if( v_not == -1 ){
						v_not = i;
					}
					i+=2;
				}
				else if( isWordAt( p_expr, "xor", i ) ){
					v_xor = i;
					i+=2;
				}
			}
		}
		
		if( v_and > -1 && v_and > v_or && v_and > v_xor ){
			return new OperationLog( v_and, Operation._AND );
		}
		else if( v_or > -1 && v_or > v_xor && v_or > v_and ){
			return new OperationLog( v_or, Operation._OR );
		}
		else if( v_xor > -1 && v_xor > v_or && v_xor > v_and ){
			return new OperationLog( v_xor, Operation._XOR );
		}
		else if( v_not  > -1 ){
			return new OperationLog( v_not, Operation._NOT );
		}
		return null;
	}

}
