/*
 * Asks the user to confirm a reload in a centered, full-width dialog with a transparent window
 * background. Yes calls ReloadDialogListener.onReloadYesClick and then dismisses, while cancel
 * only dismisses, so the listener hears only about confirmation.
 */
package com.DrareNex.mobile.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatButton;

import com.DrareNex.mobile.R;
import com.DrareNex.mobile.utils.ColorUtils;

public class ReloadDialog extends Dialog implements View.OnClickListener {

    public interface ReloadDialogListener {
        void onReloadYesClick();
    }

    private ReloadDialogListener mListener;

    public ReloadDialog(Context context, ReloadDialogListener listener) {
        super(context);

        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_reload);

        setListeners();
        initDialog();
    }

    private void setListeners() {
        findViewById(R.id.DR_yes_btn).setOnClickListener(this);
        findViewById(R.id.DR_cancel_btn).setOnClickListener(this);
    }

    private void initDialog() {
        // The yes button gets the tint and the cancel button the text color, the same split used
        // for the confirm and cancel buttons of the other dialogs.
        ColorUtils.getInstance().changeTint((AppCompatButton)findViewById(R.id.DR_yes_btn));
        ColorUtils.getInstance().changeTextColor((AppCompatButton)findViewById(R.id.DR_cancel_btn));
        // Without a window, only the styling below is skipped; both buttons are already wired.
        if (getWindow() == null)
            return;

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setGravity(Gravity.CENTER);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.DR_yes_btn:
                // Unlike in QuestionDialog, the listener runs here before dismiss.
                mListener.onReloadYesClick();
                dismiss();
                break;
            case R.id.DR_cancel_btn:
                dismiss();
                break;
        }
    }
}
