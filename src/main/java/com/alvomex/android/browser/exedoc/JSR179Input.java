/*
 * Keeps the last GPS position and copies it to callers, and holds an optional raw-logging
 * OutputStream.
 */
package com.alvomex.android.browser.exedoc;

import java.io.IOException;
import java.io.OutputStream;

class JSR179Input {
    private GpsPosition m_lastPos = new GpsPosition();
    private OutputStream rawDataLogger;

    public JSR179Input() {
    }

    public boolean init() {
        createLocationProvider();
        return false;
    }

    protected final void getGpsPos(GpsPosition p_gpsPos) {
        // Copying through the synchronized get gives the caller fields from a single fix.
        m_lastPos.get(p_gpsPos);
    }

    private void createLocationProvider() {
    }

    public void close() {

    }

    private void updateSolution(int state) {

    }

    public void disableRawLogging() {
        if (rawDataLogger != null) {
            try {
                rawDataLogger.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The field is cleared even when close throws, so a repeated disable call does nothing
            // and the stream is not closed twice.
            rawDataLogger = null;
        }
    }

    public void enableRawLogging(OutputStream os) {
        rawDataLogger = os;
    }

}
