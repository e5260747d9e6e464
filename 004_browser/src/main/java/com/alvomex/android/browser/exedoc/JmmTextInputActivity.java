/*
 * Edits one text value for a document text field: it shows the value passed in the launching
 * intent and adapts the editor to the input type. Type 2 masks the text and type 1 accepts signed
 * decimal numbers. The OK, cancel and clear buttons are handed to listener classes that receive
 * this activity.
 */
package com.alvomex.android.browser.exedoc;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.DigitsKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.widget.Button;
import android.widget.EditText;

import com.alvomex.android.browser.R;

public class JmmTextInputActivity extends Activity  {

	String value;
	private int inputType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.input_text_activity);
		
		// Both extras come from showTextInput; a missing type defaults to 0, which leaves the
		// editor as plain text.
		value = getIntent().getStringExtra("com.alvomex.android.browser.player.jmmdoc.txtinputplayer.value");
		inputType = getIntent().getIntExtra("com.alvomex.android.browser.player.jmmdoc.txtinputplayer.type",0);
	    EditText editText = (EditText)findViewById(R.id.input_text_feild);
        editText.setText(value);
        // 2: password input, 1: numeric input
        if (inputType == 2) {
    	  editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        else if (inputType == 1) {
    	   // The two true arguments allow a leading sign and a decimal point.
    	   editText.setKeyListener(new DigitsKeyListener(true, true));
        }
        // Each listener receives the activity itself, so it can reach the value field and the
        // activity's result.
        Button btn = (Button)findViewById(R.id.okaybtn);
        btn.setOnClickListener(new TextInputOkListener(this));
        btn = (Button)findViewById(R.id.cancelbtn);
        btn.setOnClickListener(new TextInputCancelListener(this));
        btn = (Button)findViewById(R.id.clearbtn);
        btn.setOnClickListener(new TextInputRestoreListener(this));
		
	}
	
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	}
	


}
