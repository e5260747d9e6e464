/*
 * Background loader that fetches XML documents over HTTP in first-in, first-out order and runs a
 * callback for each request. addToQueue appends to three index-aligned vectors and wakes the
 * worker thread that the constructor starts. run dequeues while holding PlaybackHost.lock2 but
 * downloads outside it, so adders never wait on the network.
 */
package com.alvomex.android.browser.exedoc;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Vector;

final class DownloadQueue implements Runnable {
	private PlaybackHost owner;
	
	/**
	 * requests, callbacks and urls stay aligned by index: entry i of each belongs to the same
	 * request, so they are added and removed together.
	 */
	private Vector requests;
	private Vector callbacks;
	private Vector urls;
	
	private boolean running;
	
	protected DownloadQueue(PlaybackHost parent){
		owner=parent;
		running=true;
		requests = new Vector();
		callbacks = new Vector();
		urls = new Vector();
		(new Thread(this)).start();
	}
	
	public final void run() {
		XmlDocument request;
		while(running){
			request = null;
			String url = null;
			ContentCallback callback = null;
			synchronized (PlaybackHost.lock2) {
				// This check runs after every wait, so a stop() during the wait exits before the
				// loop touches the vectors that stop() nulls.
				if(!running)
					break;
				if(requests.size()>0){
					request = (XmlDocument) requests.elementAt(0);
					requests.removeElementAt(0);
					callback = (ContentCallback) callbacks.elementAt(0);
					callbacks.removeElementAt(0);
					url = (String) urls.elementAt(0);
					urls.removeElementAt(0);
				}
				else{
					try {
						PlaybackHost.lock2.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			if(request!=null){
				try{
					// A request whose document2 is already set is not fetched, but its callback
					// still runs.
					if(request.document2==null){
						InputStream in = null;
						HttpURLConnection connection = null;
						try {				
							URL uri = new URL(url);
							URLConnection con=uri.openConnection();
							if(!(con instanceof HttpURLConnection))
								throw new IOException("Not an HTTP connection");
							try{
								connection = (HttpURLConnection)con;
								connection.connect();
								int responseCode=connection.getResponseCode();
								if(responseCode == HttpURLConnection.HTTP_OK){
									in = connection.getInputStream();
								}
								else if(responseCode == HttpURLConnection.HTTP_MOVED_TEMP || responseCode == HttpURLConnection.HTTP_MOVED_PERM){
									// Follow a single redirect
									url = connection.getHeaderField("Location");
									connection.disconnect();
									// The redirected connection gets no further redirect handling,
									// and a non-200 answer leaves the stream null.
									connection=(HttpURLConnection)(new URL(url)).openConnection();
									responseCode=connection.getResponseCode();
									if(responseCode == HttpURLConnection.HTTP_OK){
										in = connection.getInputStream();
									}
								}
							}
							catch (Exception e) {
								System.out.println("ConnectorOpen(String p_strUri)="+url);
								e.printStackTrace();
								throw new IOException("Error connecting");
							}
							// in is still null here when the server answered with anything but
							// 200.
							request.parseStream(in);
							
						}
						catch(Exception e){
							e.printStackTrace();
						}
						finally{
							if(in!=null){
								try {
									in.close();
								} catch (IOException e) {
								}
							}
							if(connection!=null)
								try {
									connection.disconnect();
								} catch (Exception e1) {
									e1.printStackTrace();
								}
						}
					}
					// Errors during the fetch are caught above, so the callback runs even when the
					// download failed.
					if(callback != null){
						callback.isLoaded();
					}
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	}
	
	protected final void addToQueue(XmlDocument document, ContentCallback theCallback, String url) {
		synchronized (PlaybackHost.lock2) {
			if(running){
				// Each value is looked up in its own vector rather than at a shared index, so a
				// request counts as a duplicate whenever all three values appear anywhere.
				if(requests.contains(document) && callbacks.contains(theCallback) && urls.contains(url)){
					System.out.println("addToQueue ATTENTION a DOUBLE registry !!!!! ");
				}
				else{
					requests.addElement(document);
					callbacks.addElement(theCallback);
					urls.addElement(url);
				}
				PlaybackHost.lock2.notify();
			}
		}
	}

	protected final void stop() {
		synchronized (PlaybackHost.lock2) {
			// Pending requests are dropped without their callbacks running. Later addToQueue calls
			// do nothing because running is false.
			running=false;
			PlaybackHost.lock2.notify();
			requests.removeAllElements();
			requests=null;
			callbacks.removeAllElements();
			callbacks=null;
			urls.removeAllElements();
			urls=null;
		}
	}

}
