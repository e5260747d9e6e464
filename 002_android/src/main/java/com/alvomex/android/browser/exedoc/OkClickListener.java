/*
 * Button handler that reads the text typed into the input field, returns it to the caller as a
 * String extra with RESULT_OK, and closes the activity.
 */
package com.alvomex.android.browser.exedoc;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.alvomex.android.JM_Mobile.R;

final class OkClickListener implements View.OnClickListener {
	
	private JmmTextInputActivity activity;
	
	OkClickListener(JmmTextInputActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		
		EditText edit = (EditText) activity.findViewById(R.id.txtinputviewplayerId);
		activity.setResult(Activity.RESULT_OK, 
				new Intent().putExtra("com.alvomex.android.browser.player.jmmdoc.txtinputplayer.value", 
						edit.getText().toString()));
		activity.finish();
	}

}
