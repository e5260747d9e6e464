/*
 * Fetches queued image URLs over HTTP on one background thread, decodes each into a Bitmap and
 * stores successes in ImageCache.bitmapCache. Each result is passed to the BitmapReceiver queued
 * at the same index, and it is null when the fetch or decode fails. The urls and tasks vectors are
 * parallel queues, so callers must append to both in matching order. start2 starts the thread or
 * wakes it when it is idle. stop clears both queues and lets the loop end.
 */
package com.alvomex.android.browser.players;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Vector;

/**
 * Downloads all images queued in one thread
 * 
 */
final class ImageDownloader implements Runnable
{
	/**
	 * Image urls waiting to be downloaded
	 */
	protected Vector urls = new Vector();
	
	/**
	 * Receivers of the downloaded images, one per url
	 */
	protected Vector tasks = new Vector();
	
	/**
	 * Running state
	 */
	private boolean running = false;
	
	public void run()
	{
		try
		{
			for (;running;)
			{
				// Drains both queues from the head; the url and its receiver are read before
				// removal so they stay paired.
				while (urls.size() > 0)
				{
					String url = (String)urls.elementAt(0);
					BitmapReceiver task = (BitmapReceiver)tasks.elementAt(0);

					urls.removeElementAt(0);
					tasks.removeElementAt(0);
					
					Bitmap bitmap = null;

					InputStream is = null;
					HttpURLConnection conn = null;
					try
					{
						System.out.println("ImgDlTask "+url);

						URLConnection urlc;
						URL urlobj = new URL(url);
						urlc = urlobj.openConnection();

						if (!(urlc instanceof HttpURLConnection))
							throw new IOException("Not an HTTP connection");

						conn = (HttpURLConnection)urlc;
						conn.connect();
						
						int response = conn.getResponseCode();
						// Follows only one 301 or 302 redirect to the Location header. A second
						// redirect fails the HTTP_OK check below, so the receiver gets null. After
						// a redirect, url holds the new address, so the bitmap is cached under
						// that key.
						if (response!=HttpURLConnection.HTTP_OK && (
								response==HttpURLConnection.HTTP_MOVED_TEMP ||
								response==HttpURLConnection.HTTP_MOVED_PERM))
						{
							url = conn.getHeaderField("Location");
							conn.disconnect();
							
							urlobj = new URL(url);
							conn = (HttpURLConnection)urlobj.openConnection();
							
							response = conn.getResponseCode();
						}
						
						if (response == HttpURLConnection.HTTP_OK)
						{
							is = conn.getInputStream();
							bitmap = BitmapFactory.decodeStream(is);
						}
						
						if (bitmap!=null)
							ImageCache.bitmapCache.put(url, bitmap);
					}
					catch (Exception ex)
					{
						System.out.println("Load URL image "+url);
						ex.printStackTrace();
					}
					finally
					{
						try
						{
							if (is!=null)
								is.close();
						}
						catch (Exception ex)
						{
							ex.printStackTrace();
						}
						try
						{
							if (conn!=null)
								conn.disconnect();
						}
						catch (Exception ex)
						{
							ex.printStackTrace();
						}
					}

					// Called outside the try so the receiver is always told when a download
					// finishes, with null when loading failed.
					task.onBitmapLoaded(bitmap);
				}

				synchronized (this)
				{
					// Sleeps only while running and the queue is empty; start2 and stop wake it
					// with notifyAll.
					if (running && urls.size() == 0)
						wait();
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * start to download images (if not already started)
	 */
	protected final void start2()
	{
		// If the thread is already running, it is only woken so it drains newly queued urls;
		// otherwise a new thread is started.
		if (running)
		{
			synchronized (this)
			{
				notifyAll();
			}
			return;
		}

		running = true;
		
		Thread t = new Thread(this);
		t.start();
	}
	
	protected final void stop()
	{
		// running is cleared before the notify, so the woken loop ends instead of waiting again.
		running = false;
		
		synchronized(this)
		{
			notifyAll();
		}
	
		// Pending urls and receivers are dropped without any callback.
		urls.removeAllElements();
		tasks.removeAllElements();
	}
}
