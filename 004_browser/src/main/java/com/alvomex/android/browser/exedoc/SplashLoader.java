/*
 * Startup runnable that loads a stored document by id and shows its splash image. It then builds
 * and draws a PlaybackHost for the document and dismisses the splash after a one-second pause. A
 * missing document or any exception finishes the activity.
 */
package com.alvomex.android.browser.exedoc;

import android.graphics.BitmapFactory;

import com.alvomex.android.browser.database.DocumentImporter;
import com.alvomex.android.browser.database.DocumentStore;
import com.alvomex.android.browser.database.JmDocument;

final class SplashLoader implements Runnable {
	private JmmContenActivity activity;
	private final int appId;
	
	SplashLoader(JmmContenActivity jmm, int theAppId) {
		activity=jmm;
		appId=theAppId;
	}

	public final void run() {
		
		JmDocument document=DocumentStore.getInstance().getDocument(appId);
		if(document==null){
			activity.finish();
			return;
		}
		try {
			byte[] splashData = DocumentStore.getInstance().getBlobColumn(appId, "app_splash_data");
			// An absent or empty splash blob skips the image, but loading continues.
			if(splashData != null && splashData.length>0) JmmContenActivity.setSplashImage(activity, BitmapFactory.decodeByteArray(splashData, 0, splashData.length));
			activity.docController = new PlaybackHost(activity, document);
			DocumentImporter importer = DocumentImporter.getInstance();
			String urlPath = document.getUrlPath();
			document.getTitle();
			importer.applyDocument(urlPath, activity.docController);
			// Drawing happens before the pause, so the first frame is ready when the splash
			// closes.
			activity.docController.redraw(0);
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			activity.dismissSplash();
		} catch (Exception e) {
			e.printStackTrace();
			activity.finish();
		}
	}
}
