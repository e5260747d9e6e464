/*
 * Returns the edited text to the caller. The value is read from the dialog's EditText and sent
 * back with result code -1, which is RESULT_OK, under the named extra key before the activity
 * finishes.
 */
package com.alvomex.android.browser.exedoc;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

final class TextInputOkListener
implements View.OnClickListener {
	private JmmTextInputActivity activity;

	TextInputOkListener(JmmTextInputActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View v) {
		EditText editText = (EditText)this.activity.findViewById(2131361825);
		String value = editText.getText().toString();
		this.activity.setResult(-1, new Intent().putExtra("com.alvomex.android.browser.player.jmmdoc.txtinputplayer.value", value));
		this.activity.finish();
	}
}
