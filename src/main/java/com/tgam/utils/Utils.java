/*
 * Static helpers for activities: hiding the soft keyboard and checking that an object implements a
 * required type.
 */
package com.tgam.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class Utils {

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With no focused view, the decor view's window token is used, so the keyboard can still
        // be hidden.
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 hides the keyboard however it was shown.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Throws ClassCastException, naming both, when object is not a type.
     */
    public static void assertImplements(Object object, Class<?> type) {
        // A null object fails this check, because isInstance returns false for null.
        if (!type.isInstance(object)) {
            throw new ClassCastException(object + " must implement " + type.getName());
        }
    }
}
