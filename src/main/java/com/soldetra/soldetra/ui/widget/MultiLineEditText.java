/*
 * Multi-line AppCompatEditText that changes only how it describes itself to the input method:
 * after the superclass fills the editor info, one IME flag is removed.
 */
package com.soldetra.soldetra.ui.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

public class MultiLineEditText extends AppCompatEditText {
    public MultiLineEditText(Context context) {
        super(context);
    }

    public MultiLineEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public MultiLineEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // The superclass fills outAttrs during this call, so the flag has to be cleared afterwards
        // or it would be overwritten.
        InputConnection inputConnection = super.onCreateInputConnection(outAttrs);
        // Clear IME_FLAG_NO_ENTER_ACTION so the soft keyboard shows the editor
        // action even though the text is multi-line.
        outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
        return inputConnection;
    }
}
