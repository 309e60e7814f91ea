/*
 * Runs the launch screen: it fades in the logo, reads any incoming deep link, and sends the user
 * either to LoginActivity or to MainActivity. For a logged-in user it starts several loads in
 * parallel: stored contacts on a thread, user info from the server or the local database, SMS
 * through SMSUtils, and, when online, a silent login. Each load sets its own flag and calls
 * openMainActivity, a synchronized gate that opens the main screen once every flag is set and
 * hands over the deep link extras. A failed silent login, a failed migration request or missing
 * offline user info goes to LoginActivity instead. When online this flow starts from onCreate;
 * when offline it starts when the fade-in ends.
 */
package com.DrareNex.mobile.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.lifecycle.ViewModelProvider;

import com.DrareNex.mobile.R;
import com.DrareNex.mobile.interfaces.RequestListener;
import com.DrareNex.mobile.utils.ContactsUtils;
import com.DrareNex.mobile.utils.LanguageHelper;
import com.DrareNex.mobile.utils.SMSUtils;
import com.drarenex.spikko_sdk.AuthNumberManager;
import com.drarenex.spikko_sdk.NetUtils;
import com.drarenex.spikko_sdk.SpikkoUtils;
import com.drarenex.spikko_sdk.api.OnRequestManagerResponseListener;
import com.drarenex.spikko_sdk.api.PreferencesManager;
import com.drarenex.spikko_sdk.api.models.AppVisualization;
import com.drarenex.spikko_sdk.api.models.SpikkoError;
import com.drarenex.spikko_sdk.api.models.contact_models.Contact;
import com.drarenex.spikko_sdk.api.models.login.LoginResponse;
import com.drarenex.spikko_sdk.api.models.user.UserInfo;
import com.drarenex.spikko_sdk.room_database_components.contacts.ContactRepository;
import com.drarenex.spikko_sdk.room_database_components.user_info.UserInfoRepository;
import com.drarenex.spikko_sdk.utils.logger.LoggerUtils;
import com.orhanobut.logger.Logger;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;

import okhttp3.Credentials;

public class SplashActivity extends BaseAppCompatActivity {
    private static final String TAG = "SplashActivity";

    public enum StoragePermissionStatus {
        NOT_REQUESTED,
        REQUESTED_FOR_SILENT_LOGIN,
        REQUESTED_FOR_MAIN_ACTIVITY
    }

    /**
     * Set by openMainActivity just before it starts MainActivity, so later gate calls do nothing;
     * it is never reset.
     */
    boolean alreadyOpenning;
    /**
     * Completion flags, each set true once by its loader: smsLoaded by loadSMS or by a null server
     * user info, userInfoLoaded by either user-info path, contactsLoaded by the contacts thread,
     * and silentLoginDone only by a successful silent login. They are written from background
     * threads and callbacks and read in openMainActivity.
     */
    boolean smsLoaded;
    boolean userInfoLoaded;
    boolean contactsLoaded;
    boolean silentLoginDone;
    ContactRepository contactsRepo;
    AppCompatImageView userLogo;
    UserInfoRepository userInfoRepo;
    /**
     * User info from the server or the database, passed to MainActivity; it can be null when the
     * server succeeds with no body.
     */
    private UserInfo userInfo;

    /**
     * Deep link values taken from the launch intent's data; null when the activity was not opened
     * through a link, and cleared once they are handed to MainActivity.
     */
    private String mDeepLinkType;
    private String mDeepLinkPhone;
    private String mDeepLinkParam;
    private String mDeepLinkSmsText;
    private String mDeepLinkSmsDataSourceNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        findViewById(R.id.AS_logo_ly).startAnimation(getAnimation());
        // Parsed before the contacts thread starts, because that thread can reach
        // openMainActivity, which reads these fields.
        setDeepLinkIfNeeded();
        userInfoRepo = new UserInfoRepository(getApplication());
        // Starts for every user, logged in or not; for a user who is not logged in, its gate call
        // finds the other flags false and does nothing.
        loadContacts();

        LanguageHelper.initLanguage(getBaseContext());

