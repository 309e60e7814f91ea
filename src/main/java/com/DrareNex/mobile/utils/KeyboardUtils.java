package com.DrareNex.mobile.utils;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Utilities for the handling of the keyboard.
 */
public class KeyboardUtils {
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showKeyboard(@NonNull Activity activity, @NonNull EditText editText) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }

    public static void showKeyboardForInputType(@Nullable Activity activity, @NonNull EditText editText, int inputType) {
        // A null activity makes this a no-op, leaving input type and focus unchanged.
        if (activity != null) {
            editText.setInputType(inputType);
            // Focus comes first because showSoftInput acts on the view that has focus.
            editText.requestFocus();
            showKeyboard(activity, editText);
        }
    }
}
