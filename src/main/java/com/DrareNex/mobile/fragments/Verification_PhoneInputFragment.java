/*
 * Asks for the phone number to verify and prefills it with a country's international dialing
 * prefix. Sending, skipping and choosing a country are left to the host activity. onCreateView
 * computes the prefix first from the device locale, since no country is known yet. The public
 * refreshDetails reads a temporarily stored country choice from preferences and recomputes the
 * prefix through setInternationalPrefix.
 */
package com.DrareNex.mobile.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;

import com.DrareNex.mobile.R;
import com.DrareNex.mobile.interfaces.FragmentResumeListener;
import com.DrareNex.mobile.utils.ColorUtils;
import com.DrareNex.mobile.views.PhoneNumberView;
import com.drarenex.spikko_sdk.api.PreferencesManager;
import com.drarenex.spikko_sdk.api.models.user.AuthNumber;
import com.drarenex.spikko_sdk.utils.IsoUtils;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;

public class Verification_PhoneInputFragment extends Fragment implements View.OnClickListener {
    //Debug only
    private static final String TAG = "Verification_PhoneInputFragment";
    // Arguments
    private static final String AUTH_NUMBERS = "auth_numbers";
    // UI Views
    private AppCompatButton skipBtn;
    private AppCompatButton sendCodeBtn;
    private PhoneNumberView phoneView;
    // Data
    private ArrayList<AuthNumber> authNumbers = new ArrayList<>();
    private VerificationPhoneFragmentListener mListener;
    private String mCurrentISO;
    /**
     * Holds a two-letter region code, not a display name: it is filled by iso3ToIso2 or
     * getLocaleIso2 and passed to the phone number parser as the region.
     */
    private String mCurrentCountryName;

    public static Verification_PhoneInputFragment newInstance(ArrayList<AuthNumber> authNumbers) {
        Verification_PhoneInputFragment fragment = new Verification_PhoneInputFragment();

        Bundle args = new Bundle();
        args.putParcelableArrayList(AUTH_NUMBERS, authNumbers);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            authNumbers = getArguments().getParcelableArrayList(AUTH_NUMBERS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // 1. Inflate the layout
        View v = inflater.inflate(R.layout.fragment_verification_phone_input, container, false);
        // 2. Init views
        initViews(v);
        // 3. Init color tint
        configureMainColor(v);
        // 4. Init listeners on the UI
        initListeners();
        // 5.  set international prefix
        setInternationalPrefix();

        return v;
    }

    private void configureMainColor(View v) {
        ColorUtils.getInstance().changeTint(sendCodeBtn);
        ColorUtils.getInstance().changeTextColor(skipBtn);


    }

    private void initViews(View v) {
        sendCodeBtn = v.findViewById(R.id.FVPI_send_code_btn);
        skipBtn = v.findViewById(R.id.FVPI_skip_btn);
        phoneView = v.findViewById(R.id.FVPI_phone_number_view);
    }

    private void initListeners() {
        sendCodeBtn.setOnClickListener(this);
        skipBtn.setOnClickListener(this);
        phoneView.setCountryCodeSelectionListener(getCountryCodeSelectionListener());
    }

    private PhoneNumberView.CountryCodeSelectionListener getCountryCodeSelectionListener() {

        // Reports a connection unconditionally and ignores the resume listener; only a country
        // request does work, handing the choice to the host.
        return new PhoneNumberView.CountryCodeSelectionListener() {
            @Override
            public boolean checkConnection() {
                return true;
            }

            @Override
            public void setResumeListener(FragmentResumeListener listener) {

            }

            @Override
            public void onCountryCodeChoiceRequested() {
                mListener.selectCountryForVerification();
            }
        };
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.FVPI_send_code_btn:
                // The phone view's full text, prefix included, goes to the host unchanged.
                mListener.onVerifyAuthNumber(phoneView.getText());
                break;
            case R.id.FVPI_skip_btn:
                mListener.onSkip();
                break;
            default:
                break;
        }
    }

