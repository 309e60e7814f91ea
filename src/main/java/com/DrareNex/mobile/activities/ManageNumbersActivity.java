/*
 * Hosts the number-management screens in one fragment container and carries their actions to the
 * remote API. Each hosted fragment calls back through its listener interface. The activity then
 * sends the request through the SDK's Api, shows the progress view while it runs, and on success
 * updates the PackagesItem objects inside the UserInfo it got from its launching Intent. Recording
 * requests first store their target in fields and ask for permissions; the permission result opens
 * the record sheet with those values. A voice mail save that changes both the forward option and
 * the greeting sends two requests at once and joins them through two RequestStatus fields.
 */
package com.DrareNex.mobile.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.DrareNex.mobile.R;
import com.DrareNex.mobile.fragments.AttendantBottomSheetFragment;
import com.DrareNex.mobile.fragments.ManageAutoAttendantFragment;
import com.DrareNex.mobile.fragments.ManageNumberSingleFragment;
import com.DrareNex.mobile.fragments.ManageNumbersFragment;
import com.DrareNex.mobile.fragments.ManageVoiceMailFragment;
import com.DrareNex.mobile.fragments.RecordBottomSheetFragment;
import com.DrareNex.mobile.fragments.SelectCountryFragment;
import com.DrareNex.mobile.interfaces.IOnBackPressed;
import com.DrareNex.mobile.interfaces.RequestListener;
import com.DrareNex.mobile.utils.FragmentsUtils;
import com.DrareNex.mobile.utils.LanguageHelper;
import com.drarenex.spikko_sdk.Api;
import com.drarenex.spikko_sdk.SpikkoUtils;
import com.drarenex.spikko_sdk.api.OnRequestManagerResponseListener;
import com.drarenex.spikko_sdk.api.models.FeatureResponse;
import com.drarenex.spikko_sdk.api.models.SpikkoError;
import com.drarenex.spikko_sdk.api.models.VoiceMailOptions;
import com.drarenex.spikko_sdk.api.models.user.Extension;
import com.drarenex.spikko_sdk.api.models.user.PackagesItem;
import com.drarenex.spikko_sdk.api.models.user.UserInfo;
import com.drarenex.spikko_sdk.utils.RingtoneUtils;
import com.drarenex.spikko_sdk.utils.logger.LoggerUtils;
import com.orhanobut.logger.Logger;

/**
 * Implements the listener of every fragment and bottom sheet it hosts, so those screens hand user
 * actions to this activity instead of calling the API themselves.
 */
