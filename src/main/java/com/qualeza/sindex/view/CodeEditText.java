/*
 * A TextWatcher added by setOnTextFinishListener compares the text length after each change with
 * codeLength, which reads the maxLength filter on every check.
 */
package com.qualeza.sindex.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * A field for a verification code that reports when the code is complete: when the text reaches
 * the field's maxLength, or 6 characters if none is set.
 */
public class CodeEditText extends AppCompatEditText {

    public interface OnTextFinishListener {
        void onTextFinish(CharSequence text, int length);
    }

    public CodeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTextFinishListener(OnTextFinishListener listener) {
        // Each call adds another watcher and removes none, so every listener set so far keeps
        // firing.
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires each time the length lands on the limit, so deleting one character and
                // typing it again fires a second time.
                if (s.length() == codeLength()) {
                    listener.onTextFinish(s, s.length());
                }
            }
        });
    }

    private int codeLength() {
        for (InputFilter filter : getFilters()) {
            if (filter instanceof InputFilter.LengthFilter) {
                // The first LengthFilter wins; with android:maxLength="4" the code is complete at
                // 4 characters.
                return ((InputFilter.LengthFilter) filter).getMax();
            }
        }
        return 6;
    }
}
