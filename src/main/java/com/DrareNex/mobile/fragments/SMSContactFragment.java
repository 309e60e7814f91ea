/*
 * Shows the device contact list for picking an SMS recipient or, when the opener is anything other
 * than MainActivity, a number for an attendant, and reports each choice to the host activity
 * through SMSContactFragmentListener. Contacts come from ContactsUtils' preloaded list in onCreate
 * or later through updateContacts, and go to a ContactRcvAdapter whose filter is driven by
 * whichever input is active: a free-text search field or a PhoneNumberView dial pad, swapped by
 * switchInputMode and setSelectedCountry. Adding a contact takes three steps: addToContact
 * snapshots the adapter's list and notifies the host, the host calls onContactAdded, and the next
 * updateContacts scrolls to the first contact whose id is not in the snapshot. setFragmentOpener
 * must be called before the view is created, because init compares against the opener.
 */
package com.DrareNex.mobile.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.DrareNex.mobile.R;
import com.DrareNex.mobile.activities.MainActivity;
import com.DrareNex.mobile.adapters.ContactRcvAdapter;
import com.DrareNex.mobile.dialogs.CallerIdDialog;
import com.DrareNex.mobile.interfaces.FragmentResumeListener;
import com.DrareNex.mobile.utils.ColorUtils;
import com.DrareNex.mobile.utils.ContactsUtils;
import com.DrareNex.mobile.views.PhoneNumberView;
import com.drarenex.spikko_sdk.api.PreferencesManager;
import com.drarenex.spikko_sdk.api.models.contact_models.Contact;
import com.drarenex.spikko_sdk.api.models.contact_models.PhoneNumber;
import com.drarenex.spikko_sdk.utils.IsoUtils;
import com.drarenex.spikko_sdk.utils.PhoneUtils;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SMSContactFragment extends Fragment implements ContactRcvAdapter.ContactRcvAdapterListener,
        View.OnClickListener {

    /**
     * Attaches an empty arguments bundle; the opener is not passed here but through
     * setFragmentOpener.
     */
    public static SMSContactFragment newInstance (){
        SMSContactFragment fragment = new SMSContactFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /**
     * Callbacks the hosting activity must implement; onAttach enforces this by casting the
     * context.
     */
    public interface SMSContactFragmentListener{
        void onAddContactToSMS (String number, String personName);
        void onAddNumberToContacts (String number, boolean isExtension);
        void onFlagClickFromSMSContact(String flagPref, String flagPref3);
        void onNumberChosenForAttendant (String phone);
    }

    private SMSContactFragmentListener mListener;

    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private LinearSmoothScroller mSmoothScroller;
    private ContactRcvAdapter mContactRcvAdapter;
    private AppCompatImageButton mChatImb, mDialerImb;
    private AppCompatButton mAddToContactBtn;
    private ContentLoadingProgressBar progressBar;
    /**
     * Null until either the preloaded list exists in onCreate or updateContacts delivers one;
     * getNewContactPosition reads it as the freshly loaded list.
     */
    private ArrayList<Contact> mContacts;
    /**
     * Snapshot of the adapter's contacts taken just before a new contact is requested, compared
     * against the next list to find the added entry, then cleared.
     */
    private ArrayList<Contact> mTempContacts;
    private PhoneNumberView mPhoneNumberView;
    private AppCompatEditText mSearchEdt;
    /**
     * Compared with MainActivity.TAG to choose between the SMS flow (chat button shown,
     * onAddContactToSMS) and the attendant flow (onNumberChosenForAttendant).
     */
    private String mFragmentOpener;
    /**
     * True when the search field is the active input, false when the PhoneNumberView dial pad is;
     * getNumber and addToContact read from whichever this selects.
     */
    private boolean mIsTextInputMode;
    /**
     * Set by onContactAdded and consumed by the next updateContacts, so only one reload after an
     * add triggers the scroll.
     */
    private boolean mIsContactAdded;
    private boolean mIsContactFound;

    private static final String TAG = "SMSContactFragment";

    public SMSContactFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // May return null when contacts are not loaded yet; onViewCreated and init both check for
        // that case.
        mContacts = ContactsUtils.getPreloadedContactList();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_s_m_s_contact, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // change tint for search view
        ColorUtils.getInstance().changeTint((AppCompatImageView) view.findViewById(R.id.FSCO_search_imv));

        view.findViewById(R.id.FSCO_back_imb).setOnClickListener(this);

        // Until the preloaded contact list exists the list is left empty behind the
        // progress bar, which updateContacts hides once contacts arrive.
        progressBar = view.findViewById(R.id.FSCO_progress_bar);
        if (mContacts == null){
            progressBar.setVisibility(View.VISIBLE);
        }
        init(view);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume returns to text input mode and clears any dial pad text left from before.
        mIsTextInputMode = true;
        mPhoneNumberView.setText("");
        // Tags the phone number view with the "SMS" source value used by PhoneNumberView.
        mPhoneNumberView.setFromDialer("SMS");
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement the listener fails here with a ClassCastException
            // naming the context, rather than later on first callback.
            mListener = (SMSContactFragmentListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement SMSContactFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    private void init(View view){


        mRecyclerView = view.findViewById(R.id.FSCO_recycler_view);
        // The layout manager is kept in a field because updateContacts starts the smooth scroll
        // through it.
        mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        setSmoothScroller();
        mChatImb = view.findViewById(R.id.FSCO_chat_imb);
        // The same opener check picks both the chat button's visibility and the adapter's boolean
        // flag, so the two stay consistent.
        if (mFragmentOpener.contentEquals(MainActivity.TAG)) {
            mChatImb.setOnClickListener(this);
            mChatImb.setVisibility(View.VISIBLE);
            mContactRcvAdapter = new ContactRcvAdapter(true,this);
        }
        else{
            mChatImb.setVisibility(View.GONE);
            mContactRcvAdapter = new ContactRcvAdapter(false,this);
        }

        mRecyclerView.setAdapter(mContactRcvAdapter);


        // Runs only on the preloaded list; lists delivered later through updateContacts are handed
        // to the adapter without this call.
        if (mContacts != null) ContactsUtils.sortList_AddAlphabets(mContacts);

        mSearchEdt = view.findViewById(R.id.FSCO_search_edt);
        mSearchEdt.addTextChangedListener(getWatcher());

        mDialerImb = view.findViewById(R.id.FSCO_dialer_imb);
        mDialerImb.setOnClickListener(this);
        mAddToContactBtn = view.findViewById(R.id.FSCO_add_to_contacts_btn);
        mAddToContactBtn.setOnClickListener(this);

        mPhoneNumberView = view.findViewById(R.id.FSCO_phone_number_view);
        // Both the dial pad here and the search field's TextWatcher feed the same adapter filter,
        // so typing in either narrows the list.
        PhoneNumberView.TextChangedListener onTextWatcher = s -> mContactRcvAdapter.getFilter().filter(s);
        mPhoneNumberView.setTextChangedListener(onTextWatcher);
        mPhoneNumberView.setCountryCodeSelectionListener(getCountrySelectionListener());

        if (mContacts != null){
            mContactRcvAdapter.setContacts(mContacts);
        }
    }

    /**
     * A flag tap hands the host the two preference keys for this screen's country choice; the host
     * is expected to store the choice and call setSelectedCountry, which reads the ISO3 key back.
     */
    private PhoneNumberView.CountryCodeSelectionListener getCountrySelectionListener() {
        return new PhoneNumberView.CountryCodeSelectionListener() {
            @Override
            public void onCountryCodeChoiceRequested() {
                mListener.onFlagClickFromSMSContact(
                        "PREFS_SMS_CONTACT_SELECTED_ISO2",
                        "PREFS_SMS_CONTACT_SELECTED_ISO3");
            }

            @Override
            public void setResumeListener(FragmentResumeListener listener) {

            }

            // Always reports a connection, so PhoneNumberView never blocks on connectivity from
            // this screen.
            @Override
            public boolean checkConnection() {
                return true;
            }
        };
    }

    /**
     * SNAP_TO_START aligns the target row with the top of the list; without a context the scroller
     * stays null and updateContacts skips scrolling.
     */
    private void setSmoothScroller(){
        if (getContext() != null) {
            mSmoothScroller = new LinearSmoothScroller(getContext()) {
                @Override
                protected int getVerticalSnapPreference() {
                    return LinearSmoothScroller.SNAP_TO_START;
                }
            };
        }
    }


    private TextWatcher getWatcher(){
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering on every keystroke keeps the list in step with the text; the adapter
                // reports the outcome through onContactFound or onNoContactFound.
                mContactRcvAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        };
    }

    /**
     * The contact's numbers are normalized and deduplicated first, so the branch is taken on
     * distinct usable numbers: none shows a toast, one is used directly, several open a chooser
     * dialog.
     */
    @Override
    public void onContactClick(Contact contact){
        List<PhoneNumber> numbers = getFilteredPhones(contact.getPhoneNumbers());
        if (numbers.size() == 0){
            Toast.makeText(getContext(),R.string.this_contact_has_no_number, Toast.LENGTH_SHORT).show();
        }
        else if (numbers.size() == 1){
            // Clearing the search field also resets the adapter filter through the TextWatcher.
            mSearchEdt.setText("");
            if (mFragmentOpener.contentEquals(MainActivity.TAG))
                mListener.onAddContactToSMS(numbers.get(0).getPhoneNum(),contact.getPerson().getName());
            else
                mListener.onNumberChosenForAttendant(numbers.get(0).getPhoneNum());

        }
        else {
            popUpChooseNumber(numbers, contact.getPerson().getName());
        }

    }

    @Override
    public void onContactFound() {
        mIsContactFound = true;
        mAddToContactBtn.setVisibility(View.GONE);
    }

    @Override
    public void onNoContactFound() {
        mIsContactFound = false;
        mAddToContactBtn.setVisibility(View.VISIBLE);
    }


    /**
     * The dialog returns the tapped index into the same filtered list, so position always maps
     * back to a normalized number; routing by opener matches the single-number case in
     * onContactClick.
     */
    private void popUpChooseNumber (List<PhoneNumber> list, String name){
        CallerIdDialog callerIdDialog = new CallerIdDialog(list, (position) -> {
            mSearchEdt.setText("");
            if (mFragmentOpener.contentEquals(MainActivity.TAG))
                mListener.onAddContactToSMS(list.get(position).getPhoneNum(),name);
            else
                mListener.onNumberChosenForAttendant(list.get(position).getPhoneNum());
        });
        callerIdDialog.show(getParentFragmentManager(),null);
    }


    /**
     * Works on copies so the contact's own PhoneNumber objects keep their original text. Null
     * numbers are skipped, and a number whose server-formatted form is empty or already seen is
     * dropped, keeping input order and the first occurrence. For example, if "555-1234" and
     * "5551234" both format to the same string, only the first survives, carrying the formatted
     * value.
     */
    private List<PhoneNumber> getFilteredPhones(List<PhoneNumber> numbers){
        List<PhoneNumber> newFilteredList = new ArrayList<>();
        Set<String> numbersSet = new HashSet<>();
        for (PhoneNumber phoneNumber : numbers){
            PhoneNumber numberToFilter = new PhoneNumber(phoneNumber);
            String phoneNum = numberToFilter.getPhoneNum();
            if (phoneNum == null) continue;
            String formattedNum = PhoneUtils.getServerFormattedNumber(getContext(),phoneNum);
            // Set.add returns false for a repeat, so the emptiness check and the duplicate check
            // happen in one condition without a second lookup.
            if (formattedNum.length() > 0 && numbersSet.add(formattedNum)){
                numberToFilter.setPhoneNum(formattedNum);
                newFilteredList.add(numberToFilter);
            }
        }
        return newFilteredList;
    }

    private String getNumberWithPrefix(String number){
        String phoneNumberAsTXT = number.replace(" ", "")
                .replace("-", "").replace("(", "")
                .replace(")", "");

        if (phoneNumberAsTXT.startsWith("00")) phoneNumberAsTXT = phoneNumberAsTXT.replaceFirst("00", "+");//incase it starts with 00 instead of +

        if (phoneNumberAsTXT.startsWith("+")) {
            return phoneNumberAsTXT;
        }
        //if it doesn't start with + but it has a zero in the start need to remove it when sending the request
        if (phoneNumberAsTXT.startsWith("0") && !PreferencesManager.getInstance().getString("PREFS_PROFILE_SELECTED_ISO3").equalsIgnoreCase("ITA")) {
            phoneNumberAsTXT = phoneNumberAsTXT.substring(1);
        }

        //we use the international prefix for the selected country if there is one, otherwise the country code
        String intPrefix = getInternationalPrefix(PreferencesManager.getInstance().getString("PREFS_PROFILE_SELECTED_ISO3"));
        if (intPrefix.isEmpty()) {
            intPrefix += com.google.i18n.phonenumbers.PhoneNumberUtil.getInstance().getCountryCodeForRegion(PreferencesManager.getInstance().getStringWithDefault("PREFS_LAST_SIM_COUNTRY_CODE", PreferencesManager.getInstance().getStringWithDefault("PREFS_GPS_ISO2", "US")).toUpperCase());
        }

        phoneNumberAsTXT = "+" + intPrefix + phoneNumberAsTXT;
        return phoneNumberAsTXT;
    }


    private static String getInternationalPrefix(String countrySelected) {
        if (countrySelected == null) return "";

        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        Phonenumber.PhoneNumber phoneNumber = null;
        try {
            phoneNumber = PhoneNumberUtil.getInstance().parse("111", countrySelected);
        } catch (NumberParseException e) {
            Logger.e(e,TAG);
            return "";
        }

        phoneNumberUtil.format(phoneNumber,
                PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
        return "" + phoneNumber.getCountryCode();
    }

    @Override
    public void onClick(View v) {
        // Every listener set in this fragment points here; the switch routes by view id, and the
        // back button defers to the activity's own back handling.
        switch (v.getId()){

            case R.id.FSCO_chat_imb:
                openChat();
                break;

            case R.id.FSCO_add_to_contacts_btn:
                addToContact();
                break;

            case R.id.FSCO_dialer_imb:
                switchInputMode();
                break;

            case R.id.FSCO_back_imb:
                if (getActivity() != null) getActivity().onBackPressed();
                break;
        }
    }

    /**
     * The number is read (and its input cleared) before formatting. An empty result shows the
     * empty-number toast, a result Long.parseLong rejects shows the not-a-number toast, and only a
     * parsable one reaches onAddContactToSMS, with a null person name since no contact was chosen.
     */
    private void openChat (){
        String n = getNumber();
        String phone = PhoneUtils.getServerFormattedNumber(getContext(),n);

        if (!phone.isEmpty() && numberIsValid(phone))
            mListener.onAddContactToSMS(phone, null);
        else if (phone.isEmpty()){
            Toast.makeText(getContext(), getResources().getString(R.string.error_empty_number), Toast.LENGTH_SHORT).show();
        }
        else
            Toast.makeText(getContext(), getResources().getString(R.string.error_not_a_number), Toast.LENGTH_SHORT).show();
    }

    /**
     * Accepts any string Long.parseLong accepts, including a leading "+" such as "+15551234", and
     * rejects letters, spaces or anything beyond the long range.
     */
    private boolean numberIsValid (String n){
        try {
            Long.parseLong(n);
            return true;
        } catch (Exception e){
            return false;
        }
    }

    /**
     * Reading also clears the active input, so a second call returns an empty string; a null
     * Editable in text mode yields "".
     */
    private String getNumber(){
        if (mIsTextInputMode) {
            if (mSearchEdt.getText() != null) {
                String n = mSearchEdt.getText().toString();
                mSearchEdt.setText("");
                return n;
            }
        else {
                return "";
            }
        }
        else {
            String n = mPhoneNumberView.getText();
            mPhoneNumberView.setText("");
            return n;
        }
    }

    /**
     * Switching to dial mode hides and clears the search field and pre-fills the calling code of
     * the stored dial country: an ISO3 value converted to ISO2 "US" gives getCountryCodeForRegion
     * 1, shown as "1". Switching back hides and clears the dial pad.
     */
    private void switchInputMode(){
        mIsTextInputMode = !mIsTextInputMode;

        if (!mIsTextInputMode){
            mSearchEdt.setVisibility(View.GONE);
            mSearchEdt.setText("");
            String diialIso3 = PreferencesManager.getInstance().getString("PREFS_DIAL_SELECTED_ISO");
            mPhoneNumberView.setText(String.valueOf(PhoneNumberUtil.getInstance().getCountryCodeForRegion(IsoUtils.iso3ToIso2(diialIso3))));
            mPhoneNumberView.setVisibility(View.VISIBLE);
        }
        else{
            mPhoneNumberView.setVisibility(View.GONE);
            mPhoneNumberView.setText("");
            mSearchEdt.setVisibility(View.VISIBLE);
        }
    }

    private void addToContact(){

        // The snapshot must be taken before the host adds the contact, so the next updateContacts
        // can tell the new entry apart from existing ones.
        mTempContacts = mContactRcvAdapter.getContactsCopy();



        if (mIsTextInputMode) {
            if (mSearchEdt.getText() != null) {
                String n = mSearchEdt.getText().toString();
                mSearchEdt.setText("");
                // The flag passed as isExtension is true for an all-digit entry;
                // TextUtils.isDigitsOnly also returns true for an empty string.
                mListener.onAddNumberToContacts(n, TextUtils.isDigitsOnly(n));
            }
        }
        else {
            if (mPhoneNumberView.getText() != null) {
                String n = mPhoneNumberView.getText();
                mPhoneNumberView.setText("");
                // Dial pad input is always reported as digits, so the flag is fixed to true.
                mListener.onAddNumberToContacts(n,true);
            }
        }
    }

    /**
     * A null list is ignored and leaves the current list and progress bar in place. Otherwise the
     * list replaces mContacts before the scroll target is searched, since getNewContactPosition
     * scans mContacts against the snapshot.
     */
    public void updateContacts (ArrayList<Contact> contacts){
        if (contacts == null) return;

        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        mContacts = contacts;
        mContactRcvAdapter.setContacts(contacts);

        // this makes the recycler scroll to our newly added contact at save time
        if (mIsContactAdded && mTempContacts != null && mSmoothScroller != null){
            mIsContactAdded = false;
            mSmoothScroller.setTargetPosition(getNewContactPosition());
            mLayoutManager.startSmoothScroll(mSmoothScroller);
        }
    }

    /**
     * Must be called after addToContact and before the updateContacts that delivers the new list,
     * or no scroll happens.
     */
    public void onContactAdded(){
        mIsContactAdded = true;
    }



    /**
     * Returns the index of the first contact not found in the snapshot, or 0 when none is new, so
     * the list then scrolls to the top. Clearing the snapshot afterwards means a later reload
     * without a new addToContact cannot reuse it.
     */
    private int getNewContactPosition (){
        int pos = 0;

        for (int i=0; i<mContacts.size(); i++){
            if (isNewContact(i)){
                pos = i;
                break;
            }
        }

        mTempContacts = null;

        return pos;
    }

    /**
     * A contact counts as new only if it has a non-null id and no snapshot contact has the same
     * id. For example, with snapshot ids {1, 2} and a new list with ids [1, 3, 2], index 1 is the
     * first new one.
     */
    private boolean isNewContact(int positionInNew){
        if (mContacts.get(positionInNew).getPerson().getId() == null) return false;

        for (Contact contact : mTempContacts){
            if (contact.getPerson().getId() != null &&
                    contact.getPerson().getId()
                            .contentEquals(mContacts.get(positionInNew).getPerson().getId())){
                return false;
            }
        }



        return true;
    }

    /**
     * Called by the host after a country is chosen from the flag; it forces dial mode and fills in
     * that country's calling code, read from the same ISO3 key the flag callback handed over.
     */
    public void setSelectedCountry() {
        mIsTextInputMode = false;
        mSearchEdt.setVisibility(View.GONE);
        mSearchEdt.setText("");
        String diialIso3 = PreferencesManager.getInstance().getString("PREFS_SMS_CONTACT_SELECTED_ISO3");
        mPhoneNumberView.setText(String.valueOf(PhoneNumberUtil.getInstance().getCountryCodeForRegion(IsoUtils.iso3ToIso2(diialIso3))));
        mPhoneNumberView.setVisibility(View.VISIBLE);
    }

    /**
     * Must run before onViewCreated, because init and the contact-choice handlers call
     * contentEquals on this value.
     */
    public void setFragmentOpener (String opener){
        mFragmentOpener = opener;
    }
}
