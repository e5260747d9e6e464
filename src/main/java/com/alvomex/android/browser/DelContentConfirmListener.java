/*
 * Confirm-button handler for the delete dialog: it deletes every document whose id is in
 * ctrl.selectedIds through JmmDocDatabaseMgr, empties the set and reloads the list for
 * ctrl.searchName. With an empty selection it does nothing.
 */
package com.alvomex.android.browser;

import android.content.DialogInterface;

import com.alvomex.android.browser.database.JmmDocDatabaseMgr;

import java.util.Iterator;

final class DelContentConfirmListener implements DialogInterface.OnClickListener {
    private DelJmmContentViewCtrl ctrl;
    DelContentConfirmListener(DelJmmContentViewCtrl target) {
        ctrl = target;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if(ctrl.selectedIds.size() > 0) {
            Iterator i = ctrl.selectedIds.iterator();
            while(i.hasNext()){
                long id = ((Long)i.next()).longValue();
                JmmDocDatabaseMgr.sharedMgr().deleteJmmDoc((int)id);
            }
            // Cleared before showResults, so the rebuilt rows come up unchecked.
            ctrl.selectedIds.clear();
            ctrl.showResults(ctrl.searchName);
        }
    }               
}
