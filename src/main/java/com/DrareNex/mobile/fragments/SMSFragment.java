/*
 * Shows one SMS conversation between the package's first product DID and a single phone number,
 * and sends new messages through the SDK API. Arguments from newInstance are read in onCreate.
 * onViewCreated binds the views, builds the adapter over the shared mSMSMessages list, starts the
 * connection monitor and asks the server whether this destination can be priced for SMS.
 * onActivityCreated then observes the stored messages for the DID and number pair, which refill
 * that list and drive scrolling, while a text watcher keeps the segment counter and input filters
 * in step with the typed text. The hosting context must implement SMSFragmentListener, which
 * receives call, resume, pause and enable-SMS requests.
 */
package com.DrareNex.mobile.fragments;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.ActivityCompat;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.DrareNex.mobile.R;
import com.DrareNex.mobile.adapters.SMSAdapter;
import com.DrareNex.mobile.dialogs.QuestionDialog;
import com.DrareNex.mobile.models.PhoneNumberItem;
import com.DrareNex.mobile.utils.ContactsUtils;
import com.DrareNex.mobile.utils.KeyboardUtils;
import com.DrareNex.mobile.utils.LanguageHelper;
import com.DrareNex.mobile.utils.OfflineUtils;
import com.DrareNex.mobile.utils.SMSUtils;
import com.drarenex.spikko_sdk.NetUtils;
import com.drarenex.spikko_sdk.SpikkoUtils;
import com.drarenex.spikko_sdk.api.OnRequestManagerResponseListener;
import com.drarenex.spikko_sdk.api.PreferencesManager;
import com.drarenex.spikko_sdk.api.models.PricePrefix;
import com.drarenex.spikko_sdk.api.models.SMSMessage;
import com.drarenex.spikko_sdk.api.models.SpikkoError;
import com.drarenex.spikko_sdk.api.models.contact_models.Contact;
import com.drarenex.spikko_sdk.api.models.user.PackagesItem;
import com.drarenex.spikko_sdk.room_database_components.contacts.ContactRepository;
import com.drarenex.spikko_sdk.room_database_components.sms_message.SMSMessageViewModel;
import com.drarenex.spikko_sdk.utils.ConnectionStateMonitor;
import com.drarenex.spikko_sdk.utils.IsoUtils;
import com.drarenex.spikko_sdk.utils.PhoneUtils;
import com.drarenex.spikko_sdk.utils.logger.LoggerUtils;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.orhanobut.logger.Logger;

import java.nio.charset.CharsetEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Also acts as the adapter's listener, so the list's add-contact action reaches onAddContactClick
 * alongside the fragment's own button clicks in onClick.
 */
public class SMSFragment extends Fragment implements View.OnClickListener, SMSAdapter.SMSAdapterListener {

    /**
     * Bundle keys for the plain values; the package and phone number items are stored under their
     * own literal keys in newInstance and onCreate.
     */
    private static final String CONTACT_NAME = "CONTACT_NAME";
    private static final String TEXT = "TEXT";
    private static final String NEW_MESSAGE_COUNT = "NEW_MESSAGE_COUNT";

    /**
     * Its first product's DID is the sender, half of the conversation key and the adapter's own
     * number, so the package must hold at least one product.
     */
    private PackagesItem mPackage;

    private String mContactName;

    private PhoneNumberItem mPhoneNumberItem;

    /**
     * Count of unread messages on entry, used once by updateAdapter to scroll the first load to
     * the first new message.
     */
    private int mNewMessageCount;

    private String mText;

    private ContentLoadingProgressBar mProgressBar;
    private RecyclerView mRecyclerView;
    private AppCompatTextView mNameOrNumberTxv;
    private AppCompatEditText mTextEdt;
    private AppCompatImageButton mSendBtn;
    private AppCompatImageButton mCallBtn;
    private AppCompatImageButton mAddToContactsImb;
    private AppCompatTextView mCharacterCounterTxv;

