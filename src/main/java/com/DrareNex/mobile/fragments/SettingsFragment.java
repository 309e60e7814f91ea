/*
 * Shows and edits the user's calling settings: the offline caller ID, how the access number is
 * chosen (automatic, or a manual country and region), the authorized SIM number, tone dialing,
 * popup mode and app language. onCreate reads the user info, caller ID list and SIM list from the
 * arguments. onCreateView binds and wires the views, and onViewCreated fills them from stored
 * preferences and from the access countries live data. Edits stay in fields until Save. At Save,
 * each changed setting raises mAsyncCount and is sent through the hosting activity's
 * SettingsFragmentListener, and each completion lowers the count until endSaving runs. A back
 * press with unsaved changes brings up a save prompt.
 */
package com.DrareNex.mobile.fragments;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import com.DrareNex.mobile.Application;
import com.DrareNex.mobile.R;
import com.DrareNex.mobile.adapters.SimNumberSpinnerAdapter;
import com.DrareNex.mobile.dialogs.CallerIdDialog;
import com.DrareNex.mobile.dialogs.CountryDropDownDialog;
import com.DrareNex.mobile.dialogs.InfoDialog;
import com.DrareNex.mobile.dialogs.LanguageDropDownDialog;
import com.DrareNex.mobile.dialogs.QuestionDialog;
import com.DrareNex.mobile.dialogs.SupportDebugInfoDialog;
import com.DrareNex.mobile.interfaces.IOnBackPressed;
import com.DrareNex.mobile.interfaces.OnCompletionListener;
import com.DrareNex.mobile.models.Language;
import com.DrareNex.mobile.utils.ColorUtils;
import com.DrareNex.mobile.utils.FlagUtils;
import com.DrareNex.mobile.utils.LanguageHelper;
import com.DrareNex.mobile.utils.OfflineUtils;
import com.DrareNex.mobile.utils.Utils;
import com.drarenex.spikko_sdk.AccessNumberManager;
import com.drarenex.spikko_sdk.AuthNumberManager;
import com.drarenex.spikko_sdk.CallManager;
import com.drarenex.spikko_sdk.NetUtils;
import com.drarenex.spikko_sdk.SpikkoUtils;
import com.drarenex.spikko_sdk.api.OnRequestManagerResponseListener;
import com.drarenex.spikko_sdk.api.PreferencesManager;
import com.drarenex.spikko_sdk.api.models.AccessCountry;
import com.drarenex.spikko_sdk.api.models.PhoneStruct;
import com.drarenex.spikko_sdk.api.models.SpikkoError;
import com.drarenex.spikko_sdk.api.models.user.AuthNumber;
import com.drarenex.spikko_sdk.api.models.user.AvailableCallerId;
import com.drarenex.spikko_sdk.api.models.user.PackagesItem;
import com.drarenex.spikko_sdk.api.models.user.UserInfo;
import com.drarenex.spikko_sdk.room_database_components.access_numbers.AccessNumbersViewModel;
import com.drarenex.spikko_sdk.room_database_components.user_info.UserInfoRepository;
import com.drarenex.spikko_sdk.utils.ConnectionStateMonitor;
import com.drarenex.spikko_sdk.utils.IsoUtils;
import com.drarenex.spikko_sdk.utils.PhoneUtils;
import com.drarenex.spikko_sdk.utils.logger.LoggerUtils;
import com.orhanobut.logger.Logger;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The hosting activity must implement SettingsFragmentListener, which onAttach checks. This class
 * also receives view clicks, switch changes and the country dialog's picks, and answers the
 * activity's back handling through IOnBackPressed.
 */
