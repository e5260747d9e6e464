/*
 * Models one timed node of an execution document and drives the media players (actors) attached to
 * it. Each node keeps a preferred begin and duration, a repeat-count expression, an optional play
 * condition, and per-event tables of action codes with their argument strings. setEventBehaviour
 * fills those tables, and performAction later dispatches each code to a handler; most handlers
 * resolve their argument with getUpdateText and call the owner document, while HTTP GET and POST
 * run on new threads. Lifecycle calls such as Map, Play, Pause, Resume, Stop, unMap and Destroy go
 * through changeToState. It looks up the next step in IScdlState.AUTOMAT_SCHEDULER from the
 * current and target states and runs the matching internal* method until the table yields
 * NOACTION. End notifications are posted to the document handler, reported to the nearest
 * composite ancestor, and replay the node until its repeat count is reached.
 */
package com.alvomex.android.browser.exedoc;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.alvomex.android.browser.document.BaseElem;
import com.alvomex.android.browser.expr.Function;
import com.alvomex.android.browser.players.IAnimatePlayer;
import com.alvomex.android.browser.players.Player;
import com.alvomex.android.browser.players.VsbPlayer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * {@code ExeElem} is the base class for all execution elements.
 * These elements occupy a place in a real dimension of 
 * time (tGroup or leaf nodes).
 */
public class ExeElem extends BaseElem implements IUserVars {
	private static final String TAG = "ExeElem";
	
	/**
	 * Slots of iActionCodes and iTargetActions; setEventBehaviour picks one slot per event
	 * description, and EVENT_LIST_SIZE, one past TIMER_EVT_INDEX (so 9), sizes both tables.
	 */
	public static final int ITEM_MENU_EVT_INDEX = 0;
	private static final int KEY_PRESS_EVT_INDEX = 1;
	private static final int BEGIN_EVT_INDEX = 2;
	protected static final int END_EVT_INDEX = 3;
	public static final int POINT_PRESSED_EVT_INDEX = 4;
	public static final int POINT_RELEASSED_EVT_INDEX = 5;
	public static final int POINT_DRAGGED_EVT_INDEX = 6;
	public static final int POINT_CLICK_EVT_INDEX = 7;
	private static final int TIMER_EVT_INDEX = 8;
	private static final int EVENT_LIST_SIZE = TIMER_EVT_INDEX+1;	
	
	/**
	 * Action codes as stored in iActionCodes and switched on in performAction; they are read with
	 * Byte.parseByte, so each must fit in a byte. A code with no case in that switch makes
	 * performAction return false.
	 */
	private static final int DO_HTTP_GET_ACT = 15;
	private static final int DO_HTTP_GET_RES_ACT = 16;
	private static final int DO_BUY_GET_RES_ACT = 17;
	private static final int SET_FOCUS_MENUITEM_ACT = 18;
	private static final int XML_NODE_ADD_ACT = 19;
	private static final int XML_NODE_DEL_ACT = 20;
	private static final int TEXT_TO_SPEAK_ELEM_ACT = 21;
	private static final int DO_WORD_DICT_SEARCH_ACT = 22;
	private static final int DO_HTTP_POST_ACT = 14; 
	private static final int UPDATE_SYS_VARIABLE_ACT = 13;
	private static final int BT_OBEX_DOWNLOAD_REQ_ACT = 12;
	private static final int XML_NODE_MODIFY_ACT = 11; 
	private static final int SET_LOSTFOCUS_ON_MENU_ACT = 10;
	private static final int SET_FOCUS_ON_MENU_ACT = 9;
	private static final int HYPERLINK_ACT = 8;
	private static final int EXIT_APP_ACT = 7;
	private static final int USER_VAR_MODIFY_ACT = 6;
	private static final int START_EXE_ELEM_ACT = 4;
	private static final int STOP_EXE_ELEM_ACT = 3;
	private static final int PAUSE_EXE_ELEM_ACT = 32;
	private static final int RESUME_EXE_ELEM_ACT = 33;
	private static final int SEND_SMS_ACT = 2;
	private static final int PHONE_CALL_ACT = 1;
	private static final int START_AT_TIME_ACT = 0;	
	
	/**
	 * Compared with a parent's iName; getBeginPref uses SEQ to add up the durations of earlier
	 * siblings.
	 */
	protected static final String SEQ = "seq";
	protected static final String EXCL = "excl";
	protected static final String PAR = "par";
	protected static final String EXCL_ACTIF_CHILD = "ExclActifChild";
	/**
	 * Name given by the constructors that take no name; appendChild on an element with this name
	 * places the new element beside it instead of under it.
	 */
	public static final String EXE_ELEM_NAME = "ExecInterval";
	
	/**
	 * Integer.MAX_VALUE is a special value for both: getBeginPref counts such a begin as 0,
	 * initTimer and internalPlay skip such a duration, and usedVariableModified will not start an
	 * element whose begin has it.
	 */
	protected int iBeginPref;
	protected int iDurPref;
	/**
	 * Offset recorded by Map and Play; internalPlay subtracts it from iDurPref to get the
	 * remaining duration.
	 */
	protected int iStartTime;
	/**
	 * Number of the current run, starting at 1; notifyEndOfTime raises it while it is below
	 * getRepeatcount and sets it back to 1 afterwards.
	 */
	private int iCurrentRepeatCount = 1;
	
	/**
	 * Scheduling timer recreated by initTimer; it carries the delayed-start and end-of-duration
	 * tasks and is cancelled by unMap and Destroy.
	 */
	protected Timer iTimer;
	/**
	 * Repeating timer for the TIMER_EVT_INDEX slot, created by timerEventPlay and cancelled by
	 * Pause, Stop, unMap and Destroy.
	 */
	private Timer m_timerEventExe;
	
	/**
	 * Parallel vectors: entry i of i_keyAccesValue is a key string, and entry i of the other two
	 * holds the action codes and target arguments that performKeyAccess installs when that key
	 * matches.
	 */
	private Vector<Object> i_keyAccesValue;	
	private Vector<Object> m_keyAccessActions;
	private Vector<Object> m_keyAccessTargets;

	/**
	 * Set by setEventBehaviour for event codes 200 and 201; the begin and end actions only run
	 * when the matching flag is set.
	 */
	protected boolean i_IsBeginEvt = false;
	protected boolean i_IsEndEvt = false;
	/**
	 * Passed to getPaintLayer in internalMap, where a navigable parent paints focusable children
	 * itself.
	 */
	protected boolean m_isFocusable = false;
	/**
	 * True when internalPlay finds an actor whose player reports dynamic media; begin actions then
	 * wait for notifyBeginOfDynMedia, and no end timer is scheduled.
	 */
	private boolean m_isDynMediaElem = false;
	/**
	 * Play condition evaluated by exprEval; null lets Play and canPlay proceed without any
	 * evaluation.
	 */
	private String m_expr;
	
	/**
	 * Actors this element drives, filled by addActor without duplicates; every internal* step
	 * walks this list and acts on each actor's player.
	 */
	protected Vector<ExeActorElem> iExecActors;	
	// Attribute
	protected String iRepeatCountExpr;
	/**
	 * Indexed by event slot, then action position; the outer array is created lazily with
	 * EVENT_LIST_SIZE rows, and a null row means the event has no actions.
	 */
	private byte[][] iActionCodes;
	/**
	 * Same shape as iActionCodes: entry [slot][i] is the argument string for action i of that
	 * slot.
	 */
	private String[][] iTargetActions;
	/**
	 * Delay and period of the timer event as two strings, filled by parsEventParas and parsed by
	 * timerEventPlay in milliseconds.
	 */
	private String[] iEventParamets;
	
	/**
	 * Up to four neighbour IDs parsed from the bracketed list of a navigable group member;
	 * getFocusable reads one by direction index.
	 */
	protected String[] iNavElems;
	
	/* **
	 * Le consomateur de valeur...
	 */
	private ExeElem m_dependantExeElem;
	/**
	 * Lists of variable users that registedToUserVarsList was given; Destroy removes this element
	 * from each of them.
	 */
	private Vector<Vector<IUserVars>> m_regUserVarList;
	
	
	// Scheduling state: 0 unmapped, 1 mapped, 2 playing, 3 stopped, 4 paused, 5 idle, 6 loaded
	protected int iState;
	/**
	 * The state starts at UNINIT, so the first changeToState lookup reads that row of the
	 * scheduler table.
	 */
	private ExeElem(ExeDocManager pOwner) {
		super(pOwner, EXE_ELEM_NAME);
		
		iState = IScdlState.UNINIT;
	}
	/**
	* Protected variant of the constructor, this one only creates the empty
	* element and assigns the volatile environment to it. No other content
	* processing should be done here
	* @param pOwner the document manager for the current manager.
	*/
	protected ExeElem(ExeDocManager pOwner, String pName) {
		super(pOwner, pName);
		
		iState = IScdlState.UNINIT;
	}

