/*
 * A DialogFragment pinned near the top of the screen that asks whether to apply a forward setting
 * to only this item or to all numbers. "Only this" is preselected. Apply reports the all-numbers
 * radio state to the listener, and cancel calls onCancel; each path then dismisses. Every listener
 * call is null-checked because the no-argument constructor leaves the listener unset.
 */
package com.DrareNex.mobile.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.fragment.app.DialogFragment;

import com.DrareNex.mobile.R;
import com.DrareNex.mobile.utils.ColorUtils;
import com.DrareNex.mobile.utils.ConvertSizeUtils;

public class ForwardAllDialog extends DialogFragment implements View.OnClickListener {
    private ForwardAllDialogListener mListener;
    private AppCompatRadioButton mAllNumberButton;

    /**
     * DialogFragment needs a public no-argument constructor for re-creation by the framework. An
     * instance made this way has no listener, which the null checks in onClick cover.
     */
    public ForwardAllDialog() {
    }

    public ForwardAllDialog(ForwardAllDialogListener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_forward, container, false);

        view.findViewById(R.id.DF_cancel).setOnClickListener(this);
        ColorUtils.getInstance().changeTextColor((AppCompatButton) view.findViewById(R.id.DF_cancel));
        view.findViewById(R.id.DF_apply).setOnClickListener(this);
        ColorUtils.getInstance().changeTint((AppCompatButton) view.findViewById(R.id.DF_apply));

        ((AppCompatRadioButton)view.findViewById(R.id.DF_only_this)).setChecked(true);

        // Kept as a field so onClick can read its checked state at apply time.
        mAllNumberButton = view.findViewById(R.id.DF_all_number);

        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // The title bar is removed before the content is attached, which requestWindowFeature
        // requires.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg);
            // Top-centered gravity makes layoutParams.y below an offset down from the top edge
            // rather than from the center.
            dialog.getWindow().setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

            final WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            // Asks for the soft keyboard to be shown whenever the window gains focus.
            layoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE;

            // 118 dp converted to pixels, so the gap scales with screen density.
            layoutParams.y = (int) ConvertSizeUtils.convertDpToPixel(118);

            dialog.getWindow().setAttributes(layoutParams);
        }

        return dialog;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.DF_apply:
                if (mListener != null) {
                    // Reports true only if the all-numbers radio is checked at the moment apply is
                    // pressed.
                    mListener.onApply(mAllNumberButton.isChecked());
                }
                dismiss();
                break;
            case R.id.DF_cancel:
                if (mListener != null) {
                    mListener.onCancel();
                }
                dismiss();
                break;
        }
    }

    public interface ForwardAllDialogListener {
        void onApply(boolean allNumbers);
        void onCancel();
    }
}
