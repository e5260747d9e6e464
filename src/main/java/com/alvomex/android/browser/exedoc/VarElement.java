package com.alvomex.android.browser.exedoc;

import android.util.Log;

import com.alvomex.android.browser.database.JmmDocDatabaseMgr;

import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

/**
 * A document variable of string, password or number type. It notifies its users when modified,
 * re-evaluates itself when a variable it uses changes, and may be kept in the database when
 * persistent.
 */
public class VarElement extends MediaElem implements IUserVars
{
	private static final String TAG="VarElement";
	
	// types of time the Var inform doc that it has been modified.
	public static final int NO_TYPE_MODIF = -1;
	public static final int TEXT_INPUT_MODIF = 0;
	public static final int EVENT_BEHAVIOUR_MODIF = 1;
	//-----------------------------------------------------------------------------
	/**
	 * Name of the record store containing persistent variables.
	 */
	private static final String PERSISTENT_VARS_RS_NAME = "Persistent_vars_rs_name";
	/**
	 * Separator between the name and the value of persistent variables.
     */
	private static final String PERSIS_NAME_VALUE_SEP = "::=";
	private static final String PERSISTENT_TYPE = "persistent";
	/**
	 * Table of Persistent System Variables : it contains app sys var : 
	 * the app id on device for example.
	 * Each variable is identified by its name.
	 */
	private static Hashtable PERSISTENT_VARS ;
	
	/**
	 * Creates the table before any static GetStrValueOfAppSysVar call. Its content is held in
	 * memory only.
	 */
	static
	{   initPersistantVars();  }
	
	private static void initPersistantVars()
    {
        PERSISTENT_VARS = new Hashtable();
    }

    //-----------------------------------------------------------------------------
	/**
	 * save the persistent variables into the record store.
	 */
	protected static final void savePersistentVars()
	{
	}

	
	//-----------------------------------------------------------------------------
	private synchronized void _storeVar()
	{
		if ( isPersistent)
		{
			// m_persistentId is set by setVarScope. The value is written as bytes of the default
			// charset, matching the new String read in setVarScope.
			if ( m_persistentId >= 0 )
			{
				JmmDocDatabaseMgr v_jmmDocDBMgr = JmmDocDatabaseMgr.sharedMgr();
				v_jmmDocDBMgr.openW();				
				String v_currValue = getAttribute(VALUE_ATTR_NAME);
				
				v_jmmDocDBMgr.setBlobDataForVar(m_persistentId, v_currValue.getBytes());
				
				Log.d(TAG, "<< _storeVar ID="+getAttribute("ID"));
			}
			else
			{
				Log.e(TAG, " m_persistentId is -1");
			}
		}

	}
	
	//-----------------------------------------------------------------------------
	public static final String GetStrValueOfAppSysVar(String p_varName)
	{
		// Only SYS_APP_ID_ON_DEVICE is created on a miss. Other absent names return null.
		String v_value = (String)PERSISTENT_VARS.get(p_varName);

		if (v_value == null)
		{
			if (p_varName.equals(SysVarsManager.SYS_APP_ID_ON_DEVICE))
			{
				Random generator = new Random();
				generator.setSeed(System.currentTimeMillis());// init the seed with current date-time
				// Three signed random ints, e.g. "J2ME/CLDC-12--5-7". Cached so later reads in
				// this process return the same id.
				v_value = "J2ME/CLDC-"+generator.nextInt()+"-"+generator.nextInt()+"-"+generator.nextInt();
				PERSISTENT_VARS.put(p_varName, v_value);
			}
		}
		return v_value;
	}

	//-----------------------------------------------------------------------------
	private static final int VAR_STRING_TYPE = 0x00;
	private static final int VAR_NUMBER_TYPE = 0x01;
	protected static final int VAR_STRING_PWD_TYPE = 0x02;
	 
	protected static final int VAR_CONCAT_OPT = 0x00;
	protected static final int VAR_REPLACE_OPT = 0x01;
	protected static final int VAR_CUT_LAST_CHAR_OPT = 0x02;
	
	// list of the object variable
	private Vector<IUserVars> i_VarUsers = new Vector<IUserVars>(2);
	
	// table of users-reg of the Variable
	private Vector<Vector<IUserVars>> m_regUserVarList;


	 /**
	  * When persistent, id in the table "DOC_VAR" of the local VAR. -1 otherwise
	  */
	  private int m_persistentId = -1;
	  
	/** 
	* Create a Var element of the given document.
	*/
	protected VarElement(ExeDocManager pOwner) 
	{ 
		super( pOwner,"Var");
	}
	
