package com.drarenex.spikko_sdk;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.util.Base64;
import android.util.Patterns;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.drarenex.spikko_sdk.api.FeatureOptions;
import com.drarenex.spikko_sdk.api.OnRequestManagerResponseListener;
import com.drarenex.spikko_sdk.api.PreferencesManager;
import com.drarenex.spikko_sdk.api.RequestsManager;
import com.drarenex.spikko_sdk.api.models.AccessCountry;
import com.drarenex.spikko_sdk.api.models.AccountCallerIdDefualt;
import com.drarenex.spikko_sdk.api.models.AppVisualization;
import com.drarenex.spikko_sdk.api.models.CallLog;
import com.drarenex.spikko_sdk.api.models.DeleteCallLogs;
import com.drarenex.spikko_sdk.api.models.EnableVMG;
import com.drarenex.spikko_sdk.api.models.FeatureResponse;
import com.drarenex.spikko_sdk.api.models.FileUploadRequest;
import com.drarenex.spikko_sdk.api.models.FileUploadResponse;
import com.drarenex.spikko_sdk.api.models.GetExtensionsResponse;
import com.drarenex.spikko_sdk.api.models.OutCallerInfo;
import com.drarenex.spikko_sdk.api.models.PricePrefix;
import com.drarenex.spikko_sdk.api.models.SMSMessage;
import com.drarenex.spikko_sdk.api.models.SpikkoError;
import com.drarenex.spikko_sdk.api.models.SupportedDest;
import com.drarenex.spikko_sdk.api.models.UpdatePackageRequest;
import com.drarenex.spikko_sdk.api.models.UpdateUserDetails;
import com.drarenex.spikko_sdk.api.models.VoiceMailOptions;
import com.drarenex.spikko_sdk.api.models.login.LoginRequest;
import com.drarenex.spikko_sdk.api.models.login.LoginResponse;
import com.drarenex.spikko_sdk.api.models.start_session.StartSessionResponse;
import com.drarenex.spikko_sdk.api.models.user.AuthNumber;
import com.drarenex.spikko_sdk.api.models.user.AvailableCallerId;
import com.drarenex.spikko_sdk.api.models.user.CustomAccessNumber;
import com.drarenex.spikko_sdk.api.models.user.Extension;
import com.drarenex.spikko_sdk.api.models.user.UserInfo;
import com.drarenex.spikko_sdk.interfaces.OnCompletionListener;
import com.drarenex.spikko_sdk.room_database_components.DeleteUserData;
import com.drarenex.spikko_sdk.utils.GeoUtils;
import com.drarenex.spikko_sdk.utils.PhoneUtils;
import com.drarenex.spikko_sdk.utils.logger.LoggerUtils;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.orhanobut.logger.Logger;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Credentials;

public class Api {

    private static final String TAG = "Api";
    public static final String EXTENSIONS = "Extensions";
    private static final int PASSWORD_MIN_LENGTH = 6;

    /**
     * flag for login check
     */
    private boolean isLogin = false;

    /**
     * Tells uploadAudioRecord which kind of recording the file is for; it is passed into
     * FileUploadRequest.
     */
    public enum RecordType {
        VOICE_MAIL,
        AUTO_ATTENDANT
    }

    /**
     * Package-private, so only code in this package can create an Api.
     */
    Api() {
    }

    /**
     * login with the user email and password
     *
     * @param userMail email saved for the account
     * @param password user password
     * @param listener login listener, get callback upon app login status
     * @return false if the email or the password is not valid
     */
    public boolean login(String userMail, String password, OnRequestManagerResponseListener<LoginResponse> listener) {

        // validities checks before login
        if (!isValidEmail(userMail)) {
            // Invalid input returns false and the listener isn't called from here.
            return false;
        }
        if (!isValidPassword(password)) {
            return false;
        }

        // actual login
        RequestsManager.getInstance().login(userMail,password,"Login; ",listener);
        // true only means the request was handed to RequestsManager. The login result arrives
        // through the listener.
        return true;
    }

    /**
     * silentLogin
     * login again with the saved credentials
     *
     * @param listener login listener, get callback upon app login status
     * @param context  the class/activity context
     */
    public void silentLogin(Context context, final OnRequestManagerResponseListener<LoginResponse> listener) {
        //basic credentials (Base64 encoding of username/password)
        String basicCredentials = PreferencesManager.getInstance().getString("BASIC_CREDENTIALS");
        LoggerUtils.throwExceptionIfNotLoggedIn(TAG, basicCredentials);

        // The stored username and password are sent again as an ordinary login, without the email
        // and length checks that login() applies.
        LoginRequest loginRequest = getUserNameAndPassFromCredentials();

        RequestsManager.getInstance().login(loginRequest.getUsername(), loginRequest.getPassword(), "Silent Login; ", listener);
    }

