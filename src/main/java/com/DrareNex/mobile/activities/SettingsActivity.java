/*
 * Hosts the account settings screen and its authorized-number verification flow, and acts as the
 * callback target for every fragment shown in its one container. One of the static start methods
 * picks the mode through extras that onCreate reads: full settings when user info is passed, or
 * only the phone-input step when the auth-number flag is set. The fragment callbacks here call the
 * remote API, update the shared user info, caller-ID and auth-number lists, and swap fragments.
 * Verification runs phone input, then code entry, then back to settings through the back stack
 * entry named "settings". The activity also drives the draw-over-apps permission for popup mode
 * and the storage permission for mailing exported log files.
 */
package com.DrareNex.mobile.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.DrareNex.mobile.R;
import com.DrareNex.mobile.dialogs.QuestionDialog;
import com.DrareNex.mobile.fragments.SelectCountryFragment;
import com.DrareNex.mobile.fragments.SettingsFragment;
import com.DrareNex.mobile.fragments.Verification_CodeInputFragment;
import com.DrareNex.mobile.fragments.Verification_PhoneInputFragment;
import com.DrareNex.mobile.interfaces.IOnBackPressed;
import com.DrareNex.mobile.interfaces.OnCompletionListener;
import com.DrareNex.mobile.utils.FragmentsUtils;
import com.DrareNex.mobile.utils.LanguageHelper;
import com.DrareNex.mobile.utils.SpikkoFileProvider;
import com.DrareNex.mobile.utils.Utils;
import com.drarenex.spikko_sdk.Api;
import com.drarenex.spikko_sdk.AuthNumberManager;
import com.drarenex.spikko_sdk.CallManager;
import com.drarenex.spikko_sdk.SpikkoUtils;
import com.drarenex.spikko_sdk.api.OnRequestManagerResponseListener;
import com.drarenex.spikko_sdk.api.PreferencesManager;
import com.drarenex.spikko_sdk.api.models.AccessCountry;
import com.drarenex.spikko_sdk.api.models.SpikkoError;
import com.drarenex.spikko_sdk.api.models.login.LoginRequest;
import com.drarenex.spikko_sdk.api.models.user.AuthNumber;
import com.drarenex.spikko_sdk.api.models.user.AvailableCallerId;
import com.drarenex.spikko_sdk.api.models.user.CustomAccessNumber;
import com.drarenex.spikko_sdk.api.models.user.UserInfo;
import com.drarenex.spikko_sdk.utils.IsoUtils;
import com.drarenex.spikko_sdk.utils.PhoneUtils;
import com.drarenex.spikko_sdk.utils.logger.LoggerUtils;
import com.drarenex.spikko_sdk.utils.logger.SpikkoFormatStrategy;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends BaseAppCompatActivity implements SettingsFragment.SettingsFragmentListener,
        Verification_CodeInputFragment.VerificationCodeFragmentListener, Verification_PhoneInputFragment.VerificationPhoneFragmentListener, SelectCountryFragment.SelectCountryFragmentListener
{
    /**
     * Prefixes every log message from this screen.
     */
    private static final String TAG = SettingsActivity.class.getSimpleName();

    /**
     * Intent extra keys shared by the static start methods and onCreate, so each pair of put and
     * get must use the same constant.
     */
    private static final String SET_AUTH_NUMBER = "SET_AUTH_NUMBER";
    private static final String CALLER_ID = "CALLER_ID";
    private static final String AUTH_NUMBERS = "AUTH_NUMBERS";
    private static final String USER_INFO = "USER_INFO";
    private static final String ONLY_FOR_MANUAL_ACCESS_NUMBER = "ONLY_FOR_MANUAL_ACCESS_NUMBER";

    /**
     * Arrives back in onRequestPermissionsResult when storage access is asked for during log
     * sending.
     */
    private static final int REQUEST_CODE_FOR_STORAGE_ACCESS = 800;

    /**
     * The runtime permission request for drawing over other apps, used below API 23. Its result is
     * routed to savePopupMode.
     */
    private static final int POPUP_MODE_PERMISSION_CODE = 2348;

    /**
     * The overlay-settings screen opened on API 23 and up. Its return is handled in
     * onActivityResult.
     */
    private static final int ACTIVITY_POPUP_MODE_PERMISSION_CODE = 8763;

    public static final String SHOW_LOCATION_WARN = "SHOW_LOCATION_WARN";

    private CallManager callManager;

    /**
     * Start empty but are replaced in onCreate by the lists in the intent. The same list objects
     * are handed to the fragments, so changes made here, such as the offline caller-ID selection,
     * are seen by the settings fragment.
     */
    private ArrayList<AvailableCallerId> availableCallerIds = new ArrayList<>();
    private ArrayList<AuthNumber> authNumbers = new ArrayList<>();

    private SettingsFragment settingsFragment;
    private Verification_PhoneInputFragment verificationPhoneInputFragment;
    /**
     * Guards onVerifyAuthNumber so a second tap cannot start another verification-code request
     * while one is in flight. It is cleared in both callbacks.
     */
    private boolean isVerifying = false;
    private View mProgressView;
    /**
     * True only in the auth-number-only mode. In that mode there is no settings fragment, and a
     * confirmed success dialog finishes the activity.
     */
    private boolean justSetAuthNumber;
    private boolean justSetManualAccessNumber;

    /**
     * Null in the auth-number-only mode, so callbacks that read it belong to the settings mode.
     */
    private UserInfo userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Logger.d(TAG + ": onCreate");

        setContentView(R.layout.activity_settings);

        // Must be created before any caller-ID callback, since updateOfflineCallerId uses it.
        callManager = new CallManager(this);

        userInfo = getIntent().getParcelableExtra(USER_INFO);
        availableCallerIds = getIntent().getParcelableArrayListExtra(CALLER_ID);
        authNumbers = getIntent().getParcelableArrayListExtra(AUTH_NUMBERS);
        justSetAuthNumber = getIntent().getBooleanExtra(SET_AUTH_NUMBER, false);
        justSetManualAccessNumber = getIntent().getBooleanExtra(ONLY_FOR_MANUAL_ACCESS_NUMBER, false);

        mProgressView = findViewById(R.id.ASE_progress_view);
        // User info decides the mode. With it, the settings fragment is shown. Without it, the
        // phone-input step is shown only if the auth-number flag is set. If neither holds, the
        // container stays empty.
        if (userInfo != null)
        {
            settingsFragment = SettingsFragment.newInstance(userInfo, availableCallerIds, authNumbers, justSetManualAccessNumber);
            FragmentsUtils.add(getSupportFragmentManager(), R.id.ASE_container, settingsFragment, null);
        }
        else if (justSetAuthNumber)
        {
            FragmentsUtils.replace(getSupportFragmentManager(), R.id.ASE_container, Verification_PhoneInputFragment.newInstance(authNumbers), Verification_PhoneInputFragment.class.getSimpleName(), false);
        }

        // Kept as a separate instance for addNewSim, which pushes it over settings with the back
        // stack name "settings". The one shown in the auth-number-only branch is a different
        // object.
        verificationPhoneInputFragment = Verification_PhoneInputFragment.newInstance(authNumbers);

        LanguageHelper.initLanguage(getBaseContext());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        // Only the two runtime permission requests made by this screen are handled here. Other
        // request codes are ignored.
        switch (requestCode)
        {
            case REQUEST_CODE_FOR_STORAGE_ACCESS:
            {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    if (prepareAndCopyLogFiles())
                    {
                        executeMailIntent();
                    }
                    else
                    {
                        Toast.makeText(this, "Log files couldn't be located", Toast.LENGTH_LONG).show();
                    }
                }
                else
                {
                    // On a refused or cancelled storage request, a dialog offers to open the app's
                    // system settings page where storage access can be granted by hand.
                    showStorageDialog();
                }
            }
            break;
            case POPUP_MODE_PERMISSION_CODE:
                // Runs whatever the grant result is. savePopupMode checks the overlay permission
                // again and only stores the mode once that check passes.
                savePopupMode(true);
                break;
        }
    }

    /**
     * Opens full settings mode. No auth-number flag or manual-access flag is set, so both read as
     * false in onCreate.
     */
    public static void startActivity(Activity activity, UserInfo userInfo, ArrayList<AvailableCallerId> availableCallerIds, ArrayList<AuthNumber> authNumbers)
    {
        Intent intent = new Intent(activity, SettingsActivity.class);
        intent.putExtra(USER_INFO, userInfo);
        intent.putExtra(CALLER_ID, availableCallerIds);
        intent.putExtra(AUTH_NUMBERS, authNumbers);

        activity.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode)
        {
            // The overlay settings screen does not return a meaningful result code, so the
            // permission is checked again directly. If it is still missing, the fragment's popup
            // toggle is reset.
            case ACTIVITY_POPUP_MODE_PERMISSION_CODE:
                if (hasPermissionToApearOnTop())
                {
                    savePopupMode(true);
                }
                else if (settingsFragment != null)
                {
                    settingsFragment.changePopupButton();
                }

                break;
        }
    }

    /**
     * Like startActivity but waits for a result. The manual-access flag is passed on to the
     * settings fragment, and onManualResult is what sets RESULT_OK.
     */
    public static void startActivityForResult(Activity activity, UserInfo userInfo, ArrayList<AvailableCallerId> availableCallerIds, ArrayList<AuthNumber> authNumbers, Boolean manualAccess, int requestCode)
    {
        Intent intent = new Intent(activity, SettingsActivity.class);
        intent.putExtra(USER_INFO, userInfo);
        intent.putExtra(CALLER_ID, availableCallerIds);
        intent.putExtra(AUTH_NUMBERS, authNumbers);
        intent.putExtra(ONLY_FOR_MANUAL_ACCESS_NUMBER, manualAccess);

        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Opens the auth-number-only mode. No user info is sent, so onCreate shows the phone-input
     * step instead of settings.
     */
    public static void startActivityToSetAuthNumberOnly(Activity activity, ArrayList<AuthNumber> authNumbers)
    {
        Intent intent = new Intent(activity, SettingsActivity.class);
        intent.putExtra(AUTH_NUMBERS, authNumbers);
        intent.putExtra(SET_AUTH_NUMBER, true);

        activity.startActivity(intent);
    }

    @Override
    public void updateOfflineCallerId(int selectionType, String number, int positionInList, final OnCompletionListener listener)
    {
        // Sends the new offline caller ID with the account ID from userInfo, so this needs the
        // settings mode where userInfo is set.
        callManager.syncCallerID(selectionType, number, userInfo.getAccountId(), new OnRequestManagerResponseListener<Boolean>()
        {
            @Override
            public void onRequestSucceed(Boolean isSuccess)
            {
                // Marks only the chosen entry as the offline caller ID. For example, with four
                // entries and positionInList 2, index 2 becomes true and 0, 1 and 3 become false.
                // On failure the flags stay as they were.
                for (int i = 0; i < availableCallerIds.size(); i++)
                {
                    availableCallerIds.get(i).setSelectedForOffline(i == positionInList);
                }
                listener.onCompletion();
            }

            @Override
            public void onRequestFailed(SpikkoError error)
            {
                // The listener runs on failure too, so the caller can end its waiting state either
                // way.
                listener.onCompletion();
            }
        });
    }

    @Override
    public void updateDTMF(final boolean isShow, final OnCompletionListener listener)
    {
        // The local setting and the remote request are only touched when the requested value
        // differs from the stored one. The local value is changed before the request, and the
        // failure callback does not restore it.
        if (isShow != AuthNumberManager.alwaysUseDTMF())
        {
            AuthNumberManager.setAlwaysUseDTMF(isShow);
            SpikkoUtils.getInstance().getApi().setUserShortDialingOptions(isShow, new OnRequestManagerResponseListener<Void>()
            {
                @Override
                public void onRequestSucceed(Void response)
                {
                    listener.onCompletion();
                }

                @Override
                public void onRequestFailed(SpikkoError error)
                {
                    listener.onCompletion();
                }
            });
        }
    }

    @Override
    public void addNewSim()
    {
        // Pushes phone input over settings under the back stack name "settings". popBack(true)
        // later pops back to that name inclusively to show settings again.
        FragmentsUtils.replace(getSupportFragmentManager(), R.id.ASE_container, verificationPhoneInputFragment, Verification_PhoneInputFragment.class.getCanonicalName(), true, "settings");
    }

    @Override
    public void showProgressBar()
    {
        mProgressView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgressBar()
    {
        mProgressView.setVisibility(View.GONE);
    }

    @Override
    public void updateAccessNumber(int selectionType, String number, List<AccessCountry> list, final OnCompletionListener listener)
    {
        // The selection type is sent as its decimal string. For example, 2 becomes "2".
        SpikkoUtils.getInstance().getApi().updateAccessNumber(number, String.valueOf(selectionType), new OnRequestManagerResponseListener<CustomAccessNumber>()
        {
            @Override
            public void onRequestSucceed(CustomAccessNumber customAccessNumber)
            {
                // Copies the server's reply into userInfo and preferences before the listener
                // runs, so the caller sees the new access number when it refreshes.
                updateUserInfo(customAccessNumber);
                listener.onCompletion();
            }

            @Override
            public void onRequestFailed(SpikkoError error)
            {
                // The error's own description is shown to the user, and the listener still runs.
                Toast.makeText(SettingsActivity.this, error.getDescription(), Toast.LENGTH_SHORT).show();
                listener.onCompletion();
            }
        });
    }

    @Override
    public void returnToMainActivity()
    {
        // CLEAR_TASK together with NEW_TASK removes every activity in the task, so the main screen
        // starts as the only one. The user info goes under its class's simple name as the key.
        Intent intent = new Intent(SettingsActivity.this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(userInfo.getClass().getSimpleName(), userInfo);

        startActivity(intent);
    }

    /**
     * Keeps the in-memory user info and the stored preference copies in step for the current
     * access number and selection type. The override type is only set on userInfo. Setting the
     * need-update flag to false records that the server already holds the new choice.
     */
    private void updateUserInfo(CustomAccessNumber customAccessNumber)
    {
        userInfo.getCustomAccessNumber().setCurrentAccessNumber(customAccessNumber.getCurrentAccessNumber());
        PreferencesManager.getInstance().save("PREFS_ACCESS_NUMBER_TEMP", customAccessNumber.getCurrentAccessNumber());

        userInfo.getCustomAccessNumber().setAccessNumberOverrideType(customAccessNumber.getAccessNumberOverrideType());

        userInfo.getCustomAccessNumber().setAccessNumberSelectionType(customAccessNumber.getAccessNumberSelectionType());
        PreferencesManager.getInstance().save("PREFS_ACCESS_NUMBER_SELECTION_TEMP", String.valueOf(customAccessNumber.getAccessNumberSelectionType()));

        PreferencesManager.getInstance().save("PREFS_NEED_UPDATE_ACCESS_NUMBER", false);
    }

    @Override
    public void onVerifyAuthNumber(final String phone)
    {
        // Returns without showing progress if a code request is already running.
        if (isVerifying) return;

        mProgressView.setVisibility(View.VISIBLE);
        // The comparison ignores case but is otherwise exact. For example, "+15551234" and
        // "15551234" count as different, so only the same string as an existing entry is treated
        // as already authorized.
        boolean check = true;
        for (AuthNumber authNumber : authNumbers)
        {
            if (authNumber.getCallerID().equalsIgnoreCase(phone))
            {
                check = false;
                break;
            }
        }

        if (check)
        {
            isVerifying = true;
            SpikkoUtils.getInstance().getApi().getVerificationCodeAuth(phone, new OnRequestManagerResponseListener<Void>()
            {
                @Override
                public void onRequestSucceed(Void response)
                {
                    mProgressView.setVisibility(View.GONE);
                    isVerifying = false;
                    // Once a code is sent, code entry replaces phone input under the back stack
                    // name "verificationPhoneInput". Because of that, popBack(true) still finds
                    // the "settings" entry below it.
                    Verification_CodeInputFragment fragment = Verification_CodeInputFragment.newInstance(phone);
                    FragmentsUtils.replace(getSupportFragmentManager(), R.id.ASE_container, fragment, Verification_CodeInputFragment.class.getSimpleName(),
                            true, "verificationPhoneInput");
                }

                @Override
                public void onRequestFailed(SpikkoError error)
                {
                    mProgressView.setVisibility(View.GONE);
                    Toast.makeText(SettingsActivity.this, "Could not authorize. Please try again later.", Toast.LENGTH_SHORT).show();
                    isVerifying = false;
                }
            });
        }
        else
        {
            mProgressView.setVisibility(View.GONE);
            Toast.makeText(this, "Number is already authorized", Toast.LENGTH_SHORT).show();
            // An already-authorized number returns to settings, or finishes the activity in the
            // auth-number-only mode, because no "settings" entry exists there.
            popBack(true);
        }
    }

    @Override
    public void onVerifyCode(final String phone, String code)
    {
        mProgressView.setVisibility(View.VISIBLE);
        SpikkoUtils.getInstance().getApi().verifyCodeAuth(phone, code, new OnRequestManagerResponseListener<Void>()
        {
            @Override
            public void onRequestSucceed(Void response)
            {
                // Only in auth-number-only mode does confirming the success dialog go back to the
                // main screen, which started this one. In settings mode the dialog gets an empty
                // listener from showSetAuthNumberSuccessDialog.
                QuestionDialog.QuestionDialogListener questionListener = justSetAuthNumber ? new QuestionDialog.QuestionDialogListener()
                {
                    @Override
                    public void onQuestionDialogPositiveClicked()
                    {
                        finish();
                    }

                    @Override
                    public void onQuestionDialogNegativeClicked()
                    {

                    }
                } : null;
                // Stores the number locally and shows the success dialog before the list refresh.
                // So in settings mode the dialog can appear while progress is still visible.
                saveAuthNumber(phone, questionListener);
                if (justSetAuthNumber)
                {
                    mProgressView.setVisibility(View.GONE);
                }
                else
                {
                    // In settings mode, the server's list of authorized numbers is fetched again
                    // so the settings fragment shows the new entry.
                    updateAuthNumberList();
                }
            }

            @Override
            public void onRequestFailed(SpikkoError error)
            {
                mProgressView.setVisibility(View.GONE);
                // A wrong or expired code leaves code entry and goes back to settings, or finishes
                // the activity when there is no "settings" entry.
                popBack(true);
            }

            private void updateAuthNumberList()
            {
                SpikkoUtils.getInstance().getApi().getAuthorizedCLIs(new OnRequestManagerResponseListener<List<AuthNumber>>()
                {
                    @Override
                    public void onRequestSucceed(List<AuthNumber> authNumberList)
                    {
                        // The fetched list replaces the fragment's list, then the verification
                        // fragments are popped so settings shows again. A failed fetch still pops
                        // but keeps the old list.
                        settingsFragment.setAuthNumbers((ArrayList<AuthNumber>) authNumberList);
                        mProgressView.setVisibility(View.GONE);
                        popBack(true);
                    }

                    @Override
                    public void onRequestFailed(SpikkoError error)
                    {
                        mProgressView.setVisibility(View.GONE);
                        popBack(true);
                    }
                });
            }
        });
    }

    @Override
    public void saveAuthNumber(String auth, QuestionDialog.QuestionDialogListener questionListener)
    {
        // The number is read with the device's two-letter country code as the default region, and
        // the country is stored in its three-letter form. For example, a local number without a
        // prefix is read as belonging to the device's country.
        String iso = PhoneUtils.getCountryISO(this);

        AuthNumberManager.setAuthNumber(IsoUtils.iso2ToIso3(iso),
                PhoneUtils.parseNumber(iso, auth).getOriginalPhone(),
                false, true, false);

        showSetAuthNumberSuccessDialog(questionListener);
    }

    @Override
    public void onSendLogsClick()
    {
        // When the storage check reports false, the copy and mail steps run later in
        // onRequestPermissionsResult under the same request code, if the grant comes back.
        if (Utils.isStoragePermissionGranted(this, REQUEST_CODE_FOR_STORAGE_ACCESS))
        {
            if (prepareAndCopyLogFiles())
            {
                executeMailIntent();
            }
            else
            {
                Toast.makeText(this, "Log files couldn't be located", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void savePopupMode(boolean isDoNotDisturb)
    {
        // The mode is only saved with the overlay permission. Without it, the user is asked first,
        // and the save is tried again from onRequestPermissionsResult or onActivityResult.
        if (hasPermissionToApearOnTop())
        {
            PreferencesManager.getInstance().setPopupMode(isDoNotDisturb);
        }
        else
        {
            checkOnceForSystemAlertPermission();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean hasPermissionToApearOnTop()
    {
        // Below API 23 the overlay permission is an ordinary manifest permission checked through
        // checkSelfPermission. From API 23 it is a special access that only
        // Settings.canDrawOverlays reports.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            return ActivityCompat.checkSelfPermission(this, Manifest.permission.SYSTEM_ALERT_WINDOW) == PackageManager.PERMISSION_GRANTED;
        }
        else
        {
            return Settings.canDrawOverlays(this);
        }
    }

    public void checkOnceForSystemAlertPermission()
    {
        // The explaining dialog is only shown when the utility check reports the permission as
        // missing. Its buttons lead to the request path or reset the toggle.
        if (!Utils.checkIfAlreadyHavePermission(this, Manifest.permission.SYSTEM_ALERT_WINDOW))
        {
            QuestionDialog dialog = new QuestionDialog(this, getQuestionListener());
            dialog.setTitleResId(R.string.display_incoming_info);
            dialog.setQuestionResId(R.string.to_allow_incoming_info);
            dialog.setPositiveButtonResId(R.string.ok);
            dialog.setNegativeButtonResId(R.string.cancel);
            dialog.show();
        }
    }

    private QuestionDialog.QuestionDialogListener getQuestionListener()
    {
        return new QuestionDialog.QuestionDialogListener()
        {
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onQuestionDialogPositiveClicked()
            {

                // Below API 23 a normal runtime request is used. From API 23 the system's overlay
                // settings page for this package is opened, and the return is handled in
                // onActivityResult.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                {
                    Logger.d("App: " + "* Asked for system alert * \n" + "MainActivity line 1089");
                    ActivityCompat.requestPermissions(SettingsActivity.this, new String[]{android.Manifest.permission.SYSTEM_ALERT_WINDOW}, POPUP_MODE_PERMISSION_CODE);
                }
                else
                {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                    startActivityForResult(intent, ACTIVITY_POPUP_MODE_PERMISSION_CODE);
                }
            }

            @Override
            public void onQuestionDialogNegativeClicked()
            {
                // Declining puts the fragment's popup toggle back, since the mode was not saved.
                if (settingsFragment != null)
                {
                    settingsFragment.changePopupButton();
                }
            }
        };
    }

    /**
     * Log export goes to a DrareNexLogger folder at the external storage root. Old exports are
     * deleted first so the mail carries only this run's files. If any delete fails, nothing is
     * copied and false is returned.
     */
    private boolean prepareAndCopyLogFiles()
    {
        // The external storage root can be null, in which case nothing is exported.
        File externalStorageDir = Environment.getExternalStorageDirectory();
        String externalLogFolderNAme;

        if (externalStorageDir != null)
        {
            externalLogFolderNAme = externalStorageDir.getAbsolutePath() + File.separatorChar + "DrareNexLogger";
            File externalLogFolder = new File(externalLogFolderNAme);
            // The folder is reused if present or created otherwise. Old exports are only cleared
            // after that succeeds.
            if (externalLogFolder.exists() || externalLogFolder.mkdirs())
            {
                if (deleteOldExternalFilesIfNeeded(externalLogFolder))
                {
                    return copyLogFiles(externalLogFolderNAme);
                }
            }
            else
            {
                Logger.e(TAG + ": externalLogFolder couldn't be created");
            }
        }
        else
        {
            Logger.e(TAG + ": prepareAndCopyLogFiles failed");
        }

        return false;
    }

    private boolean copyLogFiles(String externalLogFolderNAme)
    {
        // The logger's builder and its folder are both required. Without either, there is nothing
        // to copy and false is returned.
        SpikkoFormatStrategy.Builder log = LoggerUtils.getBuilder();
        if (log != null && LoggerUtils.getBuilder().getFolder() != null)
        {
            File logDir = new File(LoggerUtils.getBuilder().getFolder());
            File[] files = logDir.listFiles();

            // listFiles returns null when the path is not a readable directory, which also ends in
            // false.
            if (files != null)
            {
                int size = files.length;
                int successfulCopied = 0;

                for (final File file : files)
                {
                    File destinationFile = new File(externalLogFolderNAme, file.getName());
                    try
                    {
                        Utils.copy(file, destinationFile);
                        successfulCopied++;
                    }
                    catch (IOException e)
                    {
                        Logger.e(e, TAG + ": file couldn't be copied");
                    }
                }

                // A partial copy is logged but still counts as success. For example, with 3 log
                // files of which 2 copy, the method returns true and only 2 are attached. An empty
                // log folder gives 0 copied and false.
                if (successfulCopied != size)
                {
                    Logger.e(TAG + ": not all Log files could be copied");
                }

                return successfulCopied > 0;

            }
        }

        Logger.e(TAG + ": copyLogFiles failed");

        return false;
    }

    private boolean deleteOldExternalFilesIfNeeded(File externalLogFolder)
    {
        // A null listing is treated as nothing to delete and returns true. An empty folder also
        // passes, since 0 equals 0.
        File[] files = externalLogFolder.listFiles();
        if (files != null)
        {
            int size = files.length;
            int successfulDeleted = 0;

            for (File file : files)
            {
                // File.delete removes a subfolder only when it is empty, so a non-empty subfolder
                // makes the count fall short and the result false.
                if (file.delete())
                {
                    successfulDeleted++;
                }
            }

            if (size == successfulDeleted)
            {
                Logger.d(TAG + ": deleteOldExternalFilesIfNeeded: Success");
                return true;
            }
            else
            {
                Logger.e(TAG + ": deleteOldExternalFilesIfNeeded: Failure");
            }
        }
        else
        {
            Logger.d(TAG + ": deleteOldExternalFilesIfNeeded: Not needed");
            return true;
        }

        return false;
    }

    void executeMailIntent()
    {
        String externalLogFolderNAme;
        // Rebuilds the same folder path that prepareAndCopyLogFiles wrote to, so the two have to
        // stay in step.
        File externalStorageDir = Environment.getExternalStorageDirectory();
        if (externalStorageDir != null)
        {
            externalLogFolderNAme = externalStorageDir.getAbsolutePath() + File.separatorChar + "DrareNexLogger";

            Intent intent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
            // The message MIME type limits the chooser to apps that handle mail.
            intent.setType("message/rfc822");
            intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"app-support@acme.example"});
            // The subject and body name the user from the stored login credentials.
            LoginRequest userNameAndPassFromCredentials = Api.getUserNameAndPassFromCredentials();
            intent.putExtra(Intent.EXTRA_SUBJECT, "Acme logs for user " + userNameAndPassFromCredentials.getUsername());
            intent.putExtra(Intent.EXTRA_TEXT, "Acme logs for user " + userNameAndPassFromCredentials.getUsername());

            // Attachments are whatever the export folder holds right now, which is this run's
            // copies after the clean step.
            addFiles(externalLogFolderNAme, intent);

            // Lets the chosen mail app read the content URIs for the attachments.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(intent, "Send mail..."));
        }
    }

    private void addFiles(String externalLogFolderNAme, Intent intent)
    {
        // Each file is given to the receiving app as a content URI rather than a raw path. The
        // authority is the package name plus ".provider".
        File logDir = new File(externalLogFolderNAme);
        File[] files = logDir.listFiles();
        if (files != null)
        {
            ArrayList<Uri> uriCollection = new ArrayList<>();
            for (File file1 : files)
            {
                File file = new File(externalLogFolderNAme + File.separatorChar + file1.getName());

                Uri uri = SpikkoFileProvider.getUriForFile(
                        SettingsActivity.this,
                        SettingsActivity.this.getApplicationContext()
                                .getPackageName() + ".provider", file);
                uriCollection.add(uri);
            }
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriCollection);
        }
    }

    /**
     * Shown after storage access is refused, to point the user to the app's system settings.
     */
    private void showStorageDialog()
    {
        QuestionDialog dialog = getStorageDialog();
        dialog.setTitleResId(R.string.debug_warning);
        dialog.setQuestionResId(R.string.debug_needs_storage_access);
        dialog.setPositiveButtonResId(R.string.go_to_settings);
        dialog.setNegativeButtonResId(R.string.cancel);
        dialog.show();
    }

    private QuestionDialog getStorageDialog()
    {
        return new QuestionDialog(this,
                new QuestionDialog.QuestionDialogListener()
                {
                    @Override
                    public void onQuestionDialogPositiveClicked()
                    {
                        // Opens this app's details page in system settings, where the user can
                        // grant storage access by hand.
                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    }

                    @Override
                    public void onQuestionDialogNegativeClicked()
                    {

                    }
                });
    }

    private void showSetAuthNumberSuccessDialog(QuestionDialog.QuestionDialogListener questionDialogListener)
    {
        // In settings mode, onVerifyCode passes null, so an empty listener is put in and
        // confirming only closes the dialog.
        if (questionDialogListener == null)
        {
            questionDialogListener = new QuestionDialog.QuestionDialogListener()
            {
                @Override
                public void onQuestionDialogNegativeClicked()
                {

                }

                @Override
                public void onQuestionDialogPositiveClicked()
                {

                }
            };
        }
        QuestionDialog dialog = new QuestionDialog(this, questionDialogListener);
        dialog.setTitleResId(-1);
        dialog.setQuestionResId(R.string.set_auth_success);
        dialog.setPositiveButtonResId(R.string.ok);
        dialog.setNegativeButtonResId(-1);
        dialog.show();
    }

    @Override
    public void onWrongNumberClicked()
    {
        // Goes through onBackPressed so the code-entry fragment can handle it first. Otherwise the
        // back stack pops one step to phone input.
        this.popBack(false);
    }

    @Override
    public void onResendCode(String phone, final Verification_CodeInputFragment.ResendCodeCallBack callBack)
    {
        // An empty number is ignored, and the callback is not told.
        if (phone.isEmpty()) return;

        mProgressView.setVisibility(View.VISIBLE);
        SpikkoUtils.getInstance().getApi().getVerificationCodeAuth(phone, new OnRequestManagerResponseListener<Void>()
        {
            @Override
            public void onRequestSucceed(Void aVoid)
            {
                mProgressView.setVisibility(View.GONE);
                // Only a successful resend calls the fragment's callback. A failure shows a toast
                // instead.
                callBack.updateUi();
            }

            @Override
            public void onRequestFailed(SpikkoError error)
            {
                mProgressView.setVisibility(View.GONE);
                Toast.makeText(SettingsActivity.this, "Could not authorize, please try again later", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onManualResult(int result)
    {
        // Only result 1 sets RESULT_OK. Any other value leaves the default canceled result. The
        // user info is put on the intent under its class's simple name before the activity
        // finishes.
        Intent intent = new Intent();
        if (result == 1)
        {
            setResult(RESULT_OK, intent);
        }

        intent.putExtra(userInfo.getClass().getSimpleName(), userInfo);

        finish();
    }

    @Override
    public void onSkip()
    {
        // Skipping leaves verification the same way as finishing it: back to settings, or finish
        // when there is no "settings" entry.
        popBack(true);
    }

    /**
     * true pops the back stack up to and including the entry named "settings", which addNewSim
     * pushed, so the settings screen shows again. Without that entry (the auth-number-only start)
     * the activity finishes. false goes through onBackPressed so the current fragment can
     * intercept it.
     */
    private void popBack(boolean withPop)
    {
        if (withPop)
        {
            if (!getSupportFragmentManager().popBackStackImmediate("settings", FragmentManager.POP_BACK_STACK_INCLUSIVE)) finish();
        }
        else
        {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed()
    {
        // Gives the fragment in the container the first chance to use the back press. Only if it
        // does not claim it does the normal back-stack or finish handling run.
        Fragment containerFragment = FragmentsUtils.getById(getSupportFragmentManager(), R.id.ASE_container);
        if (containerFragment instanceof IOnBackPressed && ((IOnBackPressed) containerFragment).onBackPressed())
        {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void selectCountryForVerification()
    {
        // The country list is added on top of phone input, with the two preference key names
        // passed to it.
        FragmentsUtils.add(getSupportFragmentManager(), R.id.ASE_container, SelectCountryFragment.newInstance("PREFS_TEMP_COUNTRY_SETTINGS",
                "PREFS_TEMP_ISO"), SelectCountryFragment.class.getSimpleName(), true);
    }

    @Override
    public void onCountrySelected()
    {
        // The back press removes the country list first, so the lookup below finds the fragment
        // now on top. If that is phone input, it reloads its details to show the chosen country.
        onBackPressed();
        Fragment fragment = FragmentsUtils.getById(getSupportFragmentManager(), R.id.ASE_container);
        if (fragment instanceof Verification_PhoneInputFragment)
        {
            ((Verification_PhoneInputFragment) fragment).refreshDetails();
        }
    }
}
