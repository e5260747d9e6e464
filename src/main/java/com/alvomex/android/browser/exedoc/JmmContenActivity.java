/*
 * Shows a stored document, found by the database id in the launching intent, inside a
 * splash-covered screen. onCreate shows the splash and then, about 500 ms later on the main-thread
 * handler, loads the content record and builds the ExeDocManager that plays it. The manager is
 * null until that load succeeds. Results from child activities (text input, document download,
 * resource fetch, purchase) come back through onActivityResult and are routed into the manager or
 * its system variables. applyRotation, DisplayNextView and SwapViews flip the content container in
 * two halves between the document canvas and a waiting view.
 */
package com.alvomex.android.browser.exedoc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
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

import com.alvomex.android.browser.R;
import com.alvomex.android.browser.database.JmmContentProvider;
import com.alvomex.android.browser.database.JmmDocDatabaseMgr;
import com.alvomex.android.browser.database.JmmDocReadUpdateMgr;
import com.alvomex.android.browser.database.MyContentElem;
import com.alvomex.android.browser.players.Player;
import com.alvomex.android.browser.players.TxtInputPlayer;

public class JmmContenActivity extends Activity implements JmmContenActivityI {
	private static final String TAG="JmmContenActivity";
	
	/**
	 * Created only inside the delayed load runnable, and set back to null in onDestroy, so code
	 * that runs earlier or later sees null.
	 */
	private ExeDocManager m_exeDocMgr;
	/**
	 * The text-input player waiting for the result of request code 1; set by activeEditText and
	 * cleared when that result arrives or the activity is destroyed.
	 */
	private Player m_modifyingPlayer;
	private	ViewGroup m_jmmContentContainer;
	private View m_jmmContentWaiting;
	/**
	 * Every delayed or posted step goes through this handler, so the single
	 * removeCallbacksAndMessages(null) in onDestroy cancels all of them.
	 */
	private final Handler _Handler = new Handler(); 
	/**
	 * Length in milliseconds of each half of a rotation, so a full flip of both halves lasts about
	 * 1000 ms.
	 */
	private static final int ANIMATION_DURATION = 500;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("*** ------------------------------------");
		System.out.println("*** JmmContenActivity onCreate");
		System.out.println("*** ------------------------------------");
		// The window feature must be requested before setContentView; it provides the title-bar
		// spinner that applyRotation and SwapViews switch on and off.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.jmm_content_activity);
		