    private SMSAdapter mAdapter;
    /**
     * Handed to the adapter once and then cleared and refilled in place, so the adapter sees new
     * content after notifyDataSetChanged; assigning a new list here would leave the adapter on the
     * old one.
     */
    private ArrayList<SMSMessage> mSMSMessages = new ArrayList<>();
    private SMSMessageViewModel mSmsMessageViewModel;

    /**
     * True until the first updateAdapter call, which jumps straight to its target; later calls
     * smooth scroll to the end instead.
     */
    private boolean mIsFirstTime = true;
    private LinearLayoutManager mLinearLayoutManager;
    private LinearSmoothScroller mSmoothScroller;

    private SMSFragmentListener mListener;

    private boolean mAllMessagesMarkedAsRead;

    /**
     * Set by setContactNameIfExists, which init runs before setRecyclerView so the adapter
     * receives the final value.
     */
    private boolean mIsContact;

    /**
     * Once true, emissions whose last message is already read no longer refill the list.
     */
    boolean adapterAlreadyUpdated = false;
    /**
     * Shared by the input filter and the text watcher to test whether text fits in US-ASCII, which
     * selects the 160 or 70 character segment sizes.
     */
    private CharsetEncoder asciiEncoder = StandardCharsets.US_ASCII.newEncoder();
    /**
     * Each inserted chunk is judged as a whole, so a paste containing a single non-ASCII character
     * is dropped entirely.
     */
    private InputFilter asciiFilter = (source, start, end, dest, dstart, dend) -> {

        // source is the text being typed: keep it if it is pure ASCII, otherwise drop it
        if (asciiEncoder.canEncode(source.toString())) {
            return source;
        } else {
            return "";
        }
    };

    public SMSFragment() {
        // Required empty public constructor
    }

