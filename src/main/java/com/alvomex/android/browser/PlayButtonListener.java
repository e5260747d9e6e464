/*
 * Play button handler; it opens ctrl's dialog 5, which asks before playing the content.
 */
package com.alvomex.android.browser;

import android.view.View;

final class PlayButtonListener implements View.OnClickListener {
    private JmmContentPropertiesViewCtrl ctrl;
    PlayButtonListener(JmmContentPropertiesViewCtrl target){
        ctrl = target;
    }
        
    @Override
    public final void onClick(View v) {
        ctrl.showDialog(5);
    }               
}
