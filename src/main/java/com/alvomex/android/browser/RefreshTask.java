/*
 * Timer task that, when it fires, dismisses app's splash screen through AlvoMexApp.dismissSplash.
 */
package com.alvomex.android.browser;

import java.util.TimerTask;

final class RefreshTask extends TimerTask {
    
    private AlvoMexApp app;
    RefreshTask(AlvoMexApp ctrl) {
        app = ctrl;
    }
    
    @Override
    public final void run() {
        AlvoMexApp.dismissSplash(app);
    }
}
