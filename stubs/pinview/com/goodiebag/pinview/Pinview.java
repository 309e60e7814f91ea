/*
 * Stand-in for the third-party widget com.goodiebag.pinview.Pinview, which no registry serves. Own
 * code, written from its one caller (Verification_CodeInputFragment and its layout): a row of
 * one-digit boxes, a listener fired once every box is filled, and the entered value.
 */
package com.goodiebag.pinview;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

public class Pinview extends LinearLayout {
    /** Boxes in the row: the caller clears the focus of the fourth, the last, when the code is in. */
    private static final int PIN_LENGTH = 4;

    private PinViewEventListener mListener;

    public Pinview(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < PIN_LENGTH; i++) {
            final int index = i;
            EditText box = new EditText(context);
            box.setInputType(InputType.TYPE_CLASS_NUMBER);
            box.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
            box.setGravity(Gravity.CENTER);
            box.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s.length() == 0) return;
                    if (index < PIN_LENGTH - 1) getChildAt(index + 1).requestFocus();
                    if (getValue().length() == PIN_LENGTH && mListener != null) mListener.onDataEntered(Pinview.this, true);
                }
            });
            // Delete in an empty box goes back to the one before it.
            box.setOnKeyListener((v, keyCode, event) -> {
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN && index > 0 && box.length() == 0) {
                    EditText previous = (EditText) getChildAt(index - 1);
                    previous.setText("");
                    previous.requestFocus();
                    return true;
                }
                return false;
            });
            addView(box, new LayoutParams(size, size));
        }
    }

    public void setPinViewEventListener(PinViewEventListener listener) {
        mListener = listener;
    }

    /** The digits entered so far, in box order. */
    public String getValue() {
        StringBuilder value = new StringBuilder();
        for (int i = 0; i < getChildCount(); i++) {
            value.append(((EditText) getChildAt(i)).getText());
        }
        return value.toString();
    }

    /** Focuses the first empty box and shows the keyboard for it. */
    @Override
    public boolean performClick() {
        super.performClick();
        View box = getChildAt(Math.min(getValue().length(), PIN_LENGTH - 1));
        box.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.showSoftInput(box, 0);
        return true;
    }

    public interface PinViewEventListener {
        void onDataEntered(Pinview pinview, boolean fromUser);
    }
}