    public void refreshDetails() {
        // When the stored ISO is empty, the device locale's three-letter code is used instead, and
        // the two-letter region is derived from it so both fields stay in step.
        mCurrentISO = PreferencesManager.getInstance().getString("PREFS_TEMP_ISO");
        mCurrentCountryName = PreferencesManager.getInstance().getString("PREFS_TEMP_COUNTRY_SETTINGS");
        if (mCurrentISO.contentEquals("")) {
            if (getContext() != null) {
                mCurrentISO = IsoUtils.getLocaleIso3(getContext());
                mCurrentCountryName = IsoUtils.iso3ToIso2(mCurrentISO);
            }
        }
        setInternationalPrefix();
    }

    private void setInternationalPrefix() {

        String mNationalCode;
        StringBuilder mTempNumber;

        // Before any refresh the region is still null, so the device locale's two-letter code is
        // used.
        if (mCurrentCountryName == null || mCurrentCountryName.isEmpty()) {
            if (getContext() != null)
                mCurrentCountryName = IsoUtils.getLocaleIso2(getContext());
        }

        phoneView.setFromDialer("SETTINGS");

        String isoCountryCode = mCurrentCountryName;

        // These regions get fixed prefixes and return before any parsing.
        if (isoCountryCode.equalsIgnoreCase("aq")){
            phoneView.setText("672");
            return;
        }
        if (isoCountryCode.equalsIgnoreCase("cc")) {
            phoneView.setText("6189162");
            return;
        }
        if (isoCountryCode.equalsIgnoreCase("cx")) {
            phoneView.setText("6189164");
            return;
        }
        if (isoCountryCode.equalsIgnoreCase("kz")) {
            phoneView.setText("77");
            return;
        }
        if (isoCountryCode.equalsIgnoreCase("nf")) {
            phoneView.setText("6723");
            return;
        }
        if (isoCountryCode.equalsIgnoreCase("pn")) {
            phoneView.setText("64");
            return;
        }

        // Now, we know it's not the above special cases.
        Phonenumber.PhoneNumber phoneNumber;
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

        // A dummy number is parsed only to learn the region's country calling code; region GB, for
        // example, yields 44, so the field becomes "44". An unknown region makes parsing fail,
        // which logs the error and leaves the field empty.
        mTempNumber = new StringBuilder("111");
        String mNumberCopy = mTempNumber.toString();
        try {
            phoneNumber = PhoneNumberUtil.getInstance().parse(mNumberCopy, isoCountryCode);
        } catch (NumberParseException e) {
            Logger.e(e, TAG);
            phoneView.setText("");
            return;
        }
        phoneUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);

        String mCode = String.valueOf(phoneNumber.getCountryCode());
        mNationalCode = "";

        // For country code 1 regions other than the US, and for the Isle of Man,
        // append the area code taken from the region's example number.
        if ((mCode.equalsIgnoreCase("1") && !isoCountryCode.equalsIgnoreCase("US")
                || isoCountryCode.equalsIgnoreCase("im"))) {
            // The area code is the leading digits of the region's example number, as many as
            // getLengthOfGeographicalAreaCode reports for that example, and is appended after the
            // calling code.
            int areaCodeLength = phoneUtil.getLengthOfGeographicalAreaCode(phoneUtil.getExampleNumber(isoCountryCode));
            mNationalCode = String.valueOf(phoneUtil.getExampleNumber(isoCountryCode).getNationalNumber()).substring(0, areaCodeLength);
        }
        //========================= For Canada =========================
        if (isoCountryCode.equalsIgnoreCase("ca")) {
            // Canada also passes the branch above, so this replaces the area code computed from
            // the example number.
            mNationalCode = "416";
        }
        // A US region gets only "1", since the area-code branch excludes it.
        phoneView.setText(mCode + mNationalCode);


    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host context must implement VerificationPhoneFragmentListener, or attaching
            // throws a ClassCastException.
            mListener = (VerificationPhoneFragmentListener) context;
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

    /**
     * Implemented by the host; selectCountryForVerification is triggered from the phone view's
     * country picker.
     */
    public interface VerificationPhoneFragmentListener {
        void onVerifyAuthNumber(String phoneNumber);

        void onSkip();

        void selectCountryForVerification();
    }
}
