/*
 * Activity that edits one value. It reads the text and an input type from the launching intent,
 * fills the edit field, masks or restricts it according to the type, and wires the validate,
 * cancel and reset buttons to their listeners.
 */
package com.alvomex.android.browser.exedoc;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.DigitsKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.widget.Button;
import android.widget.EditText;

import com.alvomex.android.JM_Mobile.R;

/***
 * Lets the user edit the value of a text input player.
 */
public class JmmTextInputActivity extends Activity {
	private int inputType;
	String    inputValue;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 setContentView(R.layout.jmm_text_input_activity);
		 
		 
		 inputValue=this.getIntent().getStringExtra("com.alvomex.android.browser.player.jmmdoc.txtinputplayer.value");
		 // Type 0, the default when the extra is missing, leaves the field as plain text.
		 inputType=this.getIntent().getIntExtra("com.alvomex.android.browser.player.jmmdoc.txtinputplayer.type",0);
		 
		EditText txtEdit =(EditText) this.findViewById(R.id.txtinputviewplayerId);
		txtEdit.setText(inputValue);
		
		// 2: password input, 1: numeric input
		if(inputType==2){
			txtEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}else if(inputType==1){
			
			// Accepts digits with an optional sign and a decimal point.
			txtEdit.setKeyListener(new DigitsKeyListener(true, true));
		}
		
		((Button)this.findViewById(R.id.txtinputcmdbarValidateId)).setOnClickListener(new OkClickListener(this));
		((Button)this.findViewById(R.id.txtinputcmdbarCancelId)).setOnClickListener(new CancelClickListener(this));
		((Button)this.findViewById(R.id.txtinputcmdbarResetId)).setOnClickListener(new ResetClickListener(this));
		 
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
}
