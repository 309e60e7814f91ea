/*
 * Shows a simple information dialog with a title, a body text and an OK button that notifies the
 * listener and then closes. After the first layout pass, it measures the main content and sizes a
 * bottom padding view. This pushes the visible content upward instead of leaving it vertically
 * centered.
 */
package com.DrareNex.mobile.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.DrareNex.mobile.R;
import com.DrareNex.mobile.utils.ColorUtils;

public class InfoDialog extends Dialog implements View.OnClickListener {
    private InfoDialogInterface mListener;
    private String mTitle;
    private String mText;
    /**
     * A null title or text is shown as an empty string by initDialog.
     */
    public InfoDialog(Context context, String title, String text, InfoDialogInterface listener) {
        super(context);
        mTitle = title;
        mText = text;
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_info);
        initDialog();
    }

    private void initDialog() {
        ((TextView)findViewById(R.id.DI_title_txv)).setText(mTitle != null ? mTitle : "");
        ((TextView)findViewById(R.id.DI_text_txv)).setText(mText != null ? mText : "");
        findViewById(R.id.DI_ok_btn).setOnClickListener(this);
        ColorUtils.getInstance().changeTint((AppCompatButton) findViewById(R.id.DI_ok_btn));

        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // Must run after setContentView, because it looks up the layouts it measures.
        decenterDialogVertically();
    }

    private void decenterDialogVertically() {
        final LinearLayoutCompat mainLly = findViewById(R.id.DI_main_lly);
        ViewTreeObserver viewTreeObserver = mainLly.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener is removed on its first call, so the padding is computed only once,
                // from the first measured height.
                mainLly.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                final int height = mainLly.getHeight();

                LinearLayoutCompat bottomPaddingLayout = findViewById(R.id.DI_bottom_padding_lly);
                // Example: a content height of 1000 px gives 330 px of bottom padding, while 1500
                // px gives none.
                ViewGroup.LayoutParams layoutParams = bottomPaddingLayout.getLayoutParams();

                // Pad the bottom so the content plus padding reaches 1330 px
                layoutParams.height = height < 1330 ? 1330 - height : 0;

                bottomPaddingLayout.setLayoutParams(layoutParams);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.DI_ok_btn:
                // The listener is called without a null check before the dialog closes.
                mListener.onOkClick();
                dismiss();
                break;
        }
    }

    public interface InfoDialogInterface {
        void onOkClick();
    }
}
