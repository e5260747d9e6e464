/*
 * Runs one background thread that fetches XML documents over HTTP for XmlDataSource requests and
 * then pings a VariableListener. Three parallel Vectors form the queue, with one job per shared
 * index, guarded by ExeDocController.sharedLock. addToQueue appends and notifies, run takes the
 * head under the lock and does the network work outside it, and stop clears everything and wakes
 * the thread so it exits.
 */
package com.alvomex.android.browser.exedoc;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Vector;

final class DocumentLoader implements Runnable {
	private ExeDocController host;
    /**
     * requests, callbacks and urls must stay the same length, since every add and remove touches
     * all three at the same index.
     */
    private Vector requests;
    private Vector callbacks;
    private Vector urls;
    private boolean running;

    protected DocumentLoader(ExeDocController controller) {
        host = controller;
        running = true;
        requests  = new Vector();
        callbacks = new Vector();
        urls = new Vector();
        // start executor thread
        new Thread(this).start();
    }

    protected final void stop() {
    	synchronized (ExeDocController.sharedLock) {
            running = false;
            ExeDocController.sharedLock.notify();
            // The thread is woken before the queues are nulled, but it cannot read them until this
            // block releases the lock; it then sees running false and leaves.
            requests.removeAllElements();
            callbacks.removeAllElements();
            urls.removeAllElements();
            this.requests = null;
            this.callbacks = null;
            this.urls = null;
        }
    }

    private boolean isQueued(Object req, Object callback, Object url) {
        // Walks every index that holds req; callbacks.indexOf(callback, i) == i is true only when
        // the callback at i equals the given one, and the same holds for url.
        for (int i = requests.indexOf(req); i >= 0; i = requests.indexOf(req, i + 1)) {
            if (callbacks.indexOf(callback, i) == i && urls.indexOf(url, i) == i)
                return true;
        }
        return false;
    }

    protected final void addToQueue(XmlDataSource req, VariableListener callback, String url) {
    	synchronized (ExeDocController.sharedLock) {
            // After stop the queues are null, so any call that arrives later is dropped here.
            if (!running)
            	return;
            // check for double-sends
            if (isQueued(req, callback, url)) {
                // A job is treated as a duplicate when the same request, callback and url
                // already sit at one index of the queues.
                System.out.println("addToQueue ATTENTION a DOUBLE registry !!!!! ");
            }
            else {
                requests.addElement(req);
                callbacks.addElement(callback);
                urls.addElement(url);
            }
            // Notifies even for a duplicate, and the worker then finds the queue unchanged.
            ExeDocController.sharedLock.notify();
        }
    }

	@Override
	public final void run() {
        Object request  = null;
        VariableListener callback = null;
        String baseurl = null;
        while (running) {
            synchronized (ExeDocController.sharedLock) {
                // running is read again under the lock because stop may have run while this thread
                // waited to enter.
                if (!running)
                    break;
                if ( requests.size() > 0 ) {
                    request  = requests.elementAt(0);
                    requests.removeElementAt(0);
                    callback = (VariableListener)callbacks.elementAt(0);
                    callbacks.removeElementAt(0);
                    baseurl  = (String)urls.elementAt(0);
                    urls.removeElementAt(0);
                }
                else {
                    // nothing to do, sleep
                    request = null;
                    try {
                        ExeDocController.sharedLock.wait();
                    }
					catch (InterruptedException e) {
						e.printStackTrace();
					}
                }
            }
            if (request != null) {
            	XmlDataSource myxml = (XmlDataSource)request;
                try {
                    // A source that already holds a document skips the download, but its callback
                    // is still called below.
                    if (myxml.document==null) {
                        String url = baseurl;
                        // open HTTP connection
                        InputStream in = null;
                        HttpURLConnection conn = null;
                        try {
                            URLConnection c = new URL(url).openConnection();
                            if (!(c instanceof HttpURLConnection))
                                throw new IOException("Not an HTTP connection");
                            try {
                                conn = (HttpURLConnection)c;
                                conn.connect();
                                int status =  conn.getResponseCode();
                                if (status == HttpURLConnection.HTTP_OK)
                                    in = conn.getInputStream();
                                else if (status == HttpURLConnection.HTTP_MOVED_TEMP || status == HttpURLConnection.HTTP_MOVED_PERM) {
                                    // follow the redirect
                                	url = conn.getHeaderField("Location");
                                    conn.disconnect();
                                    conn = (HttpURLConnection)new URL(url).openConnection(); 
                                    
                                	if ( conn.getResponseCode() == HttpURLConnection.HTTP_OK)
                                    	in = conn.getInputStream();
                                }
                            }
                            catch (Exception e) {
                                in = null;
                            	System.out.println("ConnectorOpen(String p_strUri)="+url);
                            	e.printStackTrace();
                                // Connection errors are printed and rethrown so parsing is
                                // skipped; the outer handler prints again, and finally still
                                // closes the stream and the connection.
                                throw new IOException("Error connecting");
                            }
                            // set document ...
                            myxml.parseStream(in);
                        }
						catch (Exception e) {
							e.printStackTrace();
						}
						finally {
                            if (in != null)
                                try {in.close();}catch (IOException _i){}
                            if (conn != null)
                                try {conn.disconnect();} catch (Exception _i){_i.printStackTrace();}
                        }
                    }
                    // isAlive is called after each job even when the fetch or the parse failed,
                    // because those errors are caught above.
                    if (callback != null)
                        callback.isAlive();
                }
				catch (Exception e) {
					e.printStackTrace();
                }
            }
        }
    }
}
