/*
 * Deletes every document whose id is in the owner's selectedIds, then clears the selection and
 * reloads the list for the owner's current searchName.
 */
package com.alvomex.android.browser;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

import com.alvomex.android.browser.database.DocumentStore;

import java.util.Iterator;

final class DeleteConfirmListener implements OnClickListener{
    private DelJmmContentViewCtrl owner;
    
	DeleteConfirmListener(DelJmmContentViewCtrl prtDlg){ owner = prtDlg; }
	
	public final void onClick(DialogInterface dialog, int which){
		// An empty selection does nothing, not even a refresh.
		if(!owner.selectedIds.isEmpty()){		 
			Iterator listIterator = owner.selectedIds.iterator();
			while(listIterator.hasNext()){ 
				long nxtId =((Long)listIterator.next()).longValue();
				// Ids are held as Long and narrowed to int for DocumentStore.
				DocumentStore.getInstance().deleteDocument((int)nxtId);
			}
			owner.selectedIds.clear();
			owner.showResults(owner.searchName);			
		}
	}
}