	/**
	 * Stores the preferred begin and duration unchanged, including Integer.MAX_VALUE.
	 */
	private ExeElem(ExeDocManager pOwner, int pStart, int pDur) {
		this(pOwner);
		iDurPref = pDur;
		iBeginPref = pStart;
	}
	/**
	 * Contructor of element {@code ExeInterval} which represent a slice of 
	 * time indicating the real time of a object action.
	 * The attributes present in this element are:<br>
	 * <ul><li><b>begin</b> : schedule start time of composite node element or 
	 * memeber.</li>
	 * <li><b>dur</b> : duration of a composite node or member.</li>
	 * <li><b>repeatCount</b> : number of times a composite node element or member
	 * can be repeated. <br>
	 * The meanings possible values ​​of this attribute are :
	 * <ul>
	 * <li><b>integer</b></li>
	 * <li><b>infinite</b></li>
	 * </ul>
	 * </li>
	 * </ul>
	 * @param pOwner			Handle to the owner document.
	 * @param p_Times			A table of int which contains two integers :
	 * <ul>
	 * <li>0 : *begin*</li>
	 * <li>1 : *dur*</li>
	 * </ul>
	 * @param p_repeateCountExpr The value of the expression of "*reapeatCount*".
	 * @param pID				The identification of the {@code ExecInterval}.
	 */
	public ExeElem(ExeDocManager pOwner, int[] p_Times, 
				String p_repeateCountExpr, String pID) {
		// The repeat expression is stored raw and is only evaluated by getRepeatcount each time
		// the element ends.
		this(pOwner, p_Times[0], p_Times[1]);
		setRepeatcountExpr(p_repeateCountExpr);		
		setAttribute("ID", pID);
	}
	
	/**
	 * Acts only when some actor is flagged focusable; that actor's player is cast to VsbPlayer,
	 * and the canvas forgets its current focused media.
	 */
	public void lostFocusedState() {
		VsbPlayer vPlayer = (VsbPlayer) getFocusableActor();
		if (vPlayer != null) {
			vPlayer.lostFocusedState();
			iOwnerDocument.m_ExeCanvas.m_currFocusedMedia = null;
		}
	}
	
	/**
	 * Counterpart of lostFocusedState: the focusable actor's player becomes the canvas's current
	 * focused media.
	 */
	public void setFocusedState() {
		VsbPlayer vPlayer = (VsbPlayer) getFocusableActor();
		if (vPlayer != null) {
			vPlayer.setFocusedState();
			iOwnerDocument.m_ExeCanvas.m_currFocusedMedia = vPlayer;
		}
	}
		
	/**
	 * A null expression means the element always passes its play condition.
	 */
	protected final void setExpr(String p_expr) {
		m_expr = p_expr;
	}
	
