/*
 * Caches decoded bitmaps by name and loads them either synchronously from local files or from URLs
 * through a shared ImgDlTask worker. loadUrlImage answers from image_cache at once on a hit,
 * calling the listener on the caller's thread. On a miss it queues the request and returns null,
 * and the worker calls the listener later. Destroy empties the cache and stops the worker but
 * keeps the task object, so a later loadUrlImage starts a new thread.
 */
package com.alvomex.android.browser.players;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;

public class ImgFactory {


	protected static final String TAG = "ImgFactory";
	
	/**
	 * Shared between callers and the download thread. Hashtable synchronizes each get and put.
	 */
	protected static Hashtable<String, Bitmap> image_cache = new Hashtable<String, Bitmap>(4);
	
	
	
	private static ImgDlTask m_dlTask ;
	
	
	/**
	 * Returns true only for a 200 response to a GET. Any exception, including a failed cast for a
	 * non-HTTP URL, gives false.
	 */
	public static boolean isURLExistent(String urlString) {
		
		URL u = null;
		HttpURLConnection huc = null;
		int responseCode =0;
		boolean v_res = false;
		
		try {

			u = new URL(urlString);
			huc = (HttpURLConnection) u.openConnection();
			huc.setRequestMethod("GET");
			huc.connect();
			responseCode = huc.getResponseCode();
			
		
			
			if (responseCode == 200) {
				v_res = true;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			
			if (huc != null) {
				try {
					huc.disconnect();
					huc = null;
				}  catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		return v_res;
	} 
	
	
	public static Bitmap loadImage(String pName) {
		
		
		Bitmap vImg = null;
	
		
		Log.i("ImgFactory", "TT Load Image="+pName);
		
		try {
		
			vImg = image_cache.get(pName);
			
			if (vImg == null) {
			
				// On a miss the file path is decoded. A null result is not cached, so the next
				// call tries the file again.
				vImg = BitmapFactory.decodeFile(pName);

				if (vImg != null) {
					image_cache.put(pName, vImg);					
				}
			}
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return vImg;
		
	}
	
	
	
	
	protected final static Bitmap loadUrlImage(String pName,	ResLoadedLis p_resLoadingLis ) {
		
			

	        Bitmap vImg = null;

	    
			vImg = image_cache.get(pName);
	  
			
			if (vImg == null) {
			
			    Log.i("ImgFactory", "loadUrlImage name="+pName);
			    
			    if (m_dlTask == null) {
			    	m_dlTask = new ImgDlTask();
			    }
				
			    m_dlTask.m_urlDlList.addElement(pName);
			    m_dlTask.m_playerList.addElement(p_resLoadingLis);
			    
			    m_dlTask.notifyDl();
			    
			}
			else {

				p_resLoadingLis.resourceLoaded(vImg);
			}
			
		
           
		    return vImg;
	}
	


	public static void Destroy() {
	
		image_cache.clear();
		
		if (m_dlTask != null) {
			m_dlTask.stop();
		}
		
	
	
	}
}
