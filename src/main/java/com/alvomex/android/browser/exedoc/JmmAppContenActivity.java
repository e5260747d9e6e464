/*
 * Hosts a document player. The activity shows a splash dialog, reads a binary document from an
 * asset, hands its parts to an ExeDocManager and starts playing scene 0. loadDocument walks the
 * stream part by part. readData turns each part's string tokens into a String[][] of items and
 * routes it by part name to the manager; the first time-part sets up templates and later ones load
 * scenes. The interface callbacks activeEditText and applyRotation open the text editor, whose
 * result returns in onActivityResult, and run 3D turns between the canvas and the waiting view.
 * One Handler sequences the delayed load, first play, splash removal and animation steps, and
 * onDestroy clears its queue.
 */
package com.alvomex.android.browser.exedoc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.Toast;

import com.alvomex.android.browser.R;
import com.alvomex.android.browser.database.JmmContentProvider;
import com.alvomex.android.browser.database.JmmDocDatabaseMgr;
import com.alvomex.android.browser.players.Player;
import com.alvomex.android.browser.players.TxtInputPlayer;
import com.alvomex.android.browser.tts.SpeechMgr;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class JmmAppContenActivity extends Activity implements JmmContenActivityI {
	/* CLASS CONSTANTS
	 * ------------------------------------------------------ */
	private static final String TAG               = "JmmAppContenActivity";
		
    /* FIELDS
	 * ********************************************************** */  
    /* GUI
	 * ********************************************************** */
    private ExeDocManager       m_exeDocMgr;    
    /**
     * Player that opened the text editor. activeEditText sets it, and it is cleared when request
     * code 1 returns, whether or not the edit was accepted.
     */
    private Player      m_modifyingPlayer;
    /**
     * Container that rotates; its width and height give the pivot of each 3D turn.
     */
    private ViewGroup           m_jmmContentContainer;
    /**
     * Waiting view shown in place of the manager's canvas while a scene is being prepared.
     */
    private View                m_jmmContentWaiting;
	
	/* DOC LOADING
	 * ********************************************************** */
	private String EOP        = "_EFP";
	/**
	 * Marker tokens of the stream. EOD as a part name ends the document, EOP as a token ends a
	 * part, and each *_ITEM_ID token opens a new item inside a part.
	 */
	private String EOD        = "_EOD";
	private String FONT_ITEM_ID = "_FNT_I";
	private String ADDRES_ITEM_ID = "_AR_I";
	private String VAR_ITEM_ID = "_V_I";
	private String CNT_ITEM_ID = "_C_I";
	private String SPT_ITEM_ID = "_S_I";
	private String TIME_ITEM_ID = "_T_I";
	
	/**
	 * Part names compared in readData to choose the manager method; a part with any other name is
	 * logged and dropped.
	 */
	private String FONT_ID = "_FNT";
	private String VAR_ID = "_V";
	private String CNT_ID = "_C";
	private String SPT_ID = "_S";
	private String TIME_ID = "_T";

	/* INSTANCE METHODS
	 * ------------------------------------------------------ */
    @Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG,"*** ------------------------------------");
		Log.i(TAG,"*** JmmAppContenActivity onCreate " + isDebuggable(this));
		Log.i(TAG,"*** ------------------------------------");        
        
        //Init speech manager
        SpeechMgr.sharedManager().setAppContext(this);
        // The shared speech manager gets this activity as context on the line above and is started
        // here; onDestroy shuts it down.
        SpeechMgr.sharedManager().start(2);
        
		//Enable indeterminate progress in the title bar
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        // The indeterminate progress feature must be requested before setContentView, because
        // Android rejects window features once content is set. applyRotation and SwapViews toggle
        // it later.
        setContentView(R.layout.jmm_content_activity);
        m_jmmContentContainer = (ViewGroup)findViewById(R.id.jmm_content_container);
        m_jmmContentWaiting = findViewById(R.id.jmm_content_waiting);        

        m_modifyingPlayer = null;
        //Show splash screen
        showSplashScreen();
        try {
			// The splash image is looked up by name among the raw resources of the package from
			// getAppPackage. If the lookup or decoding fails, the exception is logged and the
			// layout's own image stays.
			int v_resID = getResources().getIdentifier("jmm_appflash", 
					"raw", getAppPackage());			
			setSplashIcon(BitmapFactory.decodeResource(getResources(), v_resID));			
		} catch (Exception e) {
			e.printStackTrace();
		}
        //Init content db, then load the doc
        JmmDocDatabaseMgr.init(getApplicationContext());
        // The load runs 500 ms later on the main thread so the splash can be drawn first. Inside
        // it, the manager is built and the document loaded. Scene 0 is posted to play on the next
        // pass of the queue, and the splash is dismissed a further 1000 ms on. If building the
        // manager throws, the activity finishes.
        _Handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					 m_exeDocMgr = new ExeDocManager(JmmAppContenActivity.this, null);
				     loadJmmDoc();			     
					 //Show first scene				     			     
				     _Handler.post(new Runnable() {												
						@Override
						public void run() {
							try {
								// Errors from Play(0) are only logged, so the splash is still
								// removed and the activity stays open.
								m_exeDocMgr.Play(0);	
							} catch (Exception e) {
								e.printStackTrace(); // continue
							}
						}
					});
				     _Handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							removeSplashScreen();
						}
					}, 1000);
				} catch (Exception e) {
					e.printStackTrace();
					JmmAppContenActivity.this.finish();
				}				     				
			}
		}, 500);        
	}
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG,"*** ------------------------------------");
        Log.i(TAG,"*** JmmAppContenActivity onActivityResult");
        Log.i(TAG,"*** ------------------------------------");
    	// Request code 1 returns from the editor opened by activeEditText. The edited value is
    	// applied only on RESULT_OK and only when the waiting player is a TxtInputPlayer.
    	if (requestCode == 1) {
    		if (resultCode == Activity.RESULT_OK) {
    			//Set modified content
    			if (m_modifyingPlayer != null &&
    					m_modifyingPlayer instanceof TxtInputPlayer) {
    				m_modifyingPlayer.modifyContent
    					(data.getStringExtra("com.alvomex.android.browser.player.jmmdoc.txtinputplayer.value"));
    			}
    			Log.i(TAG, "\t=> JmmAppContenActivity onActivityResult RESULT_OK");
    		}    		
    		// Cleared for every result so a later edit cannot be written into a stale player.
    		m_modifyingPlayer = null;
    	} else if (requestCode == 0) {
    		if (resultCode == Activity.RESULT_CANCELED) {
    			Log.w(TAG, "\t=> JmmAppContenActivity onActivityResult " +
                    	"GET_DL_RESUlT_CODE RESULT_CANCELED ");    			
    		} else if (resultCode == Activity.RESULT_OK) {
    			Log.i(TAG, "\t=> JmmAppContenActivity onActivityResult " +
                    	"GET_DL_RESUlT_CODE RESULT_OK ");
    			// Code 0 carries a downloaded document id as an int extra, widened to long. The
    			// default -1 means the extra was absent, and then nothing opens. Otherwise the id
    			// is appended to the provider URI, e.g. id 7 gives CONTENT_URI/7, and
    			// JmmContenActivity is started on it.
    			long v_dlDocId = data.getIntExtra("com.alvomex.android.browser.player.jmmdoc.downloadjmmdoc.id", -1);    			
    			if (v_dlDocId != -1) {
    				Uri v_urlData =  Uri.withAppendedPath(JmmContentProvider.CONTENT_URI, 
                    		String.valueOf(v_dlDocId)); 
					
                    Intent wordIntent = new Intent(getApplicationContext(), JmmContenActivity.class);
                    wordIntent.setData(v_urlData);
                    wordIntent.putExtra("com.alvomex.android.browser.database.jmmdoc.ID", v_dlDocId);    			                    		
					startActivity(wordIntent);					
    			}
    		}
    	}
    	else if (requestCode == 2) {
    		// Code 2 records the connection outcome in the document's system variable
    		// SysHttpCnxStatus: 200 on RESULT_OK, and 1 on cancel or any other result code.
    		if (resultCode == Activity.RESULT_CANCELED) {
    			//Connection fails, update SysHttpCnxStatus
    			Log.w(TAG, "\t=> JmmAppContenActivity onActivityResult " +
                    	"GET_DL_RES_EXT_RESUlT_CODE RESULT_CANCELED ");    			
    			m_exeDocMgr.getSysVarsMgr().updateVarWithValue("SysHttpCnxStatus", 
    					String.valueOf(1));
    		} else if (resultCode == Activity.RESULT_OK) {
    			Log.i(TAG, "\t=> JmmAppContenActivity onActivityResult " +
                    	"GET_DL_RES_EXT_RESUlT_CODE RESULT_OK ");
    			//Connect success, update SysHttpCnxStatus
				m_exeDocMgr.getSysVarsMgr().updateVarWithValue("SysHttpCnxStatus", 
    					String.valueOf(200));
    		} else {
    			m_exeDocMgr.getSysVarsMgr().updateVarWithValue("SysHttpCnxStatus", 
    					"1");
    		}
    	} else if (requestCode == 3) {
    		boolean v_testDB = false;
    		// Code 3 on RESULT_OK passes the returned URL to doGetJmRes; cancel or any other
    		// result sets SysHttpCnxStatus to 1.
    		if (resultCode == Activity.RESULT_CANCELED) {
    			//Connection fails, update SysHttpCnxStatus
    			m_exeDocMgr.getSysVarsMgr().updateVarWithValue("SysHttpCnxStatus", 
					String.valueOf(1));
    		} else if (resultCode == Activity.RESULT_OK) {
    			Log.i(TAG, "\t=> JmmAppContenActivity onActivityResult " +
                    	"GET_DL_RES_EXT_RESUlT_CODE RESULT_OK ");
    			//Download file into temp directory
    			String v_dlURL = data.getStringExtra("com.alvomex.android.browser.database.jmmdoc.URL");
    			m_exeDocMgr.doGetJmRes(v_dlURL, true);
				
    		} else {
    			m_exeDocMgr.getSysVarsMgr().updateVarWithValue("SysHttpCnxStatus", 
    					"1");
    		}
    		
    	}
    } // onActivityResult(int requestCode, int resultCode, Intent data)
    
    // Returns true if this is a debuggable build of the .apk
    private boolean isDebuggable(Context ctx)
    {
        // Used only in the onCreate log line; if the package is not found the result stays false.
        boolean debuggable = false;

        PackageManager pm = ctx.getPackageManager();
        try
        {
            ApplicationInfo appinfo = pm.getApplicationInfo(ctx.getPackageName(),0);
            debuggable = (0 != (appinfo.flags &= ApplicationInfo.FLAG_DEBUGGABLE));
        }
        catch(PackageManager.NameNotFoundException e)
        {
            /* DEBUG */ e.printStackTrace();
        }

        return debuggable;
    }
    @Override
    protected void onResume() {       
    	super.onResume();
    	Log.i(TAG, ">>>JmmAppContenActivity onResume");
    }
    @Override
    protected void onDestroy() {  
    	Log.i(TAG, ">>>JmmAppContenActivity onDestroy");
    	// Speech is shut down and every pending Handler callback removed first. This keeps the
    	// delayed load, first play, splash removal and rotation steps from running against a
    	// destroyed activity.
    	SpeechMgr.sharedManager().shutdown();
    	_Handler.removeCallbacksAndMessages(null);
    	super.onDestroy();
    	// The splash is dismissed here too, because its delayed removal was just cancelled and an
    	// early exit would otherwise leave the dialog showing.
    	removeSplashScreen();
    	if (m_exeDocMgr != null) {
    		// The manager exists only if the delayed load got far enough to create it, hence the
    		// null check.
    		m_exeDocMgr.Destroy();
    		m_exeDocMgr = null;
    	}
    	m_modifyingPlayer = null;
    	Log.i(TAG, "<<< ------------------------------------");
    	Log.i(TAG, "<<< JmmAppContenActivity onDestroy");
    	Log.i(TAG, "<<< ------------------------------------");
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
      switch(keyCode)
      {
      case KeyEvent.KEYCODE_BACK:
    	  // Back steps through the document's own history when it can. Otherwise control falls
    	  // through to default and the platform handles the key.
    	  if (m_exeDocMgr.canDoBack()) {
    		  m_exeDocMgr.doBack();
    		  return true;
    	  }          	 
        default:            
          break;
      }
      return super.onKeyDown(keyCode, event);
    } // onKeyDown
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu1) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.jmm_content_menu, menu1);
		
		Log.i(TAG, ">>>JmmAppContenActivity onCreateOptionsMenu t");
		return true;
	} // onCreateOptionsMenu

    @Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		Log.i(TAG, ">>>JmmAppContenActivity onPrepareOptionsMenu "
                + findViewById(R.id.back_tlbar_item) + " manager " + m_exeDocMgr);
		if (menu != null &&
				menu.getItem(0) != null) {
			// Assumes item 0 of the inflated menu is the back entry. It is enabled only while the
			// document can step back.
			// The action bar prepares the menu before the delayed load creates the manager.
			menu.getItem(0).setEnabled(m_exeDocMgr != null && m_exeDocMgr.canDoBack());
		}
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection		
		int v_itemId = item.getItemId();
		// Home closes the activity; back steps the document back. Returning false for other ids
		// leaves them to the platform.
		if (v_itemId == R.id.home_tlbar_item) {
			finish();
			return true;
		} else if (v_itemId == R.id.back_tlbar_item) {
			m_exeDocMgr.doBack();
			return true;
		}
		return false;
    } // onOptionsItemSelected
    
    /* SPLASH SCREEN
	 * ********************************************************** */
	private Dialog mSplashDialog;
	/**
	 * Nulling the field lets both the delayed runnable and onDestroy call this without dismissing
	 * twice.
	 */
	private void removeSplashScreen() {
		if (mSplashDialog != null) {
			mSplashDialog.dismiss();
			mSplashDialog = null;
		}
	}
	
	private void showSplashScreen() {
		mSplashDialog = new Dialog(this, R.style.SplashScreen);
		mSplashDialog.setContentView(R.layout.splashscreen);		
		
		// Not cancelable, so the back key cannot close the splash while the document is still
		// loading; only removeSplashScreen dismisses it.
		mSplashDialog.setCancelable(false);
		mSplashDialog.show();

	} // showSplashScreen
	
	private void setSplashIcon(Bitmap icon) {
		// Keeps the layout's default image when the dialog is gone or decoding gave no bitmap, and
		// prints the reason to stderr.
		if (mSplashDialog != null &&
				icon != null) {
			ImageView v_splashIconView = (ImageView)mSplashDialog
						.findViewById(R.id.splashscreen);
			if (v_splashIconView != null) {
				System.out.println("*********** setSplashIcon !!!!!");
				v_splashIconView.setImageBitmap(icon);
			}
		} else {
			System.err.println("*********** setSplashIcon FAIL -> use default !!!!! " +
					"mSplashDialog != null?" + (mSplashDialog != null) + " icon!=null?" 
					+ (icon != null));
		}
	} // setSplashIcon
	
    /* TEXT INPUT EDITION
	 * ********************************************************** */
    @Override
    public void activeEditText(TxtInputPlayer txtInputPlayer) {                
		// Remembered so onActivityResult can write the edited text back to this player.
		m_modifyingPlayer = txtInputPlayer;
		Intent dlJmmIntent = new Intent(this, JmmTextInputActivity.class);
    	// The editor receives the trimmed current value attribute and the input type, and replies
    	// under request code 1.
    	dlJmmIntent.putExtra("com.alvomex.android.browser.player.jmmdoc.txtinputplayer.value", 
    			txtInputPlayer.getMedia().getAttribute("value").trim());
    	//Pass editor type to input textbox layout
    	dlJmmIntent.putExtra("com.alvomex.android.browser.player.jmmdoc.txtinputplayer.type", 
    			txtInputPlayer.getTxtInputType());
    	startActivityForResult(dlJmmIntent, 1);		
	}
    
    /**
     * True until the first time-part of a load has been handed to initTemps; loadJmmDoc sets it
     * again before each read.
     */
    private boolean i_bIsFirstScene;
    /* DOC LOADER 
	 * ********************************************************** */
    private void loadJmmDoc() throws IOException {
    	Log.d(TAG, "Loading docs...");
		getResources();
		
		InputStream is = null;
		try {						
			// Read .jmm
			this.i_bIsFirstScene = true;
			is = m_exeDocMgr.getAssetResourceIS("Ctmanmobile.jmm");
			// Any exception while parsing, or while createExeView builds the view after all parts,
			// is logged rather than thrown. onCreate therefore still posts Play(0), and the stream
			// is closed in finally either way.
			loadDocument(is);
			m_exeDocMgr.createExeView();
		} catch (Exception ex) {
			ex.printStackTrace();			
		} finally {
			if (is != null) {
				try {
					is.close();
					is = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		Log.d(TAG, "DONE loading docs.");		
	} // loadJmmDoc
    
    private void loadDocument(InputStream v_doc_is) throws IOException {        
		// Stream layout: one id byte, the app attributes read by readAppAttrs, a resource-size
		// int, then parts. Each part is a UTF name, an int byte count and that many bytes. The
		// list ends with a UTF name equal to EOD, which has no size after it. The id and size are
		// read only to advance the stream.
		DataInputStream v_din = new DataInputStream(v_doc_is);
		int v_jmmId = v_din.readByte();
		//read app's Attributes.
		readAppAttrs(v_din);
		
		//Skip jmm resource size
		int v_resSize = v_din.readInt();
		
		//Doc Part loading
		String v_strPartie = v_din.readUTF();
		while (!v_strPartie.equals(EOD))
		{
			int v_partSize = v_din.readInt();
			
			// Each part is read in full into its own buffer, so however readData consumes it, the
			// outer stream moves exactly the declared count. readFully throws EOFException if the
			// stream ends early.
			byte []v_badata = new byte[v_partSize];
			v_din.readFully(v_badata);
			
			ByteArrayInputStream v_cbin = new ByteArrayInputStream(v_badata);
			DataInputStream     v_vdin = new DataInputStream(v_cbin);
			
			readData(v_vdin, v_strPartie);
			
			v_vdin.close();
			v_vdin	=	null;
			v_cbin.close();
			v_cbin	=	null;
			v_strPartie	=	v_din.readUTF();
		}
		
		v_din	=	null;
	} // loadDocument
    
    private void readAppAttrs(DataInputStream p_dfin) throws IOException {
    	// The layout depends on the protocol byte. Above 0x41, a long id and a UTF URL follow;
    	// they are read and not kept. Then come width and height shorts, an int density factor
    	// from 0x43 on, an alignment byte, a background color int and a background image name. For
    	// example, protocol 0x42 reads the id and URL but uses the fixed 0.75 scale.
    	int v_protocolVer = p_dfin.readByte();
    	if( v_protocolVer > 0x41) {
    		long v_DocID = p_dfin.readLong();
    		String strUrl = p_dfin.readUTF();
		}
    	short v_W = p_dfin.readShort();
		short v_H = p_dfin.readShort();
		if( v_protocolVer >= 0x43 )
		{
			// The factor is stored times 1e9, e.g. 750000000 / 1e9 gives 0.75. Older documents
			// fall back to the fixed 0.75 below.
			//Density ratio
			ExeDocManager.DPI_SCALE = p_dfin.readInt() / 1000000000f;
		} //if( v_protocolVer >= 0x43 )
		else {
			//0.75 = 240dip / 320dip
			ExeDocManager.DPI_SCALE = 0.75f;
		}
		int v_Align = p_dfin.readByte();
		// The color is read as a signed int and widened to long, so a value with the top bit set,
		// such as 0xFF000000, arrives as negative.
		long v_bgcolor = p_dfin.readInt();
		String v_bgimage = p_dfin.readUTF();
				
		m_exeDocMgr.setAppConfigWith(v_W, v_H, v_Align, v_bgcolor, v_bgimage);
	} // readAppAttrs
    
    private void readData(DataInputStream p_vdin
    		, String p_PartName)
    {        
        try
        {
	        String vStrValue;
			// Each part body is a flat run of UTF tokens closed by EOP. An item-id token starts a
			// new item and the tokens after it become its attributes: item-id, a, b, item-id, c,
			// EOP gives {{a, b}, {c}}. Tokens before the first item id are only logged.
			vStrValue = p_vdin.readUTF();
			Vector<Vector<String>> v_ItemList = new Vector<Vector<String>>(10);
	        Vector<String> v_ItemAttrs = null;
	        while(!vStrValue.equals(EOP)) {
	        	//An item id starts a new item
	        	if (vStrValue.equals(CNT_ITEM_ID) ||
	        			vStrValue.equals(SPT_ITEM_ID) ||
	        			vStrValue.equals(TIME_ITEM_ID) ||
	        			vStrValue.equals(VAR_ITEM_ID) ||
	        			vStrValue.equals(ADDRES_ITEM_ID) ||
	        			vStrValue.equals(FONT_ITEM_ID)){
	        		// A finished item is stored only when the next item id arrives; the last one
	        		// is added after the loop.
	        		if (v_ItemAttrs != null) {
	        			v_ItemList.addElement(v_ItemAttrs);
	        		}
	        		v_ItemAttrs = new Vector<String>(5);
	        	} else {
	        		if (v_ItemAttrs != null) {
	        			v_ItemAttrs.addElement(vStrValue);
	        		} else {
	        			Log.i(TAG, "vStrValue = " + vStrValue);
	        		}
	        	}	        	
	        	vStrValue = p_vdin.readUTF();
	        }
	        //Add last v_ItemAttrs
	        if (v_ItemAttrs != null) {
	        	v_ItemList.addElement(v_ItemAttrs);
	        }
	        //Copy Vector to String[][]
	        int v_itemSize = v_ItemList.size();
	        // An empty part makes no call into the manager, whatever its name.
	        if (v_itemSize > 0) {
	        	String v_Data[][] = new String[v_itemSize][];
	        	Vector<String> v_vItemAttr;
	        	String[] v_aItemAttr;
	        	for (int i=0;i < v_itemSize; i++) {
	        		v_vItemAttr = v_ItemList.elementAt(i);
	        		v_aItemAttr  = new String[v_vItemAttr.size()];
	        		// The array is sized from the vector, so each row holds exactly that item's
	        		// attribute count.
	        		v_vItemAttr.copyInto(v_aItemAttr);
	        		v_Data[i] = v_aItemAttr;
	        	}// for            		
	        
				if (p_PartName.equals(FONT_ID)) {
					m_exeDocMgr.initBitmapFontForBrowser(v_Data);
					
	            }
	            else if (p_PartName.equals(VAR_ID)) {
					m_exeDocMgr.initVars(v_Data);
					
	            }
	            else if (p_PartName.equals(CNT_ID)) {
	            	m_exeDocMgr.initContents(v_Data);
					
	            }
	            else if (p_PartName.equals(SPT_ID)) {
					m_exeDocMgr.initSpts(v_Data);
					
	            }
	            else if (p_PartName.equals(TIME_ID)) {
	            	// Within one load, the first time-part sets up templates with a null second
	            	// argument, and every later one is loaded as a scene.
	            	if (i_bIsFirstScene) {
	            		m_exeDocMgr.initTemps(v_Data, null);
	            		this.i_bIsFirstScene = false;
	            	}
	            	else {
	            		m_exeDocMgr.loadScene(v_Data);
	            	}			            	
					
	            }
	            else {
	            	// An unknown part name is logged and ignored; loadDocument carries on with the
	            	// next part.
	            	Log.w(TAG, "Don't resolve p_PartName =" + p_PartName);
	            	return;
	            }
	        } //if (v_itemSize > 0)
        }	
        catch( Exception e )
        {
            // Errors are logged and swallowed so one bad part does not stop the load. This
            // includes EOFException from readUTF when a part lacks EOP.
            e.printStackTrace();
        }	
    } // readData    
    /**
     * Debug dump of a parsed part to stdout: a line of equals signs, then for each item a dash
     * line followed by one line per attribute.
     */
    private void printReadPart(String[][] v_CntList) {
		//Print to see result    		
		int v_listSize;
		String []v_CntItem = (String[])null;
    	v_listSize = v_CntList.length;    	
    	System.out.println("======================================");
    	for (int i=0; i < v_listSize; i++) {
        	v_CntItem = v_CntList[i];        	
        	int v_itemsize = v_CntItem.length;
        	System.out.println("-----------");        	 
        	for (int j=0; j < v_itemsize; j++) {
        			System.out.println(v_CntItem[j]);
        	}
        }
    } // printReadPart
    
    /* ROTATION ANIMATION
	 * ********************************************************** */
	private static final int ANIMATION_DURATION = 500;
	/**
	 * Handler shared by the load sequence and the rotation steps. It is created with the field, so
	 * it is bound to the looper of the thread that constructs the activity.
	 */
	private final Handler _Handler = new Handler();
	
	/**
     * This class listens for the end of the first half of the animation. 
     * It then posts a new action that effectively swaps the views when the container
     * is rotated 90 degrees and thus invisible.
     */
    private final class DisplayNextView implements Animation.AnimationListener {
        /**
         * Carries the direction flags from the first half of a rotation into the SwapViews step
         * posted when that half ends.
         */
        private final boolean m_btoWaiting;
        private final boolean m_bIsBack;
        private DisplayNextView(boolean p_btoWaiting, boolean p_bIsBack) {
        	m_btoWaiting = p_btoWaiting;
        	m_bIsBack = p_bIsBack;
        }

        public void onAnimationStart(Animation animation) {
        }

        public void onAnimationEnd(Animation animation) {
            // Posted to the container instead of run inline, so the swap happens after the
            // animation callback has returned.
            m_jmmContentContainer.post(new SwapViews(m_btoWaiting, m_bIsBack));
        }

        public void onAnimationRepeat(Animation animation) {
        }
    }
	
    /**
     * Second half of a rotation: swaps which of the canvas and the waiting view is visible, then
     * turns the container on from plus or minus 90 degrees. Going to the canvas it ends at 0, e.g.
     * forward 90 to 0 or back -90 to 0, so the content faces the viewer again. The turn uses a
     * decelerating curve.
     */
    private final class SwapViews implements Runnable {
        private final boolean m_btoWaiting;
        private final boolean m_bIsBack;
        public SwapViews(boolean p_btoWaiting, boolean p_bIsBack) {
        	m_btoWaiting = p_btoWaiting;
        	m_bIsBack = p_bIsBack;
        }

        @Override
        public void run() {
        	Rotate3dAnimation rotation;
        	synchronized (m_jmmContentContainer) {
		        // The pivot is the container's centre; for example, 480 by 800 pixels gives 240,
		        // 400.
		        final float centerX = m_jmmContentContainer.getWidth() / 2.0f;
		        final float centerY = m_jmmContentContainer.getHeight() / 2.0f;
		        if (m_btoWaiting) {
		            m_exeDocMgr.m_ExeCanvas.setVisibility(View.GONE);
		            m_jmmContentWaiting.setVisibility(View.VISIBLE);		            
		            m_jmmContentWaiting.requestFocus();
		            setProgressBarVisibility(true);
		            
		            if (m_bIsBack) {
		            	rotation =
				            new Rotate3dAnimation(-90, -180, centerX, centerY, 310.0f, false);
		            } else {
		            	rotation =
				            new Rotate3dAnimation(90, 180, centerX, centerY, 310.0f, false);
		            }
		        } else {
		        	m_jmmContentWaiting.setVisibility(View.GONE);
		            m_exeDocMgr.m_ExeCanvas.setVisibility(View.VISIBLE);
		            m_exeDocMgr.m_ExeCanvas.requestFocus();
		            setProgressBarVisibility(false);
		            setProgressBarIndeterminateVisibility(false);
		            
		            if (m_bIsBack) {
		            	rotation =
				            new Rotate3dAnimation(-90, 0, centerX, centerY, 310.0f, false);
		            } else {
		            	rotation =
				            new Rotate3dAnimation(90, 0, centerX, centerY, 310.0f, false);
		            }
		        }
	
		        rotation.setDuration(ANIMATION_DURATION);
		        // setFillAfter keeps the final angle once the 500 ms animation stops.
		        rotation.setFillAfter(true);
		        rotation.setInterpolator(new DecelerateInterpolator());
		
		        // The manager is told the transition is finished right after this half starts, not
		        // when it ends.
		        m_jmmContentContainer.startAnimation(rotation);
		        
		        //Notify scene transition finished
		        m_exeDocMgr.notifySceneTransitionFinished();
        	}
        }
    }
    
    /**
     * Setup a new 3D rotation on the container view.
     *
     * @param start the start angle at which the rotation must begin
     * @param end the end angle of the rotation
     * @param p_btoWaiting true: canvas to waiting page, false: waiting page to canvas
     * @param p_bisBack true to rotate in the backward direction
     */
    @Override
	public final synchronized void applyRotation(
    		final float start
    		, final float end
    		, final boolean p_btoWaiting
    		, final boolean p_bisBack) {
    	// Going to the waiting view skips the animation. The swap is posted at the front of the
    	// queue so it runs before other pending work, and it notifies the manager itself.
    	// Otherwise the first half turns the container from start to end on an accelerating curve,
    	// and DisplayNextView hands over to SwapViews for the second half.
    	if (p_btoWaiting) {
    		setProgressBarIndeterminateVisibility(true);
        	_Handler.postAtFrontOfQueue(new Runnable() {

				@Override
				public void run() {
		            m_exeDocMgr.m_ExeCanvas.setVisibility(View.GONE);
		            m_jmmContentWaiting.setVisibility(View.VISIBLE);
		            
		            m_jmmContentWaiting.requestFocus();
		            setProgressBarVisibility(true);
		            
		            //Notify scene transition finished
			        m_exeDocMgr.notifySceneTransitionFinished();
				}
        		
        	});
    	}
    	else {
	        // Holds the same container lock as SwapViews while reading the size and building the
	        // animation; starting it is then posted to the Handler.
	        synchronized (m_jmmContentContainer) {
	        // Find the center of the container
	        final float centerX = m_jmmContentContainer.getWidth() / 2.0f;
	        final float centerY = m_jmmContentContainer.getHeight() / 2.0f;
	        final Rotate3dAnimation rotation =
	                new Rotate3dAnimation(start, end, centerX, centerY, 310.0f, true);
	        rotation.setDuration(ANIMATION_DURATION);
	        rotation.setFillAfter(true);
	        rotation.setInterpolator(new AccelerateInterpolator());
	        // The listener gets p_btoWaiting, which is false on this branch, so the swap that
	        // follows leads to the canvas.
	        rotation.setAnimationListener(new DisplayNextView(p_btoWaiting, p_bisBack));
	        _Handler.post(new Runnable() {        	
	        	
				@Override
				public void run() {
					m_jmmContentContainer.startAnimation(rotation);
					
				}
	        	
	        });
		    }
    	} //else
    } // applyRotation
    
    /* MISC
	 * ********************************************************** */
	@Override
	public String getAppPackage() {
		// Fixed package name used by onCreate to look up the splash resource by name.
		return "com.alvomex.android.browser";
	}

    protected Dialog onCreateDialog(int id) {
		switch (id) {
		// Dialog offering to install an external dictionary app. The positive button opens its
		// store page with ACTION_VIEW; if starting it throws, the exception message is shown as a
		// toast. Any other id returns null, so no dialog is made.
		case REQUIRE_TO_INSTALL_COLORDICT_DGID:
			return new AlertDialog.Builder(this)				
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle("Install ColorDict dictionary?")
					.setMessage("ColorDict application is required for dictionary search. Please install ColorDict and its dictionary at Google play first.")
					.setNegativeButton(R.string.alert_dialog_cancel,
							new DialogInterface.OnClickListener() {
								// Cancel only closes the dialog; nothing else happens.
								public void onClick(DialogInterface dialog,
										int whichButton) {

									/* User clicked Cancel */

								}
							})
					.setPositiveButton("Install",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

									/* User clicked OK */
									try {										
										Intent goToMarket = new Intent(Intent.ACTION_VIEW)
										.setData(Uri.parse("market://details?id=com.socialnmobile.colordict"));
										startActivity(goToMarket);
									} catch (Exception e) {
										Toast.makeText(JmmAppContenActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
										e.printStackTrace();
									}
								}
							}).create();
		}
		return null;
	}
	
	
	
}