    /**
     * logout from the account
     * stop push, reset the preferences and delete user data left on the phone
     *
     * @param application the application
     * @param listener completion listener
     */
    public void logout(Application application, OnCompletionListener listener) {
        // Order: push is stopped first, then preferences are reset, then local user data is
        // deleted. An exception in any step skips the steps after it and is only logged, so in
        // that case the listener is not called from here.
        try {
            // stop push
            SpikkoUtils.getInstance().getFirebaseManager().stopPush(application);

            //reset all PreferencesManager
            PreferencesManager.getInstance().reset();

            // delete user data
            new DeleteUserData(application).deleteUserData(listener);

        } catch (Exception e) {
            Logger.e(e, TAG + ".logout(): deleteUserData() failed");
        }
    }

    /********************************/
    /*********SEND HELPERS***********/
    /********************************/

    public void sendSMS(String cli, String dst, String message, final OnRequestManagerResponseListener<Void> listener) {
        //basic credentials (Base64 encoding of username/password)
        String basicCredentials = PreferencesManager.getInstance().getString("BASIC_CREDENTIALS");
        // The credentials are read only for this check; the request itself doesn't take them.
        LoggerUtils.throwExceptionIfNotLoggedIn(TAG, basicCredentials);
        RequestsManager.getInstance().sendSMS(cli, dst, message, listener);
    }

    /**
     * get list of user call history records from the API
     *
     * @param accountId the clients id
     * @param page      the page we ask for
     * @param listener  the listener
     */
    public void getCallHistory(String accountId, int page, OnRequestManagerResponseListener<List<CallLog>> listener) {
        //basic credentials (Base64 encoding of username/password)
        String basicCredentials = PreferencesManager.getInstance().getString("BASIC_CREDENTIALS");
        LoggerUtils.throwExceptionIfNotLoggedIn(TAG, basicCredentials);
        RequestsManager.getInstance().getCallHistory(basicCredentials, accountId, page, listener);
    }

    /**
     * delete specific call record from call history in the API
     *
     * @param callId   the id of the call record
     * @param listener the listener
     */
    public void deleteCallHistory(String callId, OnRequestManagerResponseListener<Void> listener) {
        //basic credentials (Base64 encoding of username/password)
        String basicCredentials = PreferencesManager.getInstance().getString("BASIC_CREDENTIALS");
        LoggerUtils.throwExceptionIfNotLoggedIn(TAG, basicCredentials);
        RequestsManager.getInstance().deleteCallHistory(basicCredentials, new DeleteCallLogs(callId), listener);
    }

    /**
     * get the user lines (available caller ids) from the API
     *
     * @param accountId the clients id
     * @param listener  the listener
     */
    public void getUserLines(String accountId, final OnRequestManagerResponseListener<ArrayList<AvailableCallerId>> listener) {
        //basic credentials (Base64 encoding of username/password)
        String basicCredentials = PreferencesManager.getInstance().getString("BASIC_CREDENTIALS");
        LoggerUtils.throwExceptionIfNotLoggedIn(TAG, basicCredentials);
        RequestsManager.getInstance().getUserLines(basicCredentials, accountId, listener);
    }

    /**
     * get user account from API with all the details and values
     * @param listener user account upon success  / SpikkoError upon Exception
     */
    public void getUserInfo(OnRequestManagerResponseListener<UserInfo> listener) {
        //basic credentials (Base64 encoding of username/password)
        String basicCredentials = PreferencesManager.getInstance().getString("BASIC_CREDENTIALS");
        LoggerUtils.throwExceptionIfNotLoggedIn(TAG, basicCredentials);
        RequestsManager.getInstance().getUserByUserName(basicCredentials, listener);
    }

    /**
     * get appConnect params from API
     * @param basic basic credentials (Base64 encoding of username/password)
     * @param listener ApplicationVisualization upon success  / SpikkoError upon Exception
     */
    public void getAppVisualization(String basic, OnRequestManagerResponseListener<AppVisualization> listener) {
        // Here the caller supplies the credentials instead of the value stored in preferences.
        LoggerUtils.throwExceptionIfNotLoggedIn(TAG, basic);
        RequestsManager.getInstance().getApplicationVisualization(basic, listener);
    }

    /**
     * set home country from API
     * @param isoName country ISO code 
     * @param listener response
     */
    public void setUserHomeCountry(String isoName, OnRequestManagerResponseListener<Void> listener) {
        //basic credentials (Base64 encoding of username/password)
        String basicCredentials = PreferencesManager.getInstance().getString("BASIC_CREDENTIALS");
        LoggerUtils.throwExceptionIfNotLoggedIn(TAG, basicCredentials);
        // The credentials are read only for this check; the request itself doesn't take them.
        RequestsManager.getInstance().setUserHomeCountry(isoName, listener);
    }

