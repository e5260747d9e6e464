/*
 * Button handler for the text-input activity: it closes the activity with RESULT_CANCELED and no
 * data Intent.
 */
package com.alvomex.android.browser.exedoc;

import android.app.Activity;
import android.view.View;

final class CancelClickListener implements View.OnClickListener {

	private JmmTextInputActivity activity;
	
	CancelClickListener(JmmTextInputActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.setResult(Activity.RESULT_CANCELED);
		activity.finish();
	}
}
