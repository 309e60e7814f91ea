/*
 * A compound view with a call button, a callback button and a title that switch between
 * regular-call and callback modes, with the mode saved in the PREFS_CALL_BACK_VIEW_MODE
 * preference. Tapping the button of the inactive mode only switches the mode: it enlarges that
 * icon, changes the title and saves the preference. Tapping the button of the active mode forwards
 * the tap to the listener. Callback mode needs the network, so isOnlineToAllowCallback disables
 * and dims the callback button and forces regular mode when offline. onClick re-reads the
 * preference after each tap so the field follows the saved mode.
 */
package com.DrareNex.mobile.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.DrareNex.mobile.R;
import com.drarenex.spikko_sdk.NetUtils;
import com.drarenex.spikko_sdk.api.PreferencesManager;

public class CallButtonsView extends LinearLayoutCompat implements View.OnClickListener {
    private AppCompatImageView callBtn, callbackBtn;
    private AppCompatTextView title;
    /**
     * Mirrors the saved mode, but is false whenever the callback button is disabled.
     */
    private boolean isCallBack;
    private boolean isNet;

    public CallButtonsView(@NonNull Context context) {
        super(context);
        init();
    }

    public CallButtonsView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CallButtonsView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.call_buttons_view, this);
        isNet = NetUtils.isNetworkAvailable(getContext());
        // Callback mode needs both a network connection and the saved preference; offline, a saved
        // true still shows regular call without the preference being overwritten.
        isCallBack = isNet && PreferencesManager.getInstance(getContext()).getBoolean("PREFS_CALL_BACK_VIEW_MODE");
        callBtn = findViewById(R.id.CBV_call);
        callbackBtn = findViewById(R.id.CBV_callback);
        title = findViewById(R.id.CBV_title);
        callBtn.setOnClickListener(this);
        callbackBtn.setOnClickListener(this);

        // When offline this already sets the regular-call icons, and the else branch below then
        // sets the same ones.
        isOnlineToAllowCallback(isNet);

        if (isCallBack) {
            callbackBtn.setImageResource(R.drawable.call_back_large);
            callBtn.setImageResource(R.drawable.regular_call_small);
            title.setText(R.string.callback);
        } else {
            callbackBtn.setImageResource(R.drawable.callback_small);
            callBtn.setImageResource(R.drawable.regular_call_large);
            title.setText(R.string.regular_call);
        }
    }

    /**
     * Going offline forces regular mode in the field and icons but leaves the preference
     * unchanged. Going online only re-enables the button and does not restore callback icons; the
     * field is re-read from the preference on the next tap.
     */
    public void isOnlineToAllowCallback(boolean isOnline) {
        if (isOnline) {
            callbackBtn.setEnabled(true);
            callbackBtn.setAlpha(1f);
        } else {
            callbackBtn.setEnabled(false);
            callbackBtn.setAlpha(.5f);
            isCallBack = false;

            callbackBtn.setImageResource(R.drawable.callback_small);
            callBtn.setImageResource(R.drawable.regular_call_large);
            title.setText(R.string.regular_call);

        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.CBV_call:
                onClickCall();
                break;
            case R.id.CBV_callback:
                onClickCallback();
                break;
        }

        // Re-reads the saved mode after every click so that the field matches what the click
        // handlers saved. While the callback button is disabled (offline) the field stays false.
        isCallBack = callbackBtn.isEnabled() && PreferencesManager.getInstance(getContext()).getBoolean("PREFS_CALL_BACK_VIEW_MODE");
    }

    /**
     * In regular mode the first tap on callback only switches the mode; the listener is called on
     * a later tap, after onClick has re-read the saved mode.
     */
    private void onClickCallback() {
        if (isCallBack) {
            if (mListener != null) {
                mListener.onClickCallback();
            }
        } else {
            callbackBtn.setImageResource(R.drawable.call_back_large);
            callBtn.setImageResource(R.drawable.regular_call_small);
            title.setText(R.string.callback);
            PreferencesManager.getInstance(getContext()).save("PREFS_CALL_BACK_VIEW_MODE", true);
        }
    }

    private void onClickCall() {
        // Mirrors onClickCallback: in callback mode a tap on call only switches back and saves
        // false.
        if (!isCallBack) {
            if (mListener != null) {
                mListener.onClickCall();
            }

        } else {
            callbackBtn.setImageResource(R.drawable.callback_small);
            callBtn.setImageResource(R.drawable.regular_call_large);
            title.setText(R.string.regular_call);
            PreferencesManager.getInstance(getContext()).save("PREFS_CALL_BACK_VIEW_MODE", false);
        }
    }

    public interface CallButtonsViewListener {
        void onClickCallback();

        void onClickCall();
    }

    /**
     * Null until setClickListener is called, and until then taps on the active button do nothing.
     */
    private CallButtonsViewListener mListener;

    public void setClickListener(CallButtonsViewListener lsn) {
        this.mListener = lsn;
    }
}
