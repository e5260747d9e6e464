/*
 * Builds and runs a timed multimedia scene for one loaded document. The init methods turn string
 * tables into a variable tree, an actor tree, spatial layers and a timing tree, and later tables
 * look up elements that earlier ones created. So initVars must run before initContents, and
 * initContents before initSpts and initTemps. Play, Pause and unMap forward to the root timing
 * group, and a stack of scene elements drives back navigation. Other actions launch intents for
 * dictionary lookup, downloads and links, or edit XML data addressed by a "document(name)" prefix.
 * Two inner threads fetch queued XML documents over HTTP and repaint the canvas on request.
 */
package com.alvomex.android.browser.exedoc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;

import com.alvomex.android.browser.BuyJmmExtentionResActivity;
import com.alvomex.android.browser.DlJmmContentViewCtrl;
import com.alvomex.android.browser.R;
import com.alvomex.android.browser.database.JmmDocDatabaseMgr;
import com.alvomex.android.browser.database.MyContentElem;
import com.alvomex.android.browser.document.BaseElem;
import com.alvomex.android.browser.players.DynamicMenuPlayer;
import com.alvomex.android.browser.players.ImgFactory;
import com.alvomex.android.browser.tts.SpeechMgr;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class ExeDocManager
{
	/**
	 * Static and overwritten by every constructor with the current display density, so all
	 * instances share the last value.
	 */
	public static float SCREEN_DENSITY = 1.0f;
	public static float DPI_SCALE = 1.0f;
	/**
	 * Set by every constructor from the activity's resources, like SCREEN_DENSITY.
	 */
	public static DisplayMetrics SCREEN_DIS_MATRIX = null;
	/**
	 * Names of the form "document(name)rest" are routed to the XML data element called name; for
	 * "document(cart)/items/item" the document is "cart" and the node path is "/items/item".
	 */
	public static final String XML_DOC_PREFIX = "document(";
	
	/**
	 * In initTemps, a timing column equal to this means the row adds an actor to an existing
	 * element instead of creating one.
	 */
	private static final String DEPENDANT_NAME = "DEPENDENT";
	
	/**
	 * Separator inside a timing spec "begin:dur:repeat[:expr]" and inside an "event:behaviour"
	 * column.
	 */
	private static final char DOUBLE_POINT_VALUE = ':';
	
	private static final String SCROLL_PREFIX_NAME = "SCROLL_";
	private static final String NAV_PREFIX_NAME = "NAV_";
	private static final String FLOW_PREFIX_NAME = "FLOW_";
	private static final String PGSCENE_PREFIX_NAME = "PGSCENE_";
	/**
	 * Matched with indexOf on this combined text, so a group type is accepted when it occurs
	 * anywhere inside it.
	 */
	private static final String COMMON_TGROUP_NAME = "seq|excl|par";
	
	protected final static String INDEFINITE_VALUE = "indefinite";
	protected final static String INFINITE_VALUE = "infinite";
	
	/**
	 * Spatial row keys: "LAYER:" opens a layer, may be followed directly by "SCROLL:" and/or
	 * "DTEMP:", and "END" closes the most recent open layer.
	 */
	private static final String LAYER_PREFIX_NAME = "LAYER:";
	private static final String LAYER_SCROLLABLE_NAME = "SCROLL:";
	private static final String LAYER_DTEMPLATE_NAME = "DTEMP:";
	private static final String LAYER_POSTFIX_NAME = "END";
	
	//modes de fenetre de l'application
	private static final int UI_ADAPTED_MODE = 30;
	
    public int m_screenW;
    public int m_screenH;
    
    /**
     * Design size used for scaling; see setAppConfigWith for which of the two sizes lands here.
     */
    public int iDesignW;
    public int iDesignH;
    
	/**
	 * Looked up by document name in doModifyVar, doXNodeAdd and doXNodeDel, and each entry's
	 * document is freed by destroyScene.
	 */
	public Hashtable<String, XmlDataElem> m_XInstanceList;
	/**
	 * Fallback target when a "document(name)" lookup misses and the list is not empty.
	 */
	public XmlDataElem m_XInstanceDefault;
	/**
	 * Maps a dynamic menu name to its element; doSetFocusMenuItem reads it and treats null as "no
	 * menus".
	 */
	public Hashtable<String, DymMenuMediaElem> m_XSelectIndex;
	/**
	 * Emptied on every reset.
	 */
	public Hashtable<String, Integer> m_MenuSelectedStates;
	public ExeCanvas	m_ExeCanvas;
	
	private MyContentElem m_contentElem;
	
	/**
	 * Root timing group, set by initTemps from the row whose parent column is empty; Play, Pause,
	 * unMap and loadScene all start from it.
	 */
	protected ExeTGElem iFirstTElem;
	/**
	 * Back stack of scene elements: setBackScene pushes or trims it, and _doBack pops the top one
	 * and replays from its begin time.
	 */
	private Vector<ExeElem> iBackElem;
	/**
	 * For the element being replayed, holds the child on its path below each "excl" ancestor;
	 * filled by setExeExclPath and emptied after the back replay.
	 */
	protected Vector<BaseElem> iExeExclPath;
	private JmmNavigateManager m_navManager;
	
	/**
	 * Scrollable layers keyed by the actor reference in column 0 of their spatial row; rebuilt on
	 * every initSpts call.
	 */
	private Hashtable<String, SptElem> m_sptLayerScrollable = new Hashtable<String, SptElem>(10);
	
	/**
	 * Size of the application area in pixels, chosen by setAppConfigWith and used for centring in
	 * createExeView.
	 */
	protected int i_appW, i_appH;
     
	/**
	 * Opaque white in ARGB until setAppConfigWith supplies a colour.
	 */
	protected long m_bgcolor = 0xFFFFFFFF;
	protected String m_bgimageName;
	
	/**
	 * Created by initHttpCnxTh and stopped by reset.
	 */
	HttpConnectorRunable m_httpcnx;

	/**
	 * 1 centres horizontally, 8 centres both ways, anything else pins to the top left; only
	 * assigned outside the adapted mode.
	 */
	private int i_appAlign;
	/**
	 * Root of the VarElement tree built by initVars; initContents, doModifyVar and getVarValue
	 * search it by ID.
	 */
	private BaseElem iFirstVARsElem;
	/**
	 * Root of the actor tree; each child is an ExeActorElem with ID "Exec" plus the row's media
	 * ID.
	 */
	private BaseElem iFirstExeActorElem;//creer et gerer (uniquement ici) chaque exed
	
	private SysVarsManager m_SysVarsManager;
	
	/**
	 * Created by createExeView, and its thread starts on the first doRepaint; reset stops it.
	 */
	private RepaintWaitingThread m_repaintWaitingTh;
	private Bitmap m_waitImage;
	
	JmmContenActivityI _jmmContenActivity;

    protected boolean m_bShowWaitWin = true;
	/**
	 * Shared scratch buffer that each user empties before appending, so a caller must read its
	 * result before calling another method that uses it.
	 */
	private StringBuffer m_strBuff = new StringBuffer();
	/**
	 * Created lazily by Play; doBack posts to it, so Play must have run with a root timing group
	 * before any back action.
	 */
	public Handler _Handler;
	
	/**
	 * Runs the back replay and then hides the wait window in the back direction; an exception is
	 * only logged.
	 */
	private Runnable _doBackTask = new Runnable(){
		public void run(){
			try{	
				ExeDocManager.this._doBack();
				ExeDocManager.this.setWaitWindow(false, true);
			}catch(Exception e){e.printStackTrace();}
			
		}
	};
	/**
	 * Static monitor, so every instance wakes the same waiters when notifySceneTransitionFinished
	 * runs.
	 */
	private static final Object _loadScenceChangeSync	= new Object();
	private static final String TAG = "ExeDocManager";
	/**
	 * Intent action and extras understood by the external dictionary app that doWordDictSearch
	 * launches.
	 */
	public static final String SEARCH_ACTION 	= "colordict.intent.action.SEARCH";
	public static final String EXTRA_QUERY  	= "EXTRA_QUERY";
	public static final String EXTRA_FULLSCREEN = "EXTRA_FULLSCREEN";
	public static final String EXTRA_HEIGHT 	= "EXTRA_HEIGHT";
	public static final String EXTRA_WIDTH 		= "EXTRA_WIDTH";
	public static final String EXTRA_GRAVITY 	= "EXTRA_GRAVITY";
	public static final String EXTRA_MARGIN_LEFT 	= "EXTRA_MARGIN_LEFT";
	public static final String EXTRA_MARGIN_TOP 	= "EXTRA_MARGIN_TOP";
	public static final String EXTRA_MARGIN_BOTTOM 	= "EXTRA_MARGIN_BOTTOM";
	public static final String EXTRA_MARGIN_RIGHT 	= "EXTRA_MARGIN_RIGHT";
	
	/**
	 * Casts the interface to Activity, so the implementation must be an Activity. initCanvas must
	 * run before init because init calls m_ExeCanvas.init().
	 */
	public ExeDocManager(JmmContenActivityI pContentActivity, MyContentElem p_contentElem) {
		m_contentElem = p_contentElem;
		_jmmContenActivity =  pContentActivity;
		SCREEN_DENSITY = ((Activity)_jmmContenActivity).getResources().getDisplayMetrics().density;
	    SCREEN_DIS_MATRIX = ((Activity)_jmmContenActivity).getResources().getDisplayMetrics();
		
		initCanvas();
	    init(2);
	}
	
	/**
	 * Replaces the back stack, the excl path, the navigation manager and the menu states with
	 * empty ones, so calling it again discards their earlier contents.
	 */
	public void init(int p_type) {
		iBackElem = new Vector<ExeElem>(4);
		iExeExclPath = new Vector<BaseElem>(3);
		m_navManager = new JmmNavigateManager();
		m_MenuSelectedStates = new Hashtable<String, Integer>(4);
		m_ExeCanvas.init();
	}

	protected final void exitApp(){
		getJmmCntActivity().finish();
		System.gc();
	}
	
	/**
	 * Frees the XML document of every registered data instance; the map and its keys stay in
	 * place.
	 */
	protected final void destroyScene(){
		if(m_XInstanceList!=null) {
			int v_size = m_XInstanceList.size();
			if(v_size>0) {
				Enumeration<XmlDataElem> v_Enums = m_XInstanceList.elements();
				while(v_Enums.hasMoreElements()) {
					XmlDataElem thisElem = v_Enums.nextElement();
					thisElem.freeXmlDoc();
				}
				System.gc();
			}
		}
	}
	
	public void Pause() {
		if(iFirstTElem!=null) 
			iFirstTElem.Pause();
	}
	
	/**
	 * new Handler() binds to the calling thread's Looper and throws on a thread without one; that
	 * case is logged and the field stays null. The canvas repaints after playback restarts at
	 * pStartTime.
	 */
	public void Play(int pStartTime) {
		try{
			if(iFirstTElem!=null){
				if(_Handler ==null){
					try{
						_Handler = new Handler();
					}catch(Exception e){ e.printStackTrace(); _Handler = null;}
				}
				iFirstTElem.Play(pStartTime); 
				m_ExeCanvas.repaint();
			}
		}catch (Exception exception) {
			exception.printStackTrace();
		}
	}
	
	public void unMap(){
		if(iFirstTElem!=null) 
			iFirstTElem.unMap();
	}
	
	/**
	 * reset must run while m_ExeCanvas and the collections still exist, and persistent variables
	 * are saved before the variable tree is destroyed; any exception is logged and ends the
	 * teardown.
	 */
	public void Destroy() {
		try{
			reset();
			m_navManager.destroy();
			m_waitImage = null;
			ImgFactory.Destroy();
			if(iFirstVARsElem!=null){
				VarElement.savePersistentVars();
				iFirstVARsElem.Destroy();
			}
			_jmmContenActivity = null;
			m_ExeCanvas = null;
		}catch (Exception exception) {
			exception.printStackTrace();
		}
	}
	
	/**
	 * Tears down the timing and actor trees and the canvas, empties the back stack, and stops both
	 * worker threads and the menu states.
	 */
	private void reset(){
		if(iFirstTElem != null){
			iFirstTElem.unMap();
			iFirstTElem.Destroy();
			iFirstTElem = null;
		}
		if(iFirstExeActorElem!=null ){
			iFirstExeActorElem.Destroy();
			iFirstExeActorElem = null;
		}
		
		m_ExeCanvas.Destroy();
		
		iBackElem.removeAllElements(); 
		
		if(m_repaintWaitingTh != null){
			// Clearing the flag and then waking the thread lets its loop see the flag and exit
			// instead of blocking in wait.
			m_repaintWaitingTh.m_isRunning = false;
			m_repaintWaitingTh.doRepaint();
			m_repaintWaitingTh = null;
		}
		if(m_httpcnx != null){
			m_httpcnx.quit();
			m_httpcnx = null;
		}
		
		m_MenuSelectedStates.clear();
	}
	
	/**
	 * Takes the canvas from the activity layout and records its current size as the screen size.
	 */
	private void initCanvas() {
		m_ExeCanvas = (ExeCanvas) getJmmCntActivity().findViewById(R.id.root_exe_canvas);
		m_screenW = m_ExeCanvas.getWidth();
		m_screenH = m_ExeCanvas.getHeight();
	}
	
	/**
	 * With align 30, pw 320 and ph 480 on a 720x1280 canvas, the design size becomes 320x480 and
	 * the app size 720x1280; any other align makes the app 320x480 and the design size 720x1280.
	 */
	public void setAppConfigWith(short pw,
								 short ph,
			                     int palign,
			                     long p_bgcolor,
			                     String p_bgimage) {
		
		if(palign==UI_ADAPTED_MODE) {
			iDesignW = pw;
			iDesignH = ph;
			
			i_appW = m_screenW;
			i_appH = m_screenH;
		} else {
		    i_appW = pw;
		    i_appH = ph;
		    
		    iDesignW = m_screenW;
			iDesignH = m_screenH;
		    
			i_appAlign = palign;
		}
		
		m_bgcolor   = p_bgcolor;
		m_bgimageName = p_bgimage;		
	}

	private void initWaitingImg(String strImg){
	}

	public void initBitmapFontForBrowser(String[][] v_res){
		BitmapFontManager.getInstance().initBitmapFontsForBrowser(v_res, this);
	}
	
	/**
	 * Rows are [type, mediaId, style, ...]. "Variable" rows reuse the VarElement named in column 4
	 * and make a focusable actor. "XmlData" rows build a data element and no actor. Other rows
	 * share one MediaElem per distinct key, and each non-XmlData row gets an actor with ID
	 * "Exec"+mediaId.
	 */
	public void initContents(String[][] pData) {
		iFirstExeActorElem = new BaseElem(this, "Actor_Root");
		
		//une hashtable pour le cache de repetition de MediaElem
		int vDataNum = pData.length;
		// Cache that lets rows differing only in media ID (or text) reuse a single MediaElem; it
		// lives only for this call.
		Hashtable<String, MediaElem> vMECache = new Hashtable<String, MediaElem>(vDataNum);
		MediaElem vNewMedia = null;
		boolean v_bIsFocusable = false; //si l'exeactor correspond une variable menu Api..
		
		for(int i=0; i<vDataNum; i++) {
			v_bIsFocusable = false;
			if(pData[i][0].equals("Variable")) {
				//cas particulier de element !!!
				vNewMedia = (MediaElem) iFirstVARsElem.findElementByID(pData[i][4]);
				vNewMedia.setStyleList(pData[i][2]);
				v_bIsFocusable = true;
				
			} else if(pData[i][0].equals("XmlData")) {
				vNewMedia = new XmlDataElem(this, pData[i][1]);
				if(pData[i].length>2)
					vNewMedia.setStyleList(pData[i][2]);
				// Skips actor creation for XML data rows.
				continue;
			} else {
				// The key joins every column except the media ID, and for text types also except
				// the text. {"Image","12","s1"} gives "Images1", and {"Text","7","s2","Hi"} gives
				// "Texts2", so texts with the same style share one styled element.
				m_strBuff.delete(0, m_strBuff.length());
				boolean v_isTextMedia = pData[i][0].endsWith("Text");
				
				for(int j=0; j<pData[i].length; j++) {
					if(j==1 || (v_isTextMedia && j==3)) //1: lMediaId  3:TextValue
						continue;
					
					m_strBuff.append(pData[i][j]);
				}
				String vKey = m_strBuff.toString();
							
				//est-ce deja present?
				vNewMedia = vMECache.get(vKey);
				
				if(vNewMedia == null) {
					if(pData[i][0].equals("DynamicMenu"))
						vNewMedia = new DymMenuMediaElem(this);
					else if(pData[i][0].equals("Animate"))
						vNewMedia = new AnimateElem(this);
					else if(pData[i][0].equals("AnimateColor"))
						vNewMedia = new AnimateColorElem(this);
					else if(pData[i][0].equals("AnimateMotion"))
						vNewMedia = new AnimateMotionElem(this);
					else if(pData[i][0].equals("Set"))
						vNewMedia = new AnimateElem(this, "Set");
					else
						vNewMedia = new MediaElem(this, pData[i][0]);
					
					vNewMedia.setStyleList(pData[i][2]);
					
					// Four-column image rows apply column 3 as a second style list.
					if(pData[i][0].endsWith("Image") && pData[i].length==4)
						vNewMedia.setStyleList(pData[i][3]);
					
					vMECache.put(vKey, vNewMedia);
				}
				
				//si c'est TextMedia
				if(v_isTextMedia) {
					MediaElem vTextMedia = new MediaElem(this, pData[i][0]);
					vTextMedia.setAttribute("TextValue", pData[i][3]);
					vTextMedia.setStyle(vNewMedia);
					vNewMedia = vTextMedia;
					vTextMedia = null;
				}
			}
			m_strBuff.delete(0, m_strBuff.length());
			// The "Exec" prefix matches the lookup in findExecActorFromRefActorID.
			addMediaElementChild(vNewMedia, v_bIsFocusable).setAttribute("ID", m_strBuff.append("Exec").append(pData[i][1]).toString());
		}//end for i
		vMECache.clear();
		vMECache = null;
	}
	
	/**
	 * Rows are [unused, id, type, initValue, optional scope]; column 0 is not read.
	 */
	public void initVars(String[][] pData) {
		iFirstVARsElem = new BaseElem(this, "VARs");
		
		int vDataNum = pData.length;
		for(int i=0; i<vDataNum; i++) {
			VarElement vNewVar = new VarElement(this);
			vNewVar.setAttribute("ID", pData[i][1]);
			vNewVar.setAttribute("type", pData[i][2]);
			vNewVar.setAttribute("initValue", pData[i][3]);
			vNewVar.initVariable();
			
			if(pData[i].length>4)
				vNewVar.setVarScope(pData[i][4]);
			
			iFirstVARsElem.appendChild(vNewVar);
			vNewVar = null;
		}//end for i
		
	}
	
	/**
	 * Rows are [actorRefId, key], and open layers are tracked on a stack. For
	 * {"a","LAYER:SCROLL:L1"}, {"b","x"}, {"","END"}: L1 is created with no parent and stored as
	 * scrollable under "a"; x is created under L1 and given to actor Execb if it exists; END
	 * restores the parent to null.
	 */
	public void initSpts(String[][] pData) {
		m_sptLayerScrollable.clear();
		int vDataNum = pData.length;
		
		Vector<SptElem> v_layerStack = new Vector<SptElem>(8);
		SptElem v_parentSE = null, vNewSE;
		
		for(int i=0; i<vDataNum; i++) {
			String vKey = pData[i][1];
			if(vKey.equals(LAYER_POSTFIX_NAME)) {
				// An "END" with no open layer throws from lastElement.
				v_parentSE = v_layerStack.lastElement();
				v_layerStack.removeElementAt(v_layerStack.size()-1);
			} else {
				boolean v_isStartLayer = vKey.startsWith(LAYER_PREFIX_NAME); 
				
				boolean v_isLayerScrollable = false, v_isLayerDTemplate = false;
				if(v_isStartLayer) {
					// The label is found by skipping the marker lengths, so SCROLL: and DTEMP:
					// must come directly after LAYER: for the label to be cut correctly.
					v_isLayerScrollable = vKey.indexOf(LAYER_SCROLLABLE_NAME)!=-1;
					v_isLayerDTemplate = vKey.indexOf(LAYER_DTEMPLATE_NAME)!=-1;
					
					int v_index = LAYER_PREFIX_NAME.length();
					if(v_isLayerScrollable)
						v_index += LAYER_SCROLLABLE_NAME.length();
					if(v_isLayerDTemplate)
						v_index += LAYER_DTEMPLATE_NAME.length();
					vKey = vKey.substring(v_index);
				}
				
				vNewSE = new SptElem(this, vKey, v_parentSE);
				
				if(v_isStartLayer) {
					//re-fressh
					v_layerStack.addElement(v_parentSE);
					v_parentSE = vNewSE;
					
					if(v_isLayerScrollable)
					    m_sptLayerScrollable.put(pData[i][0], v_parentSE);
					if(v_isLayerDTemplate) {
						ExeActorElem vExecActor = findExecActorFromRefActorID(pData[i][0]);
						if(vExecActor!=null) {
							vExecActor.iSpatial = vNewSE;
							vNewSE = null;
						}
					}
					if(v_isLayerScrollable) 
						vNewSE = null;
					
				} else {
					ExeActorElem vExecActor = findExecActorFromRefActorID(pData[i][0]);
					if( vExecActor != null ){
						vExecActor.iSpatial = vNewSE;
						vNewSE = null;
					}
				}
				
				// A spatial element that no actor took and that is not a scrollable layer is
				// marked virtual.
				if(vNewSE != null )
					vNewSE.setVirtualLayer();
				   
			}//end else end
		}//end for i
		v_layerStack.removeAllElements();
		v_layerStack = null;
	}
	
	/**
	 * Rows are [type or actor, timing, attrs, parentId, ...]. When pParent is given, row 0 is
	 * skipped and parents are searched under pParent; otherwise the root found or set in this loop
	 * is used.
	 */
	public void initTemps(String[][] pData, ExeTGElem pParent) {
		int vDataNum = pData.length;
		int[] vTimes = new int[2];
		
		//Pr mm elem de init, run et Behavioral !
		for(int i=(pParent==null?0 : 1); i<vDataNum; i++) {
			ExeElem vNewEE = null;
			// A DEPENDENT row adds the actor in column 0 to the element whose ID is in column 3,
			// or to the root when there is no parent.
			if(pData[i][1].equals(DEPENDANT_NAME)) {
				if(pParent!=null)
					vNewEE = (ExeElem) pParent.findElementByID(pData[i][3]);
				else
					vNewEE = iFirstTElem;
				vNewEE.addActor(pData[i][0]);
			} else {
			    String v_expr = null, v_repeateCount = null;
				
			    // "0:5000:indefinite" gives begin 0, duration 5000, repeat "indefinite" and no
			    // expr, while "100:200:1:x>3" also gives expr "x>3". At least two separators are
			    // required, or substring throws.
			    int vFirst = pData[i][1].indexOf(DOUBLE_POINT_VALUE);
				int vSecond = pData[i][1].indexOf(DOUBLE_POINT_VALUE, vFirst+1);
				int vLast = pData[i][1].indexOf(DOUBLE_POINT_VALUE, vSecond+1);
				
				vTimes[0] = getIntValue(pData[i][1].substring(0, vFirst));
				vTimes[1] = getIntValue(pData[i][1].substring(vFirst+1, vSecond));
				if(vLast==-1) {
					v_repeateCount = pData[i][1].substring(vSecond+1);
				} else {
					v_repeateCount = pData[i][1].substring(vSecond+1, vLast);
					v_expr = pData[i][1].substring(vLast+1);
				}
				
				// Type selection: empty means a plain element; a group name means ExeTGElem; NAV_,
				// FLOW_ and SCROLL_ (found anywhere in the type) take column 4 as an extra
				// argument; PGSCENE_ leaves no element; anything else is a plain element that
				// plays the named actor.
				if(pData[i][0].equals("")) {
					vNewEE = new ExeElem(this, vTimes, v_repeateCount, pData[i][2]);
				} else if(COMMON_TGROUP_NAME.indexOf(pData[i][0])!=-1){
					vNewEE = new ExeTGElem(this, pData[i][0], vTimes, v_repeateCount, pData[i][2]);
				} else if (pData[i][0].indexOf("NAV_") != -1) {
					vNewEE = new ExeTGNavElem(this, pData[i][0].substring(NAV_PREFIX_NAME.length()), vTimes, v_repeateCount, pData[i][4], pData[i][2]);
				} else if(pData[i][0].indexOf(FLOW_PREFIX_NAME) != -1) {
					vNewEE = new ExeTGLayoutElem(this, pData[i][0].substring(FLOW_PREFIX_NAME.length()), vTimes, v_repeateCount, pData[i][4], pData[i][2]);
				} else if(pData[i][0].indexOf(SCROLL_PREFIX_NAME) != -1) {
					vNewEE = new ExeTGLayoutElem(this, pData[i][0].substring(SCROLL_PREFIX_NAME.length()), vTimes, v_repeateCount, pData[i][4], pData[i][2]);
				} 
				else if(pData[i][0].indexOf(PGSCENE_PREFIX_NAME) != -1) {
					// page scenes create no execution element here
				}					
				else {     
					vNewEE = new ExeElem(this, vTimes, v_repeateCount, pData[i][2]);
					vNewEE.addActor(pData[i][0]);
				} 
			
				// An empty parent column makes this element the root, so that row must be a group
				// type for the cast to hold.
				if(pData[i][3].equals("")) {
					iFirstTElem = (ExeTGElem) vNewEE;
				} else {
					if(pParent==null)
						pParent = iFirstTElem;
					pParent.findElementByID(pData[i][3]).appendChild(vNewEE);
				}
				
				// Event columns start at 4, or at 5 for NAV_, FLOW_ and SCROLL_ rows whose column
				// 4 is already used. Each is split at its first colon into event and behaviour,
				// and a malformed entry is logged and skipped.
				if((!pData[i][0].startsWith(NAV_PREFIX_NAME) && !pData[i][0].startsWith(PGSCENE_PREFIX_NAME) && pData[i].length>=5) ||
				  ((pData[i][0].startsWith(NAV_PREFIX_NAME) || pData[i][0].startsWith(FLOW_PREFIX_NAME) || pData[i][0].startsWith(SCROLL_PREFIX_NAME)) && pData[i].length>5)) {
					int v_istart = 4;
                    if(pData[i][0].startsWith(NAV_PREFIX_NAME) || pData[i][0].startsWith(FLOW_PREFIX_NAME) || pData[i][0].startsWith(SCROLL_PREFIX_NAME))
                    	v_istart++;
                                    
					for(int v_in=v_istart; v_in<pData[i].length; v_in++) {
						try {
							int v_index = pData[i][v_in].indexOf(DOUBLE_POINT_VALUE);
							vNewEE.setEventBehaviour(pData[i][v_in].substring(0, v_index), pData[i][v_in].substring(v_index+1));
						} catch(Exception ex){ex.printStackTrace();}
					}
				}
				
				if(v_expr != null)
					vNewEE.setExpr(v_expr);
			}//end global else
		}//end for i
	}
	
	/**
	 * Row 0 column 0 names the scene group, which must exist under the root timing group.
	 */
	public void loadScene(String[][] v_res) {
		ExeTGElem vScene = (ExeTGElem) iFirstTElem.findElementByID(v_res[0][0]);
		vScene.setDataScene(v_res);
	}	
	
	
	protected final void initHttpCnxTh() {
		m_httpcnx = new HttpConnectorRunable();
	}
	
	/**
	 * With a 720-wide screen, a 480-wide app and align 1, the x offset is 120 and y is 0; align 8
	 * centres vertically as well. An app larger than the screen is clamped to offset 0.
	 */
	public void createExeView() {
		switch(i_appAlign) {
			case 1: 
				m_ExeCanvas.i_xtrans = (m_screenW - i_appW)>0? (m_screenW-i_appW)/2 : 0; 
				m_ExeCanvas.i_ytrans = 0;
				
				break;
			case 8:
				m_ExeCanvas.i_xtrans = (m_screenW - i_appW)>0? (m_screenW-i_appW)/2 : 0;
				m_ExeCanvas.i_ytrans =(m_screenH - i_appH)>0? (m_screenH-i_appH)/2 : 0;
				break;
			default:
				m_ExeCanvas.i_xtrans = m_ExeCanvas.i_ytrans = 0;
				break;
		}
		// the canvas content is shifted by the translation; its background stays in place
		m_ExeCanvas.scrollTo(-m_ExeCanvas.i_xtrans, -m_ExeCanvas.i_ytrans);
				
		m_ExeCanvas.initCanvasBg(m_bgcolor, m_bgimageName, this);
		
		// The thread itself starts only on the first doRepaint.
		m_repaintWaitingTh = new RepaintWaitingThread();
	}
	
	/**
	 * "indefinite", "infinite" and any unparsable text all map to Integer.MAX_VALUE.
	 */
	private int getIntValue(String pStr) {
		int v_res;
		try {
			if(INDEFINITE_VALUE.equals(pStr) || INFINITE_VALUE.equals(pStr))
				v_res = Integer.MAX_VALUE;
			else
				v_res = Integer.parseInt(pStr);
		} catch(NumberFormatException err) {
			v_res = Integer.MAX_VALUE;
		}
		
			
		return v_res;
	}
	
	/**
	 * True when at least one activity can handle the intent with the default category.
	 */
	private boolean isIntentAvailable(Context context, Intent intent) {
	      final PackageManager packageManager = context.getPackageManager();
	      List list = packageManager.queryIntentActivities(intent,
	            PackageManager.MATCH_DEFAULT_ONLY);
	      if (list.size() > 0) {
	         return true;
	      }
	      return false;
	}
	
	/**
	 * Strips one trailing "<br>", then one each of . , ; " ' in that order, then a leading ' and
	 * then a leading ". Traced on "end." wrapped in double quotes, the result is end with its
	 * period kept, because the quote is removed only after the period check.
	 */
	protected final void doWordDictSearch(String p_word) {
		try{
			
			// The length test always holds for a non-null word, so only null reaches the warning.
			if(p_word != null && p_word.length() >= 0 ){
				if(p_word.length()> 0){
					//检查单词
					if(p_word.endsWith("<br>"))
						p_word = p_word.substring(0, p_word.length()-"<br>".length());
					if(p_word.endsWith(".")) 
						p_word = p_word.substring(0, p_word.length()-1);
					if(p_word.endsWith(",")) 
						p_word = p_word.substring(0, p_word.length()-1);
					if(p_word.endsWith(";")) 
						p_word = p_word.substring(0, p_word.length()-1);
					if(p_word.endsWith("\"")) 
						p_word = p_word.substring(0, p_word.length()-1);
					if(p_word.endsWith("\'")) 
						p_word = p_word.substring(0, p_word.length()-1);
					if(p_word.startsWith("\'")) 
						p_word = p_word.substring(1);
					if(p_word.startsWith("\"")) 
						p_word = p_word.substring(1);
				}
			
				Intent intent = new Intent(SEARCH_ACTION);
				// An empty word still opens the dictionary, just without a query.
				if (p_word.length() > 0)
					intent.putExtra(EXTRA_QUERY, p_word);
				intent.putExtra(EXTRA_FULLSCREEN, false);
				
				// Asks for a panel half the screen height, anchored at the bottom.
				intent.putExtra(EXTRA_HEIGHT, m_screenH/2);
				intent.putExtra(EXTRA_GRAVITY, Gravity.BOTTOM);
				intent.putExtra(EXTRA_MARGIN_LEFT, 100);

				// Without a handling app, the activity's install prompt dialog is shown instead.
				if(isIntentAvailable(getJmmCntActivity(), intent)){
					getJmmCntActivity().startActivity(intent);
				}else{
					getJmmCntActivity().showDialog(JmmContenActivityI.REQUIRE_TO_INSTALL_COLORDICT_DGID);
				}
				
			}else{
				Log.w(TAG, "ExeDocMgr.doWordDictSearch word error");
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * An href of four or more characters opens the purchase activity with request code 3; a
	 * shorter one is handed to ACTION_VIEW. An invalid URI makes URI.create throw, which is
	 * logged.
	 */
	protected final void doBuyJmRes(String p_resHref, String p_productID) {
		try {
		    if(p_resHref.length() >= 4) {
		    	
		    	URI v_contentUri = URI.create(p_resHref);
		    	
		    	String v_resolvedHref = v_contentUri.toString();
		    	String p_productKeyLic = getAppPubKey();
				Intent dlJmmIntent = new Intent(getJmmCntActivity(), BuyJmmExtentionResActivity.class);
				dlJmmIntent.putExtra("com.alvomex.android.browser.database.jmmdoc.URL", v_resolvedHref);
				dlJmmIntent.putExtra("com.alvomex.android.browser.paying.ext.res.productid", p_productID);
				dlJmmIntent.putExtra("com.alvomex.android.browser.paying.app.pubkey.id", p_productKeyLic);
				dlJmmIntent.putExtra("com.alvomex.android.browser.database.jmmdoc.dl.res.id", getDocId());
				getJmmCntActivity().startActivityForResult(dlJmmIntent, 3);
			} else {
			    Uri uri = Uri.parse(p_resHref);
			    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			    getJmmCntActivity().startActivity(intent);
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	    
	}
	
	private String getAppPubKey(){
		return "YOUR_APP_PUBLIC_KEY";
	}
	
	/**
	 * Same split as doBuyJmRes, but it opens the download activity with type 3, request code 2 and
	 * the purchased flag.
	 */
	protected final void doGetJmRes(String v_href, boolean p_isResPurchased) {
		try {
		    if(v_href.length() >= 4) {
		    	URI v_contentUri = URI.create(v_href);
		    	
		    	String v_resolvedHref = v_contentUri.toString();
				Intent dlJmmIntent = new Intent(getJmmCntActivity(), DlJmmContentViewCtrl.class);
				dlJmmIntent.putExtra("com.alvomex.android.browser.database.jmmdoc.URL", v_resolvedHref);
				dlJmmIntent.putExtra("com.alvomex.android.browser.database.jmmdoc.gotten.type", 3);
				dlJmmIntent.putExtra("com.alvomex.android.browser.database.jmmdoc.dl.res.id", getDocId());
				dlJmmIntent.putExtra("com.alvomex.android.browser.is.resource.purchased.id", p_isResPurchased);
				getJmmCntActivity().startActivityForResult(dlJmmIntent, 2);
			} else {
			    Uri uri = Uri.parse(v_href);
			    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			    getJmmCntActivity().startActivity(intent);
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	    
	}
	
	/**
	 * Only hrefs ending in .jmm or .jmk (any case) open the download activity with type 1 and
	 * request code 0; all others go to ACTION_VIEW.
	 */
	protected final void doHyperlink(String v_href, boolean p_isGoBack) {
		try {
		    if(v_href.length() >= 4 && (v_href.substring(v_href.length()-4).equalsIgnoreCase(".jmm") || v_href.substring(v_href.length()-4).equalsIgnoreCase(".jmk"))) {
		    	URI v_contentUri = URI.create(v_href);
		    	
		    	String v_resolvedHref = v_contentUri.toString();
				Intent dlJmmIntent = new Intent(getJmmCntActivity(), DlJmmContentViewCtrl.class);
				dlJmmIntent.putExtra("com.alvomex.android.browser.database.jmmdoc.URL", v_resolvedHref);
				dlJmmIntent.putExtra("com.alvomex.android.browser.database.jmmdoc.gotten.type", 1);
				getJmmCntActivity().startActivityForResult(dlJmmIntent, 0);
			} else {
			    Uri uri = Uri.parse(v_href);
			    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			    getJmmCntActivity().startActivity(intent);
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	    
	}
		
	/**
	 * Rotation sign: showing and back gives -90, showing and forward 90, hiding and back 90,
	 * hiding and forward -90, so hiding turns opposite to showing for the same direction.
	 */
	protected final void setWaitWindow(boolean p_bisWating, boolean p_bIsToBack){
		m_bShowWaitWin = p_bisWating;
		if(m_repaintWaitingTh!=null)
		  m_repaintWaitingTh.doRepaint();
		if(_jmmContenActivity!=null){
		    if(p_bisWating){
		    	if(p_bIsToBack)
		    	  _jmmContenActivity.applyRotation(0, -90, p_bisWating, p_bIsToBack);	
		    	else
		    	  _jmmContenActivity.applyRotation(0, 90, p_bisWating, p_bIsToBack);
			}else{
				if(p_bIsToBack)
			      _jmmContenActivity.applyRotation(0, 90, p_bisWating, p_bIsToBack);
				else
			      _jmmContenActivity.applyRotation(0, -90, p_bisWating, p_bIsToBack);
			}
		}
	}
	
	/**
	 * Wakes every thread waiting on the shared static lock.
	 */
	protected final void notifySceneTransitionFinished(){
		synchronized(_loadScenceChangeSync){
			_loadScenceChangeSync.notifyAll();
		}
	}
	
	protected final void drawWaitingWin() {
	}
	
	/**
	 * Walks from the element to the root. For root(seq) > A(excl) > B(par) > C it stores B, the
	 * child of A on the path.
	 */
	protected final void setExeExclPath(ExeElem pExec) {
		//计算从excl执行的root所有excl
		iExeExclPath.removeAllElements();
		
		BaseElem vNode = pExec;
		BaseElem vParentNode = pExec.iParent;
		while(vParentNode != null) {
			if(vParentNode.iName.equals("excl")) 
				iExeExclPath.addElement(vNode);
			vNode = vParentNode;
			vParentNode = vNode.iParent;
		}
	}
	
	/**
	 * True when the back stack holds at least one scene.
	 */
	protected final boolean canDoBack(){
		return !iBackElem.isEmpty();
	}
	
	/**
	 * Shows the wait window first and runs the replay 100 ms later on _Handler's thread.
	 */
	protected final void doBack() {
		setWaitWindow(true, true);
		_Handler.postDelayed(_doBackTask, 100L);
		
	}
	
	/**
	 * The excl path is set before unMap and Play so the replay can use it, then cleared. The
	 * element is popped only after its begin time has been read.
	 */
	private void _doBack(){
		if(iBackElem.isEmpty()) return;
		
		m_ExeCanvas.m_currFocusedMedia = null;
		ExeElem v_exeElem = iBackElem.lastElement();
		int vtime = v_exeElem.getAbsolutBeginPref(0);
		setExeExclPath(v_exeElem);
		iBackElem.removeElementAt(iBackElem.size()-1);
		
		unMap();
		Play(vtime);
		
		iExeExclPath.removeAllElements();
	}
	
	/**
	 * Searches the actor tree for "Exec" plus the reference ID and returns null when none matches.
	 */
	public ExeActorElem findExecActorFromRefActorID(String pActorID) {
		m_strBuff.delete(0, m_strBuff.length());
		return (ExeActorElem) iFirstExeActorElem.findElementByID(m_strBuff.append("Exec").append(pActorID).toString());
	}
	
	/**
	 * If p_startElem is a scene already on the stack, entries are popped down to and including its
	 * topmost occurrence: [S1,S2,S3] with S2 becomes [S1]. Otherwise pElem climbs through
	 * ExeTGElem parents to the nearest scene and, if one is found, it is pushed.
	 */
	protected final void setBackScene(ExeElem pElem, ExeElem p_startElem) {
		if(p_startElem.isScene() && iBackElem.contains(p_startElem)){
			boolean v_isTouched = false;
			for(int i=iBackElem.size()-1; !v_isTouched && i>=0; i--){
				v_isTouched = (p_startElem == iBackElem.elementAt(i));
				iBackElem.removeElementAt(i);
			}
		}else{
		 //此特性以便保证场景命题在scene中
		  while(!pElem.isScene() && pElem.iParent instanceof ExeTGElem) {
			  pElem = (ExeTGElem) pElem.iParent;
		  }
	  
		  if(pElem.isScene()){
			  iBackElem.addElement(pElem);
		  }
		}
		
		m_ExeCanvas.m_currFocusedMedia = null;
	}
	
	/**
	 * Reads the blob for the resource ID from the shared document database.
	 */
	public byte[] getResource(int pID, boolean p_getAll) {
		return JmmDocDatabaseMgr.sharedMgr().getBlobResData(pID);
	}
	
	/**
	 * Resolves a resource name to its ID within this document, using getDocId.
	 */
	public int findResFromName(String p_Name){
		return JmmDocDatabaseMgr.sharedMgr().getIdOfResOfDoc(getDocId(), p_Name);
	}
	
	private ExeActorElem addMediaElementChild(MediaElem pMedia, boolean p_bIsFocusable) {
		ExeActorElem vActor = new ExeActorElem(this);
		vActor.setMediaElem(pMedia);
		vActor.iIsFocusable = p_bIsFocusable;
		iFirstExeActorElem.appendChild(vActor);
		
		return vActor;
	}

	/**
	 * pMenuItemIndex is 1-based and is converted before focusing; nothing happens unless the
	 * menu's player is mapped.
	 */
	protected final void doSetFocusMenuItem(String pDynMenuName, int pMenuItemIndex) {
		MediaElem v_MenuMediaElem = null;
		if(m_XSelectIndex!=null)
			v_MenuMediaElem = m_XSelectIndex.get(pDynMenuName);
		if(v_MenuMediaElem != null){
			if(v_MenuMediaElem.getExeActorRef()!=null && 
					v_MenuMediaElem.getExeActorRef().iPlayer!=null && 
					   (v_MenuMediaElem.getExeActorRef().iPlayer instanceof DynamicMenuPlayer)){
				DynamicMenuPlayer v_player = (DynamicMenuPlayer)v_MenuMediaElem.getExeActorRef().iPlayer;
				
				if(v_player.isMapped()){
				  v_player.setCellFocused(pMenuItemIndex - 1);
				}
		    }
		}else{
           Log.w(TAG, " ******* doSetFocusMenuItem ATTENTION menu name = "+ pDynMenuName+" not exsite");
		}
	}
	
	/**
	 * Text overload: an unparsable option is logged and no change is made.
	 */
	protected final void doModifyVar(String vVarName, String vValue, String vOptBis){
		try{
			doModifyVar(vVarName,  vValue, Integer.parseInt(vOptBis));
		}catch (NumberFormatException pE) {
			pE.printStackTrace();
		}
	}
	
	/**
	 * Document-prefixed names edit the XML node after the closing parenthesis, falling back to the
	 * default instance on a miss. Other names modify the variable with that ID, and an unknown one
	 * is ignored. m_XInstanceList must be set before a document name arrives.
	 */
	protected final void doModifyVar(String vVarName, String vValue, int vOptBis) {
		if(vVarName.startsWith(XML_DOC_PREFIX)){
	       int v_iEndDoc = vVarName.indexOf(")");
	       if(v_iEndDoc != -1){
	    	   String v_XmlDocName = vVarName.substring(XML_DOC_PREFIX.length(), v_iEndDoc);
	    	   String v_sVarValue = vVarName.substring(v_iEndDoc+1);
	    	   XmlDataElem v_xmlData = m_XInstanceList.get(v_XmlDocName);
	           if(v_xmlData==null && m_XInstanceList.size() > 0 && m_XInstanceDefault!= null){
	        	   v_xmlData = m_XInstanceDefault;
	           }
	           
	           if(v_xmlData != null)
	              v_xmlData.doNodeModify(v_sVarValue, vValue, vOptBis);
	       }
		}else{
		   VarElement v_VarElem = (VarElement)iFirstVARsElem.findElementByID(vVarName);
		   if(v_VarElem!=null)
		      v_VarElem.doVarModify(vOptBis, vValue, VarElement.EVENT_BEHAVIOUR_MODIF);
		}
	}
	
	
	/**
	 * Uses the same document routing and fallback as doModifyVar; names without the prefix are
	 * ignored.
	 */
	public void doXNodeAdd(String vParentNodeName, String vNodeName, String vNodeAttrs, String vNodeTextContent) {
		if(vParentNodeName.startsWith(XML_DOC_PREFIX)){
	       int v_iEndDoc = vParentNodeName.indexOf(")");
	       if(v_iEndDoc != -1){
	    	   String v_XmlDocName = vParentNodeName.substring(XML_DOC_PREFIX.length(), v_iEndDoc);
	    	   String v_sVarValue = vParentNodeName.substring(v_iEndDoc+1);
	    	   XmlDataElem v_xmlData = m_XInstanceList.get(v_XmlDocName);
	           if(v_xmlData==null && m_XInstanceList.size() > 0 && m_XInstanceDefault!= null){
	        	   v_xmlData = m_XInstanceDefault;
	           }
	           
	           if(v_xmlData != null)
	        	 v_xmlData.doNodeAdd(v_sVarValue, vNodeName, vNodeAttrs, vNodeTextContent);
	       }
		}
	}
	
	/**
	 * Same routing as doXNodeAdd, but deletes the addressed node.
	 */
	public void doXNodeDel(String p_NodeName) {
		if(p_NodeName.startsWith(XML_DOC_PREFIX)){
	       int v_iEndDoc = p_NodeName.indexOf(")");
	       if(v_iEndDoc != -1){
	    	   String v_XmlDocName = p_NodeName.substring(XML_DOC_PREFIX.length(), v_iEndDoc);
	    	   String v_sVarValue = p_NodeName.substring(v_iEndDoc+1);
	    	   XmlDataElem v_xmlData = m_XInstanceList.get(v_XmlDocName);
	           if(v_xmlData==null && m_XInstanceList.size() > 0 && m_XInstanceDefault!= null){
	        	   v_xmlData = m_XInstanceDefault;
	           }
	           if(v_xmlData != null)
	        	 v_xmlData.doNodeDel(v_sVarValue);
	       }
		}
	}
	
	/**
	 * Null or empty text is ignored, and a missing speech manager is only reported on stderr.
	 */
	protected final void doTextToSpeak( String p_text ){
		if(p_text == null || p_text.equals("")) return;
		
		SpeechMgr v_TTSMgr = SpeechMgr.sharedManager();
		if(v_TTSMgr != null)
		    v_TTSMgr.speak(p_text, true);
		else
			System.err.println("ExeDocManager.doTextToSpeak SpeechMgr NULL !!!");
	}
	
	protected final SptElem getSptLayerScrollable(String pFlowPara) {
		return m_sptLayerScrollable.get(pFlowPara);
	}
	
	public Activity getJmmCntActivity(){
		return (Activity)_jmmContenActivity;
	}
	
	public JmmContenActivityI getJmmCntActivityI(){
		return _jmmContenActivity;
	}
	
	public final BaseElem getFirstExeActorElem() {
		return iFirstExeActorElem;
	}
	
	public boolean hasContentElem() {
		if(m_contentElem != null)
			return true;
		return false;
	}
	
	/**
	 * Keeps the content URL up to and including its last slash and appends the name: "a/b/doc.jmm"
	 * with "img.png" gives "a/b/img.png". With no slash, only the name is left.
	 */
	public String getBaseURLResource(String pName){
		m_strBuff.delete(0, m_strBuff.length());
		m_strBuff.append(m_contentElem.getUrl().substring(0, m_contentElem.getUrl().lastIndexOf('/')+1));
		m_strBuff.append(pName);
		return m_strBuff.toString();
	}

	/**
	 * Returns an empty string for an unknown variable; for a known one it also registers pVarUser
	 * on that variable element.
	 */
	public String getVarValue(String v_sVarName, IUserVars pVarUser){
		String v_sVarValue = "";
		BaseElem v_VarElem = null;
		if(iFirstVARsElem!=null)
		  v_VarElem = iFirstVARsElem.findElementByID(v_sVarName);
		if( v_VarElem != null){
			v_sVarValue = v_VarElem.getAttribute("value");
			if(pVarUser != null) 
			   v_VarElem.addVarUser(pVarUser);
		}
	   
		return v_sVarValue;
	}
	
	/**
	 * Created on first use and then reused.
	 */
	public SysVarsManager getSysVarsMgr(){
		if(m_SysVarsManager==null)
		  m_SysVarsManager = new SysVarsManager(this);
		return m_SysVarsManager;
	}
	
	//=========================
	// 处理http连接内部类
	//=========================
	private static final Object m_syncObj = new Object();
	
	/**
	 * The constructor starts the worker thread. Three parallel vectors hold each request's data
	 * element, listener and URL at the same index.
	 */
	class HttpConnectorRunable implements Runnable{
		private boolean m_isRunning = true;
		private Vector<XmlDataElem>  queue = new Vector<XmlDataElem>();
		private Vector<IUserVars>  m_varList = new Vector<IUserVars>();
		private Vector<String> m_fileList = new Vector<String>();
		
		protected HttpConnectorRunable(){
			new Thread(this).start();
		}
		
		/**
		 * Takes the oldest request under the lock, or waits, then fetches outside the lock. It
		 * fetches only when the element has no document yet, and it notifies the listener either
		 * way.
		 */
		public void run(){
			Object v_xmlDataObj = null;
			IUserVars v_userVar = null;
			String    v_fileName = null;
			while (m_isRunning) {
				v_xmlDataObj = null;
				
				synchronized(m_syncObj) {
					// quit may have run since the loop test and nulled the queues.
					if (!m_isRunning) break;
					if( queue.size() > 0) { 
						v_xmlDataObj = queue.elementAt(0);
						queue.removeElementAt(0);
						v_userVar = m_varList.elementAt(0);
						m_varList.removeElementAt(0);
						v_fileName = m_fileList.elementAt(0);
						m_fileList.removeElementAt(0);
					} else {
						try {
							m_syncObj.wait();
						} catch (InterruptedException ex) {
							ex.printStackTrace();
						}
					}
				}
				
				if(v_xmlDataObj != null) {
					XmlDataElem v_xmlData = (XmlDataElem) v_xmlDataObj;
					try {
						if(v_xmlData.m_xmldoc==null){
							InputStream v_doc_is = null;
							HttpURLConnection httpConn = null;
							
							try{
							    int v_code = -1;
							    URL url = new URL(v_fileName);
								URLConnection conn = url.openConnection();
								if(!(conn instanceof HttpURLConnection))
									throw new IOException ("Not an HTTP connection");
								
								try{
									httpConn = (HttpURLConnection) conn;
						    		httpConn.connect();
									
						    		v_code = httpConn.getResponseCode();
									if(v_code == HttpURLConnection.HTTP_OK) {
										v_doc_is = httpConn.getInputStream();
									}else if(v_code == HttpURLConnection.HTTP_MOVED_TEMP || v_code == HttpURLConnection.HTTP_MOVED_PERM) {
										v_fileName = httpConn.getHeaderField("Location");  //关于location：响应头，用于重定向接收者到一个新的URI地址。
										httpConn.disconnect();
										url = new URL(v_fileName);
										conn = url.openConnection();
										httpConn = (HttpURLConnection) conn;
										v_code = httpConn.getResponseCode();
							    		if(v_code == HttpURLConnection.HTTP_OK) {
								    		v_doc_is = httpConn.getInputStream();
								    	}
									}
								}catch(Exception ex){
									System.out.println("ConnectorOpen(String p_strUri)="+v_fileName);
									ex.printStackTrace();
								    throw new IOException ("Error connecting");
								}
								
								v_xmlData.createXmlDoc(v_doc_is);
							}catch (Exception ex) {
								ex.printStackTrace();
							}finally {
								if(v_doc_is != null){
									try{
										v_doc_is.close();
										v_doc_is = null;
									}catch (IOException ex){}
								}
								if( httpConn != null){
									try{
										httpConn.disconnect();
										httpConn = null;
									}catch(Exception e){e.printStackTrace();}
								}
							}
						}
						
						
						if(v_userVar!=null) {
							v_userVar.usedVariableModified();
						}
						    
					} catch(Exception ex){
						ex.printStackTrace();
					}
				}
			}
		}
		
		/**
		 * Ignored after quit. Notify wakes one waiting worker, even when the request is rejected
		 * as a duplicate.
		 */
		protected final void addToQueue(XmlDataElem p_obj, IUserVars p_uv, String  p_fileName ){
			synchronized(m_syncObj) {
				if(m_isRunning) {
					// A request is refused only when the same object, listener and URL are already
					// queued together at one index.
					if(!isQueued(p_obj, p_uv, p_fileName)) {
					   queue.addElement(p_obj);
					   m_varList.addElement(p_uv);
					   m_fileList.addElement(p_fileName);
					}
					else {
					   System.out.println("addToQueue ATTENTION a DOUBLE registry !!!!! ");
					}
					m_syncObj.notify();//一次能有一个线程释放
				}
			}
		}
		
		/**
		 * Scans each index that holds p_obj. With queue [X,X], listeners [u1,u2] and files [f,f],
		 * the request (X,u2,f) fails at index 0 and matches at index 1.
		 */
		private boolean isQueued(XmlDataElem p_obj, IUserVars p_uv, String p_fileName){
			for (int i = queue.indexOf(p_obj); i >= 0; i = queue.indexOf(p_obj, i + 1)) {
				if (m_varList.indexOf(p_uv, i) == i && m_fileList.indexOf(p_fileName, i) == i)
					return true;
			}
			return false;
		}
		
		/**
		 * Clears the flag and wakes the worker under the lock, so the worker sees the stop before
		 * touching the now-null queues.
		 */
		protected final void quit(){
			synchronized(m_syncObj) {
				m_isRunning = false;
				m_syncObj.notify();
				queue.removeAllElements();
				m_varList.removeAllElements();
				m_fileList.removeAllElements();
				queue = null;
				m_varList = null;
				m_fileList = null;
			}
		}
	}

	/**
	 * Repaints the canvas, then waits unless another doRepaint arrived during that repaint, so a
	 * request made between repaint and wait is not lost.
	 */
	class RepaintWaitingThread implements Runnable {
		Thread m_th;
		private boolean m_isRunning = true;
		private boolean m_repaintNeeded = true;

		/**
		 * The first call starts the thread, and later calls wake it.
		 */
		protected void doRepaint() {
			m_repaintNeeded = true;
			if (m_th != null) {
				synchronized (this) {
					notifyAll();
				}
			} else {
				m_th = new Thread(this);
				m_th.start();
			}
		}

		public void run() {
			while (m_isRunning) {
				m_repaintNeeded = false;
				m_ExeCanvas.repaint();
				synchronized (this) {
					if (!m_repaintNeeded) {
						try {
							wait();
						} catch (InterruptedException ex) {
							ex.printStackTrace();
						}
					}
				}
			}
		}
	}
	
	/**
	 * The asset stream is closed in every case; a decoding exception is logged and null is
	 * returned.
	 */
	public Bitmap getAssetResourceBitmap(String pResName){
		InputStream stream = null;
		Bitmap v_res = null;
		try{
			stream = getAssetResourceIS(pResName);
			v_res = BitmapFactory.decodeStream(stream);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(stream != null){
				try{
					stream.close();
					stream = null;
				}catch(IOException e){ e.printStackTrace(); }
				
			}
		}
		
		return v_res;
	}
	
	/**
	 * Checks that an asset exists by opening it and closing it at once.
	 */
	public boolean isAssetResourceExistent(String pResName) {
		boolean v_res = false;
		InputStream v_resSt = null;
		v_resSt = getAssetResourceIS(pResName);
		if(v_resSt != null){
			v_res = true;
			try {
				v_resSt.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			v_resSt = null;
		}
		return v_res;
	}
	
	/**
	 * Returns null when the asset cannot be opened; the exception is dropped.
	 */
	public InputStream getAssetResourceIS(String pResName){
		AssetManager assetManager = getJmmCntActivity().getAssets();
		InputStream stream=null;
		try{ 
			stream = assetManager.open(pResName); 
		}catch(Exception e){
		}
		
	   return stream;	
	}
	
	/**
	 * getIdentifier returns 0 when no raw resource has that name in the app package.
	 */
	public Bitmap getAndroidResourceBitmap(String pResName){
		int v_resID = getJmmCntActivity().getResources().getIdentifier(pResName, "raw", getJmmCntActivityI().getAppPackage());
		return BitmapFactory.decodeResource(getJmmCntActivity().getResources(), v_resID);
	}
	
	public InputStream getAndroidResourceIS(String pResName){
		int v_resID = getJmmCntActivity().getResources().getIdentifier(pResName, "raw", getJmmCntActivityI().getAppPackage());
		return getJmmCntActivity().getResources().openRawResource(v_resID);
	}
	
	public int getAndroidResourceID(String pResName){
		return getJmmCntActivity().getResources().getIdentifier(pResName, "raw", getJmmCntActivityI().getAppPackage());
	}
	
	/**
	 * -1 means no content element is attached.
	 */
	public int getDocId(){
		if(m_contentElem!=null)
			return m_contentElem.getID();
		return -1;
	}
}
