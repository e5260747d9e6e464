/*
 * Runs a stored document chosen by the id in the launching intent. It shows a splash dialog and
 * hands the id to a SplashLoader posted 500 ms later, and it finishes at once when no id is given.
 * The rest matches the bundled-document activity: text input for a TextFieldPlayer is routed back
 * through onActivityResult, a finished download opens in a new instance of this activity, the menu
 * offers reload and close, and animateTransition runs either the show task or a 3D rotation.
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;

import com.alvomex.android.browser.R;
import com.alvomex.android.browser.database.JmmContentProvider;
import com.alvomex.android.browser.players.AbstractPlayer;
import com.alvomex.android.browser.players.TextFieldPlayer;

public class JmmContenActivity extends Activity implements ActivityHost{
	Dialog splashDialog;
	private final Handler handler = new Handler();
	ViewGroup contentRoot;
	View contentView;
	
    private AbstractPlayer currentPlayer;
    ExeDocController docController;
	

	/**
	 * The splash is shown before the id check, so a missing id still shows it briefly, and
	 * onDestroy dismisses it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        System.out.println("*** ------------------------------------");
        System.out.println("*** JmmContenActivity onCreate");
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
              
        // The long extra is narrowed to int, and an absent id reads as -1.
        int docId = (int)getIntent().getLongExtra("com.alvomex.android.browser.database.jmmdoc.ID", -1);
        if (docId == -1) {
		    finish();
		    return;
	    }
        Handler myHandler = new Handler();
        // SplashLoader receives the id and runs after onCreate returns, so the splash is already
        // visible.
        myHandler.postDelayed(new SplashLoader(this,docId), 500);
        
	}
	
 
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        System.out.println("*** ------------------------------------");
        System.out.println("*** JmmContenActivity onActivityResult");
        System.out.println("*** ------------------------------------");
        // Code 1 returns text from JmmTextInputActivity to the player saved by showTextInput; any
        // other result only clears that player.
        if (requestCode == 1) {
           if (resultCode == Activity.RESULT_OK) {
              if (currentPlayer != null) {
                  if (currentPlayer instanceof TextFieldPlayer) {
              	     currentPlayer.onMessage(data.getStringExtra("com.alvomex.android.browser.player.jmmdoc.txtinputplayer.value"));
                  }
              }

              System.out.println("\t=> JmmContenActivity onActivityResult RESULT_OK ="+data.getStringExtra("com.alvomex.android.browser.player.jmmdoc.txtinputplayer.value"));
           }
           currentPlayer = null; 
        }
        else if (requestCode == 0) {
        	if (resultCode == Activity.RESULT_CANCELED) {
        		System.out.println("\t=> JmmContenActivity onActivityResult GET_DL_RESUlT_CODE RESULT_CANCELED ");
        	}
        	else if (resultCode == Activity.RESULT_OK) {
        		System.out.println("\t=> JmmContenActivity onActivityResult GET_DL_RESUlT_CODE RESULT_OK ");
        		// The download id is read as an int and forwarded as a long extra, which matches
        		// what onCreate reads.
        		long docId = data.getIntExtra("com.alvomex.android.browser.player.jmmdoc.downloadjmmdoc.id", -1);
        		if (docId != -1) {
       	         Uri uri = Uri.withAppendedPath(JmmContentProvider.contentUri, String.valueOf(docId));
    	         final Intent viewIntent = new Intent(getApplicationContext(), JmmContenActivity.class);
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
        System.out.println(">>>JmmContenActivity onResume");
    }

	/**
	 * Dismisses the splash and destroys the controller, so neither outlives the activity.
	 */
	@Override
	protected void onDestroy() {
		System.out.println(">>>JmmContenActivity onDestroy");
		super.onDestroy();
		dismissSplash();
	   if (docController != null) {
		   docController.destroy();
	       docController = null;
	   }
       currentPlayer = null;
       System.out.println("<<< ------------------------------------");
       System.out.println("<<< JmmContenActivity onDestroy");
       System.out.println("<<< ------------------------------------");
	}
	
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.contentmenu, menu);
        System.out.println(">>>JmmContenActivity onCreateOptionsMenu t");
        return true;
    }
    
    /**
     * Assumes docController has been set; the first menu item is enabled only when focus groups
     * exist.
     */
    public boolean onPrepareOptionsMenu(Menu menu) {
    	System.out.println(">>>JmmContenActivity onPrepareOptionsMenu "+findViewById(R.id.contentreload)+" can do back "+docController.hasFocusGroups());
       	if (menu != null && menu.getItem(0) != null) {
            menu.getItem(0).setEnabled(docController.hasFocusGroups());
    	}
        return true;
    }
    
    /**
     * Reload defers to the controller's scheduled refresh; close finishes this activity.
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

	final void dismissSplash() {
		if (splashDialog != null) {
			splashDialog.dismiss();
			splashDialog = null;
		}
	}

    /**
     * Uses request code 1, which onActivityResult matches to deliver the edited value back to this
     * player.
     */
    @Override
	public final void showTextInput(TextFieldPlayer player) {
    	currentPlayer = player;
        Intent txtIntent = new Intent(this, JmmTextInputActivity.class);
        txtIntent.putExtra("com.alvomex.android.browser.player.jmmdoc.txtinputplayer.value",player.getElement().getAttribute("value").trim());
        txtIntent.putExtra("com.alvomex.android.browser.player.jmmdoc.txtinputplayer.type",player.getType());
        startActivityForResult(txtIntent,1); 		
	}

	@Override
	public synchronized final void animateTransition(
			float axis,boolean fadeIn, boolean paused) {
		// Fade-in only shows the spinner and posts ContenShowRunnable ahead of other queued work;
		// no rotation is built.
		if (fadeIn) {
			setProgressBarIndeterminateVisibility(true);
			handler.postAtFrontOfQueue(new ContenShowRunnable(this));
		}
		else {
		// The rotation pivots at the center of contentRoot, lasts 500 ms, keeps its final state
		// and reports to ContenTransitionListener with fadeIn and paused.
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
			rotation.setAnimationListener(new ContenTransitionListener(this,fadeIn, paused));
 
			handler.post(new ContenTransitionRunnable(this, rotation));
		}		
		}
	}

	/**
	 * Does nothing once the splash has been dismissed, when the bitmap is null, or when the layout
	 * has no icon view.
	 */
	void setSplashIcon(Bitmap bitmap) {
		ImageView iconView;
		if (splashDialog != null && bitmap != null && (iconView = (ImageView)splashDialog.findViewById(R.id.splash_ic)) != null) {
			System.out.println("*********** setSplashIcon !!!!!");
			iconView.setImageBitmap(bitmap);
		}
	}

}