	/**
	 * Forwards the time factor to every actor whose player reports itself animated; an exception
	 * is printed and skips the remaining actors.
	 */
	protected final void notifyTick(float p_timeFactor) {
		if (iExecActors != null) {
			try {
				for (ExeActorElem vActor : iExecActors) {
					if (vActor.iPlayer != null && vActor.iPlayer.isAnimate()) {
						((IAnimatePlayer) vActor.iPlayer).timingUpdate(p_timeFactor);
					}
				}
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The argument has the form name>>option%value. For example, "score>>1%10" gives name "score",
	 * option "1" and value "10"; only the first % after ">>" splits, so the value may contain
	 * more. A missing separator makes substring throw, and performAction's catch then skips the
	 * remaining actions.
	 */
	private void doModifyVar(String p_varId) {
		int vSepInd = p_varId.indexOf(">>");
		String vVarName = p_varId.substring(0,vSepInd);
		String vOpt = p_varId.substring(vSepInd + 2);
		vSepInd = vOpt.indexOf("%");
		String vOptBis = vOpt.substring(0,vSepInd);
		String vValue = vOpt.substring(vSepInd + 1);
		iOwnerDocument.doModifyVar(vVarName, vValue, vOptBis);
	}
	
	/**
	 * The argument has the form parent>>name(%)attrs(%)text, and the escaped "(%)" pattern is
	 * split as a regular expression. Parts left out stay empty strings, so "root>>item" adds node
	 * "item" with no attributes and no text.
	 */
	private void doXNodeAdd(String p_args) {		
		if(p_args.endsWith("[,,,]")) {
			p_args = p_args.substring(0, p_args.length()-"[,,,]".length());
			Log.i(TAG, "  -> Var modif action action " + p_args);
		}		
		
		int vSepInd = p_args.indexOf(">>");
		String vParentNodeName = p_args.substring(0,vSepInd);

		String vNodeName = "";
		String vNodeAttrs = "";
		String vNodeTextContent = "";

		String vRest = p_args.substring(vSepInd + 2);		
		String[] v_nodeData = vRest.split("\\(\\%\\)");
		
		if(v_nodeData!=null) {
			if(v_nodeData.length>0) {
				vNodeName = v_nodeData[0];
			}
			if(v_nodeData.length>1) {		
				vNodeAttrs = v_nodeData[1];
			}
			if(v_nodeData.length>2) {
				vNodeTextContent = v_nodeData[2];
			}
			
			Log.i(TAG, "   doXNodeAdd action vNodeName="+vNodeName + " vNodeAttrs="+ vNodeAttrs +" vNodeTextContent="+vNodeTextContent);
		}
		iOwnerDocument.doXNodeAdd(vParentNodeName, vNodeName, vNodeAttrs, vNodeTextContent);
	}
	
	/**
	 * After an optional trailing "[,,,]" is removed, the whole argument is passed as the node
	 * designator.
	 */
	private void doXNodeDel(String p_args) {
		if(p_args.endsWith("[,,,]")) {
			p_args = p_args.substring(0, p_args.length()-"[,,,]".length());
			Log.i(TAG, "  -> doXNodeDel action " + p_args);
		}
		
		iOwnerDocument.doXNodeDel(p_args);
	}	
	
	/**
	 * The argument has the form menuId>>indexExpr; the index part goes through resolveExpr and is
	 * narrowed from long to int, e.g. "mainMenu>>2" focuses item 2.
	 */
	private void doSetFocusMenuItem(String p_paras) {
		int vSepInd = p_paras.indexOf(">>");
		String vMenuName = p_paras.substring(0,vSepInd);
		String vItemIndex = p_paras.substring(vSepInd + 2);
		long vItemIndexValue = resolveExpr(vItemIndex);
		iOwnerDocument.doSetFocusMenuItem(vMenuName, (int)vItemIndexValue);		
	}
	
	/**
	 * The whole argument is handed to the system-variable manager as the id of the variable to
	 * update.
	 */
	private void doSysVarUpd(String p_varId) {
		iOwnerDocument.getSysVarsMgr().updateVar(p_varId);
	}	
		
	/**
	 * Runs on a worker thread started by performAction. The argument has the form
	 * url#BODY:varName; the variable's value, if it is non-empty, is sent with writeUTF (a 2-byte
	 * length followed by modified UTF-8). The published status is 1 if anything fails early, the
	 * HTTP code if it is not 200, and for 200 the int read from the reply.
	 */
	private void _doHttpPost(String p_postData) {		
		OutputStream v_doc_os		=	null; //-> Document OutputStream
		HttpURLConnection httpConn	=	null;
		
		DataOutputStream v_boutQuery=	null; //-> Databuffer output stream for Query to be submited

		DataInputStream is			=	null;
		
		// Stays 1 when an exception is thrown before any response code is read.
		int v_httpStatus			=	1;
		
		String v_strUrl = p_postData;
		try {
			//1. Update Sys Connection variable to "Busy"
			iOwnerDocument.getSysVarsMgr().updateVarWithValue("SysHttpCnxStatus", "0");

			String v_body = null;
			// The check is > 0, not >= 0, so a "#BODY:" at position 0 splits nothing and the whole
			// string is used as the URL.
			int v_bodyIndex = p_postData.indexOf("#BODY:");
			
			if(v_bodyIndex>0) {
				v_body = p_postData.substring(v_bodyIndex+"#BODY:".length());
				v_strUrl = p_postData.substring(0, v_bodyIndex);
			}	
			
			//2. Set Http Connection
			v_strUrl = getUpdateText(v_strUrl, null, null);	
			
			int v_code = -1;
			URL url = new URL(v_strUrl);
            URLConnection conn = url.openConnection();
            // A non-HTTP scheme throws here; the outer catch prints it and the status stays 1.
            if (!(conn instanceof HttpURLConnection))
                throw new IOException ("Not an HTTP connection");
            httpConn = (HttpURLConnection) conn;
			httpConn.setRequestProperty("Content-Type", "application/octet-stream");
			httpConn.setRequestMethod("POST");
			httpConn.setUseCaches(false);		
			httpConn.setDoInput(true);
			httpConn.setDoOutput(true);		
			//3.Connect the Url
			httpConn.connect();	
			// The body is written before the response is read: a connection takes no output after it.
			v_doc_os = httpConn.getOutputStream();
			
			if(v_body!=null) {
				String v_strVarValue = iOwnerDocument.getVarValue(v_body, null);
				if (v_strVarValue != null && !v_strVarValue.equals("")) {
					// If Var values is different from ''
					// Create A new Data stream to store values
					// of Post
					try {
						v_boutQuery = new DataOutputStream(v_doc_os);
						v_boutQuery.writeUTF(v_strVarValue);
						// Closing the wrapper also closes v_doc_os beneath it; nulling the wrapper
						// leaves the finally block only v_doc_os to close.
						v_boutQuery.close();
						v_boutQuery = null;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
	
            // Only 301 and 302 are followed, and only once; the new connection keeps its default
            // settings (GET, no body), and its code replaces the old one.
            v_code = httpConn.getResponseCode();            
            if ((v_code!=HttpURLConnection.HTTP_OK)&&
            	((v_code==HttpURLConnection.HTTP_MOVED_PERM)||
                 (v_code==HttpURLConnection.HTTP_MOVED_TEMP) ) ) {
                // get redirect url from "location" header field
            	v_strUrl= httpConn.getHeaderField("Location");
            	
                // open the new connection again
                url = new URL(v_strUrl);
                httpConn.disconnect();
                conn = url.openConnection();
                httpConn = (HttpURLConnection) conn;
                v_code = httpConn.getResponseCode();
            }
			v_httpStatus = httpConn.getResponseCode();
			if (v_httpStatus == 200) {
				try {
					is = new DataInputStream(httpConn.getInputStream());
					// Test response Code
					v_httpStatus = is.readInt();
				} catch (IOException e1) {				
					e1.printStackTrace();
				}
			} 
			
		} catch (Exception ex) {
			System.out.println("ConnectorOpen(String p_strUri)=" + v_strUrl);			
			ex.printStackTrace();
		}
		finally {
			// Close Databuffer
			try {
				if (v_boutQuery != null) {
					v_boutQuery.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Close HTTP Connector
			if (v_doc_os != null) {
				try {
					v_doc_os.close();
					v_doc_os = null;
				} catch (IOException ex) {
					;
				}
			}
            if (httpConn != null) {
            	try {
                    httpConn.disconnect();
                    httpConn = null;
                }
                catch (Exception exc) {
                	exc.printStackTrace();
                }
            }
		}

		// Published after the finally block, so every path, including one that threw, sets the
		// final status.
		iOwnerDocument.getSysVarsMgr().updateVarWithValue("SysHttpCnxStatus", String.valueOf(v_httpStatus));
	}
	
	/**
	 * The argument has the form path#prodid:id, and both parts go through getUpdateText before
	 * doBuyJmRes. Without the marker nothing is requested and a warning is logged. The status is
	 * set to 0 before the call and to 1 only when an exception escapes; this method sets no final
	 * status after a successful call.
	 */
	private void _doBuyGetRes(String p_agrs) {
		//1. Valide  agrs
		int v_index = p_agrs.indexOf("#prodid:");
		
		if ( v_index != -1) {
			try {				
				String	p_resPath = p_agrs.substring(0, v_index);
				String p_resID = p_agrs.substring(v_index + "#prodid:".length());
				
				//2. Update Sys Connection variable to "Busy"
				iOwnerDocument.getSysVarsMgr().updateVarWithValue("SysHttpCnxStatus", "0");
				p_resPath = getUpdateText(p_resPath, null, null);
				p_resID = getUpdateText(p_resID, null, null);
											
				iOwnerDocument.doBuyJmRes(p_resPath, p_resID);	
				
		    } catch (Exception e) {
		    	iOwnerDocument.getSysVarsMgr().updateVarWithValue("SysHttpCnxStatus", "1");				
		    	e.printStackTrace();
			}
		}
		else {
			Log.w(TAG, "_doBuyGetRes CNX Busy "+p_agrs);
		}		
		
	}
		
	/**
	 * Runs on a worker thread. The argument has the form url#VarName:name; a missing marker,
	 * nothing after it, or a blank name publishes status 1 and returns without a request. On 200
	 * the body is read in 2048-byte chunks, decoded with the platform default charset, trimmed and
	 * stored in the named variable with option 1.
	 */
	private void _doHttpGet(String p_getArgs) {
		HttpURLConnection httpConn = null;
        InputStream is             = null;
        
        int v_httpStatus           = 1;
        
        try {
        	//1. Update Sys Connection variable to "Busy"
        	iOwnerDocument.getSysVarsMgr().updateVarWithValue("SysHttpCnxStatus", "0");
        	
        	int v_variableNameIdx	=	p_getArgs.indexOf("#VarName:");
        	if (v_variableNameIdx == -1) {
        		iOwnerDocument.getSysVarsMgr().updateVarWithValue("SysHttpCnxStatus", "1");
                return;
        	}
        	
        	if(v_variableNameIdx + "#VarName:".length() >= p_getArgs.length()) {
        		iOwnerDocument.getSysVarsMgr().updateVarWithValue("SysHttpCnxStatus", "1");
                return;
            }
        	
        	String v_varName	=	p_getArgs.substring(v_variableNameIdx + "#VarName:".length()).trim();
        	if(v_varName.equals("")) {
        		iOwnerDocument.getSysVarsMgr().updateVarWithValue("SysHttpCnxStatus", "1");
                return;
            }
        	

			// The URL is the trimmed text before the marker, and placeholders in it are resolved
			// by getUpdateText.
			String v_strUrl = p_getArgs.substring(0, v_variableNameIdx).trim();
        	v_strUrl = getUpdateText(v_strUrl, null, null);

            //2. Set Http Connection
            byte[] byteBuffer = null;
            try {
            	int v_code = -1;
            	URL url = new URL(v_strUrl);
                URLConnection conn = url.openConnection();
                if (!(conn instanceof HttpURLConnection))
                    throw new IOException ("Not an HTTP connection");
                httpConn = (HttpURLConnection) conn;

				httpConn.setRequestProperty("Content-Type", "application/octet-stream");
				httpConn.setRequestMethod("GET");
				httpConn.setUseCaches(false);
				httpConn.setDoInput(true);
				httpConn.setDoOutput(false);

				//3.Connect the Url
				httpConn.connect();

                v_code = httpConn.getResponseCode();

                // The published status is this HTTP code, non-200 codes included, unless a later
                // step throws before it is replaced.
                v_httpStatus = v_code;
                if ((v_code!=HttpURLConnection.HTTP_OK)&&
                	((v_code==HttpURLConnection.HTTP_MOVED_PERM)||
                     (v_code==HttpURLConnection.HTTP_MOVED_TEMP) ) ) {
                    // get redirect url from "location" header field
                	v_strUrl= httpConn.getHeaderField("Location");

                    // open the new connection again
                    url = new URL(v_strUrl);
                    httpConn.disconnect();
                    conn = url.openConnection();
                    httpConn = (HttpURLConnection) conn;
                    v_code = httpConn.getResponseCode();
                    v_httpStatus = v_code;
                }                

                // Only a 200 reply, from the redirected connection if there was one, is read into
                // the variable.
                if (v_code==HttpURLConnection.HTTP_OK) {
                	is = httpConn.getInputStream();                	
					ByteArrayOutputStream out = new ByteArrayOutputStream();            	

					try {
						byteBuffer = new byte[2048];
						int size = is.read(byteBuffer);
						while (size > -1) {
							out.write(byteBuffer,0,size);
							size = is.read(byteBuffer);
						}
						byteBuffer = out.toByteArray();
					}
					catch(Exception ex) {
						ex.printStackTrace();
						// Rethrown so the variable is left unmodified; the outer catch prints it,
						// and the status keeps the code already stored.
						throw ex;
					}
					finally {
						out.close();
						out = null;
					}     
                	
					String v_msg = new String(byteBuffer);
					v_msg = v_msg.trim();
					
					//Update Variable
					iOwnerDocument.doModifyVar(v_varName, v_msg, 1);
				}
			}
            catch(Exception ex) {
            	ex.printStackTrace();
            }
			finally {
				//Close Http Connection
                try {
                    if (is != null) {
                    	is.close();
                    	is = null;
                    }
                }
                catch (Exception exc) {
                	exc.printStackTrace();
                }
                
                try {
                	if (httpConn != null) {
                        httpConn.disconnect();
                        httpConn = null;
                    }
                }
                catch (Exception exc) {
                	exc.printStackTrace();
                }
			}            

        } catch (Exception ex) {
        	ex.printStackTrace();
        }

        //Update sys vars
        iOwnerDocument.getSysVarsMgr().updateVarWithValue("SysHttpCnxStatus", String.valueOf(v_httpStatus));			
	}

	/**
	 * Runs on the calling thread: the status is set to 0, the path is resolved and doGetJmRes is
	 * called with false; only an exception sets the status back to 1.
	 */
	private void _doHttpGetRes(String v_resPath) {
		try {
			//1. Update Sys Connection variable to "Busy"
			iOwnerDocument.getSysVarsMgr().updateVarWithValue("SysHttpCnxStatus", "0");
			v_resPath = getUpdateText(v_resPath, null, null);
			iOwnerDocument.doGetJmRes(v_resPath, false);
		} catch (Exception ex) {
			iOwnerDocument.getSysVarsMgr().updateVarWithValue("SysHttpCnxStatus", "1");
			ex.printStackTrace();
		}		
	}
	
	/**
	 * ACTION_DIAL opens the dialer with the number filled in without placing the call; a failure
	 * is only logged.
	 */
	private void doPhoneCall(String p_callNumber) {
		Intent callIntent;
		try {
			String v_UpdatePhoneNum = getUpdateText(p_callNumber, null, null);
			callIntent = new Intent(Intent.ACTION_DIAL);
			callIntent.setData(Uri.parse("tel:"+v_UpdatePhoneNum));	
			iOwnerDocument.getJmmCntActivity().startActivity(callIntent);
		}
		catch(Exception ex) {
			Log.e(TAG, "Phone Call failed", ex);
		}
	}
	
	/**
	 * The argument has the form address>>text, and both halves are resolved with getUpdateText.
	 * The activity, address and text go to SmsDoAction, which runs on its own thread. A missing
	 * ">>" makes substring throw, and the exception is printed here.
	 */
	private void doSendSms(String p_smsData) {
		try {
			//1. Get Adress and contenu String
			int vSepInd = p_smsData.indexOf(">>");
			String v_UpdateContent = getUpdateText(p_smsData.substring(0, vSepInd), null, null);				
			
			String addr = v_UpdateContent;
			
			v_UpdateContent = getUpdateText(p_smsData.substring(vSepInd + 2), null, null);
				
			SmsDoAction v_SmsDoAction = new SmsDoAction();
			 v_SmsDoAction.m_context = iOwnerDocument.getJmmCntActivity();
			 v_SmsDoAction.m_addr = addr;
			 v_SmsDoAction.m_text = v_UpdateContent;
			 
			 Thread v_SmsDoActionTh = new Thread(v_SmsDoAction);
			 v_SmsDoActionTh.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * This function restarts the document at the absolute begin time of the ExeElem.  
	 * @param p_stElemId The identification of the ExeElem to start at.
	 */
	private void doStartAtAction(String p_stElemId) {
		// The target is looked up from the document's first time element, and an unknown ID does
		// nothing. A scene target shows the wait window and delays the restart 100 ms on the
		// handler, after setting a back scene from this element's nearest composite; any other
		// target restarts at once.
		String v_StartUpdateID = getUpdateText(p_stElemId, null, null);				
		final ExeElem vExec = (ExeElem)iOwnerDocument.iFirstTElem.findElementByID(v_StartUpdateID);
		
		if (vExec != null) {
			if(vExec.isScene()) {											
				iOwnerDocument.setWaitWindow(true, false);
				iOwnerDocument._Handler.postDelayed(new Runnable() {
					public void run() {
						ExeTGElem v_BckScene = getFirstCompositeNode();
						if (v_BckScene != null) {
							iOwnerDocument.setBackScene(v_BckScene, vExec);							
						}
						
						doStartAtAction_(vExec);
						iOwnerDocument.setWaitWindow(false, false);
					}
				}, 100);		
			}
			else {
				doStartAtAction_(vExec);
			}
		}		
	}
	
	/**
	 * The target's absolute begin is computed, the exclusive path to it is recorded, and the whole
	 * document is unmapped and played from that time. The path is cleared once Play returns.
	 */
	private void doStartAtAction_(ExeElem pExec) {
		int vTime = pExec.getAbsolutBeginPref(0);
		//Build the exclusif path
		iOwnerDocument.setExeExclPath(pExec);	
		iOwnerDocument.unMap();			
		iOwnerDocument.Play(vTime);		
		iOwnerDocument.iExeExclPath.removeAllElements();
	}
	
	/**
	 * Placeholders are resolved before the text reaches doTextToSpeak; failures are only printed.
	 */
	private void doTTSElem(String p_text) {
		try {
			p_text = getUpdateText(p_text, null, null);	
			iOwnerDocument.doTextToSpeak(p_text);
		}
		catch(Exception ex) {			
			ex.printStackTrace();
		}
	}
	
	/**
	 * This function starts the execution of ExeElem within its parent.
	 * @param p_startElemID The identification of the ExeElem to start.
	 */
	private void doStartElem(String p_startElemID) {		
		// The target plays inside its own parent, which is cast to ExeTGElem. A scene target is
		// played 100 ms later behind the wait window. The exclusive path is cleared straight away,
		// before a delayed play runs.
		try {
			String v_UpdateID = getUpdateText(p_startElemID, null, null);
			final ExeElem vStartExec = (ExeElem) iOwnerDocument.iFirstTElem.findElementByID(v_UpdateID);		
			if (vStartExec != null) {
				final ExeTGElem vExeParent = (ExeTGElem)vStartExec.iParent;				
				if(vStartExec.isScene()) {	
					//Show Wait Screen
					iOwnerDocument.setWaitWindow(true, false);
					iOwnerDocument._Handler.postDelayed(new Runnable() {
						public void run() {
							try {								
								ExeTGElem v_BckScene = getFirstCompositeNode();
								if (v_BckScene != null) {									
									iOwnerDocument.setBackScene(v_BckScene, vStartExec);
								}
								vExeParent.Play(vStartExec);
								iOwnerDocument.setWaitWindow(false, false);
							}
							catch(Exception ex) {
								ex.printStackTrace();
							}
						}
					}, 100);									
				}
				else {
					vExeParent.Play(vStartExec);			
				}
				iOwnerDocument.iExeExclPath.removeAllElements();
			}			
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * This function pause the execution of ExeElem.
	 * @param p_stopElemID
	 */
	private void doPauseElem(String p_stopElemID) {
		// No state check is made: Pause cancels the timer event and then asks the state machine
		// for SUSPENDED.
		String v_StopUpdateID = getUpdateText(p_stopElemID, null, null);
		ExeElem vPauseExec = (ExeElem)iOwnerDocument.iFirstTElem.findElementByID(v_StopUpdateID);		
		if (vPauseExec != null) {			
			vPauseExec.Pause();
		}
	}
	
	/**
	 * This function resume the execution of ExeElem.
	 * @param p_stopElemID
	 */	
	private void doResumeElem(String p_stopElemID) {
		// No state check is made: Resume asks for ACTIVE and restarts the timer event.
		String v_StopUpdateID = getUpdateText(p_stopElemID, null, null);
		ExeElem vPauseExec = (ExeElem)iOwnerDocument.iFirstTElem.findElementByID(v_StopUpdateID);
		
		if (vPauseExec != null) {			
			vPauseExec.Resume();
		}
	}
	
	/**
	 * This function stops the execution of an active ExeElem.
	 * @param p_stopElemID The identification of the ExeElem to stop.
	 */
	private void doStopElem(String p_stopElemID) {
		// Only an active or suspended target is stopped: its repeat count returns to 1 and its
		// parent, cast to ExeTGElem, is told that it ended.
		String v_StopUpdateID = getUpdateText(p_stopElemID, null, null);
		ExeElem vStopExec = (ExeElem)iOwnerDocument.iFirstTElem.findElementByID(v_StopUpdateID);
		
		if (vStopExec != null && vStopExec.isActive()) {			
			vStopExec.resetCurrRepeatCount();
			((ExeTGElem)vStopExec.iParent).notifyEndOfObject(vStopExec, 0);
		}	
	}
	
	/**
	 * m_expr passes through resolveExist, resoluteVariable, resoluteXIndex and getUpdateText in
	 * that order before Function evaluates it; a result above 0 is true. Any exception yields
	 * false, so a condition that cannot be evaluated keeps the element from playing.
	 */
	private boolean exprEval() {
		boolean v_res = false;
		
		try {		
			String v_expr = resolveExist(m_expr, this);
			v_expr = resoluteVariable(v_expr, this);
			v_expr = resoluteXIndex(v_expr, this);
			v_expr = getUpdateText(v_expr, this, null);
			
			Function f = new Function(v_expr, true);
			v_res = f.calculate() > 0 ? true : false;
			f = null;					
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return v_res;
	}
	
	/**
	 * Returns the player of the first actor flagged focusable, or null; setEventBehaviour flags
	 * the last actor when an event has no '$' code.
	 */
	private Player getFocusableActor() {
		for (int i = 0; i < iExecActors.size(); i++) {
			if(iExecActors.elementAt(i).iIsFocusable)
				return iExecActors.elementAt(i).iPlayer;
		}
		return null;
	}
	
	/**
	 * pDirection indexes iNavElems, so it must be between 0 and 3; the ID is looked up through the
	 * parent's findElementByID.
	 */
	protected final ExeElem getFocusable(int pDirection) {
		return (ExeElem) iParent.findElementByID(iNavElems[pDirection]);
	}
	
	/**
	 * Parses one event description. pActions holds '&'-separated action codes, optionally prefixed
	 * by '@' for a navigable-group member. pArg holds an event code before the first '$', followed
	 * by "&av"-separated target arguments, one per action.
	 */
	protected final void setEventBehaviour(String pActions, String pArg) {
		int v_evtIndex = ITEM_MENU_EVT_INDEX;
		int v_index = 0;
		
		// Navigational group ?
		if (iParent != null && iParent.isNavigableGroup() && pActions.startsWith("@")) {
			pActions = pActions.substring(1);
			((ExeTGNavElem)iParent).addFocusableElem(this);			
			
			if(!pArg.startsWith("document(")) {				
				// For example, "item1[up,down,left,right]" leaves pArg "item1" and iNavElems {up,
				// down, left, right}; more than three commas would index past the four-slot array
				// and throw.
				if((v_index = pArg.lastIndexOf('[')) != -1) {
					String vNav = pArg.substring(v_index+1, pArg.indexOf(']', v_index));
					pArg = pArg.substring(0, v_index);
					iNavElems = new String[4];
					int i = 0;
					while((v_index = vNav.indexOf(",")) != -1) {
						iNavElems[i] = vNav.substring(0, v_index);
						vNav = vNav.substring(v_index + 1);
						i++;
					}
					iNavElems[i] = vNav;
				}							
			} 
			setFocusable(true);			
		}
		else {
			// Codes before the first '$' map to slots: 200 begin, 201 end, 202 press, 203 release,
			// 204 drag, 206 timer, and 205, 8, -6, -7 or any other number to click.
			v_index = pArg.indexOf('$');
			// The event code precedes the first '$'
			if (v_index != -1) {
				String v_eventValue = pArg.substring(0, v_index);
				// This slot is kept when the code is not a number: parseInt throws, the exception
				// is printed, and POINT_PRESSED stays.
				v_evtIndex = POINT_PRESSED_EVT_INDEX;
			
				try {
					int vTemp = Integer.parseInt(v_eventValue);
					
					switch (vTemp) {
						case 200:
							i_IsBeginEvt = true;
							v_evtIndex = BEGIN_EVT_INDEX;
							break;
						case 201:
							i_IsEndEvt = true;
							v_evtIndex = END_EVT_INDEX;
							break;
						case 202:
							v_evtIndex = POINT_PRESSED_EVT_INDEX;
							break;
						case 203:
							v_evtIndex = POINT_RELEASSED_EVT_INDEX;
							break;
						case 204:
							v_evtIndex = POINT_DRAGGED_EVT_INDEX;
							break;
						case -7:
						case -6:
						case 8:
						case 205:
							v_evtIndex = POINT_CLICK_EVT_INDEX;							
							break;
						case 206:
							v_evtIndex = TIMER_EVT_INDEX;
							// For 206 the text between the first and second '$' is "delay,period";
							// for example, "206$0,1000$target" gives delay "0", period "1000" and
							// argument "target".
							int v_paraIdx = pArg.indexOf('$', v_index + 1);
							parsEventParas(pArg.substring(v_index + 1, v_paraIdx));
							v_index = v_paraIdx;
							break;
						default:
							v_evtIndex = POINT_CLICK_EVT_INDEX;							
							break;
					}	
				}
				catch (Exception ex) {
					ex.printStackTrace();
				}
				
				pArg = pArg.substring(v_index + 1);
			}
			else {				
				// Without '$' the event stays in ITEM_MENU_EVT_INDEX and the last added actor is
				// flagged focusable; a missing or empty actor list is only reported on stderr.
				try {
					iExecActors.elementAt(iExecActors.size()-1).iIsFocusable = true;
				} catch (Exception ex) {
					System.err.println("    -> iExecActors==null" + (iExecActors == null) + " ");
				}
			}
		}		
		// For example, pActions "8&6" with pArg "205$page2&avscore>>1%5" stores codes {8, 6} and
		// targets {"page2", "score>>1%5"} in the click slot.
		Vector<String> vActList = new Vector<String>(3);
		
		// Process Actions
		for (v_index = pActions.indexOf('&'); v_index  != -1; v_index = pActions.indexOf('&')){					
			vActList.addElement(pActions.substring(0, v_index));
			pActions = pActions.substring(v_index + 1);			
		}
		
		vActList.addElement(pActions);
						
		// Process Target-ACTION;
		int v_ActNum = vActList.size();
		// Describing the same event again replaces the earlier codes and targets of that slot.
		if (iActionCodes == null) 
			iActionCodes = new byte[EVENT_LIST_SIZE][];
		iActionCodes[v_evtIndex] = new byte[v_ActNum];
			               
		// Byte.parseByte throws for a non-numeric code or one outside -128..127, and the exception
		// leaves this method.
		for (int i = 0; i < v_ActNum; i++) 
			iActionCodes[v_evtIndex][i] = Byte.parseByte(vActList.elementAt(i));

		if (iTargetActions == null) 
			iTargetActions = new String[EVENT_LIST_SIZE][];
		
 		iTargetActions[v_evtIndex] = new String[v_ActNum];
				
		// Target i belongs to action i, so the argument must carry exactly one piece per action
		// code.
		int v_inc = 0;
		for (v_index = pArg.indexOf("&av"); v_index != -1; v_index = pArg.indexOf("&av")) {
			 iTargetActions[v_evtIndex][v_inc++] = pArg.substring(0, v_index);				
			 pArg = pArg.substring(v_index + 3);
		}
		
		iTargetActions[v_evtIndex][v_inc] = pArg;
	
		// Handle The keyAccess event param
		if (v_evtIndex == KEY_PRESS_EVT_INDEX) {
			m_keyAccessActions.addElement(iActionCodes[v_evtIndex]);
			m_keyAccessTargets.addElement(iTargetActions[v_evtIndex]);
		}
	}
	

	
	protected void setFocusable(boolean p_value) {
		m_isFocusable = p_value;
	}
	
	/**
	 * The stored codes and targets of the first key string equal to p_KCStr overwrite the
	 * KEY_PRESS slot and are then run. The result says whether a key matched, not whether the
	 * actions succeeded.
	 */
	protected final boolean performKeyAccess(String p_KCStr) {
		boolean v_res = false;
		if (i_keyAccesValue != null) {
			int v_size = i_keyAccesValue.size();
			for (int i = 0; i < v_size; i++) {
				if(i_keyAccesValue.elementAt(i).equals(p_KCStr)) {
					iActionCodes[KEY_PRESS_EVT_INDEX] = (byte[])m_keyAccessActions.elementAt(i);
					iTargetActions[KEY_PRESS_EVT_INDEX] = (String[])m_keyAccessTargets.elementAt(i);
					performAction(KEY_PRESS_EVT_INDEX);
					v_res = true;
					break;
				}				
			}
		}
		return v_res;
	}
	
	/**
	 * Returns false here; when it returns true, doStartAtAction and doStartElem delay the start
	 * behind the wait window.
	 */
	protected boolean isScene() {return false;}
	
	/**
	 * Synchronized on the element, so handler-posted timer calls and input calls on one element
	 * run one at a time. The slot's actions run in order, and only HTTP GET and POST leave this
	 * thread. The result is false for an empty slot or when any code has no case; an exception
	 * stops the remaining actions and returns the result so far.
	 */
	public final synchronized boolean performAction(int p_EvtCode) {
		boolean v_res = false;
		
		if (iActionCodes != null && iActionCodes[p_EvtCode] != null) {
			try {
				int v_size = iActionCodes[p_EvtCode].length;
				v_res = true;
				
				for( int i = 0; i < v_size; i ++) {
					// If the tables are cleared while actions run, the loop stops here and the
					// result so far is returned.
					if (iActionCodes != null && iActionCodes[p_EvtCode] != null) {
						// The suffix is stripped in place, so the stored target no longer has it
						// after the first run.
						if(iTargetActions[p_EvtCode][i].endsWith("[,,,]")) {
							iTargetActions[p_EvtCode][i] = iTargetActions[p_EvtCode][i].substring(0, iTargetActions[p_EvtCode][i].length()-"[,,,]".length());
						}
						
						switch ((int)iActionCodes[p_EvtCode][i]) {
							case START_AT_TIME_ACT:
								doStartAtAction(iTargetActions[p_EvtCode][i]);								
								break;
							case PAUSE_EXE_ELEM_ACT:
								doPauseElem(iTargetActions[p_EvtCode][i]);
								break;	
							case RESUME_EXE_ELEM_ACT:
								doResumeElem(iTargetActions[p_EvtCode][i]);
								break;
						 	case HYPERLINK_ACT:
						 		String v_href = getUpdateText(iTargetActions[p_EvtCode][i], null, null);
						 		iOwnerDocument.doHyperlink(v_href, false);
						 		break;
						 	// Accepted without doing anything, so the result stays true.
						 	case BT_OBEX_DOWNLOAD_REQ_ACT:
						 		break;
					       case USER_VAR_MODIFY_ACT:
					       // Both codes use the name>>option%value parser of doModifyVar.
					       case XML_NODE_MODIFY_ACT: 
								doModifyVar(iTargetActions[p_EvtCode][i]);
								break;
					       case EXIT_APP_ACT:
					    	   iOwnerDocument.exitApp();
					    	   break;
					       case SET_FOCUS_ON_MENU_ACT:
					       case SET_LOSTFOCUS_ON_MENU_ACT:
					    	   // One branch serves both codes; setFocusNav gets true only for
					    	   // SET_FOCUS_ON_MENU_ACT, and targets that are not navigation
					    	   // elements are ignored.
					    	   String v_focusedMenu = getUpdateText(iTargetActions[p_EvtCode][i], null, null);
						       ExeElem vMenuExec = (ExeElem)iOwnerDocument.iFirstTElem.findElementByID(v_focusedMenu);
						       if(vMenuExec!=null && vMenuExec.isNavExe()) {						  						    
						    	   iOwnerDocument.m_ExeCanvas.setFocusNav((ExeTGNavElem)vMenuExec, iActionCodes[p_EvtCode][i]==SET_FOCUS_ON_MENU_ACT);
						       }
					    	   break;
					       case XML_NODE_ADD_ACT:
					    	   doXNodeAdd(iTargetActions[p_EvtCode][i]);
					    	   break;
					       case XML_NODE_DEL_ACT:
					    	   doXNodeDel(iTargetActions[p_EvtCode][i]);
					    	   break;
					       case UPDATE_SYS_VARIABLE_ACT:
								doSysVarUpd(iTargetActions[p_EvtCode][i]);
								break;
					       case DO_WORD_DICT_SEARCH_ACT:
					    	   iOwnerDocument.doWordDictSearch(getUpdateText(iTargetActions[p_EvtCode][i], null, null));
					    	   break;
					       case DO_HTTP_GET_RES_ACT:
								_doHttpGetRes(iTargetActions[p_EvtCode][i]);
								break;
					       case DO_BUY_GET_RES_ACT:
								_doBuyGetRes(iTargetActions[p_EvtCode][i]);
								break;								
					       case DO_HTTP_GET_ACT:
								// The argument is copied to a final local so the Runnable can
								// capture it; the network work then runs on the new thread.
								final String v_getArgs = iTargetActions[p_EvtCode][i];
								new Thread(new Runnable() { public void run() { _doHttpGet(v_getArgs); } }).start();
								break;
					       case DO_HTTP_POST_ACT: 
								final String v_postData = iTargetActions[p_EvtCode][i];
								new Thread(new Runnable() { public void run() { _doHttpPost(v_postData); } }).start();
								break;
						   case TEXT_TO_SPEAK_ELEM_ACT:
							    doTTSElem(iTargetActions[p_EvtCode][i]);
							    break;
					       case START_EXE_ELEM_ACT:
					    	   doStartElem(iTargetActions[p_EvtCode][i]);
					    	   break;
					       case STOP_EXE_ELEM_ACT:
					    	   doStopElem(iTargetActions[p_EvtCode][i]);
					    	   break;
					       case PHONE_CALL_ACT:					    	   
					    	   doPhoneCall(iTargetActions[p_EvtCode][i]);
					    	   break;
					       case SEND_SMS_ACT:
					    	   doSendSms(iTargetActions[p_EvtCode][i]);
					    	   break;
					       case SET_FOCUS_MENUITEM_ACT:
					    	   doSetFocusMenuItem(iTargetActions[p_EvtCode][i]);
					    	   break;
					       default:
					    	   v_res = false;
					       		break;
						}
					}
					else {
						break;
					}
				} // For action sequence
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
		return v_res;
	}
	
	/**
	 * Adds this element's begin within its parent and recurses until the parent is not an ExeElem;
	 * the topmost element's own begin is not added. For example, begin 5 in a seq after a sibling
	 * of duration 10, under a parent that begins at 20 in a par, gives 5+10+20 = 35.
	 */
	protected final int getAbsolutBeginPref(int pValue) {
		if (iParent instanceof ExeElem)
             return ((ExeElem) iParent).getAbsolutBeginPref(pValue + getBeginPref());

		return pValue;
	}
	
	/**
	 * This method allows to retreive the relative beginning 
	 * of the element in the execution schedule 
	 * indicated in the tree scheduling.
	 * @return The reletive time where does the current {@link ExeElem} 
	 * shed light in its parent schedule. 
	 */
	private int getBeginPref() {
		// The cast needs an ExeElem parent, which getAbsolutBeginPref checks before calling. Under
		// a seq parent every earlier sibling's preferred duration is added; under any other parent
		// only the own begin counts.
		ExeElem vOpt = (ExeElem)iParent;
		int vBegin = iBeginPref == Integer.MAX_VALUE ? 0 : iBeginPref;
		
		if (SEQ.equals(vOpt.iName)) {
			ExeElem vPreviousSibling = (ExeElem)getPreviousSibling();
			while (vPreviousSibling != null) {
				vBegin += vPreviousSibling.iDurPref;
				vPreviousSibling = (ExeElem)vPreviousSibling.getPreviousSibling();
			}
			return vBegin;
		}
		
		return vBegin;		
	}

	/**
	 * This protected method provides timer for an element for 
	 * temporal scheduling purpose. 
	 */
	protected final void initTimer() {
		// A new Timer is made only for a positive, finite duration or begin; otherwise an existing
		// timer is kept. An existing one is cancelled and purged first, so its pending tasks never
		// run.
		if ((iDurPref > 0 && iDurPref != Integer.MAX_VALUE) ||
			(iBeginPref > 0 && iBeginPref != Integer.MAX_VALUE)) {
            if (iTimer != null) {
               iTimer.cancel();
               iTimer.purge();
            }
			iTimer = new Timer();
		}
	}
	
	protected final void resetCurrRepeatCount() { this.iCurrentRepeatCount = 1; }

	private void setRepeatcount_del(int pValue) {		
	}
	
	/**
	 * This method returns the maximum number of repetitions of 
	 * the content {@link ExeElem}.
	 * @return {@code int v_repeatCount} : The value of the maximum number of loops.
	 */
	private int getRepeatcount() {
		// Evaluated on every call: text containing "{$" is substituted first, then parsed as a
		// double, truncated and capped at Integer.MAX_VALUE. For example, "2.7" gives 2,
		// "infinite" gives Integer.MAX_VALUE, "abc" gives 1, and a null expression gives 1.
		int v_repeatCount = 1;		
		if (iRepeatCountExpr != null) {
			String v_strValue = iRepeatCountExpr;
			if (iRepeatCountExpr.indexOf("{$") != -1) {
				v_strValue = getUpdateText(iRepeatCountExpr, null, null);
			}
			try {
				double v_doubleValue = java.lang.Double.parseDouble(v_strValue);
				if(v_doubleValue > Integer.MAX_VALUE)
					v_repeatCount = Integer.MAX_VALUE;
				else
					v_repeatCount = (int) v_doubleValue;				
			}
			catch(Exception ex) {
				if (v_strValue.equals("infinite"))
			    	v_repeatCount = Integer.MAX_VALUE;
				else
					v_repeatCount = 1;				
			}
		}			
		return v_repeatCount;		
	}
	
	protected void setRepeatcountExpr(String pValue) {
		iRepeatCountExpr = pValue;
	}
	
	/**
	 * Returns this element if it is composite, else the nearest composite ancestor, or null when
	 * none exists; each ancestor is cast to ExeElem.
	 */
	protected final ExeTGElem getFirstCompositeNode() {
		if (isComposite())
			return (ExeTGElem)this;
		else {
        	if (iParent != null)
               return ((ExeElem)iParent).getFirstCompositeNode();
        }
		return null;
	}
	
	protected final ExeElem getParent() {
		if (iParent != null) {
			return (ExeElem)iParent;
		}
		return null;
	}
		
	protected boolean isExclusif() { return false; }
	
	/**
	 * True only for the document's first time element; notifyEndOfTime restarts the whole document
	 * when that element ends.
	 */
	protected final boolean isTempRootElement() {return (iOwnerDocument.iFirstTElem) == this;}

	/**
	 * This method destroys definitively the current item.
	 */
	public void Destroy() {		
		// Steps the state machine toward UNINIT before anything else, then drops the attributes,
		// the parent link, both timers, the key-access lists and the action tables. The element is
		// unusable afterwards, since fields such as iAttributeList become null.
		changeToState(IScdlState.UNINIT);
		iAttributeList.Destroy();
		iAttributeList = null;
		iParent = null;		
		if(iTimer != null) {
			iTimer.cancel();
			iTimer = null;
		}
		if (m_timerEventExe != null) {
			m_timerEventExe.cancel();
			m_timerEventExe = null;
		}
		if(i_keyAccesValue != null) {
			i_keyAccesValue.removeAllElements();
			i_keyAccesValue = null;
			m_keyAccessActions.removeAllElements();
			m_keyAccessActions = null;
			m_keyAccessTargets.removeAllElements();
			m_keyAccessTargets = null;
		}
		//Destroy the internal memory
		if (iActionCodes != null) {
			for(int i = 0; i < iActionCodes.length; i++) iActionCodes[i] = null;
			iActionCodes = null;
		}
		if (iTargetActions != null) {
			for(int i = 0; i < iTargetActions.length; i++) iTargetActions[i] = null;
			iTargetActions = null;
		}
		if (iEventParamets != null) {
			for(int i = 0; i < iEventParamets.length; i++) iEventParamets[i] = null;
			iEventParamets = null;
		}
		if (m_regUserVarList != null) {
			// Removes this element from every user list it joined, so those lists no longer hold
			// it.
			for(int i = 0; i < m_regUserVarList.size(); i++) {
				m_regUserVarList.elementAt(i).removeElement(this);
			}
			m_regUserVarList.removeAllElements();
			m_regUserVarList = null;
		}
		
	}
		
	/**
	 * The start time is recorded before the transition, so internalMap maps players at that time.
	 */
	public void Map(int pTime) {
		iStartTime = pTime;
		changeToState(IScdlState.MAPPED);
	}
	
	/**
	 * The timer event is cancelled before suspending; Resume restarts it through timerEventPlay.
	 */
	public void Pause() {
		if (m_timerEventExe != null) {
			m_timerEventExe.cancel();
			m_timerEventExe = null;
		}		
		changeToState(IScdlState.SUSPENDED);
	}
	
	/**
	 * Calls internalLoad directly, without consulting the scheduler table.
	 */
	protected void Load() {
		internalLoad();
	}
	
	/**
	 * A suspended element resumes; an unmapped, loaded or uninitialised one starts only if its
	 * condition holds, and any other state is left alone. A negative start is a delay: -500
	 * schedules a DELAY task after 500 ms instead of activating now.
	 */
	protected final void Play(int pStartTime) {
		if (iState == IScdlState.SUSPENDED) {
			Resume();
		 }
		else if (iState == IScdlState.UNMAPPED || iState == IScdlState.LOADED || iState == IScdlState.UNINIT) {
			if (m_expr == null || exprEval()) {
				initTimer();
				if(pStartTime < 0) {
					iTimer.schedule(new MMTimerTask(this, MMTimerTask.DELAY), - 1 * pStartTime);
				}
				else {
					iStartTime = pStartTime;
					changeToState(IScdlState.ACTIVE);	
					// For dynamic media the begin actions wait for notifyBeginOfDynMedia; the flag
					// is updated by internalPlay when the table picks PLAY for this transition.
					if (i_IsBeginEvt && !m_isDynMediaElem) {
						performAction(BEGIN_EVT_INDEX);
					}
					if (iActionCodes != null && iActionCodes[TIMER_EVT_INDEX] != null)
						timerEventPlay();
				}
			}
		}
	}
	
	/**
	 * Needs exactly two parameters. An unparsable delay counts as 0, and an unparsable or
	 * non-positive period disables the timer. Each tick posts performAction to the document
	 * handler, so actions run on that handler's thread; "0,1000" fires at once and then every 1000
	 * ms.
	 */
	private void timerEventPlay() {
		if (iActionCodes != null && iActionCodes[TIMER_EVT_INDEX] != null &&
			iEventParamets != null && iEventParamets.length == 2) {			
			int v_delay = 0;
			try {
				v_delay = Integer.parseInt(iEventParamets[0]);
			}
			catch(NumberFormatException ex) {
				
			}
			
			int v_period = -1;
			try {
				v_period = Integer.parseInt(iEventParamets[1]);
			}
			catch(NumberFormatException ex) {
				
			}
			
			if (v_period > 0) {
				if (m_timerEventExe != null) {
					m_timerEventExe.cancel();
					m_timerEventExe.purge();
				}
				m_timerEventExe = new Timer();
				
				m_timerEventExe.schedule(new TimerTask() {					
					@Override
					public void run() {
						iOwnerDocument._Handler.post(new Runnable() {
							public void run() {
								performAction(TIMER_EVT_INDEX);
							}
						});						
					}
				}, v_delay, v_period);
			}
		}
	}
	
	/**
	 * Same test as Play: no condition, or a condition that evaluates above 0.
	 */
	protected final boolean canPlay() {
		if (m_expr == null || exprEval()) {
			return true;
		}
		return false;
	}
	
	public void Resume() {		
		changeToState(IScdlState.ACTIVE);	
		// Starts again the timer event that Pause cancelled.
		timerEventPlay();
	}
	
	/**
	 * The timer event is cancelled first so it cannot fire after the element is TERMINATED.
	 */
	protected final void Stop() {
		if (m_timerEventExe != null) {
			m_timerEventExe.cancel();
			m_timerEventExe = null;
		}
		changeToState(IScdlState.TERMINATED);
	}
	
	/**
	 * This method is invoked once the begin time has elapsed. 
	 * On the UI thread, it notifies the parent of the beginning of 
	 * this element, or plays it when it has no parent.
	 */
	protected final void notifyBeginOfTime() {		
		// Run on the UI thread
		iOwnerDocument._Handler.post(new Runnable() {
			@Override
			public void run() {
				if (iParent != null) {
					((ExeTGElem)iParent).notifyBeginOfObject(ExeElem.this, 0);
				}
				else {
					Play(0);
				}
			}
		});	
	}	
	
	/**
	 * This method is invoked once a dynamic medium has begun. 
	 * It performs the begin-event actions of the element.
	 */
	public void notifyBeginOfDynMedia() {
		// Runs only for dynamic-media elements, the case whose begin actions Play skipped.
		if (i_IsBeginEvt && m_isDynMediaElem) {			
			performAction(BEGIN_EVT_INDEX);			
		}
	}

	/**
	 * This method is invoked once the process of displaying a 
	 * dynamic medium has ended.
	 * It is handled as the end of time of the element.
	 */
	public void notifyEndOfDynMedia() {
		notifyEndOfTime();
	}
	
	/**
	 * This method is invoked once the time of the element has elapsed.
	 * On the UI thread, it notifies the first composite parent of the
	 * end of the element and handles its repetition.
	 */
	protected final void notifyEndOfTime() {	
		iOwnerDocument._Handler.post(new Runnable() {
			public void run() {
				// Ends that arrive after the element is no longer active or suspended are ignored.
				if (!isActive()) return;
				
				 try {
					 if(!isTempRootElement()) {
						 ExeTGElem vExeParent = null;
						 // A composite notifies the nearest composite above its parent, because
						 // getFirstCompositeNode on itself would return itself.
						 if (isComposite()) {
							 vExeParent = ((ExeElem)iParent).getFirstCompositeNode();
						 }
						 else { 
							 vExeParent = getFirstCompositeNode();
						 }
						 
						 vExeParent.notifyEndOfObject(ExeElem.this, 0);						 
						 
						 // For composition element, we do not notify to the parent. 
						 // The repeatable will be proceeded by the first composite parent 
						 // of the child (i.e composite node).
						 if ((iCurrentRepeatCount) < getRepeatcount()) {
							 iCurrentRepeatCount++;
							 vExeParent.Play(ExeElem.this);
						 }
						 else 
							 iCurrentRepeatCount = 1;
					 } 
					 else {
						 // The root has no composite above it, so the whole document is unmapped
						 // and played again from 0.
						 unMap();
						 iOwnerDocument.Play(0);
					 }
				} 
				catch (Exception ex) { 
					System.out.println("Execption:State " + iState);
					ex.printStackTrace();
				}
			}
		});
	}
	
	
	protected boolean isComposite() {return false;}
	
	/**
	 * Unknown IDs and actors already in the list are ignored; the list is created even when
	 * nothing is added.
	 */
	protected final void addActor(String pActorID) {		
		if (iExecActors == null) iExecActors = new Vector<ExeActorElem>();
		ExeActorElem vExecActor = iOwnerDocument.findExecActorFromRefActorID(pActorID);
		if (vExecActor != null && !iExecActors.contains(vExecActor)) iExecActors.addElement(vExecActor);
	}
	
	/**
	 * Both timers are cancelled before the state change. Afterwards the element leaves the
	 * canvas's focusable and pointer registrations, under the same conditions internalMap used to
	 * add them.
	 */
	protected void unMap() {
		if (iTimer != null) {
			iTimer.cancel();
			iTimer = null;
		}
		if (m_timerEventExe != null) {
			m_timerEventExe.cancel();
			m_timerEventExe = null;
		}
		
		changeToState(IScdlState.UNMAPPED);
		
		if (iTargetActions != null && iTargetActions[KEY_PRESS_EVT_INDEX] != null &&
				!iParent.isNavigableGroup()) {				
			if (i_keyAccesValue == null && !i_IsBeginEvt && !i_IsEndEvt) {
				iOwnerDocument.m_ExeCanvas.removeFocusableElem(this);
			}				
		}
		
		if (iTargetActions != null) {			
			// Pointer slots 4 to 7 map to canvas indexes 0 to 3 (pressed, released, dragged,
			// click).
			for (int i = POINT_PRESSED_EVT_INDEX; i <= POINT_CLICK_EVT_INDEX; i++) {
				if (iTargetActions[i] != null) {
					iOwnerDocument.m_ExeCanvas.removePointerTarget(i-POINT_PRESSED_EVT_INDEX, this);
				}
			}
		}
	}
	
	/**
	 * Sets the state directly, without consulting the scheduler table; only internal* steps and
	 * their overrides should use it.
	 */
	protected final void setState(int pState) { iState = pState; }
	
	// Steps through the scheduler automaton until it yields no further action (516)
	protected final void changeToState(int pNewState) {
		// Each internal* step sets iState itself, which moves the next lookup to a new row of the
		// table until NOACTION is returned for the target.
		int vNextAction = nextAction(pNewState);
		while (vNextAction != IScdlState.NOACTION) {
			switch (vNextAction) {
				case IScdlState.UNMAP:
					internalUnMap();
					break;
				case IScdlState.PAUSE:
					internalPause();
					break;
				case IScdlState.PLAY:
					internalPlay();
					break;
				case IScdlState.RESUME:		
					internalResume();
					break;
				case IScdlState.KILL:
					internalStop();
					break;
				case IScdlState.MAP:
					internalMap();
					break;
				case IScdlState.LOAD:
					internalLoad();
					break;
				case IScdlState.RESET:
					internalReset();
					break;
				case IScdlState.DESTROY:
					internalDestroy();
					break;
				default:
					break;
			}
			if (vNextAction != IScdlState.NOACTION) vNextAction = nextAction(pNewState);
		}
	}
	
	/**
	 * Players are destroyed from the last actor to the first, and the list is dropped, so later
	 * steps find no actors.
	 */
	protected void internalDestroy() {
		if (iExecActors != null) {
			 for(int i = iExecActors.size()-1; i >= 0; i--) {	
				ExeActorElem vActor = iExecActors.elementAt(i);
                // Destroy underlying player
                // resources
                if (vActor != null) {
                	vActor.destroyPlayer();
                	iExecActors.removeElement(vActor);
                }
			 }
			 iExecActors.removeAllElements();
			 iExecActors = null;
		}
		setState(IScdlState.UNINIT);
	}
	
	/**
	 * Creates each actor's player and links animated players to the actors of the element set by
	 * appendChild. It then loads the player and subscribes it to every event slot that has
	 * targets. After the first animated player that is not timing-driven, the link is cleared, so
	 * internalPlay uses a plain end task.
	 */
	protected void internalLoad() {
		if (iExecActors != null) {
			for(int i = 0; i < iExecActors.size(); i++) {
				ExeActorElem vActor = iExecActors.elementAt(i);
				if (vActor != null) {
					Player vPlayer = vActor.createPlayer();
					if (vPlayer != null) {
						if (vPlayer.isAnimate() && m_dependantExeElem != null) {
							IAnimatePlayer v_aniPlay = (IAnimatePlayer)vPlayer;
							v_aniPlay.setAnimatedPlayer(m_dependantExeElem.iExecActors);
							if (!v_aniPlay.isTimmingAni()) {
								m_dependantExeElem = null;	
							}
						}
						vPlayer.Load();
						//Register event
						if (iTargetActions != null) {
							for (int v_evt=0;v_evt<EVENT_LIST_SIZE;v_evt++) {
								if (iTargetActions[v_evt] != null && iTargetActions[v_evt].length >0) {
									vPlayer.setEventListener(v_evt);
								}
							}
						}
					}
				}
			}
		}
		setState(IScdlState.LOADED);		
	}
	
	/**
	 * Players are reset in place and the element returns to LOADED without recreating them.
	 */
	protected void internalReset() {
		if (iExecActors != null) {
			for(int i = 0; i < iExecActors.size(); i++) {
				ExeActorElem vActor = iExecActors.elementAt(i);
				if (vActor.iPlayer != null) {
					vActor.iPlayer.resetPlayer();
				}
			}
		}
		setState(IScdlState.LOADED);
	}
	
	/**
	 * An ExecInterval does not take children: the new element becomes its next sibling and records
	 * this element as the one it depends on, which internalLoad uses to link animations.
	 */
	public void appendChild(BaseElem pNewChild) {
		if (iName.equals(EXE_ELEM_NAME)) {
			((ExeElem)pNewChild).m_dependantExeElem =this;			
			// After its target, so the target's players exist when the animation plays.
			iParent.insertBefore(pNewChild, (BaseElem)getNextSibling());
		}
		else {
			super.appendChild(pNewChild);		
		}
	}		
	
	/**
	 * 
	 * @param p_isFocusable
	 * @param p_level : This parameter was used to locate the paint layer
	 * of the exeElem. A layout position play roll in the same sens than
	 * the JmmLayerModel z-order. The exeElem with small z-order will 
	 * be paint first than the one with large z-order. The layout
	 * (float, absolute....) is only one typical example. 
	 * @return The layer on which the element is painted.
	 */
	protected final JmmLayerModel getPaintLayer(boolean p_isFocusable, int p_level) {
		// A scene, the root, or any level above 1 paints on the canvas; a flow operator supplies
		// its layout player, and a navigable group paints focusable children. Otherwise the search
		// moves to the grandparent with the level raised by one, so after two tries it falls back
		// to the canvas.
		ExeTGElem v_parent = getFirstCompositeNode();
		if(v_parent.isScene() || v_parent.isTempRootElement() || p_level>1) {
			return iOwnerDocument.m_ExeCanvas;
		}
		else {
			if(v_parent.isFlowOperator()) {
				return ((ExeTGLayoutElem)v_parent).m_sptActorLayout.m_LayoutPlayer;
			}
			else {
				if (p_isFocusable && v_parent.isNavigableGroup())
					return ((ExeTGNavElem)v_parent).getPaintLayerForChild(p_isFocusable);
				else		
					return ((ExeElem)v_parent.iParent).getPaintLayer(p_isFocusable, ++p_level);
			}
		}		
	}
		
	/**
	 * Creates the document handler on first use; new Handler() throws on a thread without a
	 * looper, leaving it null. Visible players with spatial data are mapped on the chosen paint
	 * layer at iStartTime, others map themselves, and the key-focus and pointer registrations
	 * follow.
	 */
	protected void internalMap() {
		if (iExecActors != null) {
			if (iOwnerDocument._Handler == null) {
				try {
					iOwnerDocument._Handler = new Handler();
				}
				catch (Exception ex) {
					ex.printStackTrace();
					iOwnerDocument._Handler = null;
				}
			}
            for (int i = 0; i < iExecActors.size(); i++) {
                ExeActorElem vActor = iExecActors.elementAt(i);
                if (vActor.iPlayer != null) {
                    Player vPlayer = vActor.iPlayer;
                    if (vPlayer.isVisible()) {
						if (vActor.iSpatial != null) {							
							getPaintLayer(m_isFocusable, 0).mapObject((VsbPlayer)vActor.iPlayer, iStartTime);							
						}
					}
					else {
						if (vPlayer.isAudible()) {
						}
						vPlayer.Map();					
					}
				}
			}
		}
		
		if (iTargetActions != null && iTargetActions[KEY_PRESS_EVT_INDEX] != null) {			
			if (i_keyAccesValue == null && !i_IsBeginEvt && !i_IsEndEvt && !iParent.isNavigableGroup()) {
				iOwnerDocument.m_ExeCanvas.addFocusableElem(this);
			}				
		}
		for (int i = POINT_PRESSED_EVT_INDEX; i <= POINT_CLICK_EVT_INDEX; i++) {
			if (iTargetActions != null && iTargetActions[i] != null) {
				iOwnerDocument.m_ExeCanvas.addPointerTarget(i-POINT_PRESSED_EVT_INDEX, this);
			}
		}
		setState(IScdlState.MAPPED);
	}
	
	/**
	 * Players pause before the state becomes SUSPENDED; the timer event is handled separately by
	 * Pause.
	 */
	protected void internalPause() {
		if (iExecActors != null) {
			for(int i = 0; i < iExecActors.size(); i++) {
				ExeActorElem vActor = iExecActors.elementAt(i);
				if (vActor.iPlayer != null) {
					vActor.iPlayer.Pause();
				}
			}
		}
		setState(IScdlState.SUSPENDED);
	}
	
	/**
	 * Starts each player with the remaining duration and the start offset, and registers this
	 * element for its media callbacks. With duration 5000 and start 2000, players get 3000 and
	 * 2000, and an INTERVAL task fires after 3000 ms. A dependent element instead runs a TICK_MODE
	 * task from 0 every TICK_DELAY, and both need the iTimer made by initTimer.
	 */
	protected void internalPlay() {
		setState(IScdlState.ACTIVE);
		
		m_isDynMediaElem = false;
		if (iExecActors != null) {
			for(int i = 0; i < iExecActors.size(); i++) {
				ExeActorElem vActor = iExecActors.elementAt(i);
				if (vActor.iPlayer != null) {
					if (vActor.iPlayer.isDynMedia()) {
						m_isDynMediaElem = true;
					}
					
					vActor.iPlayer.setMediaListener(this);												
					vActor.iPlayer.Play(iDurPref - iStartTime, iStartTime);
				}
			}
		}
		
		// Dynamic media notify their own end, so no end timer is scheduled for them.
		if ((iDurPref != Integer.MAX_VALUE) && !m_isDynMediaElem) {
			int vDur = iDurPref - iStartTime;
			if (vDur > 0) {
				if (m_dependantExeElem == null) {
					iTimer.schedule(new MMTimerTask(this, MMTimerTask.INTERVAL), vDur);
				}
				else {
					iTimer.schedule(new MMTimerTask(this, MMTimerTask.TICK_MODE, vDur), 0, MMTimerTask.TICK_DELAY);
				}
			}
		}
	}
	
	/**
	 * Players resume before the state returns to ACTIVE; Resume restarts the timer event.
	 */
	protected void internalResume() {
		if (iExecActors != null) {
			for(int i = 0; i < iExecActors.size(); i++) {
				ExeActorElem vActor = iExecActors.elementAt(i);
				if (vActor.iPlayer != null) {
					vActor.iPlayer.Resume();
				}
			}
		}		
		setState(IScdlState.ACTIVE);
	}
	
	/**
	 * Players stop before the state becomes TERMINATED.
	 */
	protected void internalStop() {
		if (iExecActors != null) {
			for(int i = 0; i < iExecActors.size(); i++) {
				ExeActorElem vActor = iExecActors.elementAt(i);
				if (vActor.iPlayer != null) {
					vActor.iPlayer.Stop();
				}
			}
		}
		setState(IScdlState.TERMINATED);
	}
	
	/**
	 * Exceptions from a player, including an actor that has none, are swallowed, so every actor is
	 * tried and the state still becomes UNMAPPED.
	 */
	protected void internalUnMap() {
		if (iExecActors != null) {
			for(int i = 0; i < iExecActors.size(); i++) {
				try {
					iExecActors.elementAt(i).iPlayer.unMap();
				} catch (Exception ex) {
					
				}
			}
		}
		setState(IScdlState.UNMAPPED);
	}
	
	/**
	 * Indexes the table by current state, then target, so both must be valid indexes.
	 */
	protected final int nextAction(int pTarget) {
		return IScdlState.AUTOMAT_SCHEDULER[iState][pTarget];
	}

	/**
	 * Runs the end-event actions only when an end event (code 201) was declared.
	 */
	protected final void endOfExeElem() {
		if (i_IsEndEvt) {
			performAction(END_EVT_INDEX);
		}
	}
	
	protected boolean isNavExe() {return false;}
	
	/**
	 * Only an ACTIVE element responds. The result is true when the point lies inside a visible
	 * player, stopping at the first hit; players that are not visible never match.
	 */
	protected boolean notifyPointerEvt(int p_evtCode, int p_x, int p_y) {
		boolean v_res = false;
		
		if (iState == IScdlState.ACTIVE) {
			if (iExecActors != null) {
		        for (int i = 0; i < iExecActors.size(); i++) {
		            ExeActorElem vActor = iExecActors.elementAt(i);
		            if (vActor.iPlayer != null) {
		                Player vPlayer = vActor.iPlayer;
		                if (vPlayer.isVisible()) {
	                        v_res = ((VsbPlayer)vPlayer).isContain(p_x, p_y);                                               
		                }
		                else {
		                    if (vPlayer.isAudible()) {
		                    }                    	                
		                }
		                
		                if (v_res)
		                	break;
		            }
		        }
			}
		}
		
		return v_res;
	}
	
	
	/**
	 * Splits at the first comma; text without one makes substring throw, and setEventBehaviour's
	 * try catches that.
	 */
	private void parsEventParas(String p_paraStr) {
		if(iEventParamets == null) iEventParamets = new String[2];
		int v_bindex = 0;
		int v_eindex = p_paraStr.indexOf(',', v_bindex);
		
		iEventParamets[0] = p_paraStr.substring(v_bindex, v_eindex);
		iEventParamets[1] = p_paraStr.substring(v_eindex + 1);
	}
	
	
	/**
	 * Rechecks the condition only while the parent is ACTIVE and a condition exists. True starts
	 * the element through its parent unless it is already active or its begin is
	 * Integer.MAX_VALUE; false ends it if it is active. Returns true whenever the condition was
	 * evaluated.
	 */
	public boolean usedVariableModified() {
		if (iParent != null) {
			if (getParent().iState == IScdlState.ACTIVE) {	
				if (m_expr != null) {
					boolean v_runCond = exprEval();
					if (v_runCond) {
						if (iState != IScdlState.ACTIVE && iBeginPref != Integer.MAX_VALUE) {
							((ExeTGElem)iParent).Play(this);
						}
					}
					else {
						if (iState == IScdlState.ACTIVE) {
							((ExeTGElem)iParent).notifyEndOfObject(this, 0);
						}
					}	
					return true;
				}
			}			
		}
		
		return false;
	}
	
	public void waitVariableModified() {}
	
	/**
	 * Remembers each list holding this element so Destroy can remove it; the same list added twice
	 * is stored twice.
	 */
	public void registedToUserVarsList(Vector<IUserVars> varUsers) {
		if (m_regUserVarList == null) m_regUserVarList = new Vector<Vector<IUserVars>>();
		m_regUserVarList.addElement(varUsers);
	}
	
	protected boolean isNotAButton() {return true;}
	
	/**
	 * Suspended counts as active, so doStopElem and notifyEndOfTime also act on a paused element.
	 */
	public boolean isActive() {
		if (iState == IScdlState.ACTIVE || iState == IScdlState.SUSPENDED)
			return true;
		return false;
	}
	
	public boolean isPause() {
		if (iState == IScdlState.SUSPENDED)
			return true;
		return false;
	}
}