    /**
     * update user mail in API and login credentials upon success
     * @param userName the new email address
     */
    public void updateUserEmail(String userName, final OnRequestManagerResponseListener<Void> listener) {
        //basic credentials (Base64 encoding of username/password)
        String basicCredentials = PreferencesManager.getInstance().getString("BASIC_CREDENTIALS");
        LoggerUtils.throwExceptionIfNotLoggedIn(TAG, basicCredentials);
        RequestsManager.getInstance().updateUserEmail(basicCredentials, userName, new OnRequestManagerResponseListener<Void>() {
            @Override
            public void onRequestSucceed(Void response) {
                // replace user credentials with new user name
                LoginRequest loginRequest = getUserNameAndPassFromCredentials();
                // The current password is read before the header is overwritten, so the new header
                // pairs the new email with the unchanged password. Later calls then authenticate
                // as the new address.
                PreferencesManager.getInstance().save("BASIC_CREDENTIALS", Credentials.basic(userName, loginRequest.getPassword()));
                listener.onRequestSucceed(response);
            }

            @Override
            public void onRequestFailed(SpikkoError spikkoError) {
                listener.onRequestFailed(spikkoError);
            }
        });
    }

    /**
     * update user first name and last name in API
     * @param firstName user first name
     * @param lastName user last name
     */
    public void updateUserName(String firstName, String lastName, final OnRequestManagerResponseListener<Void> listener) {
        //basic credentials (Base64 encoding of username/password)
        String basicCredentials = PreferencesManager.getInstance().getString("BASIC_CREDENTIALS");
        LoggerUtils.throwExceptionIfNotLoggedIn(TAG, basicCredentials);
        RequestsManager.getInstance().updateUserName(basicCredentials, firstName, lastName, new OnRequestManagerResponseListener<Void>() {
            @Override
            public void onRequestSucceed(Void response) {
                listener.onRequestSucceed(response);
            }

            @Override
            public void onRequestFailed(SpikkoError spikkoError) {
                listener.onRequestFailed(spikkoError);
            }
        });
    }

    /**
     * update user password in API
     * @param password user password
     */
    public void updateUserPassword(String password, final OnRequestManagerResponseListener<Void> listener) {
        //basic credentials (Base64 encoding of username/password)
        String basicCredentials = PreferencesManager.getInstance().getString("BASIC_CREDENTIALS");
        LoggerUtils.throwExceptionIfNotLoggedIn(TAG, basicCredentials);
        RequestsManager.getInstance().updateUserPassword(basicCredentials, password, new OnRequestManagerResponseListener<Void>() {
            @Override
            public void onRequestSucceed(Void response) {
                // replace user credentials
                LoginRequest loginRequest = getUserNameAndPassFromCredentials();
                // The username is read from the old header before overwriting, so only the
                // password half changes. This happens only on success, so a rejected change keeps
                // the old password stored.
                PreferencesManager.getInstance().save("BASIC_CREDENTIALS", Credentials.basic(loginRequest.getUsername(), password));
                listener.onRequestSucceed(response);
            }

            @Override
            public void onRequestFailed(SpikkoError spikkoError) {
                listener.onRequestFailed(spikkoError);
            }
        });
    }

    /**
     * update user nearest access number in API
     * @param accessNumber nearest access number
     * @param remoteConnectChoice the radio user choice (Prompt me or Automanic)
     */
    public void updateAccessNumber(String accessNumber, String remoteConnectChoice, final OnRequestManagerResponseListener<CustomAccessNumber> listener) {
        // check if already saved
        String lastSentAN = PreferencesManager.getInstance().getString("PREFS_LAST_SENT_ACCESS_NUMBER");
        String lastSentRCC = PreferencesManager.getInstance().getString("PREFS_LAST_SENT_CONNECT_CHOICE");
        // Missing stored values become "" so the comparison below never meets null. accessNumber
        // itself must be non-null.
        if (lastSentAN == null)
            lastSentAN = "";
        if (lastSentRCC == null)
            lastSentRCC = "";

        // A repeat of the last values sent skips the request and reports through onRequestFailed
        // with "All is already saved". Callers therefore see an unchanged value as a failure.
        if (accessNumber.equals(lastSentAN) && lastSentRCC.equals(remoteConnectChoice)) {
            SpikkoError spikkoError = new SpikkoError();
            spikkoError.setDescription("All is already saved");
            Logger.d("Api: SetAccountCustomAccessNumber: " + spikkoError.getDescription());
            listener.onRequestFailed(spikkoError);
        } else {
            // The values are recorded only once the request succeeds.


            //basic credentials (Base64 encoding of username/password)
            String basicCredentials = PreferencesManager.getInstance().getString("BASIC_CREDENTIALS");
            String mAccountId = PreferencesManager.getInstance().getAccountId();

            RequestsManager.getInstance().setAccountAccessNumber(basicCredentials, mAccountId, remoteConnectChoice, accessNumber, new OnRequestManagerResponseListener<CustomAccessNumber>() {
                @Override
                public void onRequestSucceed(CustomAccessNumber response) {
                    PreferencesManager.getInstance().save("PREFS_LAST_SENT_ACCESS_NUMBER", accessNumber);
                    PreferencesManager.getInstance().save("PREFS_LAST_SENT_CONNECT_CHOICE", String.valueOf(remoteConnectChoice));
                    listener.onRequestSucceed(response);
                }

                @Override
                public void onRequestFailed(SpikkoError spikkoError) {
                    listener.onRequestFailed(spikkoError);
                }
            });
        }
    }