		// retrieve animating container 
	    m_jmmContentContainer = (ViewGroup) findViewById(R.id.jmm_content_container);
	    m_jmmContentWaiting = findViewById(R.id.jmm_content_waiting);
		m_modifyingPlayer = null;
		// The splash is shown before the id check, so an intent without an id still creates it;
		// onDestroy dismisses it when the activity finishes.
		showSplashScreen();
		// The id is read as a long extra with default -1 and narrowed to int. The relaunch in
		// onActivityResult puts a long, so it matches this getter.
		final int v_docId = (int)getIntent().getLongExtra("com.alvomex.android.browser.database.jmmdoc.ID", -1);		
		if(v_docId==-1) {
			finish();
			return;
		}
		// This handler is created with the activity, so the runnable runs on the main thread's queue
		// about 500 ms later.
		_Handler.postDelayed( new Runnable() {
			public void run() {
			// The database is opened for reading before the queries below use it.
			JmmDocDatabaseMgr.sharedMgr().openR();
			MyContentElem v_contentElem = JmmDocDatabaseMgr.sharedMgr().getContentElemOfJmmDoc(v_docId);
			
			// If no content record exists for the id, the activity closes and no manager is
			// created.
			if(v_contentElem==null) {
				finish();
			}
			else {
				try {
				byte[] v_imgData =JmmDocDatabaseMgr.sharedMgr().getBlobDataOfDoc(v_docId, "app_splash_data");
				// The splash image is optional: a null or zero-length blob keeps the layout's
				// default image, and a bitmap that fails to decode arrives as null, which
				// setSplashIcon ignores.
				if(v_imgData != null) {
					int v_colSize = v_imgData.length; 
					if(v_colSize > 0) {
						setSplashIcon(BitmapFactory.decodeByteArray(v_imgData, 0, v_imgData.length));	
					}
					
				}
				// The manager gets this activity as its host; the record's URL and content name
				// are then passed to the read/update manager together with it.
				m_exeDocMgr = new ExeDocManager(JmmContenActivity.this, v_contentElem);
				JmmDocReadUpdateMgr.sharedMgr().readDocFromStore(v_contentElem.getUrl(), v_contentElem.getContentName(), m_exeDocMgr);
				// This goes onto the same main-thread queue as the running runnable, so Play(0)
				// starts only after it returns, while the splash is still shown; the splash is
				// removed about one second later. A Play failure is only printed and does not close the activity.
				_Handler.post(new Runnable() {
					
					public void run() {
						try {
							m_exeDocMgr.Play(0);
							} catch (Exception e) {
								e.printStackTrace();	} 
					}
				});
				_Handler.postDelayed(new Runnable() {
					public void run() {
						removeSplashScreen();
					}
				}, 1000);
				
				} catch (Exception e) {                   
					e.printStackTrace();
					finish();
				}
			} 
		}},500);
	}	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("*** ------------------------------------");
		System.out.println("*** JmmContenActivity onActivityResult");
		System.out.println("*** ------------------------------------");
		if(requestCode==1) {
			if(resultCode==android.app.Activity.RESULT_OK) {
				// Edited text is applied only on RESULT_OK. A cancel still clears the pending
				// player, so a stale player is never modified later.
				if(m_modifyingPlayer !=null && m_modifyingPlayer instanceof TxtInputPlayer)
					m_modifyingPlayer.modifyContent(data.getStringExtra("com.alvomex.android.browser.player.jmmdoc.txtinputplayer.value"));
				Log.i(TAG, "\t=> JmmContenActivity onActivityResult RESULT_OK");
			}
			m_modifyingPlayer = null;
		}
		else if(requestCode==0) {
			if(resultCode==android.app.Activity.RESULT_CANCELED) {
				System.out.println("\t=> JmmContenActivity onActivityResult GET_DL_RESUlT_CODE RESULT_CANCELED ");
			} else if(resultCode==android.app.Activity.RESULT_OK) {
				Log.i(TAG, "\t=> JmmContenActivity onActivityResult GET_DL_RESUlT_CODE RESULT_OK ");
				// A valid id starts a new instance of this activity. For example, id 42 gives
				// CONTENT_URI/42 as data and 42 as a long ID extra, which onCreate reads back.
				long v_dlDocId = data.getIntExtra("com.alvomex.android.browser.player.jmmdoc.downloadjmmdoc.id", -1);
				
				if(v_dlDocId!=-1) {
					// => start new activity to play it 
					Uri v_urlData = Uri.withAppendedPath(JmmContentProvider.CONTENT_URI, String.valueOf(v_dlDocId));
					Intent wordIntent = new Intent(this.getApplicationContext(), JmmContenActivity.class);
					
					wordIntent.setData(v_urlData);
					wordIntent.putExtra("com.alvomex.android.browser.database.jmmdoc.ID", v_dlDocId);
					startActivity(wordIntent);
				}
			}
		}
		else if(requestCode==2) {
			// Request 2 sets SysHttpCnxStatus to "200" on RESULT_OK and to "1" on a cancel or any
			// other result code.
			if(resultCode==android.app.Activity.RESULT_CANCELED) {
				Log.w(TAG, "\t=> JmmAppContenActivity onActivityResult GET_DL_RES_EXT_RESUlT_CODE RESULT_CANCELED ");
				m_exeDocMgr.getSysVarsMgr().updateVarWithValue("SysHttpCnxStatus", "1");
			} else if(resultCode==android.app.Activity.RESULT_OK) {
				Log.i(TAG, "\t=> JmmAppContenActivity onActivityResult GET_DL_RES_EXT_RESUlT_CODE RESULT_OK ");
				m_exeDocMgr.getSysVarsMgr().updateVarWithValue("SysHttpCnxStatus", String.valueOf(200));
			}
			else {
				m_exeDocMgr.getSysVarsMgr().updateVarWithValue("SysHttpCnxStatus", "1");
			}
		} 
		else if(requestCode==3) {
			// Request 3 passes the returned URL extra to doGetJmRes with true on RESULT_OK; a
			// cancel or any other result sets SysHttpCnxStatus to "1".
			if(resultCode==android.app.Activity.RESULT_CANCELED) {
				Log.w(TAG, "\t=> JmmContenActivity onActivityResult DO_BUY_RES_EXT_RESUlT_CODE RESULT_CANCELED ");
				m_exeDocMgr.getSysVarsMgr().updateVarWithValue("SysHttpCnxStatus", String.valueOf(1));
			} else if(resultCode==android.app.Activity.RESULT_OK) {
				Log.i(TAG, "\t=> JmmContenActivity onActivityResult GET_DL_RES_EXT_RESUlT_CODE RESULT_OK ");
				m_exeDocMgr.doGetJmRes(data.getStringExtra("com.alvomex.android.browser.database.jmmdoc.URL"), true);
			}
			else {
				m_exeDocMgr.getSysVarsMgr().updateVarWithValue("SysHttpCnxStatus", "1");
			}
		}
	}	
	
	@Override
	protected void onResume() {
		super.onResume();
		System.out.println(">>>JmmContenActivity onResume");
	}

	@Override
	protected void onDestroy() {
		// Pending runnables are cancelled first, so a delayed load, Play or splash removal cannot
		// run after teardown.
		_Handler.removeCallbacksAndMessages(null);
		super.onDestroy();
		// This dismisses the splash if the activity ends before the 1000 ms removal has run.
		removeSplashScreen();
		if(m_exeDocMgr != null) {
			m_exeDocMgr.Destroy();
			m_exeDocMgr = null;
		}
		
		m_modifyingPlayer = null;
		System.out.println("<<< ------------------------------------");
		System.out.println("<<< JmmContenActivity onDestroy");
		System.out.println("<<< ------------------------------------");
	}
    
	@Override
	protected Dialog onCreateDialog(int id) {
		switch(id) {
			case REQUIRE_TO_INSTALL_COLORDICT_DGID:
				  return new AlertDialog.Builder(this)
	             .setIcon(android.R.drawable.ic_dialog_alert)
	             .setTitle("Install ColorDict dictionary?")
	             .setMessage("ColorDict application is required for dictionary search. Please install ColorDict and its dictionary at Google play first.")
	             .setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
	             public void onClick(DialogInterface dialog, int whichButton) {
	            	 
	             }})
	             .setPositiveButton("Install", new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog, int whichButton) {
                       final Intent goToMarket = new Intent(Intent.ACTION_VIEW)
                       .setData(Uri.parse("market://details?id=com.socialnmobile.colordict"));
                 JmmContenActivity.this.startActivity(goToMarket);
                 }})
                 .create();
			default:
				return null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
	        	if (m_exeDocMgr.canDoBack() ) {
	        		m_exeDocMgr.doBack();
	        	}
				return true;
			default:
				return super.onKeyDown(keyCode, event);
			}
	}
	
    // MENU
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.jmm_content_menu, menu);
		System.out.println(">>>JmmContenActivity onCreateOptionsMenu t");
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {	
			System.out.println(">>>JmmContenActivity onPrepareOptionsMenu " +findViewById(R.id.back_tlbar_item)+ " manager " + m_exeDocMgr);
			// Item 0 is treated as the back item and is enabled only while the manager can step
			// back. The action bar prepares the menu before the delayed load creates the manager.
			if (menu!=null && menu.getItem(0) !=null) 
				menu.getItem(0).setEnabled(m_exeDocMgr != null && m_exeDocMgr.canDoBack()); 
			return true;
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home finishes the activity, back steps back in the manager, and any other item returns
		// false to fall through to default handling.
		int v_itemId = item.getItemId();
		if(v_itemId==R.id.home_tlbar_item) {
			finish();
			return true;
		}
		else if(v_itemId==R.id.back_tlbar_item) {
			m_exeDocMgr.doBack();
			return true;
		}
		return false;
	}    
    // end of MENU	
	
	private Dialog mSplashDialog;
	/**
	 * Safe to call repeatedly: the timer and onDestroy can both reach it, and only the first call
	 * dismisses.
	 */
	private void removeSplashScreen() {
		if (mSplashDialog != null) {
			mSplashDialog.dismiss();
			mSplashDialog = null;
		}
	}
	
	/**
	 * The dialog is not cancelable, so the back key cannot close it; only removeSplashScreen does.
	 */
	private void showSplashScreen() {
		mSplashDialog = new Dialog(this, R.style.SplashScreen);
		mSplashDialog.setContentView(R.layout.splashscreen);
		mSplashDialog.setCancelable(false);
		mSplashDialog.show();
		}
    
	private void setSplashIcon(Bitmap icon) {
		// Does nothing once the splash has been removed or when the bitmap is null.
		if(mSplashDialog != null && icon != null) {
			ImageView v_splashIconView = (ImageView) mSplashDialog.findViewById(R.id.splashscreen);
			if(v_splashIconView != null)  {
				System.out.println("*********** setSplashIcon !!!!!");
				v_splashIconView.setImageBitmap(icon);
			}
		}
	}

	// JmmContenActivityI implementation
	public String getAppPackage() {
    	return "com.alvomex.android.browser";
    }
	
	/**
	 * Remembers the player, then opens the text editor with the player's trimmed "value" attribute
	 * and input type under request code 1; the edited text returns through onActivityResult.
	 */
	public void activeEditText(TxtInputPlayer txtInputPlayer) {
		m_modifyingPlayer =  txtInputPlayer;
		Intent dlJmmIntent = new Intent(this, JmmTextInputActivity.class);
		
		dlJmmIntent.putExtra("com.alvomex.android.browser.player.jmmdoc.txtinputplayer.value", txtInputPlayer.getMedia().getAttribute("value").trim());
		dlJmmIntent.putExtra("com.alvomex.android.browser.player.jmmdoc.txtinputplayer.type", txtInputPlayer.getTxtInputType());
		startActivityForResult(dlJmmIntent, 1);
	}

	/**
	 * With p_btoWaiting set, it switches at once to the waiting view without animating: the swap
	 * runs at the front of the queue and then notifies the manager. Otherwise it runs the first
	 * half, from start to end with acceleration. Because p_btoWaiting is false in that branch, the
	 * listener's second half always reveals the canvas.
	 */
	public final synchronized void applyRotation(float start, float end, boolean p_btoWaiting, final boolean p_bisBack) {
		if(p_btoWaiting) {
			setProgressBarIndeterminateVisibility(true);
			_Handler.postAtFrontOfQueue(new Runnable() {
				
				public void run() {
					m_exeDocMgr.m_ExeCanvas.setVisibility(View.GONE);
					m_jmmContentWaiting.setVisibility(View.VISIBLE);
					m_jmmContentWaiting.requestFocus();
					setProgressBarVisibility(true);
					m_exeDocMgr.notifySceneTransitionFinished();
				}
			});
		}
		else {
			synchronized(m_jmmContentContainer) {			
			    // Compute the center of the view
			    final float centerX = m_jmmContentContainer.getWidth() / 2.0f;
			    final float centerY = m_jmmContentContainer.getHeight() / 2.0f;
			    // Create a new 3D rotation with the supplied parameter
			    // The animation listener is used to trigger the next animation
			    final Rotate3dAnimation rotation = new Rotate3dAnimation(start, end, centerX, centerY, 310.0f, true);
			    rotation.setDuration(ANIMATION_DURATION);
			    rotation.setFillAfter(true);
			    rotation.setInterpolator(new AccelerateInterpolator());
			    rotation.setAnimationListener(new DisplayNextView(p_btoWaiting, p_bisBack));
			    // The animation is started by a post, so it runs on the main thread after the
			    // current message finishes.
			    _Handler.post(new Runnable() {
					
					public void run() {
								m_jmmContentContainer.startAnimation(rotation);
					}
				});
			    
			}			
		}
	}
	
    /**
     * This class listens for the end of the first half of the animation. 
     * It then posts a new action that effectively swaps the views when the container 
     * is rotated 90 degrees and thus invisible.
     */
    private final class DisplayNextView implements Animation.AnimationListener {

    	private final boolean m_btoWaiting;
    	private final boolean m_bIsBack;
    	
        private DisplayNextView(boolean p_btoWaiting, boolean p_bIsBack) {
        	  m_btoWaiting = p_btoWaiting;
        	  m_bIsBack = p_bIsBack;
          }

        public void onAnimationStart(Animation animation) {
        }

        public void onAnimationEnd(Animation animation) {
        	m_jmmContentContainer.post(new SwapViews(m_btoWaiting, m_bIsBack));
        }

        public void onAnimationRepeat(Animation animation) {
        }
    }    
    
    /**
     * This class is responsible for swapping the views and start the second 
     * half of the animation.
     */
    private final class SwapViews implements Runnable {

    	private final boolean m_btoWaiting;
    	private final boolean m_bIsBack;
    	
        public SwapViews(boolean p_btoWaiting, boolean p_bIsBack) {
          m_btoWaiting = p_btoWaiting;
          m_bIsBack = p_bIsBack;
        }

        /**
         * Picks the second half from where the first ended. Going to the waiting view turns from
         * ±90 to ±180, and going to the canvas turns from ±90 to 0, with negative angles for back.
         * For example, a forward reveal of the canvas continues from 90 to 0.
         */
        public void run() {
        	 synchronized(m_jmmContentContainer) {	
            final float centerX = m_jmmContentContainer.getWidth() / 2.0f;
            final float centerY = m_jmmContentContainer.getHeight() / 2.0f;
            Rotate3dAnimation rotation;
            if (m_btoWaiting) { // next is waiting view now
              m_exeDocMgr.m_ExeCanvas.setVisibility(View.GONE);
              m_jmmContentWaiting.setVisibility(View.VISIBLE);
              m_jmmContentWaiting.requestFocus();
              setProgressBarVisibility(true);
              
              if(m_bIsBack) {
            	  rotation = new Rotate3dAnimation(-90, -180, centerX, centerY, 310.0f, false);
              }
              else {
            	  rotation = new Rotate3dAnimation(90, 180, centerX, centerY, 310.0f, false);
              }
            } else {  // next is canvas now
              m_jmmContentWaiting.setVisibility(View.GONE);
              m_exeDocMgr.m_ExeCanvas.setVisibility(View.VISIBLE);
              m_exeDocMgr.m_ExeCanvas.requestFocus();
              setProgressBarVisibility(false);
              setProgressBarIndeterminateVisibility(false);
              if(m_bIsBack) {
            	  rotation = new Rotate3dAnimation(-90, 0, centerX, centerY, 310.0f, false);
              }
              else {
            	  rotation = new Rotate3dAnimation(90, 0, centerX, centerY, 310.0f, false);
              }
            }

            rotation.setDuration(ANIMATION_DURATION);
            rotation.setFillAfter(true);
            rotation.setInterpolator(new DecelerateInterpolator());
            m_jmmContentContainer.startAnimation(rotation);
            // The manager is notified as soon as the second half starts, not when it ends.
            m_exeDocMgr.notifySceneTransitionFinished();
          }
        }
      }
}
