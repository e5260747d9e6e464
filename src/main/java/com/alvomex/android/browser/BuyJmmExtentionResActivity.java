package com.alvomex.android.browser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.alvomex.android.browser.payingtools.IabHelper;
import com.alvomex.android.browser.payingtools.IabResult;
import com.alvomex.android.browser.payingtools.Inventory;
import com.alvomex.android.browser.payingtools.Purchase;

/*
 * Buys an extension resource through in-app billing.
 * If the product is already owned, or once it has been purchased, the activity
 * finishes with RESULT_OK and hands back the document URL it was started with.
 */
public class BuyJmmExtentionResActivity extends Activity  {	
	private static final String 
			TAG="BuyJmmExtentionResActivity",
			BUY_PRODUCT_ID_KEY="buy.product.id.key",
			IS_PRODUCT_BOUGHT_KEY="is.product.bought.key",
			APP_PUBLIC_KEY_ID_KEY="app.public.key.id.key",
			IAB_HELPER_RUNNING_KEY="iab.helper.running.key";
		
	private boolean mIsProductBought=false;

	private static final int RC_REQUEST=10001;
	private IabHelper mHelper;
	private String _productID=null;
	private String _base64EncodedPublicKey=null;
	Handler _handle;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		/* setup UI here */
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.buy_extension_content_screen);
		loadData();
		_productID=getIntent().getStringExtra(AppConstants.EXT_RESOURCE_ID_EXTRA_KEY_NAME);
		_base64EncodedPublicKey=getIntent().getStringExtra(AppConstants.APP_PUB_KEY_ID_EXTRA_KEY_NAME);		
		_handle=new Handler();
		/* the app-specific public key is passed in by the caller */
		mHelper = new IabHelper(this, _base64EncodedPublicKey);
		mHelper.enableDebugLogging(true);
		
		updateUi("Starting setup.");
		/* Starts the setup process asynchronously; the listener is called when the setup process is complete. */
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {
					if (!result.isSuccess()) {
						complain("Problem setting up in-app billing: " + result,Activity.RESULT_CANCELED);// end current actitvity
						return;
					}
					// IAB is fully set up. Now, let's get an inventory of stuff we own.
					updateUi("Setup successful. Querying inventory.");					
					mHelper.queryInventoryAsync(mGotInventoryListener);
				}
		});
		
		setWaitScreen(true);

	} 


	private void endActivity(int exitCode)
	{ 			
		if(exitCode==Activity.RESULT_OK)
		{
			Intent v_extData=new Intent();		
			v_extData.putExtra(AppConstants.URL_JMMDOC_EXTRA_KEY_NAME,getIntent().getStringExtra(AppConstants.URL_JMMDOC_EXTRA_KEY_NAME));
			setResult(exitCode,v_extData);
		} else{
			final boolean v_testDB=false;			
			setResult(exitCode);
		}
		 
		finish();
	}

	private boolean isDebuggable( Context ctx )
	{
		boolean debuggable = false;
		
		PackageManager pm = ctx.getPackageManager();
		try
		{
			ApplicationInfo appinfo = pm.getApplicationInfo( ctx.getPackageName(), 0 );
			debuggable = ( 0 != ( appinfo.flags &= ApplicationInfo.FLAG_DEBUGGABLE ) );
		}
		catch ( PackageManager.NameNotFoundException e )
		{
			/*debuggable variable will remain false*/
			e.printStackTrace();
		}
		
		return debuggable;
	} 

	 

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	} 
	// Listener that's called when we finish querying the items and subscriptions we own
	private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

			// Is it a failure?
			if (result.isFailure()) {
				complain("Failed to query inventory: " + result,Activity.RESULT_CANCELED);// end current actitvity
				return;
			}

			updateUi("Query inventory was successful.");

			// Do we have the product?
			mIsProductBought = inventory.hasPurchase(_productID);
			
			if(mIsProductBought)
			{ 
				endActivity(Activity.RESULT_OK);
			} else {// not owned yet: start buying it
				setWaitScreen(false);// reset waitScreen
				onBuyExtResource();
			}
		}
	};

	public void onBuyGasButtonClicked(View arg0) { 

		try { 
		    if(this.mIsProductBought)
			{	
		    	updateUi("You have owned the product "+_productID+".\nIt will be comsommed now!");
		    	final String purchaseToken="inapp:"+getPackageName()+":android.test.purchased";
			    int response = mHelper.consumePurchase(purchaseToken);
			    if(response==0) // Success
			    {
			    	updateUi("The product "+_productID+"\n is comsommed!"); 
			    	mIsProductBought=false;
			    } else updateUi("The Consumption of the product "+_productID+"\n is FAIL!");
			} else {
				updateUi("Launching purchase flow for "+_productID);
				
				// Launch purchase flow for this product.
			 	mHelper.launchPurchaseFlow(this, _productID, RC_REQUEST,mPurchaseFinishedListener);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}

	
	private void onBuyExtResource()
	{
		if(!mIsProductBought)
		{
			_handle.post(new Runnable() {
				
				public void run() {
					try {
						setWaitScreen(true);
						updateUi("Launching purchase flow.");							
						mHelper.launchPurchaseFlow(BuyJmmExtentionResActivity.this, _productID, RC_REQUEST,mPurchaseFinishedListener);
											
					} catch (Exception e) {
						e.printStackTrace();
					}		
		    	}
		    });// end run
		    
		} else {
			complain("You have the product! ", Activity.RESULT_OK);
		}
	}
	

	// Callback for when a purchase is finished
	private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
			public void onIabPurchaseFinished(IabResult result,Purchase purchase) {
				if (result.isFailure()) {// Handle error
					complain("Error purchasing: " + result,Activity.RESULT_CANCELED);// end current actitvity					
					setWaitScreen(false);
					return;
				}
				// Check if the purchase went through successfully.
				if (purchase.getSku().equals(_productID)) {
					updateUi("Purchase ending with successfull!");
					mIsProductBought=true;
					alert(" Congratulating! You has purchased the product item.",Activity.RESULT_OK);
				} else {
					// a purchase of another product is not supported
					Log.e(TAG,"Purchase is premium upgrade. Congratulating user.");
					alert("Unknown purchase ! "+purchase.getSku(),Activity.RESULT_CANCELED);// end actitvity
					setWaitScreen(false);
				}
			}
	};

	// Called when consumption is complete
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
		}
	};

	public void onUpgradeAppButtonClicked(View arg0) { 		 
	} 

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	   // Pass on the activity result to the helper for handling
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			// not handled, so handle it ourselves
			super.onActivityResult(requestCode, resultCode, data);
		} else {
	        Log.w(TAG, "onActivityResult handled by IABUtil.");
	    }
	}

	@Override
	public void onDestroy() {
		if (mHelper != null) mHelper.dispose();
		mHelper = null;
		super.onDestroy();
	}

	private void updateUi(String p_msgid) {
		TextView vMessageTextView=(TextView) findViewById(R.id.progress_msg_id);
		vMessageTextView.setText(p_msgid);
	} 
	
	private void setWaitScreen(boolean set) {
	}
	
	
	private void complain(String message,int errCode) {
		Log.e(TAG, "**** Error: " + message);
		alert("Error: " + message,errCode);
	}
	
	/* shows the message; pressing OK ends the activity with errCode as result code */
	private void alert(final String message,final int errCode) {
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setMessage(message);
		bld.setNeutralButton("OK", new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int whichButton) {
            	BuyJmmExtentionResActivity.this.endActivity(errCode);
			}
		}); 
		bld.create().show();
	}

	private void saveData() { 
	}
	
	private void loadData() {
		
	}
}
