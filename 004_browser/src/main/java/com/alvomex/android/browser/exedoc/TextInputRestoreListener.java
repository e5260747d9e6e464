/*
 * Puts the activity's stored value back into the dialog's EditText, discarding the user's edits.
 */
package com.alvomex.android.browser.exedoc;

import android.view.View;
import android.widget.EditText;

final class TextInputRestoreListener
implements View.OnClickListener {
	private JmmTextInputActivity activity;

	TextInputRestoreListener(JmmTextInputActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View v) {
		EditText editText = (EditText)this.activity.findViewById(2131361825);
		editText.setText(this.activity.value);
	}
}
