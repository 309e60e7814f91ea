/*
 * Shows a centered, full-width confirmation dialog with an optional title, a question, a positive
 * button and an optional negative button, and tells a QuestionDialogListener which button was
 * pressed. The caller creates it with a listener, sets the text ids or question string through the
 * setters, and then shows it. onCreate reads those fields once, so setter calls made after the
 * dialog is first created do not change what it shows. Each button press dismisses the dialog
 * before the matching listener method runs.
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
import android.widget.Space;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.DrareNex.mobile.R;
import com.DrareNex.mobile.utils.ColorUtils;

public class QuestionDialog extends Dialog implements View.OnClickListener {
    /**
     * Sentinel for setTitleResId and setNegativeButtonResId that hides the title or the negative
     * button; the int id fields start at 0, so hiding needs NONE to be set explicitly.
     */
    public static final int NONE = -1;
    private QuestionDialogListener mListener;

    private AppCompatButton mPositiveButton;
    private AppCompatButton mNegativeButton;
    private AppCompatTextView mTitleTxv;
    private Space mSpace;

    private int mTitleResId;
    private int mQuestionResId;
    /**
     * Starts empty so setQuestion falls back to mQuestionResId unless a string was supplied.
     */
    private String mQuestionString = "";
    private int mPositiveButtonResId;
    private int mNegativeButtonResId;

    public interface QuestionDialogListener {
        void onQuestionDialogPositiveClicked();
        void onQuestionDialogNegativeClicked();
    }

    public QuestionDialog(Context context, QuestionDialogListener listener) {
        super(context);

        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_question);

        // Views must be looked up before initDialog, since every set method it calls writes to
        // them.
        findViews();
        initDialog();
    }

    private void findViews() {
        mSpace = findViewById(R.id.DQ_space);
        mTitleTxv = findViewById(R.id.DQ_title_txv);
        mPositiveButton = findViewById(R.id.DQ_positive_btn);
        mNegativeButton = findViewById(R.id.DQ_negative_btn);
    }

    private void initDialog() {
        setTitle();
        setQuestion();
        setPositiveButton();
        setNegativeButton();

        // With no window, only the window styling is skipped; texts and click listeners are
        // already in place.
        if (getWindow() == null)
            return;

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setGravity(Gravity.CENTER);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    private void setTitle() {
        // With no title, the spacer is shown in the title's place; with a title, the spacer is
        // removed.
        if (mTitleResId == NONE) {
            mTitleTxv.setVisibility(View.GONE);
            mSpace.setVisibility(View.VISIBLE);
        } else {
            mSpace.setVisibility(View.GONE);
            mTitleTxv.setText(mTitleResId);
            mTitleTxv.setVisibility(View.VISIBLE);
        }
    }

    private void setNegativeButton() {
        if (mNegativeButtonResId == NONE) {
            mNegativeButton.setVisibility(View.GONE);
        } else {
            mNegativeButton.setText(mNegativeButtonResId);
            mNegativeButton.setVisibility(View.VISIBLE);
        }

        mNegativeButton.setOnClickListener(this);

        ColorUtils.getInstance().changeTextColor(mNegativeButton);
    }

    private void setPositiveButton() {
        // The positive button has no NONE case, so a text id must be set before the dialog is
        // shown.
        mPositiveButton.setText(mPositiveButtonResId);
        mPositiveButton.setOnClickListener(this);

        ColorUtils.getInstance().changeTint(mPositiveButton);
    }

    private void setQuestion() {
        // A non-empty question string wins over the resource id; for example,
        // setQuestionString("Delete?") shows that text whatever mQuestionResId holds.
        if (mQuestionString.isEmpty()) {
            ((AppCompatTextView)findViewById(R.id.DQ_question_txv)).setText(mQuestionResId);
        } else {
            ((AppCompatTextView)findViewById(R.id.DQ_question_txv)).setText(mQuestionString);
        }
    }

    @Override
    public void onClick(View v) {
        // Both buttons share this handler and are told apart by view id; any other id does
        // nothing.
        switch (v.getId()) {
            case R.id.DQ_negative_btn:
                dismiss();

                mListener.onQuestionDialogNegativeClicked();
                break;
            case R.id.DQ_positive_btn:
                dismiss();

                mListener.onQuestionDialogPositiveClicked();
                break;
        }
    }

    public void setTitleResId(int titleResId) {
        mTitleResId = titleResId;
    }

    public void setQuestionResId(int questionResId) {
        mQuestionResId = questionResId;
    }

    public void setQuestionString(String questionString) {
        mQuestionString = questionString;
    }

    public void setPositiveButtonResId(int positiveButtonResId) {
        mPositiveButtonResId = positiveButtonResId;
    }

    public void setNegativeButtonResId(int negativeButtonResId) {
        mNegativeButtonResId = negativeButtonResId;
    }
}
