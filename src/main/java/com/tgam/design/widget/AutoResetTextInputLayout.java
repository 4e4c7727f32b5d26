/*
 * Hooks each EditText child as it is added, whether it is inflated from XML or added in code. The
 * hook is a watcher that clears the layout's error.
 */
package com.tgam.design.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

/**
 * A TextInputLayout that clears its error as soon as its text is edited.
 */
public class AutoResetTextInputLayout extends TextInputLayout {

    public AutoResetTextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // The child is added first and then watched. Children that are not EditText are left
        // alone.
        super.addView(child, index, params);
        if (child instanceof EditText) {
            ((EditText) child).addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // This runs on every change, including text set in code, so an error set
                    // before such a change is cleared at once. An error set after the change
                    // stays.
                    setError(null);
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }
    }
}
