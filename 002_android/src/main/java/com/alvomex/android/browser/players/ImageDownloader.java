/*
 * Background image loader. Callers append a URL and a BitmapCallback to two parallel queues and
 * call start2, which starts one worker thread or wakes it if it is already running. The worker
 * takes entries in pairs from the front and fetches each over HTTP, following at most one 301/302
 * redirect. It decodes the body, stores any decoded bitmap in BitmapCache.cache and reports the
 * result, or null on failure, to that entry's callback on the worker thread. stop ends the loop
 * and discards pending work.
 */
package com.alvomex.android.browser.players;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Vector;

final class ImageDownloader implements Runnable {
    /**
     * Parallel to pendingTargets: index i in each belongs to the same request, so entries must be
     * added and removed together.
     */
    protected Vector pendingUrls = new Vector();
    protected Vector pendingTargets = new Vector();
    private boolean running = false;

    /**
     * While running, start2 only wakes the waiting worker; it starts no second thread.
     */
    protected final void start2() {
        if (this.running) {
            synchronized (this) {
                notifyAll();
            }
            return;
        }
        this.running = true;
        new Thread(this).start();
    }

    /**
     * Clearing running before notifyAll lets the woken worker see false and leave its loop.
     */
    protected final void stop() {
        this.running = false;
        synchronized (this) {
            notifyAll();
        }
        this.pendingUrls.removeAllElements();
        this.pendingTargets.removeAllElements();
    }

    public final void run() {
        try {
            while (this.running) {
                // Drain the queue, then sleep until start2() or stop() wakes the thread
                while (this.pendingUrls.size() > 0) {
                    String url = (String) this.pendingUrls.elementAt(0);
                    BitmapCallback bitmapCallback = (BitmapCallback) this.pendingTargets.elementAt(0);
                    this.pendingUrls.removeElementAt(0);
                    this.pendingTargets.removeElementAt(0);
                    HttpURLConnection httpURLConnection = null;
                    InputStream inputStream = null;
                    Bitmap bitmap = null;
                    try {
                        String value;
                        System.out.println("ImgDlTask " + url);
                        URLConnection openConnection = new URL(url).openConnection();
                        if (!(openConnection instanceof HttpURLConnection)) {
                            throw new IOException("Not an HTTP connection");
                        }
                        httpURLConnection = (HttpURLConnection) openConnection;
                        httpURLConnection.connect();
                        int responseCode = httpURLConnection.getResponseCode();
                        // Only one redirect is followed, and the bitmap is then cached under the
                        // redirected URL.
                        if (responseCode != 200 && (responseCode == 302 || responseCode == 301)) {
                            String headerField = httpURLConnection.getHeaderField("Location");
                            value = headerField;
                            url = headerField;
                            httpURLConnection.disconnect();
                            httpURLConnection = (HttpURLConnection) new URL(headerField).openConnection();
                            responseCode = httpURLConnection.getResponseCode();
                        } else {
                            value = url;
                        }
                        // Any other status, or a failed decode, leaves bitmap null.
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            inputStream = httpURLConnection.getInputStream();
                            bitmap = BitmapFactory.decodeStream(inputStream);
                        }
                        if (bitmap != null) {
                            BitmapCache.cache.put(value, bitmap);
                        }
                    } catch (Exception e) {
                        PrintStream printStream = System.out;
                        printStream.println("Load URL image " + url);
                        e.printStackTrace();
                    } finally {
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                        }
                        if (httpURLConnection != null) {
                            try {
                                httpURLConnection.disconnect();
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                        }
                    }
                    // The callback fires for every dequeued entry, including failures where bitmap
                    // is still null, and it runs on this worker thread.
                    bitmapCallback.onBitmapLoaded(bitmap);
                }
                synchronized (this) {
                    // Rechecking under the lock avoids sleeping when a request arrived, or stop
                    // was called, after the queue was drained.
                    if (this.running && this.pendingUrls.size() == 0) {
                        wait();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
