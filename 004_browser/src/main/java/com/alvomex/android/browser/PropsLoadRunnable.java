/*
 * Fetches the document for the owner's docId from DocumentStore and fills the properties screen's
 * views and state icon from it. The document is kept in owner.doc, which the state, download and
 * delete listeners read later. A missing document, or any exception while the views are filled,
 * closes the screen.
 */
package com.alvomex.android.browser;

import android.widget.ImageView;
import android.widget.TextView;

import com.alvomex.android.browser.database.DocumentStore;

final class PropsLoadRunnable implements Runnable{
	private JmmContentPropertiesViewCtrl owner;
	PropsLoadRunnable(JmmContentPropertiesViewCtrl parent){ owner=parent; }
	
	public final void run(){
		owner.doc =DocumentStore.getInstance().getDocument((int)owner.docId);
		// When DocumentStore returns no document for the id, the activity finishes before any view
		// is touched.
		if(owner.doc==null){
			owner.finish();
			return;
		}
		try{
			if(owner.doc.getIcon()!=null)
				((ImageView)owner.findViewById(R.id.palmappicon)).setImageBitmap(owner.doc.getIcon());
			// groupId 1 shows the green icon and every other value red; PropsStateClickListener
			// uses the same test to choose its dialog.
			if(owner.doc.getGroupId()==1){
				owner.stateView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.green, 0, 0);
			}else owner.stateView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.red, 0, 0);
			((TextView)owner.findViewById(R.id.palmappname)).setText(owner.doc.getTitle()); 
			((TextView)owner.findViewById(R.id.palmappproductor)).setText(owner.doc.getMetaValue("appProductor"));							
			((TextView)owner.findViewById(R.id.palmappdescri)).setText(owner.doc.getSummary()); 
			((TextView)owner.findViewById(R.id.palmappurl)).setText(owner.doc.getUrlPath());
			((TextView)owner.findViewById(R.id.palmappdownloadDate)).setText(owner.doc.getDownloadDate());
			((TextView)owner.findViewById(R.id.palmappupdatedDate)).setText(owner.doc.getUpdatedDate());
			((TextView)owner.findViewById(R.id.palmappcategory)).setText(owner.doc.getMetaValue("appCategory"));
			((TextView)owner.findViewById(R.id.palmapplanguage)).setText(owner.doc.getMetaValue("appLanguage"));
			((TextView)owner.findViewById(R.id.palmappkeywords)).setText(owner.doc.getMetaValue("appKeywords"));
			((TextView)owner.findViewById(R.id.palmapprelateds)).setText(owner.doc.getMetaValue("appRelateds"));
		}catch(Exception rtEx ){ 
			 // Any failure while filling views, for example a missing view, closes the screen
			 // instead of showing partial data.
			 rtEx.printStackTrace();
			 owner.finish();
		}
	} 
}
