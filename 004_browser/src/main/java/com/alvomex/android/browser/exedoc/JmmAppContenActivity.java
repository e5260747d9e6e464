/*
 * Runs a document bundled with the app: it shows a splash dialog and then loads the document
 * through ExeDocController in a delayed ContentLoader. loadDocs parses a binary header and then
 * length-prefixed sections. loadSection turns each section into groups of strings and hands them
 * to the controller method chosen by the section tag. The activity also hosts the players' needs:
 * it opens text input for a TextFieldPlayer and routes the result back to it, offers reload and
 * close menu items, and runs the show and rotation transitions.
 */
package com.alvomex.android.browser.exedoc;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;

import com.alvomex.android.browser.R;
import com.alvomex.android.browser.database.DocumentStore;
import com.alvomex.android.browser.database.JmmContentProvider;
import com.alvomex.android.browser.players.AbstractPlayer;
import com.alvomex.android.browser.players.TextFieldPlayer;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

public class JmmAppContenActivity extends Activity implements ActivityHost{
    /**
     * True while loadDocs runs. It sends the first _T section that has groups to loadLayout, and
     * later _T sections go to dispatchEvent instead.
     */
    boolean docsLoading;
    View contentView;
	/**
	 * _EFP ends a section's string list, the _I tags start a new group inside a section, and the
	 * plain tags name the section types.
	 */
	private String efpTag = "_EFP";
    String eodTag = "_EOD";
	private String fntIconTag = "_FNT_I";
	private String vIconTag = "_V_I";
	private String cIconTag = "_C_I";
	private String sIconTag = "_S_I";
	private String tIconTag = "_T_I";
	private String fntTag = "_FNT";
	private String vTag = "_V";
	private String cTag = "_C";
	private String sTag = "_S";
	private String tTag = "_T";  
	private Dialog splashDialog;
	private final Handler handler = new Handler();
	ViewGroup contentRoot;

