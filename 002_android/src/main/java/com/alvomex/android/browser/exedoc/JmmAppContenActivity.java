/*
 * Activity that shows a bundled document. onCreate shows a non-cancelable splash dialog,
 * initialises the document store and posts StartupRunnable after 500 ms. loadDocuments reads the
 * document header and its tagged blocks, and readDocSection turns each block into string arrays
 * for the controller in docLoader. The first text block builds the scene and later ones update it.
 * Password players are edited in JmmTextInputActivity, with the waiting player kept in
 * pendingInput until onActivityResult, and onProgress runs the two halves of the flip animation.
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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;

import com.alvomex.android.JM_Mobile.R;
import com.alvomex.android.browser.database.DocumentStore2;
import com.alvomex.android.browser.database.JmmContentProvider;
import com.alvomex.android.browser.players.BasePlayer;
import com.alvomex.android.browser.players.PasswordField;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

public class JmmAppContenActivity extends Activity implements PlaybackListener{
	ExeDocController docLoader;
	
	private Dialog splashDialog;
	
	boolean loading;
	ViewGroup contentContainer;
	View titleView;
	
	/**
	 * Player waiting for the text input result; it is set by onPlayerChanged and cleared in
	 * onActivityResult and onDestroy.
	 */
	private BasePlayer pendingInput;
	
	/**
	 * Ends one block's list of strings inside readDocSection.
	 */
	private String endMarkerTag ="_EFP";
	
	/**
	 * Ends the list of tagged blocks read by loadDocuments.
	 */
	String endOfDocTag ="_EOD";

	/**
	 * The _I tags open a new sub-array inside a block, and the plain tags below name the kind of
	 * block and choose which controller method gets it.
	 */
	private String fontInfoTag ="_FNT_I";
	private String viewInfoTag ="_V_I";
	private String colorInfoTag ="_C_I";
	private String sizeInfoTag ="_S_I";
	private String textInfoTag ="_T_I";
	
	private String fontTag ="_FNT";
	private String viewTag ="_V";
	private String colorTag ="_C";
	private String sizeTag ="_S";
	private String textTag ="_T";

	
	
	@Override
	public  final synchronized void onProgress(float dur,boolean firstHalf,boolean fromForward){
		
		// In the first half the title bar spinner is shown and ShowContentRunnable is put ahead of
		// anything already queued.
		if(firstHalf)
		{
			setProgressBarIndeterminateVisibility(true);
			uiHandler.postAtFrontOfQueue(new ShowContentRunnable(this));
		}else{
			
			synchronized (contentContainer) {
				// The flip turns about the centre of the container, so its current width and
				// height are read here.
				final float centerX = contentContainer.getWidth()/ 2.0F;
				final float centerY = contentContainer.getHeight()/ 2.0F;
					FlipAnimation rotation =new FlipAnimation(0,dur,centerX, centerY,true);
						// Runs for 500 ms with fill-after, so the view keeps its final flipped
						// transform once the animation ends.
						rotation.setDuration(500);
						rotation.setFillAfter(true);
						rotation.setInterpolator(new AccelerateInterpolator());
						rotation.setAnimationListener(new RotateListener(this,firstHalf,fromForward));
				uiHandler.post(new AnimationStarter2(this,rotation));
			}
		}
	}

