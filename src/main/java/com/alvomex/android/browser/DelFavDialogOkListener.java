/*
 * Confirm button of dialog 2, which FavoriteToggleListener opens for a favorite document: it
 * clears the favorite mark and restores the add icon.
 */
package com.alvomex.android.browser;

import android.content.DialogInterface;

import com.alvomex.android.JM_Mobile.R;
import com.alvomex.android.browser.database.MyContentElem;

final class DelFavDialogOkListener implements DialogInterface.OnClickListener {
    private JmmContentPropertiesViewCtrl ctrl;
    DelFavDialogOkListener(JmmContentPropertiesViewCtrl target){
        ctrl = target;
    }
            
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Group id 0 marks a non-favorite, so the button shows the add icon again.
        ctrl.favoriteView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.add_favorite, 0, 0);
        // After this, the next click on the favorite button opens add dialog 1 instead of dialog
        // 2.
        ctrl.content.setGroupID(MyContentElem.NO_CONTENT_GROUP_ID);
    }               
}
