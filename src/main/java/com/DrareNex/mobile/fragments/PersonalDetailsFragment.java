/*
 * Lets the user edit their profile (full name, email, password and home country) and sends the
 * changes to the server. onCreate takes the user info from the arguments or from the view model
 * and starts a background load of cached destinations. onCreateView binds the views, fills them,
 * loads the country list from the network or the database, and disables editing while offline. On
 * save, formIsValid runs first, then save counts the pending requests in mAsyncCount and fires the
 * details request and/or the country request; each callback goes through endSavingIfFinished until
 * the last one reports. On back, a dialog asks to save when changes are pending, and mPopBackStack
 * lets the follow-up back press through.
 */
package com.DrareNex.mobile.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.DrareNex.mobile.R;
import com.DrareNex.mobile.dialogs.CountryDropDownDialog;
import com.DrareNex.mobile.dialogs.InfoDialog;
import com.DrareNex.mobile.dialogs.QuestionDialog;
import com.DrareNex.mobile.dialogs.ReloadDialog;
import com.DrareNex.mobile.interfaces.IOnBackPressed;
import com.DrareNex.mobile.interfaces.RequestListener;
import com.DrareNex.mobile.utils.ColorUtils;
import com.DrareNex.mobile.utils.FlagUtils;
import com.DrareNex.mobile.utils.KeyboardUtils;
import com.DrareNex.mobile.utils.LanguageHelper;
import com.DrareNex.mobile.utils.OfflineUtils;
import com.DrareNex.mobile.utils.Utils;
import com.DrareNex.mobile.viewModels.UserInfoViewModel;
import com.drarenex.spikko_sdk.Api;
import com.drarenex.spikko_sdk.NetUtils;
import com.drarenex.spikko_sdk.SpikkoUtils;
import com.drarenex.spikko_sdk.api.OnRequestManagerResponseListener;
import com.drarenex.spikko_sdk.api.PreferencesManager;
import com.drarenex.spikko_sdk.api.models.AccessCountry;
import com.drarenex.spikko_sdk.api.models.SpikkoError;
import com.drarenex.spikko_sdk.api.models.SupportedDest;
import com.drarenex.spikko_sdk.api.models.UpdateUserDetails;
import com.drarenex.spikko_sdk.api.models.login.LoginRequest;
import com.drarenex.spikko_sdk.api.models.user.UserInfo;
import com.drarenex.spikko_sdk.room_database_components.access_numbers.AccessNumbersViewModel;
import com.drarenex.spikko_sdk.room_database_components.sms_message.SMSMessageViewModel;
import com.drarenex.spikko_sdk.room_database_components.supported_countries.DestinationRepository;
import com.drarenex.spikko_sdk.room_database_components.user_info.UserInfoRepository;
import com.drarenex.spikko_sdk.utils.ConnectionStateMonitor;
import com.drarenex.spikko_sdk.utils.IsoUtils;
import com.drarenex.spikko_sdk.utils.logger.LoggerUtils;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Receives user info from the view model through onChanged and handles every button through
 * onClick. Country picks arrive from the dialog through onCountrySelected. As the back-press hook,
 * it returns true after showing the save dialog and false to let navigation proceed.
 */
