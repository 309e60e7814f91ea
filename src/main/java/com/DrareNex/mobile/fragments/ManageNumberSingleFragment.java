/*
 * Shows and edits the settings of one line (a PackagesItem and its first ProductItem): the number,
 * its editable name, the divert number, switches for SMS, voicemail, auto attendant and a per-line
 * ringtone. onAttach binds the host as ManageNumberSingleFragmentListener, onCreate unpacks the
 * arguments, and onViewCreated binds the views, asks for the attendant state, fills the views,
 * attaches listeners and starts watching connectivity. Feature switches send requests through the
 * host and are set back without firing again if the request fails. Ringtone settings are kept
 * locally in a cached preferences list and in the user info repository. Name and divert changes
 * are sent only through the save button or the save dialog shown on back press.
 */
package com.DrareNex.mobile.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.DrareNex.mobile.R;
import com.DrareNex.mobile.dialogs.ForwardAllDialog;
import com.DrareNex.mobile.dialogs.QuestionDialog;
import com.DrareNex.mobile.interfaces.FragmentResumeListener;
import com.DrareNex.mobile.interfaces.IOnBackPressed;
import com.DrareNex.mobile.interfaces.OnCompletionListener;
import com.DrareNex.mobile.interfaces.RequestListener;
import com.DrareNex.mobile.utils.ColorUtils;
import com.DrareNex.mobile.utils.FlagUtils;
import com.DrareNex.mobile.utils.KeyboardUtils;
import com.DrareNex.mobile.utils.OfflineUtils;
import com.DrareNex.mobile.utils.Utils;
import com.DrareNex.mobile.views.PhoneNumberView;
import com.drarenex.spikko_sdk.api.PreferencesManager;
import com.drarenex.spikko_sdk.api.RequestsManager;
import com.drarenex.spikko_sdk.api.models.user.PackagesItem;
import com.drarenex.spikko_sdk.api.models.user.ProductItem;
import com.drarenex.spikko_sdk.api.models.user.UserInfo;
import com.drarenex.spikko_sdk.room_database_components.user_info.UserInfoRepository;
import com.drarenex.spikko_sdk.utils.ConnectionStateMonitor;
import com.drarenex.spikko_sdk.utils.IsoUtils;
import com.drarenex.spikko_sdk.utils.RingtoneUtils;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.orhanobut.logger.Logger;

import java.util.List;

/**
 * Implements all three listener interfaces itself, so every switch and clickable view is routed
 * through onCheckedChanged and onClick by view id.
 */
public class ManageNumberSingleFragment extends Fragment implements CompoundButton.OnCheckedChangeListener, View.OnClickListener, IOnBackPressed {
    
    private static final String TAG = "ManageNumberSingleFragment";
    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String PACKAGE_KEY = "PACKAGE_KEY";
    private static final String ONLY_ENABLING_SMS = "ONLY_ENABLING_SMS";
    
    /**
     * Set in onAttach and cleared in onDetach; every server request and navigation step on this
     * screen goes through it.
     */
    private ManageNumberSingleFragmentListener mListener;
    
    private ProductItem mProduct;
    private PackagesItem mPackage;
    
    private AppCompatTextView mTitleName;
    private AppCompatTextView mCountryName;
    private AppCompatTextView mNumber;
    private AppCompatTextView mSaveTxv;
    
    private AppCompatImageView mNameFlag;
    private AppCompatImageView mNumberFlag;
    
    private AppCompatEditText mEtNumberName;
    
    private SwitchCompat mSwitchSms;
    private SwitchCompat mSwitchVoiceMail;
    
    private SwitchCompat mSwitchAttendant;
    
    private RelativeLayout mManageVoiceMail;
    private RelativeLayout mManageAttendant;
    
    private PhoneNumberView mPhoneNumberView;
    
    private AppCompatButton save;
    private LinearLayoutCompat mMainView;
    private ScrollView mScrollView;
    
    /**
     * Filled by refreshDetails from the temporary preference values, or from the device locale
     * when none are stored.
     */
    private String mCurrentCountryName;
    private String mCurrentISO;
    
    
    private TextView mRingtoneName;
    private RelativeLayout mRingtoneBtn;
    private RelativeLayout mRingtoneSelection;
    private SwitchCompat mRingtoneSwitch;
    
    /**
     * Set to true only by exit(), so the next onBackPressed lets the back press through without
     * the unsaved-changes check.
     */
    private boolean mPopBackStack = false;
    /**
     * When true, a successful SMS enable is also reported to the host with the updated package.
     */
    private boolean mIsOnlyEnablingSMS;
    private boolean isSaintMartin;
    /**
     * Set true once the attendant state has arrived and been applied to its switch.
     */
    private boolean mAttendantLoaded;
    /**
     * Local copy of the package list from preferences, loaded in setViews; the ringtone code edits
     * entries in place and writes the whole list back.
     */
    private List<PackagesItem> packagesItemListFromSP;
    
