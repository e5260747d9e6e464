/*
 * Activity that shows one stored document, chosen by the long ID extra of the intent that started
 * it. onCreate shows a non-cancelable splash dialog and posts SplashLoader with that id after 500
 * ms, and setSplashIcon and dismissSplash update and remove that dialog. Like the bundled-document
 * activity, it sends password players to JmmTextInputActivity and keeps the waiting one in
 * pendingInput until the result comes back. It runs the two halves of the flip animation from
 * onProgress.
 */
package com.alvomex.android.browser.exedoc;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;

import com.alvomex.android.JM_Mobile.R;
import com.alvomex.android.browser.database.JmmContentProvider;
import com.alvomex.android.browser.players.BasePlayer;
import com.alvomex.android.browser.players.PasswordField;

public class JmmContenActivity extends Activity implements PlaybackListener{
	ExeDocController docLoader;
	/**
	 * Package-visible; it is null once dismissSplash has run, which setSplashIcon checks.
	 */
	Dialog splashDialog;
	
	
	ViewGroup contentContainer;
	View titleView;
	
	private BasePlayer pendingInput;
	
	
	
	@Override
	public  final synchronized void onProgress(float dur,boolean firstHalf,boolean fromForward){
		
		// The first half shows the spinner and moves ShowContentTask ahead of queued work. The
		// second half flips the container about its centre for 500 ms and keeps the end state.
		if(firstHalf)
		{
			setProgressBarIndeterminateVisibility(true);
			uiHandler.postAtFrontOfQueue(new ShowContentTask(this));
		}else{
			
			synchronized (contentContainer) {
				final float centerX = contentContainer.getWidth()/ 2.0F;
				final float centerY = contentContainer.getHeight()/ 2.0F;
					FlipAnimation rotation =new FlipAnimation(0,dur,centerX, centerY,true);
						rotation.setDuration(500);
						rotation.setFillAfter(true);
						rotation.setInterpolator(new AccelerateInterpolator());
						// SlideOutListener is told which half and which direction this was.
						rotation.setAnimationListener(new SlideOutListener(this,firstHalf,fromForward));
				uiHandler.post(new AnimationStarter(this,rotation));
			}
		}
	}

/****
 * 
 * @param input the password fiel to displays
 */
	@Override
	public final void onPlayerChanged(PasswordField input){
		// Held until onActivityResult returns the edited text for request code 1.
		pendingInput=input;
		Intent inputIntent = new Intent(this, JmmTextInputActivity.class);
		inputIntent.putExtra("com.alvomex.android.browser.player.jmmdoc.txtinputplayer.value",
				input.getAttributes().getAttribute("value").trim());
		inputIntent.putExtra("com.alvomex.android.browser.player.jmmdoc.txtinputplayer.type",
				input.getInputType());
		startActivityForResult(inputIntent,1);
		
		
	}
	

	
	private final Handler uiHandler = new Handler();

	/** Removes the Dialog that displays the splash screen */
	final void dismissSplash() {
		if (splashDialog != null) {
			splashDialog.dismiss();
			splashDialog = null;
		}
	}

	/** Shows the bitmap in the splash dialog when both are present */
	static void setSplashIcon(JmmContenActivity activity, Bitmap bitmap) {
		// Does nothing when the splash has already been dismissed or the bitmap is null.
		if (activity.splashDialog != null && bitmap != null) {
			ImageView iconView = (ImageView) activity.splashDialog.findViewById(R.id.splashscreen);
			if (iconView != null) {
				System.out.println("*********** setSplashIcon !!!!!");
				iconView.setImageBitmap(bitmap);
			}
		}
	}
	

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("*** ------------------------------------");
		System.out.println("*** JmmContenActivity onCreate");
		System.out.println("*** ------------------------------------");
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

		// The long is narrowed to int, and a missing extra gives -1.
		final int appid=(int)this.getIntent().getLongExtra("com.alvomex.android.browser.database.jmmdoc.ID", -1);
		// finish() does not leave onCreate, so the delayed SplashLoader below is still posted,
		// with -1.
		if (appid ==-1) {
			finish();
		}
		
		Handler handler = new Handler();
		// Loading runs 500 ms later on this thread's looper, once the splash dialog is up.
		handler.postDelayed(new SplashLoader(this, appid), 500);
		
		
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.jmm_content_menu, menu);
		System.out.println(">>>JmmContenActivity onCreateOptionsMenu t");
		return true;
	}

	@Override
	protected void onDestroy() {
		System.out.println(">>>JmmContenActivity onDestroy");
		super.onDestroy();
		// The splash and the controller are released so that neither outlives the activity.
		dismissSplash();
		if (docLoader!=null) {
			docLoader.destroy();
			docLoader=null;
		}
		pendingInput=null;		
		System.out.println("<<< ------------------------------------");
		System.out.println("<<< JmmContenActivity onDestroy");
		System.out.println("<<< ------------------------------------");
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
		// docLoader may not be set yet; back stays disabled until it is.
		boolean canBack = docLoader != null && docLoader.hasStack();
		System.out.println(">>>JmmContenActivity onPrepareOptionsMenu "+findViewById(R.id.back_tlbar_item) +" can do back "+canBack);
		if(menu !=null)
		if(menu.getItem(0) !=null)
		menu.getItem(0).setEnabled(canBack);
		
		return true;
	}
	

	@Override
	protected void onResume() {
		super.onResume();

		System.out.println(">>>JmmContenActivity onResume");

	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("*** ------------------------------------");
		System.out.println("*** JmmContenActivity onActivityResult");
		System.out.println("*** ------------------------------------");
		// For request 1 the edited value goes to the waiting player only on RESULT_OK, and
		// pendingInput is cleared for every result.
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
				System.out.println("\t=> JmmContenActivity onActivityResult RESULT_OK");
		     break;
			}
			pendingInput=null;
		}else if (requestCode==0) {
			
			switch(resultCode){
			case RESULT_CANCELED:
				System.out.println("\t=> JmmContenActivity onActivityResult GET_DL_RESUlT_CODE RESULT_CANCELED ");
				break;
			case RESULT_OK:	
				System.out.println("\t=> JmmContenActivity onActivityResult GET_DL_RESUlT_CODE RESULT_OK ");
				// long, so the ID extra is stored the way onCreate reads it with getLongExtra.
				long id;
				id=data.getIntExtra("com.alvomex.android.browser.player.jmmdoc.downloadjmmdoc.id", -1);
				if (id !=-1) {
					
					final Uri uri =Uri.withAppendedPath(JmmContentProvider.CONTENT_URI, ""+id);
					
					// Opens the downloaded document in a new instance of this same activity.
					Intent nextIntent = new Intent(this.getApplicationContext(),JmmContenActivity.class);
					nextIntent.setData(uri);
					nextIntent.putExtra("com.alvomex.android.browser.database.jmmdoc.ID", id);
					startActivity(nextIntent);
				}
			}
			
		}
	}
}