public class SettingsFragment extends Fragment implements View.OnClickListener, CountryDropDownDialog.CountryDropDownDialogListener,
        CompoundButton.OnCheckedChangeListener, IOnBackPressed {

    public static final String TAG = "SettingsFragment";


    /**
     * These argument keys are written by newInstance and read back in onCreate, so both sides must
     * use the same strings.
     */
    private static final String USER_INFO = "USER_INFO";
    private static final String CALLER_ID = "CALLER_ID";
    private static final String AUTH_NUMBERS = "AUTH_NUMBERS";
    private static final String ONLY_FOR_MANUAL_ACCESS_NUMBER = "ONLY_FOR_MANUAL_ACCESS_NUMBER";

    /**
     * These are the values of mSelectionType. Checks compare against AUTO_SELECTION and treat any
     * other value as manual. The stored selection type string is parsed into this same range.
     */
    public static final int AUTO_SELECTION = 0;
    private static final int MANUAL_SELECTION = 1;

    /**
     * This is the request code for the app details settings screen opened by showAlertDialog.
     * onActivityResult matches it to recheck the location permission.
     */
    private static final int RESULT_FOR_LOCATION_PERMISSION = 1003;

    private SettingsFragmentListener mListener;
    private UserInfo userInfo;

    private AppCompatSpinner mSimNumberSpinner;
    /**
     * Saved SIM numbers shown in the spinner. onCreate replaces this list with the argument list,
     * and setAuthNumbers later refills that same object in place.
     */
    private ArrayList<AuthNumber> authNumbers = new ArrayList<>();

    private AppCompatRadioButton mAutoSelectionRdb;
    private AppCompatRadioButton mManualSelectionRdb;

    private RelativeLayout callerIdRly;
    private ConstraintLayout mCountryCly;
    private ConstraintLayout mRegionsCly;
    private ConstraintLayout mSimCly;
    private LinearLayoutCompat overideLayout;

    private AppCompatImageView
            mCountryFlagImv, mCountryArrowImv,
            mSimArrowImv,mSimNumberFlagImv,
            mRegionsFlagImv, mRegionsArrowImv, mCallerIdFlagImv,
            mLanguageFlagImv, mCountrySeparatorImv, mRegionsSeparatorImv;
    private AppCompatTextView mCountryTextTxv, mRegionsTextTxv;
    private AppCompatButton addNewSim;
    private AppCompatButton resetAuthNumber;
    private SwitchCompat mPopupSwitch;
    private AppCompatTextView  mSimNumberTxv;
    private AppCompatTextView overideAccessNumberTxv;
    private AppCompatImageView overideFlag;
    private AppCompatButton mAppVersionBtn;
    private AppCompatTextView  mLanguageTextTxv;
    private AppCompatTextView  mOfflineNumber;
    private AppCompatButton mSaveBtn;
    private SwitchCompat mToneDialingSwitch;
    private LinearLayoutCompat nonOverideLayout;


    private List<AccessCountry> mCountries = new ArrayList<>();
    /**
     * editableCallerIds is built from originalCallerIds and is the list the caller ID dialog
     * edits. A save or back press compares the marked-for-offline index of the two lists to decide
     * whether the offline caller ID changed.
     */
    private ArrayList<AvailableCallerId> editableCallerIds;
    private ArrayList<AvailableCallerId> originalCallerIds;
    /**
     * mSelectedAccessCountry is the current pick and mOriginalAccessCountry the stored one.
     * isAccessNumberChanged compares them by country code and region name only.
     */
    private AccessCountry mSelectedAccessCountry;
    private boolean mSelectedCountryHasManyRegions;
    private AvailableCallerId mSelectedCallerId;
    private AccessCountry mOriginalAccessCountry;
    private AccessNumbersViewModel accessNumbersViewModel;

    /**
     * These hold the offline caller ID choice sent to updateOfflineCallerId: the list position,
     * the mode derived from that position, and the number, which is filled only for
     * CALLER_MODE_ALWAYS.
     */
    private int mCallerIdPos;
    private String mCallerIdPhone;
    private int mCallerIdMode;
    private int mSelectionType;
    /**
     * Counts the save requests still pending. Each isSave...Needed check that finds a change
     * raises it, and endSavingIfFinished lowers it.
     */
    private int mAsyncCount;
    private String mOriginalAuthNumber;
    /**
     * popBack sets this flag so the next onBackPressed lets the activity leave without asking to
     * save again. backPressed clears it.
     */
    private boolean mPopBackStack = false;
    /**
     * mSelectedDTMF follows the switch. mOriginalDTMF is the value stored when the screen opened
     * or last saved, and isSaveDTMFNeeded compares the two.
     */
    private boolean mSelectedDTMF;
    private boolean mOriginalDTMF;
    /**
     * True when the screen was opened to force a manual access-number choice. A hint toast then
     * shows on open, and leaving reports mSelectionType through onManualResult instead of popping.
     */
    private boolean onlyForManual;


    /**
     * Packs the data into arguments so onCreate can rebuild it whenever the fragment is created
     * again. The Boolean is unboxed when passed to putBoolean, so a null value throws.
     */
    public static SettingsFragment newInstance(UserInfo userInfo, ArrayList<AvailableCallerId> availableCallerIds,
                                               ArrayList<AuthNumber> authNumbers, Boolean onlyForManualAccessNumber ) {
        SettingsFragment fragment = new SettingsFragment();
        Bundle args = new Bundle();
        args.putParcelable(USER_INFO, userInfo);
        args.putParcelableArrayList(CALLER_ID, availableCallerIds);
        args.putParcelableArrayList(AUTH_NUMBERS, authNumbers);
        args.putBoolean(ONLY_FOR_MANUAL_ACCESS_NUMBER , onlyForManualAccessNumber);
        fragment.setArguments(args);

        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init reads editableCallerIds and userInfo directly, so the fragment is expected to be
        // created through newInstance with all four arguments.
        if (getArguments() != null) {
            userInfo = getArguments().getParcelable(USER_INFO);
            originalCallerIds = getArguments().getParcelableArrayList(CALLER_ID);
            // The copy is what the caller ID dialog edits, while originalCallerIds stays the
            // reference that save and back press compare against.
            editableCallerIds = AvailableCallerId.cloneList(originalCallerIds);
            authNumbers = getArguments().getParcelableArrayList(AUTH_NUMBERS);
            onlyForManual= getArguments().getBoolean(ONLY_FOR_MANUAL_ACCESS_NUMBER , false);
        }
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews must run first, because configureMainColor and setListeners use the fields it
        // assigns, such as mToneDialingSwitch, mSimCly and mSaveBtn.
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        initViews(view);
        configureMainColor(view);
        setListeners(view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fills the bound views from userInfo, the caller ID list and stored preferences, and
        // starts the observers tied to the view lifecycle.
        init();
    }

    /**
     * Applies the app's main color to the save text, the add-SIM button, the four dropdown arrows
     * and the tone dialing switch. It reads mToneDialingSwitch, so initViews must have run.
     */
    private void configureMainColor(View view) {
        ColorUtils.getInstance().changeTextColor((AppCompatTextView)view.findViewById(R.id.FS_save_txv));
        ColorUtils.getInstance().changeTextColor((AppCompatButton)view.findViewById(R.id.FS_add_new_sim_btn));
        ColorUtils.getInstance().changeTint((AppCompatImageView)view.findViewById(R.id.FS_country_down_arrow_imv));
        ColorUtils.getInstance().changeTint((AppCompatImageView)view.findViewById(R.id.FS_regions_down_arrow_imv));
        ColorUtils.getInstance().changeTint((AppCompatImageView)view.findViewById(R.id.FS_current_sim_number_down_arrow_imv));
        ColorUtils.getInstance().changeTint((AppCompatImageView)view.findViewById(R.id.FS_language_down_arrow_imv));
        ColorUtils.getInstance().changeSwitchColor(getContext(),mToneDialingSwitch);
    }



    private void initViews(View view) {
        overideLayout=(LinearLayoutCompat)view.findViewById(R.id.FS_overide_access_number_ly);
        nonOverideLayout=(LinearLayoutCompat)view.findViewById(R.id.FS_non_overide_access_number_ly);
        mCountryCly = view.findViewById(R.id.FS_country_cly);
        mRegionsCly = view.findViewById(R.id.FS_regions_cly);
        mCountryFlagImv = view.findViewById(R.id.FS_country_flag_imv);
        mCountryTextTxv = view.findViewById(R.id.FS_country_text_txv);
        mCountryArrowImv = view.findViewById(R.id.FS_country_down_arrow_imv);
        mCountrySeparatorImv = view.findViewById(R.id.FS_country_separator_imv);
        mRegionsFlagImv = view.findViewById(R.id.FS_regions_flag_imv);
        mRegionsTextTxv = view.findViewById(R.id.FS_regions_text_txv);
        mRegionsArrowImv = view.findViewById(R.id.FS_regions_down_arrow_imv);
        mRegionsSeparatorImv = view.findViewById(R.id.FS_regions_separator_imv);
        overideAccessNumberTxv = view.findViewById(R.id.FS_server_access_number_txv);
        overideFlag=  view.findViewById(R.id.FS_server_access_number_flag_imv);
        mAppVersionBtn = view.findViewById(R.id.FS_app_version_btn);
        mLanguageFlagImv = view.findViewById(R.id.FS_language_flag_imv);
        mLanguageTextTxv = view.findViewById(R.id.FS_language_txv);
        mSimCly = view.findViewById(R.id.FS_current_sim_number_cly);
        mSimNumberSpinner = view.findViewById(R.id.FS_current_sim_number_spn);
        mSimNumberFlagImv = view.findViewById(R.id.FS_current_sim_number_flag_imv);
        mSimNumberTxv = view.findViewById(R.id.FS_current_sim_number_text_txv);
        callerIdRly = view.findViewById(R.id.FS_caller_id_rly);
        mCallerIdFlagImv = view.findViewById(R.id.FS_default_caller_id_flag_imv);
        mOfflineNumber = view.findViewById(R.id.FS_default_caller_id_txv);
        mToneDialingSwitch = view.findViewById(R.id.FS_tone_dialing_swb);

        // The switches are set before setListeners runs, so these initial values do not reach
        // onCheckedChanged; mSelectedDTMF starts from the stored value here.
        mOriginalDTMF = AuthNumberManager.alwaysUseDTMF();
        mSelectedDTMF = mOriginalDTMF;
        mToneDialingSwitch.setChecked(mOriginalDTMF);

        addNewSim = view.findViewById(R.id.FS_add_new_sim_btn);
        resetAuthNumber =  view.findViewById(R.id.FS_reset_authorized_number_btn);
        mSaveBtn = view.findViewById(R.id.FS_save_btn);

        mAutoSelectionRdb = view.findViewById(R.id.FS_auto_selection_rdb);
        mManualSelectionRdb = view.findViewById(R.id.FS_manual_selection_rdb);
        mSimArrowImv= view.findViewById(R.id.FS_current_sim_number_down_arrow_imv);
        mPopupSwitch = view.findViewById(R.id.FMNS_popup_switch);
        // This is also set before any listener is attached, so showing the stored popup mode does
        // not call savePopupMode.
        mPopupSwitch.setChecked(PreferencesManager.getInstance().getPopupMode());

    }

    private void init() {
        setSelectedCallerIdMode();
        setSelectedForOffline();
        setAccessNumber();
        setSelectedLanguage();
        // The label is the resource prefix followed directly by a fixed version string, with no
        // separator between them.
        mAppVersionBtn.setText(String.format("%s%s", getString(R.string.spikko_v), "3.5.45"));
        // The spinner is built before setSelectedSimNumber writes the stored number into the
        // header. No item selection listener is set, so only the adapter's row click callback
        // changes the shown number afterwards.
        setSimNumberSpinner();
        setSelectedSimNumber();
        setConnectionStateMonitor();

        // Reminds the user why the screen was opened when only a manual access number is accepted.
        if(onlyForManual){
            Toast.makeText(getContext() , getString(R.string.please_select_access_number_manually) , Toast.LENGTH_SHORT ).show();
        }
    }

    /**
     * Maps the marked-for-offline position to a caller mode by position. The first entry is
     * DEFAULT, the last is NOT_SEND, the second to last is SIM, and anything else is ALWAYS.
     * Example: with 5 entries, index 0 gives DEFAULT, 4 gives NOT_SEND, 3 gives SIM, and 1 or 2
     * gives ALWAYS. With 2 entries, index 1 is the last, so it gives NOT_SEND. If nothing is
     * marked, mCallerIdMode keeps its initial 0. showCallerIdDialog uses the same mapping, so the
     * two must change together.
     */
    private void setSelectedCallerIdMode() {
        for (int j= 0; j < editableCallerIds.size(); j++) {
            if(editableCallerIds.get(j).isSelectedForOffline()){
                if(j== 0 ) {
                    mCallerIdMode = CallManager.CALLER_MODE_DEFAULT;
                }else{
                    if(j==editableCallerIds.size()-1){
                        mCallerIdMode = CallManager.CALLER_MODE_NOT_SEND;
                    }else{
                        if(j== editableCallerIds.size()-2){
                            mCallerIdMode = CallManager.CALLER_MODE_SIM;
                        }else{
                            mCallerIdMode = CallManager.CALLER_MODE_ALWAYS;
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * Watches connectivity for the lifetime of the view. Going offline disables and dims the
     * actions that send requests, and shows the offline dialog once. The shown flag is cleared
     * when the connection returns, so the next loss shows the dialog again.
     */
    private void setConnectionStateMonitor() {

        ConnectionStateMonitor connectionStateMonitor = new ConnectionStateMonitor(getActivity());
        connectionStateMonitor.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isAvailable) {

                blockComponentsOnOffline(isAvailable);

                if(!isAvailable && !OfflineUtils.hasOfflineDialogShown()) {
                    OfflineUtils.showOfflineDialog(getContext());
                    OfflineUtils.setOfflineDialogShown(true);
                }

                if(isAvailable)
                    OfflineUtils.setOfflineDialogShown(false);
            }
        });
    }

    /**
     * An alpha of 0.5 marks a control as unavailable. The caller ID flag and text are only dimmed,
     * because disabling the whole callerIdRly row already blocks the tap.
     */
    private void blockComponentsOnOffline(boolean isAvailable) {

        addNewSim.setEnabled(isAvailable);
        addNewSim.setAlpha(isAvailable? 1 : .5f);

        resetAuthNumber.setEnabled(isAvailable);
        resetAuthNumber.setAlpha(isAvailable? 1 : .5f);

        callerIdRly.setEnabled(isAvailable);
        callerIdRly.setAlpha(isAvailable? 1 : .5f);

        mCallerIdFlagImv.setAlpha(isAvailable? 1 : .5f);
        mOfflineNumber.setAlpha(isAvailable? 1 : .5f);

        mToneDialingSwitch.setEnabled(isAvailable);

        mToneDialingSwitch.setAlpha(isAvailable? 1 : .5f);

    }


    /**
     * An override type of 0 shows the selectable auto and manual controls. Any other value shows
     * the overriding access number read-only instead.
     */
    private void setAccessNumber() {
        if (getActivity() != null) {

            if(userInfo.getCustomAccessNumber().getAccessNumberOverrideType()==0){
                loadNonOverideLayout();
            }else{
                loadOverideLayout();
            }
        }
    }

    private void loadOverideLayout() {
        nonOverideLayout.setVisibility(View.GONE);
        overideLayout.setVisibility(View.VISIBLE);
        // The stored access number has no leading plus sign, so one is added for display.
        String manualAccessNumber = AccessNumberManager.getManualAccessNumber(userInfo);
        overideAccessNumberTxv.setText("+"+ manualAccessNumber);

        // The flag comes from the number's country prefix: the ISO2 code is detected from the
        // digits, then converted to ISO3 for FlagUtils.
        String iso2 = PhoneUtils.detectIso2FromPhone(manualAccessNumber);
        String iso3 = IsoUtils.iso2ToIso3(iso2);


        overideFlag.setImageResource(FlagUtils.getFlagByCountryName(getContext(), iso3));
    }

    private void loadNonOverideLayout() {
        overideLayout.setVisibility(View.GONE);
        nonOverideLayout.setVisibility(View.VISIBLE);

        // The selection type is stored as a string. parseInt throws NumberFormatException if the
        // stored value is not numeric.
        mSelectionType = Integer.parseInt(AccessNumberManager.getAccessNumberSelectionType(userInfo));
        accessNumbersViewModel=new AccessNumbersViewModel(getActivity().getApplication());
        // The owner is the view lifecycle, and every emission refills mCountries and resets the
        // selection to a clone of the stored access country. The clone keeps later picks from
        // altering mOriginalAccessCountry, which the save check compares against. If cloning
        // fails, the selection stays null and the country and region rows keep their previous
        // text.
        accessNumbersViewModel.getAllAccessCountries().observe(getViewLifecycleOwner(), new Observer<List<AccessCountry>>() {
            @Override
            public void onChanged(List<AccessCountry> accessCountries) {
                mCountries.clear();
                mCountries.addAll(accessCountries);

                // Finds the access country whose number matches the stored manual access number.
                // The result is null when none matches.
                mOriginalAccessCountry= accessNumbersViewModel.getCurrentAccessCountry(AccessNumberManager.getManualAccessNumber(userInfo));
                if(mOriginalAccessCountry!=null) {
                    try {
                        mSelectedAccessCountry = mOriginalAccessCountry.clone();
                    } catch (CloneNotSupportedException e) {
                        mSelectedAccessCountry=null;
                        Logger.e(e,TAG);
                    }
                    // Both branches call this, so the auto or manual radio state is applied even
                    // when no country matches.
                    setSelectedCountryAndRegion();
                }else{
                    setSelectedCountryAndRegion();
                }
            }
        });
    }

    /**
     * Shows the first caller ID marked for offline. The text is its title, or "+" and the number
     * when the title is null. The flag is the entry's ISO3 when set. Without an ISO3, the flag
     * depends on position: the auto icon for the first entry, the do-not-send icon for the last,
     * and the device country flag for the second to last, which is hidden when that ISO3 is empty.
     * Other positions without an ISO3 keep the previous image. The entry is also kept in
     * mSelectedCallerId for the ALWAYS info message.
     */
    private void setSelectedForOffline() {
        for (int i = 0; i < editableCallerIds.size(); i++) {
            AvailableCallerId availableCallerId = editableCallerIds.get(i);
            if (availableCallerId.isSelectedForOffline()) {
                mSelectedCallerId = availableCallerId;
                String title;
                if(availableCallerId.getTitle()!=null){
                    title= availableCallerId.getTitle();
                }else{
                    title ="+"+availableCallerId.getCLINumber();
                }
                mOfflineNumber.setText(title);

                mCallerIdFlagImv.setVisibility(View.VISIBLE);
                if(availableCallerId.getIso3()!=null) {
                    mCallerIdFlagImv.setImageResource(FlagUtils.getFlagByCountryName(getContext(), availableCallerId.getIso3()));
                }else{
                    if(i==0){
                        mCallerIdFlagImv.setImageResource(R.drawable.icon_auto_selection);
                    }
                    else{
                        if(i==editableCallerIds.size()-1){
                            mCallerIdFlagImv.setImageResource(R.drawable.icon_donotsendcaller_id);
                        }else{
                            if(i==editableCallerIds.size()-2){
                                String countryISO3 = PhoneUtils.getCountryISO3(getContext());
                                if(countryISO3.length()>0){
                                    mCallerIdFlagImv.setImageResource(FlagUtils.getFlagByCountryName(getContext(), countryISO3));
                                }else{
                                    mCallerIdFlagImv.setVisibility(View.INVISIBLE);
                                }
                            }
                        }
                    }

                }
                break;
            }
        }
    }

    /**
     * Every clickable view goes to onClick, which dispatches on the view id. The two switches go
     * to onCheckedChanged.
     */
    private void setListeners(View view) {

        view.findViewById(R.id.FS_default_caller_id_info_imb).setOnClickListener(this);
        view.findViewById(R.id.FS_access_number_auto_selection_info_imb).setOnClickListener(this);
        view.findViewById(R.id.FS_access_number_manual_selection_info_imb).setOnClickListener(this);
        view.findViewById(R.id.FS_language_cly).setOnClickListener(this);
        mSimCly.setOnClickListener(this);
        callerIdRly.setOnClickListener(this);
        view.findViewById(R.id.FS_back_imb).setOnClickListener(this);
        view.findViewById(R.id.FS_reset_authorized_number_btn).setOnClickListener(this);
        mSaveBtn.setOnClickListener(this);
        mAutoSelectionRdb.setOnClickListener(this);
        mManualSelectionRdb.setOnClickListener(this);
        mAppVersionBtn.setOnClickListener(this);
        mCountryCly.setOnClickListener(this);
        mRegionsCly.setOnClickListener(this);
        mToneDialingSwitch.setOnCheckedChangeListener(this);
        addNewSim.setOnClickListener(this);
        resetAuthNumber.setOnClickListener(this);
        mPopupSwitch.setOnCheckedChangeListener(this);
    }

    /**
     * The stored number gets a leading "+". When no number is stored the result is just "+", which
     * has length 1, so the text view keeps its layout text. isSaveAuthNumberNeeded compares the
     * text view against this value. The flag uses the locale ISO3 when no number is stored,
     * otherwise the ISO saved under PREFS_CALLER_AUTH_ISO.
     */
    private void setSelectedSimNumber() {
        mOriginalAuthNumber = "+" + AuthNumberManager.getAuthNumber();
        if (mOriginalAuthNumber.length() > 1)
            mSimNumberTxv.setText(mOriginalAuthNumber);

        mSimNumberFlagImv.setImageResource(FlagUtils.getFlagByCountryName(
                getContext(), AuthNumberManager.isAuthNumberEmpty()
                ? IsoUtils.getLocaleIso3(getContext()) : PreferencesManager.getInstance().getString("PREFS_CALLER_AUTH_ISO") ));

    }

    /**
     * The dropdown arrow and the row tap are active only when at least one saved number exists. A
     * tap on the row opens the spinner through performClick.
     */
    private void setSimNumberSpinner() {
         mSimArrowImv.setVisibility((authNumbers!=null && authNumbers.size()>0)?View.VISIBLE: View.GONE);
        mSimCly.setEnabled(authNumbers!=null && authNumbers.size()>0);
        SimNumberSpinnerAdapter adapter = new SimNumberSpinnerAdapter(getContext(), authNumbers, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeDropDown();
                String text = "+"+((AppCompatTextView)view.findViewById(R.id.FSN_number_txv)).getText().toString();
                mSimNumberTxv.setText(text);
                mSimNumberFlagImv.setImageDrawable(((AppCompatImageView)view.findViewById(R.id.FSN_flag_imv)).getDrawable());
            }

            // Spinner offers no public way to close its popup, so reflection with setAccessible
            // reaches the protected onDetachedFromWindow. Any failure is only logged.
            private void closeDropDown(){
                try {
                    //close spinner dialog
                    Method method = Spinner.class.getDeclaredMethod("onDetachedFromWindow");
                    method.setAccessible(true);
                    method.invoke(mSimNumberSpinner);
                } catch (Exception e) {
                    Logger.e(e, TAG );
                }

            }
        });
        mSimNumberSpinner.setAdapter(adapter);
        // Selects index 0 without animation. No selection listener is attached, so nothing else
        // reacts to this.
        mSimNumberSpinner.setSelection(0, false);
    }

    /**
     * The flag and name both come from LanguageHelper's current default language.
     */
    private void setSelectedLanguage() {
        Language language = LanguageHelper.getDefaultLanguage();
        mLanguageFlagImv.setImageResource(getCurrentCountryFlag(language.getCountryISO3()));
        mLanguageTextTxv.setText(language.getLanguage());
    }


    /**
     * With no selected access country, the country and region rows keep their text, but
     * setAutoManualSelection still refreshes the radio buttons and enabled states. The region text
     * is the region name followed by the number in parentheses. For example, a region "North" with
     * number 123 gives "North (123)".
     */
    private void setSelectedCountryAndRegion() {
        if (mSelectedAccessCountry != null) {
            mCountryTextTxv.setText(mSelectedAccessCountry.getCountryName());
            mCountryFlagImv.setImageResource(getCurrentCountryFlag(mSelectedAccessCountry.getCountryCode()));

            String regionText= mSelectedAccessCountry.getRegionName()
                    +" ("+mSelectedAccessCountry.getAccessNumber()+")";
            mRegionsTextTxv.setText(regionText);
            mRegionsFlagImv.setImageResource(getCurrentCountryFlag(mSelectedAccessCountry.getCountryCode()));
            setRegionSelectable();
        }

        setAutoManualSelection();

    }

    /**
     * The result is stored because setAutoManualSelection enables the region row only for
     * countries with more than one region.
     */
    private void setRegionSelectable() {
        if(selectedCountryHasManyRegions()){
            mSelectedCountryHasManyRegions=true;
            mRegionsArrowImv.setVisibility(View.VISIBLE);

        }else{
            mSelectedCountryHasManyRegions=false;
            mRegionsArrowImv.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Returns the entries of mCountries that share the selected country code, sorted by
     * upper-cased region name. It needs a non-null mSelectedAccessCountry.
     */
    private ArrayList<AccessCountry> getSelectedCountryRegions(){
        ArrayList<AccessCountry>accessCountries=new ArrayList<>();
        for(AccessCountry accessCountry:mCountries){
            if(accessCountry.getCountryCode().contentEquals(mSelectedAccessCountry.getCountryCode())){
                accessCountries.add(accessCountry);
            }
        }
        Collections.sort(accessCountries, (d1, d2) -> d1.getRegionName().toUpperCase().compareTo(d2.getRegionName().toUpperCase()));
        return accessCountries;
    }

    /**
     * Keeps one entry per country code, the first one met in mCountries, then sorts by upper-cased
     * country name. Example: entries (FR, Paris), (FR, Lyon) and (DE, Berlin) give the DE entry
     * and the Paris entry. This list feeds the country dropdown, so picking a country hands back
     * only its code.
     */
    private ArrayList<AccessCountry> getDifferentCountries(){
        ArrayList<AccessCountry>accessCountries=new ArrayList<>();
        Set<String> countryCodes=new HashSet<>();
        for(AccessCountry accessCountry:mCountries){
            if(!countryCodes.contains(accessCountry.getCountryCode())){
                countryCodes.add(accessCountry.getCountryCode());
                accessCountries.add(accessCountry);
            }
        }
        Collections.sort(accessCountries, (d1, d2) -> d1.getCountryName().toUpperCase().compareTo(d2.getCountryName().toUpperCase()));
        return accessCountries;

    }



    /**
     * Counts entries with the selected country code and stops at the second match. One match or
     * none gives false.
     */
    private boolean selectedCountryHasManyRegions(){
        int cnt=0;
        for(AccessCountry accessCountry:mCountries){
            if(accessCountry.getCountryCode().contentEquals(mSelectedAccessCountry.getCountryCode()))
                cnt++;
            if(cnt>1){
                return true;
            }
        }
        return false;
    }


    private int getCurrentCountryFlag(String countryCode) {
        return FlagUtils.getFlagByCountryName(getContext(),countryCode);
    }


    /**
     * Auto mode dims and disables the country row. The region row is active only in manual mode
     * when the country has several regions, and is dimmed otherwise. Example: manual mode with one
     * region gives country alpha 1, region alpha 0.5, and the region row disabled.
     */
    private void setAutoManualSelection() {

        mAutoSelectionRdb.setChecked(mSelectionType == AUTO_SELECTION);
        mManualSelectionRdb.setChecked(mSelectionType != AUTO_SELECTION);

        mCountryCly.setEnabled(mSelectionType != AUTO_SELECTION);
        mRegionsCly.setEnabled(mSelectionType != AUTO_SELECTION && mSelectedCountryHasManyRegions );

        mCountryFlagImv.setAlpha(mSelectionType == AUTO_SELECTION ? .5f : 1);
        mCountryTextTxv.setAlpha(mSelectionType == AUTO_SELECTION ? .5f : 1);
        mCountryArrowImv.setAlpha(mSelectionType == AUTO_SELECTION ? .5f : 1);
        mCountrySeparatorImv.setAlpha(mSelectionType == AUTO_SELECTION ? .5f : 1);

        mRegionsFlagImv.setAlpha(mSelectionType != AUTO_SELECTION && mSelectedCountryHasManyRegions ? 1: .5f );
        mRegionsTextTxv.setAlpha(mSelectionType != AUTO_SELECTION && mSelectedCountryHasManyRegions ? 1: .5f );
        mRegionsArrowImv.setAlpha(mSelectionType != AUTO_SELECTION && mSelectedCountryHasManyRegions ? 1: .5f );
        mRegionsSeparatorImv.setAlpha(mSelectionType != AUTO_SELECTION && mSelectedCountryHasManyRegions ? 1: .5f );
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.FS_default_caller_id_info_imb:
                // The info message depends on the current mCallerIdMode, so it follows unsaved
                // choices made in the caller ID dialog.
                showInfoDialog(getResources().getString(R.string.default_offline_caller_id), getAccessNumberMessage());
                break;
            case R.id.FS_access_number_auto_selection_info_imb:
                showInfoDialog(getString(R.string.auto_selection) ,
                        getString(R.string.access_help_auto));
                break;
            case R.id.FS_access_number_manual_selection_info_imb:
                showInfoDialog(getString(R.string.manual_selection) ,
                        getString(R.string.access_help_manual));
                break;
            case R.id.FS_back_imb:
                backPressed();
                break;
            case R.id.FS_language_cly:
                showLanguageDialog();
                break;
            case R.id.FS_reset_authorized_number_btn:
                    // When the reset call completes, the success dialog is shown, and its OK
                    // button returns to the main activity.
                    resetAuthorizedNumber(this::showResetSuccessDialog);
                break;
            case R.id.FS_save_btn:
                // When the save completes online, the current values become the new baseline so a
                // later back press sees no change. Offline, only the SIM number and the access
                // country become the baseline, because the DTMF and caller ID checks return false
                // offline and send nothing.
                saveSettings(() ->{
                    if (NetUtils.isNetworkAvailable(getContext())){
                        mOriginalAuthNumber = mSimNumberTxv.getText().toString();
                        mOriginalAccessCountry = mSelectedAccessCountry;
                        this.mOriginalDTMF= mSelectedDTMF;
                        this.originalCallerIds = AvailableCallerId.cloneList(editableCallerIds);
                    }else{
                        mOriginalAuthNumber = mSimNumberTxv.getText().toString();
                        mOriginalAccessCountry = mSelectedAccessCountry;
                    }
                });
                break;
            case R.id.FS_current_sim_number_cly:
                mSimNumberSpinner.performClick();
                break;
            case R.id.FS_caller_id_rly:
                showCallerIdDialog();
                break;
            case R.id.FS_auto_selection_rdb:
                // Acts only when switching from manual. Without fine location permission, the
                // alert offers to open the app settings, and declining falls back to manual.
                if (((RadioButton) view).isChecked() && mSelectionType != AUTO_SELECTION) {
                    mSelectionType = AUTO_SELECTION;
                    setAutoManualSelection();
                    if(!Utils.checkIfAlreadyHavePermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)){
                      showAlertDialog();
                    }
                }
                break;
            case R.id.FS_manual_selection_rdb:
                // Any non-auto type counts as manual, so this acts only when coming from auto.
                if (((RadioButton) view).isChecked() && mSelectionType == AUTO_SELECTION) {
                    mSelectionType = MANUAL_SELECTION;
                    setAutoManualSelection();
                }
                break;
            case R.id.FS_add_new_sim_btn:
                 mListener.addNewSim();
                break;
            case R.id.FS_app_version_btn:
                showSupportDebugDialog();
                break;
            case R.id.FS_country_cly:
                // The current country code is passed so the dialog can show it as chosen, or empty
                // when nothing is selected. The boolean is false for the country list and true for
                // the region list. Picks come back through onCountrySelected or onRegionSelected.
                if(getContext() !=null)
                new CountryDropDownDialog<>(getContext()
                        , getDifferentCountries(), this,false,
                                mSelectedAccessCountry != null ? mSelectedAccessCountry.getCountryCode() : "")
                        .show();
                break;

            case R.id.FS_regions_cly:
                if(getContext() !=null)
                new CountryDropDownDialog<>(getContext()
                        , getSelectedCountryRegions(), this, true,
                                mSelectedAccessCountry != null ? mSelectedAccessCountry.getRegionName() : "")
                        .show();
                break;


        }
    }

    /**
     * Gives the debug dialog the current manual access number. Its send action asks the activity
     * to send logs.
     */
    void showSupportDebugDialog() {
        if(getContext()!=null)
            new SupportDebugInfoDialog(getContext(),AccessNumberManager.getManualAccessNumber(userInfo), ()->
                    mListener.onSendLogsClick()).show();
    }

    /**
     * The message follows mCallerIdMode. CALLER_MODE_ALWAYS formats the number of
     * mSelectedCallerId, which setSelectedForOffline sets when an entry is marked. Any unknown
     * mode gives an empty message.
     */
    private String getAccessNumberMessage() {
        switch (mCallerIdMode) {
            case CallManager.CALLER_MODE_DEFAULT:
                return getDefaultCallerIdMessage();
            case CallManager.CALLER_MODE_SIM:
                return getString(R.string.call_always_send_sim_number);
            case CallManager.CALLER_MODE_NOT_SEND:
                return getString(R.string.call_always_not_send_caller_id);
            case CallManager.CALLER_MODE_ALWAYS:
                return "When making outgoing calls, send " +
                        getFormattedPhoneNumber(mSelectedCallerId.getIso3() , mSelectedCallerId.getCLINumber()) + " as your caller" +
                        " ID";
            default:
                return "";

        }
    }

    /**
     * Builds one paragraph per distinct DID location, using each package's first product. Packages
     * are sorted by location first, and a paragraph is appended only when the location differs
     * from the previous one. Example: locations UK, US, UK sort to UK, UK, US and give two
     * paragraphs, the UK one using the first UK number. The pattern receives the location twice,
     * then the formatted number. A package whose product data throws is skipped. The closing text
     * is always appended.
     */
    private String getDefaultCallerIdMessage() {

        List<PackagesItem> packagesItems = userInfo.getPackages();
        sortPackages(packagesItems);
        StringBuilder message = new StringBuilder();

        final String initText = getString(R.string.call_always_def_pattern);
        String location="", currentLocation;
        for(int i = 0; i< packagesItems.size(); i++){
            try {
                currentLocation =
                        packagesItems.get(i).getProduct().get(0).getDIDLocation();

                String formattedPhoneNumber = getFormattedPhoneNumber(packagesItems.get(i).getProduct().get(0).getDIDLocationISO(),
                                packagesItems.get(i).getProduct().get(0).getDID());


                if(!location.equals(currentLocation)){
                    location = currentLocation;
                    message.append(
                            String.format(initText,
                                    location, location, formattedPhoneNumber) + "\n\n");
                }
            }catch(Exception e){
                Logger.e(e, TAG);
            }
        }
        message.append(getString(R.string.call_always_def_last));
        return message.toString();
    }

    /**
     * Converts the ISO3 code to ISO2 for parsing, then formats the result as "(+code) phone".
     * Example: code 1 and phone 5550100 give "(+1) 5550100".
     */
    private String getFormattedPhoneNumber(String DIDLocationISO, String lDID) {
        String iso2= IsoUtils.iso3ToIso2(DIDLocationISO);
        PhoneStruct phoneStruct = PhoneUtils.parseNumber(iso2,lDID);
        return "(+"+phoneStruct.getCode()+")" + " "+phoneStruct.getPhone();
    }

    /**
     * When reading a location throws, the comparator returns 0, so such packages count as equal to
     * every other package.
     */
    private void sortPackages(List<PackagesItem> packagesItems) {
        Collections.sort(packagesItems, (o1, o2) -> {
            try {
                return o1.getProduct().get(0).getDIDLocation().compareTo(
                        o2.getProduct().get(0).getDIDLocation());
            }catch(Exception e){
                return 0;
            }
        });
    }


    /**
     * Passes -1 for the title and the negative button, while the question text and the OK button
     * get string resources.
     */
    private void showResetSuccessDialog() {

        QuestionDialog dialog = getResetSuccessDialog(getContext());
        dialog.setTitleResId(-1);
        dialog.setQuestionResId(R.string.reset_auth_success);
        dialog.setPositiveButtonResId(R.string.ok);
        dialog.setNegativeButtonResId(-1);
        dialog.show();
    }

    /**
     * Only the positive action does anything, and it asks the activity to return to the main
     * screen.
     */
    private QuestionDialog getResetSuccessDialog(Context context) {
       return
                new QuestionDialog(context, new QuestionDialog.QuestionDialogListener() {
                    @Override
                    public void onQuestionDialogPositiveClicked() {
                        mListener.returnToMainActivity();
                    }

                    @Override
                    public void onQuestionDialogNegativeClicked() { }
                });
    }

    /**
     * Choosing the language already selected does nothing. Any other choice opens the restart
     * dialog, and the language is applied only when the user confirms there.
     */
    private void showLanguageDialog() {
        if(getContext()!=null) {
            new LanguageDropDownDialog(getContext(), LanguageHelper.getAllLanguage(getContext())
        ,LanguageHelper.getDefaultLanguage().getCountryISO3()
            ,selectedLanguage -> {
                if (PreferencesManager.getInstance().getSelectedLanguage().equals(selectedLanguage))
                    return;

                showAppRestartDialog(selectedLanguage);
                    })
                .show();
        }
    }

    /**
     * The empty callback means closing the dialog triggers nothing else.
     */
    private void showInfoDialog(String title, String message) {
        if(getContext()!=null) {
            new InfoDialog(getContext(),
                    title, message, () -> {
            }).show();
        }

    }

    /**
     * The dialog returns the chosen position. Every entry's offline flag is rewritten so only that
     * position is marked, and the flag and text are refreshed. The mode is then derived by
     * position, as in setSelectedCallerIdMode, and only CALLER_MODE_ALWAYS carries a phone number.
     * Example: with 6 entries, position 2 gives ALWAYS with entry 2's number, position 4 gives
     * SIM, and position 5 gives NOT_SEND. Nothing is sent until Save.
     */
    private void showCallerIdDialog() {
        new CallerIdDialog(callerIdPos -> {
            mCallerIdPos= callerIdPos;
            for (int i = 0; i < editableCallerIds.size(); i++) {
                editableCallerIds.get(i).setSelectedForOffline(i == callerIdPos);
            }
            setSelectedForOffline();
            if(callerIdPos==0){
                mCallerIdMode= CallManager.CALLER_MODE_DEFAULT;
                mCallerIdPhone="";
            }else{
                if (callerIdPos==editableCallerIds.size()-1){
                    mCallerIdMode=CallManager.CALLER_MODE_NOT_SEND;
                    mCallerIdPhone="";
                }else{
                    if(callerIdPos== editableCallerIds.size()-2 ){
                        mCallerIdMode=CallManager.CALLER_MODE_SIM;
                        mCallerIdPhone="";
                    }else{
                        mCallerIdMode=CallManager.CALLER_MODE_ALWAYS;
                        mCallerIdPhone= editableCallerIds.get(callerIdPos).getCLINumber();
                    }
                }
            }
        }, editableCallerIds, true).show(getParentFragmentManager(), null);
    }

    /**
     * Sends the literal reason "reset" and adapts the completion listener to the manager's
     * callback.
     */
    private void resetAuthorizedNumber(OnCompletionListener onCompletionListener) {
        String message = "reset";
        AuthNumberManager.resetAuthNumber(message, onCompletionListener::onCompletion);
    }

    /**
     * Clears mPopBackStack so the activity's back handling runs the unsaved-change check in
     * onBackPressed.
     */
    private void backPressed() {
        mPopBackStack = false;
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    /**
     * All four checks run before any request starts, each raising mAsyncCount for a change. The
     * counter therefore holds the full total before the first completion lowers it, and an early
     * completion cannot end the save too soon. With no changes the save ends at once without the
     * saved toast. DTMF and the offline caller ID are skipped while offline.
     */
    private void saveSettings(OnCompletionListener onCompletionListener) {
        initSaving();
        boolean isConnection = NetUtils.isNetworkAvailable(getContext());
        boolean isOfflineCallerIdChanged = isSaveOfflineCallerIdNeeded(isConnection);
        boolean isDTMFChanged = isSaveDTMFNeeded(isConnection);
        boolean isAccessNumberChange = isSaveAccessNumberNeeded();
        boolean isAuthNumberChange = isSaveAuthNumberNeeded();

        if (mAsyncCount == 0) {  //No updates needed
            endSaving(onCompletionListener, false);
            return;
        }

        // The callback lowers the pending count. When the count reaches zero, endSaving shows the
        // toast and runs the completion.
        if (isOfflineCallerIdChanged)
            mListener.updateOfflineCallerId(mCallerIdMode,mCallerIdPhone, mCallerIdPos, () -> endSavingIfFinished(onCompletionListener));



        if (isDTMFChanged)
            saveDTMF(onCompletionListener);

        if (isAccessNumberChange)
            saveAccessNumber(onCompletionListener);

        if (isAuthNumberChange)
            saveAuthNumber(onCompletionListener);
    }

    private void saveAuthNumber(OnCompletionListener onCompletionListener) {
        // substring(1) drops the "+" added for display. The pending count is lowered right after
        // the call, without waiting for a result from the activity.
        mListener.saveAuthNumber(mSimNumberTxv.getText().toString().substring(1) ,null);
        endSavingIfFinished(onCompletionListener);
    }

    /**
     * Offline this returns false and does not count the change, which matches saveSettings sending
     * nothing offline.
     */
    private boolean isSaveDTMFNeeded(boolean isConnection) {
        if(!isConnection)
            return false;
        boolean isDTMFChanged = false;
        if (mSelectedDTMF != mOriginalDTMF) {
            isDTMFChanged = true;
            mAsyncCount++;
        }
        return isDTMFChanged;
    }

    private void saveDTMF(OnCompletionListener onCompletionListener){

            // On completion the baseline becomes the new value, so a later back press does not
            // report the change again.
            mListener.updateDTMF(mSelectedDTMF, () ->{
                mOriginalDTMF= mSelectedDTMF;
                endSavingIfFinished(onCompletionListener);
                });
    }



    // Don't save access number if the access number is overridden,
    // or if neither the selection type nor the selected access number has changed
    private boolean isSaveAccessNumberNeeded() {
        if (userInfo.getCustomAccessNumber().getAccessNumberOverrideType() == 1)
            return false;

        // The stored selection type is compared as well, so switching between auto and manual
        // alone causes a save even when the country stays the same.
        int selectionTypePreference = Integer.parseInt(AccessNumberManager.getAccessNumberSelectionType(userInfo));
        if (selectionTypePreference == mSelectionType && !isAccessNumberChanged()) {
            return false;
        }
        mAsyncCount++;
        return true;
    }

    /**
     * Both null means unchanged, and an original of null with a selection means changed. Otherwise
     * the selection counts as unchanged only when both the country code and the region name match.
     * Example: original (US, East) and selected (US, West) give true.
     */
    private boolean isAccessNumberChanged() {
        if (mOriginalAccessCountry == null && mSelectedAccessCountry != null)
            return true;
        if (mOriginalAccessCountry == null && mSelectedAccessCountry == null)
            return false;
        
        return !(mOriginalAccessCountry.getCountryCode().contentEquals(mSelectedAccessCountry.getCountryCode())
                && mOriginalAccessCountry.getRegionName().contentEquals(mSelectedAccessCountry.getRegionName()));
    }

    /**
     * Empty text means there is no number to save. Otherwise the displayed number, which includes
     * its "+", is compared with mOriginalAuthNumber in the same format.
     */
    private boolean isSaveAuthNumberNeeded() {
        if (mSimNumberTxv.getText().toString().isEmpty())
            return false;

        boolean isAuthNumberChanged = false;
        if (!mSimNumberTxv.getText().toString().equals(mOriginalAuthNumber)) {
            isAuthNumberChanged = true;
            mAsyncCount++;
        }
        return isAuthNumberChanged;
    }

    /**
     * Always hides the progress bar, re-enables Save and runs the completion. The saved toast
     * appears only when at least one request was made.
     */
    private void endSaving(OnCompletionListener onCompletionListener, boolean wereChangesMade) {
        mListener.hideProgressBar();
        mSaveBtn.setEnabled(true);
        if (wereChangesMade) {
            Toast.makeText(getContext(), R.string.changes_have_been_saved, Toast.LENGTH_SHORT).show();
        }
        onCompletionListener.onCompletion();
    }

    private boolean isSaveOfflineCallerIdNeeded(boolean isConnection) {
        if(!isConnection)
            return false;
        boolean isOfflineCallerIdChanged = false;
        // A list with no entry marked for offline (-1) is compared like any other, so a save sends
        // a caller ID only when the user changed it.
        int originalSelectedOffline = getSelectedForOffline(originalCallerIds);
        if (originalSelectedOffline != getSelectedForOffline(editableCallerIds)) {
            isOfflineCallerIdChanged = true;
            mAsyncCount++;
        }
        return isOfflineCallerIdChanged;
    }

    /**
     * Resets the counter before the checks raise it. Save is disabled so a second tap cannot start
     * overlapping saves while requests are pending.
     */
    private void initSaving() {
        LoggerUtils.logBeforeRequest("Settings ", "(one or many) save request(s)", getContext());
        mListener.showProgressBar();
        mAsyncCount = 0;
        mSaveBtn.setEnabled(false);
    }

    /**
     * Manual mode uses the selected country's number, and manual mode without a selection sends an
     * empty string. Auto mode asks AccessNumberManager for a number, using GPS only when the
     * activity exists and GPS is on. If that throws, this request counts as finished and nothing
     * is stored.
     */
    private void saveAccessNumber(OnCompletionListener onCompletionListener) {
        String accessNumber = "";

        if (mSelectionType == MANUAL_SELECTION && mSelectedAccessCountry != null ) {
            accessNumber = mSelectedAccessCountry.getAccessNumber();
        } else if (mSelectionType == AUTO_SELECTION) {
            try {
                accessNumber = AccessNumberManager.getAutoAccessNumber((getActivity() != null && Utils.isGpsEnabled(getActivity())) , mCountries );
            }catch(Exception e){
                Logger.e(e,TAG+".saveAccessNumber() failed");
                endSavingIfFinished(onCompletionListener);
                return;
            }

        }

        // The choice is written to preferences and the local user info before the request, with
        // PREFS_NEED_UPDATE_ACCESS_NUMBER set. Offline, the request is skipped but the count still
        // drops.
        tempUpdateUserInfo(accessNumber, mSelectionType);

        LoggerUtils.logBeforeRequest("Settings ", "SetAccountCustomAccessNumber" , getContext());

        if(NetUtils.isNetworkAvailable(getContext())) {
                mListener.updateAccessNumber(mSelectionType, accessNumber,
                        mCountries, () -> endSavingIfFinished(onCompletionListener));
        }else{
            endSavingIfFinished(onCompletionListener);
        }
    }



    /**
     * The positive button opens this app's system settings page so the user can grant location
     * access, and the result comes back to onActivityResult. The negative button reverts to manual
     * selection.
     */
    private void showAlertDialog() {

        QuestionDialog dialog = new QuestionDialog(getContext(), new QuestionDialog.QuestionDialogListener() {
            @Override
            public void onQuestionDialogPositiveClicked() {
                if(getContext()!=null){
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getContext().getPackageName(), null);
                    intent.setData(uri);
                    startActivityForResult( intent, RESULT_FOR_LOCATION_PERMISSION);
                }
            }

            @Override
            public void onQuestionDialogNegativeClicked() {
                mSelectionType = MANUAL_SELECTION;
                setAutoManualSelection();
            }
        });
        dialog.setTitleResId(R.string.alert_nogps_title);
        dialog.setQuestionResId(R.string.location_rationale);
        dialog.setPositiveButtonResId(R.string.open_location_settings);
        dialog.setNegativeButtonResId(R.string.cancel);
        dialog.show();
    }


    /**
     * Each completion lowers the count by one, and only the call that reaches zero ends the save,
     * so callbacks may arrive in any order. Example: three changes set the count to 3, and the
     * third completion calls endSaving.
     */
    private void endSavingIfFinished(OnCompletionListener onCompletionListener) {
        mAsyncCount--;
        if (mAsyncCount == 0) {
            endSaving(onCompletionListener, true);
        }
    }

    /**
     * Updates the in-memory userInfo and the temporary preference keys with the new number and
     * type as a string, then writes userInfo to the local database when a context is available.
     */
    private void tempUpdateUserInfo(String accessNumber, int selectionType) {
        PreferencesManager preferencesManager = PreferencesManager.getInstance();
        userInfo.getCustomAccessNumber().setCurrentAccessNumber(accessNumber);
        preferencesManager.save("PREFS_ACCESS_NUMBER_TEMP", accessNumber);
        userInfo.getCustomAccessNumber().setAccessNumberSelectionType(selectionType);
        preferencesManager.save("PREFS_ACCESS_NUMBER_SELECTION_TEMP", "" + selectionType);
        preferencesManager.save("PREFS_NEED_UPDATE_ACCESS_NUMBER", true);
        if (getContext() != null)
           new UserInfoRepository((Application) (getContext().getApplicationContext())).insertUserInfo(userInfo);
    }


    /**
     * Returns the index of the first entry marked for offline, or -1 when none is marked.
     */
    private int getSelectedForOffline(ArrayList<AvailableCallerId> availableCallerIds) {
        for (int i = 0; i < availableCallerIds.size(); i++) {
            AvailableCallerId availableCallerId = availableCallerIds.get(i);
            if (availableCallerId.isSelectedForOffline()) {
                return i;
            }
        }
        return -1;
    }


    /**
     * The parameter carries a country code, since the dropdown lists entries from
     * getDifferentCountries. The first entry with that code becomes the selection, so picking a
     * country selects its first region in mCountries order. An unknown code leaves the selection
     * unchanged.
     */
    @Override
    public void onCountrySelected(String selectedCountryName) {
        for (AccessCountry accessCountry:mCountries) {
                if(accessCountry.getCountryCode().contentEquals(selectedCountryName)){
                    mSelectedAccessCountry=accessCountry;
                    setSelectedCountryAndRegion();
                    break;
            }
        }
    }

    @Override
    public void onRegionSelected(String countryCode , String region) {
        for (AccessCountry accessCountry:mCountries) {
            if(accessCountry.getCountryCode().contentEquals(countryCode)
                    && accessCountry.getRegionName().contentEquals(region)){
                mSelectedAccessCountry=accessCountry;
                setSelectedCountryAndRegion();
                break;
            }
        }
    }

    /**
     * Confirming saves the language when the activity exists, then restarts the app.
     */
    private void showAppRestartDialog(String selectedLanguage) {
        if(getContext()!=null) {

            new InfoDialog(getContext(), getString(R.string.restart_application) ,
                  getString(R.string.restart_massage)
                    ,
                    () -> {
                        if (getActivity() != null) {
                            LanguageHelper.setLanguage(getActivity().getBaseContext(), selectedLanguage);
                        }
                        Utils.restartApp(getActivity());
                    }).show();

        }
    }


    /**
     * Fails at once if the host does not implement SettingsFragmentListener. The reference is
     * cleared in onDetach.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            mListener = (SettingsFragmentListener) context;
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
     * Sets mPopBackStack before asking the activity to go back, so onBackPressed returns false and
     * the fragment leaves without the save prompt.
     */
    public void popBack() {
        mPopBackStack = true;
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    /**
     * Popup mode is applied at once, while tone dialing is only recorded in mSelectedDTMF until
     * Save.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        switch (compoundButton.getId()) {
            case R.id.FMNS_popup_switch:
                savePopupMode(b);
                break;
            case R.id.FS_tone_dialing_swb:
                mSelectedDTMF= b;
                break;
        }
    }

    /**
     * Turning popup mode on is handed to the activity, while turning it off writes the preference
     * directly.
     */
    private void savePopupMode(boolean b) {
        if (b) {
            mListener.savePopupMode(true);
        } else {
            PreferencesManager.getInstance().setPopupMode(false);
        }
    }

    /**
     * The hosting activity implements this. The update methods take a completion listener that the
     * activity calls when its request ends, and that call lowers the pending save count.
     */
    public interface SettingsFragmentListener {
        void returnToMainActivity();

        void addNewSim();

        void hideProgressBar();

        void showProgressBar();

        void saveAuthNumber(String authNumber, QuestionDialog.QuestionDialogListener listener);

        void savePopupMode(boolean popupMode);

        void updateOfflineCallerId(int callerIdSelection, String phone, int pos, OnCompletionListener listener);

        void updateAccessNumber(int accessNumberSelectionType, String accessNumber, List<AccessCountry> countries, OnCompletionListener listener);

        void updateDTMF(boolean alwaysUseDTMF , OnCompletionListener  onCompletionListener );

        void onSendLogsClick();

        void onManualResult( int result);
    }


    /**
     * Replaces the contents rather than the reference, so the list object given to the spinner
     * adapter stays the same. It also updates the arrow and whether the row can be tapped.
     */
    public void setAuthNumbers(ArrayList<AuthNumber> authNumbers){
        this.authNumbers.clear();
        this.authNumbers.addAll(authNumbers);
        mSimArrowImv.setVisibility((authNumbers!=null && authNumbers.size()>0)?View.VISIBLE: View.GONE);
        mSimCly.setEnabled(authNumbers!=null && authNumbers.size()>0);
    }



    /**
     * Returning true consumes the back press. When a save is needed, it asks whether to save
     * first. With nothing to save in the manual-only flow, it reports the selection type to the
     * activity instead of leaving. The checks short-circuit at the first change and raise
     * mAsyncCount as a side effect, which initSaving resets before the next save.
     */
    @Override
    public boolean onBackPressed() {
        if (!mPopBackStack) {
            if(getContext()!=null) {
                if (isSaveAccessNumberNeeded() || isSaveAuthNumberNeeded()
                        || isSaveDTMFNeeded(NetUtils.isNetworkAvailable(getContext()))
                        || isSaveOfflineCallerIdNeeded(NetUtils.isNetworkAvailable(getContext()))) {

                    QuestionDialog dialog = getSaveDialog(getContext());
                    dialog.setTitleResId(R.string.save_changes);
                    dialog.setQuestionResId(R.string.you_are_about_to_leave_without_saving);
                    dialog.setPositiveButtonResId(R.string.yes);
                    dialog.setNegativeButtonResId(R.string.no);
                    dialog.show();
                    return true;
                } else {
                    if (onlyForManual) {
                        mListener.onManualResult( mSelectionType );
                        return true;
                    }
                }
            }
        }
        return false;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the return from the app settings page opened for location permission is handled
        // here.
        if(requestCode==RESULT_FOR_LOCATION_PERMISSION){
            onResultForLocationPermission();
        }
    }

    /**
     * With permission granted, it fetches a GPS fix and stores the latitude and longitude as
     * strings. If the fix fails, it starts an IP-based location refresh instead. Without
     * permission, the selection falls back to manual.
     */
    private void onResultForLocationPermission() {
        if(Utils.checkIfAlreadyHavePermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)){
            SpikkoUtils.getInstance().getApi().getUserGpsLocation(getContext(), new OnRequestManagerResponseListener<Location>() {
                @Override
                public void onRequestSucceed(Location location) {
                    PreferencesManager.getInstance().save("PREFS_LAST_GPS_LAT", "" + location.getLatitude());
                    PreferencesManager.getInstance().save("PREFS_LAST_GPS_LON", "" + location.getLongitude());
                }

                @Override
                public void onRequestFailed(SpikkoError error) {
                    CallManager callManager=new CallManager(getContext());
                    callManager.refreshIpLocation(null);
                }
            });
        }else{
            mSelectionType = MANUAL_SELECTION;
            setAutoManualSelection();
        }
    }

    /**
     * Yes saves first, then either reports the selection in the manual-only flow or leaves through
     * popBack. No leaves without saving. The popBack flag keeps the next back press from asking
     * again.
     */
    private QuestionDialog getSaveDialog(Context context) {
       return new QuestionDialog(context, new QuestionDialog.QuestionDialogListener() {
            @Override
            public void onQuestionDialogPositiveClicked() {
                saveSettings(() -> {
                    if (onlyForManual) {
                        mListener.onManualResult(mSelectionType);
                    } else {
                        popBack();
                    }
                });
            }

            @Override
            public void onQuestionDialogNegativeClicked() {
                popBack();
            }
        });
    }


    /**
     * The null check covers calls made before the view exists. When the switch was on, unchecking
     * it reaches onCheckedChanged, which stores popup mode as off.
     */
    public void changePopupButton() {
        if(mPopupSwitch!=null)
            mPopupSwitch.setChecked(false);
    }
}