	//-----------------------------------------------------------------------------
	/**
     * regist the given user of the variable : when the variable is modified
     * it will be notified by its usedVariableModified method.
     */
	public void addVarUser(IUserVars pVarUser)
    {
        if (!i_VarUsers.contains(pVarUser))
        {
            i_VarUsers.addElement(pVarUser);
            // The user gets the list back so it can remove itself on destroy.
            pVarUser.registedToUserVarsList(i_VarUsers); 
        }
    }

	private boolean isPersistent = false;

	private static final String VALUE_ATTR_NAME = "value";
	
	//---------------------------------------------------------------------	
	/**
	 * Parse the given option and modify the variable with it.
	 */
   	private void doVarModify_del( String pOpt, String pValue, int p_modifNative)
	{
		int vOpt = -1;
		try
		{
			vOpt = Integer.parseInt(pOpt);
		}
		catch (NumberFormatException pE)
		{
			// An unparsable option becomes -1, which matches no case: the value is unchanged but
			// users are still notified.
			vOpt = -1;
		}
		doVarModify(vOpt, pValue, p_modifNative);
	}

	// operations on numeric variables
	private static final int VAR_SUB_OPT = 10;
	private static final int VAR_PLUS_OPT = 11;
	private static final int VAR_SET_OPT = 12;
	
	//---------------------------------------------------------------------	
	/**
	 * Update the Variable value with the given parameters.
	 * Notify grahpical Object that IUser change.
	 */
	public void doVarModify(int vOpt, String pValue, int p_modifNative)
	{
		// Types other than string, password or number skip modification and only notify.
		int vVarType = getIntAttribute("type");
		String v_currValue = getAttribute(VALUE_ATTR_NAME);
		if ((vVarType == VAR_STRING_TYPE) || (vVarType == VAR_STRING_PWD_TYPE)) 
		{
			// update the value of the variable reference present in pValue parameter.
			pValue = getUpdateText(pValue,null, null);
			// String options are 0–2 and number options 10–12, so an option of the other type
			// leaves the value unchanged.
			switch (vOpt)
			{
				case VAR_CONCAT_OPT :
					setAttribute(VALUE_ATTR_NAME, (v_currValue + pValue));
					break;
				case VAR_REPLACE_OPT :
					 setAttribute(VALUE_ATTR_NAME, pValue);				 
					break;
				case VAR_CUT_LAST_CHAR_OPT :
				{
					int v_size = v_currValue.length();
					// Cutting an empty value leaves it unchanged.
					if (v_size > 0)
						setAttribute(VALUE_ATTR_NAME, (v_currValue.substring(0, v_size - 1)));
				}
					break;
				default : ;
			}
		}
		else if (vVarType == VAR_NUMBER_TYPE) 
		{
			// Text input stores the raw text without arithmetic.
			if (p_modifNative != TEXT_INPUT_MODIF)
			{
				int v_currentInt = 0;
				long v_valueInt = 0;
				try{
					// A non-numeric or out-of-int-range current value counts as 0.
					v_currentInt = Integer.parseInt(v_currValue);
				} catch (NumberFormatException pE){
					v_currentInt = 0;
				}
				// long arithmetic: "2147483647" plus 1 gives "2147483648", which the next parseInt
				// treats as 0.
				v_valueInt = resolveExpr(pValue);
				switch (vOpt)
				{ //  Numerical variable
					case VAR_SUB_OPT : // $-=
						setAttribute(VALUE_ATTR_NAME,String.valueOf(v_currentInt - v_valueInt));
						break;
					case VAR_PLUS_OPT : // $+=
						setAttribute(VALUE_ATTR_NAME,String.valueOf(v_currentInt + v_valueInt));
						break;
					case VAR_SET_OPT : // $=
						setAttribute(VALUE_ATTR_NAME,String.valueOf(v_valueInt));
						break;
					default :;
				}
			}
			else
				setAttribute(VALUE_ATTR_NAME,pValue);
		}
		// Users are notified even when the value did not change.
		notifyVarModifed();
	}
	
