/*
 * Fills ctrl's content properties screen from one stored document. It looks the document up by
 * ctrl.contentId in JmmDocDatabaseMgr and stores it in ctrl.content, where the other listeners
 * read it. It then sets the icon, the favorite button image and the text fields. If no document is
 * found, or any step throws, ctrl is finished instead.
 */
package com.alvomex.android.browser;

import android.widget.ImageView;
import android.widget.TextView;

import com.alvomex.android.JM_Mobile.R;
import com.alvomex.android.browser.database.JmmDocDatabaseMgr;
import com.alvomex.android.browser.database.MyContentElem;

final class ContentDetailsLoader implements Runnable {
    private JmmContentPropertiesViewCtrl ctrl;
    ContentDetailsLoader(JmmContentPropertiesViewCtrl target){
        ctrl = target;
    }
     
    @Override
    public final void run() {
        // contentId is a long cast to int for the lookup; ctrl.content is replaced on each run, so
        // a reload after an update picks up the new values.
        ctrl.content = JmmDocDatabaseMgr.sharedMgr().getContentElemOfJmmDoc((int)ctrl.contentId);
        if(ctrl.content == null){
            ctrl.finish();
        } else {
            try{
                // Without an icon the layout's default image stays in place.
                if(ctrl.content.getIcon() != null) {
                    ImageView iconHolder = (ImageView)ctrl.findViewById(R.id.jmm_content_pro_icon);
                    iconHolder.setImageBitmap(ctrl.content.getIcon());
                }
                // Group id 1 is a favorite, so the button offers removal. Any other value offers
                // adding.
                if (ctrl.content.getGroupID() == MyContentElem.FAVORITE_CONTENT_GROUP_ID){
                    ctrl.favoriteView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.del_favorite, 0, 0);
                }else {
                    ctrl.favoriteView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.add_favorite, 0, 0);
                }
                ((TextView)ctrl.findViewById(R.id.content_pro_title)).setText(ctrl.content.getContentName());
                ((TextView)ctrl.findViewById(R.id.productor_pro_name)).setText(ctrl.content.getStrProperty("appProductor"));
                ((TextView)ctrl.findViewById(R.id.creation_pro_version)).setText(ctrl.content.getVersionInfo());
                ((TextView)ctrl.findViewById(R.id.content_pro_url)).setText(ctrl.content.getUrl());
                ((TextView)ctrl.findViewById(R.id.content_pro_dl_date)).setText(ctrl.content.getDateDownloaded());
                ((TextView)ctrl.findViewById(R.id.content_pro_upd_date)).setText(ctrl.content.getDateUpdated());
                ((TextView)ctrl.findViewById(R.id.content_pro_cat_cl)).setText(ctrl.content.getStrProperty("appCategory"));
                ((TextView)ctrl.findViewById(R.id.content_pro_lng_cl)).setText(ctrl.content.getStrProperty("appLanguage"));
                ((TextView)ctrl.findViewById(R.id.content_pro_keywords_cl)).setText(ctrl.content.getStrProperty("appKeywords"));
                ((TextView)ctrl.findViewById(R.id.content_pro_note)).setText(ctrl.content.getStrProperty("appNote"));
            }catch(Exception e){
               // Any failure, such as a missing view, ends the screen rather than leaving the
               // details half filled.
               e.printStackTrace();
               ctrl.finish();
            }
        }
    }     
}