    /**
     * Holds the ringtone switch state asked for while the READ_PHONE_STATE request is pending, so
     * the grant result can finish the change.
     */
    private boolean isCheckedForPermission;
    
    /**
     * Request code that lets onRequestPermissionsResult tell this request apart from the
     * write-settings one.
     */
    private static final int READ_PHONE_STATE_PERMISSION = 3246;
    
    /**
     * Puts the package into the arguments as a Parcelable so it is rebuilt by onCreate after the
     * fragment is recreated.
     */
    public static ManageNumberSingleFragment newInstance(PackagesItem packagesItem, boolean onlyEnableSMS) {
        ManageNumberSingleFragment fragment = new ManageNumberSingleFragment();
        Bundle args = new Bundle();
        args.putParcelable(PACKAGE_KEY, packagesItem);
        args.putBoolean(ONLY_ENABLING_SMS, onlyEnableSMS);
        fragment.setArguments(args);
        return fragment;
    }
    
    public ManageNumberSingleFragment() {
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Only the first product of the package is used; setViews and the save paths then read
            // mPackage and mProduct directly, so a package with at least one product is expected.
            mPackage = getArguments().getParcelable(PACKAGE_KEY);
            if (mPackage != null) {
                mProduct = mPackage.getProduct().get(0);
            }
            mIsOnlyEnablingSMS = getArguments().getBoolean(ONLY_ENABLING_SMS);
        }
    }
    
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_manage_number_single, container, false);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be bound first, because every later step writes to them.
        findViews(view);
        // The request is sent before the views are filled; the main view is made visible only from
        // its callbacks.
        getAAMFeature();
        setViews();
        // Listeners are attached after setViews, so the plain setChecked call on the ringtone
        // switch during setup does not reach onCheckedChanged.
        initListeners(view);
        setConnectionStateMonitor();
    }
    
    
    private void setConnectionStateMonitor() {
        // Observing with the view lifecycle owner stops updates when the view is destroyed, so the
        // callback never touches views that are gone.
        ConnectionStateMonitor connectionStateMonitor = new ConnectionStateMonitor(getActivity());
        connectionStateMonitor.observe(getViewLifecycleOwner(), isOnline -> {
            blockComponentsOnOffline(isOnline);
            // The shared flag in OfflineUtils limits the offline dialog to once per offline
            // period; coming back online clears it so the next loss shows it again.
            if (!isOnline && !OfflineUtils.hasOfflineDialogShown()) {
                OfflineUtils.showOfflineDialog(getContext());
                OfflineUtils.setOfflineDialogShown(true);
            }
            if (isOnline) {
                OfflineUtils.setOfflineDialogShown(false);
            }
        });
    }
    
    
    /**
     * Dims to half alpha and disables the inputs while offline; the phone number view is only
     * enabled or disabled, and the number text is only dimmed.
     */
    private void blockComponentsOnOffline(boolean isOnline) {
        mNameFlag.setAlpha(isOnline ? 1.0f : 0.5f);
        mNameFlag.setEnabled(isOnline);
        
        mEtNumberName.setAlpha(isOnline ? 1.0f : 0.5f);
        mEtNumberName.setEnabled(isOnline);
        
        mPhoneNumberView.setEnabled(isOnline);
        mSwitchSms.setAlpha(isOnline ? 1.0f : 0.5f);
        mSwitchSms.setEnabled(isOnline);
        
        mSwitchVoiceMail.setAlpha(isOnline ? 1.0f : 0.5f);
        mSwitchVoiceMail.setEnabled(isOnline);
        
        mSwitchAttendant.setAlpha(isOnline ? 1.0f : 0.5f);
        mSwitchAttendant.setEnabled(isOnline);
        
        mManageVoiceMail.setAlpha(isOnline ? 1.0f : 0.5f);
        mManageVoiceMail.setEnabled(isOnline);
        
        mManageAttendant.setAlpha(isOnline ? 1.0f : 0.5f);
        mManageAttendant.setEnabled(isOnline);
        
        mNumber.setAlpha(isOnline ? 1.0f : 0.5f);
    }
    
    /**
     * Without a package no request is made, and mMainView stays as the layout left it.
     */
    private void getAAMFeature() {
        if (mPackage != null) {
            mListener.getAAMFeature(mPackage.getPackageRegistrationID(), new RequestListener() {
                @Override
                public void onSuccess(Object response) {
                    // Applied without firing onCheckedChanged, so showing the loaded state does
                    // not send an enable or disable request back.
                    silentlySetChecked((Boolean) response, mSwitchAttendant);
                    updateManageView(mManageAttendant, (Boolean) response);
                    mAttendantLoaded = true;
                    mMainView.setVisibility(View.VISIBLE);
                }
                
                @Override
                public void onFailure() {
                    // On failure the switch keeps its layout state but the screen is still
                    // revealed.
                    mMainView.setVisibility(View.VISIBLE);
                }
            });
        }
    }
    
    
    /**
     * Reads the temporary ISO and country values from preferences; when the ISO is empty it falls
     * back to the device locale, turning its ISO3 code into ISO2 for the country name, then
     * rebuilds the prefix in the phone number view.
     */
    public void refreshDetails() {
        mCurrentISO = PreferencesManager.getInstance().getString("PREFS_TEMP_ISO");
        mCurrentCountryName = PreferencesManager.getInstance().getString("PREFS_TEMP_COUNTRY");
        if (mCurrentISO.contentEquals("")) {
            if (getContext() != null) {
                mCurrentISO = IsoUtils.getLocaleIso3(getContext());
                mCurrentCountryName = IsoUtils.iso3ToIso2(mCurrentISO);
            }
        }
        setInternationalPrefix();
    }
    
    /**
     * Writes into the phone number view the digits a number for mCurrentCountryName should start
     * with: the country calling code, and for some regions an area code after it.
     */
    private void setInternationalPrefix() {
        String nationalSignificantNumber = "";
        // Each of these six regions gets a fixed digit string and skips the parsing below.
        if (mCurrentCountryName.equalsIgnoreCase("AQ")) {
            mPhoneNumberView.setText("672");
            return;
        } else if (mCurrentCountryName.equalsIgnoreCase("CC")) {
            mPhoneNumberView.setText("6189162");
            return;
        } else if (mCurrentCountryName.equalsIgnoreCase("CX")) {
            mPhoneNumberView.setText("6189164");
            return;
        } else if (mCurrentCountryName.equalsIgnoreCase("KZ")) {
            mPhoneNumberView.setText("77");
            return;
        } else if (mCurrentCountryName.equalsIgnoreCase("NF")) {
            mPhoneNumberView.setText("6723");
            return;
        } else if (mCurrentCountryName.equalsIgnoreCase("PN")) {
            mPhoneNumberView.setText("64");
            return;
        }
        
        if (mCurrentCountryName.equalsIgnoreCase("MF")) {
            isSaintMartin = true;
        } else if (mCurrentCountryName.equalsIgnoreCase("BL")) {
            isSaintMartin = false;
        }
        
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        
        Phonenumber.PhoneNumber phoneNumber;
        try {
            // The parsed number is used only for its country calling code; a region code the
            // library rejects leaves the view empty.
            phoneNumber = PhoneNumberUtil.getInstance().parse("111", mCurrentCountryName);
        } catch (NumberParseException e) {
            Logger.e(e, TAG);
            mPhoneNumberView.setText("");
            return;
        }
        
        phoneUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
        // Holds the country calling code as a string, for example "1" for any region of the shared
        // North American code.
        String nationalDestinationCode = String.valueOf(phoneNumber.getCountryCode());
        // By Java precedence this reads (code is "1" and region is not US) or region is IM, so IM
        // takes the area-code path whatever its calling code.
        if ((nationalDestinationCode.equalsIgnoreCase("1")
                && !mCurrentCountryName.equalsIgnoreCase("US")
                || mCurrentCountryName.equalsIgnoreCase("IM"))) {
            // Takes the first N digits of the library's example number, where N is its geographic
            // area code length, as the area code to prefill.
            int lengthOfNationalDestinationCode = phoneUtil.getLengthOfGeographicalAreaCode(phoneUtil.getExampleNumber(mCurrentCountryName));
            nationalSignificantNumber = String.valueOf(phoneUtil.getExampleNumber(mCurrentCountryName).getNationalNumber());
            nationalSignificantNumber = nationalSignificantNumber.substring(0, lengthOfNationalDestinationCode);
        }
        // Canada overrides that area code: with calling code "1" the view receives "1416"; for the
        // US the condition fails and the view receives just "1".
        if (mCurrentCountryName.equalsIgnoreCase("CA")) {
            nationalSignificantNumber = "416";
        }
        mPhoneNumberView.setText(nationalDestinationCode + nationalSignificantNumber);
    }
    
    /**
     * Needs mPackage and mProduct from onCreate; fills the read-only number info, the editable
     * name and divert number, and the SMS and voicemail switches from the package features.
     */
    private void setViews() {
        setNumberName();
        mCountryName.setText(mProduct.getDIDLocation());
        
        mNumber.setText(mProduct.getFormattedDid());
        mNumberFlag.setImageResource(FlagUtils.getFlagByCountryName(getContext(), mProduct.getDIDLocationISO()));
        mNameFlag.setImageResource(FlagUtils.getFlagByCountryName(getContext(), mProduct.getDIDLocationISO()));
        mEtNumberName.setText(mProduct.getFreetext());
        
        mPhoneNumberView.setText(mProduct.getDivert());
        // Marks the phone number view as used from this screen.
        mPhoneNumberView.setFromDialer("MANAGE");
        
        silentlySetChecked(mPackage.getIncomingSMSFeature().getIsEnabled(), mSwitchSms);
        silentlySetChecked(mPackage.getVoiceMailFeature().isEnabled(), mSwitchVoiceMail);
        configureMainColor();
        
        updateManageView(mManageVoiceMail, mPackage.getVoiceMailFeature().isEnabled());
        // Loaded here before setSavedRingtone, which searches this list for the line's ringtone
        // settings.
        packagesItemListFromSP = PreferencesManager.getInstance().getPackagesItemList();
        setSavedRingtone();
        
    }
    
    /**
     * Finds this line's entry in the cached list by registration ID, sets the ringtone switch and
     * selection row from it and reads the stored ringtone title; the loop does not stop, so the
     * last matching entry wins.
     */
    private void setSavedRingtone() {
        String ringtoneName = "";
        if (packagesItemListFromSP != null) {
            for (int i = 0; i < packagesItemListFromSP.size(); i++) {
                if (mPackage.getPackageRegistrationID().equals(packagesItemListFromSP.get(i).getPackageRegistrationID())) {
                    mRingtoneSwitch.setChecked(packagesItemListFromSP.get(i).isRingtoneEnabled());
                    updateManageView(mRingtoneSelection, packagesItemListFromSP.get(i).isRingtoneEnabled());
                    if (packagesItemListFromSP.get(i).getRingtonUri() != null) {
                        ringtoneName = RingtoneManager.getRingtone(getActivity(), Uri.parse(packagesItemListFromSP.get(i).getRingtonUri())).getTitle(getActivity());
                    }
                }
            }
        }
        // With no match or no stored URI, the title of the device's current ringtone from
        // RingtoneUtils is shown instead.
        if (ringtoneName.isEmpty()) {
            ringtoneName = RingtoneManager.getRingtone(getActivity(), RingtoneUtils.getCurrentRingtone(getActivity())).getTitle(getActivity());
        }
        mRingtoneName.setText(ringtoneName);
    }
    
    /**
     * The save text colour is set in any case; the switches are tinted only while a context is
     * available.
     */
    private void configureMainColor() {
        ColorUtils.getInstance().changeTextColor(mSaveTxv);
        if (getContext() != null) {
            ColorUtils.getInstance().changeSwitchColor(getContext(), mSwitchSms);
            ColorUtils.getInstance().changeSwitchColor(getContext(), mSwitchVoiceMail);
            ColorUtils.getInstance().changeSwitchColor(getContext(), mSwitchAttendant);
            ColorUtils.getInstance().changeSwitchColor(getContext(), mRingtoneSwitch);
            
        }
    }
    
    private void setNumberName() {
        // An empty name shows the formatted number as the title instead.
        if (mProduct.getFreetext().isEmpty()) {
            mTitleName.setText(mProduct.getFormattedDid());
        } else {
            mTitleName.setText(mProduct.getFreetext());
        }
    }
    
    
    private void initListeners(View view) {
        
        mSwitchAttendant.setOnCheckedChangeListener(this);
        mSwitchSms.setOnCheckedChangeListener(this);
        mRingtoneSwitch.setOnCheckedChangeListener(this);
        mSwitchVoiceMail.setOnCheckedChangeListener(this);
        
        mManageVoiceMail.setOnClickListener(this);
        mManageAttendant.setOnClickListener(this);
        save.setOnClickListener(this);
        mPhoneNumberView.setCountryCodeSelectionListener(getCountryCodeSelectionListener());
        mRingtoneBtn.setOnClickListener(this);
        view.findViewById(R.id.FMNS_back).setOnClickListener(this);
    }
    
    /**
     * Country selection is handed to the host; connection checks from the view always pass and
     * resume listeners are ignored here.
     */
    private PhoneNumberView.CountryCodeSelectionListener getCountryCodeSelectionListener() {
        return new PhoneNumberView.CountryCodeSelectionListener() {
            @Override
            public void onCountryCodeChoiceRequested() {
                mListener.selectCountryForManageNumber();
            }
            
            @Override
            public void setResumeListener(FragmentResumeListener listener) {
            
            }
            
            @Override
            public boolean checkConnection() {
                return true;
            }
        };
    }
    
    
    private void findViews(View view) {
        mTitleName = view.findViewById(R.id.FMNS_number_name);
        mCountryName = view.findViewById(R.id.FMNS_country_name);
        mNumberFlag = view.findViewById(R.id.FMNS_flag);
        mNumber = view.findViewById(R.id.FMNS_agent_number);
        mNameFlag = view.findViewById(R.id.FMNS_name_flag);
        mEtNumberName = view.findViewById(R.id.FMNS_name_et);
        mSwitchSms = view.findViewById(R.id.FMNS_sms);
        mSwitchVoiceMail = view.findViewById(R.id.FMNS_voice_mail);
        mManageVoiceMail = view.findViewById(R.id.FMNS_voice_mail_manage);
        mSwitchAttendant = view.findViewById(R.id.FMNS_attendant);
        mManageAttendant = view.findViewById(R.id.FMNS_attendant_manage);
        mPhoneNumberView = view.findViewById(R.id.FMNS_phone_number_view);
        save = view.findViewById(R.id.FMNS_save);
        mSaveTxv = view.findViewById(R.id.FMNS_save_txv);
        mMainView = view.findViewById(R.id.FMNS_main_view);
        mScrollView = view.findViewById(R.id.FMNS_scroll_view);
        mRingtoneName = view.findViewById(R.id.FMNS_ringtone_name);
        mRingtoneBtn = view.findViewById(R.id.FMNS_ringtone_btn);
        mRingtoneSelection = view.findViewById(R.id.FMNS_ringtone_selection);
        mRingtoneSwitch = view.findViewById(R.id.FMNS_ringtone_switch);
    }
    
    
    /**
     * RINGTONE_PICKER_REQUEST_CODE is used for every ringtone picker launch in this class. The picked
     * URI is written to the database entity and to the preferences entry. The enabled flag is kept
     * from preferences. Any Throwable is only logged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The existing comment covers the storage; here the picked URI may be null, in which case
        // null is stored and the title of that null ringtone is shown.
        if (requestCode == RingtoneUtils.RINGTONE_PICKER_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                Uri selectedSoundUri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                try {
                    UserInfoRepository userInfoRepository = new UserInfoRepository(getActivity().getApplication());
                    UserInfo userInfo = userInfoRepository.getUserInfo();
                    if (userInfo != null) {
                        PackagesItem packagesItem = userInfoRepository.getUserInfoPackageById(userInfo, mPackage.getPackageRegistrationID());
                        if (packagesItem != null) {
                            Ringtone ringtone = RingtoneManager.getRingtone(getContext(), selectedSoundUri);
                            packagesItem.setRingtoneUri(selectedSoundUri != null ? selectedSoundUri.toString() : null);
                            if (packagesItemListFromSP != null) {
                                for (int i = 0; i < packagesItemListFromSP.size(); i++) {
                                    if (mPackage.getPackageRegistrationID().equals(packagesItemListFromSP.get(i).getPackageRegistrationID())) {
                                        packagesItemListFromSP.get(i).setRingtoneUri(selectedSoundUri != null ? selectedSoundUri.toString() : null);
                                        packagesItem.setRingtoneEnabled(packagesItemListFromSP.get(i).isRingtoneEnabled());
                                        packagesItemListFromSP.get(i).setRingtoneEnabled(packagesItemListFromSP.get(i).isRingtoneEnabled());
                                        PreferencesManager.getInstance().setPackagesItemList(packagesItemListFromSP);
                                        break;
                                    }
                                }
                            } else {
                                PreferencesManager.getInstance().setPackagesItemList(userInfo.getPackages());
                            }
                            // The user info is saved after the entries are updated, so the
                            // repository keeps the new URI for this line.
                            userInfoRepository.insertUserInfo(userInfo);
                            mRingtoneName.setText(ringtone.getTitle(getActivity()));
                        }
                    }
                } catch (Throwable e) {
                    Log.d(TAG, "onActivityResult: ");
                }
            }
        }
    }
    
    /**
     * Only the first grant result is read. The write-settings code opens the picker once granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == RingtoneUtils.PERMISSION_WRITE_SETTINGS_REQUEST_CODE) {
            // The picker started after the write-settings grant gets null as its current ringtone
            // rather than the stored one.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = RingtoneUtils.getRingtonePicker(getActivity(), null);
                if (intent != null) {
                    startActivityForResult(intent, RingtoneUtils.RINGTONE_PICKER_REQUEST_CODE);
                }
            }
        } else if (requestCode == READ_PHONE_STATE_PERMISSION) {
            // A grant reruns the ringtone change with the state saved in isCheckedForPermission; a
            // denial turns the switch off without firing onCheckedChanged.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                switchRingtone(isCheckedForPermission);
            } else {
                silentlySetChecked(false, mRingtoneSwitch);
            }
            
        }
    }
    
    
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.FMNS_ringtone_switch:
                // On a device reporting a phone count other than one, turning the ringtone on
                // first shows a notice; switchRingtone runs when that dialog is dismissed, whether
                // by OK or by other dismissal. Turning it off, or a count of exactly one, applies
                // the change at once.
                if (((TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE)).getPhoneCount() != 1 && isChecked) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setMessage(R.string.one_sim);
                    builder.setPositiveButton(R.string.ok, (dialog, which) -> {
                    });
                    builder.setOnDismissListener(dialog -> {
                        switchRingtone(isChecked);
                    });
                    builder.show();
                } else {
                    switchRingtone(isChecked);
                }
                break;
            case R.id.FMNS_voice_mail:
                switchVoiceMail(isChecked);
                break;
            case R.id.FMNS_attendant:
                switchAttendant(isChecked);
                break;
            case R.id.FMNS_sms:
                switchSMS(isChecked);
                break;
        }
    }
    
    /**
     * Saves the line's ringtone-enabled flag locally after making sure READ_PHONE_STATE is held;
     * without it the request is made, the wanted state is stored, and onRequestPermissionsResult
     * calls back in here.
     */
    private void switchRingtone(boolean isChecked) {
        RequestsManager.getInstance().sendUserLog("switch Ringtone changed to: " + isChecked, null, null);
        if (!Utils.checkIfAlreadyHavePermission(getContext(), android.Manifest.permission.READ_PHONE_STATE)) {
            requestPermissions(new String[]{android.Manifest.permission.READ_PHONE_STATE}, READ_PHONE_STATE_PERMISSION);
            isCheckedForPermission = isChecked;
            return;
        }
        UserInfoRepository userInfoRepository = new UserInfoRepository(getActivity().getApplication());
        UserInfo userInfo = userInfoRepository.getUserInfo();
        PackagesItem packagesItem = userInfoRepository.getUserInfoPackageById(userInfo, mPackage.getPackageRegistrationID());
        // When a cached list exists, only the matching entry's flag changes and the whole list
        // goes back to preferences; the repository entity gets only its URI copied from the cache,
        // and the repository is not saved on this path.
        if (packagesItemListFromSP != null) {
            for (int i = 0; i < packagesItemListFromSP.size(); i++) {
                if (mPackage.getPackageRegistrationID().equals(packagesItemListFromSP.get(i).getPackageRegistrationID())) {
                    if (packagesItem != null) {
                        packagesItem.setRingtoneUri(packagesItemListFromSP.get(i).getRingtonUri());
                    }
                    packagesItemListFromSP.get(i).setRingtoneUri(packagesItemListFromSP.get(i).getRingtonUri());
                    packagesItemListFromSP.get(i).setRingtoneEnabled(isChecked);
                    PreferencesManager.getInstance().setPackagesItemList(packagesItemListFromSP);
                    break;
                }
            }
        } else if (packagesItem != null) {
            packagesItem.setRingtoneEnabled(isChecked);
            userInfoRepository.insertUserInfo(userInfo);
            PreferencesManager.getInstance().setPackagesItemList(userInfo.getPackages());
        }
        // Turning on refreshes the shown ringtone name from the stored settings.
        if (isChecked) {
            setSavedRingtone();
        }
        updateManageView(mRingtoneSelection, isChecked);
    }
    
    
    /**
     * Asks the host to change voicemail; on success the manage row appears or hides, on failure
     * the switch goes back to its previous state without firing again.
     */
    public void switchVoiceMail(boolean isChecked) {
        mListener.enabledVoiceMail(mPackage.getPackageRegistrationID(), isChecked, new RequestListener() {
            @Override
            public void onSuccess(Object response) {
                updateManageView(mManageVoiceMail, isChecked);
            }
            
            @Override
            public void onFailure() {
                silentlySetChecked(!isChecked, mSwitchVoiceMail);
            }
        });
    }
    
    /**
     * Same flow as voicemail, for the auto attendant switch and its manage row.
     */
    public void switchAttendant(boolean isChecked) {
        mListener.enabledAutoAttendant(mPackage.getPackageRegistrationID(), isChecked, new RequestListener() {
            @Override
            public void onSuccess(Object response) {
                updateManageView(mManageAttendant, isChecked);
            }
            
            @Override
            public void onFailure() {
                silentlySetChecked(!isChecked, mSwitchAttendant);
            }
        });
    }
    
    /**
     * Removes the listener while setting the state so the change does not reach onCheckedChanged
     * and send a request; it is then reattached as this fragment, the listener all switches share.
     */
    public void silentlySetChecked(boolean isChecked, SwitchCompat switchCompat) {
        switchCompat.setOnCheckedChangeListener(null);
        switchCompat.setChecked(isChecked);
        switchCompat.setOnCheckedChangeListener(this);
    }
    
    private void switchSMS(boolean isChecked) {
        mListener.enabledSms(mPackage.getPackageRegistrationID(), isChecked, new RequestListener() {
            @Override
            public void onSuccess(Object response) {
                // The response is cast to PackagesItem, so the host's success value here must be
                // the updated package.
                if (isChecked && mIsOnlyEnablingSMS) {
                    mListener.onSMSFeatureEnabledForSMSFragment((PackagesItem) response);
                }
            }
            
            @Override
            public void onFailure() {
                silentlySetChecked(!isChecked, mSwitchSms);
            }
        });
    }
    
    /**
     * Shows or hides a row under a switch; when shown, it scrolls after 200 ms so layout has
     * finished, to the grandparent's bottom plus the view's bottom, for example 800 plus 120
     * scrolls to y 920.
     */
    private void updateManageView(View view, boolean isChecked) {
        if (isChecked) {
            view.setVisibility(View.VISIBLE);
            new Handler().postDelayed(() -> {
                int location = ((View) view.getParent().getParent()).getBottom() + view.getBottom();
                mScrollView.smoothScrollTo(0, location);
            }, 200);
        } else {
            view.setVisibility(View.GONE);
        }
    }
    
    
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener; any other context raises a
        // ClassCastException naming it.
        try {
            mListener = (ManageNumberSingleFragmentListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement ManageNumberSingleFragmentListener");
        }
    }
    
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.FMNS_back:
                backPressed();
                break;
            // Saving hides the keyboard and passes a completion that does nothing, so the screen
            // stays open afterwards.
            case R.id.FMNS_save:
                if (getActivity() != null) {
                    KeyboardUtils.hideKeyboard(getActivity());
                }
                updateDetails(() -> {
                    
                });
                break;
            case R.id.FMNS_voice_mail_manage:
                mListener.onManageVoiceMail(mPackage);
                break;
            case R.id.FMNS_attendant_manage:
                mListener.onManageAttendant(mPackage);
                break;
            case R.id.FMNS_ringtone_btn:
                // The picker opens with the line's stored ringtone preselected, or none if nothing
                // is stored; a null intent from RingtoneUtils means no picker is shown.
                Uri uri = getPackageRingtoneUri();
                Intent intent = RingtoneUtils.getRingtonePicker(getActivity(), uri);
                if (intent != null) {
                    startActivityForResult(intent, RingtoneUtils.RINGTONE_PICKER_REQUEST_CODE);
                }
                break;
        }
    }
    
    /**
     * Returns the stored ringtone URI of the last cache entry matching this line's registration
     * ID, or null when there is no cache, no match or no URI.
     */
    private Uri getPackageRingtoneUri() {
        Uri ringtoneUri = null;
        if (packagesItemListFromSP != null) {
            for (int i = 0; i < packagesItemListFromSP.size(); i++) {
                if (mPackage.getPackageRegistrationID().equals(packagesItemListFromSP.get(i).getPackageRegistrationID())) {
                    String tmpUri = packagesItemListFromSP.get(i).getRingtonUri();
                    if (tmpUri != null) {
                        ringtoneUri = Uri.parse(tmpUri);
                    }
                }
            }
        }
        return ringtoneUri;
    }
    
    /**
     * Asks whether the new divert number applies to all lines or this line only, and sends the
     * matching update with the view's text and ISO; cancelling sends nothing. The completion runs
     * after either choice.
     */
    private void openChangeDesignationForAllLinesDialog(final OnCompletionListener listener) {
        new ForwardAllDialog(new ForwardAllDialog.ForwardAllDialogListener() {
            @Override
            public void onCancel() {
                listener.onCompletion();
            }
            
            @Override
            public void onApply(boolean isForAllLines) {
                if (isForAllLines) {
                    mListener.updateDivertNumberForAllPackages(mPhoneNumberView.getText(), mPhoneNumberView.getCurrentISO());
                } else {
                    mListener.updateDivertNumber(mPackage.getPackageRegistrationID(), mProduct.getProductID(), mPhoneNumberView.getText(), mPhoneNumberView.getCurrentISO());
                }
                listener.onCompletion();
            }
        }).show(getParentFragmentManager(), null);
    }
    
    /**
     * Marks the next back press as approved, then triggers it through the activity so
     * onBackPressed skips the unsaved-changes dialog.
     */
    private void exit() {
        mPopBackStack = true;
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }
    
    
    private boolean destinationNumberIsChange() {
        // A null text counts as unchanged; otherwise any difference from the stored divert number
        // counts as a change.
        return mPhoneNumberView.getText() != null && !mPhoneNumberView.getText().equals(mProduct.getDivert());
    }
    
    private boolean NumberNameIsChange() {
        return mEtNumberName.getText() != null && !mEtNumberName.getText().toString().equals(mProduct.getFreetext());
    }
    
    
    /**
     * Clears the approval flag so the back button in the layout goes through the same
     * unsaved-changes check as the system back key.
     */
    private void backPressed() {
        mPopBackStack = false;
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }
    
    
    @Override
    public boolean onBackPressed() {
        if (mPopBackStack) {
            resetTempValues();
            return false;
        } else if (NumberNameIsChange() || destinationNumberIsChange()) {
            if (getContext() != null) {
                QuestionDialog saveDialog = getSaveDialog(getContext());
                saveDialog.setTitleResId(R.string.save_changes);
                saveDialog.setQuestionResId(R.string.you_are_about_to_leave_without_saving);
                saveDialog.setPositiveButtonResId(R.string.yes);
                saveDialog.setNegativeButtonResId(R.string.no);
                saveDialog.show();
                return true;
            } else {
                resetTempValues();
                return false;
            }
        } else {
            resetTempValues();
            return false;
        }
    }
    
    /**
     * Empties the temporary values read by refreshDetails, so a later screen starts from the
     * device locale rather than this choice.
     */
    private void resetTempValues() {
        PreferencesManager.getInstance().save("PREFS_TEMP_ISO", "");
        PreferencesManager.getInstance().save("PREFS_TEMP_COUNTRY", "");
    }
    
    private QuestionDialog getSaveDialog(Context context) {
        return new QuestionDialog(context, new QuestionDialog.QuestionDialogListener() {
            @Override
            public void onQuestionDialogPositiveClicked() {
                // Yes saves through updateDetails and leaves only when it completes, which with a
                // divert change is after the all-lines dialog; No leaves without saving.
                updateDetails(() -> exit());
            }
            
            @Override
            public void onQuestionDialogNegativeClicked() {
                exit();
            }
        });
    }
    
    /**
     * The name update is sent at once when it changed; a divert change goes through the all-lines
     * dialog, which calls the completion itself; otherwise the completion runs right away.
     */
    private void updateDetails(OnCompletionListener listener) {
        if (NumberNameIsChange() && mEtNumberName.getText() != null) {
            mListener.updateLineName(mPackage.getPackageRegistrationID(), mEtNumberName.getText().toString());
        }
        if (destinationNumberIsChange()) {
            openChangeDesignationForAllLinesDialog(listener);
        } else {
            listener.onCompletion();
        }
    }
    
    /**
     * Opens the ringtone picker once the write-settings permission has been granted.
     */
    public void onActivityResultFromSettings(int requestCode, Intent data) {
        // Unlike the permission-result path, this opens the picker with the line's stored ringtone
        // preselected.
        if (RingtoneUtils.getWriteSettingsPermission(getActivity())) {
            Uri uri = getPackageRingtoneUri();
            Intent intent = RingtoneUtils.getRingtonePicker(getActivity(), uri);
            if (intent != null) {
                startActivityForResult(intent, RingtoneUtils.RINGTONE_PICKER_REQUEST_CODE);
            }
        }
    }
    
    /**
     * Host callbacks for every server request and navigation step of this screen; calls that take
     * a RequestListener report back asynchronously, and the switch callbacks above rely on
     * onFailure to set their switch back.
     */
    public interface ManageNumberSingleFragmentListener {
        
        void selectCountryForManageNumber();
        
        void updateDivertNumber(String packageRegistrationID, String productId, String divertedTo, String countryCodeIso);
        
        void updateDivertNumberForAllPackages(String divertedTo, String countryCodeIso);
        
        void updateLineName(String packageRegistrationID, String lineName);
        
        void getAAMFeature(String packageRegistrationID, RequestListener requestListener);
        
        void enabledVoiceMail(String registrationID, boolean isChecked, RequestListener listener);
        
        void enabledAutoAttendant(String packageId, boolean isChecked, RequestListener listener);
        
        void onManageVoiceMail(PackagesItem packagesItem);
        
        void onManageAttendant(PackagesItem packagesItem);
        
        void enabledSms(String packageId, boolean isChecked, RequestListener listener);
        
        void onSMSFeatureEnabledForSMSFragment(PackagesItem packagesItem);
        
    }
    
}