    /**
     * newMessageCount is unboxed by putInt, so it must not be null.
     */
    public static SMSFragment newInstance(PackagesItem packagesItem, PhoneNumberItem phoneNumberItem, String contactName, Integer newMessageCount, String text) {
        SMSFragment fragment = new SMSFragment();
        Bundle args = new Bundle();
        args.putParcelable("PackagesItem", packagesItem);
        args.putParcelable("PhoneNumberItem", phoneNumberItem);
        args.putString(CONTACT_NAME, contactName);
        args.putInt(NEW_MESSAGE_COUNT, newMessageCount);
        args.putString(TEXT, text);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments the fields keep whatever the public setters stored before the view is
        // built.
        if (getArguments() != null) {
            mPackage = getArguments().getParcelable("PackagesItem");
            mPhoneNumberItem = getArguments().getParcelable("PhoneNumberItem");
            mContactName = getArguments().getString(CONTACT_NAME);
            mNewMessageCount = getArguments().getInt(NEW_MESSAGE_COUNT);
            mText = getArguments().getString(TEXT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_s_m_s, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Views are bound before init uses them, and the text watcher is attached before the deep
        // link text is set, so that prefilled text already updates the counter and filters.
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        init();
        setListeners(view);
        setDeepLinkTextIfNeeded();
        checkDestinationSupported();
    }

    /**
     * Observation starts here, after onCreateView, so getViewLifecycleOwner is available for the
     * LiveData observer.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        observeForSMSMessages();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mListener = (SMSFragmentListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement DialerFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        // Clearing the adapter makes a late updateAdapter call return early instead of touching a
        // detached list.
        super.onDetach();
        mAdapter = null;
        mListener = null;
    }

    @Override
    public void onResume() {
        // Turns off the SMS popup while this conversation is on screen; onPause turns it back on.
        // mListener was set in onAttach, which runs first.
        super.onResume();
        SMSUtils.setNeedShowSMSPopup(false);
        mListener.onSMSFragmentResume();
    }


    /**
     * The getContext check skips the update once the fragment is detached; the send and call
     * buttons are dimmed to 0.3 alpha while offline.
     */
    private void disableNetworkFunctionalityIfNeeded(boolean isConnected) {
        if (getContext() != null) {
            mSendBtn.setEnabled(isConnected);
            mSendBtn.setAlpha(isConnected ? 1 : 0.3f);
            mTextEdt.setEnabled(isConnected);
            mTextEdt.setHint(isConnected ? R.string.type_message_to_send : R.string.no_network_available);
            mCallBtn.setEnabled(isConnected);
            mCallBtn.setAlpha(!isConnected ? 0.3f : 1);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        SMSUtils.setNeedShowSMSPopup(true);
        mListener.onSMSFragmentPause();
    }

    private void init() {
        // The progress bar stays visible until the first message emission hides it, and the
        // counter starts at 0/160.
        mProgressBar.show();
        setContactNameIfExists();
        setRecyclerView();
        setConnectionStateMonitor();
        mCharacterCounterTxv.setText(getString(R.string.slash, 0, 160));
        setSendButtonDirection();
    }

    private void setDeepLinkTextIfNeeded() {
        // deep link
        if (mText != null && !mText.isEmpty()) {
            mTextEdt.setText(mText);
        }
    }

    /**
     * Only a failed price lookup has an effect: the text field is disabled with an explanatory
     * hint and the counter is hidden. When offline no request is made and the connection monitor
     * handles the controls.
     */
    private void checkDestinationSupported() {
        // If online, check whether SMS can be sent to this destination; if not, disable typing messages
        if (NetUtils.isNetworkAvailable(getContext())) {
            String phoneNumber = PhoneUtils.getServerFormattedNumber(getContext(), mPhoneNumberItem.getPhone());
            SpikkoUtils.getInstance().getApi().getSMSPrice(phoneNumber, new OnRequestManagerResponseListener<PricePrefix>() {
                @Override
                public void onRequestSucceed(PricePrefix obj) {

                }

                @Override
                public void onRequestFailed(SpikkoError error) {
                    mTextEdt.setEnabled(false);
                    mTextEdt.setHint(R.string.sms_cant_sent_here);
                    mCharacterCounterTxv.setVisibility(View.GONE);
                }
            });
        }

    }


    /**
     * Mirrors the send icon horizontally when the default language's ISO3 country is ISR, and
     * keeps the normal orientation for any other country.
     */
    private void setSendButtonDirection() {
        String iso3Country = LanguageHelper.getDefaultLanguage().getCountryISO3().toUpperCase();
        if (iso3Country.contentEquals("ISR")) {
            mSendBtn.setScaleX(-1);
        } else {
            mSendBtn.setScaleX(1);
        }
    }

    private void setRecyclerView() {
        mLinearLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mAdapter = new SMSAdapter(getContext(), mPackage.getProduct().get(0).getDID(), mSMSMessages, mIsContact, this);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * The offline dialog appears on the first disconnected emission only; a connected emission
     * clears the flag so the next disconnect shows it again.
     */
    private void setConnectionStateMonitor() {
        new ConnectionStateMonitor(getActivity()).observe(getViewLifecycleOwner(), isConnected -> {
            disableNetworkFunctionalityIfNeeded(isConnected);
            if (!isConnected && !OfflineUtils.hasOfflineDialogShown()) {
                OfflineUtils.showOfflineDialog(getContext());
                OfflineUtils.setOfflineDialogShown(true);
            }
            if (isConnected) {
                OfflineUtils.setOfflineDialogShown(false);
            }
        });
    }

    /**
     * Looks for a name in order: the passed contact name, PhoneUtils.getNameByPhone, then the
     * stored contacts if READ_CONTACTS is granted. Any name found marks the peer as a contact and
     * hides the add button; otherwise the formatted number is shown. A non-null passed name counts
     * as a contact even if it is empty.
     */
    private void setContactNameIfExists() {

        if (mContactName != null) {
            mNameOrNumberTxv.setText(mContactName);
            mIsContact = true;
            mAddToContactsImb.setVisibility(View.GONE);
        } else {
            String contactName = PhoneUtils.getNameByPhone(getContext(), mPhoneNumberItem.getPhone());

            if (contactName == null || contactName.isEmpty()) {
                if (ActivityCompat.checkSelfPermission(Objects.requireNonNull(getContext()), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                    ContactRepository repository = new ContactRepository((Application) getContext().getApplicationContext());
                    List<Contact> contacts = repository.getAllContacts();
                    ContactsUtils contactsUtils = ContactsUtils.getInstance((Application) getContext().getApplicationContext());
                    // The cast requires getAllContacts to return an ArrayList.
                    contactName = contactsUtils.getNameByPhoneNumber(mPhoneNumberItem.getPhone(), (ArrayList<Contact>) contacts);
                }
            }
            if (contactName != null && !contactName.isEmpty()) {
                mNameOrNumberTxv.setText(contactName);
                mIsContact = true;
                mAddToContactsImb.setVisibility(View.GONE);
            } else {
                mNameOrNumberTxv.setText(getFormattedNumber());
                mIsContact = false;
            }
        }
    }

    /**
     * The phone is stored without a leading plus, so one is added before parsing with
     * PhoneNumberUtil, using the DID location's ISO3 code converted to ISO2 as the default region.
     * For example "447911123456" becomes "(+44) 7911123456". Any parsing exception falls back to
     * the raw stored number.
     */
    private String getFormattedNumber() {
        String formattedNumber;
        try {
            PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
            Phonenumber.PhoneNumber phoneNumber = phoneNumberUtil.parse(("+" + mPhoneNumberItem.getPhone()), IsoUtils.iso3ToIso2(mPackage.getProduct().get(0).getDIDLocationISO()));
            phoneNumberUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
            formattedNumber = "(+" + phoneNumber.getCountryCode() + ") " + phoneNumber.getNationalNumber();
        } catch (Exception e) {
            formattedNumber = mPhoneNumberItem.getPhone();
        }
        return formattedNumber;
    }

    private void setListeners(View view) {
        view.findViewById(R.id.FSM_back_imb).setOnClickListener(this);
        mAddToContactsImb.setOnClickListener(this);
        mCallBtn.setOnClickListener(this);
        mSendBtn.setOnClickListener(this);
        mTextEdt.addTextChangedListener(getTextChangedListener());
    }

    private TextWatcher getTextChangedListener() {
        return new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Runs after every edit: it sets the filters for the next input and updates the
            // counter as typed length over the available capacity.
            @Override
            public void afterTextChanged(Editable s) {
                // An empty field resets the counter to 0/160 and returns early, leaving the
                // filters unchanged.
                if (s.toString().isEmpty()) {
                    if (getContext() != null) {
                        mCharacterCounterTxv.setText(getString(R.string.slash, 0, 160));
                    }
                    return;
                }

                boolean isMessageEncodedInLatin1 = asciiEncoder.canEncode(s.toString());
                int maxAmountForOneSms = isMessageEncodedInLatin1 ? 160 : 70; // UNICODE
                int segmentSizeLimit = isMessageEncodedInLatin1 ? 153 : 67; // UNICODE
                // The cap is 1600 characters for ASCII text and 400 for Unicode. It serves both as
                // the LengthFilter and as the counter's upper bound.
                int totalLimit = isMessageEncodedInLatin1 ? 10 * 160 : 10 * 40; // UNICODE

                InputFilter[] filters;
                // Long ASCII text: block non-ASCII input from here on

                if (isMessageEncodedInLatin1 && s.length() >= 10 * 40) {
                    filters = new InputFilter[2];
                    filters[0] = asciiFilter;
                    filters[1] = new InputFilter.LengthFilter(totalLimit);
                    mTextEdt.setFilters(filters);
                } else {
                    filters = new InputFilter[1];
                    filters[0] = new InputFilter.LengthFilter(totalLimit);
                    mTextEdt.setFilters(filters);
                }

                // A single segment shows the length over the one-message size, for example 120/160
                // for ASCII or 50/70 for Unicode.
                if (s.length() <= maxAmountForOneSms) {
                    if (getContext() != null) {
                        mCharacterCounterTxv.setText(getString(R.string.slash, s.length(), maxAmountForOneSms));
                    }
                } else {

                    // Counts the segments needed, rounded up, capped at the total limit.
                    // For example, 200 ASCII characters need 2 segments, so 2 * 153 = 306
                    // and the counter shows 200/306. 100 Unicode characters need 2 segments, so
                    // 2 * 67 = 134, shown as 100/134.
                    int totalChars = Math.min(((s.length() + segmentSizeLimit - 1) / segmentSizeLimit) * segmentSizeLimit, totalLimit);
                    mCharacterCounterTxv.setText(getString(R.string.slash, s.length(), totalChars));
                }
            }
        };
    }

    private void findViews(View view) {
        // These bindings must exist before init, setListeners and the message observer use the
        // fields.
        mProgressBar = view.findViewById(R.id.FSM_progress_bar);
        mRecyclerView = view.findViewById(R.id.FSM_recycler_view);
        mNameOrNumberTxv = view.findViewById(R.id.FSM_name_or_number_txv);
        mTextEdt = view.findViewById(R.id.FSM_text_edt);
        mSendBtn = view.findViewById(R.id.FSM_send_imb);
        mCallBtn = view.findViewById(R.id.FSM_call_imb);
        mCharacterCounterTxv = view.findViewById(R.id.character_counter_txv);
        mAddToContactsImb = view.findViewById(R.id.FSM_add_contact_imb);
    }

    private void observeForSMSMessages() {

        // The view model is scoped to this fragment, so it lives as long as the fragment instance
        // does.
        mSmsMessageViewModel = new ViewModelProvider(SMSFragment.this).get(SMSMessageViewModel.class);

        mSmsMessageViewModel.getSmsMessagesForDIDAndNumber(mPackage.getProduct().get(0).getDID(), mPhoneNumberItem.getPhone()).observe(getViewLifecycleOwner(), messages -> {

            // Only the newest message's read flag decides the branch, compared case-insensitively
            // with the string "true".
            if (messages.size() != 0 && !messages.get(messages.size() - 1).getIsRead().equalsIgnoreCase("true")) {
                // the last message is unread: mark all as read, show them and save them
                SMSUtils.markAllAsRead(messages);
                mSMSMessages.clear();
                mSMSMessages.addAll(messages);
                mProgressBar.hide();
                updateAdapter();
                adapterAlreadyUpdated = true;
                // Writing the read flags back emits again; that emission's last message is read
                // and adapterAlreadyUpdated is set, so the else branch skips it and the list is
                // not refilled twice.
                mSmsMessageViewModel.updateAll(mSMSMessages);

            } else {
                // otherwise fill the list only once
                if (!adapterAlreadyUpdated) {
                    mSMSMessages.clear();
                    mSMSMessages.addAll(messages);
                    mProgressBar.hide();
                    updateAdapter();
                    adapterAlreadyUpdated = true;
                }
            }
        });
    }

    /**
     * A null adapter means the fragment was detached, so nothing is refreshed.
     */
    private void updateAdapter() {
        if (mAdapter == null) {
            return;
        }
        mAdapter.notifyDataSetChanged();
        if (mIsFirstTime) {
            mIsFirstTime = false;
            if (mNewMessageCount > 0) {
                // On first load with unread messages the view jumps to the first new one; for
                // example 20 messages with 3 new scroll to position 17.
                mLinearLayoutManager.scrollToPosition(mSMSMessages.size() - mNewMessageCount);
            } else {
                mRecyclerView.scrollToPosition(mSMSMessages.size() - 1);
            }
        } else {
            // Later refreshes smooth scroll to the newest message after a 200 ms delay.
            mRecyclerView.postDelayed(() -> mRecyclerView.smoothScrollToPosition(mSMSMessages.size() - 1), 200);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.FSM_add_contact_imb:
                if (getContext() != null) {
                    ContactsUtils.addContactPhone(getContext(), mPhoneNumberItem.getPhone());
                }
                break;
            case R.id.FSM_back_imb:
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
                break;
            case R.id.FSM_call_imb:
                // The call-back preference is cleared before handing the number on for a call.
                PreferencesManager.getInstance().save("PREFS_CALL_BACK", false);
                call(mPhoneNumberItem.getPhone());
                break;
            case R.id.FSM_send_imb:
                if (getActivity() != null) {
                    // The keyboard is hidden before sending so it does not cover the conversation.
                    KeyboardUtils.hideKeyboard(getActivity());
                }
                sendSMS();
                break;
        }
    }

    /**
     * Checks run in order: empty text is ignored; if the package supports SMS but its incoming SMS
     * feature is off, the enable dialog is shown instead; a destination shorter than four
     * characters is ignored. Only then is the progress shown and the request sent.
     */
    public void sendSMS() {

        if (mTextEdt.getText() == null || mTextEdt.getText().toString().isEmpty()) {
            return;
        }

        if (mPackage.getIsSmsSupported() && !mPackage.getIncomingSMSFeature().getIsEnabled()) {
            showEnableDialog();
            return;
        }

        if (mPhoneNumberItem == null || mPhoneNumberItem.getPhone().length() < 4) {
            // Todo handle this scenario: destination is empty
            return;
        }

        mProgressBar.show();

        String text = mTextEdt.getText().toString();

        SMSMessage smsMessage = new SMSMessage();
        setMessage(text, smsMessage);

        mAllMessagesMarkedAsRead = false;

        makeApiRequest(text, smsMessage);
    }

    /**
     * Success hides the progress, clears the field and reloads this package's latest messages
     * through an activity-scoped ViewModelProvider, so the stored messages observed here refresh.
     * Failure hides the progress and shows the server's description as a toast.
     */
    private void makeApiRequest(String text, SMSMessage smsMessage) {
        LoggerUtils.logBeforeRequest("Sms ", "SendSMS", getContext());

        SpikkoUtils.getInstance().getApi().sendSMS(smsMessage.getFrom(), smsMessage.getTo(), text, new OnRequestManagerResponseListener<Void>() {
            @Override
            public void onRequestSucceed(Void obj) {

                mProgressBar.hide();
                mTextEdt.setText("");

                // The reload takes a list of packages, so this conversation's package is wrapped
                // in a one-item list.
                ArrayList<PackagesItem> packagesItems = new ArrayList<>();
                packagesItems.add(mPackage);

                if (getActivity() != null) {
                    final ViewModelProvider mViewModelProvider = new ViewModelProvider(getActivity());
                    SMSUtils.getLastSMSMessages(mPackage.getAccountId(), packagesItems, mViewModelProvider, 10, null);

                }
            }

            @Override
            public void onRequestFailed(SpikkoError spikkoError) {
                // Todo handle error: Show dialog to user with the error
                mProgressBar.hide();

                if (getContext() != null) {
                    Toast.makeText(getContext(), spikkoError.getDescription(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Fills an outgoing message from the package's DID to the current number as unread. The
     * request itself uses only its sender, its receiver and the text.
     */
    private void setMessage(String text, SMSMessage smsMessage) {
        smsMessage.setDirection("1");
        smsMessage.setFrom(mPackage.getProduct().get(0).getDID());
        smsMessage.setTo(mPhoneNumberItem.getPhone());
        smsMessage.setMessage(text);
        smsMessage.setReceiveTime("2099-01-01T00:00:00");
        smsMessage.setIsRead("false");
    }

    /**
     * Shown only while attached. The positive button asks the listener to enable the SMS feature
     * for this package, and the negative button does nothing.
     */
    private void showEnableDialog() {
        if (getContext() != null) {
            QuestionDialog questionDialog = getQuestionDialog(getContext());
            questionDialog.setTitleResId(R.string.sms_disabled_title);
            questionDialog.setQuestionResId(R.string.sms_disabled_text);
            questionDialog.setPositiveButtonResId(R.string.ok);
            questionDialog.setNegativeButtonResId(R.string.cancel);
            questionDialog.show();
        }
    }

    private QuestionDialog getQuestionDialog(Context context) {
        return new QuestionDialog(context, new QuestionDialog.QuestionDialogListener() {
            @Override
            public void onQuestionDialogPositiveClicked() {
                mListener.onRequestToEnableSMSFeature(mPackage);
            }

            @Override
            public void onQuestionDialogNegativeClicked() {

            }
        });
    }

    /**
     * The caller's ISO2 country is detected from the number and falls back to the device locale
     * when detection returns empty. The contacts-fragment flag is cleared before the listener
     * places the call.
     */
    private void call(String phoneNumber) {
        String consumerIso2 = PhoneUtils.detectIso2FromPhone(phoneNumber);

        if (consumerIso2.isEmpty()) {
            consumerIso2 = IsoUtils.getLocaleIso2(getContext());
        }

        PreferencesManager.getInstance().save("IS_CALL_FROM_CONTACTS_FRAGMENT", false);
        mListener.onCallClickFromFragment(phoneNumber, consumerIso2);
    }

    /**
     * Takes the SIM country, then the network country, then the configuration locale, and returns
     * that locale's ISO3 country, for example "us" giving "USA".
     */
    private String getCurrentCountry() {
        TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        String countryCodeValue = tm.getSimCountryIso();
        if (countryCodeValue == null || countryCodeValue.isEmpty()) {
            countryCodeValue = tm.getNetworkCountryIso();
        }
        Locale locale;
        if (countryCodeValue != null && !countryCodeValue.isEmpty()) {
            locale = new Locale("", countryCodeValue);
        } else {
            locale = getResources().getConfiguration().locale;
        }
        return locale.getISO3Country();
    }

    /**
     * These setters take effect only if called before the view is built, and onCreate overwrites
     * them whenever arguments are present.
     */
    public void setPack(PackagesItem packagesItem) {
        this.mPackage = packagesItem;
    }

    public void setPhoneNumberItem(PhoneNumberItem phoneNumberItem) {
        this.mPhoneNumberItem = phoneNumberItem;
    }

    public void setContactName(String contactName) {
        this.mContactName = contactName;
    }

    /**
     * Same action as the add-contact button in onClick, triggered from inside the list.
     */
    @Override
    public void onAddContactClick() {
        if (getContext() != null) {
            ContactsUtils.addContactPhone(getContext(), mPhoneNumberItem.getPhone());
        }
    }

    /**
     * Orders messages by comparing receive time strings as text, so timestamps in one fixed format
     * sort chronologically. Any exception, such as a null time, is logged and the pair is treated
     * as equal.
     */
    private static class SMSComparator implements Comparator<SMSMessage> {

        private static final String TAG = "SMSFragment";

        @Override
        public int compare(SMSMessage smsMessage1, SMSMessage smsMessage2) {
            try {
                return smsMessage1.getReceiveTime().compareTo(smsMessage2.getReceiveTime());
            } catch (Exception e) {
                Logger.e(e, TAG);
            }
            return 0;
        }
    }

    /**
     * Implemented by the hosting context; onAttach throws ClassCastException when it is missing.
     */
    public interface SMSFragmentListener {
        void onCallClickFromFragment(String phoneNumber, String consumerISO);

        void onSMSFragmentResume();

        void onSMSFragmentPause();

        void onRequestToEnableSMSFeature(PackagesItem aPackage);
    }
}