public class ManageNumbersActivity extends BaseAppCompatActivity
        implements ManageNumbersFragment.ManageNumbersFragmentListener,
        ManageNumberSingleFragment.ManageNumberSingleFragmentListener,
        ManageVoiceMailFragment.ManageVoiceMailFragmentListener,
        RecordBottomSheetFragment.RecordBottomSheetFragmentListener,
        ManageAutoAttendantFragment.ManageAutoAttendantFragmentListener,
        AttendantBottomSheetFragment.AttendantBottomSheetFragmentListener,
        SelectCountryFragment.SelectCountryFragmentListener {

    /**
     * Matched in onRequestPermissionsResult; results for other codes only reach the superclass.
     */
    private static final int REQUEST_RECORD_AUDIO_PERMISSION = 200;
    /**
     * Handled in onActivityResult. The contact pick started by onAutoAttendantContactsClick uses
     * activityResultLauncher instead, and both paths end in onResultForAutoAttendantContactNumber.
     */
    private static final int RESULT_FOR_AUTO_ATTENDANT_CONTACT_NUMBER = 2000;
    /**
     * Extra key read from the Intent returned by the contact pick.
     */
    public static final String PHONE_NUMBER = "PHONE_NUMBER";
    /**
     * Extra key written by startActivity and read back in onCreate.
     */
    public static final String USER_INFO = "USER_INFO";
    public static final String TAG = "ManageNumbersActivity";

    /**
     * Set whenever a single-number fragment is created, so write-settings results can be routed to
     * it. It is not cleared when that fragment leaves the container.
     */
    private ManageNumberSingleFragment manageNumberSingleFragment;
    /**
     * Made visible before a request and hidden again from its callbacks.
     */
    private View mProgressView;
    /**
     * Its packages are changed in place after successful requests, so fragments holding the same
     * PackagesItem objects see the new values.
     */
    private UserInfo userInfo;
    /**
     * Each sheet is a single instance reused for every show. Its setters are called right before
     * each show so it uses the current package.
     */
    final RecordBottomSheetFragment mRecordBottomSheetFragment = new RecordBottomSheetFragment();
    final AttendantBottomSheetFragment mAttendantBottomSheetFragment = new AttendantBottomSheetFragment();


    /**
     * The four fields below are filled by the record-click callbacks and passed to the record
     * sheet once the permission result arrives.
     */
    private String mRecordFileName;
    private String mDid;
    private String mPackageId;
    private Api.RecordType mRecordType;


    /**
     * Keeps the last decision across requests. The comment in manageRecordAudioPermissionResult
     * explains how an empty result is handled.
     */
    private boolean permissionToRecordAccepted = false;
    /**
     * All three permissions are requested together, but only the first result, for RECORD_AUDIO,
     * decides whether recording opens.
     */
    private String[] permissions = {Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * Join state for a FORWARD_AND_GREETING save. Each callback reads the other request's status
     * to decide whether it finishes the save.
     */
    private RequestStatus mForwardRequestStatus;
    private RequestStatus mGreetingRequestStatus;
    /**
     * Non-null when the activity was started to enable SMS for one package. It also changes back
     * navigation from the single-number screen, which then finishes with RESULT_CANCELED.
     */
    private PackagesItem mPackageForSMSEnabling;
    private PackagesItem mPackageForNewCountryAlert;
    private ManageAutoAttendantFragment mManageAutoAttendantFragment;


    /**
     * Number of divert requests still waiting for a response in updateDivertNumberForAllPackages.
     * It is raised with += and lowered by every callback, whether the request succeeded or failed.
     */
    private int count = 0;
    /**
     * Registered in onCreate and used by onAutoAttendantContactsClick.
     */
    private ActivityResultLauncher<Intent> activityResultLauncher;

    @Override
    public void onCountrySelected() {
        // Pops the country picker through this class's own onBackPressed. Only afterwards does the
        // container hold the screen underneath, which is then refreshed so it shows the chosen
        // country.
        onBackPressed();
        Fragment fragment = FragmentsUtils.getById(getSupportFragmentManager(), R.id.AMN_container);
        if(fragment instanceof  ManageNumberSingleFragment){
            ((ManageNumberSingleFragment) fragment).refreshDetails(  );
        }

    }

    @Override


    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions,
                                           @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the recording request opens the record sheet; the superclass gets every result
        // first.
        if (requestCode == REQUEST_RECORD_AUDIO_PERMISSION) {
            manageRecordAudioPermissionResult(grantResults);
        }

    }

    /**
     * Updates the stored grant flag from the first result and, when recording is allowed,
     * configures the shared record sheet with the stored target and shows it.
     */
    private void manageRecordAudioPermissionResult(int[] grantResults) {
        // An empty result keeps the previous decision
        if (grantResults.length >= 1) {
            permissionToRecordAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
        }

        // A denial leaves nothing on screen, and the record click must be repeated to ask again.
        if (permissionToRecordAccepted) {
            mRecordBottomSheetFragment.setDid(mDid);
            mRecordBottomSheetFragment.setPackageId(mPackageId);
            mRecordBottomSheetFragment.setRecordType(mRecordType);
            mRecordBottomSheetFragment.setRecordFileName(mRecordFileName);
            mRecordBottomSheetFragment.show(getSupportFragmentManager(), mRecordBottomSheetFragment.getTag());
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d(TAG + ": onCreate");
        setContentView(R.layout.activity_manage_numbers);

        // Each extra may be absent. Which one is present decides the first screen below.
        userInfo = getIntent().getParcelableExtra(USER_INFO);
        mPackageForSMSEnabling = getIntent().getParcelableExtra("PackagesItem");
        mPackageForNewCountryAlert = getIntent().getParcelableExtra("KEY_PACKAGE_FOR_ALERT_NEW_COUNTRY");

        mProgressView = findViewById(R.id.AMN_progress_view);
        // Precedence is the SMS package first, then the new-country package, then the full list.
        // The two single-number branches replace the container on every create. The list is added
        // only on a fresh start, because after recreation the fragment manager restores what was
        // shown.
        if (mPackageForSMSEnabling != null) {
            // The SMS path passes true as the second argument and every other single-number
            // creation passes false.
            manageNumberSingleFragment = ManageNumberSingleFragment.newInstance(mPackageForSMSEnabling,true);
            FragmentsUtils.replace(getSupportFragmentManager(), R.id.AMN_container, manageNumberSingleFragment, null);
        } else if (mPackageForNewCountryAlert != null) {
            manageNumberSingleFragment = ManageNumberSingleFragment.newInstance(mPackageForNewCountryAlert, false);
            FragmentsUtils.replace(getSupportFragmentManager(), R.id.AMN_container, manageNumberSingleFragment, null);
        } else if (userInfo != null && savedInstanceState == null) {
            FragmentsUtils.add(getSupportFragmentManager(), R.id.AMN_container, ManageNumbersFragment.newInstance(userInfo.getPackages()), null);
        }
        LanguageHelper.initLanguage(getBaseContext());


        // Registered in onCreate because AndroidX only accepts registerForActivityResult before
        // the activity reaches STARTED.
        activityResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(), result -> {

                    onResultForAutoAttendantContactNumber(result.getResultCode(), result.getData());

                });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The write-settings result goes to the single-number fragment only if one was created here. The
        // auto-attendant code goes to the same handler the result launcher uses.
        switch (requestCode){
            case RingtoneUtils.PERMISSION_WRITE_SETTINGS_REQUEST_CODE_ACTIVITY_RESULTS:
                if(manageNumberSingleFragment != null){
                    manageNumberSingleFragment.onActivityResultFromSettings(resultCode, data);
                }
                break;
            case RESULT_FOR_AUTO_ATTENDANT_CONTACT_NUMBER:
                onResultForAutoAttendantContactNumber(resultCode,  data);
                break;
        }

    }

    private void onResultForAutoAttendantContactNumber(int resultCode, Intent data) {
        // A cancelled pick, or a result without data, leaves the attendant sheet unchanged.
        if (resultCode == Activity.RESULT_OK
                && data != null
                && mAttendantBottomSheetFragment != null) {
            // If the extra is missing, getStringExtra returns null and that null is passed on as
            // the forwarding number.
            String phoneNumber = data.getStringExtra(PHONE_NUMBER);
            mAttendantBottomSheetFragment.setForwardingNumber(phoneNumber);
        }
    }

    /**
     * Entry point from other screens; puts the user info under USER_INFO so onCreate shows the
     * full number list.
     */
    public static void startActivity(final Activity activity, final UserInfo userInfo) {
        final Intent intent = new Intent(activity, ManageNumbersActivity.class);
        intent.putExtra(USER_INFO, userInfo);
        activity.startActivity(intent);
    }

    @Override
    public void onNumberSelected(final PackagesItem packagesItem) {
        // Keeps the reference so later write-settings results from onActivityResult reach this
        // fragment.
        manageNumberSingleFragment = ManageNumberSingleFragment.newInstance(packagesItem, false);
        FragmentsUtils.replace(getSupportFragmentManager(), R.id.AMN_container, manageNumberSingleFragment, null, true);
    }

    @Override
    public void onManageAttendant(final PackagesItem packagesItem) {
        // Stored in a field. The upload and extension callbacks still look the fragment up by
        // container id instead.
        mManageAutoAttendantFragment =ManageAutoAttendantFragment.newInstance(packagesItem);
        FragmentsUtils.replace(getSupportFragmentManager(), R.id.AMN_container, mManageAutoAttendantFragment, null, true);
    }

    @Override
    public void onManageVoiceMail(final PackagesItem packagesItem) {
        FragmentsUtils.replace(getSupportFragmentManager(), R.id.AMN_container, ManageVoiceMailFragment.newInstance(packagesItem), null, true);
    }

    /**
     * Sends the new line name and, on success, copies it into the cached package. A failure only
     * hides the progress view, and the calling fragment is not told either way.
     */
    @Override
    public void updateLineName(final String packageId, final String lineName) {
        mProgressView.setVisibility(View.VISIBLE);
        LoggerUtils.logBeforeRequest("Manage Numbers ", "PostLineName", this);
        SpikkoUtils.getInstance().getApi().updateLineName(packageId, lineName, new OnRequestManagerResponseListener<Void>() {
            @Override
            public void onRequestSucceed(final Void result) {
                mProgressView.setVisibility(View.GONE);

                // Only the first product of the matching package gets the new line name.
                for (final PackagesItem packagesItem : userInfo.getPackages()) {
                    if (packagesItem.getPackageRegistrationID().equals(packageId)) {
                        packagesItem.getProduct().get(0).setFreetext(lineName);
                    }
                }
            }

            @Override
            public void onRequestFailed(final SpikkoError error) {
                mProgressView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void enabledSms(final String packageId, final boolean isEnable, final RequestListener requestListener) {
        mProgressView.setVisibility(View.VISIBLE);
        SpikkoUtils.getInstance().getApi().updateSmsOption(packageId, isEnable, new OnRequestManagerResponseListener<Void>() {
            @Override
            public void onRequestSucceed(final Void result) {
                mProgressView.setVisibility(View.GONE);

                // The listener is called once for each package whose id matches. If none matches,
                // a success is never reported to it.
                for (final PackagesItem packagesItem : userInfo.getPackages()) {
                    if (packagesItem.getPackageRegistrationID().equals(packageId)) {
                        packagesItem.getIncomingSMSFeature().setIsEnabled(isEnable);
                        requestListener.onSuccess(packagesItem);
                    }
                }
            }

            @Override
            public void onRequestFailed(final SpikkoError error) {
                mProgressView.setVisibility(View.GONE);
                requestListener.onFailure();
            }
        });
    }

    @Override
    public void enabledAutoAttendant(String packageId, boolean isEnable, RequestListener requestListener) {
        mProgressView.setVisibility(View.VISIBLE);
        SpikkoUtils.getInstance().getApi().updateAutoAttendantOption(packageId, isEnable, new OnRequestManagerResponseListener<Void>() {
            @Override
            public void onRequestSucceed(Void result) {
                mProgressView.setVisibility(View.GONE);
                requestListener.onSuccess(null);
            }

            @Override
            public void onRequestFailed(SpikkoError error) {
                mProgressView.setVisibility(View.GONE);
                requestListener.onFailure();
            }
        });
    }

    @Override
    public void enabledVoiceMail(final String packageId, final boolean isEnable, final RequestListener requestListener) {
        mProgressView.setVisibility(View.VISIBLE);

        setOptions(packageId, isEnable, new RequestListener() {
            @Override
            public void onSuccess(Object result) {
                setIsEnabled(packageId, isEnable, getOnSetOptionsSuccessListener(packageId, isEnable, requestListener));
            }

            @Override
            public void onFailure() {
                mProgressView.setVisibility(View.GONE);
                requestListener.onFailure();
            }
        });
    }


    /**
     * Builds the listener for the second step. On success it writes both values into the cache
     * before telling the caller, so the caller sees updated data.
     */
    private RequestListener getOnSetOptionsSuccessListener(final String packageId, final boolean isEnable, final RequestListener requestListener) {
        return new RequestListener() {
            @Override
            public void onSuccess(Object result) {
                finishEnableVoiceMail(packageId, isEnable);
                requestListener.onSuccess(null);
            }

            @Override
            public void onFailure() {
                mProgressView.setVisibility(View.GONE);
                requestListener.onFailure();
            }
        };
    }

    /**
     * Maps the flag to an option: true sends FORWARD_WHEN_NOT_ANSWERED and false sends OFF.
     */
    private void setOptions(final String packageId, final boolean isEnable, final RequestListener requestListener) {
        LoggerUtils.logBeforeRequest("Manage Numbers ", "SetVoiceMailOptions (in setOptions)", this);
        SpikkoUtils.getInstance().getApi().updateVoiceMailOptions(packageId,
                isEnable ? VoiceMailOptions.OPTIONS.FORWARD_WHEN_NOT_ANSWERED : VoiceMailOptions.OPTIONS.OFF,
                new OnRequestManagerResponseListener<Void>() {
                    @Override
                    public void onRequestSucceed(Void result) {
                        requestListener.onSuccess(null);
                    }

                    @Override
                    public void onRequestFailed(SpikkoError error) {
                        requestListener.onFailure();
                    }
                });
    }

    /**
     * Stores the option as its enum ordinal next to the enabled flag. The progress view is hidden
     * here because this is the last step of the chain.
     */
    private void finishEnableVoiceMail(final String packageId, final boolean isEnable) {
        mProgressView.setVisibility(View.GONE);
        for (PackagesItem packagesItem : userInfo.getPackages()) {
            if (packagesItem.getPackageRegistrationID().equals(packageId)) {
                packagesItem.getVoiceMailFeature().setOptions(
                        isEnable ? VoiceMailOptions.OPTIONS.FORWARD_WHEN_NOT_ANSWERED.ordinal()
                                : VoiceMailOptions.OPTIONS.OFF.ordinal());

                packagesItem.getVoiceMailFeature().setIsEnabled(isEnable);
            }
        }
    }

    /**
     * Second step of enabledVoiceMail; it only relays the outcome to the listener it is given.
     */
    private void setIsEnabled(final String packageId, final boolean isEnable, final RequestListener requestListener) {
        SpikkoUtils.getInstance().getApi().updateVoiceMailOption(packageId, isEnable, new OnRequestManagerResponseListener<Void>() {
            @Override
            public void onRequestSucceed(Void result) {
                requestListener.onSuccess(null);
            }

            @Override
            public void onRequestFailed(SpikkoError error) {
                requestListener.onFailure();
            }
        });
    }

    @Override
    public void updateDivertNumber(String packageId, String productId, String phoneNumber, String iso) {
        mProgressView.setVisibility(View.VISIBLE);
        LoggerUtils.logBeforeRequest("Manage Numbers ", "SetDivertNumber (for one package)", this);
        SpikkoUtils.getInstance().getApi().updateDivertNumber(packageId, productId, phoneNumber, new OnRequestManagerResponseListener<Void>() {
            @Override
            public void onRequestSucceed(final Void result) {
                mProgressView.setVisibility(View.GONE);

                for (final PackagesItem packagesItem : userInfo.getPackages()) {
                    if (packagesItem.getPackageRegistrationID().equals(packageId)) {
                        packagesItem.getProduct().get(0).setDivert(phoneNumber);
                        packagesItem.getProduct().get(0).setDivertLocationISO(iso);
                    }
                }
            }

            @Override
            public void onRequestFailed(final SpikkoError error) {
                mProgressView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void updateDivertNumberForAllPackages(String number, String iso) {
        mProgressView.setVisibility(View.VISIBLE);
        count += userInfo.getPackages().size();
        for (PackagesItem item : userInfo.getPackages()) {
            LoggerUtils.logBeforeRequest("Manage Numbers ", "SetDivertNumber (for all packages)", this);
            // Assumes every package has a first product. Each request uses that
            // product's ID with the same number.
            SpikkoUtils.getInstance().getApi().updateDivertNumber(item.getPackageRegistrationID(), item.getProduct().get(0).getProductID(), number, new OnRequestManagerResponseListener<Void>() {
                @Override
                public void onRequestSucceed(Void result) {
                    count--;
                    if (count == 0) {
                        mProgressView.setVisibility(View.GONE);
                        for (PackagesItem packagesItem : userInfo.getPackages()) {
                            packagesItem.getProduct().get(0).setDivert(number);
                            packagesItem.getProduct().get(0).setDivertLocationISO(iso);
                        }
                    }
                }

                @Override
                public void onRequestFailed(SpikkoError error) {
                    count--;
                    // Any single failure hides the progress view, even while other requests are
                    // still waiting.
                    mProgressView.setVisibility(View.GONE);

                }
            });
        }
    }

    @Override
    public void onSMSFeatureEnabledForSMSFragment(PackagesItem packagesItem) {
        final Intent intent = new Intent();
        intent.putExtra("PackagesItem", packagesItem);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void selectCountryForManageNumber() {
        // Shows the country picker under the tag "SelectCountryFragment", passing the two key
        // strings as they stand; onCountrySelected later pops it.
        FragmentsUtils.replace(getSupportFragmentManager(), R.id.AMN_container, SelectCountryFragment.newInstance( "PREFS_TEMP_COUNTRY","PREFS_TEMP_ISO" ), "SelectCountryFragment", true);
    }

    @Override
    public void getAAMFeature(String packageId, final RequestListener requestListener) {
        SpikkoUtils.getInstance().getApi().getFeature(packageId, "Extensions", new OnRequestManagerResponseListener<FeatureResponse>() {
            @Override
            public void onRequestSucceed(FeatureResponse result) {
                mProgressView.setVisibility(View.INVISIBLE);
                requestListener.onSuccess(result.getIsEnabled());
            }

            @Override
            public void onRequestFailed(SpikkoError error) {
                mProgressView.setVisibility(View.INVISIBLE);
                requestListener.onFailure();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // A fragment implementing IOnBackPressed gets the first chance and consumes the event by
        // returning true. Otherwise, the single-number screen opened for SMS enabling ends the
        // activity with RESULT_CANCELED, and everything else gets default back handling.
        final Fragment fragmentToListenToBackPressed = FragmentsUtils.getById(getSupportFragmentManager(), R.id.AMN_container);
        if (!(fragmentToListenToBackPressed instanceof IOnBackPressed) || !((IOnBackPressed) fragmentToListenToBackPressed).onBackPressed()) {
            if (fragmentToListenToBackPressed instanceof ManageNumberSingleFragment
                    && mPackageForSMSEnabling != null) {
                returnToSMSFragment();
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Finishes with RESULT_CANCELED and an empty Intent, so the caller learns SMS was not enabled.
     */
    private void returnToSMSFragment() {
        final Intent intent = new Intent();
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    @Override
    public void onRecordUploadVoiceMailClick(String recordFile, String did, String packageId) {

        mRecordType = Api.RecordType.VOICE_MAIL;

        mRecordFileName = recordFile;
        mDid = did;
        mPackageId = packageId;
        ActivityCompat.requestPermissions(this, permissions, REQUEST_RECORD_AUDIO_PERMISSION);
    }

    @Override
    public void onVoiceMailSaveClick(final ManageVoiceMailFragment.SaveMode saveMode,
                                     final String packageId,
                                     final VoiceMailOptions.OPTIONS forwardChoice,
                                     final boolean isPersonalGreetingEnabled,
                                     final ManageVoiceMailFragment.CompletionListener completionListener) {
        mProgressView.setVisibility(View.VISIBLE);

        Logger.d(TAG + ": onVoiceMailSaveClick, saveMode = " + saveMode.toString());

        switch (saveMode) {
            case FORWARD_ONLY:
                updateForward(packageId, forwardChoice, completionListener, false);
                break;
            case GREETING_ONLY:
                updateGreeting(packageId, isPersonalGreetingEnabled, completionListener, false);
                break;
            case FORWARD_AND_GREETING:
                // Two server calls that are asynchronous. Only after getting the two callbacks can we
                // notify success or fail.
                mForwardRequestStatus = RequestStatus.WAITING_FOR_RESPONSE;
                mGreetingRequestStatus = RequestStatus.WAITING_FOR_RESPONSE;

                // Both statuses must be set before either request is sent, since either callback
                // may arrive first and read the other's status.
                updateForward(packageId, forwardChoice, completionListener, true);
                updateGreeting(packageId, isPersonalGreetingEnabled, completionListener, true);
                break;
        }
    }

    /**
     * The boolean parameter decides whether the callbacks report directly or join with the
     * greeting request through the status fields.
     */
    private void updateForward(final String packageId,
                               final VoiceMailOptions.OPTIONS forwardChoice,
                               final ManageVoiceMailFragment.CompletionListener completionListener,
                               final boolean hasToWaitForSecondRequest) {
        LoggerUtils.logBeforeRequest("Manage Numbers ", "SetVoiceMailOptions (in updateForward)", this);
        SpikkoUtils.getInstance().getApi().updateVoiceMailOptions(packageId, forwardChoice,
                new OnRequestManagerResponseListener<Void>() {
                    @Override
                    public void onRequestSucceed(Void result) {
                        manageUpdateForwardSuccess(hasToWaitForSecondRequest, completionListener,
                                packageId, forwardChoice);
                    }

                    @Override
                    public void onRequestFailed(SpikkoError error) {
                        manageUpdateForwardFailure(hasToWaitForSecondRequest, completionListener);
                    }
                });
    }

    /**
     * In combined mode, a failure that arrives first only records FAILURE. If the greeting had
     * already succeeded, the save is reported as greeting-only success. If both failed, only the
     * progress view is hidden. In single mode a failure only hides the progress view, and the
     * fragment's listener is not called.
     */
    private void manageUpdateForwardFailure(final boolean hasToWaitForSecondRequest,
                                            final ManageVoiceMailFragment.CompletionListener completionListener) {
        if (hasToWaitForSecondRequest) {
            switch (mGreetingRequestStatus) {
                case WAITING_FOR_RESPONSE:
                    mForwardRequestStatus = RequestStatus.FAILURE;
                    break;
                case SUCCESS:
                    completionListener.onGreetingUpdateSuccess();
                    mProgressView.setVisibility(View.GONE);
                    break;
                case FAILURE:
                    // Stop the spin only. Do not do anything else, not the callbacks nor the update of the package.
                    mProgressView.setVisibility(View.GONE);
                    break;
            }
        } else {
            mProgressView.setVisibility(View.GONE);
        }
    }

    /**
     * Example: if the forward response arrives first with greeting still WAITING_FOR_RESPONSE, it
     * only stores SUCCESS. The greeting's later success then sees SUCCESS and reports
     * onForwardAndGreetingUpdateSuccess. If instead the greeting failed earlier, this success
     * reports forward-only success.
     */
    private void manageUpdateForwardSuccess(final boolean hasToWaitForSecondRequest,
                                            final ManageVoiceMailFragment.CompletionListener completionListener,
                                            final String packageId,
                                            final VoiceMailOptions.OPTIONS forwardChoice) {
        if (hasToWaitForSecondRequest) {
            switch (mGreetingRequestStatus) {
                case WAITING_FOR_RESPONSE:
                    mForwardRequestStatus = RequestStatus.SUCCESS;
                    break;
                case SUCCESS:
                    completionListener.onForwardAndGreetingUpdateSuccess();
                    updateForwardInPackage(packageId, forwardChoice);
                    break;
                case FAILURE:
                    completionListener.onForwardUpdateSuccess();
                    updateForwardInPackage(packageId, forwardChoice);
                    break;
            }
        } else {
            completionListener.onForwardUpdateSuccess();
            updateForwardInPackage(packageId, forwardChoice);
        }
    }

    /**
     * Mirror of manageUpdateForwardFailure with the two requests swapped: the forward status
     * decides whether to wait, report forward-only success, or just hide the progress view.
     */
    private void manageUpdateGreetingFailure(final boolean hasToWaitForSecondRequest,
                                             final ManageVoiceMailFragment.CompletionListener completionListener) {
        if (hasToWaitForSecondRequest) {
            switch (mForwardRequestStatus) {
                case WAITING_FOR_RESPONSE:
                    mGreetingRequestStatus = RequestStatus.FAILURE;
                    break;
                case SUCCESS:
                    completionListener.onForwardUpdateSuccess();
                    mProgressView.setVisibility(View.GONE);
                    break;
                case FAILURE:
                    // Stop the spin only. Do not do anything else, not the callbacks nor the update of the package.
                    mProgressView.setVisibility(View.GONE);
                    break;
            }
        } else {
            mProgressView.setVisibility(View.GONE);
        }
    }

    /**
     * Mirror of manageUpdateForwardSuccess: the handler that arrives second reports the outcome
     * and writes only its own value into the cache.
     */
    private void manageUpdateGreetingSuccess(final boolean hasToWaitForSecondRequest,
                                             final ManageVoiceMailFragment.CompletionListener completionListener,
                                             final String packageId,
                                             final boolean isPersonalGreetingEnabled) {
        if (hasToWaitForSecondRequest) {
            switch (mForwardRequestStatus) {
                case WAITING_FOR_RESPONSE:
                    mGreetingRequestStatus = RequestStatus.SUCCESS;
                    break;
                case SUCCESS:
                    completionListener.onForwardAndGreetingUpdateSuccess();
                    updateGreetingInPackage(packageId, isPersonalGreetingEnabled);
                    break;
                case FAILURE:
                    completionListener.onGreetingUpdateSuccess();
                    updateGreetingInPackage(packageId, isPersonalGreetingEnabled);
                    break;
            }
        } else {
            completionListener.onGreetingUpdateSuccess();
            updateGreetingInPackage(packageId, isPersonalGreetingEnabled);
        }
    }

    /**
     * Hides the progress view, since this runs only when a save has finished, then stores the
     * greeting flag in the matching cached package.
     */
    private void updateGreetingInPackage(final String packageId, final boolean isPersonalGreetingEnabled) {
        mProgressView.setVisibility(View.GONE);

        for (PackagesItem packagesItem : userInfo.getPackages()) {
            if (packagesItem.getPackageRegistrationID().equals(packageId)) {
                packagesItem.getVoiceMailFeature().setPersonalGreetingEnabled(isPersonalGreetingEnabled);
            }
        }
    }

    /**
     * Stores 1 when the choice is FORWARD_WHEN_NOT_ANSWERED and 2 for any other choice, unlike
     * finishEnableVoiceMail, which stores ordinals.
     */
    private void updateForwardInPackage(final String packageId, final VoiceMailOptions.OPTIONS forwardChoice) {
        mProgressView.setVisibility(View.GONE);

        for (PackagesItem packagesItem : userInfo.getPackages()) {
            if (packagesItem.getPackageRegistrationID().equals(packageId)) {
                packagesItem.getVoiceMailFeature().setOptions(forwardChoice.equals(VoiceMailOptions.OPTIONS.FORWARD_WHEN_NOT_ANSWERED) ? 1 : 2);
            }
        }
    }

    /**
     * Sends the personal greeting flag; the callbacks follow the same join rules as updateForward.
     */
    private void updateGreeting(final String packageId, final boolean isPersonalGreetingEnabled,
                                final ManageVoiceMailFragment.CompletionListener completionListener,
                                final boolean hasToWaitForSecondRequest) {
        LoggerUtils.logBeforeRequest("Manage Numbers ", "EnableVMG", this);
        SpikkoUtils.getInstance().getApi().enableVoiceMailGreeting(packageId, isPersonalGreetingEnabled,
                new OnRequestManagerResponseListener<Void>() {
                    @Override
                    public void onRequestSucceed(Void result) {
                        manageUpdateGreetingSuccess(hasToWaitForSecondRequest, completionListener, packageId, isPersonalGreetingEnabled);
                    }

                    @Override
                    public void onRequestFailed(SpikkoError error) {
                        manageUpdateGreetingFailure(hasToWaitForSecondRequest, completionListener);
                    }
                });
    }

    @Override
    public void onUploadSuccess(String fileName) {

        switch (mRecordType) {
            case VOICE_MAIL:
                notifyVoiceMailFragment(fileName);
                break;
            case AUTO_ATTENDANT:
                notifyAutoAttendantFragment(fileName);
                break;
        }

    }

    private void notifyAutoAttendantFragment(String fileName) {
        // The cast assumes the auto-attendant screen is in the container; any other fragment type
        // there throws ClassCastException.
        final ManageAutoAttendantFragment fragmentToListenToBackPressed = (ManageAutoAttendantFragment) getSupportFragmentManager().findFragmentById(R.id.AMN_container);
        if (fragmentToListenToBackPressed != null) {

            fragmentToListenToBackPressed.setAutoAttendantMenuPath(fileName);

        }
    }

    private void notifyVoiceMailFragment(String fileName) {
        // The cast assumes the voice mail screen is in the container when a voice mail upload
        // finishes.
        final ManageVoiceMailFragment fragmentToListenToBackPressed = (ManageVoiceMailFragment) getSupportFragmentManager().findFragmentById(R.id.AMN_container);
        if (fragmentToListenToBackPressed != null) {

            fragmentToListenToBackPressed.setPersonalGreetingPath(fileName);

        }
    }

    /**
     * A failed upload changes nothing here.
     */
    @Override
    public void onUploadFailure() {

    }

    @Override
    public void onRecordUploadAttendantClick(String recordFile, String did, String packageId) {

        mRecordType = Api.RecordType.AUTO_ATTENDANT;

        mRecordFileName = recordFile;
        mDid = did;
        mPackageId = packageId;
        ActivityCompat.requestPermissions(this, permissions, REQUEST_RECORD_AUDIO_PERMISSION);
    }

    @Override
    public void onAttendantNumberClick(String phoneNumber, String packageId, Extension extension) {

        mAttendantBottomSheetFragment.setNumber(phoneNumber);
        mAttendantBottomSheetFragment.setPackageRegistrationId(packageId);
        mAttendantBottomSheetFragment.setExtension( extension );
        mAttendantBottomSheetFragment.show(getSupportFragmentManager(), mAttendantBottomSheetFragment.getTag());
    }

    @Override
    public void onAttendantExtensionAddedOrEdited() {
        final ManageAutoAttendantFragment fragmentToListenToBackPressed = (ManageAutoAttendantFragment) getSupportFragmentManager().findFragmentById(R.id.AMN_container);
        if (fragmentToListenToBackPressed != null) {

            fragmentToListenToBackPressed.addOrUpdateExtension(  );

        }
    }

    @Override
    public void onAutoAttendantContactsClick() {

        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("UserInfo", userInfo);
        intent.putExtra(TAG, true);
        activityResultLauncher.launch(intent);
    }

    /**
     * Per-request state for the combined voice mail save; WAITING_FOR_RESPONSE means the other
     * callback has not arrived yet.
     */
    public enum RequestStatus {
        WAITING_FOR_RESPONSE,
        SUCCESS,
        FAILURE
    }
}