/****
 * 
 * @param inputPlayer the password fiel to displays
 */
	@Override
	public final void onPlayerChanged(PasswordField inputPlayer){
		// Remembered so that onActivityResult can hand the edited text back to this player.
		pendingInput=inputPlayer;
		Intent inputIntent = new Intent(this, JmmTextInputActivity.class);
		inputIntent.putExtra("com.alvomex.android.browser.player.jmmdoc.txtinputplayer.value",
				inputPlayer.getAttributes().getAttribute("value").trim());
		inputIntent.putExtra("com.alvomex.android.browser.player.jmmdoc.txtinputplayer.type",
				inputPlayer.getInputType());
		// Request code 1 is the one onActivityResult treats as text input.
		startActivityForResult(inputIntent,1);
		
		
	}
	

	
	
	
	
	
	
	
	
	private final Handler uiHandler = new Handler();
	
	
	
	/**
	 * Splits the block's UTF strings into groups. Each _I tag closes the current group and opens a
	 * new one, any other string joins the current group, and _EFP ends the read; for example _C_I,
	 * a, b, _C_I, c, _EFP gives [[a,b],[c]]. prevTag is the block tag from loadDocuments and picks
	 * the controller call. Read errors are printed and not rethrown.
	 */
	final void readDocSection(DataInputStream in,String prevTag){
		try {
			int i=0;
			String tag =in.readUTF();
			Vector sections = new Vector(10);
			Vector section =null;
			while(!tag.equals(endMarkerTag))
			{
				if(tag.equals(colorInfoTag) || tag.equals(sizeInfoTag) 
                         ||tag.equals(textInfoTag) ||tag.equals(viewInfoTag) ||tag.equals(fontInfoTag) ){
					if(section !=null)
						sections.addElement(section);
					section =new Vector(5);
				}else{
					section.addElement(tag);
				}
				tag =in.readUTF();
			}
			sections.addElement(section);
			
			int count =sections.size();
			
			if (count >0) {
				String[][] arrays =new String[count][];
				
				for(; i<count; i++)
				{
					Vector current =(Vector)sections.elementAt(i);
					String[] tmp =new String[current.size()];
					current.copyInto(tmp);
					arrays[i] =tmp;
				}
				// _FNT goes to applySettings, _V to buildVariables, _C to buildActors, _S to
				// buildLayers and _T to the scene, while any other tag is skipped.
				if(prevTag.equals(fontTag))
					docLoader.applySettings(arrays);		
				else{
					if(prevTag.equals(viewTag)){
						docLoader.buildVariables(arrays);		
					}else{
						if(prevTag.equals(colorTag)){
							docLoader.buildActors(arrays);
						
						}else{
							if(prevTag.equals(sizeTag)){
								docLoader.buildLayers(arrays);
							}else{	
								if(prevTag.equals(textTag)){
									// Only the first text block after loadDocuments sets loading
									// builds the scene; each later one updates it.
									if(loading){
										docLoader.buildScene(arrays,null);
										loading=false;
									}else{
										docLoader.updateSceneData(arrays);
									}
								}else{
									System.out.println(" ");
								}
							}
						}
					}
				}
				
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Reads the bundled document and hands its sections to the loader */
	static void loadDocuments(JmmAppContenActivity activity) {
		Log.d("JmmAppContenActivity", "Loading docs...");
		activity.getResources();
		InputStream stream = null;
		try {
			// Set before reading, so the first _T block builds the scene rather than updating it.
			activity.loading = true;
			stream = activity.docLoader.openStream("Ctmanmobile.jmm");
			DataInputStream in = new DataInputStream(stream);
			// The first header byte is read and not used, and the second decides the optional
			// part.
			in.readByte();
			// newer formats carry an extra long and string in the header
			if (in.readByte() > 65) {
				in.readLong();
				in.readUTF();
			}
			// Fixed header after the optional part: width and height as shorts, a format byte, an
			// int length and a name, all passed to setDocumentInfo. One more int follows and is
			// skipped.
			short width = in.readShort();
			short height = in.readShort();
			byte format = in.readByte();
			long length = in.readInt();
			String name = in.readUTF();
			activity.docLoader.setDocumentInfo(width, height, format, length, name);
			in.readInt();
			// Each block is a UTF tag, an int byte count and that many bytes. Each block is parsed
			// on its own stream, so a section cannot read past its block, and _EOD ends the loop.
			for (String tag = in.readUTF(); !tag.equals(activity.endOfDocTag); tag = in.readUTF()) {
				byte[] data = new byte[in.readInt()];
				in.readFully(data);
				ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
				DataInputStream sectionIn = new DataInputStream(byteStream);
				activity.readDocSection(sectionIn, tag);
				sectionIn.close();
				byteStream.close();
			}
		} catch (Exception e) {
			// Any read error stops loading and is only printed, while the finally block still
			// closes the stream.
			e.printStackTrace();
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		Log.d("JmmAppContenActivity", "DONE loading docs.");
	}
	
	/********************
	 * 
	 * @return the package used to look up the application resources
	 */
	public String getAppId(){
		// Package passed to getIdentifier in onCreate to find the raw splash image.
		return "com.alvomex.android.browser";
	}
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("*** ------------------------------------");
		System.out.println("*** JmmAppContenActivity onCreate");
		System.out.println("*** ------------------------------------");
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		
		setContentView(R.layout.jmm_content_activity);
		
		contentContainer=(ViewGroup)findViewById(R.id.jmm_content_container);
		titleView =findViewById(android.R.attr.label);
		
		
		
		pendingInput=null;
		
		
		
		// Define the splash screen
		splashDialog = new Dialog(this, R.style.SplashScreen);
		splashDialog.setContentView(R.layout.splashscreen);
		splashDialog.setCancelable(false);
		splashDialog.show();
		// The splash image is looked up by name at run time and is only shown when it decodes to a
		// bitmap and the dialog has the image view.
		int id = getResources().getIdentifier("jmm_appflash", "raw", getAppId());
		Bitmap splashscreen = BitmapFactory.decodeResource(getResources(), id);	
		if((splashDialog != null ) && (splashscreen != null )){
			
			ImageView iconView = (ImageView)splashDialog.findViewById(R.id.splashscreen);
			if(iconView != null ){
				System.out.println("*********** setSplashIcon !!!!!");
				iconView.setImageBitmap(splashscreen);	
			}
			
		}
		// Initialised with the application context, which outlives this activity.
		DocumentStore2.init(getApplicationContext());
		
		Handler handler = new Handler();
		// Startup work runs 500 ms later on this thread's looper, after onCreate has returned and
		// the splash is up.
		handler.postDelayed(new StartupRunnable(this), 500);
		
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.jmm_content_menu, menu);
		System.out.println(">>>JmmAppContenActivity onCreateOptionsMenu t");
		return true;
	}

	@Override
	protected void onDestroy() {
		System.out.println(">>>JmmAppContenActivity onDestroy");
		super.onDestroy();
		// The splash and the controller are released here so that neither outlives the activity.
		dismissSplash();
		if (docLoader!=null) {
			docLoader.destroy();
			docLoader=null;
		}
		pendingInput=null;		
		System.out.println("<<< ------------------------------------");
		System.out.println("<<< JmmAppContenActivity onDestroy");
		System.out.println("<<< ------------------------------------");
	}
	/** Removes the Dialog that displays the splash screen */
	final void dismissSplash(){
		if (splashDialog!=null) {
			splashDialog.dismiss();
			splashDialog =null;
		}
	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled=false;
		switch (item.getItemId()) {
		case R.id.back_tlbar_item:
			//handle back go to previous content if any
			docLoader.scheduleRedraw();
			
			handled=true;
			break;
		case R.id.home_tlbar_item:
			finish();
			handled=true;
			break;

		default:
			break;
		}
		
		return handled;
	}
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// docLoader may not exist yet here, in which case back is treated as unavailable.
		System.out.println(">>>JmmAppContenActivity onPrepareOptionsMenu "+findViewById(R.id.back_tlbar_item) +" can do back "+(docLoader!=null && docLoader.hasStack()));
		if(menu !=null)
		if(menu.getItem(0) !=null)
		menu.getItem(0).setEnabled(docLoader!=null && docLoader.hasStack());
		
		return true;
	}
	

	@Override
	protected void onResume() {
		super.onResume();

		System.out.println(">>>JmmAppContenActivity onResume");

	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("*** ------------------------------------");
		System.out.println("*** JmmAppContenActivity onActivityResult");
		System.out.println("*** ------------------------------------");
		// Code 1 is the text input request from onPlayerChanged. The edited value reaches the
		// player only on RESULT_OK, and pendingInput is cleared for every result.
		if (requestCode==1) {
			switch(resultCode){
			case RESULT_CANCELED:
				break;
			case RESULT_OK:
				if(pendingInput!=null){
					if(pendingInput instanceof PasswordField ){
						pendingInput.handleEvent(data.getStringExtra("com.alvomex.android.browser.player.jmmdoc.txtinputplayer.value"));
					}
				}
				System.out.println("\t=> JmmAppContenActivity onActivityResult RESULT_OK");
		     break;
			}
			pendingInput=null;
		}else if (requestCode==0) {
			
			// Code 0 carries a downloaded document id, and a valid id is opened in
			// JmmContenActivity through its content URI.
			switch(resultCode){
			case RESULT_CANCELED:
				System.out.println("\t=> JmmAppContenActivity onActivityResult GET_DL_RESUlT_CODE RESULT_CANCELED ");
				break;
			case RESULT_OK:	
				System.out.println("\t=> JmmAppContenActivity onActivityResult GET_DL_RESUlT_CODE RESULT_OK ");
				// Declared long so that the ID extra is stored as a long, matching the
				// getLongExtra read in JmmContenActivity.
				long id;
				id=data.getIntExtra("com.alvomex.android.browser.player.jmmdoc.downloadjmmdoc.id", -1);
				if (id !=-1) {
					
					final Uri uri =Uri.withAppendedPath(JmmContentProvider.CONTENT_URI, ""+id);
					
					Intent nextIntent = new Intent(this.getApplicationContext(),JmmContenActivity.class);
					nextIntent.setData(uri);
					nextIntent.putExtra("com.alvomex.android.browser.database.jmmdoc.ID", id);
					startActivity(nextIntent);
				}
			}
			
		}
	}
}
