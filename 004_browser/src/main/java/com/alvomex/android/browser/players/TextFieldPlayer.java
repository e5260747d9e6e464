/*
 * Text view player for an input field. It reads the field type, masks type 2 values with
 * asterisks, changes the TwoDScrollView colour on highlight, and writes committed input back to
 * the element.
 */
package com.alvomex.android.browser.players;

import com.alvomex.android.browser.exedoc.ExecActor;
import com.alvomex.android.browser.exedoc.TextFieldElement;

public final class TextFieldPlayer extends TextViewPlayer {
	private int inputType;
	public TextFieldPlayer(final ExecActor element) {
		super(element);
		applyMode(7);
	}
	
	public final int getType() {
		return inputType;
	}
	
	@Override
	public final void highlight() { // for ScrollView
		highlighted = true;
		((TwoDScrollView)view).setColor(-551354L);
	}
	
	@Override
	public final void unhighlight() {
		highlighted = false;
		((TwoDScrollView)view).setColor(-7829504L);
	}
	
	@Override
	protected final String getText() {
		String text = element.getString("value").trim();
		// The value is padded with a space on each side before expression resolution.
		text = element.resolveExpression(" "+text+" ", this, null);
		// Type 2 shows one '*' per character of the resolved text, so "abc" shows as "***".
		if(inputType == 2){
			final int count = text.length(); // get input size
			final StringBuffer sb = new StringBuffer(count);
            for(int i=0; i<count; i++) sb.append('*');
			text = sb.toString();
		}
		return text;
	}
	
	/*
	 * 执行文本字段填写操作
	 */
	@Override
	public final void commitValue(final String value) {
		((TextFieldElement) element).setField(inputType == 1 ? 12 : 1, value, 0);
		isLoaded();
		loaded = false;
	}
	
	@Override
	protected final void onSourceChanged(String source) {
		inputType = element.getInt("type");
		super.onSourceChanged(source);
		// Alignment is forced to 9 after the base class, overriding whatever it set.
		alignment = 9;
	}
	
	@Override
	protected final void onActivated() {
		if(controller != null && controller.isRunning()) {
			// The field is only activated on the host while the controller runs.
			element.document.getHost().activateField(this);
		}
	}
	
}