    /**
     * update user details in API
     * @param details UpdateUserDetails (all user details, if no edit are no set)
     */
    public void updateUserDetails(final UpdateUserDetails details, final OnRequestManagerResponseListener<Void> listener) {
        // This update authenticates with a fresh session key rather than the stored Basic
        // credentials, and no stored-credential check runs here.
        RequestsManager.getInstance().startSession(new OnRequestManagerResponseListener<StartSessionResponse>() {
            @Override
            public void onRequestSucceed(StartSessionResponse body) {
                // Stored credentials change only after the server accepts the update, so a failed
                // update leaves the old login in place.
                RequestsManager.getInstance().updateUserDetails(body.getSessionKey(), details, new OnRequestManagerResponseListener<Void>() {
                            @Override
                            public void onRequestSucceed(Void response) {
                                // replace user credentials
                                updateUserPreferences(details);
                                listener.onRequestSucceed(response);
                            }

                            @Override
                            public void onRequestFailed(SpikkoError spikkoError) {
                                listener.onRequestFailed(spikkoError);
                            }
                        });
            }

            @Override
            public void onRequestFailed(SpikkoError spikkoError) {
                listener.onRequestFailed(spikkoError);
            }
        });
    }

    /**
     * update user details in user preferences if exist
     * @param details UpdateUserDetails (all user details, if no edit are no set)
     */
    private void updateUserPreferences(UpdateUserDetails details) {
        // Only fields the caller set (non-null) replace their half of the stored credentials. The
        // other half is read back unchanged.
        if (details.getEmailAddress() != null) {
            LoginRequest loginRequest = getUserNameAndPassFromCredentials();
            PreferencesManager.getInstance().save("BASIC_CREDENTIALS", Credentials.basic(details.getEmailAddress(), loginRequest.getPassword()));
        }

        // This runs after the email block and re-reads the credentials that block may have just
        // saved. When email and password both change, the stored header therefore ends up with
        // both new values. Keep that order if the two blocks are merged or swapped.
        if (details.getPassword() != null) {
            LoginRequest loginRequest = getUserNameAndPassFromCredentials();
            PreferencesManager.getInstance().save("BASIC_CREDENTIALS", Credentials.basic(loginRequest.getUsername(), details.getPassword()));
        }
    }

    /**
     * update user divert number in API
     * @param packageId package id
     * @param productId product id
     * @param phoneNumber the divert number of the line
     */
    public void updateDivertNumber(String packageId, String productId, String phoneNumber, final OnRequestManagerResponseListener<Void> listener) {
        //basic credentials (Base64 encoding of username/password)
        String basicCredentials = PreferencesManager.getInstance().getString("BASIC_CREDENTIALS");
        LoggerUtils.throwExceptionIfNotLoggedIn(TAG, basicCredentials);
        RequestsManager.getInstance().updateDivertNumber(basicCredentials,new UpdatePackageRequest(phoneNumber, productId, packageId), listener);
    }

    /**
     * update user line name in API
     * @param lineId package id
     * @param lineName the user defined line name
     */
    public void updateLineName(String lineId, String lineName, final OnRequestManagerResponseListener<Void> listener) {
        //basic credentials (Base64 encoding of username/password)
        String basicCredentials = PreferencesManager.getInstance().getString("BASIC_CREDENTIALS");
        LoggerUtils.throwExceptionIfNotLoggedIn(TAG, basicCredentials);
        RequestsManager.getInstance().updateLineName(basicCredentials, new UpdatePackageRequest(lineId, lineName), listener);
    }

    /**
     * update user incoming sms option in API
     * @param lineId package id
     * @param isEnabled user choice
     */
    public void updateSmsOption(String lineId, boolean isEnabled, final OnRequestManagerResponseListener<Void> listener) {
        //basic credentials (Base64 encoding of username/password)
        String basicCredentials = PreferencesManager.getInstance().getString("BASIC_CREDENTIALS");
        LoggerUtils.throwExceptionIfNotLoggedIn(TAG, basicCredentials);
        RequestsManager.getInstance().updateFeatureOptions(basicCredentials, FeatureOptions.IncomingSMS, lineId, isEnabled, listener);
    }

