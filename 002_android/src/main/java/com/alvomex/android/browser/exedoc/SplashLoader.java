/*
 * Loads a stored document by id in the background. It shows the saved splash image if there is
 * one, creates the ExeDocController and starts loading the document through DocumentStore. It then
 * posts action 0 and dismisses the splash after a one-second pause.
 */
package com.alvomex.android.browser.exedoc;

import android.graphics.BitmapFactory;

import com.alvomex.android.browser.database.DocumentInfo;
import com.alvomex.android.browser.database.DocumentStore;
import com.alvomex.android.browser.database.DocumentStore2;

final class SplashLoader implements Runnable {
	
	private JmmContenActivity activity;
	private final int appId;

	SplashLoader(JmmContenActivity activity, int appId) {
		this.activity = activity;
		this.appId = appId;
	}

	@Override
	public final void run() {
		   DocumentInfo appRecord = DocumentStore2.getInstance().loadDocument(appId);
		   // An unknown id ends the activity, and any exception later in loading finishes it as
		   // well.
		   if (appRecord == null)
			   activity.finish();
		   else
			   try {
				   // load splash
				   byte[] bytes = DocumentStore2.getInstance().readBlob(appId, "app_splash_data" );
				   if ( bytes!=null && bytes.length > 0 ) {
					   JmmContenActivity.setSplashBitmap(activity, BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
				   }
				   // create view
				   activity.docLoader = new ExeDocController(activity, appRecord);
					appRecord.getVersion();
					DocumentStore.getInstance()
					.loadDocument(appRecord.getUrlPath(), activity.docLoader);
					
					// post initial action to controller
					activity.docLoader.postAction(0);
					
					try {
						// The pause keeps the splash up for at least one second after loading
						// starts.
						Thread.sleep(1000);
					} catch (InterruptedException ex) {
						ex.printStackTrace();
					}

					activity.dismissSplash();
			   }
			   catch (Exception t) {
				   t.printStackTrace();
				   activity.finish();
			   }
	}

}
