/*
 * A compound view that shows an extension number in a circle with three looks, chosen by a styled
 * attribute or by setState. State 0 shows a gray circle with no edit icon, state 1 a blue circle
 * with the edit icon, and state 2 a blue circle dimmed to 0.34 alpha with both the edit icon and
 * the disabled overlay. Taps on the circle or edit icon are turned into a click on the view
 * itself, so a listener set on the ExtensionView receives them.
 */
package com.DrareNex.mobile.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.DrareNex.mobile.R;

public class ExtensionView extends RelativeLayout implements View.OnClickListener {

    private AppCompatTextView mNumberTxv;
    private AppCompatImageView mDisabledImv;
    private AppCompatImageView mCircleImv;
    private AppCompatImageView mEditImv;

    // 0 = disabled, 1 = normal, 2 = selected
    private int mState;


    public ExtensionView(Context context) {
        super(context);
        init(null, 0);
    }

    public ExtensionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public ExtensionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * The order matters: the children exist only after inflate, and both setListeners and
     * setViewAttributes write into the children that findViews looks up.
     */
    private void init(AttributeSet attrs, int defStyle) {
        inflate(getContext(), R.layout.view_extension, this);
        findViews();
        setListeners();
        setViewAttributes(attrs, defStyle);
    }

    private void setListeners() {
        mCircleImv.setOnClickListener(this);
        mEditImv.setOnClickListener(this);
    }

    private void setViewAttributes(AttributeSet attrs, int defStyle) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ExtensionView, defStyle, 0);

        // index 1 holds the number text, index 0 the state
        if (a.hasValue(1)) {
            mNumberTxv.setText(a.getString(1));
        }

        // Without the state attribute mState stays 0, so the view starts with the disabled look.
        if (a.hasValue(0)) {
            mState = a.getInteger(0, 0);
        }

        setViews();
        a.recycle();
    }

    /**
     * This sets alpha directly and so overrides setViews. For example, setEnabled(true) on a state
     * 2 view puts the circle back to 1.0 while the number text stays at 0.34, and a later setState
     * resets the circle alpha again.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mCircleImv.setEnabled(enabled);
        mCircleImv.setAlpha(enabled ? 1.0f : .5f);

        mEditImv.setEnabled(enabled);
        mEditImv.setAlpha(!enabled ? .5f : 1.0f);
    }

    /**
     * A value other than 0, 1 or 2 leaves every child as it was.
     */
    private void setViews() {
        switch (mState) {
            case 0:
                setViewsStyle(R.drawable.circle_gray_new, R.color.colorPrimaryDark);
                setViewsVisibility(1.0f, GONE, GONE);
                break;
            case 1:
                setViewsStyle(R.drawable.circle_blue_new, R.color.white);
                setViewsVisibility(1.0f, VISIBLE, GONE);
                break;
            case 2:
                setViewsStyle(R.drawable.circle_blue_new, R.color.white);
                setViewsVisibility(0.34f, VISIBLE, VISIBLE);
                break;
        }
    }

    private void setViewsStyle(@DrawableRes int res, @ColorRes int colorRes) {
        mCircleImv.setImageDrawable(getResources().getDrawable(res, null));
        mNumberTxv.setTextColor(getResources().getColor(colorRes));
    }

    /**
     * vis1 applies to the edit icon and vis2 to the disabled overlay.
     */
    private void setViewsVisibility(float alpha, int vis1, int vis2) {
        mCircleImv.setAlpha(alpha);
        mNumberTxv.setAlpha(alpha);

        mEditImv.setVisibility(vis1);
        mDisabledImv.setVisibility(vis2);
    }


    private void findViews() {
        mNumberTxv = findViewById(R.id.VE_number_txv);
        mCircleImv = findViewById(R.id.VE_circle_imv);
        mDisabledImv = findViewById(R.id.VE_disabled_imv);
        mEditImv = findViewById(R.id.VE_edit_imv);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.VE_circle_imv:
            case R.id.VE_edit_imv:
                performClick();
                break;
        }
    }

    public String getNumber() {
        // Returns the displayed text, or the attribute value if nothing has replaced it since.
        return String.valueOf(mNumberTxv.getText());
    }

    /**
     * The state is stored without a range check, so an unknown value keeps the current look but
     * sends a later setViews down no branch.
     */
    public void setState(int state) {
        this.mState = state;
        setViews();
    }
}
