/*
 * Closes the text input activity with result code 0, which is Android's RESULT_CANCELED, and no
 * data.
 */
package com.alvomex.android.browser.exedoc;

import android.view.View;

final class TextInputCancelListener
implements View.OnClickListener {
	private JmmTextInputActivity activity;

	TextInputCancelListener(JmmTextInputActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View v) {
		this.activity.setResult(0);
		this.activity.finish();
	}
}