    /**
     * update user voice mail option in API
     * @param lineId package id
     * @param isEnabled user choice
     */
    public void updateVoiceMailOption(String lineId, boolean isEnabled, final OnRequestManagerResponseListener<Void> listener) {
        //basic credentials (Base64 encoding of username/password)
        String basicCredentials = PreferencesManager.getInstance().getString("BASIC_CREDENTIALS");
        LoggerUtils.throwExceptionIfNotLoggedIn(TAG, basicCredentials);
        RequestsManager.getInstance().updateFeatureOptions(basicCredentials, FeatureOptions.VoiceMail, lineId, isEnabled, listener);
    }

    /**
     * update user auto attendant option in API
     * @param lineId package id
     * @param isEnabled user choice
     */
    public void updateAutoAttendantOption(String lineId, boolean isEnabled, final OnRequestManagerResponseListener<Void> listener) {
        //basic credentials (Base64 encoding of username/password)
        String basicCredentials = PreferencesManager.getInstance().getString("BASIC_CREDENTIALS");
        LoggerUtils.throwExceptionIfNotLoggedIn(TAG, basicCredentials);
        RequestsManager.getInstance().updateAutoAttendantOption(basicCredentials, lineId, isEnabled, listener);
    }

    /**
     * get the last known location of the user by the fused location provider
     * @param context the activity
     * @param listener Location upon success  / SpikkoError upon Exception
     */
    public void getUserGpsLocation(Context context, final OnRequestManagerResponseListener<Location> listener) {
        //first we check if we have permissions, if not we need to get them
        if ((ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) &&
                (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) ) {
            // Either fine or coarse permission is enough. With neither, this throws instead of
            // reporting through the listener.
            throw new SecurityException("This method requires location permission - FINE_LOCATION or COARSE_LOCATION");
        }
        //get user location using google play services
        FusedLocationProviderClient fusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
        Task location = fusedLocationClient.getLastLocation();
        location.addOnSuccessListener(new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location lastLocation) {
                // getLastLocation can succeed with a null result when no location is cached. That
                // case is reported as a failure, so onRequestSucceed only ever receives a real
                // Location.
                if (lastLocation != null){
                    listener.onRequestSucceed(lastLocation);
                }
                else{
                    Logger.d(TAG + ".getUserLocation(): Couldn't find location (onSuccess())");
                    SpikkoError spikkoError=new SpikkoError();
                    spikkoError.setDescription("onSuccess(): Couldn't find location");
                    listener.onRequestFailed(spikkoError);
                }
            }
        });
        // Only a generic description is passed on; the exception itself is logged nowhere and not
        // forwarded.
        location.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Logger.d(TAG + ".getUserLocation(): Couldn't find location (onFailure())");
                SpikkoError spikkoError=new SpikkoError();
                spikkoError.setDescription("onFailure(): Couldn't find location");
                listener.onRequestFailed(spikkoError);
            }
        });
    }

    /**
     * get the users location using gps or IP or sim country iso and save it to the preferences
     * @param context the activity
     */
    public void getUserLocation(Context context) {
        // A null context is ignored without any callback or error.
        if (null == context)
            return;
        //check for  permissions
        boolean isPermissionGranted = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        // Only fine location is checked here, so with just coarse granted the GPS step is skipped,
        // even though getUserGpsLocation would accept coarse.
        if (isPermissionGranted) {
            getUserGpsLocation(context, new OnRequestManagerResponseListener<Location>() {
                @Override
                public void onRequestSucceed(Location lastLocation) {
                    // The ISO lookup happens whenever the location task completes; the IP and SIM
                    // steps below don't wait for it.
                    GeoUtils.getIsoByLocation(lastLocation,context);
                }

                @Override
                public void onRequestFailed(SpikkoError spikkoError) {

                }
            });
        }

        // get location ips
        CallManager mCallManager = new CallManager(context);
        // The IP-based refresh runs whether or not the GPS step was attempted or succeeded.
        mCallManager.refreshIpLocation(null);

        // get sim country.
        String countryCodeValue = PhoneUtils.getCountryISO(context);
        // A null or empty SIM country leaves the last saved value in place.
        if (countryCodeValue != null && !countryCodeValue.isEmpty()) {
            PreferencesManager.getInstance().save("PREFS_LAST_SIM_COUNTRY_CODE", countryCodeValue);
        }

    }

    /**
     * get access numbers from the API
     * @param isoName iso name of one country, or null for all countries
     * @param listener ArrayList<AccessCountry> upon success  / SpikkoError upon Exception
     */
    public void getRemoteAccessNumber(String isoName, final OnRequestManagerResponseListener<ArrayList<AccessCountry>> listener) {
        // basic credentials (Base64 encoding of username/password)
        String basicCredentials = PreferencesManager.getInstance().getString("BASIC_CREDENTIALS");
        LoggerUtils.throwExceptionIfNotLoggedIn(TAG, basicCredentials);
        // Null asks for every country and is sent as "ALL".
        isoName = isoName == null ? "ALL" : isoName;
        RequestsManager.getInstance().getAccessNumber(basicCredentials,isoName, new OnRequestManagerResponseListener<ArrayList<AccessCountry>>() {
            @Override
            public void onRequestSucceed(ArrayList<AccessCountry> body) {
                listener.onRequestSucceed(body);
            }

            @Override
            public void onRequestFailed(SpikkoError spikkoError) {
                listener.onRequestFailed(spikkoError);
            }
        });
    }

    /**
     * update short dialing configuration in API
     * @param isEnable isEnable short dailing
     */
    public void setUserShortDialingOptions(boolean isEnable, final OnRequestManagerResponseListener<Void> listener) {
        //basic credentials (Base64 encoding of username/password)
        String basicCredentials = PreferencesManager.getInstance().getString("BASIC_CREDENTIALS");
        LoggerUtils.throwExceptionIfNotLoggedIn(TAG, basicCredentials);
        // The credentials are read only for this check; the request itself doesn't take them.
        RequestsManager.getInstance().setUserShortDialingOptions( isEnable, listener);
    }

    /**
     * Get verification code from API for use in verifyCodeAuth
     * @param phoneNumber PhoneNumber for verification
     */
    public void getVerificationCodeAuth(String phoneNumber, final OnRequestManagerResponseListener<Void> listener) {
        //basic credentials (Base64 encoding of username/password)
        String basicCredentials = PreferencesManager.getInstance().getString("BASIC_CREDENTIALS");
        LoggerUtils.throwExceptionIfNotLoggedIn(TAG, basicCredentials);
        RequestsManager.getInstance().getVerificationCodeAuth( basicCredentials,phoneNumber, listener);
    }

    /**
     * Verify code for auth the phone number
     * @param phoneNumber phone number to be verify
     * @param code  verify auth code for the phone number
     */
    public void verifyCodeAuth(String phoneNumber, String code, final OnRequestManagerResponseListener<Void> listener) {
        //basic credentials (Base64 encoding of username/password)
        String basicCredentials = PreferencesManager.getInstance().getString("BASIC_CREDENTIALS");
        LoggerUtils.throwExceptionIfNotLoggedIn(TAG, basicCredentials);
        RequestsManager.getInstance().verifyCodeAuth(basicCredentials, phoneNumber, code, listener);
    }

    /**
     * get the user authorized phone numbers
     * @param listener List<AuthNumber> upon success  / SpikkoError upon Exception
     */
    public void getAuthorizedCLIs(final OnRequestManagerResponseListener<List<AuthNumber>> listener) {
        // basic credentials (Base64 encoding of username/password)
        String basicCredentials = PreferencesManager.getInstance().getString("BASIC_CREDENTIALS");
        LoggerUtils.throwExceptionIfNotLoggedIn(TAG, basicCredentials);
        RequestsManager.getInstance().getAuthorizedCLIs( basicCredentials,listener);
    }

    /**
     * get the authorized caller id
     * @param forFlag flag passed to the request
     * @param listener AuthNumber upon success  / SpikkoError upon Exception
     */
    public void getAuthCallerId(boolean forFlag, final OnRequestManagerResponseListener<AuthNumber> listener) {
        // basic credentials (Base64 encoding of username/password)
        String basicCredentials = PreferencesManager.getInstance().getString("BASIC_CREDENTIALS");
        LoggerUtils.throwExceptionIfNotLoggedIn(TAG, basicCredentials);
        RequestsManager.getInstance().getAuthCallerId(basicCredentials, forFlag, listener);
    }

    /**
     * update voice mail options in API
     * @param lineId package id
     * @param options the voice mail option
     */
    public void updateVoiceMailOptions(String lineId, VoiceMailOptions.OPTIONS options, final OnRequestManagerResponseListener<Void> listener) {
        //basic credentials (Base64 encoding of username/password)
        String basicCredentials = PreferencesManager.getInstance().getString("BASIC_CREDENTIALS");
        // The username from the stored credentials goes into the request body along with the line
        // id.
        LoginRequest loginRequest = getUserNameAndPassFromCredentials();
        // check credentials
        LoggerUtils.throwExceptionIfNotLoggedIn(TAG, basicCredentials);

        RequestsManager.getInstance().setVoiceMailOptions(basicCredentials, new VoiceMailOptions(options, loginRequest.getUsername(), lineId), listener);
    }

    /**
     * enable voice mail greeting in API
     * @param lineId package id
     * @param enable use choice
     */
    public void enableVoiceMailGreeting(String lineId, boolean enable, final OnRequestManagerResponseListener<Void> listener) {
        //basic credentials (Base64 encoding of username/password)
        String basicCredentials = PreferencesManager.getInstance().getString("BASIC_CREDENTIALS");
        LoggerUtils.throwExceptionIfNotLoggedIn(TAG, basicCredentials);
        RequestsManager.getInstance().enableVoiceMailGreeting(basicCredentials, new EnableVMG(enable, lineId), listener);
    }

    /**
     * upload audio recording user for record of voice mail greeting/auto attendant record
     * @param recordType the type of the record (VOICE_MAIL, AUTO_ATTENDANT)
     * @param did the line phone number
     * @param packageId package id
     * @param filePath audio record file path
     */
    public void uploadAudioRecord(RecordType recordType, String did, String packageId, String filePath, final OnRequestManagerResponseListener<FileUploadResponse> listener) {
        //basic credentials (Base64 encoding of username/password)
        String basicCredentials = PreferencesManager.getInstance().getString("BASIC_CREDENTIALS");
        LoggerUtils.throwExceptionIfNotLoggedIn(TAG, basicCredentials);
        RequestsManager.getInstance().uploadAudioRecord(basicCredentials, new FileUploadRequest(recordType, did, packageId, filePath), listener);
    }

    /**
     * get a feature of the line from the API
     * @param lineId package id
     * @param featureCode the feature
     */
    public void getFeature(String lineId, String featureCode, final OnRequestManagerResponseListener<FeatureResponse> listener){
        //basic credentials (Base64 encoding of username/password)
        String basicCredentials = PreferencesManager.getInstance().getString("BASIC_CREDENTIALS");
        LoggerUtils.throwExceptionIfNotLoggedIn(TAG, basicCredentials);
        RequestsManager.getInstance().getFeature(basicCredentials, lineId, featureCode, listener);
    }

    /**
     * get the extensions lines in the account upon success
     * @param lineId package id
     */
    public void getExtensions(String lineId, final OnRequestManagerResponseListener<List<GetExtensionsResponse>> listener) {
        //basic credentials (Base64 encoding of username/password)
        String basicCredentials = PreferencesManager.getInstance().getString("BASIC_CREDENTIALS");
        LoggerUtils.throwExceptionIfNotLoggedIn(TAG, basicCredentials);
        RequestsManager.getInstance().getExtensions(basicCredentials, lineId, listener);
    }

    /**
     * insert extension in API upon success
     * @param body extension
     */
    public void insertExtension(Extension body, final OnRequestManagerResponseListener<Void> listener) {
        //basic credentials (Base64 encoding of username/password)
        String basicCredentials = PreferencesManager.getInstance().getString("BASIC_CREDENTIALS");
        LoggerUtils.throwExceptionIfNotLoggedIn(TAG, basicCredentials);
        RequestsManager.getInstance().insertExtension(basicCredentials, body, listener);
    }

    /**
     * update extension in API upon success
     * @param body extension
     */
    public void updateExtension(Extension body, final OnRequestManagerResponseListener<Void> listener) {
        //basic credentials (Base64 encoding of username/password)
        String basicCredentials = PreferencesManager.getInstance().getString("BASIC_CREDENTIALS");
        LoggerUtils.throwExceptionIfNotLoggedIn(TAG, basicCredentials);
        RequestsManager.getInstance().updateExtension(basicCredentials, body, listener);
    }

    /**
     * get sms messagees in account upon sucess
     * @param clientId user client id
     * @param did product phone number
     * @param startDate start search date
     * @param listener List<SMSMessage> upon success  / SpikkoError upon Exception
     */
    public void getSMSMessages(String clientId, String did, String startDate, final OnRequestManagerResponseListener<List<SMSMessage>> listener) {
        //basic credentials (Base64 encoding of username/password)
        String basicCredentials = PreferencesManager.getInstance().getString("BASIC_CREDENTIALS");
        LoggerUtils.throwExceptionIfNotLoggedIn(TAG, basicCredentials);
        RequestsManager.getInstance().getSMSMessages(basicCredentials, clientId, did, startDate, listener);
    }

    /**
     * get sms supported destenation in API  upon sucess
     * @param listener List<SupportedDest> upon success  / SpikkoError upon Exception
     */
    public void getSupportedDestinations( final OnRequestManagerResponseListener<List<SupportedDest>> listener) {
        //basic credentials (Base64 encoding of username/password)
        String basicCredentials = PreferencesManager.getInstance().getString("BASIC_CREDENTIALS");
        LoggerUtils.throwExceptionIfNotLoggedIn(TAG, basicCredentials);
        RequestsManager.getInstance().getSupportedDestinations(basicCredentials, listener);
    }

    /**
     * ackRemoteAuth
     * @param number number
     */
    public void ackRemoteAuth(String number, final OnRequestManagerResponseListener<Void> listener){
        // basic credentials (Base64 encoding of username/password)
        String basicCredentials = PreferencesManager.getInstance().getString("BASIC_CREDENTIALS");
        LoggerUtils.throwExceptionIfNotLoggedIn(TAG, basicCredentials);
        // Only one leading plus is removed: "+123" becomes "123", while "123" is sent as is.
        // number must be non-null.
        number = number.startsWith("+")?number.substring(1):number;
        RequestsManager.getInstance().clearAuthCallerIdOverride(basicCredentials, number, listener);
    }

    /**
     * get incoming call information from API upon sucess
     * @param clientId user client id
     * @param source incoming number
     * @param listener OutCallerInfo upon success  / SpikkoError upon Exception
     */
    public void getIncomingCallInfo(String clientId, String source, OnRequestManagerResponseListener<OutCallerInfo> listener){
        String encodedClientId = "";
        // basic credentials (Base64 encoding of username/password)
        String basicCredentials = PreferencesManager.getInstance().getString("BASIC_CREDENTIALS");
        LoggerUtils.throwExceptionIfNotLoggedIn(TAG, basicCredentials);
        String encodedSource = "";
        // Encoding is form-style, so "+1 2" becomes "%2B1+2". Source is encoded first: if the
        // clientId step then fails, source stays encoded while clientId stays "". If source fails,
        // both stay "". The request is sent either way.
        try {
            // url encode the values, they stay empty if encoding fails
            encodedSource = URLEncoder.encode(source, "UTF-8");
            encodedClientId = URLEncoder.encode(clientId, "UTF-8");
        } catch (Exception e) {
            Logger.e(e, TAG + ".getIncomingCallInfo(): encoding failed");
        }
        RequestsManager.getInstance().getIncomingCallInfo(basicCredentials,encodedClientId,encodedSource,listener);
    }

    public void getAccountCallerId(String mAccountId, OnRequestManagerResponseListener<AccountCallerIdDefualt> listener){
        // basic credentials (Base64 encoding of username/password)
        String basicCredentials = PreferencesManager.getInstance().getString("BASIC_CREDENTIALS");
        LoggerUtils.throwExceptionIfNotLoggedIn(TAG, basicCredentials);
        RequestsManager.getInstance().getAccountCallerId(basicCredentials,mAccountId,listener);
    }

    /**
     * get the price of prefix
     * @param prefix the callee destination prefix phone number
     * @param listener PricePrefix upon success  / SpikkoError upon Exception
     */
    public void getSMSPrice(String prefix, OnRequestManagerResponseListener<PricePrefix> listener) {
        // basic credentials (Base64 encoding of username/password)
        String basicCredentials = PreferencesManager.getInstance().getString("BASIC_CREDENTIALS");
        LoggerUtils.throwExceptionIfNotLoggedIn(TAG, basicCredentials);
        RequestsManager.getInstance().getSMSPrice(basicCredentials, prefix, listener);
    }

    /**
     * checks if the users email is valid
     *
     * @param target - the users email
     * @return true if its a valid email
     */
    private boolean isValidEmail(CharSequence target) {
        // Null is rejected before the pattern is applied.
        if (target == null)
            return false;
        // The whole text must match the platform's EMAIL_ADDRESS pattern, not just part of it.
        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * checks if the users password is valid
     *
     * @param password - the users password
     * @return true if its a valid password
     */
    private boolean isValidPassword(String password) {
        // Null or anything shorter than PASSWORD_MIN_LENGTH (6) is rejected: "abc12" fails,
        // "abc123" passes.
        return password != null && password.length() >= PASSWORD_MIN_LENGTH;
    }

    /**
     * Rebuilds the username and password from the stored Basic header, which Credentials.basic
     * writes as "Basic " followed by the Base64 of "username:password". Every method that rewrites
     * the stored credentials reads them back through here so it can keep the half it isn't
     * changing.
     */
    public static LoginRequest getUserNameAndPassFromCredentials(){
        String basicCredentials = PreferencesManager.getInstance().getString("BASIC_CREDENTIALS");
        // get all credentials after the word: 'Basic '
        basicCredentials = basicCredentials.substring(basicCredentials.indexOf(" "));
        byte[] decode = Base64.decode(basicCredentials, Base64.DEFAULT);
        String s = new String(decode, StandardCharsets.UTF_8);
        String username = s.split(":")[0];
        String password = s.substring(s.indexOf(":") + 1);

        return new LoginRequest(username, password);
    }

}