    private AbstractPlayer currentPlayer;
    ExeDocController docController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        System.out.println("*** ------------------------------------");
        System.out.println("*** JmmAppContenActivity onCreate");
        System.out.println("*** ------------------------------------");
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.content_activity);
        contentRoot = (ViewGroup)findViewById(R.id.app_content_root);
        contentView = findViewById(16842753);
        currentPlayer = null;
        
        splashDialog = new Dialog(this,R.style.SplashScreen);
        splashDialog.setContentView(R.layout.activity_splash);
        splashDialog.setCancelable(false);
        splashDialog.show();
        // The splash image is looked up by name in this app's raw resources; the null check below
        // skips it when nothing is decoded.
        int id = getResources().getIdentifier("jmm_appflash", "raw", getAppId());
        Bitmap b = BitmapFactory.decodeResource(getResources(), id);
		if (splashDialog != null && b !=null) {
			ImageView iconView = (ImageView)splashDialog.findViewById(R.id.splash_ic);
			if (iconView != null) {
				System.out.println("*********** setSplashIcon !!!!!");
				iconView.setImageBitmap(b);
			}
		}
        DocumentStore.init(getApplicationContext());
        Handler myHandler = new Handler();
        // Loading runs 500 ms later on the main-thread handler, after onCreate has returned and
        // the splash is showing.
        myHandler.postDelayed(new ContentLoader(this), 500);
        
	}
	
 
    /**
     * Request code 1 is the text input started by showTextInput, and request code 0 is a download
     * result.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        System.out.println("*** ------------------------------------");
        System.out.println("*** JmmAppContenActivity onActivityResult");
        System.out.println("*** ------------------------------------");
        if (requestCode == 1) {
           if (resultCode == Activity.RESULT_OK) {
              if (currentPlayer != null) {
                  if (currentPlayer instanceof TextFieldPlayer) {
              	     currentPlayer.onMessage(data.getStringExtra("com.alvomex.android.browser.player.jmmdoc.txtinputplayer.value"));
                  }
              }

              System.out.println("\t=> JmmAppContenActivity onActivityResult RESULT_OK ="+data.getStringExtra("com.alvomex.android.browser.player.jmmdoc.txtinputplayer.value"));
           }
           // The pending player is cleared even on cancel, so a later result is never delivered to
           // a stale player.
           currentPlayer = null; 
        }
        else if (requestCode == 0) {
        	if (resultCode == Activity.RESULT_CANCELED) {
        		System.out.println("\t=> JmmAppContenActivity onActivityResult GET_DL_RESUlT_CODE RESULT_CANCELED ");
        	}
        	else if (resultCode == Activity.RESULT_OK) {
        		System.out.println("\t=> JmmAppContenActivity onActivityResult GET_DL_RESUlT_CODE RESULT_OK ");
        		// The id arrives as an int extra widened to long; -1 means no document, and then
        		// nothing is opened.
        		long docId = data.getIntExtra("com.alvomex.android.browser.player.jmmdoc.downloadjmmdoc.id", -1);
        		if (docId != -1) {
       	         Uri uri = Uri.withAppendedPath(JmmContentProvider.contentUri, String.valueOf(docId));
    	         final Intent viewIntent = new Intent(getApplicationContext(), JmmAppContenActivity.class);
     	         // Opens the downloaded document in a new instance of this activity, passing both
     	         // a content URI and the id extra.
     	         viewIntent.setData(uri);
     	         viewIntent.putExtra("com.alvomex.android.browser.database.jmmdoc.ID", docId);
                 startActivity(viewIntent);
        		}
        	}
        }

    }
	
	@Override
    protected void onResume() {
        super.onResume();
        System.out.println(">>>JmmAppContenActivity onResume");
    }

	@Override
	protected void onDestroy() {
		System.out.println(">>>JmmAppContenActivity onDestroy");
		super.onDestroy();
		// Dismissing the splash here means it is not left attached to a destroyed window.
		dismissSplash();
	   if (docController != null) {
		   docController.destroy();
	       docController = null;
	   }
       currentPlayer = null;
       System.out.println("<<< ------------------------------------");
       System.out.println("<<< JmmAppContenActivity onDestroy");
       System.out.println("<<< ------------------------------------");
	}
	
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.contentmenu, menu);
        System.out.println(">>>JmmAppContenActivity onCreateOptionsMenu t");
        return true;
    }
    
    /**
     * Needs docController to be set. The first menu item is enabled only while the controller
     * reports focus groups.
     */
    public boolean onPrepareOptionsMenu(Menu menu) {
    	System.out.println(">>>JmmAppContenActivity onPrepareOptionsMenu "+findViewById(R.id.contentreload)+" can do back "+docController.hasFocusGroups());
       	if (menu != null && menu.getItem(0) != null) {
            menu.getItem(0).setEnabled(docController.hasFocusGroups());
    	}
        return true;
    }
    
    /**
     * Reload asks the controller to schedule a refresh rather than reloading immediately.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.contentreload:
            docController.scheduleRefresh();
            return true;
        case R.id.close:
            finish();
            return true;
        default:
            return false;
        }
    }

	/**
	 * Safe to call repeatedly, because the field is nulled after the first dismiss.
	 */
	final void dismissSplash() {
		if (splashDialog != null) {
			splashDialog.dismiss();
			splashDialog = null;
		}
	}

    /**
     * Remembers the player so onActivityResult can return the edited text to it, and passes along
     * the trimmed current value and the input type.
     */
    @Override
	public final void showTextInput(TextFieldPlayer player) {
    	currentPlayer = player;
        Intent txtIntent = new Intent(this, JmmTextInputActivity.class);
        txtIntent.putExtra("com.alvomex.android.browser.player.jmmdoc.txtinputplayer.value",player.getElement().getAttribute("value").trim());
        txtIntent.putExtra("com.alvomex.android.browser.player.jmmdoc.txtinputplayer.type",player.getType());
        startActivityForResult(txtIntent,1); 		
	}

	/**
	 * Reads UTF strings until _EFP. Each group tag opens a new group and other strings join the
	 * current one. Example: _C_I, a, b, _C_I, c, _EFP yields [[a,b],[c]].
	 */
	final void loadSection(DataInputStream input, String tagName) {

	    try {
	      String data = input.readUTF();
	      Vector parentVector = new Vector(10);
	      Vector localVector = null; 
	      while ( ! data.equals(efpTag) ) {
	           if ( data.equals(cIconTag) || data.equals(sIconTag) 
	               || data.equals(tIconTag) || data.equals(vIconTag) 
	               || data.equals(fntIconTag)  ) 
	           {
	             if (localVector != null) 
	                parentVector.addElement(localVector);
	             localVector = new Vector(5);
	           }
	           else { 
	             // A section must open with a group tag; a plain string before it raises an
	             // exception that the catch below only prints, so the section is dropped.
	             localVector.addElement(data);
	           }
	           data = input.readUTF();
	      }

	      if (localVector != null)
	         parentVector.addElement(localVector);
	      // A section with no groups dispatches nothing.
	      int badge = parentVector.size();
	      if (badge>0) {
	          String [][] arg1 = new String[badge][];
	          for (int t= 0; t < badge; t++) {
		          Vector arg2 = (Vector)parentVector.elementAt(t);
                  int count = arg2.size();
				  String[] arg3 = new String[count];
                  arg2.copyInto(arg3);
                  arg1[t] = arg3;
	          }
	          // The section tag picks one controller loader; an unknown tag only prints a blank
	          // line.
	          if (tagName.equals(fntTag)) {
                docController.loadScripts(arg1);          	  
	          }
	          else if (tagName.equals (vTag) ) {
	        	  docController.loadVariables(arg1);
	          }
	          else if (tagName.equals(cTag)) {
	        	  docController.loadActors(arg1);
	          }
	          else if (tagName.equals(sTag)) {
	        	  docController.loadLayers(arg1);
	          }         
	          else if (tagName.equals(tTag)) {
	              if (docsLoading) {
	            	  docController.loadLayout(arg1,null); 
		             docsLoading = false;
	              }
	              else {
	            	docController.dispatchEvent(arg1);  
	              }
	          }
	          else {
	        	  System.out.println(" ");              
	          }
	      }
	    }
	    catch (Exception e) {
	        e.printStackTrace();
	    }

	  }
	
	/**
	 * Fade-in shows the progress spinner and puts ShowContentTask at the front of the queue.
	 * Otherwise it builds a 500 ms accelerating 3D rotation from 0 to axis degrees around the
	 * center of contentRoot. The rotation keeps its end state, and its listener receives fadeIn
	 * and paused.
	 */
	@Override
	public synchronized final void animateTransition(
			float axis,boolean fadeIn, boolean paused) {
		if (fadeIn) {
			setProgressBarIndeterminateVisibility(true);
			handler.postAtFrontOfQueue(new ShowContentTask(this));
		}
		else {
		synchronized (contentRoot) {
 
			// Find the center of the container
			final float centerX = contentRoot.getWidth() / 2.0f;
			final float centerY = contentRoot.getHeight() / 2.0f;
 
			// Create a new 3D rotation with the supplied parameter
			final Rotate3dAnimation rotation =
					new Rotate3dAnimation(0, axis, centerX, centerY, true);
			rotation.setDuration(500);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new AccelerateInterpolator());
			rotation.setAnimationListener(new AnimationEndListener(this,fadeIn, paused));
 
			handler.post(new AppTransitionRunnable(this, rotation));
		}		
		}
	}

	/**
	 * Package name used by getIdentifier to find the splash image.
	 */
	public String getAppId() {
		return "com.alvomex.android.browser";
	}

	// Reads the bundled document: header, then tagged sections until the end tag
	void loadDocs() {
		Log.d("JmmAppContenActivity", "Loading docs...");
		getResources();
		InputStream input = null;
		try {
			// Set before any section is read, so the layout section is recognized.
			docsLoading = true;
			input = docController.openStream("Ctmanmobile.jmm");
			DataInputStream docInput = new DataInputStream(input);
			// The first byte is skipped, and a second byte above 65 means an extra long and string
			// follow, which are read and ignored.
			docInput.readByte();
			if (docInput.readByte() > 65) {
				docInput.readLong();
				docInput.readUTF();
			}
			short width = docInput.readShort();
			short height = docInput.readShort();
			byte mode = docInput.readByte();
			long length = docInput.readInt();
			String name = docInput.readUTF();
			// The header fields in stream order are width, height, mode, an int length widened to
			// long, and the name.
			docController.initDocument(width, height, mode, length, name);
			docInput.readInt();
			for (String tag = docInput.readUTF(); !tag.equals(eodTag); tag = docInput.readUTF()) {
				// Each section is copied into its own stream, so loadSection cannot read past the
				// section's declared length.
				byte[] section = new byte[docInput.readInt()];
				docInput.readFully(section);
				ByteArrayInputStream sectionBytes = new ByteArrayInputStream(section);
				DataInputStream sectionInput = new DataInputStream(sectionBytes);
				loadSection(sectionInput, tag);
				sectionInput.close();
				sectionBytes.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		Log.d("JmmAppContenActivity", "DONE loading docs.");
	}

}
