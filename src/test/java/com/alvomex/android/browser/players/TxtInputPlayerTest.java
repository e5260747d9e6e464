/*
 * Plays a document with three variables shown by Variable elements and a Text that embeds {$name},
 * then drives the whole edit round trip. Tapping a variable starts JmmTextInputActivity for a
 * result, and edit builds the editor from that intent. press then clicks a button, checks the
 * editor finished and hands its result code and data back to the app with receiveResult. The test
 * covers validate, reset, cancel, the numeric key listener and password masking.
 */
package com.alvomex.android.browser.players;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.method.DigitsKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;

import com.alvomex.android.JmmDoc;
import com.alvomex.android.Screen;
import com.alvomex.android.browser.R;
import com.alvomex.android.browser.exedoc.JmmTextInputActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

/** Variable elements: the value shown, edited in JmmTextInputActivity and written back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TxtInputPlayerTest {

	/**
	 * Set by play. Needed by edit to read the started intent and by press to deliver the result.
	 */
	JmmDoc.App m_app;

	View m_canvas;

	void play() {
		m_app = new JmmDoc()
				.part("_V", new String[] {"Var", "name", "0", "Ann"}, new String[] {"Var", "num", "1", "5"},
						new String[] {"Var", "pwd", "2", "abc"})
				.part("_C", new String[] {"Variable", "v1", "", "", "name"}, new String[] {"Variable", "v2", "", "", "num"},
						new String[] {"Variable", "v3", "", "", "pwd"}, new String[] {"Text", "t1", "", "Hi {$name}"})
				.part("_S", new String[] {"v1", "0,0,150,30,1,aap0"}, new String[] {"v2", "0,40,150,30,1,aap0"},
						new String[] {"v3", "0,80,150,30,1,aap0"}, new String[] {"t1", "0,120,150,30,1,aap0"})
				.part("_T", new String[] {"par", "0:indefinite:1", "root", ""},
						new String[] {"v1", "0:indefinite:1", "e1", "root"},
						new String[] {"v2", "0:indefinite:1", "e2", "root"},
						new String[] {"v3", "0:indefinite:1", "e3", "root"},
						new String[] {"t1", "0:indefinite:1", "e4", "root"})
				.play().get();
		m_canvas = m_app.findViewById(R.id.root_exe_canvas);
	}

	/** Taps the p_index-th variable and opens the editor it asks for. */
	JmmTextInputActivity edit(int p_index) {
		// Assumes each Variable element is shown in a TwoDScrollView, in the same order as in the
		// document.
		JmmDoc.tap(Screen.all(m_canvas, TwoDScrollView.class).get(p_index));
		Intent v_intent = shadowOf(m_app).getNextStartedActivityForResult().intent;
		assertEquals(JmmTextInputActivity.class.getName(), v_intent.getComponent().getClassName());
		return Robolectric.buildActivity(JmmTextInputActivity.class, v_intent).setup().get();
	}

	/** Presses p_button in the editor and hands its result back to the app. */
	void press(JmmTextInputActivity p_editor, int p_button) {
		p_editor.findViewById(p_button).performClick();
		ShadowActivity v_shadow = shadowOf(p_editor);
		// Each pressed button must finish the editor, or there would be no result to deliver.
		assertTrue(p_editor.isFinishing());
		// A fresh intent stands in for the request. The result code and data come from the
		// editor's shadow.
		shadowOf(m_app).receiveResult(new Intent(m_app, JmmTextInputActivity.class), v_shadow.getResultCode(),
				v_shadow.getResultIntent());
		// Idling lets the app apply the result and redraw before texts are read.
		JmmDoc.idle(200);
	}

	@Test
	public void variableIsEditedValidatedCancelledAndReset() {
		play();
		List<String> v_texts = Screen.texts(m_canvas);
		// Variable values are shown padded with a space on each side, and pwd is masked as ***.
		// The Text fills in {$name} without padding.
		assertEquals(" Ann ", v_texts.get(0));
		assertEquals(" 5 ", v_texts.get(1));
		assertEquals(" *** ", v_texts.get(2));
		assertEquals("Hi Ann", v_texts.get(3));

		JmmTextInputActivity v_editor = edit(0);
		EditText v_field = v_editor.findViewById(R.id.txtinputviewplayerId);
		assertEquals("Ann", v_field.getText().toString());
		v_field.setText("Bob");
		press(v_editor, R.id.txtinputcmdbarValidateId);
		assertEquals(" Bob ", Screen.texts(m_canvas).get(0));
		assertEquals("Hi Bob", Screen.texts(m_canvas).get(3));

		v_editor = edit(0);
		v_field = v_editor.findViewById(R.id.txtinputviewplayerId);
		v_field.setText("Cy");
		v_editor.findViewById(R.id.txtinputcmdbarResetId).performClick();
		// Reset restores the value the editor opened with ("Bob" after the first edit), not the
		// document's initial "Ann".
		assertEquals("Bob", v_field.getText().toString());
		v_field.setText("Cy");
		press(v_editor, R.id.txtinputcmdbarCancelId);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(v_editor).getResultCode());
		// A cancelled edit leaves the variable at "Bob".
		assertEquals("Hi Bob", Screen.texts(m_canvas).get(3));

		v_editor = edit(1);
		v_field = v_editor.findViewById(R.id.txtinputviewplayerId);
		// The num variable is edited through a DigitsKeyListener.
		assertTrue(v_field.getKeyListener() instanceof DigitsKeyListener);
		v_field.setText("42");
		press(v_editor, R.id.txtinputcmdbarValidateId);
		assertEquals(" 42 ", Screen.texts(m_canvas).get(1));

		v_editor = edit(2);
		assertTrue(((EditText) v_editor.findViewById(R.id.txtinputviewplayerId)).getTransformationMethod()
				instanceof PasswordTransformationMethod);
	}
}