        userLogo = findViewById(R.id.AS_logo);
        final String userLogoUrl = PreferencesManager.getInstance().getUserLogo();
        if (!userLogoUrl.isEmpty()) {
            Picasso.get().load(Uri.parse(userLogoUrl)).into(userLogo);
        }
        initPreferenceValue();
        Logger.d("App: * start app * \n");
        // When online, the next screen is chosen at once while the logo fades in; when offline,
        // onAnimationEnd makes that choice after the 2000 ms fade.
        if (NetUtils.isNetworkAvailable(this)) {
            openNextScreen();
        }
    }

    /**
     * load the stored contacts on a background thread and cache them as the preloaded contact list
     */
    private void loadContacts() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The repository is built and queried on this new thread, so the contact read
                // stays off the UI thread.
                contactsRepo = new ContactRepository(getApplication());
                List<Contact> contacts = contactsRepo.getAllContacts();
                // A null result leaves the preloaded list unchanged but still counts as loaded, so
                // the gate is not blocked.
                if (contacts != null) {
                    ContactsUtils.setPreloadedContactList(contacts);
                }
                contactsLoaded = true;
                openMainActivity();
            }
        }).start();
    }


    private void setDeepLinkIfNeeded() {
        Uri data = getIntent().getData();
        if (data != null) {

            // Any link with data defaults to dial; only a path containing "/sms" switches it, so
            // "/sms/open" gives DeepLinkTypeSms while "/call" stays DeepLinkTypeDial.
            mDeepLinkType = "DeepLinkTypeDial";
            String lastPath = data.getPath();
            if (lastPath != null && lastPath.contains("/sms"))
                mDeepLinkType = "DeepLinkTypeSms";
            mDeepLinkPhone = data.getQueryParameter("dest");
            mDeepLinkParam = data.getQueryParameter("param");
            mDeepLinkSmsText = data.getQueryParameter("text"); //SMS
            mDeepLinkSmsDataSourceNumber = data.getQueryParameter("source"); //SMS

            // The plus stripping and logging run only when a destination is present, so the source
            // number is normalized only in that case too; replace removes every '+', so "+123"
            // becomes "123".
            if (!TextUtils.isEmpty(mDeepLinkPhone)) {
                if (mDeepLinkPhone.startsWith("+"))
                    mDeepLinkPhone = mDeepLinkPhone.replace("+", "");

                if (mDeepLinkSmsDataSourceNumber != null && mDeepLinkSmsDataSourceNumber.startsWith("+"))
                    mDeepLinkSmsDataSourceNumber = mDeepLinkSmsDataSourceNumber.replace("+", "");

                if (mDeepLinkType.equals("DeepLinkTypeSms")) {
                    Log.i(TAG, "onCreate: " + "DEEP LINK TYPE: " + mDeepLinkType + "dest: " + mDeepLinkPhone + "text: " + mDeepLinkSmsText + "source: " + mDeepLinkSmsDataSourceNumber);
                } else {
                    Log.i(TAG, "onCreate: " + mDeepLinkPhone + ", " + mDeepLinkParam);
                }
            }
        }
    }

    /**
     * create animation for splash screen
     *
     * @return return the animation
     */
    private Animation getAnimation() {

        Animation animation = new AlphaAnimation(0f, 1.0f);
        animation.setDuration(2000);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Only the offline start happens here, because onCreate already called
                // openNextScreen when the network was available.
                if (!NetUtils.isNetworkAvailable(SplashActivity.this)) {
                    openNextScreen();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        return animation;
    }

    /**
     * start next activity, either {@link MainActivity} or {@link LoginActivity}
     * according to result of login userInfo and password
     */
    private void openNextScreen() {
        // A user who is not logged in goes straight to LoginActivity; a logged-in user either runs
        // the migration first or starts the parallel loads.
        if (PreferencesManager.getInstance(this).getBoolean("PREF_IS_LOGIN")) {
            if (PreferencesManager.getInstance().getBooleanDefaultTrue("MIGRATE_FROM_OLD_VERSION")) {
                migrateFromPreviousVersion();
            } else {
                // When online, user info and silent login run at the same time and the gate waits
                // for both; when offline, user info comes from the local database and the gate
                // skips the silent-login condition.
                if (NetUtils.isNetworkAvailable(this)) {
                    PreferencesManager.getInstance(this).save("PREFS_NEED_UPDATE_APP_PARAMS", true);
                    LoggerUtils.setupLogger(this, false);
                    loadUserInfo();
                    LoggerUtils.logBeforeRequest("Splash ", "Login", this);
                    silentLogin();
                } else {
                    loadUserInfoFromDatabase();
                }
            }
        } else {

            startNextActivity(LoginActivity.class);
        }
    }

    private void migrateFromPreviousVersion() {

        // These are read before the request because the success callback resets the preferences,
        // after which the stored values are gone.
        final String number = AuthNumberManager.getAuthNumber();
        final String iso = AuthNumberManager.getAuthIso();

        final String userName = PreferencesManager.getInstance().getUserName();
        final String password = PreferencesManager.getInstance().getUserPassword();

        String basicCred = Credentials.basic(userName, password);
        PreferencesManager.getInstance().save("BASIC_CREDENTIALS", basicCred);

        // Get main Color

        SpikkoUtils.getInstance().getApi().getAppVisualization(basicCred, new OnRequestManagerResponseListener<AppVisualization>() {
            @Override
            public void onRequestSucceed(AppVisualization model) {
                // Because the reset wipes the preferences, everything needed afterwards is written
                // back from the captured finals: main color, credentials, auth number, and the
                // migration flag set to false so the migration does not run again.
                PreferencesManager.getInstance().reset();
                String mainColor = model.getColorTemplate().getMainColor();
                PreferencesManager.getInstance().setMainColor(mainColor);

                PreferencesManager.getInstance().save("BASIC_CREDENTIALS", Credentials.basic(userName, password));

                AuthNumberManager.setAuthNumber(iso, number, false, false, false);

                PreferencesManager.getInstance().save("MIGRATE_FROM_OLD_VERSION", false);

                // After the migration, the same online/offline branch as in openNextScreen runs.
                if (NetUtils.isNetworkAvailable(SplashActivity.this)) {
                    PreferencesManager.getInstance(SplashActivity.this).save("PREFS_NEED_UPDATE_APP_PARAMS", true);
                    LoggerUtils.setupLogger(SplashActivity.this, false);
                    loadUserInfo();
                    LoggerUtils.logBeforeRequest("Splash ", "Login", SplashActivity.this);
                    silentLogin();
                } else {
                    loadUserInfoFromDatabase();
                }
            }

            @Override
            public void onRequestFailed(SpikkoError error) {
                // startNextActivity also clears the migration flag, so a failed request is not
                // retried on the next launch.
                startNextActivity(LoginActivity.class);
            }
        });
    }

    private void loadSMS(final UserInfo userInfo) {
        // There are three cases: a full SMS fetch followed by marking every message read, an
        // incremental fetch when PREFS_SMS_NEED_UPDATE is set, or no fetch. Every callback,
        // whether it succeeds or fails, marks SMS as loaded, so a failed fetch never holds the
        // splash screen.
        if (PreferencesManager.getInstance().getBooleanDefaultTrue("SMS_UPDATE_FOR_NEW_VERSION")) {
            SMSUtils.getAllSms(userInfo.getAccountId(), userInfo.getPackages(), new ViewModelProvider(this), 10, new RequestListener() {
                @Override
                public void onSuccess(Object object) {
                    SMSUtils.markAllAsReadAndUpdateDB(SplashActivity.this, new ViewModelProvider(SplashActivity.this), () -> {
                        smsLoaded = true;
                        openMainActivity();
                    });
                }

                @Override
                public void onFailure() {
                    smsLoaded = true;
                    openMainActivity();
                }
            });
        } else if (PreferencesManager.getInstance().getBoolean("PREFS_SMS_NEED_UPDATE")) {
            SMSUtils.getLastSMSMessagesIfNeeded(userInfo.getAccountId(), userInfo.getPackages(), new ViewModelProvider(this), 10, new RequestListener() {
                @Override
                public void onSuccess(Object object) {
                    smsLoaded = true;
                    openMainActivity();
                }

                @Override
                public void onFailure() {
                    smsLoaded = true;
                    openMainActivity();
                }
            });
        } else {
            // There is no gate call here because both callers set userInfoLoaded and call
            // openMainActivity right after loadSMS returns.
            smsLoaded = true;
        }
    }

    private void loadUserInfoFromDatabase() {
        // Reached when offline, from openNextScreen or from the migration, and when online after
        // the server user-info request fails.
        final UserInfo userInfo = userInfoRepo.getUserInfo();
        if (userInfo != null) {
            loadSMS(userInfo);
            LoggerUtils.setupLogger(this, false);
            this.userInfo = userInfo;
            userInfoLoaded = true;
            openMainActivity();
        } else {
            // Without stored user info there is nothing to open the main screen with, so the user
            // is sent to log in.
            Toast.makeText(this, R.string.connection_failed, Toast.LENGTH_SHORT).show();
            startNextActivity(LoginActivity.class);
        }
    }


    /**
     * Gate for leaving the splash screen: it proceeds only after user info, contacts and SMS are
     * all flagged as loaded and, online, the silent login has passed (its failure opens the login
     * screen instead). It is called from the contacts thread, the SMS callbacks, the user-info
     * paths and the login, so whichever finishes last opens MainActivity. alreadyOpenning keeps
     * later calls from starting it a second time.
     */
    private synchronized void openMainActivity() {
        if (userInfoLoaded &&
                contactsLoaded &&
                smsLoaded
                && (silentLoginDone || !NetUtils.isNetworkAvailable(this))
                && !alreadyOpenning) {

            alreadyOpenning = true;
            // getDeepLinkExtrasIfNeeded clears the deep link fields after reading them, so the
            // link is passed to MainActivity only once.
            HashMap<String, String> deeplinkExtras = getDeepLinkExtrasIfNeeded();
            MainActivity.startActivity(userInfo, this, deeplinkExtras);
            finish();
        }
    }


    /**
     * start silent login for checking userInfo password saved in preferences and reaching Spikko API.
     * according to the result of the login action an appropriate activity either {@link MainActivity}
     * or {@link LoginActivity} will be open
     */
    private void silentLogin() {
        SpikkoUtils.getInstance().getApi().silentLogin(getApplicationContext(), new OnRequestManagerResponseListener<LoginResponse>() {
            @Override
            public void onRequestSucceed(LoginResponse model) {
                silentLoginDone = true;
                openMainActivity();
            }

            @Override
            public void onRequestFailed(SpikkoError error) {

                // A failure opens LoginActivity directly, whatever the other flags are;
                // silentLoginDone stays false, so while the network remains available the gate
                // cannot open MainActivity.
                startNextActivity(LoginActivity.class);
            }
        });
    }

    /**
     * load userInfo information according to userInfo name saved in preferences
     */
    private void loadUserInfo() {
        // The request is sent from a new thread, and its result comes back through
        // getUserListener.
        new Thread(new Runnable() {
            @Override
            public void run() {
                LoggerUtils.logBeforeRequest("Splash ", "GetUserByUserName", SplashActivity.this);
                SpikkoUtils.getInstance().getApi().getUserInfo(getUserListener());
            }
        }).start();
    }

    private HashMap<String, String> getDeepLinkExtrasIfNeeded() {
        // Returns an empty map when no deep link was parsed. For example, an SMS link with dest
        // and text but no source gives only DeepLinkType, DataPhoneNumber and DataSmsMessage.
        HashMap<String, String> deeplinkExtras = new HashMap<>();
        if (!TextUtils.isEmpty(mDeepLinkType)) {
            deeplinkExtras.put("DeepLinkType", mDeepLinkType);

            if (!TextUtils.isEmpty(mDeepLinkPhone)) {
                deeplinkExtras.put("DataPhoneNumber", mDeepLinkPhone);
            }
            if (!TextUtils.isEmpty(mDeepLinkSmsText)) {
                deeplinkExtras.put("DataSmsMessage", mDeepLinkSmsText);
            }
            if (!TextUtils.isEmpty(mDeepLinkSmsDataSourceNumber)) {
                deeplinkExtras.put("DataSourceNumber", mDeepLinkSmsDataSourceNumber);
            }

            mDeepLinkType = null;
            mDeepLinkPhone = null;
            mDeepLinkParam = null;
            mDeepLinkSmsText = null;
            mDeepLinkSmsDataSourceNumber = null;
        }
        return deeplinkExtras;
    }


    /**
     * implementation of user info listener.
     *
     * @return return the listener handling the userInfo response of the request
     */
    private OnRequestManagerResponseListener<UserInfo> getUserListener() {
        return new OnRequestManagerResponseListener<UserInfo>() {
            @Override
            public void onRequestSucceed(final UserInfo userInfo) {

                // A null user info skips SMS loading, so smsLoaded is set here to keep the gate
                // from waiting forever; the null is still stored and passed on.
                if (userInfo != null) {
                    loadSMS(userInfo);
                    // Caches the server result so the database fallback has data on a later
                    // offline launch.
                    userInfoRepo.insertUserInfo(userInfo);
                } else {
                    smsLoaded = true;
                }
                SplashActivity.this.userInfo = userInfo;
                userInfoLoaded = true;
                openMainActivity();
            }

            @Override
            public void onRequestFailed(final SpikkoError error) {
                // A failed request falls back to the cached copy, and that path opens
                // LoginActivity when no copy exists.
                loadUserInfoFromDatabase();
            }
        };
    }


    private void startNextActivity(Class clz) {
        // Clearing the migration flag here means that any exit to another screen ends the
        // migration phase.
        PreferencesManager.getInstance().save("MIGRATE_FROM_OLD_VERSION", false);

        // finish removes the splash screen so that going back does not return to it.
        startActivity(new Intent(this, clz));
        finish();
    }

    /**
     * Called from every onCreate, so these three flags are set true on each start of this
     * activity, whatever their previous values were.
     */
    private void initPreferenceValue() {
        PreferencesManager.getInstance(this).save("PREFS_NEED_COUNTRY_UPDATE", true);
        PreferencesManager.getInstance(this).save("PREFS_NEED_UPDATE_DID_COUNTRY", true);
        PreferencesManager.getInstance(this).save("PREFS_NEED_UPDATE_ACCESS_COUNTRY", true);
    }
}
