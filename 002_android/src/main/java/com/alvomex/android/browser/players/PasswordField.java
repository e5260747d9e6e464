/*
 * A text player for input fields that reads the "type" attribute before loading its source. When
 * type is 2, it shows the evaluated value with every character replaced by '*'. Entered values are
 * written back to the attribute store, and attaching or detaching the field sets its active flag
 * and its view colour.
 */
package com.alvomex.android.browser.players;

import com.alvomex.android.browser.exedoc.ExecActor;
import com.alvomex.android.browser.exedoc.PropertyStore;

public final class PasswordField extends TextPlayer {

    private int inputType;

    public PasswordField(ExecActor attributes) {
        super(attributes);
        setMode(7);
    }

    protected final void loadSource(String text) {
        inputType = attributes.getIntAttribute("type");
        super.loadSource(text);
        // Set after super.loadSource so this value replaces whatever that call left in alignment3.
        alignment3 = 9;
    }

    protected final String loadText() {
        String text = attributes.getAttribute("value").trim();
        // The trimmed value is padded with one space on each side before evaluation.
        text = attributes.evaluate(" " + text + " ", this, null);
        // The mask has the same length as the evaluated text, one '*' per character.
        if (inputType == 2) {
            int txtlen = text.length();
            StringBuffer temp = new StringBuffer(txtlen);
            for (int i = 0; i < txtlen; i++)
                temp.append('*');
            return temp.toString();
        }
        return text;
    }


    public final int getInputType() {
        return inputType;
    }

    /**
     * Stores the value under a different key for type 1 than for other types. Clearing loaded
     * makes the text get read again.
     */
    public final void handleEvent(String value) {
        ((PropertyStore) attributes).setValue(inputType == 1 ? 12 : 1, value, 0);
        isAlive();
        loaded = false;
    }

    public final void onAttached() {
        active = true;
        ((TwoDScrollView) view).setColor(-551354L);
    }

    public final void onDetached2() {
        active = false;
        ((TwoDScrollView) view).setColor(-7829504L);
    }

    /**
     * Passes the tap to the host only while the parent exists and is active.
     */
    protected final void doTap2() {
        if (parent != null && parent.isActive()) {
            attributes.context.getHost().onTap(this);
        }
    }
}