public class PersonalDetailsFragment extends Fragment implements Observer<UserInfo>, View.OnClickListener,
        CountryDropDownDialog.CountryDropDownDialogListener, IOnBackPressed {
    private static final String TAG = PersonalDetailsFragment.class.getSimpleName();
    private static final int PASSWORD_MIN_LENGTH = 6;
    private AppCompatEditText name_et;
    private AppCompatEditText mail_et;
    private AppCompatEditText oldPass_et;
    private AppCompatEditText newPass_et;
    private AppCompatEditText confPass_et;
    private AppCompatTextView countryName_tv;
    private AppCompatImageView countryFlag;
    private LinearLayoutCompat countrySpinner;
    private RelativeLayout reloadData;
    private AppCompatButton saveBtn;
    private AppCompatTextView saveTxv;
    /**
     * Written both by the background database load and by the network callback, always inside
     * synchronized(this). mCountriesFetched becomes true once network results arrive, so a slower
     * database read cannot replace them.
     */
    private ArrayList<SupportedDest> mCountries = new ArrayList<>();
    private DestinationRepository repository;
    private boolean mCountriesFetched;
    FrameLayout progressBar;
    /**
     * mOriginalIso3 is the saved home country and mCurrentIso3 is the current selection; when they
     * differ, a country change is pending. A successful country save copies the current value into
     * the original.
     */
    private String mOriginalIso3;
    private String mCurrentIso3;
    private String mCurrentIso2;
    private UserInfoViewModel mUserInfoViewModel;
    /**
     * Number of save requests still outstanding (zero to two), set in save and decremented in
     * endSavingIfFinished. mIsOtherRequestSuccess turns false when a request that is not the last
     * to finish fails.
     */
    private int mAsyncCount;
    private boolean mIsOtherRequestSuccess;

    /**
     * The user info is stored under the "UserInfo" key, which onCreate reads back; it may be
     * omitted, in which case the view model supplies it.
     */
    public static PersonalDetailsFragment newInstance(UserInfo userInfo) {
        final PersonalDetailsFragment fragment = new PersonalDetailsFragment();
        final Bundle args = new Bundle();
        args.putParcelable("UserInfo", userInfo);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Null until it comes from the arguments or from onChanged; updateUI, saveDetails,
     * countryNotSaved and the change checks all dereference it.
     */
    UserInfo userInfo = null;
    private boolean mPopBackStack = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            userInfo = getArguments().getParcelable("UserInfo");
        }
        mUserInfoViewModel = new ViewModelProvider(this).get(UserInfoViewModel.class);
        // Each emission goes to onChanged, which replaces userInfo and refills the fields, so
        // edits in progress are overwritten when new data arrives.
        mUserInfoViewModel.getUserInfo(getContext()).observe(this, this);
        repository = new DestinationRepository(getActivity().getApplication());
        // The database read runs off the main thread. The null view tells loadDestFromDatabase not
        // to touch the progress bar from that thread.
        AsyncTask.execute(() -> loadDestFromDatabase(null));
    }

    /**
     * Copies every cached destination, but keeps it only if the network list has not already been
     * stored. The progress bar is hidden only when a view is passed, which happens on the
     * main-thread fallback paths of loadCountries.
     */
    private void loadDestFromDatabase(View v) {
        ArrayList<SupportedDest> loaded = new ArrayList<>(repository.getAll());
        synchronized (this) {
            if (!mCountriesFetched) mCountries = loaded;
        }
        if (v != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_personal_details, container, false);
        initViews(v);
        // With user info from the arguments the fields are filled at once; otherwise they wait for
        // the activity-scoped view model to emit.
        if (userInfo != null) {
            updateUI();
        } else {
            observeUserInfo();
        }
        configureMainColor(v);
        // Views must already be bound by initViews, because loadCountries shows progressBar
        // immediately.
        loadCountries(v);
        setConnectionStateMonitor();
        initListeners(v);
        return v;
    }

    private void setConnectionStateMonitor() {
        // Observed with the view lifecycle, so it stops when the view is destroyed. The offline
        // dialog appears once per offline period: the flag is set when the dialog is shown and
        // cleared on reconnect.
        new ConnectionStateMonitor(getActivity()).observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean connected) {
                disableViewsOnOffline(connected);

                if (!connected && !OfflineUtils.hasOfflineDialogShown()) {
                    OfflineUtils.showOfflineDialog(getContext());
                    OfflineUtils.setOfflineDialogShown(true);
                }

                if (connected) {
                    OfflineUtils.setOfflineDialogShown(false);
                }
            }
        });
    }

    private void loadCountries(View v) {
        progressBar.setVisibility(View.VISIBLE);
        LoggerUtils.logBeforeRequest("Personal Details ", "GetSupportedDestinations", getContext());
        // && binds tighter than ||, so a request is made whenever the list is null or empty, even
        // offline. The update flag triggers a refetch only when the network is available.
        // Otherwise the database copy is used.
        if (mCountries == null || mCountries.size() == 0 ||
                PreferencesManager.getInstance().getBoolean("PREFS_NEED_COUNTRY_UPDATE")
                        && NetUtils.isNetworkAvailable(getContext())) {
            SpikkoUtils.getInstance().getApi().getSupportedDestinations(new OnRequestManagerResponseListener<List<SupportedDest>>() {
                @Override
                public void onRequestSucceed(List<SupportedDest> results) {
                    progressBar.setVisibility(View.GONE);
                    synchronized (PersonalDetailsFragment.this) {
                        mCountries = new ArrayList<>(results);
                        mCountriesFetched = true;
                    }
                    // Caches the fresh list and clears the update flag, so the next visit with a
                    // non-empty list reads from the database.
                    repository.insertAll(results);
                    PreferencesManager.getInstance().save("PREFS_NEED_COUNTRY_UPDATE", false);
                }

                @Override
                public void onRequestFailed(SpikkoError error) {
                    if (getContext() != null)
                        Toast.makeText(getContext(), "Something went wrong, Try again later", Toast.LENGTH_SHORT).show();
                    // Falls back to the cached destinations; passing the view also hides the
                    // progress bar.
                    loadDestFromDatabase(v);
                }
            });
        } else {
            Logger.d(TAG + ": mCountries is empty or country update not needed or no network available");
            loadDestFromDatabase(v);
        }
    }

    private void configureMainColor(View v) {
        ColorUtils.getInstance().changeTint((AppCompatImageView) v.findViewById(R.id.FPD_spinner_arrow_image));
        ColorUtils.getInstance().changeTextColor(saveTxv);
    }

    /**
     * Uses the activity-scoped view model, so this fragment shares the user info with other
     * screens of the same activity, observed only while the view exists.
     */
    private void observeUserInfo() {
        if (userInfo == null) {
            new ViewModelProvider(getActivity()).get(UserInfoViewModel.class).getUserInfo(getContext()).observe(getViewLifecycleOwner(), this);
        }
    }

    private void initViews(View v) {
        name_et = v.findViewById(R.id.FPD_name_et);
        mail_et = v.findViewById(R.id.FPD_mail_et);
        oldPass_et = v.findViewById(R.id.FPD_oldPass_et);
        newPass_et = v.findViewById(R.id.FPD_newPass_et);
        confPass_et = v.findViewById(R.id.FPD_confirmPass_et);
        countryFlag = v.findViewById(R.id.FPD_flag);
        countryName_tv = v.findViewById(R.id.FPD_country_name_tv);
        countrySpinner = v.findViewById(R.id.FPD_country_spinner);
        reloadData = v.findViewById(R.id.PD_reload_data_btn);
        saveBtn = v.findViewById(R.id.FPD_save);
        saveTxv = v.findViewById(R.id.FPD_save_txv);
        progressBar = v.findViewById(R.id.FPD_progress);
    }
    /**
     * sets listeners for back button, reload dialog, info dialog, country spinner and save button
     */
    private void initListeners(View v) {
        v.findViewById(R.id.FPD_back_imb).setOnClickListener(this);
        v.findViewById(R.id.PD_country_info_imb).setOnClickListener(this);
        countrySpinner.setOnClickListener(this);
        reloadData.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
    }

    /**
     * Checks form
     * @return If form is valid
     */
    private boolean formIsValid() {
        // A null Editable is treated as empty text for every field.
        String fullName = name_et.getText() != null ? name_et.getText().toString() : "";
        String mail = mail_et.getText() != null ? mail_et.getText().toString() : "";
        String oldPassword = oldPass_et.getText() != null ? oldPass_et.getText().toString() : "";
        String newPassword = newPass_et.getText() != null ? newPass_et.getText().toString() : "";
        String confPassword = confPass_et.getText() != null ? confPass_et.getText().toString() : "";

        // Name must contain at least to words
        if (fullName.trim().split(" ").length < 2) {
            Toast.makeText(getContext(), R.string.error_user_name, Toast.LENGTH_SHORT).show();
            return false;
        }

        // Email must contain valid email
        if (!isValidEmail(mail)) {
            Toast.makeText(getContext(), "Invalid mail address", Toast.LENGTH_SHORT).show();
            return false;
        }

        // The typed old password is checked against the stored credentials only when any password
        // field is filled.
        LoginRequest lr = Api.getUserNameAndPassFromCredentials();
        if (isPasswordBeingChanged() && !oldPassword.equals(lr.getPassword())) {
            Toast.makeText(getContext(), "Wrong Password", Toast.LENGTH_SHORT).show();
            return false;
        }

        // Password must contain 6 chars
        if (isPasswordBeingChanged() && !isValidPassword(newPassword)) {
            Toast.makeText(getContext(), "Password must contain at least " +
                    PASSWORD_MIN_LENGTH + " characters", Toast.LENGTH_SHORT).show();
            return false;
        }

        // Passwords must match
        if (!newPassword.isEmpty() && !newPassword.equals(confPassword)) {
            Toast.makeText(getContext(), "Passwords not match", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * Starts saving changes to server
     * Shows progress bar
     * @param listener Callback
     */
    private void save(RequestListener listener) {
        // initSaving must run first: it resets mAsyncCount to zero and the success flag to true.
        LoggerUtils.logBeforeRequest("Personal Details ", "(one or many) save request(s)", getContext());
        initSaving();

        // detailsNotSaved and countryNotSaved each add one to mAsyncCount when their part needs
        // saving. Both must run before any request starts, because the callbacks decrement that
        // count.
        boolean detailsSaved = detailsNotSaved();
        boolean countrySaved = countryNotSaved();

        // With nothing to save, it ends at once with success and no toast.
        if (mAsyncCount == 0) {
            endSaving(listener, true, false);
        } else {
            if (detailsSaved) saveDetails(listener);
            if (countrySaved) saveCountry(listener);
        }
    }

    private void saveCountry(RequestListener listener) {
        // Preferences get the new country before the request is sent, so they hold it whether or
        // not the server accepts it.
        String mCurrentIso2 = IsoUtils.iso3ToIso2(mCurrentIso3);
        PreferencesManager.getInstance().save("PREFS_PROFILE_SELECTED_ISO2", mCurrentIso2);
        PreferencesManager.getInstance().save("PREFS_PROFILE_SELECTED_ISO3", mCurrentIso3);
        SpikkoUtils.getInstance().getApi().setUserHomeCountry(mCurrentIso2, new OnRequestManagerResponseListener<Void>() {
            @Override
            public void onRequestSucceed(Void results) {
                // Making the selection the saved value stops changeNotSaved and countryNotSaved
                // from reporting it again.
                mOriginalIso3 = mCurrentIso3;
                endSavingIfFinished(listener, true);
            }

            @Override
            public void onRequestFailed(SpikkoError error) {
                endSavingIfFinished(listener, false);
            }
        });
    }

    /**
     * Checks if both requests called. Then check the responses.
     * Finally sends the result to the listener
     * @param listener Callback
     * @param result Latest request result
     */
    private void endSavingIfFinished (RequestListener listener, boolean result) {
        // With two requests where the first fails, the count drops to 1 and the flag becomes
        // false; when the second succeeds, the count is 0 and endSaving gets true && false, so
        // failure is reported. With one request, the count goes from 1 to 0 and its own result
        // decides.
        mAsyncCount--;
        if (mAsyncCount > 0) {
            if (!result) {
                mIsOtherRequestSuccess = false;
            }
        } else {
            endSaving(listener, result && mIsOtherRequestSuccess, true);
        }
    }

    /**
     * Sends request to server to update details
     * When finished sends the result to the listener
     * @param listener Callback
     */
    private void saveDetails(RequestListener listener) {
        // The username and the email field are always sent. Name parts are set only when the name
        // changed, and the password only when a password field is filled.
        UpdateUserDetails updateUserDetails = new UpdateUserDetails();
        updateUserDetails.setUserName(userInfo.getUserName());
        updateUserDetails.setEmailAddress(Objects.requireNonNull(mail_et.getText()).toString());

        if (isNameChanged()) {
            setName(updateUserDetails);
        }
        if (isPasswordBeingChanged() && newPass_et.getText() != null) {
            updateUserDetails.setPassword(newPass_et.getText().toString());
            // The password fields are cleared as soon as the new password is copied into the
            // request, before the server answers.
            resetTextFields();
        }

        updateDetailsAndFinish(listener, updateUserDetails);
    }

    private void resetTextFields() {
        oldPass_et.setText("");
        newPass_et.setText("");
        confPass_et.setText("");
    }

    private void updateDetailsAndFinish(RequestListener listener, UpdateUserDetails updateUserDetails) {
        SpikkoUtils.getInstance().getApi().updateUserDetails(updateUserDetails, new OnRequestManagerResponseListener<Void>() {
            @Override
            public void onRequestSucceed(Void results) {
                endSavingIfFinished(listener, true);
                // Reloads the user info after a successful update; onChanged then refills the
                // fields from the new data.
                mUserInfoViewModel.refreshData(getContext());
            }

            @Override
            public void onRequestFailed(SpikkoError error) {
                endSavingIfFinished(listener, false);
            }
        });
    }

    /**
     * Updates first and last name inside request model
     * @param updateUserDetails Model
     */
    private void setName(UpdateUserDetails updateUserDetails) {
        String editableFullName = getEditableFullName();
        // The name has already been collapsed to single spaces, and formIsValid requires two or
        // more words, so index 1 exists. The first word is the first name and the rest is the
        // last name: "Ann Marie Smith" gives first "Ann" and last "Marie Smith".
        String[] nameParts = editableFullName.split(" ", 2);
        updateUserDetails.setFirstName(nameParts[0]);
        updateUserDetails.setLastName(nameParts[1]);
    }

    /**
     *
     * @param listener callback
     * @param isSucceeded identifier of action
     * @param showToast if to show toast
     */
    private void endSaving(RequestListener listener, boolean isSucceeded, boolean showToast) {
        // Reached once per save. It re-enables the save button disabled in initSaving. showToast
        // is false only on the nothing-to-save path.
        progressBar.setVisibility(View.GONE);
        saveBtn.setEnabled(true);
        if (showToast) {
            int id = isSucceeded ? R.string.changes_have_been_saved : R.string.changes_could_not_be_saved;
            Toast.makeText(getContext(), id, Toast.LENGTH_SHORT).show();
        }
        if (isSucceeded) {
            listener.onSuccess(null);
        } else {
            listener.onFailure();
        }
    }

    /**
     * Checks if one of user details is changed
     * @return Are details still needs to be saved
     */
    private boolean detailsNotSaved() {
        // Increments mAsyncCount as a side effect, so it must be called only once per save.
        if (areDetailsChanged()) {
            mAsyncCount++;
            return true;
        }
        return false;
    }

    /**
     * True when the name or email differs from the stored values, or when any password field has
     * text.
     */
    private boolean areDetailsChanged() {
        if (isNameChanged()) {
            return true;
        } else if (isEmailChanged()) {
            return true;
        } else {
            return isPasswordBeingChanged();
        }
    }

    private void initSaving() {
        if (getActivity() != null) KeyboardUtils.hideKeyboard(getActivity());
        saveBtn.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        mAsyncCount = 0;
        mIsOtherRequestSuccess = true;
    }

    /**
     * Checks if country is changed
     * @return Is country still needs to be saved
     */
    private boolean countryNotSaved() {
        // A request is counted when the selection changed, or when the stored user has no home
        // country even though the selection is unchanged. For example, original "GBR", current
        // "GBR" and an empty home country still sends a request.
        if (mOriginalIso3.contentEquals(mCurrentIso3) &&
                userInfo.getHomeCountry() != null &&
                !userInfo.getHomeCountry().isEmpty()) {
            return false;
        } else {
            mAsyncCount++;
            return true;
        }
    }

    private boolean isValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        } else {
            // Requires the whole text to match Android's email pattern, not just part of it.
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    private boolean isValidPassword(String target) {
        return target != null && target.length() >= PASSWORD_MIN_LENGTH;
    }

    @Override
    public void onChanged(UserInfo ui) {
        userInfo = ui;
        updateUI();
    }

    /**
     * The email field shows userName, which isEmailChanged compares against. Countries come from
     * the stored ISO codes. When the stored ISO2 is empty, they are derived from the device and
     * saved.
     */
    private void updateUI() {
        //set name
        String fullName = getOriginalFullName();
        name_et.setText(fullName);
        mail_et.setText(userInfo.getUserName());
        mCurrentIso3 = mOriginalIso3 = PreferencesManager.getInstance().getString("PREFS_PROFILE_SELECTED_ISO3");
        mCurrentIso2 = PreferencesManager.getInstance().getString("PREFS_PROFILE_SELECTED_ISO2");
        if (mCurrentIso2.equals("")) {
            getProfileIso2AndIso3();
        }
        countryFlag.setImageResource(FlagUtils.getFlagByCountryName(getContext(), mOriginalIso3));
        // Builds the country name in the app's default language; for example, language "en" and
        // ISO2 "FR" give "France".
        Locale locale = new Locale(LanguageHelper.getDefaultIsoLanguage(), mCurrentIso2);
        countryName_tv.setText(locale.getDisplayCountry());
    }

    /**
     * Disabled fields are also made non-focusable, and the flag is dimmed to half opacity while
     * offline.
     */
    private void disableViewsOnOffline(boolean connected) {
        if (connected) {
            enable_et(name_et, true);
            enable_et(mail_et, true);
            enable_et(oldPass_et, true);
            enable_et(newPass_et, true);
            enable_et(confPass_et, true);
            countryFlag.setAlpha(1f);
            countrySpinner.setEnabled(true);
        } else {
            enable_et(name_et, false);
            enable_et(mail_et, false);
            enable_et(oldPass_et, false);
            enable_et(newPass_et, false);
            enable_et(confPass_et, false);
            countryFlag.setAlpha(0.5f);
            countrySpinner.setEnabled(false);
        }
    }

    private void enable_et(AppCompatEditText et, Boolean enable) {
        et.setEnabled(enable);
        et.setFocusable(enable);
    }

    /**
     * TelephonyManager returns two-letter country codes despite the variable name. The source is
     * tried in order: SIM, then network, then the configuration locale. For example, "fr" gives
     * Locale country "FR", ISO3 "FRA". The results are saved so the next updateUI skips this
     * lookup.
     */
    private void getProfileIso2AndIso3() {
        TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        String iso3 = tm.getSimCountryIso();
        if (iso3 == null || iso3.isEmpty()) {
            iso3 = tm.getNetworkCountryIso();
        }
        Locale locale;
        if (iso3 == null || iso3.isEmpty()) {
            locale = getResources().getConfiguration().locale;
        } else {
            locale = new Locale("", iso3);
        }
        mCurrentIso3 = mOriginalIso3 = locale.getISO3Country();
        mCurrentIso2 = locale.getCountry();
        PreferencesManager.getInstance().save("PREFS_PROFILE_SELECTED_ISO3", mOriginalIso3);
        PreferencesManager.getInstance().save("PREFS_PROFILE_SELECTED_ISO2", mCurrentIso2);
    }

    @Override
    public void onClick(View v) {
        // Each clickable view set in initListeners maps to one case here. The save case runs only
        // when the form validates.
        switch (v.getId()) {
            case R.id.FPD_back_imb:
                backPressed();
                break;
            case R.id.PD_country_info_imb:
                showAccessNumberInfo();
                break;
            case R.id.FPD_country_spinner:
                if (getContext() != null) {
                    // The dialog gets the current list and selection; the pick comes back through
                    // onCountrySelected.
                    CountryDropDownDialog countryDropDownDialog = new CountryDropDownDialog(
                            getContext(), mCountries, this, false, mCurrentIso3);
                    countryDropDownDialog.show();
                }
                break;
            case R.id.PD_reload_data_btn:
                showReloadDialog();
                break;
            case R.id.FPD_save:
                if (formIsValid()) {
                    saveAndContinue();
                }
            default:
                break;
        }
    }

    private void showAccessNumberInfo() {
        if (getContext() != null) {
            InfoDialog infoDialog = new InfoDialog(getContext(),
                    getResources().getString(R.string.origin_country),
                    getResources().getString(R.string.alert_please_select_origin_country_content),
                    () -> {
                    });
            infoDialog.show();
        }
    }

    private void showReloadDialog() {
        if (getContext() != null) {
            // Confirming clears the SMS and destination tables first. It then fetches the user
            // info, replaces the stored copy, refreshes the access numbers, and restarts the app.
            // Any failure hides the progress bar and shows a server error, with the tables already
            // cleared.
            ReloadDialog reloadDialog = new ReloadDialog(getContext(), () -> {
                progressBar.setVisibility(View.VISIBLE);
                startDeletingTables();
                getUserInfoAndFinishReload(new RequestListener() {
                    @Override
                    public void onSuccess(Object obj) {
                        progressBar.setVisibility(View.GONE);
                        Utils.restartApp(getActivity());
                    }

                    @Override
                    public void onFailure() {
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(getContext(), R.string.server_error, Toast.LENGTH_SHORT).show();
                    }
                });
            });
            reloadDialog.show();
        }
    }

    /**
     * First step of the reload chain: on success it stores the user and moves on to
     * updateAccessNumber; on failure it ends the chain.
     */
    private void getUserInfoAndFinishReload(RequestListener listener) {
        LoggerUtils.logBeforeRequest("Personal Details ", "GetUserByUserName", getContext());
        SpikkoUtils.getInstance().getApi().getUserInfo(new OnRequestManagerResponseListener<UserInfo>() {
            @Override
            public void onRequestSucceed(UserInfo results) {
                updateUserInfo(results);
                updateAccessNumber(listener);
            }

            @Override
            public void onRequestFailed(SpikkoError error) {
                listener.onFailure();
            }
        });
    }

    private void updateAccessNumber(RequestListener listener) {
        LoggerUtils.logBeforeRequest("Personal Details ", "GetAccessNumberForRegion", getContext());
        // Access numbers are replaced as a whole set via deleteAndInsertAll before success is
        // reported.
        SpikkoUtils.getInstance().getApi().getRemoteAccessNumber(null, new OnRequestManagerResponseListener<ArrayList<AccessCountry>>() {
            @Override
            public void onRequestSucceed(ArrayList<AccessCountry> results) {
                final AccessNumbersViewModel accessNumbersViewModel = new ViewModelProvider(PersonalDetailsFragment.this)
                        .get(AccessNumbersViewModel.class);
                accessNumbersViewModel.deleteAndInsertAll(results);
                listener.onSuccess(null);
            }

            @Override
            public void onRequestFailed(SpikkoError error) {
                listener.onFailure();
            }
        });
    }

    private void updateUserInfo(UserInfo userInfo) {
        if (getActivity() != null) {
            // Replaces all stored user rows with the fetched one.
            new UserInfoRepository(getActivity().getApplication()).deleteAllAndInsert(userInfo);
        }
    }

    private void startDeletingTables() {
        new ViewModelProvider(this).get(SMSMessageViewModel.class).deleteAll();
        if (getActivity() != null) {
            new DestinationRepository(getActivity().getApplication()).deleteAll();
        }
    }

    /**
     * Saves all changes
     */
    private void saveAndContinue() {
        // Both callbacks are empty, so the outcome is shown only by the toast in endSaving.
        save(new RequestListener() {
            @Override
            public void onSuccess(Object obj) {
            }

            @Override
            public void onFailure() {
            }
        });
    }

    private void backPressed() {
        // Clearing the flag makes onBackPressed check for unsaved changes again.
        mPopBackStack = false;
        if (getActivity() != null) getActivity().onBackPressed();
    }

    @Override
    public boolean onBackPressed() {
        // Set by popBack, so the back press that follows a save or discard goes through without
        // asking again.
        if (mPopBackStack) {
            return false;
        }
        // Returning true keeps the fragment on screen while the dialog asks whether to save.
        if (changeNotSaved() && getContext() != null) {
            QuestionDialog saveDialog = getSaveDialog(getContext());
            saveDialog.setTitleResId(R.string.save_changes);
            saveDialog.setQuestionResId(R.string.you_are_about_to_leave_without_saving);
            saveDialog.setPositiveButtonResId(R.string.yes);
            saveDialog.setNegativeButtonResId(R.string.no);
            saveDialog.show();
            return true;
        } else {
            return false;
        }
    }

    private boolean changeNotSaved() {
        // Unlike countryNotSaved, this check has no side effect on mAsyncCount and does not
        // consider an empty home country.
        if (!mOriginalIso3.contentEquals(mCurrentIso3)) {
            return true;
        } else {
            return areDetailsChanged();
        }
    }

    private boolean isPasswordBeingChanged() {
        String oldPassword = oldPass_et.getText() != null ? oldPass_et.getText().toString() : "";
        String newPassword = newPass_et.getText() != null ? newPass_et.getText().toString() : "";
        String confPassword = confPass_et.getText() != null ? confPass_et.getText().toString() : "";
        // Any filled field counts, even when only the confirm field has text.
        return !oldPassword.isEmpty() || !newPassword.isEmpty() ||
                !confPassword.isEmpty();
    }

    private boolean isEmailChanged() {
        String editable = mail_et.getText() != null ? mail_et.getText().toString() : "";
        // Compares the trimmed field with the stored userName, so leading or trailing spaces alone
        // are not a change.
        return !userInfo.getUserName().contentEquals(editable.trim());
    }

    private boolean isNameChanged() {
        return !getOriginalFullName().contentEquals(getEditableFullName());
    }

    private String getEditableFullName() {
        String chars = name_et.getText() != null ? name_et.getText().toString() : "";
        // Collapses runs of spaces only: "  Ann   Smith " becomes "Ann Smith", so it compares
        // equal to the stored "Ann" + " " + "Smith".
        return chars.trim().replaceAll(" +", " ");
    }

    /**
     * Missing name parts are skipped. The result is trimmed, so a lone first name has no trailing space.
     */
    private String getOriginalFullName() {
        // First "Ann" with last null gives "Ann"; first null with last "Smith" gives "Smith".
        String originalFullName = "";
        if (userInfo.getFirstName() != null) {
            originalFullName = userInfo.getFirstName() + " ";
        }
        if (userInfo.getLastName() != null) {
            originalFullName += userInfo.getLastName();
        }
        return originalFullName.trim();
    }

    @NonNull
    private QuestionDialog getSaveDialog(Context context) {
        // Yes validates and saves, leaving the screen only after a successful save; an invalid
        // form shows its toast and stays. No discards the changes and leaves.
        return new QuestionDialog(context, new QuestionDialog.QuestionDialogListener() {
            @Override
            public void onQuestionDialogPositiveClicked() {
                if (formIsValid()) {
                    save(new RequestListener() {
                        @Override
                        public void onSuccess(Object obj) {
                            popBack();
                        }

                        @Override
                        public void onFailure() {
                        }
                    });
                }
            }

            @Override
            public void onQuestionDialogNegativeClicked() {
                popBack();
            }
        });
    }

    private void popBack() {
        // The flag must be set before the activity dispatches the back press, so onBackPressed
        // returns false and navigation proceeds.
        mPopBackStack = true;
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onCountrySelected(String iso3) {
        // Changes only the selection and its display; mOriginalIso3 stays as it was until
        // saveCountry succeeds.
        mCurrentIso3 = iso3;
        mCurrentIso2 = IsoUtils.iso3ToIso2(iso3);
        countryFlag.setImageResource(FlagUtils.getFlagByCountryName(getContext(), iso3));
        Locale locale = new Locale(LanguageHelper.getDefaultIsoLanguage(), mCurrentIso2);
        countryName_tv.setText(locale.getDisplayCountry());
    }

    @Override
    public void onRegionSelected(String iso3, String state) {
    }
}
