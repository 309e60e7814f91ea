/*
 * Collects the verification code sent to a phone number and throttles resending with a one-minute
 * countdown. Sending, checking and changing the number are left to the host activity. onCreate
 * reads the number from the arguments, and onCreateView binds and tints the views and wires the
 * listeners. onViewCreated then shows the number, starts the countdown and taps the Pinview to
 * bring up the keyboard. When the countdown ends the resend link replaces the countdown text;
 * after a resend the host calls back, the swap is reversed and a new countdown starts.
 */
package com.DrareNex.mobile.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import com.DrareNex.mobile.R;
import com.DrareNex.mobile.utils.ColorUtils;
import com.DrareNex.mobile.utils.KeyboardUtils;
import com.goodiebag.pinview.Pinview;

import java.util.Locale;

public class Verification_CodeInputFragment extends Fragment implements View.OnClickListener {
    // Debug
    public static final String TAG = "Verification_CodeInputFragment";
    public static final String PHONE_KEY = "PHONE_KEY";
    // UI Views
    private AppCompatTextView tv_sentToNo;
    private AppCompatTextView tv_wrongNumber;
    private AppCompatTextView tv_resendIn;
    private AppCompatTextView tv_resendCode;
    private Pinview pinview;
    private AppCompatButton continue_btn;
    // Data
    //Final Time
    public static final long RESEND_TIME_LIMIT = 60000L;
    //Time left
    private long timeLeftInMilliSeconds = RESEND_TIME_LIMIT;
    private View mView;
    private String phone = "";
    private VerificationCodeFragmentListener mListener;
    /**
     * Holds the running countdown so onDestroyView can cancel it; each startCountDown replaces it.
     */
    CountDownTimer countDownTimer;

    // Public Interface
    public static Verification_CodeInputFragment newInstance(String phone) {
        Verification_CodeInputFragment fragment = new Verification_CodeInputFragment();
        Bundle args = new Bundle();
        args.putString(PHONE_KEY, phone);
        fragment.setArguments(args);
        return fragment;
    }

    // Private interface
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            phone = getArguments().getString(PHONE_KEY);
        }
    }


    private boolean isCodeReceived(Integer timeLeft) {
        return timeLeft != null && timeLeft / 1000 > 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // 1. Inflate the layout
        View v = inflater.inflate(R.layout.fragment_verification_code_input, container, false);
        mView = v;
        // 2. Init views
        initViews(v);
        // 3. Init color tint
        configureMainColor(v);
        // 4. Init listeners on the UI
        initListeners();
        return v;
    }


    private void configureMainColor(View v) {
        ColorUtils.getInstance().changeTint(continue_btn);
        ColorUtils.getInstance().changeTextColor(tv_wrongNumber);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        init();
    }


    private void init() {

        // Set phone number text
        String phoneNo = " +" + phone;
        // The stored number is shown after a space and a plus sign, so 12345 appears as " +12345".
        tv_sentToNo.setText(phoneNo);

        startCountDown();

        // Show keyboard
        pinview.performClick();

    }

    private void startCountDown() {

        // Each countdown starts from timeLeftInMilliSeconds, which the code here never changes, so
        // every run, including one after a resend, lasts the full 60000 ms. onTick splits the
        // remaining time: 45500 ms gives 0 minutes and 45 seconds, shown as 00:45.
        countDownTimer = new CountDownTimer(timeLeftInMilliSeconds, 1000) {
            @Override
            public void onTick(long milliSecondsLeft) {
                int minutes = (int) milliSecondsLeft / 60000;
                int seconds = (int) (milliSecondsLeft % 60000) / 1000;

                String timeleft = String.format(Locale.getDefault(), "Resend code in %02d:%02d sec", minutes, seconds);
                tv_resendIn.setText(timeleft);
            }

            @Override
            public void onFinish() {
                // At zero the countdown text gives way to the resend link.
                tv_resendIn.setVisibility(View.GONE);
                tv_resendCode.setVisibility(View.VISIBLE);
            }
        }.start();
    }

    private void initViews(View v) {
        // TextViews
        tv_sentToNo = v.findViewById(R.id.FVCI_tv_sentToPhoneNo);
        tv_wrongNumber = v.findViewById(R.id.FVCI_tv_wrong_number);
        tv_resendIn = v.findViewById(R.id.FVCI_resend_in);
        tv_resendCode = v.findViewById(R.id.FVCI_resend_code);
        // Pinview
        pinview = v.findViewById(R.id.FVCI_pinview);
        // Buttons
        continue_btn = v.findViewById(R.id.FVCI_continue_btn);
    }

    private void initListeners() {

        tv_wrongNumber.setOnClickListener(this);
        continue_btn.setOnClickListener(this);
        tv_resendCode.setOnClickListener(this);

        pinview.setPinViewEventListener((pinview, fromUser)
                -> {
            if (getActivity() != null)
                KeyboardUtils.hideKeyboard(getActivity());
            // When the Pinview reports its event, the keyboard is hidden and focus is dropped from
            // its fourth box, child index 3.
            pinview.getChildAt(3).clearFocus();
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.FVCI_resend_code:
                // The views swap back and the countdown restarts only when the host invokes
                // updateUi, so a resend the host never confirms leaves the resend link visible.
                mListener.onResendCode(phone, () -> {
                    tv_resendCode.setVisibility(View.GONE);
                    tv_resendIn.setVisibility(View.VISIBLE);
                    startCountDown();
                });
                break;
            case R.id.FVCI_tv_wrong_number:
                mListener.onWrongNumberClicked();
                break;
            case R.id.FVCI_continue_btn:
                verifyCode();
                break;
            default:
                break;
        }
    }

    private void verifyCode() {
        // The raw Pinview value goes to the host with the number; no length or format check
        // happens here.
        mListener.onVerifyCode(phone,pinview.getValue());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host context must implement VerificationCodeFragmentListener, or attaching
            // throws a ClassCastException.
            mListener = (VerificationCodeFragmentListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement onViewSelected");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onDestroyView() {
        // Cancelling here stops later ticks and the finish callback from touching views of the
        // destroyed layout.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroyView();
    }


    public interface VerificationCodeFragmentListener {
        void onResendCode(String phone,ResendCodeCallBack callBack);

        void onVerifyCode(String phone,String code);

        void onWrongNumberClicked();

    }
    /**
     * Handed to the host with each resend request; calling updateUi restores the countdown state.
     */
    public interface ResendCodeCallBack{
        void updateUi();
    }

}
