/*
 * No handler of the open dialog; its empty body closes the dialog without opening the content.
 */
package com.alvomex.android.browser;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

final class PropsDialog5CancelListener implements OnClickListener{
    private JmmContentPropertiesViewCtrl owner;
    
	PropsDialog5CancelListener(JmmContentPropertiesViewCtrl prtDlg){ owner = prtDlg; }
	
	public final void onClick(DialogInterface arg0, int arg1){}
}
