/*
 * Shows one contact's details: picture, name, a deduplicated row per phone number with chat,
 * callback and regular-call buttons, the current caller-ID choice, and the contact's call history.
 * Arguments from newInstance are read in onCreate. onViewCreated then binds views, attaches a
 * HistoryViewModel observer and starts a background history request. The request's result is
 * written into the view model, whose status updates fill or swap the RecyclerView's cursor. Calls,
 * chats, editing and country selection are passed to the host activity through
 * ContactDetailsFragmentListener. Caller-ID changes are saved through CallManager and then redrawn
 * in place.
 */
package com.DrareNex.mobile.fragments;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.DrareNex.mobile.R;
import com.DrareNex.mobile.adapters.ContactHistoryAdapter;
import com.DrareNex.mobile.dialogs.CallerIdDialog;
import com.DrareNex.mobile.dialogs.QuestionDialog;
import com.DrareNex.mobile.utils.ColorUtils;
import com.DrareNex.mobile.utils.FlagUtils;
import com.DrareNex.mobile.utils.HistoryUtils;
import com.DrareNex.mobile.utils.OfflineUtils;
import com.DrareNex.mobile.utils.PicassoCircleTransform;
import com.DrareNex.mobile.utils.SMSUtils;
import com.drarenex.spikko_sdk.AuthNumberManager;
import com.drarenex.spikko_sdk.CLIManager;
import com.drarenex.spikko_sdk.CallManager;
import com.drarenex.spikko_sdk.SpikkoUtils;
import com.drarenex.spikko_sdk.api.OnRequestManagerResponseListener;
import com.drarenex.spikko_sdk.api.PreferencesManager;
import com.drarenex.spikko_sdk.api.models.CallLog;
import com.drarenex.spikko_sdk.api.models.SpikkoError;
import com.drarenex.spikko_sdk.api.models.contact_models.Contact;
import com.drarenex.spikko_sdk.api.models.contact_models.PhoneNumber;
import com.drarenex.spikko_sdk.api.models.user.AvailableCallerId;
import com.drarenex.spikko_sdk.api.models.user.PackagesItem;
import com.drarenex.spikko_sdk.room_database_components.call_history.HistoryViewModel;
import com.drarenex.spikko_sdk.utils.ConnectionStateMonitor;
import com.drarenex.spikko_sdk.utils.IsoUtils;
import com.drarenex.spikko_sdk.utils.PhoneUtils;
import com.drarenex.spikko_sdk.utils.logger.LoggerUtils;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class ContactDetailsFragment extends Fragment implements View.OnClickListener {

    /**
     * Bundle keys shared by newInstance and onCreate; both sides must use the same key for each
     * value to come back out.
     */
    private static final String CALLER_ID = "CALLER_ID";
    private static final String ACCOUNT_ID = "ACCOUNT_ID";

    ContactDetailsFragmentListener mListener;
    Contact mContact;
    /**
     * Phone numbers actually shown, one per distinct digit sequence; its size is copied into
     * mLinesCount and its indices match the keys of mLineViewsMap.
     */
    private List<PhoneNumber> filteredPhones = new ArrayList<>();
    private View mView;
    private AppCompatImageView mPictureImv;
    private AppCompatImageButton mEditBtn;
    private AppCompatImageButton mAddUserBtn;
    private RecyclerView mContactCallHistoryRcv;
    private ContactHistoryAdapter mAdapter;
    private LinearLayoutCompat mContactLinesLly;
    private int mLinesCount = 0;
    /**
     * Maps a line index (0 to mLinesCount - 1) to its inflated row, so buttons and separators can
     * be found again after inflation; rebuilt by addLineItems.
     */
    private HashMap<Integer, LinearLayoutCompat> mLineViewsMap = new HashMap<>();
    HistoryViewModel historyViewModel;
    private AppCompatTextView mMoreTxv;
    private AppCompatImageButton mDownUpImb;
    private AppCompatImageView mSecondContactLineSeparator;
    /**
     * True while rows from index 2 onward are hidden behind the "+ N more" item; decides whether
     * the more button expands or collapses.
     */
    private boolean mIsLinesViewCollapsed;
    private String mAccountId;
    private ArrayList<AvailableCallerId> mAvailableCallerIds;
    private FrameLayout mProgressBar;
    private CallManager callManager;
    private ArrayList<PackagesItem> mSMSPackages;

    /**
     * Packs everything the fragment needs into its arguments, so the values survive the fragment
     * being recreated by the system and are unpacked again in onCreate.
     */
    public static ContactDetailsFragment newInstance(Contact contact, String accountId, ArrayList<AvailableCallerId> availableCallerIds, ArrayList<PackagesItem> mPackagesItems) {
        ContactDetailsFragment fragment = new ContactDetailsFragment();
        Bundle args = new Bundle();
        args.putParcelable("Contact", contact);
        args.putString(ACCOUNT_ID, accountId);
        args.putParcelableArrayList(CALLER_ID, availableCallerIds);
        args.putParcelableArrayList("PackagesItem", mPackagesItems);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, every field keeps its default: no contact, zero lines and null
        // caller-ID and SMS package lists.
        if (getArguments() != null) {
            mContact = getArguments().getParcelable("Contact");
            if (mContact != null) {
                filteredPhones = getFilteredPhones(mContact.getPhoneNumbers());
            }
            mLinesCount = filteredPhones.size();
            mAccountId = getArguments().getString(ACCOUNT_ID);
            mAvailableCallerIds = getArguments().getParcelableArrayList(CALLER_ID);
            // Only packages that SMSUtils reports as usable are kept; setChatBtnVisibility and the
            // chat click handler look up the current caller ID among these.
            mSMSPackages = SMSUtils.getAvailableSMSPackages(getArguments().getParcelableArrayList("PackagesItem"), getActivity());

        }
    }

    /**
     * Removes numbers that differ only in formatting by comparing their digits alone, keeping the
     * first entry in list order. For example, "+1 (555) 010-2000" and "15550102000" both reduce to
     * "15550102000", so only the first is kept. Entries with a null number or with no digits at
     * all are dropped.
     */
    private List<PhoneNumber> getFilteredPhones(List<PhoneNumber> phoneNumbers) {
        final List<PhoneNumber> outputNumbers = new ArrayList<>();
        final HashSet<String> seenPhones = new HashSet<>();

        for (PhoneNumber number : phoneNumbers) {
            final String phone = number.getPhoneNum();
            if (phone != null) {
                final String strippedPhone = phone.replaceAll("[^0-9]", "");
                if (strippedPhone.length() > 0)
                    if (seenPhones.add(strippedPhone))
                        outputNumbers.add(number);
            }
        }

        return outputNumbers;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_contact_details, container, false);
        }
        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: the RecyclerView and the progress bar, buttons and lines container must
        // be bound before the view-model observer or the history request can touch them. The
        // observer is registered before the request, so the request's result is not missed.
        setRecyclerView(view);
        findViews(view);
        setListeners(view);
        configureViewModel();
        requestHistoryFromApi();
        init(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the history rows when the fragment comes back, for example after a call made
        // from this screen.
        if (mAdapter != null) mAdapter.notifyDataSetChanged();
    }

    private void setListeners(View view) {
        mEditBtn.setOnClickListener(this);
        mAddUserBtn.setOnClickListener(this);
        View back_imb = view.findViewById(R.id.FCD_back_imb);
        back_imb.setOnClickListener(this);
        View lines_btn = view.findViewById(R.id.FCD_lines_btn);
        lines_btn.setOnClickListener(this);
    }

    //region History
    private void requestHistoryFromApi() {
        // The progress bar stays visible until the observer in configureViewModel receives a
        // status for this contact, or until the request fails or cannot be made.
        mProgressBar.setVisibility(View.VISIBLE);
        new Thread(() -> {
            // Without an account or a named contact there is nothing to request, so only the
            // progress bar is cleared. This check runs on the worker thread, so the UI update must
            // be posted.
            if (mAccountId == null || mContact == null || mContact.getPerson() == null) {
                hidePrgBarOnUIThread();
                return;
            }
            // The permission is checked once before the request. It decides whether call logs are
            // matched against the host's contacts list or parsed without contact lookup.
            final boolean hasReadContactsPermission = ActivityCompat.checkSelfPermission(Objects.requireNonNull(getActivity()), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
            LoggerUtils.logBeforeRequest("Contact Details ", "GetCallsForUser", getContext());
            SpikkoUtils.getInstance().getApi().getCallHistory(mAccountId, 0, new OnRequestManagerResponseListener<List<CallLog>>() {
                @Override
                public void onRequestSucceed(List<CallLog> result) {
                    // A null listener means the fragment was detached (see onDetach), so the
                    // result is dropped instead of using a dead context.
                    if (mListener == null)
                        return;
                    // Runs after the insert finishes. It reloads the cursor for this contact's
                    // numbers and name with the flag set to true, which leads the observer to swap
                    // in fresh history.
                    final HistoryViewModel.InsertCallback callback = () -> historyViewModel.changeCursor(mContact.getPhoneNumbers(), mContact.getPerson().getName(), true);
                    if (hasReadContactsPermission)
                        historyViewModel.insertAll(HistoryUtils.parseHistoryList(getContext(), result, mListener.getContactsFromContactDetails()), callback);
                    else
                        historyViewModel.insertAll(HistoryUtils.parseHistoryListWithoutPermission(getContext(), result), callback);
                }

                @Override
                public void onRequestFailed(SpikkoError errorMessage) {
                    hidePrgBarOnUIThread();
                }
            });
        }).start();
    }

    /**
     * Callable from any thread. It posts to the activity's UI thread and does nothing once the
     * fragment has no activity.
     */
    public void hidePrgBarOnUIThread() {
        if (getActivity() == null)
            return;
        getActivity().runOnUiThread(() -> {
            mProgressBar.setVisibility(View.GONE);
        });
    }

    //endregion
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity must implement the listener interface. Otherwise the cast fails
            // here at attach time, with a message naming the host, instead of failing later on the
            // first click.
            mListener = (ContactDetailsFragmentListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement ContactDetailsFragmentListener");
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the adapter makes the next status update build a new one through initRcv for
        // the newly created RecyclerView.
        mAdapter = null;
        mListener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // If a recording is loaded in the last selected history item, playback and its counter are
        // stopped. The item is reset to its ready-to-play state so it starts from scratch when the
        // user returns.
        if (mAdapter != null && mAdapter.lastItemSelected != null && mAdapter.lastItemSelected.player != null) {
            mAdapter.lastItemSelected.stopPlaying();
            mAdapter.lastItemSelected.stopCounter();
            mAdapter.lastItemSelected.setUIToReadyToPlay(getString(R.string.empty_record_time));
            mAdapter.lastItemSelected.mFirstTimePlaying = true;
        }

    }

    private void setRecyclerView(View view) {
        mContactCallHistoryRcv = view.findViewById(R.id.FCD_history_rcv);
        mContactCallHistoryRcv.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    private void configureViewModel() {
        // The history observer is only set up for a contact with a person. historyViewModel then
        // stays null, and requestHistoryFromApi also returns early for the same condition.
        if (mContact == null || mContact.getPerson() == null)
            return;
        // The view model is scoped to the activity, so other screens can receive statuses from the
        // same instance. The name check below filters out statuses for other contacts.
        historyViewModel = new ViewModelProvider(Objects.requireNonNull(getActivity())).get(HistoryViewModel.class);
        historyViewModel.getStatus().observe(getViewLifecycleOwner(), status -> {
            if (status.getCursor().getCount() >= 0 && status.getContactName().equals(mContact.getPerson().getName())) {
                mProgressBar.setVisibility(View.GONE);
                // The first matching status creates the adapter; later ones replace its cursor.
                if (mAdapter == null) initRcv(status.getCursor());
                else mAdapter.swapCursor(status.getCursor());
            }
        });
        // Loads history already stored locally so rows can appear before the network request
        // finishes; false is passed here, while the post-insert callback passes true.
        historyViewModel.changeCursor(mContact.getPhoneNumbers(), mContact.getPerson().getName(), false);
    }

    private void initRcv(Cursor cursor) {
        mAdapter = new ContactHistoryAdapter(getContext(), cursor);
        mContactCallHistoryRcv.setAdapter(mAdapter);
    }

    private void findViews(View view) {
        mPictureImv = view.findViewById(R.id.FCD_picture_imv);
        mProgressBar = view.findViewById(R.id.FCD_progress_bar);
        mContactLinesLly = view.findViewById(R.id.FCD_contact_lines_lly);
        mEditBtn = view.findViewById(R.id.FCD_edit_btn);
        mAddUserBtn = view.findViewById(R.id.FCD_add_user_btn);
    }

    /**
     * Also called again from onContactEdited, so every step here must handle being rerun on an
     * existing view; addLineItems clears old rows first for this reason.
     */
    private void init(View view) {
        setContactPicture();
        setContactName(view);
        setContactLineViews();
        hideEditButtonIfNeeded();
        setSelectedCallerId();
        setConnectionStateMonitor();
        if (getContext() != null)
            callManager = new CallManager(getContext());
    }

    private void setContactName(View view) {
        if (mContact == null || mContact.getPerson() == null)
            return;
        String name = mContact.getPerson().getName();
        AppCompatTextView nameTxv = view.findViewById(R.id.FCD_name_txv);
        nameTxv.setText(name);
    }

    private void setConnectionStateMonitor() {
        if (getView() == null)
            return;
        // Tied to the view lifecycle, so updates stop when the view is destroyed.
        ConnectionStateMonitor connectionStateMonitor = new ConnectionStateMonitor(getActivity());

        connectionStateMonitor.observe(getViewLifecycleOwner(), connected -> {
            // Callback calls depend on connectivity: the callback buttons on every line are dimmed
            // and disabled while offline.
            enableButton(connected, R.id.CLI_callback_imb);
            // The offline dialog is shown once per disconnection. The shared flag blocks repeats
            // until the connection comes back, and only then is it reset.
            if (!connected && !OfflineUtils.hasOfflineDialogShown()) {
                OfflineUtils.showOfflineDialog(getContext());
                OfflineUtils.setOfflineDialogShown(true);
            }
            if (connected)
                OfflineUtils.setOfflineDialogShown(false);
        });
    }
    /**
     * Applies the same enabled state and alpha (1 or 0.3) to one button id in every row of
     * mLineViewsMap; missing rows are skipped.
     */
    private void enableButton(Boolean enabled,int button_id) {
        for (int i = 0; i < mLinesCount; i++) {

            LinearLayoutCompat lineLly = mLineViewsMap.get(i);
            if (lineLly != null) {
                lineLly.findViewById(button_id).setEnabled(enabled);
                lineLly.findViewById(button_id).setAlpha(enabled ? 1 : 0.3f);
            }
        }
    }

    /**
     * Finds the first caller ID marked selected and shows its caller text, chat availability and
     * flag. The list is positional, as in linesButtonPressed: index 0 is automatic selection, the
     * last item is "do not send caller ID" and the one before it is local routing. These positions
     * only decide the icon when the entry has no ISO3 code.
     */
    private void setSelectedCallerId() {
        for (int i = 0; i < mAvailableCallerIds.size(); i++) {
            AvailableCallerId availableCallerId = mAvailableCallerIds.get(i);
            if (availableCallerId.isSelected()) {

                if (getContext() != null)
                    ((AppCompatTextView) mView.findViewById(R.id.CLL_line_id_txv)).setText(new CLIManager(getContext()).updateCurrentCallerInfo(false));
                setChatBtnVisibility();
                mView.findViewById(R.id.CLL_flag_imv).setVisibility(View.VISIBLE);
                if (availableCallerId.getIso3() != null) {
                    mView.findViewById(R.id.CLL_flag_imv).setBackgroundResource(FlagUtils.getFlagByCountryName(getContext(), availableCallerId.getIso3()));
                } else if (i == 0) {
                    mView.findViewById(R.id.CLL_flag_imv).setBackgroundResource(R.drawable.icon_auto_selection);
                } else if (i == mAvailableCallerIds.size() - 1) {
                    mView.findViewById(R.id.CLL_flag_imv).setBackgroundResource(R.drawable.icon_donotsendcaller_id);

                } else if (i == mAvailableCallerIds.size() - 2) {
                    // For local routing, the flag follows the country that PhoneUtils reports for
                    // the device. The icon is hidden but keeps its space when no country is found.
                    String isoForRegion = PhoneUtils.getCountryISO3(getContext());

                    if (isoForRegion.length() > 0) {
                        mView.findViewById(R.id.CLL_flag_imv).setBackgroundResource(FlagUtils.getFlagByCountryName(getContext(),isoForRegion));
                    } else {
                        mView.findViewById(R.id.CLL_flag_imv).setVisibility(View.INVISIBLE);
                    }
                }
                break;
            }
        }
    }
    /**
     * Enables chat on every line only when the current caller ID matches the DID of the first
     * product of an SMS package. That package must support SMS and have an incoming-SMS feature,
     * and then the feature's own enabled flag is used. With no match, chat is disabled on every
     * line. A match without the incoming feature returns without changing the buttons.
     */
    private void setChatBtnVisibility() {
        String currentCallerId = new CallManager(getContext()).getCurrentCallerId();
        for (PackagesItem packageItem : mSMSPackages) {
                if (packageItem.getProduct().get(0).getDID().contentEquals(currentCallerId)) {
                    if (packageItem.getIsSmsSupported() && packageItem.getIncomingSMSFeature() != null)
                        enableButton(packageItem.getIncomingSMSFeature().getIsEnabled(), R.id.CLI_chat_imb);
                    return;
                }

        }
        enableButton(false, R.id.CLI_chat_imb);
    }

    /**
     * A contact with no person id has no stored entry to edit, so the add-contact button is shown
     * instead of edit.
     */
    private void hideEditButtonIfNeeded() {
        if (mContact == null
                || mContact.getPerson() == null
                || mContact.getPerson().getId() == null
                || mContact.getPerson().getId().isEmpty()) {
            mEditBtn.setVisibility(View.GONE);
            mAddUserBtn.setVisibility(View.VISIBLE);
        } else {
            mAddUserBtn.setVisibility(View.GONE);
            mEditBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called from outside the fragment. The null check covers calls made before onViewCreated has
     * bound the buttons.
     */
    public void hideEditButton() {
        if (mEditBtn != null) {
            mEditBtn.setVisibility(View.GONE);
            mAddUserBtn.setVisibility(View.VISIBLE);
        }
    }

    private void setContactLineViews() {
        addLineItems();
        hideViewsIfNeeded();
    }

    private void hideViewsIfNeeded() {
        if (getContext() == null)
            return;


        // With more than two lines, only the first two are shown by default, followed by a "+ N
        // more" row. For example, 5 lines gives "+ 3 more", with rows 2 to 4 hidden until
        // expanded. With two lines or fewer, no more row is added.
        if (mLinesCount > 2) {
            ConstraintLayout moreItem = (ConstraintLayout) LayoutInflater.from(getContext()).inflate(R.layout.contact_line_last_item, null, false);
            mMoreTxv = moreItem.findViewById(R.id.CLL_more_txv);
            mMoreTxv.setText(String.format(Locale.getDefault(), "+ %d more", mLinesCount - 2));
            mDownUpImb = moreItem.findViewById(R.id.CLL_arrow_imb);
            View moreBtn = moreItem.findViewById(R.id.CLL_more_btn);
            moreBtn.setOnClickListener(getMoreClickListener());
            mContactLinesLly.addView(moreItem);
            LinearLayoutCompat secondLineLly = mLineViewsMap.get(1);
            // Rows 1 and mLinesCount - 1 must exist here; addLineItems fills every index from 0
            // when a context is present.
            Objects.requireNonNull(secondLineLly);
            mSecondContactLineSeparator = secondLineLly.findViewById(R.id.CLI_separator_imv);
            // The second row's separator is hidden in the collapsed state because the more row
            // follows it directly, and the last row's separator is hidden because the more row
            // comes after it.
            mSecondContactLineSeparator.setVisibility(View.GONE);
            LinearLayoutCompat lastLineLly = mLineViewsMap.get(mLinesCount - 1);
            Objects.requireNonNull(lastLineLly);
            lastLineLly.findViewById(R.id.CLI_separator_imv).setVisibility(View.GONE);
            hideViews();

        }
    }

    private void hideViews() {
        // Rows 0 and 1 always stay visible; only rows from index 2 onward are toggled.
        for (int i = 2; i < mLinesCount; i++) {
            LinearLayoutCompat lineLly = mLineViewsMap.get(i);
            if (lineLly != null)
                lineLly.setVisibility(View.GONE);
        }
        // The arrow points down while collapsed. expandViews sets it to point up and shows the
        // second row's separator again.
        mDownUpImb.setImageDrawable(getResources().getDrawable(R.drawable.arrow_down_gray, getActivity() != null ? getActivity().getTheme() : null));
        mSecondContactLineSeparator.setVisibility(View.GONE);
        mMoreTxv.setVisibility(View.VISIBLE);
        mIsLinesViewCollapsed = true;
    }

    private View.OnClickListener getMoreClickListener() {
        // A single listener toggles between the two states using mIsLinesViewCollapsed.
        return view -> {
            if (mIsLinesViewCollapsed)
                expandViews();
            else hideViews();
        };
    }

    private void expandViews() {
        for (int i = 2; i < mLinesCount; i++) {
            LinearLayoutCompat lineLly = mLineViewsMap.get(i);
            if (lineLly != null)
                lineLly.setVisibility(View.VISIBLE);
        }
        mDownUpImb.setImageDrawable(getResources().getDrawable(R.drawable.arrow_up_gray, getActivity() != null ? getActivity().getTheme() : null));
        mMoreTxv.setVisibility(View.GONE);
        mSecondContactLineSeparator.setVisibility(View.VISIBLE);
        mIsLinesViewCollapsed = false;
    }

    private void addLineItems() {
        // Clearing both the map and the container makes a rerun from onContactEdited replace the
        // rows instead of appending a second set.
        mLineViewsMap.clear();
        mContactLinesLly.removeAllViews();

        for (int i = 0; i < mLinesCount; i++) {
            // Stops building rows if the fragment loses its context mid-loop; rows added so far
            // are kept.
            if (getContext() == null)
                return;
            LinearLayoutCompat lineLly = (LinearLayoutCompat) LayoutInflater.from(getContext()).inflate(R.layout.contact_line_item, null, false);
            AppCompatTextView lineTypeTxv = lineLly.findViewById(R.id.CLI_line_type_txv);
            lineTypeTxv.setText(filteredPhones.get(i).getStringPhoneType(getContext()));
            Log.d("dev-test", "addLineItems: " + filteredPhones.get(i).getId());
            AppCompatTextView lineNumberTxv = lineLly.findViewById(R.id.CLI_line_number_txv);
            lineNumberTxv.setText(filteredPhones.get(i).getPhoneNum());
            // Each row gets its own listener bound to its index, so a click always acts on that
            // row's number in filteredPhones.
            lineLly.findViewById(R.id.CLI_chat_imb).setOnClickListener(getClickListener(i));
            lineLly.findViewById(R.id.CLI_callback_imb).setOnClickListener(getClickListener(i));
            lineLly.findViewById(R.id.CLI_regular_call_imb).setOnClickListener(getClickListener(i));
            configureMainColor(lineLly);
            mContactLinesLly.addView(lineLly);
            mLineViewsMap.put(i, lineLly);
        }
    }

    private void configureMainColor(LinearLayoutCompat lineLly) {
        AppCompatTextView lineNumberTxv = lineLly.findViewById(R.id.CLI_line_number_txv);
        ColorUtils.getInstance().changeTextColor(lineNumberTxv);
    }

    private View.OnClickListener getClickListener(int lineNum) {
        return view -> {
            switch (view.getId()) {
                case R.id.CLI_chat_imb:
                    // The SMS package id is looked up by the current caller ID at click time, so a
                    // caller-ID change made in the dialog applies immediately.
                    mListener.chatFromContactDetails(filteredPhones.get(lineNum).getPhoneNum(), mContact.getPerson().getName(), PackagesItem.getPackageIdByDid(mSMSPackages, new CallManager(getContext()).getCurrentCallerId()));
                    break;
                case R.id.CLI_callback_imb:
                    // Callback calls need a stored authentication number; without one, the host
                    // shows its missing-SIM dialog and no call is made.
                    if (AuthNumberManager.isAuthNumberEmpty()) {
                        mListener.showMissingSimDialog();
                        return;
                    }
                    // The two call buttons share call(); this saved flag records which of them
                    // started the call.
                    PreferencesManager.getInstance().save("PREFS_CALL_BACK", true);
                    call(filteredPhones.get(lineNum).getPhoneNum());
                    break;
                case R.id.CLI_regular_call_imb:
                    PreferencesManager.getInstance().save("PREFS_CALL_BACK", false);
                    call(filteredPhones.get(lineNum).getPhoneNum());
                    break;
            }
        };
    }

    private void call(final String recipientNumber) {
        // The country comes from the number itself, or from the device locale when it cannot be
        // detected. It sets the minimum length check and is passed on to the host with the number.
        String iso2 = PhoneUtils.detectIso2FromPhone(recipientNumber);
        if (iso2.isEmpty())
            iso2 = IsoUtils.getLocaleIso2(getContext()).toUpperCase();
        // A number must be longer than the region's calling code digits plus 5. For example, with
        // "US" the code 1 has one digit, so numbers of 6 characters or fewer show the short-number
        // error. libphonenumber returns 0 for an unknown region, which also counts as one digit.
        if (recipientNumber.length() <= (String.valueOf(PhoneNumberUtil.getInstance().getCountryCodeForRegion(iso2)).length() + 5)) {
            Toast.makeText(getContext(), R.string.error_short_number, Toast.LENGTH_SHORT).show();
            return;
        }
        // The call is only handed to the host once a home country has been saved; otherwise the
        // user is asked to choose one and must tap call again.
        if (isThereHomeCountry()) {
            PreferencesManager.getInstance().save("IS_CALL_FROM_CONTACTS_FRAGMENT", true);
            if (mListener != null)
                mListener.onCallClickFromFragment(recipientNumber, iso2);
        }
    }

    private boolean isThereHomeCountry() {
        String PREFS_PROFILE_SELECTED_ISO3 = PreferencesManager.getInstance().getString("PREFS_PROFILE_SELECTED_ISO3");
        // No saved home country: a one-button question dialog offers to open country selection,
        // and the call is refused whether or not it is shown.
        if (PREFS_PROFILE_SELECTED_ISO3.equals("")) {
            try {
                QuestionDialog dialog = new QuestionDialog(getContext(), new QuestionDialog.QuestionDialogListener() {
                    @Override
                    public void onQuestionDialogPositiveClicked() {
                        // The host receives the preference keys under which the chosen ISO2 and
                        // ISO3 codes are to be stored; the ISO3 key is the one checked above.
                        mListener.selectCountry("PREFS_PROFILE_SELECTED_ISO2", "PREFS_PROFILE_SELECTED_ISO3");
                    }

                    @Override
                    public void onQuestionDialogNegativeClicked() {
                    }
                });
                dialog.setTitleResId(R.string.alert_please_select_origin_country_title);
                dialog.setQuestionResId(R.string.alert_please_select_origin_country_content);
                dialog.setPositiveButtonResId(R.string.ok);
                dialog.setNegativeButtonResId(-1);
                dialog.show();
            } catch (Exception ignored) {
            }
            return false;
        }
        return true;
    }

    /**
     * Prefers the SIM country, then the network country, then the configuration locale, and
     * returns that country's ISO3 code.
     */
    private String getCurrentCountry() {
        String iso = "";
        TelephonyManager manager = null;
        Locale locale;
        if (getActivity() != null) {
            manager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
            iso = manager.getSimCountryIso();
        }
        if (iso == null || iso.isEmpty())
            if (manager != null) {
                iso = manager.getNetworkCountryIso();
            }
        if (iso != null && !iso.isEmpty())
            locale = new Locale("", iso);
        else
            locale = getResources().getConfiguration().locale;
        return locale != null ? locale.getISO3Country() : "";
    }

    private void setContactPicture() {
        // A contact image is loaded into a circular crop; otherwise a bundled placeholder drawable
        // is shown.
        if (mContact != null && mContact.getPerson() != null && mContact.getPerson().getImageUri() != null) {
            Picasso.get().load(Uri.parse(mContact.getPerson().getImageUri())).fit().centerCrop().transform(new PicassoCircleTransform()).into(mPictureImv
            );

        } else {
            Picasso.get().load(R.drawable.group_9)
                    .fit()
                    .centerCrop()
                    .into(mPictureImv
                    );
        }
    }

    @Override
    public void onClick(View view) {
        // Handles the header buttons registered in setListeners; row buttons use the listeners
        // from getClickListener instead.
        switch (view.getId()) {
            case R.id.FCD_edit_btn:
                editButtonPressed();
                break;
            case R.id.FCD_add_user_btn:
                addUserButtonPressed();
                break;
            case R.id.FCD_back_imb:
                if (getActivity() == null)
                    return;
                getActivity().onBackPressed();
                break;
            case R.id.FCD_lines_btn:
                linesButtonPressed();
                break;
        }
    }

    private void addUserButtonPressed() {
        // Reached only when the add button is visible, which hideEditButtonIfNeeded shows when the
        // person has no id.
        mListener.onAddContactClicked(mContact.getPerson().getName());
    }

    private void linesButtonPressed() {
        (new CallerIdDialog(selectedItem -> {
            for (int i = 0; i < mAvailableCallerIds.size(); i++) {
                AvailableCallerId availableCallerId = mAvailableCallerIds.get(i);
                availableCallerId.setSelected(i == selectedItem);
            }
            if (selectedItem == 0) {
                new CallManager(getContext()).saveCallerInfo(CallManager.CALLER_MODE_DEFAULT, "", "", "");
            } else if (selectedItem == mAvailableCallerIds.size() - 1) {//do not send caller id
                new CallManager(getContext()).saveCallerInfo(CallManager.CALLER_MODE_NOT_SEND, "", "", "");
            } else if (selectedItem == mAvailableCallerIds.size() - 2) {//local routing
                new CallManager(getContext()).saveCallerInfo(CallManager.CALLER_MODE_SIM, "", "", "");
            } else {//other selected
                String iso3 = mAvailableCallerIds.get(selectedItem).getIso3();
                new CallManager(getContext()).saveCallerInfo(CallManager.CALLER_MODE_ALWAYS, mAvailableCallerIds.get(selectedItem).getCLINumber(), iso3, mAvailableCallerIds.get(selectedItem).getTitle());
            }
            setSelectedCallerId();
        }, mAvailableCallerIds, false
        )).show(getParentFragmentManager(), null);
    }

    private void editButtonPressed() {
        mListener.editContactFromContactDetails(mContact.getPerson().getId());
    }

    /**
     * Replaces the shown contact and rebuilds the number list and rows. The history cursor and
     * observer are left as they were.
     */
    public void onContactEdited(Contact contact) {
        mContact = contact;
        filteredPhones.clear();
        if (mContact != null) {
            filteredPhones = getFilteredPhones(mContact.getPhoneNumbers());
        }
        mLinesCount = filteredPhones.size();
        init(mView);
    }

    /**
     * Returns an empty string rather than null when no person is loaded.
     */
    public String getContactId() {
        if (mContact != null && mContact.getPerson() != null)
            return mContact.getPerson().getId();
        return "";
    }

    /**
     * Implemented by the host activity (checked in onAttach); every action that leaves this screen
     * goes through it.
     */
    public interface ContactDetailsFragmentListener {
        void editContactFromContactDetails(String id);

        void onAddContactClicked(String personName);

        void selectCountry(String iso2, String iso3);

        void onCallClickFromFragment(String phoneNumber, String ISO);

        void showMissingSimDialog();

        ArrayList<Contact> getContactsFromContactDetails();

        void chatFromContactDetails(String number, String name, String did);
    }
}
