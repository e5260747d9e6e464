/*
 * Favorite button handler: content already in the favorite group opens dialog 2 to remove it,
 * other content opens dialog 1 to add it. It reads ctrl.content, so ContentDetailsLoader must have
 * set it first.
 */
package com.alvomex.android.browser;

import android.view.View;

import com.alvomex.android.browser.database.MyContentElem;

final class FavoriteToggleListener implements View.OnClickListener {
    private JmmContentPropertiesViewCtrl ctrl;
    FavoriteToggleListener(JmmContentPropertiesViewCtrl target){
        ctrl = target;
    }
    
    
    @Override
    public final void onClick(View v) {
        if(ctrl.content.getGroupID() == MyContentElem.FAVORITE_CONTENT_GROUP_ID ){
            ctrl.showDialog(2);
        } else {
            ctrl.showDialog(1);
        }
    }               
}
