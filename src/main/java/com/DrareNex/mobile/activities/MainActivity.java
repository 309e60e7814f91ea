/*
 * Main screen of the app: a bottom navigation container plus a main container in which the dialer,
 * contacts, call history, inbox, SMS, contact details, menu and country pickers are swapped, with
 * this activity acting as the listener for all of them and for several dialogs. On creation it
 * takes the user info from the launching intent or the local repository, then starts background
 * fetches of caller IDs, authorized numbers, access numbers and location, and prepares push
 * handling. Push messages and deep links arrive through the launching intent, onNewIntent or the
 * Firebase callback, and end in SMS conversations, popups or system notifications. Outgoing calls
 * go through call(), a chain of checks in which a dialog or an IP refresh can stop the call and
 * later re-enter call() with that check switched off. While a permission or settings screen is
 * open, the pending phone and ISO are parked in preferences under the TEMP_* keys, and
 * resetPhoneAndIso or abortCallProcess clears them.
 */
package com.DrareNex.mobile.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.DrareNex.mobile.R;
import com.DrareNex.mobile.dialogs.ChangePasswordDialog;
import com.DrareNex.mobile.dialogs.QuestionDialog;
import com.DrareNex.mobile.fragments.CallHistoryFragment;
import com.DrareNex.mobile.fragments.ContactDetailsFragment;
import com.DrareNex.mobile.fragments.ContactsFragment;
import com.DrareNex.mobile.fragments.DialerFragment;
import com.DrareNex.mobile.fragments.InboxFragment;
import com.DrareNex.mobile.fragments.MenuFragment;
import com.DrareNex.mobile.fragments.NavigationFragment;
import com.DrareNex.mobile.fragments.SMSContactFragment;
import com.DrareNex.mobile.fragments.SMSFragment;
import com.DrareNex.mobile.fragments.SelectCountryFragment;
import com.DrareNex.mobile.interfaces.RequestListener;
import com.DrareNex.mobile.models.PhoneNumberItem;
import com.DrareNex.mobile.utils.ColorUtils;
import com.DrareNex.mobile.utils.ContactsUtils;
import com.DrareNex.mobile.utils.FragmentsUtils;
import com.DrareNex.mobile.utils.LanguageHelper;
import com.DrareNex.mobile.utils.SMSUtils;
import com.DrareNex.mobile.utils.Utils;
import com.DrareNex.mobile.utils.call_utils.CallManagerService;
import com.DrareNex.mobile.viewModels.UserInfoViewModel;
import com.drarenex.spikko_sdk.AccessNumberManager;
import com.drarenex.spikko_sdk.Api;
import com.drarenex.spikko_sdk.AuthNumberManager;
import com.drarenex.spikko_sdk.CLIManager;
import com.drarenex.spikko_sdk.CallManager;
import com.drarenex.spikko_sdk.NetUtils;
import com.drarenex.spikko_sdk.SpikkoUtils;
import com.drarenex.spikko_sdk.api.OnRequestManagerResponseListener;
import com.drarenex.spikko_sdk.api.PreferencesManager;
import com.drarenex.spikko_sdk.api.models.AccessCountry;
import com.drarenex.spikko_sdk.api.models.AccountCallerIdDefualt;
import com.drarenex.spikko_sdk.api.models.OutCallerInfo;
import com.drarenex.spikko_sdk.api.models.PhoneStruct;
import com.drarenex.spikko_sdk.api.models.PushItem;
import com.drarenex.spikko_sdk.api.models.SpikkoError;
import com.drarenex.spikko_sdk.api.models.contact_models.Contact;
import com.drarenex.spikko_sdk.api.models.contact_models.Person;
import com.drarenex.spikko_sdk.api.models.contact_models.PhoneNumber;
import com.drarenex.spikko_sdk.api.models.dtmf.DTMFResponse;
import com.drarenex.spikko_sdk.api.models.login.LoginRequest;
import com.drarenex.spikko_sdk.api.models.user.AuthNumber;
import com.drarenex.spikko_sdk.api.models.user.AvailableCallerId;
import com.drarenex.spikko_sdk.api.models.user.CustomAccessNumber;
import com.drarenex.spikko_sdk.api.models.user.PackagesItem;
import com.drarenex.spikko_sdk.api.models.user.UserInfo;
import com.drarenex.spikko_sdk.interfaces.PhoneProcessingListener;
import com.drarenex.spikko_sdk.room_database_components.access_numbers.AccessNumbersViewModel;
import com.drarenex.spikko_sdk.room_database_components.cli_numbers.CliRepository;
import com.drarenex.spikko_sdk.room_database_components.sms_message.SMSMessageViewModel;
import com.drarenex.spikko_sdk.room_database_components.user_info.UserInfoRepository;
import com.drarenex.spikko_sdk.utils.GeoUtils;
import com.drarenex.spikko_sdk.utils.IsoUtils;
import com.drarenex.spikko_sdk.utils.PhoneUtils;
import com.drarenex.spikko_sdk.utils.logger.LoggerUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public class MainActivity extends BaseAppCompatActivity implements DialerFragment.DialerFragmentListener, NavigationFragment.OnNavigationFragmentListener, MenuFragment.MenuFragmentListener, Observer<UserInfo>, CallHistoryFragment.CallHistoryFragmentListener, ContactsFragment.ContactsFragmentListener, InboxFragment.InboxFragmentListener, SMSContactFragment.SMSContactFragmentListener, SMSFragment.SMSFragmentListener, ContactDetailsFragment.ContactDetailsFragmentListener, SelectCountryFragment.SelectCountryFragmentListener, ChangePasswordDialog.ChangePasswordDialogListener {
    /**
     * Holds the user-info LiveData that this activity observes as its own Observer, so each
     * emission lands in onChanged.
     */
    private UserInfoViewModel mUserInfoViewModel;
    /**
     * Permission request codes; onRequestPermissionsResult switches on them to decide what runs
     * after the user answers the system prompt.
     */
    private static final int REQUEST_CODE_FOR_READ_PHONE_STATE = 704;
    private static final int REQUEST_CODE_FOR_SMS_CONTACT_SCREEN = 705;
    private static final int REQUEST_CODE_FOR_SMS_SCREEN = 706;
    private static final int REQUEST_CODE_FOR_CALL_HISTORY_SCREEN = 707;
    private static final int REQUEST_CODE_FOR_AUTO_ATTENDANT = 708;
    private DialerFragment dialerFragment;
    private NavigationFragment navigatorFragment;
    private CallHistoryFragment callHistoryFragment;
    private ContactsFragment contactsFragment;
    private SMSContactFragment smsContactFragment;
    private ContactDetailsFragment contactDetailsFragment;
    /**
     * Created only once READ_CONTACTS is granted, so it stays null until then;
     * onClickMoreOptions(phone, name) reads it.
     */
    private ContactsUtils.ContactViewModel contactViewModel;
    private SMSMessageViewModel smsMessageViewModel;
    /**
     * Public request codes, so other classes can use the same values when they ask for contacts or
     * location permission.
     */
    public static final int REQUEST_CODE_FOR_CONTACT_SCREEN = 701;
    public static final int REQUEST_CODE_FOR_ACCESS_LOCATION = 702;
    private static final int REQUEST_CODE_FOR_CALL = 703;
    /**
     * This code has no case in onRequestPermissionsResult, so its result falls through to the
     * default branch and the superclass.
     */
    private static final int IGNORE_SYSTEM_ALERT_CODE = 144;
    public static final String TAG = "MainActivity";
    /**
     * Request codes for startActivityForResult; onActivityResult routes each one to its own
     * onResultFor... handler.
     */
    private static final int RESULT_FOR_ENABLING_SMS_FEATURE = 1000;
    private static final int RESULT_FOR_ADDING_CONTACT = 1001;
    private static final int RESULT_FOR_MANUAL_ACCESS_NUMBER = 1002;
    private static final int RESULT_FOR_LOCATION_PERMISSION = 1003;
    private CLIManager cliManager;
    /**
     * Shared contact list that the contacts observer clears and refills; fragments read this same
     * object through getContacts.
     */
    private ArrayList<Contact> contacts = new ArrayList<>();
    /**
     * Final list filled by getSimNumbers, which leaves it untouched when the server returns
     * nothing; it is handed to the settings screens.
     */
    private final ArrayList<AuthNumber> authNumbers = new ArrayList<>();
    /**
     * On a server response this reference is replaced by a new list. Offline, the existing list is
     * cleared and refilled from the local CLI repository, so holders of the old reference see the
     * cached numbers but not later server lists.
     */
    private ArrayList<AvailableCallerId> availableCallerIds = new ArrayList<>();
    private FrameLayout mNavigator;
    /**
     * Set in getExtras so that the first onResume after creation skips refreshing user info,
     * because onCreate has just loaded it.
     */
    private boolean isFirstTime;
    /**
     * Current account data used by almost every navigation and call path; it is replaced by
     * LiveData updates, by the password-expiry check and by the manual access-number result.
     */
    UserInfo userInfo;
    private AccessNumbersViewModel accessNumbersViewModel;
    /**
     * Kept so that a newly arriving SMS popup can dismiss the one still showing.
     */
    private QuestionDialog mSMSDialog;
    /**
     * True only between opening the country picker from the SMS contact screen and
     * onCountrySelected, which then tells that screen about the choice.
     */
    private boolean mCountrySelectedFromSMS;
    public static final int REQUEST_CODE_FOR_STORAGE_ACCESS = 6486;
    private CallManager callManager;
    private ArrayList<PackagesItem> packages;
    /**
     * True after a successful GPS fix and false after a failed one; it picks the auto access
     * number and decides whether call() refreshes the IP location first.
     */
    private boolean locationFromGps;
    /**
     * Deep-link data read from an intent by getDeepLinkExtras; checkDeepLink acts on it once and
     * then clears all four fields.
     */
    private String mDeepLinkType, mDeepLinkPhone, mDeepLinkSmsText, mDeepLinkSmsDataSourceNumber;
    /**
     * Package chosen in the inbox when starting a new conversation; onAddContactToSMS opens the
     * conversation under this package.
     */
    private String mInboxSelectedPackageId;
    /**
     * When true the activity works as a number picker: navigation is hidden, back finishes with
     * RESULT_CANCELED, and a chosen number finishes with RESULT_OK.
     */
    private boolean mIsForManageNumbers;
    /**
     * Set by checkIfPasswordExpired; the storage-permission result is forwarded to it.
     */
    private ChangePasswordDialog changePasswordDialog;

    /**
     * Starts this activity with the user info as a parcelable plus each string pair from extras,
     * then finishes the caller so it leaves the back stack. extras is iterated directly, so it
     * must not be null; an empty map adds nothing.
     */
    public static void startActivity(UserInfo userInfo, Activity activity, HashMap<String, String> extras) {
        Intent i = new Intent(activity, MainActivity.class);
        i.putExtra("UserInfo", userInfo);
        for (Map.Entry<String, String> entry : extras.entrySet()) {
            i.putExtra(entry.getKey(), entry.getValue());
        }
        activity.startActivity(i);
        activity.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order below matters: getExtras must run first because userInfo feeds the fragments
        // and calls created later, and cliManager must exist before updateOfflineCallerId uses it.
        super.onCreate(savedInstanceState);
        Logger.d(TAG + ": onCreate");
        setContentView(R.layout.activity_main);

        getExtras();
        contacts = new ArrayList<>();
        // The contacts observer is wired only with permission already granted; otherwise the
        // permission-result handlers call configureContactViewModel once the user grants it.
        if (checkIfAlreadyHavePermission(Manifest.permission.READ_CONTACTS)) {
            configureContactViewModel();
            if(contactsFragment == null) contactsFragment = ContactsFragment.newInstance();
        }
        cliManager = new CLIManager(this);
        updateOfflineCallerId();
        callManager = new CallManager(this);
        mUserInfoViewModel = new ViewModelProvider(this).get(UserInfoViewModel.class);
        accessNumbersViewModel = new AccessNumbersViewModel(getApplication());
        // Observing with this activity as both lifecycle owner and observer delivers every
        // user-info change to onChanged while the activity is alive.
        mUserInfoViewModel.getUserInfo(this).observe(this, this);
        smsMessageViewModel = new SMSMessageViewModel(getApplication());
        // These start asynchronous work whose results land later in fields and preferences; call()
        // reads those values when the user dials.
        getSimNumbers();
        checkSimChanged();
        getLocationIfPermitted();
        getAllAccessNumbers();

        // The navigation fragment is added without a tag; mNavigator is its container view, which
        // SMS screens and the manage-numbers mode hide.
        navigatorFragment = NavigationFragment.newInstance(userInfo);
        FragmentsUtils.add(getSupportFragmentManager(), R.id.AM_navigation_container, navigatorFragment, null);
        mNavigator = findViewById(R.id.AM_navigation_container);

        // The dialer is the base of the main container; later screens replace it with back-stack
        // entries, so popEntireBackStack always returns to it.
        dialerFragment = DialerFragment.newInstance(userInfo, availableCallerIds);
        FragmentsUtils.add(getSupportFragmentManager(), R.id.AM_main_container, dialerFragment, dialerFragment.getClass().getSimpleName());

        // Needs mNavigator, which is looked up just above, because manage-numbers mode hides it.
        openSMSContactFragmentIfNeeded();

        initFirebase();
        createNotificationChannel();
        LanguageHelper.initLanguage(getBaseContext());
        // Country change is checked only once the phone-state permissions are reported as granted;
        // otherwise it runs after the call permission result.
        if (Utils.checkIfAlreadyHavePermission(this, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS))
            checkForCountryChange();
        // The IP position lets automatic access-number selection work before any GPS fix.
        SpikkoUtils.getInstance().getApi().getUserLocation(this);

        // A push that launched the activity is handled here; pushes that reach a running instance
        // arrive through onNewIntent instead.
        if (Objects.requireNonNull(getIntent().getExtras()).containsKey("ARG_PUSH")) checkReceivedPush(getIntent());
        FirebaseCrashlytics.getInstance().setUserId(String.valueOf(userInfo.getUserId()));
        // Stores the account's override caller ID so it stays available when the network is down.
        getAccountCallerIDForOffline();
        String versionName = "3.5.45";
        PreferencesManager.getInstance().setLastVersionName(versionName);
    }

    /**
     * Loads up to ten recent SMS messages per package through SMSUtils; success and failure are
     * both ignored because this only refreshes stored data.
     */
    private void loadSmsIfNeeded() {
        SMSUtils.getLastSMSMessagesIfNeeded(userInfo.getAccountId(), userInfo.getPackages(), new ViewModelProvider(this), 10, new RequestListener() {
            @Override
            public void onSuccess(Object data) {

            }

            @Override
            public void onFailure() {

            }
        });
    }

    /**
     * Same load as above, with the caller supplying the listener that receives the outcome.
     */
    private void loadSmsIfNeeded(RequestListener requestListener) {
        SMSUtils.getLastSMSMessagesIfNeeded(userInfo.getAccountId(), userInfo.getPackages(), new ViewModelProvider(this), 10, requestListener);
    }

    /**
     * Acts only in manage-numbers mode. It hides the navigation and opens the SMS contact picker
     * tagged with ManageNumbersActivity.TAG; without contacts permission it first shows the
     * privacy dialog, and the permission result opens the picker whether or not the user grants
     * it.
     */
    private void openSMSContactFragmentIfNeeded() {

        if (mIsForManageNumbers) {
            mNavigator.setVisibility(View.GONE);
            if (Utils.checkIfAlreadyHavePermission(this, Manifest.permission.READ_CONTACTS))
                openSMSContactFragment(ManageNumbersActivity.TAG);
            else {
                final Dialog dialog = new Dialog(this, R.style.Theme_Dialog);
                dialog.setContentView(R.layout.privat_policy_dialog);
                ((TextView) dialog.findViewById(R.id.DPP_privacy)).setMovementMethod(LinkMovementMethod.getInstance());
                dialog.show();
                dialog.findViewById(R.id.DPP_continue_btn).setOnClickListener((v) -> {
                    dialog.dismiss();
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_CODE_FOR_AUTO_ATTENDANT);
                });
            }
        }
    }

    /**
     * With no extras nothing is read and isFirstTime stays false. A missing UserInfo parcel falls
     * back to the copy stored in the local repository, and the logo URL is saved only when user
     * info was found.
     */
    private void getExtras() {
        if (getIntent().getExtras() != null) {
            userInfo = getIntent().getExtras().getParcelable("UserInfo");
            if (userInfo == null) userInfo = new UserInfoRepository(getApplication()).getUserInfo();
            mIsForManageNumbers = getIntent().getExtras().getBoolean(ManageNumbersActivity.TAG, false);

            if (userInfo != null) {
                String url = userInfo.getLogoURL();
                PreferencesManager.getInstance().setUserLogo(url);
            }
            isFirstTime = true;
            getDeepLinkExtras(getIntent());
        }
    }

    /**
     * Each extra may be missing, leaving that field null; checkDeepLink checks type and phone
     * before using them.
     */
    private void getDeepLinkExtras(Intent intent) {
        mDeepLinkType = intent.getStringExtra("DeepLinkType");
        mDeepLinkPhone = intent.getStringExtra("DataPhoneNumber");
        mDeepLinkSmsText = intent.getStringExtra("DataSmsMessage");
        mDeepLinkSmsDataSourceNumber = intent.getStringExtra("DataSourceNumber");
    }

    /**
     * setIntent is needed because onResume reads the manage-numbers flag from getIntent(), which
     * would otherwise still return the first intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        checkReceivedPush(intent);
        checkDeepLinkFromNewIntent(intent);
    }

    private void checkDeepLinkFromNewIntent(Intent intent) {
        getDeepLinkExtras(intent);
        checkDeepLink();
    }

    /**
     * Runs 300 ms later on the main thread, after dialerFragmentInitialized or a new intent. A
     * non-SMS link with a phone puts that number into the dialer, and an SMS link opens the inbox
     * instead. For example type "DeepLinkTypeSms" with phone "123" opens the inbox and leaves the
     * dialer alone. The fields are then cleared whatever happened, so each link acts only once.
     */
    private void checkDeepLink() {
        new Handler().postDelayed(() -> {
            if (mDeepLinkType != null) {
                if (dialerFragment != null)
                    if (mDeepLinkPhone != null) if (!mDeepLinkType.contentEquals("DeepLinkTypeSms"))
                        dialerFragment.setPhoneNumber(mDeepLinkPhone);
                if (mDeepLinkType.contentEquals("DeepLinkTypeSms")) openSmsWithDeepLink();
            }
            mDeepLinkType = null;
            mDeepLinkPhone = null;
            mDeepLinkSmsText = null;
            mDeepLinkSmsDataSourceNumber = null;
        }, 300);
    }

    /**
     * The back stack is cleared first so the inbox sits directly over the dialer; the inbox gets
     * the deep-link phone, text and source number to open the right conversation.
     */
    private void openSmsWithDeepLink() {
        popEntireBackStack();
        FragmentsUtils.replace(getSupportFragmentManager(), R.id.AM_main_container, InboxFragment.newInstance(userInfo.getAccountId(), userInfo.getPackages(), mDeepLinkPhone, mDeepLinkSmsText, mDeepLinkSmsDataSourceNumber), "InboxFragment", true);
        navigatorFragment.selectSMSIcon();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.d("App: * stop app * \n");
    }

    /**
     * A missing push type counts as SMS. An SMS push refreshes stored messages and opens the
     * conversation for the sender and package. Any other type except chat shows a popup, and chat
     * pushes are ignored here.
     */
    private void checkReceivedPush(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null) return;
        if (extras.containsKey("ARG_PUSH")) {
            PushItem pushItem = (PushItem) extras.getSerializable("ARG_PUSH");
            String pushType;
            if (extras.containsKey("INTENT_ARG_PUSH_TYPE")) pushType = extras.getString("INTENT_ARG_PUSH_TYPE");
            else pushType = "SMS";

            if (pushType != null && (pushType.equalsIgnoreCase("sms")) && pushItem != null) {
                loadSmsIfNeeded(new RequestListener() {
                    @Override
                    public void onSuccess(Object data) {
                    }

                    @Override
                    public void onFailure() {
                    }
                });
                Logger.d(TAG + ": checkReceivedPush data: " + pushItem.getPackageRegistrationId() + " " + pushItem.getSmsFrom());
                openConversation(pushItem.getSmsFrom(), null, pushItem.getPackageRegistrationId(), null);
            } else if (pushType != null && !pushType.equalsIgnoreCase("chat") && pushItem != null) {
                showOtherPushPopUp(pushItem);
            }
        }
    }

    /**
     * The channel ID must match the one used by the NotificationCompat builder in
     * generateNotification. Channels exist only from Android 8.0 (API 26), and recreating an
     * existing channel with the same ID leaves it unchanged.
     */
    private void createNotificationChannel() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            String name = getString(R.string.app_name);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel("DrareNex-Push-Notifications-CHANNEL_ID", name, importance);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Registers the push callback. Each push first goes through getSMS, and once that succeeds an
     * SMS push shows the in-app popup, another non-chat push posts a system notification, and a
     * chat push does nothing.
     */
    private void initFirebase() {
        final String currentTag = TAG;
        SpikkoUtils.getInstance().initFirebaseManager("3.5.45 (256)", this, (item, pushType) -> getSMS(item, pushType, new RequestListener() {
            @Override
            public void onSuccess(Object data) {
                Logger.d(currentTag + ": firebase, got answer for sms, pushType = " + pushType);

                if (!pushType.equalsIgnoreCase("chat")) {
                    if (!pushType.equalsIgnoreCase("sms")) {
                        generateNotification(item, pushType);
                    } else {
                        manageSMSReception(item);
                    }
                }
            }

            @Override
            public void onFailure() {
            }
        }));
    }

    /**
     * For an SMS push it finds the package by registration ID and loads the last five messages for
     * that package's first product DID. If no package matches, the listener is never called, so no
     * popup follows. Other push types succeed at once with no data.
     */
    private void getSMS(PushItem item, String pushType, RequestListener requestListener) {
        if (pushType.equalsIgnoreCase("sms")) {
            PackagesItem pack = PackagesItem.getByPackageId(userInfo.getPackages(), item.getPackageRegistrationId());
            if (pack != null) {
                SMSUtils.getLastSMSForDid(userInfo.getAccountId(), new ViewModelProvider(this), pack.getProduct().get(0).getDID(), 5, false, requestListener);
            }
        } else {
            requestListener.onSuccess(null);
        }
    }

    /**
     * Saves the account's override number under PREFS_DEFAULT_CALLER_ID; a failed request leaves
     * the previously saved value in place.
     */
    private void getAccountCallerIDForOffline() {
        SpikkoUtils.getInstance().getApi().getAccountCallerId(userInfo.getAccountId(), new OnRequestManagerResponseListener<AccountCallerIdDefualt>() {
            @Override
            public void onRequestSucceed(AccountCallerIdDefualt data) {
                PreferencesManager.getInstance().save("PREFS_DEFAULT_CALLER_ID", data.getOverrideNumber());
            }

            @Override
            public void onRequestFailed(SpikkoError error) {
            }
        });
    }

    /**
     * Shows the push text with only a positive button labelled cancel. Both listener callbacks are
     * empty, so pressing a button does nothing beyond the dialog's own handling.
     */
    final void showOtherPushPopUp(PushItem item) {
        QuestionDialog dialog = new QuestionDialog(this, new QuestionDialog.QuestionDialogListener() {
            @Override
            public void onQuestionDialogPositiveClicked() {

            }

            @Override
            public void onQuestionDialogNegativeClicked() {

            }
        });

        dialog.setTitleResId(-1);
        dialog.setPositiveButtonResId(R.string.cancel_up_case);
        dialog.setNegativeButtonResId(-1);
        dialog.setQuestionString(item.getContent());
        dialog.show();
    }

    /**
     * SMSUtils decides whether a popup is wanted at all; a popup already showing is dismissed so
     * only the newest message is on screen.
     */
    final void manageSMSReception(PushItem item) {
        if (!SMSUtils.needShowSMSPopup()) return;
        if (mSMSDialog != null) mSMSDialog.dismiss();
        showSMSPopUp(item);
    }

    /**
     * Built on the UI thread because push callbacks may arrive on another thread; the isFinishing
     * check keeps it from showing over an activity that is closing. Open leads to the sender's
     * conversation.
     */
    private void showSMSPopUp(PushItem item) {
        runOnUiThread(() -> {
            mSMSDialog = new QuestionDialog(this, new QuestionDialog.QuestionDialogListener() {
                @Override
                public void onQuestionDialogPositiveClicked() {
                    String packageId = item.getPackageRegistrationId();
                    String fromNumber = item.getSmsFrom();
                    openConversation(fromNumber, null, packageId, null);
                }

                @Override
                public void onQuestionDialogNegativeClicked() {

                }
            });
            mSMSDialog.setTitleResId(R.string.sms);
            mSMSDialog.setPositiveButtonResId(R.string.open);
            mSMSDialog.setNegativeButtonResId(-1);
            mSMSDialog.setQuestionString(item.getContent());
            if (!isFinishing()) mSMSDialog.show();
        });
    }

    /**
     * Finds the package whose registration ID equals packageId, and the last match wins because
     * the loop does not break. It opens an SMS fragment for the sender unless one is already on
     * screen. An empty, null or unknown package ID falls back to the inbox through onClickChat,
     * which may ask for contacts permission first.
     */
    private void openConversation(String fromNumber, String name, String packageId, String simpleDialogText) {
        if (packageId != null && !packageId.isEmpty()) {
            PackagesItem selectedPackage = null;
            for (PackagesItem item : userInfo.getPackages()) {
                if (item.getPackageRegistrationID().equals(packageId)) selectedPackage = item;
            }

            if (selectedPackage != null) {
                Fragment currentFragment = FragmentsUtils.getById(getSupportFragmentManager(), R.id.AM_main_container);
                if (!(currentFragment instanceof SMSFragment)) {
                    PhoneNumberItem numberItem = new PhoneNumberItem();
                    numberItem.setPhone(fromNumber);
                    numberItem.setType("SMS");
                    FragmentsUtils.replace(getSupportFragmentManager(), R.id.AM_main_container, SMSFragment.newInstance(selectedPackage, numberItem, name, 0, simpleDialogText), "SMSFragment", true);
                }
            } else {
                onClickChat();
            }
        } else {
            onClickChat();
        }
    }

    /**
     * CLEAR_TOP and SINGLE_TOP bring an existing instance forward and deliver the intent to
     * onNewIntent, which reads ARG_PUSH and the type again. The request code keeps the low 28 bits
     * of the current time, so for example 0x12345678 becomes 0x2345678, and each notification gets
     * its own PendingIntent that FLAG_UPDATE_CURRENT does not overwrite.
     */
    void generateNotification(PushItem item, String type) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        notificationIntent.putExtra("ARG_PUSH", item);
        notificationIntent.putExtra("INTENT_ARG_PUSH_TYPE", type);
        PendingIntent contentIntent = PendingIntent.getActivity(this, (int) (System.currentTimeMillis() & 0xfffffff), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder b = new NotificationCompat.Builder(this, "DrareNex-Push-Notifications-CHANNEL_ID");
        b.setContentText(item.getContent());
        b.setWhen(System.currentTimeMillis());
        // SMS pushes get the app name plus " SMS" as title; other types use the plain app name.
        if (type.equalsIgnoreCase("sms")) b.setContentTitle(getString(R.string.app_name) + " SMS");
        else b.setContentTitle(getString(R.string.app_name));
        b.setSmallIcon(R.mipmap.ic_launcher);
        b.setAutoCancel(true);
        b.setDefaults(Notification.DEFAULT_ALL);
        b.setPriority(Notification.PRIORITY_MAX);
        b.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        b.setContentIntent(contentIntent);
        Notification notification = b.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        if (notificationManager != null) {
            // The notification ID is the current time cast to int, which keeps its low 32 bits, so
            // notifications posted at different moments do not replace one another.
            notificationManager.notify((int) Calendar.getInstance().getTimeInMillis(), notification);
        }
    }

    /**
     * Wires two LiveData streams. A single looked-up contact opens its details screen. A new
     * contact list is copied into the shared list, given alphabet headers, saved as the preloaded
     * list and pushed to whichever contact screens exist.
     */
    private void configureContactViewModel() {
        contactViewModel = new ViewModelProvider(this).get(ContactsUtils.ContactViewModel.class);
        contactViewModel.get_mContact().observe(this, contact -> {
            if (contact != null) {

                openContactDetails(contact);
            }
        });

        contactViewModel.getContacts().observe(this, contactList -> {
            // Read before setPreloadedContactList below so it reflects whether a list had been
            // loaded before this update.
            boolean listWasEmpty = ContactsUtils.getPreloadedContactList().size() == 0;
            contacts.clear();
            contacts.addAll(contactList);
            ContactsUtils.addAlphabets(contacts);
            ContactsUtils.setPreloadedContactList(contacts);
            if (contactsFragment != null) {
                contactsFragment.updateContacts(contacts);
            }
            if (smsContactFragment != null) {
                smsContactFragment.updateContacts(contacts);
            }
            // An open details screen is refreshed from the new list so edits made in the system
            // contacts app show up.
            if (contactDetailsFragment != null) {
                updateContact(contactList);
            }


            Fragment currentFragment = FragmentsUtils.getById(getSupportFragmentManager(), R.id.AM_main_container);
            if (callHistoryFragment != null && currentFragment instanceof CallHistoryFragment) {
                if(listWasEmpty){
                    // Refresh the history once the first contact list has arrived
                    callHistoryFragment.onResume();
                }
            }

        });
    }

    /**
     * Matches on the person ID of the contact shown; the first match updates the screen. If the
     * contact no longer exists, the edit button is hidden instead.
     */
    private void updateContact(List<? extends Contact> contactList) {
        for (Contact contact : contactList) {
            if (contact.getPerson().getId().contentEquals(contactDetailsFragment.getContactId())) {
                contactDetailsFragment.onContactEdited(contact);
                return;
            }
        }
        contactDetailsFragment.hideEditButton();
    }

    /**
     * Any previous details fragment is removed before a new one replaces the main container with a
     * back-stack entry.
     */
    private void openContactDetails(Contact newContact) {
        if (contactDetailsFragment != null) {
            FragmentsUtils.remove(getSupportFragmentManager(), contactDetailsFragment);
            contactDetailsFragment = null;
        }
        contactDetailsFragment = ContactDetailsFragment.newInstance(newContact, userInfo.getAccountId(), availableCallerIds, userInfo.getPackages());

        FragmentsUtils.replace(getSupportFragmentManager(), R.id.AM_main_container, contactDetailsFragment, null, true);
    }

    /**
     * Compares the SIM operator name with the value stored under PREFS_LAST_SIM_SERIAL. If a
     * stored value exists and differs, the verification phone is cleared, the auth number is reset
     * and flagged for checking, and the new-country alert shows. The current name is always saved
     * afterwards. With nothing stored yet, any non-empty name counts as different, so the first
     * run just saves it and returns.
     */
    private void checkSimChanged() {
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (!Utils.checkIfAlreadyHavePermission(this, Manifest.permission.READ_PHONE_STATE))
            return;
        String currentSim = manager != null ? manager.getSimOperatorName() : null;
        String lastSim = PreferencesManager.getInstance().getString("PREFS_LAST_SIM_SERIAL");
        if (currentSim != null) {
            boolean differScim = !lastSim.equalsIgnoreCase(currentSim);
            if (!lastSim.isEmpty() && differScim) {
                PreferencesManager.getInstance().save("PREFS_VERIFICATION_PHONE", "");
                AuthNumberManager.resetAuthNumber("sim change", null);
                AuthNumberManager.setCheckAuth(true);
                alertNewCountry();
            }
            getLocationIfPermitted();
            PreferencesManager.getInstance().save("PREFS_LAST_SIM_SERIAL", currentSim);
            // The server lookup below runs only when the SIM is unchanged and an auth check is
            // pending while no auth number is stored.
            if (differScim || !(AuthNumberManager.needAuthCheck() && AuthNumberManager.isAuthNumberEmpty()))
                return;


            SpikkoUtils.getInstance().getApi().getAuthCallerId(false, new OnRequestManagerResponseListener<AuthNumber>() {
                @Override
                public void onRequestSucceed(AuthNumber authNumber) {
                    if (authNumber != null) {
                        String callerID = authNumber.getCallerID();
                        String iso3 = authNumber.getIso3();
                        // An empty value or the placeholders "no callerid" and "no cli" are not
                        // real numbers, so the check flag is set again instead of storing them.
                        if (callerID != null && !callerID.equalsIgnoreCase("") && !callerID.equalsIgnoreCase("no callerid") && !callerID.equalsIgnoreCase("no cli")) {
                            AuthNumberManager.setAuthNumber(iso3, callerID, false, false, false);
                        } else {
                            AuthNumberManager.setCheckAuth(true);
                        }
                    }
                }

                @Override
                public void onRequestFailed(SpikkoError error) {
                    AuthNumberManager.setCheckAuth(true);
                }
            });
        }
    }


    /**
     * Replaces the stored access-number table with the server list. The view model here comes from
     * ViewModelProvider and is a separate object from the accessNumbersViewModel field, which
     * reads the same stored data.
     */
    private void getAllAccessNumbers() {
        LoggerUtils.logBeforeRequest("Main ", "GetAccessNumberForRegion", this);
        SpikkoUtils.getInstance().getApi().getRemoteAccessNumber(null, new OnRequestManagerResponseListener<ArrayList<AccessCountry>>() {
            @Override
            public void onRequestSucceed(ArrayList<AccessCountry> data) {
                new ViewModelProvider(MainActivity.this).get(AccessNumbersViewModel.class).deleteAndInsertAll(data);
            }

            @Override
            public void onRequestFailed(SpikkoError error) {
            }
        });
    }

    /**
     * Without fine-location permission nothing is requested, and locationFromGps keeps its current
     * value.
     */
    private void getLocationIfPermitted() {
        if (checkIfAlreadyHavePermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            getLastLocation();
        }
    }

    /**
     * On success the coordinates are saved as strings and GeoUtils derives the country ISO from
     * the fix; on failure locationFromGps drops to false so calls fall back to IP location.
     */
    private void getLastLocation() {
        SpikkoUtils.getInstance().getApi().getUserGpsLocation(this, new OnRequestManagerResponseListener<Location>() {
            @Override
            public void onRequestSucceed(Location data) {
                locationFromGps = true;
                PreferencesManager.getInstance(MainActivity.this).save("PREFS_LAST_GPS_LAT", String.valueOf(data.getLatitude()));
                PreferencesManager.getInstance(MainActivity.this).save("PREFS_LAST_GPS_LON", String.valueOf(data.getLongitude()));
                GeoUtils.getIsoByLocation(data, MainActivity.this);
            }

            @Override
            public void onRequestFailed(SpikkoError error) {
                locationFromGps = false;
            }
        });

    }

    private boolean checkIfAlreadyHavePermission(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Keeps the previous list when the server returns null or an empty list, so an empty answer
     * never wipes known numbers.
     */
    private void getSimNumbers() {

        SpikkoUtils.getInstance().getApi().getAuthorizedCLIs(new OnRequestManagerResponseListener<List<AuthNumber>>() {
            @Override
            public void onRequestSucceed(List<AuthNumber> data) {
                if (data != null && !data.isEmpty()) {
                    authNumbers.clear();
                    authNumbers.addAll(data);
                }
            }

            @Override
            public void onRequestFailed(SpikkoError error) {

            }
        });
    }


    /**
     * The contacts fragment is created once and reused. Without permission a privacy dialog comes
     * first; granting then re-enters this method and also starts the contacts observer.
     */
    @Override
    public void onClickContacts() {
        if (checkIfAlreadyHavePermission(Manifest.permission.READ_CONTACTS)) {
            if(contactsFragment == null) contactsFragment = ContactsFragment.newInstance();
            FragmentsUtils.replace(getSupportFragmentManager(), R.id.AM_main_container, contactsFragment, "ContactsFragment", true);
        } else {
            final Dialog dialog = new Dialog(this, R.style.Theme_Dialog);
            dialog.setContentView(R.layout.privat_policy_dialog);
            ((TextView) dialog.findViewById(R.id.DPP_privacy)).setMovementMethod(LinkMovementMethod.getInstance());
            dialog.show();
            dialog.findViewById(R.id.DPP_continue_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_CODE_FOR_CONTACT_SCREEN);
                }
            });
        }
    }

    /**
     * Back on a top-level tab (contacts, history, inbox, menu) clears the whole stack back to the
     * dialer. In manage-numbers mode it leaves picker mode and finishes with RESULT_CANCELED;
     * otherwise popAllIfNeeded handles it.
     */
    @Override
    public void onBackPressed() {
        Fragment currentFragment = FragmentsUtils.getById(getSupportFragmentManager(), R.id.AM_main_container);
        if (
                currentFragment instanceof ContactsFragment ||
                        currentFragment instanceof CallHistoryFragment ||
                        currentFragment instanceof InboxFragment ||
                        currentFragment instanceof MenuFragment
        ) popEntireBackStack();
        else if (mIsForManageNumbers) {
            mIsForManageNumbers = false;
            returnToAutoAttendant();
        } else popAllIfNeeded(currentFragment);
    }

    /**
     * Performs the normal back step first and then checks which fragment was showing before it.
     * Backing out of a listed secondary screen, such as an SMS conversation, leaves the rest of
     * the stack in place; backing out of any other screen also clears the remaining entries and
     * resets the navigation icons.
     */
    public void popAllIfNeeded(Fragment currentFragment) {
        super.onBackPressed();

        if (!(currentFragment instanceof ContactsFragment) &&
                !(currentFragment instanceof CallHistoryFragment) &&
                !(currentFragment instanceof InboxFragment) &&
                !(currentFragment instanceof SMSContactFragment) &&
                !(currentFragment instanceof SelectCountryFragment) &&
                !(currentFragment instanceof SMSFragment) &&
                !(currentFragment instanceof ContactDetailsFragment)
        ) popEntireBackStack();
    }

    /**
     * Shows the navigation again and hands RESULT_CANCELED with an empty intent back to the screen
     * that opened the picker.
     */
    private void returnToAutoAttendant() {
        mNavigator.setVisibility(View.VISIBLE);
        Intent output = new Intent();
        setResult(Activity.RESULT_CANCELED, output);
        finish();
    }

    /**
     * Resets the navigation to its default state so the highlighted icon matches the dialer now
     * shown.
     */
    private void popEntireBackStack() {
        FragmentsUtils.popEntireBackStack(getSupportFragmentManager());
        navigatorFragment.setDefaultState();
    }

    /**
     * Same permission gate as the contacts tab; the SMS-screen permission result opens the inbox
     * even when the user denies.
     */
    @Override
    public void onClickChat() {
        if (checkIfAlreadyHavePermission(Manifest.permission.READ_CONTACTS)) {
            openInboxFragment();
        } else {
            final Dialog dialog = new Dialog(this, R.style.Theme_Dialog);
            dialog.setContentView(R.layout.privat_policy_dialog);
            ((TextView) dialog.findViewById(R.id.DPP_privacy)).setMovementMethod(LinkMovementMethod.getInstance());
            dialog.show();
            dialog.findViewById(R.id.DPP_continue_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_CODE_FOR_SMS_SCREEN);
                }
            });
        }
    }

    /**
     * A new inbox is built each time from the current account and packages and added to the back
     * stack.
     */
    void openInboxFragment() {
        FragmentsUtils.replace(getSupportFragmentManager(), R.id.AM_main_container, InboxFragment.newInstance(userInfo.getAccountId(), userInfo.getPackages()), "InboxFragment", true);
    }

    /**
     * The dialer is the base of the stack, so clearing the stack shows it.
     */
    @Override
    public void onClickDialer() {
        popEntireBackStack();
    }

    @Override
    public void onClickMenu() {
        FragmentsUtils.replace(getSupportFragmentManager(), R.id.AM_main_container, MenuFragment.newInstance(userInfo), "MenuFragment", true);
    }

    @Override
    public void onClickHistory() {
        if (checkIfAlreadyHavePermission(Manifest.permission.READ_CONTACTS)) {
            openCallHistoryFragment();
        } else {
            final Dialog dialog = new Dialog(this, R.style.Theme_Dialog);
            dialog.setContentView(R.layout.privat_policy_dialog);
            ((TextView) dialog.findViewById(R.id.DPP_privacy)).setMovementMethod(LinkMovementMethod.getInstance());
            dialog.show();
            dialog.findViewById(R.id.DPP_continue_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_CODE_FOR_CALL_HISTORY_SCREEN);
                }
            });

        }
    }

    /**
     * The reference is kept so the contacts observer can refresh this screen when the first
     * contact list arrives.
     */
    void openCallHistoryFragment() {
        callHistoryFragment = CallHistoryFragment.newInstance(userInfo.getAccountId(), userInfo.getPackages());
        FragmentsUtils.replace(getSupportFragmentManager(), R.id.AM_main_container, callHistoryFragment, "CallHistoryFragment", true);
    }

    /**
     * The storage result is passed to the change-password dialog that requested it, and the method
     * returns before the switch.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE_FOR_STORAGE_ACCESS) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                changePasswordDialog.onRequestPermissionsResultGranted();
            } else changePasswordDialog.onRequestPermissionsResultDenied();
            return;
        }

        switch (requestCode) {
            case REQUEST_CODE_FOR_CONTACT_SCREEN:
                // Only a grant opens contacts and starts the contacts observer; a denial leaves
                // the current screen as it is.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onClickContacts();
                    configureContactViewModel();
                }

                break;
            case REQUEST_CODE_FOR_CALL:
                // Index 1 is CALL_PHONE in the permission arrays that call() requests, so only
                // that grant lets the parked call continue.
                if (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED) {

                    // The country check after this permission runs once; the saved flag also makes
                    // checkForLocal return true later.
                    boolean alreadyChecked = PreferencesManager.getInstance().getBoolean("COUNTRY_CHANGE_CHECKED_AFTER_PERMISSION");
                    if (!alreadyChecked) checkForCountryChange();

                    if (contactViewModel == null && checkIfAlreadyHavePermission(Manifest.permission.READ_CONTACTS))
                        configureContactViewModel();

                    PreferencesManager.getInstance().save("COUNTRY_CHANGE_CHECKED_AFTER_PERMISSION", true);

                    String temporaryPhone = PreferencesManager.getInstance().getString("TEMP_PHONE_FOR_PERMISSION");
                    String tempIso = PreferencesManager.getInstance().getString("TEMP_ISO_FOR_PERMISSION");
                    // Both parked values must be present. The call resumes with the location, GPS,
                    // roaming, IP and contact-permission checks all off and only the local check
                    // taken from checkForLocal, then the parked values are cleared.
                    if (!temporaryPhone.isEmpty() && !tempIso.isEmpty()) {
                        call(temporaryPhone, tempIso, false, checkForLocal(), false, false, false, false);
                        resetPhoneAndIso();
                    }
                } else {
                    Toast.makeText(this, "Cannot make the phone call. Permission is missing", Toast.LENGTH_SHORT).show();
                    //If permission denies, reset temporary phone number and iso.
                    resetPhoneAndIso();
                }
                // Runs after a grant or a denial, so the dialer never stays in calling state after
                // this prompt.
                dialerFragment.setIsCalling(false);
                break;
            case REQUEST_CODE_FOR_ACCESS_LOCATION:
                // Any answer ends the first-request phase, so onClickSettings can later tell a
                // permanent denial apart.
                PreferencesManager.getInstance().save("FIRST_LOCATION_REQUEST", false);
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    PreferencesManager.getInstance().save("LOCATION_PERMISSION_GRANTED", true);
                    // On a grant the fix is fetched off the main thread, and onClickSettings now
                    // opens the settings screen because the permission is in place.
                    AsyncTask.execute(this::getLastLocation);
                    onClickSettings();
                } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {

                    // From API 23, a denial with rationale allowed shows the retry dialog, while a
                    // denial without rationale (permanently denied) opens the settings screen
                    // directly; earlier versions always show the retry dialog.
                    if (Build.VERSION.SDK_INT >= 23) {
                        if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                            secondLocationRationale(Manifest.permission.ACCESS_FINE_LOCATION, R.string.location_rationale, R.string.alert_nogps_title);
                        } else
                            SettingsActivity.startActivity(MainActivity.this, userInfo, availableCallerIds, authNumbers);
                    } else
                        secondLocationRationale(Manifest.permission.ACCESS_FINE_LOCATION, R.string.location_rationale, R.string.alert_nogps_title);

                }
                break;
            case REQUEST_CODE_FOR_READ_PHONE_STATE:
                // Only a grant re-runs the SIM check; a denial changes nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkSimChanged();
                }
                break;
            case REQUEST_CODE_FOR_SMS_CONTACT_SCREEN:
                // These screens open whether or not contacts access was granted; only the contacts
                // observer depends on the grant.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    configureContactViewModel();
                }
                openSMSContactFragment(TAG);
                break;
            case REQUEST_CODE_FOR_AUTO_ATTENDANT:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    configureContactViewModel();
                }
                openSMSContactFragment(ManageNumbersActivity.TAG);
                break;
            case REQUEST_CODE_FOR_SMS_SCREEN:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    configureContactViewModel();
                }
                openInboxFragment();
                break;
            case REQUEST_CODE_FOR_CALL_HISTORY_SCREEN:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    configureContactViewModel();
                }
                openCallHistoryFragment();
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * If the permission was once granted and is now missing, the flags are reset so the rationale
     * shows again. From API 23, the settings screen opens straight away only when no rationale is
     * due and the first request has already happened; otherwise the rationale dialog comes first.
     * With the permission granted, settings open directly.
     */
    @Override
    public void onClickSettings() {
        if (!checkIfAlreadyHavePermission(Manifest.permission.ACCESS_FINE_LOCATION)) {

            if (PreferencesManager.getInstance().getBoolean("LOCATION_PERMISSION_GRANTED")) {
                PreferencesManager.getInstance().save("FIRST_LOCATION_REQUEST", true);
                PreferencesManager.getInstance().save("LOCATION_PERMISSION_GRANTED", false);
            }

            if (Build.VERSION.SDK_INT >= 23) {
                if (!shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION) && !PreferencesManager.getInstance().getBooleanDefaultTrue("FIRST_LOCATION_REQUEST"))
                    SettingsActivity.startActivity(MainActivity.this, userInfo, availableCallerIds, authNumbers);
                else
                    showLocationPermissionRationale();
            } else
                showLocationPermissionRationale();
        } else
            SettingsActivity.startActivity(MainActivity.this, userInfo, availableCallerIds, authNumbers);


    }

    /**
     * OK marks the first request as done before asking, which lets later denials be told apart in
     * onClickSettings and in the permission result.
     */
    private void showLocationPermissionRationale() {
        QuestionDialog dialog = new QuestionDialog(this, new QuestionDialog.QuestionDialogListener() {
            @Override
            public void onQuestionDialogPositiveClicked() {

                PreferencesManager.getInstance().save("FIRST_LOCATION_REQUEST", false);
                Logger.d("App: * Asked for Location permission * \nMainActivity line 995");
                ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE_FOR_ACCESS_LOCATION);

            }

            @Override
            public void onQuestionDialogNegativeClicked() {

            }
        });

        dialog.setTitleResId(R.string.alert_nogps_title);
        dialog.setQuestionResId(R.string.location_rationale);
        dialog.setPositiveButtonResId(R.string.ok);
        dialog.setNegativeButtonResId(-1);
        dialog.show();
    }

    /**
     * Retry asks for the permission again under the same request code; the other button opens the
     * settings screen without it.
     */
    private void secondLocationRationale(String permission, int rationale, int alertTitle) {
        QuestionDialog dialog = new QuestionDialog(MainActivity.this, new QuestionDialog.QuestionDialogListener() {
            @Override
            public void onQuestionDialogPositiveClicked() {
                Logger.d("App: * Asked for Location permission * \nMainActivity line 1014");
                ActivityCompat.requestPermissions(MainActivity.this, new String[]{permission}, REQUEST_CODE_FOR_ACCESS_LOCATION);
            }

            @Override
            public void onQuestionDialogNegativeClicked() {
                SettingsActivity.startActivity(MainActivity.this, userInfo, availableCallerIds, authNumbers);
            }
        });
        dialog.setPositiveButtonResId(R.string.retry);
        dialog.setNegativeButtonResId(R.string.go_to_settings);
        dialog.setQuestionResId(rationale);
        dialog.setTitleResId(alertTitle);
        dialog.show();
    }

    /**
     * The progress dialog stays until the logout callback, which dismisses it and restarts the
     * app; the color singleton is destroyed first so the next session builds it again.
     */
    @Override
    public void onClickLogout() {
        final ProgressDialog progressDialog = ProgressDialog.show(this, "", "Please wait...", true);
        ColorUtils.destroyInstance();
        SpikkoUtils.getInstance().getApi().logout(getApplication(),() -> {
            progressDialog.dismiss();
            Utils.restartApp(this);
        });
    }

    @Override
    protected void onResume() {
        // onResume runs after onCreate and again after returning from any other screen, so the
        // checks below run each time the activity comes to the front.
        super.onResume();
        // From Android 11 (API R), the manage-numbers flag is read again from the current intent,
        // which onNewIntent may have replaced; the picker opens when the flag has just turned on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            boolean wasForManageNumbers = mIsForManageNumbers;
            mIsForManageNumbers = getIntent().getExtras().getBoolean(ManageNumbersActivity.TAG, false);
            if (!wasForManageNumbers) openSMSContactFragmentIfNeeded();
        }

        // The flag is set by onForgotPasswordClicked; after the browser returns the user is logged
        // out and the app restarts, skipping the rest of the resume work.
        if (PreferencesManager.getInstance(this).getBoolean("FORM_FORGOT_PASSWORD_URL")) {
            PreferencesManager.getInstance(this).save("FORM_FORGOT_PASSWORD_URL", false);
            SpikkoUtils.getInstance().getApi().logout(getApplication(),() -> {
                Utils.restartApp(this);
            });
        } else {
            // Skips the refresh only on the first resume after creation; later resumes reload user
            // info, which arrives through onChanged.
            if (!isFirstTime) {
                mUserInfoViewModel.refreshData(MainActivity.this);
            } else isFirstTime = false;

            findViewById(R.id.AM_progressbar).setVisibility(View.GONE);
            loadSmsIfNeeded();
            checkSimChanged();
            getLastLocationIfNeeded();
            checkOnceForSystemAlertPermission();
            checkIfPasswordExpired();
        }
    }


    /**
     * Overwrites userInfo with the stored copy, and for an expired password shows the change
     * dialog prefilled with the saved credentials' password.
     */
    private void checkIfPasswordExpired() {
        userInfo = new UserInfoRepository(getApplication()).getUserInfo();
        if (userInfo != null && userInfo.isPasswordExpired()) {
            LoginRequest loginRequest = Api.getUserNameAndPassFromCredentials();
            changePasswordDialog = new ChangePasswordDialog();
            changePasswordDialog.showDialog(this, loginRequest.getPassword(), userInfo, this);
        }
    }

    /**
     * Runs one second after resume. The flag is cleared before the dialog shows, so the prompt
     * appears at most once per time the flag is set. Before API 23 the overlay right is a normal
     * permission; from 23 on Settings.canDrawOverlays decides.
     */
    public void checkOnceForSystemAlertPermission() {
        new Handler().postDelayed( () -> {
            if (PreferencesManager.getInstance().getBoolean("REQUEST_SYSTEM_ALERT_PERMISSION")) {
                boolean hasPermission = Build.VERSION.SDK_INT < 23 ? Utils.checkIfAlreadyHavePermission(this, Manifest.permission.SYSTEM_ALERT_WINDOW) : Settings.canDrawOverlays(this);
                if(!hasPermission) {
                    PreferencesManager.getInstance().save("REQUEST_SYSTEM_ALERT_PERMISSION", false);

                    QuestionDialog dialog = new QuestionDialog(this, getQuestionListener());
                    dialog.setTitleResId(R.string.display_incoming_info);
                    dialog.setQuestionResId(R.string.to_allow_incoming_info);
                    dialog.setPositiveButtonResId(R.string.ok);
                    dialog.setNegativeButtonResId(R.string.cancel);
                    dialog.show();
                }
            }
        }, 1000);
    }

    /**
     * OK asks for the runtime permission before API 23, and from 23 opens the system overlay
     * settings page for this package.
     */
    private QuestionDialog.QuestionDialogListener getQuestionListener() {
        return new QuestionDialog.QuestionDialogListener() {
            @Override
            public void onQuestionDialogPositiveClicked() {
                if (Build.VERSION.SDK_INT < 23) {
                    Logger.d("App: * Asked for system alert * \nMainActivity line 1089");
                    ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.SYSTEM_ALERT_WINDOW}, IGNORE_SYSTEM_ALERT_CODE);
                } else {
                    Intent myIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                    myIntent.setData(Uri.fromParts("package", getPackageName(), null));
                    startActivity(myIntent);
                }
            }

            @Override
            public void onQuestionDialogNegativeClicked() {
            }
        };
    }

    /**
     * A GPS fix is taken only while no IP country is stored and location permission is held.
     */
    private void getLastLocationIfNeeded() {
        if (PreferencesManager.getInstance().getString("PREFS_LAST_IP_COUNTRY_ISO").isEmpty()
                && Utils.checkIfAlreadyHavePermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            getLastLocation();
        }
    }

    @Override
    public void onClickPersonalDetails() {
        Intent intent = new Intent(MainActivity.this, PDetailsActivity.class);
        intent.putExtra("UserInfo", userInfo);
        startActivity(intent);

    }

    @Override
    public void onClickManageNumbers() {
        ManageNumbersActivity.startActivity(this, userInfo);
    }

    /**
     * Called for every LiveData emission; a null value still replaces userInfo, but only a
     * non-null one reaches the dialer. Caller IDs are reloaded either way.
     */
    @Override
    public void onChanged(UserInfo userInfo) {
        this.userInfo = userInfo;
        if (userInfo != null) {
            dialerFragment.setUserInfo(userInfo);
        }
        updateOfflineCallerId();
    }

    /**
     * Online with user info, the server list replaces availableCallerIds, is tagged with package
     * IDs and goes to the dialer. Otherwise the cached CLI numbers are copied into the existing
     * list.
     */
    private void updateOfflineCallerId() {
        if (NetUtils.isNetworkAvailable(this) && userInfo != null) {
            cliManager.getCallerList(userInfo.getAccountId(), new OnRequestManagerResponseListener<ArrayList<AvailableCallerId>>() {
                @Override
                public void onRequestSucceed(ArrayList<AvailableCallerId> data) {
                    availableCallerIds = data;
                    addPackageIds();
                    if (dialerFragment != null)
                        dialerFragment.setAvailableCallerIds(availableCallerIds);
                }

                @Override
                public void onRequestFailed(SpikkoError error) {

                }
            });
        } else {
            CliRepository repositories = new CliRepository(getApplication());
            availableCallerIds.clear();
            availableCallerIds.addAll(repositories.getAllCliNumbers());
            if (dialerFragment != null) dialerFragment.setAvailableCallerIds(availableCallerIds);
        }
    }

    /**
     * Tags each caller ID with the first package whose first product DID equals its CLI number.
     * For example CLI "100" and a package whose first DID is "100" get that package's registration
     * ID. Caller IDs without a number and packages without products are skipped.
     */
    private void addPackageIds() {
        if (userInfo != null && availableCallerIds != null) {
            packages = userInfo.getPackages();
            for (AvailableCallerId callerId : availableCallerIds) {
                for (PackagesItem item : packages) {
                    if (callerId.getCLINumber() == null || item.getProduct() == null || item.getProduct().isEmpty()) continue;
                    String product = item.getProduct().get(0).getDID();

                    if (callerId.getCLINumber().equals(product)) {
                        callerId.setBelongToPackageId(item.getPackageRegistrationID());
                        break;
                    }
                }
            }
        }
    }

    /**
     * Each boolean enables one check; every dialog confirmation calls this method again with its
     * own check switched off. Progress and calling state are shown first, and every exit path
     * clears them again.
     */
    @Override
    public void call(String phone, final String iso, boolean checkLocationPermission, boolean checkLocal, boolean checkGps, boolean checkRoaming, boolean refreshIpLocationIfNeeded, boolean checkContactPermissions) {
        findViewById(R.id.AM_progressbar).setVisibility(View.VISIBLE);
        dialerFragment.setIsCalling(true);
        boolean fromContacts = PreferencesManager.getInstance().getBoolean("IS_CALL_FROM_CONTACTS_FRAGMENT");
        String simCountryIso = PreferencesManager.getInstance().getString("PREFS_LAST_SIM_COUNTRY_ISO");
        String currentAccessNumber;

        // Resolving the access number can throw; the call then stops with a server error toast and
        // the parked values are cleared.
        try {
            currentAccessNumber = getCurrentAccessNumber();
        } catch (Exception e) {
            Logger.e(e, TAG + ".call() failed");
            Toast.makeText(this, R.string.server_error, Toast.LENGTH_SHORT).show();
            findViewById(R.id.AM_progressbar).setVisibility(View.GONE);
            dialerFragment.setIsCalling(false);
            resetPhoneAndIso();
            return;
        }

        String accessNumberSelectionType = AccessNumberManager.getAccessNumberSelectionType(userInfo);
        // Applies only when the selection type is "0", which getCurrentAccessNumber resolves to
        // the automatic access number, and location permission is missing. The phone and ISO are
        // parked so the call can resume from onActivityResult after app settings or manual
        // access-number selection.
        if (checkLocationPermission && !Utils.checkIfAlreadyHavePermission(this, Manifest.permission.ACCESS_FINE_LOCATION) && accessNumberSelectionType != null && !accessNumberSelectionType.isEmpty() && accessNumberSelectionType.equalsIgnoreCase("0")) {
            try {
                findViewById(R.id.AM_progressbar).setVisibility(View.GONE);
                //Saving temporary phone and iso
                PreferencesManager.getInstance().save("TEMP_PHONE_FOR_PERMISSION", phone);
                PreferencesManager.getInstance().save("TEMP_ISO_FOR_PERMISSION", iso);

                showNoLocationPermissionAlert(new QuestionDialog.QuestionDialogListener() {
                    @Override
                    public void onQuestionDialogPositiveClicked() {
                        dialerFragment.setIsCalling(true);
                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivityForResult(intent, RESULT_FOR_LOCATION_PERMISSION);
                    }

                    @Override
                    public void onQuestionDialogNegativeClicked() {
                        dialerFragment.setIsCalling(true);
                        SettingsActivity.startActivityForResult(MainActivity.this, userInfo, availableCallerIds, authNumbers, true, RESULT_FOR_MANUAL_ACCESS_NUMBER);
                    }
                });
            } catch (Exception e) {
                dialerFragment.setIsCalling(false);
                resetPhoneAndIso();
                Logger.d(TAG + ": failed creating NoLocationPermissionAlert dialog: " + e.getMessage());
            }
        } else if (checkRoaming && PhoneUtils.isRoaming(this)) {
            try {
                // Confirming the roaming warning re-runs the call with the location-permission and
                // roaming checks off and the contact-permission check on.
                showRoamingAlert((dialog, which) -> call(phone, iso, false, checkLocal, checkGps, false, refreshIpLocationIfNeeded, true));
            } catch (Exception e) {
                dialerFragment.setIsCalling(false);
                resetPhoneAndIso();
                Logger.d(TAG + ": failed creating Roaming dialog: " + e.getMessage());
            }
        } else if (checkGps && !isGpsEnabled()) {
            try {
                showLocationAlert((dialogInterface, i) -> call(phone, iso, false, checkLocal, false, false, refreshIpLocationIfNeeded, true), currentAccessNumber);
            } catch (Exception e) {
                dialerFragment.setIsCalling(false);
                resetPhoneAndIso();
                findViewById(R.id.AM_progressbar).setVisibility(View.GONE);
                Logger.d(TAG + ": failed creating LocationAlert dialog: " + e.getMessage());
            }
        } else {
            String manualAccessNumber = AccessNumberManager.getManualAccessNumber(userInfo);
            String currentAccessCountryIso3 = accessNumbersViewModel.getCurrentAccessCountryIso3(manualAccessNumber);
            // Warns when the access number's country (ISO3) differs from the stored SIM country;
            // confirming re-runs the call with the local check also off.
            if (checkLocal && currentAccessCountryIso3 != null && !simCountryIso.equalsIgnoreCase(currentAccessCountryIso3)) {
                try {
                    showNonLocalAlert((dialogInterface, i) -> call(phone, iso, false, false, false, false, refreshIpLocationIfNeeded, true));
                } catch (Exception e) {
                    dialerFragment.setIsCalling(false);
                    resetPhoneAndIso();
                    findViewById(R.id.AM_progressbar).setVisibility(View.GONE);
                    Logger.d(TAG + ": failed creating NonLocalAlert dialog: " + e.getMessage());
                }
            } else if (refreshIpLocationIfNeeded && !locationFromGps) {
                refreshIpLocation(phone, iso);
                dialerFragment.setIsCalling(false);
            } else {
                PreferencesManager.getInstance().save("PREFS_LAST_CALL_PHONE", phone);
                // Numbers from the contacts screen are parsed as they are; other numbers get a
                // leading "+" before parsing with iso.
                PhoneStruct phoneStruct = PhoneUtils.parseNumber(iso, fromContacts?phone:"+" + phone);
                OutCallerInfo callerInfo = new OutCallerInfo();
                callerInfo.setLocalPhone("(+" + phoneStruct.getCode() + ") " + phoneStruct.getPhone());
                callerInfo.setName(PhoneUtils.getNameByPhone(this, phone));
                callerInfo.setLineName(getCallingLineName(cliManager.getCliModeText(), PreferencesManager.getInstance().getInt("PREFS_CALLER_MODE", CallManager.CALLER_MODE_DEFAULT)));
                callerInfo.setDestISO(IsoUtils.iso2ToIso3(iso));
                callerInfo.setSourceISO(simCountryIso);

                if (!PreferencesManager.getInstance().getBoolean("PREFS_DID_LOG_CALL")) {
                    PreferencesManager.getInstance().save("PREFS_DID_LOG_CALL", true);
                }

                // The call proceeds when contacts read, call and contacts write permissions are
                // all granted, or when the caller has switched the permission check off.
                if ((PackageManager.PERMISSION_GRANTED == ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)
                        && PackageManager.PERMISSION_GRANTED == ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
                        && PackageManager.PERMISSION_GRANTED == ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS))
                        || !checkContactPermissions) {
                    callManager.initCall(phoneStruct.getOriginalPhone(), currentAccessNumber, null, userInfo.getPinCode(), iso, PreferencesManager.getInstance().getBoolean("PREFS_CALL_BACK"), new PhoneProcessingListener() {
                        @Override
                        public void phoneProcessed(String processedPhone, String clientNumber, DTMFResponse dtmfFirstResponse) {
                            Logger.d(TAG + ": phoneProcessed");
                            // A request ID of -1 marks a failed DTMF step; its error text is shown
                            // and the call stops.
                            if(dtmfFirstResponse != null && dtmfFirstResponse.getRequestId() == -1){
                                Toast.makeText(MainActivity.this, dtmfFirstResponse.getError(), Toast.LENGTH_SHORT).show();
                                dialerFragment.setIsCalling(false);
                                findViewById(R.id.AM_progressbar).setVisibility(View.GONE);
                                resetPhoneAndIso();
                                return;
                            }
                            findViewById(R.id.AM_progressbar).setVisibility(View.GONE);
                            // Without callback mode the number is dialed through the dialer or
                            // contact path and the in-call popup shows; in callback mode the user
                            // is told to wait for the incoming call.
                            if (!PreferencesManager.getInstance().getBoolean("PREFS_CALL_BACK")) {
                                if (!fromContacts) callManager.callDial(processedPhone);
                                else callManager.callContact(processedPhone);
                                CallManagerService.showPopup(MainActivity.this, callerInfo, 1);
                            } else {
                                showWaitingForCallback();
                            }
                            // The stored number has "-", "+", "(", ")" and spaces removed, so "+1
                            // (555)-0100" becomes "15550100".
                            PreferencesManager.getInstance().save("PREFS_LAST_CALLED_PHONE_NUMBER", phone.replaceAll("[-+\\(\\ )]", ""));
                            // Only calls started from the dialer remember the selected country for
                            // the next dial.
                            if (!fromContacts) {
                                PreferencesManager.getInstance().save("PREFS_DIAL_SELECTED_ISO", iso);
                                PreferencesManager.getInstance().save("PREFS_DIAL_SELECTED_COUNTRY", IsoUtils.iso3ToIso2(iso));
                            }
                            dialerFragment.setIsCalling(false);
                            resetPhoneAndIso();
                        }

                        @Override
                        public void failedProcessPhone() {
                            Logger.d(TAG + ": failedProcessPhone");
                            findViewById(R.id.AM_progressbar).setVisibility(View.GONE);
                            dialerFragment.setIsCalling(false);
                            resetPhoneAndIso();
                        }
                    });
                } else {
                    Logger.d(TAG + ": READ_CONTACTS, CALL_PHONE or WRITE_CONTACTS permissions not granted");
                    findViewById(R.id.AM_progressbar).setVisibility(View.GONE);
                    PreferencesManager.getInstance().save("TEMP_PHONE_FOR_PERMISSION", phone);
                    PreferencesManager.getInstance().save("TEMP_ISO_FOR_PERMISSION", iso);

                    // With contacts read already granted the system prompt comes straight away;
                    // otherwise the privacy dialog shows first. The answer is handled under
                    // REQUEST_CODE_FOR_CALL, which resumes the parked call.
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED)
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE, Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.READ_PHONE_STATE}, REQUEST_CODE_FOR_CALL);
                    else {
                        final Dialog dialog = new Dialog(MainActivity.this, R.style.Theme_Dialog);
                        dialog.setContentView(R.layout.privat_policy_dialog);
                        ((TextView) dialog.findViewById(R.id.DPP_privacy)).setMovementMethod(LinkMovementMethod.getInstance());
                        dialog.show();
                        dialog.findViewById(R.id.DPP_continue_btn).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE, Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.READ_PHONE_STATE}, REQUEST_CODE_FOR_CALL);
                            }
                        });

                    }
                }
            }
        }
    }

    /**
     * Clears the parked call so a later permission grant or activity result does not resume it.
     */
    private void resetPhoneAndIso() {
        PreferencesManager.getInstance().save("TEMP_ISO_FOR_PERMISSION", null);
        PreferencesManager.getInstance().save("TEMP_PHONE_FOR_PERMISSION", null);
    }

    /**
     * Online, the mode picks the label: in always-mode a stored caller-ID name is used unless it
     * is empty or contains "null", otherwise the stored number is formatted as "(+code) number"
     * from its ISO3. SIM and not-send modes use fixed strings, and any other mode keeps the
     * default label.
     */
    private String getCallingLineName(String cliModeText, int cliMode) {
        String lineName = getString(R.string.call_item_default);
        if (NetUtils.isNetworkAvailable(this)) {
            switch (cliMode) {
                case CallManager.CALLER_MODE_ALWAYS:
                    String callerId = PreferencesManager.getInstance().getString("PREFS_CURRENT_CALLER_ID");
                    String iso = PreferencesManager.getInstance().getString("PREFS_CURRENT_CALLER_ID_ISO");
                    String name = PreferencesManager.getInstance().getString("PREFS_CURRENT_CALLER_ID_NAME");

                    if (name != null && !name.equals("") && !name.contains("null"))
                        lineName = name;
                    else if (callerId.length() != 0 && iso.length() != 0)
                        lineName = "(+" + PhoneUtils.parseNumber(IsoUtils.iso3ToIso2(iso), callerId).getCode() + ") " + PhoneUtils.parseNumber(IsoUtils.iso3ToIso2(iso), callerId).getPhone();
                    break;
                case CallManager.CALLER_MODE_SIM:
                    lineName = getString(R.string.call_item_sim);
                    break;
                case CallManager.CALLER_MODE_NOT_SEND:
                    lineName = getString(R.string.call_item_not_send);
                    break;
                default:
            }
        } else {
            // Without network the CLI mode text is shown as is
            lineName = cliModeText;
        }

        return lineName;
    }

    /**
     * Calling state is cleared before the dialog shows; both buttons set it again because each
     * leads to a screen whose result resumes the call.
     */
    private void showNoLocationPermissionAlert(QuestionDialog.QuestionDialogListener listener) {
        dialerFragment.setIsCalling(false);
        QuestionDialog dialog = new QuestionDialog(this, listener);
        dialog.setTitleResId(R.string.alert_nogps_title);
        dialog.setQuestionResId(R.string.location_rationale);
        dialog.setPositiveButtonResId(R.string.open_location_settings);
        dialog.setNegativeButtonResId(R.string.open_app_settings);
        dialog.show();
    }

    private void showWaitingForCallback() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.call_type_waiting_cb);
        builder.setPositiveButton(R.string.ok, null);
        builder.show();
    }

    /**
     * Cancel only closes the dialog, and the call is dropped because nothing was parked for it.
     */
    public void showRoamingAlert(DialogInterface.OnClickListener listener) {
        findViewById(R.id.AM_progressbar).setVisibility(View.GONE);
        dialerFragment.setIsCalling(false);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.alert_roaming);
        builder.setPositiveButton(R.string.call, listener);
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> {
        });
        builder.show();
    }

    /**
     * The message shows the access number that would be used. The settings button clears the
     * temporary ISO and country before opening settings. Dismissing by any button saves the
     * checkbox, and a checked box makes checkForLocation return false for later calls.
     */
    public void showLocationAlert(DialogInterface.OnClickListener listener, String currentAccessNumber) {
        findViewById(R.id.AM_progressbar).setVisibility(View.GONE);
        dialerFragment.setIsCalling(false);
        View dialogLayout = getLayoutInflater().inflate(R.layout.alert_dialog, null);
        AppCompatCheckBox checkBox = dialogLayout.findViewById(R.id.AD_dont_ask_again_cb);

        AppCompatTextView messageTextView = dialogLayout.findViewById(R.id.AD_message_tv);
        messageTextView.setText(getResources().getString(R.string.alert_nogps_body) + "\n" + getResources().getString(R.string.alert_nogps_current_number) + currentAccessNumber);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.alert_nogps_title);
        builder.setView(dialogLayout);
        builder.setPositiveButton(R.string.alert_nogps_goto, (dialog, which) -> {
            PreferencesManager.getInstance().save("PREFS_TEMP_ISO", "");
            PreferencesManager.getInstance().save("PREFS_TEMP_COUNTRY", "");
            SettingsActivity.startActivity(MainActivity.this, userInfo, availableCallerIds, authNumbers);
        });
        builder.setNegativeButton(R.string.alert_nogps_call, listener);
        builder.setOnDismissListener((dialogInterface) -> {
            if (checkBox != null)
                PreferencesManager.getInstance().save("DONT_CHECK_FOR_LOCATION", checkBox.isChecked());
        });
        builder.show();
    }

    /**
     * Same layout as the location alert; a checked box is saved under DONT_CHECK_FOR_LOCAL, which
     * makes checkForLocal return false for later calls.
     */
    public void showNonLocalAlert(DialogInterface.OnClickListener listener) {
        findViewById(R.id.AM_progressbar).setVisibility(View.GONE);
        dialerFragment.setIsCalling(false);
        View dialogLayout = getLayoutInflater().inflate(R.layout.alert_dialog, null);
        AppCompatCheckBox checkBox = dialogLayout.findViewById(R.id.AD_dont_ask_again_cb);

        AppCompatTextView messageTextView = dialogLayout.findViewById(R.id.AD_message_tv);
        messageTextView.setText(R.string.alert_non_local);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogLayout);
        builder.setPositiveButton(R.string.call, listener);
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> {
        });
        builder.setOnDismissListener((dialogInterface) -> {
            if (checkBox != null)
                PreferencesManager.getInstance().save("DONT_CHECK_FOR_LOCAL", checkBox.isChecked());
        });
        builder.show();
    }

    public boolean isGpsEnabled() {
        LocationManager service = (LocationManager) getSystemService(LOCATION_SERVICE);
        return service != null && (service.isProviderEnabled(LocationManager.GPS_PROVIDER) || service.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /**
     * Uses the first non-empty source: GPS country, then IP country, then the country reported by
     * PhoneUtils, and finally the stored SIM country value.
     */
    private String selectCurrentISO() {
        String gpsISO = PreferencesManager.getInstance().getString("PREFS_GPS_ISO2");
        if (gpsISO.length() > 0) {
            return gpsISO;
        }

        String lastIPIso = PreferencesManager.getInstance().getString("PREFS_LAST_IP_COUNTRY_ISO");
        if (lastIPIso.length() > 0) return lastIPIso;


        String countryISO = PhoneUtils.getCountryISO(this);
        if (countryISO != null && countryISO.length() > 0) return countryISO;
        return PreferencesManager.getInstance().getString("PREFS_LAST_SIM_COUNTRY_ISO");
    }


    /**
     * Returns null without user info. An override type of 1 uses the manual number. Otherwise
     * selection type "0" picks the automatic number for the current country's access entries and
     * sends it to the server, and any other type uses the manual number.
     */
    private String getCurrentAccessNumber() throws Exception {
        if (userInfo == null) return null;

        String selectionTypeAccessNumber = AccessNumberManager.getAccessNumberSelectionType(userInfo);
        if (selectionTypeAccessNumber == null) selectionTypeAccessNumber = "";
        if (String.valueOf(userInfo.getCustomAccessNumber().getAccessNumberOverrideType()).equals("1")) {
            String customAccessNumber = AccessNumberManager.getManualAccessNumber(userInfo);
            return customAccessNumber;
        } else if (selectionTypeAccessNumber.equals("0")) {
            String currentISO = selectCurrentISO();
            String autoAccessNumber = AccessNumberManager.getAutoAccessNumber(locationFromGps, accessNumbersViewModel.getAccessCountriesByIso2(currentISO));
            updateAccessNumber(autoAccessNumber);
            return autoAccessNumber;
        } else {
            String customAccessNumber = AccessNumberManager.getManualAccessNumber(userInfo);
            return customAccessNumber;
        }
    }

    /**
     * Uses a fresh CallManager. If an IP country is known afterwards the call is retried with all
     * checks off; otherwise the parked call is cleared and the no-location message shows.
     */
    private void refreshIpLocation(final String phone, final String iso) {
        new CallManager(this).refreshIpLocation(() -> {
            findViewById(R.id.AM_progressbar).setVisibility(View.GONE);
            if (!PreferencesManager.getInstance().getString("PREFS_LAST_IP_COUNTRY_ISO").isEmpty()) {
                call(phone, iso, false, false, false, false, false, true);
            } else {
                PreferencesManager.getInstance().save("TEMP_ISO_FOR_PERMISSION", null);
                PreferencesManager.getInstance().save("TEMP_PHONE_FOR_PERMISSION", null);
                Toast.makeText(this, getString(R.string.alert_nogps_body), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Skipped when offline; the response is ignored, so a failure leaves the server-side number
     * unchanged.
     */
    private void updateAccessNumber(String accessNumber) {
        LoggerUtils.logBeforeRequest("Main ", "SetAccountCustomAccessNumber", this);
        if (!NetUtils.isNetworkAvailable(this)) return;
        SpikkoUtils.getInstance().getApi().updateAccessNumber(accessNumber, "0", new OnRequestManagerResponseListener<CustomAccessNumber>() {
            @Override
            public void onRequestSucceed(CustomAccessNumber data) {

            }

            @Override
            public void onRequestFailed(SpikkoError error) {

            }
        });
    }


    /**
     * Opens the conversation for the tapped inbox row on top of the inbox, so back returns to it.
     */
    @Override
    public void onInboxItemClick(PackagesItem item, PhoneNumberItem phone, String textSimple, Integer position) {
        FragmentsUtils.replace(getSupportFragmentManager(), R.id.AM_main_container, SMSFragment.newInstance(item, phone, textSimple, position, null), "SMSFragment", true);
    }

    @Override
    public void onInboxAddConversationClick(String packageId) {
        // Kept so the contact chosen next is opened under this package.
        mInboxSelectedPackageId = packageId;

        if (Utils.checkIfAlreadyHavePermission(this, Manifest.permission.READ_CONTACTS)) {
            openSMSContactFragment(TAG);
        } else {
            final Dialog dialog = new Dialog(this, R.style.Theme_Dialog);
            dialog.setContentView(R.layout.privat_policy_dialog);
            ((TextView) dialog.findViewById(R.id.DPP_privacy)).setMovementMethod(LinkMovementMethod.getInstance());
            dialog.show();
            dialog.findViewById(R.id.DPP_continue_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_CODE_FOR_SMS_CONTACT_SCREEN);
                }
            });
        }
    }

    @Override
    public void onDeepLink(String smsFrom, String text, String packageId) {
        openConversation(smsFrom, null, packageId, text);
    }

    @Override
    public void reinitiateChatBadge() {
        navigatorFragment.initChatBadge();
    }

    /**
     * A single SMS contact picker is created and reused; each open first sets the tag of the path
     * that opened it, this activity's or ManageNumbersActivity's.
     */
    private void openSMSContactFragment(String callerTag) {
        if (smsContactFragment == null) {
            smsContactFragment = SMSContactFragment.newInstance();
        }
        smsContactFragment.setFragmentOpener(callerTag);
        FragmentsUtils.replace(getSupportFragmentManager(), R.id.AM_main_container, smsContactFragment, "SMSContactFragment", true);
    }


    @Override
    public void onSingleContactClick(Contact contact) {
        openContactDetails(contact);
    }

    @Override
    public void onAddContactToSMS(String phone, String name) {
        // The picker leaves the back stack before the conversation opens, so back from the
        // conversation skips it.
        FragmentsUtils.popBackStack(getSupportFragmentManager());
        openConversation(phone, name, mInboxSelectedPackageId, null);
    }

    /**
     * Opens the system insert-contact screen prefilled with either a phone number or a name; its
     * result notifies the SMS contact picker.
     */
    @Override
    public void onAddNumberToContacts(String value, boolean phone) {
        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
        intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
        if (phone) {
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, value);
        } else {
            intent.putExtra(ContactsContract.Intents.Insert.NAME, value);
        }

        startActivityForResult(intent, RESULT_FOR_ADDING_CONTACT);
    }

    @Override
    public void onFlagClickFromSMSContact(String iso, String countyName) {
        // Marks the country picker as opened from the SMS contact screen so onCountrySelected
        // updates that screen.
        mCountrySelectedFromSMS = true;
        FragmentsUtils.replace(getSupportFragmentManager(), R.id.AM_main_container, SelectCountryFragment.newInstance(iso, countyName), "SelectCountryFragment", true);
    }

    /**
     * Finishes picker mode, returning the chosen number under PHONE_NUMBER with RESULT_OK.
     */
    @Override
    public void onNumberChosenForAttendant(String phone) {
        mNavigator.setVisibility(View.VISIBLE);
        Intent output = new Intent();
        output.putExtra("PHONE_NUMBER", phone);
        setResult(Activity.RESULT_OK, output);
        finish();
    }

    @Override
    public void onClickMoreOptions(String phone, String name) {
        // The lookup result arrives through the single-contact observer set in
        // configureContactViewModel, which opens the details screen.
        contactViewModel.getContactByPhone(phone, name);
    }

    @Override
    public void onClickMoreOptions(String phone) {
        // Builds a contact for a number that is not in the address book: an empty name, a
        // "+"-prefixed number for the person and the raw number as its only phone entry.
        String name = "";
        Person person = new Person(name, "+" + phone, null);
        PhoneNumber phoneNumber = new PhoneNumber(name, "", phone, 0);
        openContactDetails(new Contact(person, Collections.singletonList(phoneNumber)));
    }

    @Override
    public void onSMSFromCallHistory(PackagesItem item, String sourcePhone) {
        PhoneNumberItem numberItem = new PhoneNumberItem();
        numberItem.setPhone(sourcePhone);
        numberItem.setType("contact");
        FragmentsUtils.replace(getSupportFragmentManager(), R.id.AM_main_container, SMSFragment.newInstance(item, numberItem, null, 0, null), "SMSFragment", true);
    }

    @Override
    public void onCallClickFromFragment(String phone, String iso) {
        // A tap from any fragment runs every check; the local, GPS and IP-refresh flags depend on
        // the account's access-number settings and saved choices.
        call(phone, iso, true, checkForLocal(), checkForLocation(), true, isRefreshIpLocationNeeded(), true);
    }

    /**
     * No IP refresh when either the override type or the selection type is "1" (both checked only
     * when non-empty), nor in callback mode. For example override 0, selection "0" and callback
     * off give true.
     */
    private boolean isRefreshIpLocationNeeded() {
        String accessNumberType = String.valueOf(userInfo.getCustomAccessNumber().getAccessNumberOverrideType());
        String selectionTypeAccessNumber = AccessNumberManager.getAccessNumberSelectionType(userInfo);
        if (selectionTypeAccessNumber != null && !selectionTypeAccessNumber.isEmpty() && !accessNumberType.isEmpty())
            if (accessNumberType.equals("1") || selectionTypeAccessNumber.equals("1"))
                return false;

        return !PreferencesManager.getInstance().getBoolean("PREFS_CALL_BACK");
    }

    /**
     * Same gate as above, and a saved "don't ask again" on the location alert also switches the
     * GPS check off.
     */
    private boolean checkForLocation() {
        String accessNumberType = String.valueOf(userInfo.getCustomAccessNumber().getAccessNumberOverrideType());
        String selectionTypeAccessNumber = AccessNumberManager.getAccessNumberSelectionType(userInfo);
        if (selectionTypeAccessNumber != null && !selectionTypeAccessNumber.isEmpty() && !accessNumberType.isEmpty())
            if (accessNumberType.equals("1") || selectionTypeAccessNumber.equals("1"))
                return false;

        return !PreferencesManager.getInstance().getBoolean("PREFS_CALL_BACK") && !PreferencesManager.getInstance().getBoolean("DONT_CHECK_FOR_LOCATION");
    }

    /**
     * Same gate and callback test, plus the saved "don't ask again" on the non-local alert. After
     * the post-permission country check it is always true; otherwise it is true only when a SIM
     * country has been stored.
     */
    private boolean checkForLocal() {
        String accessNumberType = String.valueOf(userInfo.getCustomAccessNumber().getAccessNumberOverrideType());
        String selectionTypeAccessNumber = AccessNumberManager.getAccessNumberSelectionType(userInfo);
        if (selectionTypeAccessNumber != null && !selectionTypeAccessNumber.isEmpty() && !accessNumberType.isEmpty())
            if (accessNumberType.equals("1") || selectionTypeAccessNumber.equals("1"))
                return false;

        if (PreferencesManager.getInstance().getBoolean("PREFS_CALL_BACK") || PreferencesManager.getInstance().getBoolean("DONT_CHECK_FOR_LOCAL"))
            return false;
        boolean countryChangeChecked = PreferencesManager.getInstance().getBoolean("COUNTRY_CHANGE_CHECKED_AFTER_PERMISSION");
        if (countryChangeChecked) return countryChangeChecked;
        return !PreferencesManager.getInstance().getString("PREFS_LAST_SIM_COUNTRY_ISO").isEmpty();
    }


    /**
     * The navigation bar is hidden while an SMS conversation is in the foreground and shown again
     * when it pauses.
     */
    @Override
    public void onSMSFragmentResume() {
        mNavigator.setVisibility(View.GONE);
    }

    @Override
    public void onSMSFragmentPause() {
        mNavigator.setVisibility(View.VISIBLE);
    }

    @Override
    public ArrayList<Contact> getContacts() {
        return contacts;
    }

    /**
     * The package needing SMS goes to ManageNumbersActivity; a RESULT_OK reply sends the pending
     * message, and a cancel shows a toast.
     */
    @Override
    public void onRequestToEnableSMSFeature(PackagesItem itemRequestingSMSEnabling) {
        Intent intent = new Intent(MainActivity.this, ManageNumbersActivity.class);
        intent.putExtra("USER_INFO", userInfo);
        intent.putExtra("PackagesItem", itemRequestingSMSEnabling);
        startActivityForResult(intent, RESULT_FOR_ENABLING_SMS_FEATURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case RESULT_FOR_ENABLING_SMS_FEATURE:
                onResultForEnablingSMSFeature(resultCode, data);
                break;
            case RESULT_FOR_ADDING_CONTACT:
                onResultForAddingContact();
                break;
            case RESULT_FOR_MANUAL_ACCESS_NUMBER:
                onResultForManualAccessNumber(resultCode, data);
                break;
            case RESULT_FOR_LOCATION_PERMISSION:
                onResultForLocationPermission();
                break;
            default:
                break;
        }
    }

    /**
     * A RESULT_OK with data replaces userInfo with the returned copy, read under the class's
     * simple name, and resumes the parked call; any other result abandons it.
     */
    private void onResultForManualAccessNumber(int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null) {
            userInfo = data.getParcelableExtra(userInfo.getClass().getSimpleName());
            continueCallProcess();
        } else {
            abortCallProcess();
        }
    }

    /**
     * After returning from app settings with permission granted, a GPS fix is tried and the parked
     * call resumes whether or not the fix arrives; without permission the call is abandoned.
     */
    private void onResultForLocationPermission() {
        if(Utils.checkIfAlreadyHavePermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            SpikkoUtils.getInstance().getApi().getUserGpsLocation(this, new OnRequestManagerResponseListener<Location>() {
                @Override
                public void onRequestSucceed(Location data) {

                    PreferencesManager.getInstance().save("PREFS_LAST_GPS_LAT", "" + data.getLatitude());
                    PreferencesManager.getInstance().save("PREFS_LAST_GPS_LON", "" + data.getLongitude());
                    locationFromGps = true;
                    continueCallProcess();
                }

                @Override
                public void onRequestFailed(SpikkoError error) {
                    continueCallProcess();
                }
            });
        }
        else abortCallProcess();
    }

    private void abortCallProcess(){
        dialerFragment.setIsCalling(false);
        PreferencesManager.getInstance().save("TEMP_PHONE_FOR_PERMISSION", null);
        PreferencesManager.getInstance().save("TEMP_ISO_FOR_PERMISSION", null);
    }

    /**
     * The parked values are cleared before re-calling so that a check inside call() can park them
     * again; every check is run again on the resumed call.
     */
    private void continueCallProcess() {
        String phone = PreferencesManager.getInstance().getString("TEMP_PHONE_FOR_PERMISSION");
        String iso = PreferencesManager.getInstance().getString("TEMP_ISO_FOR_PERMISSION");
        PreferencesManager.getInstance().save("TEMP_PHONE_FOR_PERMISSION", null);
        PreferencesManager.getInstance().save("TEMP_ISO_FOR_PERMISSION", null);
        call(phone, iso, false, checkForLocal(), checkForLocation(), true, isRefreshIpLocationNeeded(), true);
    }

    /**
     * Lets the SMS contact picker react once the system insert-contact screen returns.
     */
    private void onResultForAddingContact() {
        if (smsContactFragment != null) smsContactFragment.onContactAdded();
    }

    private void onResultForEnablingSMSFeature(int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null) {
            PackagesItem pack = data.getParcelableExtra("PackagesItem");
            sendSms(pack);
        } else if (resultCode == RESULT_CANCELED) {
            Toast.makeText(this, R.string.sms_disabled_title, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Casts whatever fragment is in the main container to SMSFragment, gives it the updated
     * package and sends the pending message.
     */
    private void sendSms(PackagesItem pack) {
        SMSFragment fragment = (SMSFragment) getSupportFragmentManager().findFragmentById(R.id.AM_main_container);
        if (fragment != null) {
            fragment.setPack(pack);
            fragment.sendSMS();
        }
    }

    @Override
    public ArrayList<Contact> getContactsFromContactDetails() {
        return getContacts();
    }

    @Override
    public void chatFromContactDetails(String phoneNumber, String contactImagePath, String packageId) {
        openConversation(phoneNumber, contactImagePath, packageId, null);
    }

    /**
     * Queries the phone rows of the given contact ID and uses the first row whose contact ID
     * matches. It builds that contact's lookup URI and opens the system editor, asking it to
     * finish once saved. The cursor is closed after the loop in every case.
     */
    @Override
    public void editContactFromContactDetails(String contactId) {
        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        Cursor cursor = getApplicationContext().getContentResolver().query(uri, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { contactId } , null, null);

        if(cursor != null) {
            while (cursor.moveToNext()) {
                long id = cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));

                if (id == Long.parseLong(contactId)) {
                    Uri c_uri = getContactUri(cursor);

                    Intent intent = new Intent("android.intent.action.EDIT");
                    intent.setData(c_uri);
                    intent.putExtra("finishActivityOnSaveCompleted", true);
                    startActivity(intent);
                    break;
                }
            }
            cursor.close();
        }
    }

    /**
     * Combines the row's lookup key with its ID into a lookup URI, which the contacts provider can
     * resolve even when the row ID has changed.
     */
    private Uri getContactUri(Cursor cursor){
        String key = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY));
        long id = cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));

        return ContactsContract.Contacts.getLookupUri(id, key);
    }

    /**
     * A stored GPS country takes precedence over the device's reported country. When the previous
     * stored code is non-empty and differs, the auth number is reset and flagged and the
     * new-country alert shows. The new code is then saved with its ISO3 form, for example "DE"
     * gives "DEU". With no GPS country and an empty device country nothing changes.
     */
    public void checkForCountryChange() {
        String gpsIso = PreferencesManager.getInstance().getString("PREFS_GPS_ISO2");
        String lastCountry = PreferencesManager.getInstance().getString("PREFS_LAST_SIM_COUNTRY_CODE");
        String currentCountry = PhoneUtils.getCountryISO(this);
        if (gpsIso.length() == 0) {
            if (currentCountry.length() != 0) {
                if (!lastCountry.equalsIgnoreCase(currentCountry) && lastCountry.length() != 0) {
                    AuthNumberManager.resetAuthNumber("country change", () -> {});
                    AuthNumberManager.setCheckAuth(true);
                    alertNewCountry();
                }
                PreferencesManager.getInstance().save("PREFS_LAST_SIM_COUNTRY_CODE", currentCountry);
                Locale locale = new Locale("", currentCountry);
                PreferencesManager.getInstance().save("PREFS_LAST_SIM_COUNTRY_ISO", locale.getISO3Country());
                PreferencesManager.getInstance().save("PREFS_LAST_SIM_COUNTRY_NAME", locale.getCountry());
            }
        } else {
            if (!lastCountry.equalsIgnoreCase(gpsIso) && lastCountry.length() != 0) {
                AuthNumberManager.resetAuthNumber("country change w gps", () -> {});
                AuthNumberManager.setCheckAuth(true);
                alertNewCountry();
            }
            PreferencesManager.getInstance().save("PREFS_LAST_SIM_COUNTRY_CODE", gpsIso);
            Locale locale = new Locale("", gpsIso);
            PreferencesManager.getInstance().save("PREFS_LAST_SIM_COUNTRY_ISO", locale.getISO3Country());
            PreferencesManager.getInstance().save("PREFS_LAST_SIM_COUNTRY_NAME", locale.getCountry());
        }
    }

    /**
     * Yes opens ManageNumbersActivity with the package to act on: the last used package if its ID
     * is stored, otherwise the first package whose status is "Enable", or null if none matches.
     */
    private void alertNewCountry() {
        QuestionDialog dialog = new QuestionDialog(this, new QuestionDialog.QuestionDialogListener() {
            @Override
            public void onQuestionDialogPositiveClicked() {
                Intent intent = new Intent(MainActivity.this, ManageNumbersActivity.class);
                intent.putExtra("USER_INFO", userInfo);
                intent.putExtra("KEY_PACKAGE_FOR_ALERT_NEW_COUNTRY", getLastUsedPackageItem());
                startActivity(intent);
            }

            @Override
            public void onQuestionDialogNegativeClicked() {

            }

            private PackagesItem getLastUsedPackageItem() {
                if(userInfo == null) return null;
                String packageId = PreferencesManager.getInstance().getString("LAST_PACKAGE_ID_USED");
                if(!packageId.equals("")) {
                    for(PackagesItem item : userInfo.getPackages()){
                        if(item.getPackageRegistrationID().equals(packageId))
                            return item;
                    }
                }
                else {
                    for(PackagesItem item : userInfo.getPackages()){
                        if(item.getStatus().equals("Enable"))
                            return item;
                    }
                }
                return null;
            }
        });
        dialog.setTitleResId(R.string.alert_new_country_title);
        dialog.setQuestionResId(R.string.alert_new_country);
        dialog.setPositiveButtonResId(R.string.yes);
        dialog.setNegativeButtonResId(R.string.no);
        dialog.show();
    }

    @Override
    public void onCountrySelected() {
        // Goes back from the country picker as a normal back press would, then informs the SMS
        // contact picker if that screen opened the country picker.
        popAllIfNeeded(FragmentsUtils.getById(getSupportFragmentManager(), R.id.AM_main_container));
        if (mCountrySelectedFromSMS) {
            if (smsContactFragment != null) smsContactFragment.setSelectedCountry();
            mCountrySelectedFromSMS = false;
        }
    }

    @Override
    public void selectCountry(String iso3, String iso3AndCountryName) {
        // Opens the country picker on top of the current screen with the given country
        // preselected.
        FragmentsUtils.replace(getSupportFragmentManager(), R.id.AM_main_container, SelectCountryFragment.newInstance(iso3, iso3AndCountryName), "SelectCountryFragment", true);
    }

    @Override
    public void onAddContactClicked(String phone) {
        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
        intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, phone);
        startActivity(intent);
    }

    @Override
    public void setAuthNumber() {
        // Opens the settings screen only for choosing an auth number, using the numbers fetched by
        // getSimNumbers.
        SettingsActivity.startActivityToSetAuthNumberOnly(MainActivity.this, authNumbers);
    }

    @Override
    public void showMissingSimDialog() {
        QuestionDialog dialog = new QuestionDialog(this, new QuestionDialog.QuestionDialogListener() {
            @Override
            public void onQuestionDialogPositiveClicked() {
                // Yes leads straight to the auth-number settings screen; the other button only
                // closes the dialog.
                setAuthNumber();

            }

            @Override
            public void onQuestionDialogNegativeClicked() {

            }
        });
        dialog.setTitleResId(R.string.alert_nogps_title);
        dialog.setQuestionResId(R.string.call_type_no_number);
        dialog.setPositiveButtonResId(R.string.call_type_set_number);
        dialog.setNegativeButtonResId(R.string.cancel);
        dialog.show();
    }

    @Override
    public void dialerFragmentInitialized() {
        // Deep links wait until the dialer exists so a linked number can be placed in it.
        checkDeepLink();
    }

    @Override
    public void setLocationFromGps(boolean locationFromGps) {
        this.locationFromGps = locationFromGps;
    }

    @Override
    public void getUserFromServer(Dialog dialog) {
        // Stores fresh user info and closes the given dialog only when the server returns data; a
        // failure or null leaves the dialog open.
        SpikkoUtils.getInstance().getApi().getUserInfo(new OnRequestManagerResponseListener<UserInfo>() {
            @Override
            public void onRequestSucceed(UserInfo data) {
                if(data != null){
                    new UserInfoRepository(getApplication()).insertUserInfo(data);
                    dialog.dismiss();
                }
            }

            @Override
            public void onRequestFailed(SpikkoError error) {

            }
        });
    }

    @Override
    public void onForgotPasswordClicked() {
        // The flag makes the next onResume log out and restart, after the user returns from the
        // browser's forgot-password page.
        PreferencesManager.getInstance(this).save("FORM_FORGOT_PASSWORD_URL", true);
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(LoginActivity.API_FORGOT_PASSWD)));
    }

}