	//---------------------------------------------------------------------
	/**
     * Set the scope (by defaut variable is volatile) of the variable :<br> 
     * a variable could be persistent. :<br>
     *  = > its value will be kept between sessions
     *  
     * @param p_scope : the scope name ("persistent" now),
	 * if the p_scope parameter is different from current used scopes, nothing is done
	 */
	protected final void setVarScope(String p_scope)
	{
		// Scopes other than "persistent" are ignored.
		if (p_scope.equals(PERSISTENT_TYPE))
		{			
			String v_varID = getAttribute("ID");
			int v_VarType = getIntAttribute("type");
        	
			isPersistent = true;
        	
			JmmDocDatabaseMgr v_jmmDocDBMgr = JmmDocDatabaseMgr.sharedMgr();
			v_jmmDocDBMgr.openW();        	
			m_persistentId = v_jmmDocDBMgr.getIdOfVarOfDoc(iOwnerDocument.getDocId(), v_varID);
			// If Id is egal to -1 it mean that Var has never been stock in this doc.
			if (m_persistentId == -1)
			{
				// -1 means no row yet for this document and ID, so a row is inserted and the
				// current value is kept.
				m_persistentId = (int) v_jmmDocDBMgr.insertVarOfDoc(iOwnerDocument.getDocId(), v_varID, v_VarType);
			}
			else
			{
				// load the content
				byte [] v_blodData = v_jmmDocDBMgr.getBlobVarData(m_persistentId);
				if (v_blodData != null)
				{
					String v_strValue = new String(v_blodData);
					// An empty stored value does not override the current value.
					if (v_strValue != null && !v_strValue.equals(""))
					{
						setAttribute(VALUE_ATTR_NAME, v_strValue);
					}
				}
			}
		}		
	}

	//---------------------------------------------------------------------
	/**
	 * Notifiy user that the variable has been modifed.
	 */
	private void notifyVarModifed()
	{
		IUserVars v_elem;
		// Loop among users and trace that vars has been modifed.
		int v_size = i_VarUsers.size()-1;
		// The loop walks backwards so removals do not skip users.
		for (int i=v_size; i>=0; i--)
		{
			try
			{
				v_elem = i_VarUsers.elementAt(i);
				if (!v_elem.usedVariableModified())
					i_VarUsers.removeElementAt(i);
			}catch (NullPointerException ex)
			{
				// A NullPointerException drops the user. Other exceptions keep it registered.
				ex.printStackTrace();
				// Delete null pointer   
				i_VarUsers.removeElementAt(i);
			}catch (Exception ex)
			{
				ex.printStackTrace();
			}
		} // end loop
		// repaint the screen
		iOwnerDocument.m_ExeCanvas.repaint();
		// Store Value if param store is true
		if ( isPersistent )
		{
	        // The database write runs on its own thread so notification does not wait for it.
	        Thread v_storeVarTh = new Thread(new Runnable() { public void run() 
		        {
		        	try{
					_storeVar();
					}catch (Exception e){
						e.printStackTrace();
					}
		        } }  );
	        v_storeVarTh.setName("JmmPersistanceVariable");
	        v_storeVarTh.start();
		}
	} // end method notifyVarModifed
	
	//---------------------------------------------------------------------
	/**
	 * Destroy this <code>VarElement</code> and my is attributes.
	 */
   	public void Destroy()
   	{
		// Only an attached variable stores its final value, synchronously, and destroys its base
		// part.
		if (iParent != null)
		{
			if (isPersistent)
				_storeVar();
			super.Destroy();
		}
        if (m_regUserVarList != null)
        {
        	// Removes this variable from every user list it joined, so those variables stop
        	// notifying it.
        	for (int i = 0; i< m_regUserVarList.size(); i++)
        	{
        		m_regUserVarList.elementAt(i).removeElement(this);
        	}
        	m_regUserVarList.removeAllElements();
        	m_regUserVarList = null;
        	
       }
      }
	//-----------------------------------------------------------------------------
	protected final void initVariable()
	{
		String initValue = getAttribute("initValue");
		int vVarType = getIntAttribute("type");
        if ((vVarType == VAR_STRING_TYPE) ||
            (vVarType == VAR_STRING_PWD_TYPE)) 
        {
        	initValue = getUpdateText(initValue, this, null);
        }
        else if (vVarType == VAR_NUMBER_TYPE) 
        {
        	// update the value of the variable references present in the init value
        	initValue = getUpdateText(initValue, this, null);
        	// Number values have references resolved and are then passed through the X index
        	// resolution.
        	initValue = resoluteVariable(initValue, this);
        	initValue = resoluteXIndex(initValue, null);
        }
        setAttribute(VALUE_ATTR_NAME, initValue);
	}

	//-----------------------------------------------------------------------------
	/**
	 * the variable value has been modifed : the user Var desive it to keep trace
	 * of the modification.
	 */
	public boolean usedVariableModified()
	{
		// A variable this one uses has changed: the value is recomputed from initValue and the
		// change is propagated. Returning true keeps this variable registered.
		initVariable();
		notifyVarModifed();
		return true;
	}

	//-----------------------------
	public void waitVariableModified()
	{
	// ne rien faire : la modification est immediate
	// avec la fonction DoVarModify != Textes
	}
	
	//-----------------------------
	public void registedToUserVarsList(Vector<IUserVars> varUsers)
	{
		if (m_regUserVarList == null)
			m_regUserVarList = new Vector<Vector<IUserVars>>();
    	m_regUserVarList.addElement(varUsers);
	}
}
