/*
 * Shows the account's call history in a RecyclerView fed by cursors from an activity-scoped
 * HistoryViewModel, and loads more entries from the server page by page. onResume sets up the view
 * model, observes its FilterStatus and requests the first page. Each server response is parsed and
 * inserted, and the insert callback asks the view model for a fresh cursor, which reaches
 * onChanged and either creates or swaps the adapter. serverIndex, the row count of the latest
 * cursor, is the offset of the next request, while isScrolling and isFetching keep scroll-driven
 * paging to one request at a time. The sort choice is stored in preferences, and clearing deletes
 * server history, then local rows, then reloads.
 */
package com.DrareNex.mobile.fragments;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.DrareNex.mobile.R;
import com.DrareNex.mobile.adapters.HistoryAdapter;
import com.DrareNex.mobile.dialogs.QuestionDialog;
import com.DrareNex.mobile.dialogs.SortByDialog;
import com.DrareNex.mobile.utils.ContactsUtils;
import com.DrareNex.mobile.utils.HistoryUtils;
import com.drarenex.spikko_sdk.NetUtils;
import com.drarenex.spikko_sdk.SpikkoUtils;
import com.drarenex.spikko_sdk.api.OnRequestManagerResponseListener;
import com.drarenex.spikko_sdk.api.PreferencesManager;
import com.drarenex.spikko_sdk.api.models.CallLog;
import com.drarenex.spikko_sdk.api.models.SpikkoError;
import com.drarenex.spikko_sdk.api.models.contact_models.Contact;
import com.drarenex.spikko_sdk.api.models.user.PackagesItem;
import com.drarenex.spikko_sdk.room_database_components.call_history.HistoryRepository;
import com.drarenex.spikko_sdk.room_database_components.call_history.HistoryRepository.Companion.FilteredBy;
import com.drarenex.spikko_sdk.room_database_components.call_history.HistoryViewModel;
import com.drarenex.spikko_sdk.utils.IsoUtils;
import com.drarenex.spikko_sdk.utils.PhoneUtils;
import com.drarenex.spikko_sdk.utils.logger.LoggerUtils;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class CallHistoryFragment extends Fragment
        implements Observer<HistoryViewModel.FilterStatus>, View.OnClickListener, HistoryAdapter.HistoryItemListener {

    /**
     * Bundle key for the account id; the packages list is stored under the separate literal key
     * "PackagesItem".
     */
    private static final String ACCOUNT_ID_KEY = "ACCOUNT_ID_KEY";

    /**
     * Packages handed to every HistoryAdapter this fragment creates; replaced in onCreate by the
     * list from the arguments.
     */
    private ArrayList<PackagesItem> mPackages = new ArrayList<>();

    /**
     * Host activity, cast in onAttach and cleared in onDetach.
     */
    private CallHistoryFragmentListener mListener;
    /**
     * Stays null until the first accepted FilterStatus; onChanged uses null to choose between
     * building a new adapter and swapping the cursor into the existing one.
     */
    private HistoryAdapter mAdapter;
    private FrameLayout mProgressBar;
    private RecyclerView recyclerView;
    private ProgressBar footerProgressBar;

    /**
     * When null, requestHistoryFromApi sends nothing and only hides the progress indicators.
     */
    private String accountId;
    /**
     * Current sort criterion, also sent with every cursor request; scroll paging runs only while
     * it is Date.
     */
    private HistoryRepository.Companion.FilteredBy filteredBy;
    private HistoryViewModel historyViewModel;
    /**
     * Set when the user starts dragging and cleared just before a page fetch, so one drag triggers
     * at most one fetch.
     */
    private boolean isScrolling;
    /**
     * True from fetchData until a server-backed cursor arrives in onChanged or the request fails.
     */
    private boolean isFetching;
    /**
     * Offset for the next server page, kept equal to the row count of the last cursor shown; reset
     * to 0 on resume and after clearing history.
     */
    private Integer serverIndex = 0;

    /**
     * Packs the account id and packages into the arguments that onCreate reads back.
     */
    public static CallHistoryFragment newInstance(String accountId, ArrayList<PackagesItem> packages) {

        CallHistoryFragment fragment = new CallHistoryFragment();
        Bundle args = new Bundle();

        args.putString(ACCOUNT_ID_KEY, accountId);
        args.putParcelableArrayList("PackagesItem", packages);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            this.accountId = getArguments().getString(ACCOUNT_ID_KEY);
            this.mPackages = getArguments().getParcelableArrayList("PackagesItem");
        }

        //History is organized on Date by default if no setting is saved so far
        String sortModeValue = PreferencesManager.getInstance().getStringWithDefault("HISTORY_SORT_MODE", "DATE_MODE");
        // Maps the stored string to a FilteredBy value; the three strings are the ones
        // setSortModeValue produces when the user applies a sort.
        switch (sortModeValue) {
            case "PHONE_MODE":
                filteredBy = FilteredBy.PhoneNumber;
                break;
            case "NAME_MODE":
                filteredBy = FilteredBy.Name;
                break;
            case "DATE_MODE":
                filteredBy = FilteredBy.Date;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_call_history, container, false);

        // Setup the RecyclerView
        recyclerView = view.findViewById(R.id.FCH_rcv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Reset so the next onChanged builds an adapter for this newly inflated RecyclerView
        // instead of swapping a cursor into one from an earlier view.
        mAdapter = null;

        view.findViewById(R.id.FCH_sort_by).setOnClickListener(this);
        view.findViewById(R.id.FCH_clear_history).setOnClickListener(this);

        mProgressBar = view.findViewById(R.id.FCH_progress);
        footerProgressBar = view.findViewById(R.id.FCH_footer_progress_bar);

        addScrollListener();

        return view;
    }

    /**
     * Requests one page of call logs starting at serverIndex and inserts it into the local history
     * table; the displayed list updates through the insert callback and onChanged, not here.
     */
    public void requestHistoryFromApi() {
        if (accountId != null) {
            // Callback to update the cursor changes in history view model and database changes (INSERT data)
            boolean has_permission = ActivityCompat.checkSelfPermission(Objects.requireNonNull(getActivity()), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
            SpikkoUtils.getInstance()
                    .getApi()
                    .getCallHistory(accountId, serverIndex, new OnRequestManagerResponseListener<List<CallLog>>() {
                        @Override
                        public void onRequestSucceed(List<CallLog> result) {
                            // isFromServer true marks the resulting FilterStatus as a server
                            // callback, so onChanged clears isFetching and accepts the cursor even
                            // when it is empty.
                            HistoryViewModel.InsertCallback insertCallback = setCallback(true);

                            // If the fragment is detached by the time the response arrives,
                            // nothing is inserted.
                            if (getContext() != null) {
                                // The permission was checked before the request; when granted,
                                // logs are matched against the preloaded contact list.
                                if (has_permission) {
                                    historyViewModel.insertAll(HistoryUtils.parseHistoryList(getContext(), result, ContactsUtils.getPreloadedContactList()), insertCallback);
                                } else {
                                    historyViewModel.insertAll(HistoryUtils.parseHistoryListWithoutPermission(getContext(), result), insertCallback);
                                }
                            }

                            Logger.d("Call History Api: ", "GetCallsForUser Response success: " + result.toString());
                        }

                        @Override
                        public void onRequestFailed(SpikkoError error) {
                            // Clearing the flag lets the next drag to the end retry the page.
                            isFetching = false;
                            mProgressBar.setVisibility(View.GONE);
                            footerProgressBar.setVisibility(View.GONE);
                        }
                    });
        } else {
            // Without an account there is nothing to load, so the spinners started by onResume or
            // fetchData are hidden.
            mProgressBar.setVisibility(View.GONE);
            footerProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * The callback reads filteredBy when the insert completes, not when it is built, so a sort
     * change made during the request is still applied.
     */
    private HistoryViewModel.InsertCallback setCallback(final boolean isFromServer) {
        return new HistoryViewModel.InsertCallback() {
            @Override
            public void refreshData() {
                historyViewModel.changeCursor(filteredBy, isFromServer);
            }
        };
    }

    /**
     * Runs on every resume; the view model is created once and then reused, and the observer is
     * bound to the view lifecycle so it stops when the view is destroyed.
     */
    private void configureViewModel() {
        // Only create the viewModel once
        if (historyViewModel == null) {
            // Sorting criteria live in shared view model (ViewModel Scoped to Activity)
            historyViewModel =
                    new ViewModelProvider((ViewModelStoreOwner) Objects.requireNonNull(getActivity())).get(HistoryViewModel.class);
        }

        // Liveliness
        historyViewModel.getStatus().observe(getViewLifecycleOwner(), this);

        // Set initial cursor for current filtering
        historyViewModel.changeCursor(filteredBy, false);
    }

    /**
     * Builds the adapter from the first accepted cursor; for example, a 20-row cursor sets
     * serverIndex to 20, so the next page request starts at offset 20.
     */
    private void initRcv(Cursor cursor, boolean addDividers) {
        mAdapter = new HistoryAdapter(getContext(), cursor, addDividers, this, mPackages);
        recyclerView.setAdapter(mAdapter);
        serverIndex = cursor.getCount();
    }

    /**
     * Loads the next page when the user drags down to the last item under Date sorting.
     */
    void addScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only a user drag arms paging; scrolling caused by layout or data changes never
                // sets the flag.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    isScrolling = true;
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (recyclerView.getLayoutManager() == null) {
                    return;
                }

                int visibleItemCount = recyclerView.getLayoutManager().getChildCount();
                int firstVisibleItems = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                int totalItems = recyclerView.getLayoutManager().getItemCount();

                if (isScrolling && !isFetching) {
                    // The end is reached when first visible position plus visible child count
                    // equals the total; for example, 12 + 8 = 20 of 20 items, with dy > 0 meaning
                    // a downward scroll.
                    if (visibleItemCount + firstVisibleItems == totalItems && dy > 0 &&
                            filteredBy == FilteredBy.Date) {
                        LoggerUtils.logBeforeRequest("Call History ", "GetCallsForUser (onScrolled)", getContext());
                        // Offline, isScrolling stays set, so later scroll events in the same
                        // gesture check again.
                        if (NetUtils.isNetworkAvailable(getContext())) {
                            //Avoid multiple calls by setting scrolling to false
                            isScrolling = false;
                            fetchData();
                        }
                    }
                }
            }
        });
    }

    /**
     * isFetching is set before the request so further scroll events are ignored; the footer
     * spinner stays up until onChanged or onRequestFailed hides it.
     */
    private void fetchData() {
        isFetching = true;
        footerProgressBar.setVisibility(View.VISIBLE);
        requestHistoryFromApi();
    }

    private void openSortDialog() {
        SortByDialog dialog = new SortByDialog(filteredBy, new SortByDialog.SortByDialogListener() {
            @Override
            public void onApply(HistoryRepository.Companion.FilteredBy filterBy) {
                // The new criterion is persisted, used for the next cursor request, and then kept
                // in filteredBy for later cursor requests and paging checks.
                String sortModeValue = setSortModeValue(filterBy);
                // Save in shared preferences
                PreferencesManager.getInstance().save("HISTORY_SORT_MODE", sortModeValue);

                // Request changed of cursor to history view model
                historyViewModel.changeCursor(filterBy, false);

                // Save current sorting for resuming later
                filteredBy = filterBy;
            }
        });
        dialog.show(getParentFragmentManager(), null);
    }

    /**
     * Asks for confirmation, then deletes all server history, clears the local table, resets the
     * offset and reloads from the first page.
     */
    private void openDeleteDialog() {
        if (getContext() == null) {
            return;
        }

        QuestionDialog dialog = new QuestionDialog(getContext(), new QuestionDialog.QuestionDialogListener() {
            @Override
            public void onQuestionDialogPositiveClicked() {
                mProgressBar.setVisibility(View.VISIBLE);
                SpikkoUtils.getInstance().getApi().deleteCallHistory("all", getDeleteResponseListener());
            }

            @Override
            public void onQuestionDialogNegativeClicked() {
            }

            private OnRequestManagerResponseListener<Void> getDeleteResponseListener() {
                return new OnRequestManagerResponseListener<Void>() {
                    @Override
                    public void onRequestSucceed(Void result) {
                        historyViewModel.deleteAll(() -> {
                            // The local table is now empty, so the reload must start at offset 0.
                            serverIndex = 0;
                            // Detached by now means no context for the request, so the reload is
                            // skipped.
                            if (getActivity() == null) {
                                return;
                            }
                            LoggerUtils.logBeforeRequest("Call History ", "GetCallsForUser (OnRequestManagerResponseListener)", getContext());
                            requestHistoryFromApi();
                        });
                    }

                    @Override
                    public void onRequestFailed(SpikkoError error) {
                        // The full-screen spinner shown on confirm is hidden and the local rows
                        // are left as they were.
                        mProgressBar.setVisibility(View.GONE);
                        if (getContext() != null) {
                            Toast.makeText(getContext(), "Something went wrong, try again later...", Toast.LENGTH_SHORT).show();
                        }
                    }
                };
            }
        });

        dialog.setTitleResId(R.string.remove_all_calls_from_history);
        dialog.setQuestionResId(R.string.are_you_sure_you_want_to_delete);
        dialog.setPositiveButtonResId(R.string.remove);
        dialog.setNegativeButtonResId(R.string.cancel);
        dialog.show();
    }

    /**
     * Inverse of the mapping in onCreate; returns null for any FilteredBy value other than the
     * three handled.
     */
    @Nullable
    private String setSortModeValue(HistoryRepository.Companion.FilteredBy filteredBy) {
        switch (filteredBy) {
            case PhoneNumber:
                return "PHONE_MODE";
            case Name:
                return "NAME_MODE";
            case Date:
                return "DATE_MODE";
            default:
                return null;
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    // AdapterInterfaceImplementation
    /////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void showMissingSimDialog() {
        // Forwarded only while attached, since mListener is null after onDetach.
        if (mListener != null) {
            mListener.showMissingSimDialog();
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    // OnClickLister
    /////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.FCH_sort_by) {
            openSortDialog();
        } else if (id == R.id.FCH_clear_history) {
            openDeleteDialog();
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    // Lifecycle
    /////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement CallHistoryFragmentListener; otherwise attaching fails
        // with a message naming the host.
        try {
            mListener = (CallHistoryFragmentListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement CallHistoryFragmentListener");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops playback on the last selected item, if it has a player, and resets its display and
        // first-play flag so it starts from the ready state next time.
        if (mAdapter != null && mAdapter.lastItemSelected != null) {
            if (mAdapter.lastItemSelected.player != null) {
                mAdapter.lastItemSelected.stopPlaying();
                mAdapter.lastItemSelected.stopCounter();
                mAdapter.lastItemSelected.setUIToReadyToPlay(getString(R.string.empty_record_time));
                mAdapter.lastItemSelected.mFirstTimePlaying = true;
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        mListener = null;
    }

    /*
     * Falls back to the locale country when no country can be detected from the number.
     */
    @Override
    public void onClickDial(String number) {
        if (getContext() == null) {
            return;
        }

        String isoCountry = PhoneUtils.detectIso2FromPhone(number);
        if (isoCountry.isEmpty()) {
            isoCountry = IsoUtils.getLocaleIso2(getContext());
        }

        // Marks the call as not coming from the contacts screen before the host places it with the
        // chosen country.
        PreferencesManager.getInstance().save("IS_CALL_FROM_CONTACTS_FRAGMENT", false);
        mListener.onCallClickFromFragment(number, isoCountry);
    }

    @Override
    public void onClickMoreOptions(String phoneNumber, String name) {
        if (getContext() == null) {
            return;
        }

        // With contacts access the host gets the name as well, and the call runs on AsyncTask's
        // background executor; without it only the number is passed, on the calling thread.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.READ_CONTACTS) ==
                PackageManager.PERMISSION_GRANTED) {
            AsyncTask.execute(() -> mListener.onClickMoreOptions(phoneNumber, name));
        } else {
            mListener.onClickMoreOptions(phoneNumber);
        }
    }

    @Override
    public void onSMSFromCallHistory(PackagesItem selectedPackage, String phoneNumber) {
        mListener.onSMSFromCallHistory(selectedPackage, phoneNumber);
    }

    /**
     * Each resume rebuilds the list from offset 0 when online, with the full-screen spinner until
     * the first server-backed cursor; offline, only the local cursor requested in
     * configureViewModel is shown.
     */
    @Override
    public void onResume() {
        super.onResume();

        configureViewModel();

        LoggerUtils.logBeforeRequest("Call History ", "GetCallsForUser (onResume)", getContext());
        if (NetUtils.isNetworkAvailable(getContext())) {
            mProgressBar.setVisibility(View.VISIBLE);
            serverIndex = 0;
            requestHistoryFromApi();
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    // ViewModels Interaction
    /////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onChanged(@Nullable HistoryViewModel.FilterStatus status) {
        // Accepts only statuses for the all-contacts history that either come from a server insert
        // or have rows; an empty local cursor is skipped so the spinner stays until the server
        // answers, while an empty server result still hides it.
        if ((status.isServerCallback() || status.getCursor().getCount() > 0) &&
                status.getContactName().equals("ALL_CONTACTS_HISTORY")) {
            mProgressBar.setVisibility(View.GONE);
            footerProgressBar.setVisibility(View.GONE);

            if (mAdapter == null) {
                initRcv(status.getCursor(), status.isAddDividers());
            } else {
                // Both branches set serverIndex to the new row count; only a server-backed cursor
                // ends a page fetch.
                if (status.isServerCallback()) {
                    serverIndex = status.getCursor().getCount();
                    isFetching = false;
                } else {
                    serverIndex = status.getCursor().getCount();
                }
                // Reuses the existing adapter so the list keeps its scroll position while the data
                // changes.
                mAdapter.swapCursor(status.getCursor(), status.isAddDividers());
            }
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    // Interfaces
    /////////////////////////////////////////////////////////////////////////////////////////////

    public interface CallHistoryFragmentListener {

        void onSMSFromCallHistory(PackagesItem selectedPackage, String phoneNumber);

        void onCallClickFromFragment(String number, String isoCountry);

        /**
         * Overload used when contacts cannot be read, so only the number is known.
         */
        void onClickMoreOptions(String number);

        /**
         * Overload used when contacts can be read; this fragment calls it off the main thread.
         */
        void onClickMoreOptions(String phoneNumber, String name);

        void showMissingSimDialog();

        ArrayList<Contact> getContacts();
    }
}
