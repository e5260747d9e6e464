/*
 * Lets the user edit one text-input value. It receives the original text and a type code, and
 * returns the edited text with RESULT_OK or RESULT_CANCELED. The caller reads the value extra only
 * for RESULT_OK. Leaving with the back key gives the platform's default RESULT_CANCELED with no
 * data.
 */
package com.alvomex.android.browser.exedoc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.DigitsKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alvomex.android.browser.R;

public class JmmTextInputActivity extends Activity {
	private String mOrgString;
	private int mType;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.jmm_text_input_activity);
		mOrgString = getIntent().getStringExtra("com.alvomex.android.browser.player.jmmdoc.txtinputplayer.value");
		mType = getIntent().getIntExtra("com.alvomex.android.browser.player.jmmdoc.txtinputplayer.type", 0);
		
		EditText v_TextEdit = (EditText) findViewById(R.id.txtinputviewplayerId);
		v_TextEdit.setText(mOrgString);
		v_TextEdit.requestFocus();
		
		// Type 2 masks the text as a password, and type 1 allows only digits with a sign and a
		// decimal point; any other value, including the default 0, leaves plain text.
		if(mType == 2) {
			v_TextEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}
		else if(mType == 1) {
	        v_TextEdit.setKeyListener(new DigitsKeyListener( true,true));
		}
		
	   Button  okButton = (Button) findViewById(R.id.txtinputcmdbarValidateId);

	   okButton.setOnClickListener(new View.OnClickListener() {
	   public void onClick(View v)  {
		   EditText v_TextEdit = (EditText) findViewById(R.id.txtinputviewplayerId);
		   // The result uses the same extra key the caller reads in onActivityResult.
		   setResult(RESULT_OK, (new Intent()).putExtra("com.alvomex.android.browser.player.jmmdoc.txtinputplayer.value", v_TextEdit.getText().toString()));
	       finish();         
	    }     
	   });
	   
	   Button cancelButton = (Button) findViewById(R.id.txtinputcmdbarCancelId);

	   cancelButton.setOnClickListener(new View.OnClickListener() {
		   public void onClick(View v)  {
			   setResult(RESULT_CANCELED);
			   finish();
		    }     
	   });
	   
	   Button resetButton = (Button) findViewById(R.id.txtinputcmdbarResetId);

		resetButton.setOnClickListener(new View.OnClickListener() {
			   public void onClick(View v)  {
				    EditText v_TextEdit = (EditText) findViewById(R.id.txtinputviewplayerId);
				    // Reset restores the text received at start, not an empty field.
				    v_TextEdit.setText(mOrgString);
			}     
		   });
	}
	

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
