/*
 * Confirm button of dialog 1, which FavoriteToggleListener opens for a non-favorite document: it
 * marks that document a favorite and swaps the button icon.
 */
package com.alvomex.android.browser;

import android.content.DialogInterface;

import com.alvomex.android.JM_Mobile.R;
import com.alvomex.android.browser.database.MyContentElem;

final class AddDialogOkListener implements DialogInterface.OnClickListener {
    private JmmContentPropertiesViewCtrl ctrl;
    AddDialogOkListener(JmmContentPropertiesViewCtrl target){
        ctrl = target;
    }
            
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Group id 1 marks a favorite, so the button now shows the remove icon.
        ctrl.favoriteView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.del_favorite, 0, 0);
        // Reads ctrl.content, so the details must already be loaded.
        ctrl.content.setGroupID(MyContentElem.FAVORITE_CONTENT_GROUP_ID);
    }               
}
