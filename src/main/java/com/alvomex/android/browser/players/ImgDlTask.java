/*
 * Downloads images on one background thread and hands each result to a listener. Callers append a
 * source string and its listener to two parallel vectors at the same index, then call notifyDl,
 * which starts the worker on first use and otherwise wakes it. run takes pairs from index 0 and
 * fetches each source over HTTP, following one 301 or 302, or reads it as an absolute file path.
 * It decodes the bitmap, caches it in ImgFactory.image_cache and calls the listener, with null
 * when loading fails. stop clears both queues and unsets m_worker, so the running thread exits at
 * its next check.
 */
package com.alvomex.android.browser.players;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Vector;

class ImgDlTask implements Runnable {

	/**
	 * Pending sources. Element i belongs with element i of m_playerList, so both vectors must be
	 * added to and removed from together.
	 */
	protected Vector<String> m_urlDlList = new Vector<String>();
	
	protected Vector<ResLoadedLis> m_playerList = new Vector<ResLoadedLis>();
	
	protected boolean m_running = false;
	
	/**
	 * The thread allowed to run the loop. run compares it with the current thread, so after stop
	 * and a restart an older thread sees the mismatch and leaves.
	 */
	private volatile Thread m_worker = null;
	



	public void run() {
 
		try {
			
			// The loop ends once stop clears m_running or a newer worker replaces this thread.
			while(m_running && m_worker == Thread.currentThread()) {

				while(m_urlDlList.size()>0) {
				
					String v_Name;
				
					ResLoadedLis v_listener;
					// Both heads are taken under the lock that stop uses to clear the queues, so
					// the two vectors stay paired.
					synchronized (this) {
						if (m_worker != Thread.currentThread()) {
							break;
						}
						v_Name = m_urlDlList.elementAt(0);
						v_listener = m_playerList.elementAt(0);
						m_urlDlList.removeElementAt(0);
						m_playerList.removeElementAt(0);
					}

					URL url = null;
					URLConnection urlConnection = null;

					    int responseCode = -1;

					    InputStream v_is = null;

					    
					    HttpURLConnection httpConn = null;
					    
					    Bitmap vImg = null;
					    
					    try {

						    Log.i("ImgFactory", "ImgDlTask "+v_Name);

							// A string that is not a valid URL falls through to the file branch
							// below when it starts with "/". Anything else ends with a null image.
							try {
							url = new URL(v_Name);

							} catch (Exception e) {

								e.printStackTrace();
								url = null;
							}
							if (url != null) {
								urlConnection = url.openConnection();

								 // A URL with a non-HTTP scheme, such as file:, ends here with a
								 // null image and does not reach the file branch.
								 if (!(urlConnection instanceof HttpURLConnection)) {
									 throw new IOException("Not an HTTP connection");
								 }
									 
								    httpConn = (HttpURLConnection) urlConnection;
								    // Now do the GET call
								    httpConn.connect();
								    
								    responseCode = httpConn.getResponseCode();
								    
								    if (responseCode != HttpURLConnection.HTTP_OK) {

								    	// Only one redirect is followed, and the second response
								    	// is used as it is. A missing Location header makes new
								    	// URL throw into the catch below.
								    	if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP
								                || responseCode == HttpURLConnection.HTTP_MOVED_PERM) {
								    		
								    		v_Name = httpConn.getHeaderField("Location");							    		
								    		httpConn.disconnect();
								    		url = new URL(v_Name);
										    urlConnection = url.openConnection();
										    
										    httpConn = (HttpURLConnection)urlConnection;
										    
										    responseCode = httpConn.getResponseCode();
								    		
								    	}
								    }
								    
								    if (responseCode == HttpURLConnection.HTTP_OK) {
								    	v_is = httpConn.getInputStream();
								    }
									

							} else if (v_Name.startsWith("/")) {

								v_is = new FileInputStream(v_Name);
								
							}
						
							if (v_is != null) {
								
								vImg = BitmapFactory.decodeStream(v_is);
							}
						
					      if (vImg != null) {
					           // Keyed by v_Name, which after a redirect holds the Location value.
					           ImgFactory.image_cache.put(v_Name, vImg);  
					      } 
					    
					    } catch (Exception ex) {
					    	Log.i("ImgFactory", "Load URL image "+v_Name);
					    	ex.printStackTrace();
					    }
					    finally {
					    	try {
					    		if (v_is != null) {
					    			v_is.close();
					    			v_is = null;
					    		}
					    	} catch (Exception e) {
					    		e.printStackTrace();
					    	}
					    	try {
					    		if (httpConn != null) {
					    			httpConn.disconnect();
					    			httpConn = null;
					    		}
					    	}  catch (Exception e) {
					    		e.printStackTrace();
					    	}
					    }

					    // Runs for every dequeued pair, on this worker thread, with null when
					    // nothing was decoded.
					    v_listener.resourceLoaded(vImg);
					   
				}
				
				// The empty check is repeated under the lock so that a notifyDl arriving between
				// the inner loop and wait is not lost.
				synchronized (this) {
					if (m_running && m_worker == Thread.currentThread() && m_urlDlList.size() == 0) {
						wait();
					}
				}

			}			
			
		} catch (Exception e) {
			e.printStackTrace();
		} 

		
	}
	
	
	protected void notifyDl() {
		
		synchronized (this) {
		// A running worker is only woken. After stop, or on first use, a fresh thread is started
		// and recorded as m_worker.
		if (m_running) {
				
				notifyAll();
		}
		else {
			m_running = true;
		
		    Thread th = new Thread(this);
		    m_worker = th;
		    
			th.start();
			
		}
		}
		
	}
	
	
	protected void stop() {
		
		synchronized (this) {
		m_running = false;
		m_worker = null;
		
			notifyAll();
		
		m_urlDlList.removeAllElements();
		m_playerList.removeAllElements();
		}
		
		
		
	}
	

	
}
