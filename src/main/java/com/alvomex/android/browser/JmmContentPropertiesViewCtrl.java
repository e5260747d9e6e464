/*
 * Activity that shows the properties of one stored document and offers actions on it. onCreate
 * reads the document id from the intent, wires the play, favorite, refresh and delete buttons, and
 * posts a ContentDetailsLoader that fills the views and sets content. Each button opens one
 * numbered dialog built in onCreateDialog, and the dialogs' OK listeners act on contentId and
 * content. After a refresh, DlJmmContentViewCtrl returns with request code 0, and RESULT_OK
 * reloads the details.
 */
package com.alvomex.android.browser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.alvomex.android.JM_Mobile.R;
import com.alvomex.android.browser.database.MyContentElem;

public class JmmContentPropertiesViewCtrl extends Activity
{
   
    /**
     * -1 means no document; a negative value also makes loadContentDetails do nothing.
     */
    long contentId = -1;
    /**
     * Null until the posted loader has run; listeners that read it assume the load has finished.
     */
    MyContentElem content;
    
    /**
     * Its top drawable shows add or remove according to whether the content is in the favorite
     * group.
     */
    TextView favoriteView;
    
    /**
     * The load is posted to a Handler on the current thread's looper rather than run inline, so it
     * runs after the current callback, such as onCreate, has returned.
     */
    private void loadContentDetails() {
        if(contentId >= 0){
           new Handler().post(new ContentDetailsLoader(this));           
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent arg2) {        
        // Request code 0 is the one UpdateDialogOkListener uses when it starts the download
        // screen.
        switch(requestCode) { 
            case 0 : {
                if (resultCode == RESULT_CANCELED) {
                    System.out.println(">>>JmmContentPropertiesViewCtrl GET_DL_RESUlT_CODE -> RESULT_CANCELED");                    
                } else if(resultCode == RESULT_OK) {
                    System.out.println(">>>JmmContentPropertiesViewCtrl GET_DL_RESUlT_CODE -> RESULT_OK");
                    // Only a successful update reloads, so the new dates and version appear; a
                    // cancel leaves the screen as it was.
                    loadContentDetails();
                }
                
                break;
            }
            
        }
    }
    
    @Override
    public void onCreate(Bundle data)
    {
        super.onCreate(data);
        setContentView(R.layout.jmm_content_propreties_activity);
        // The long extra is cast to int and stored back in the long field; the default -1 survives
        // the cast unchanged.
        contentId = (int) getIntent().getLongExtra("com.alvomex.android.browser.database.jmmdoc.ID", -1);
        if(contentId == -1){
            // finish does not return from onCreate, so the rest still runs; loadContentDetails
            // then skips the load because contentId is negative.
            finish();
        }
        // Kept in a field so ContentDetailsLoader can set its drawable.
        favoriteView = (TextView) findViewById(R.id.jmm_cnt_pro_adddel_fav_item);
        loadContentDetails();
        
        // These listeners only open dialogs, whose ids match onCreateDialog: play 5, favorite 1 or
        // 2, refresh 3, delete 4.
        findViewById(R.id.jmm_cnt_pro_play_item).setOnClickListener(new PlayButtonListener(this));
        
        findViewById(R.id.jmm_cnt_pro_adddel_fav_item).setOnClickListener(new FavoriteToggleListener(this));
        
        findViewById(R.id.jmm_cnt_pro_refresh_item).setOnClickListener(new RefreshButtonListener(this));
        
        findViewById(R.id.jmm_cnt_pro_del_item).setOnClickListener(new DeleteButtonListener(this));
        
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        AlertDialog.Builder builder;
        // Ids: 1 add to favorites, 2 remove from favorites, 3 update, 4 delete, 5 play; showDialog
        // builds each dialog once and reuses it, and an unknown id yields null.
        switch(id) {
            case 1:
                builder= new AlertDialog.Builder(this);
                dialog = builder.setIcon(android.R.drawable.ic_menu_info_details)
                        .setTitle(R.string.alert_dialog_add_cnt_to_fav_title)
                        .setPositiveButton(R.string.alert_dialog_ok, new AddDialogOkListener(this))
                        .setNegativeButton(R.string.alert_dialog_cancel, new AddDialogCancelListener(this))
                       .create();
                break;
            case 2:
                builder= new AlertDialog.Builder(this);
                dialog = builder.setIcon(android.R.drawable.ic_menu_info_details)
                         .setTitle(R.string.alert_dialog_del_cnt_from_fav_title)
                         .setPositiveButton(R.string.alert_dialog_ok, new DelFavDialogOkListener(this))
                         .setNegativeButton(R.string.alert_dialog_cancel, new DelFavDialogCancelListener(this))
                        .create();
                break;
            case 3:
                builder= new AlertDialog.Builder(this);
                dialog = builder.setIcon(android.R.drawable.ic_menu_info_details)
                        .setTitle(R.string.alert_dialog_update_cnt_title)
                        .setPositiveButton(R.string.alert_dialog_ok, new UpdateDialogOkListener(this))
                        .setNegativeButton(R.string.alert_dialog_cancel, new UpdateDialogCancelListener(this))
                       .create();
               break;
            case 4:
                 builder= new AlertDialog.Builder(this);
                 dialog = builder.setIcon(android.R.drawable.ic_menu_info_details)
                         .setTitle(R.string.alert_dialog_del_cnt_title)
                         .setPositiveButton(R.string.alert_dialog_ok, new DeleteDialogOkListener(this))
                         .setNegativeButton(R.string.alert_dialog_cancel, new DeleteDialogCancelListener(this))
                        .create();
                break;
            case 5:
                builder= new AlertDialog.Builder(this);
                dialog = builder.setIcon(android.R.drawable.ic_menu_info_details)
                        .setTitle(R.string.alert_dialog_play_cnt_title)
                        .setPositiveButton(R.string.alert_dialog_ok, new PlayDialogOkListener(this))
                        .setNegativeButton(R.string.alert_dialog_cancel, new PlayDialogCancelListener(this))
                       .create();
                break;
            default:
                dialog= null;
        }
        return dialog;
    
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        // The new intent is only logged; contentId and the shown details stay as they are.
        System.out.println(">>> onNewIntent Action="+intent.getAction());
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        System.out.println(">>>JmmContentPropertiesViewCtrl paused");
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        System.out.println(">>>JmmContentPropertiesViewCtrl resumed");
    }
    
   
}
