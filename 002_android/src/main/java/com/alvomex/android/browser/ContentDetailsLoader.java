package com.alvomex.android.browser;

import android.widget.ImageView;
import android.widget.TextView;

import com.alvomex.android.JM_Mobile.R;
import com.alvomex.android.browser.database.DocumentStore2;

/**
 * Posted to the main thread by loadContentDetails. It loads the document and fills every detail
 * view.
 */
final class ContentDetailsLoader implements Runnable {
    private JmmContentPropertiesViewCtrl ctrl;
    ContentDetailsLoader(JmmContentPropertiesViewCtrl target){
        ctrl = target;
    }
     
    @Override
    public final void run() {
        // The id is narrowed to int for the store.
        ctrl.content = DocumentStore2.getInstance().loadDocument((int)ctrl.contentId);
        // An id the store does not know closes the screen.
        if(ctrl.content == null){
            ctrl.finish();
        } else {
            try{
                if(ctrl.content.getIcon() != null) {
                    ImageView iconHolder = (ImageView)ctrl.findViewById(R.id.jmm_content_pro_icon);
                    iconHolder.setImageBitmap(ctrl.content.getIcon());
                }
                // Type 1 is a favorite, so the button offers removal. Any other value offers
                // adding.
                if (ctrl.content.getGottenType() == 1){
                    ctrl.favoriteView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.del_favorite, 0, 0);
                }else {
                    ctrl.favoriteView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.add_favorite, 0, 0);
                }
                ((TextView)ctrl.findViewById(R.id.content_pro_title)).setText(ctrl.content.getTitle());
                ((TextView)ctrl.findViewById(R.id.productor_pro_name)).setText(ctrl.content.getMetaValue("appProductor"));
                ((TextView)ctrl.findViewById(R.id.creation_pro_version)).setText(ctrl.content.getVersionAndDate());
                ((TextView)ctrl.findViewById(R.id.content_pro_url)).setText(ctrl.content.getUrlPath());
                ((TextView)ctrl.findViewById(R.id.content_pro_dl_date)).setText(ctrl.content.getDownloadDate());
                ((TextView)ctrl.findViewById(R.id.content_pro_upd_date)).setText(ctrl.content.getUpdatedDate());
                ((TextView)ctrl.findViewById(R.id.content_pro_cat_cl)).setText(ctrl.content.getMetaValue("appCategory"));
                ((TextView)ctrl.findViewById(R.id.content_pro_lng_cl)).setText(ctrl.content.getMetaValue("appLanguage"));
                ((TextView)ctrl.findViewById(R.id.content_pro_keywords_cl)).setText(ctrl.content.getMetaValue("appKeywords"));
                ((TextView)ctrl.findViewById(R.id.content_pro_note)).setText(ctrl.content.getMetaValue("appKeywords"));
            }catch(Exception e){
               // Any exception while filling the views also closes the screen.
               e.printStackTrace();
               ctrl.finish();
            }
        }
    }     
}
