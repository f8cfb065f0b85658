// Stand-in for Launcher3's ExtendedEditText: an EditText that can raise the soft keyboard.
package com.android.launcher3;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class ExtendedEditText extends EditText {
    public ExtendedEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean showKeyboard() {
        // A failed requestFocus still tries the keyboard here, unlike Launcher3, which then
        // returns false.
        requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        return imm != null && imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
    }
}
