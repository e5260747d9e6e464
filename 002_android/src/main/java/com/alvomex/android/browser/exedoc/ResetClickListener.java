/*
 * Button handler that puts the activity's stored inputValue back into the input field, undoing
 * edits without closing the activity.
 */
package com.alvomex.android.browser.exedoc;

import android.view.View;
import android.widget.EditText;

import com.alvomex.android.JM_Mobile.R;

final class ResetClickListener implements View.OnClickListener {
	
	private JmmTextInputActivity activity;
	ResetClickListener(JmmTextInputActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		EditText edit = (EditText) activity.findViewById(R.id.txtinputviewplayerId);
		edit.setText(activity.inputValue);
	}
}
