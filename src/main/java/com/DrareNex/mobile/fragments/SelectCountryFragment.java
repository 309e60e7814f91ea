/*
 * Shows a searchable list of supported destinations, marks the one whose two-letter code is stored
 * in preferences, and saves the user's pick back to preferences before notifying the host
 * activity. onCreate reads the list from the local destination repository. onCreateView then
 * either reuses that cached list or fetches it from the server. It fetches when the cache is
 * empty, or when a refresh is flagged and the network is available, and stores the result. Both
 * paths end in SendToRCV, which hands the list to the adapter and scrolls toward the selection,
 * while typed search text is passed to the adapter's filter.
 */
package com.DrareNex.mobile.fragments;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.DrareNex.mobile.R;
import com.DrareNex.mobile.adapters.CountryRcvAdapter;
import com.DrareNex.mobile.utils.ColorUtils;
import com.drarenex.spikko_sdk.NetUtils;
import com.drarenex.spikko_sdk.SpikkoUtils;
import com.drarenex.spikko_sdk.api.OnRequestManagerResponseListener;
import com.drarenex.spikko_sdk.api.PreferencesManager;
import com.drarenex.spikko_sdk.api.models.Country;
import com.drarenex.spikko_sdk.api.models.SpikkoError;
import com.drarenex.spikko_sdk.api.models.SupportedDest;
import com.drarenex.spikko_sdk.room_database_components.supported_countries.DestinationRepository;
import com.drarenex.spikko_sdk.utils.logger.LoggerUtils;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class SelectCountryFragment extends Fragment implements View.OnClickListener, CountryRcvAdapter.CountryRcvAdapterListener {
    // ---- Debug only ----
    private static final String TAG = "SelectCountryFragment";
    // Constants
    private static final String COUNTRY_ISO2_KEY = "COUNTRY_NAME_KEY";
    private static final String COUNTRY_ISO3_KEY = "COUNTRY_CODE_KEY";
    // UI Views
    private RecyclerView mRecyclerView;
    private CountryRcvAdapter<SupportedDest> mCountryRcvAdapter;
    private ContentLoadingProgressBar progressBar;
    private AppCompatEditText mSearchEdt;
    // Data Objects
    private ArrayList<SupportedDest> mCountries = new ArrayList<>();
    private LinearLayoutManager mLayoutManager;
    /**
     * These are preference key names passed in through the arguments, not country values:
     * onCountryClick saves the chosen country's two-letter code under constantKey_CountryIso2 and
     * its getCountryCode() value under constantKey_CountryIso3, and SendToRCV reads the first to
     * find the current selection.
     */
    public String constantKey_CountryIso2;
    public String constantKey_CountryIso3;
    /**
     * The host context is cast in onAttach and cleared in onDetach; onCountryClick relies on it
     * being set.
     */
    public SelectCountryFragmentListener mListener;
    /**
     * Created on the first database load from the activity's application; onRequestSucceed writes
     * into it, which works because onCreate's load has already created it.
     */
    private DestinationRepository repository;

    // Public interface
    public static SelectCountryFragment newInstance(String countryName, String countryCode) {
        // Both strings are stored as arguments and later used as preference key names, not as a
        // country's name or code.
        SelectCountryFragment fragment = new SelectCountryFragment();
        Bundle args = new Bundle();

        args.putString(COUNTRY_ISO2_KEY, countryName);
        args.putString(COUNTRY_ISO3_KEY, countryCode);

        fragment.setArguments(args);
        return fragment;
    }

    // Private interface
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            constantKey_CountryIso2 = getArguments().getString(COUNTRY_ISO2_KEY);
            constantKey_CountryIso3 = getArguments().getString(COUNTRY_ISO3_KEY);
        }
        // No view exists yet, so the null view skips the progress bar, and with the adapter still
        // null this call only fills mCountries; loadCountries later uses that list to decide
        // whether the cache is usable.
        loadDestFromDatabase(null);
    }

    /**
     * Replaces mCountries with a copy of every stored destination. A non-null view means the
     * progress bar is bound and can be hidden, and the adapter is fed only once initRcv has
     * created it.
     */
    private void loadDestFromDatabase(View v) {
        if (repository == null)
            repository = new DestinationRepository(getActivity().getApplication());
        mCountries = new ArrayList<>(repository.getAll());
        if (v != null) progressBar.setVisibility(View.GONE);
        if (mCountryRcvAdapter != null) {
            SendToRCV();
        }
    }

    /**
     * Marks every destination whose two-letter code equals the stored one as selected; with
     * several matches the last decides the scroll target, and with none pos stays 0, so the scroll
     * goes to row 3 or to the last row of a shorter list.
     */
    private void SendToRCV() {
        int pos = 0 ;
        for (int i = 0; i < mCountries.size(); i++) {
            if (PreferencesManager.getInstance().getString(constantKey_CountryIso2).
                    equals(mCountries.get(i).getCountryCode2())) {
                mCountries.get(i).setSelected(true);
                pos = i;
            }
        }
        mCountryRcvAdapter.setCountries(mCountries);
        // Scrolls three rows past the match so the selected row lands inside the viewport rather
        // than at its edge, clamped to the last row. For example, a match at 8 in 10 entries
        // gives 11, clamped to 9.
        pos = pos + 3;
        int finalPos = pos >= mCountries.size() ? mCountries.size() - 1 : pos;
        // An empty list gives -1 here, so no scroll is posted.
        if (finalPos >= 0)
            mRecyclerView.postDelayed(() ->
                    mRecyclerView.smoothScrollToPosition(finalPos), 200);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Order matters: initViews binds the views the later steps use, and initRcv creates the
        // adapter that SendToRCV and the search filter call. loadCountries must follow initRcv so
        // both of its paths reach a live adapter.
        View v = inflater.inflate(R.layout.fragment_select_country, container, false);
        ColorUtils.getInstance().changeTint((AppCompatImageView) v.findViewById(R.id.FSC_search_imv));
        // 1. Init touch listener
        v.findViewById(R.id.FSC_back_imb).setOnClickListener(this);
        // 2. Init views
        initViews(v);
        // 3. Init Rcv
        initRcv();
        // 4. Load Countries
        loadCountries(v);
        // 5. Init Search
        initSearchEdt();
        return v;
    }
    /**
     * The database path and the failure path hide the progress bar through loadDestFromDatabase;
     * the success path hides it directly.
     */
    private void loadCountries(View v) {
        progressBar.setVisibility(View.VISIBLE);
        LoggerUtils.logBeforeRequest("Countries ", "GetSupportedDestinations", getContext());
        //    use the stored countries if there are any
        //    and either no country update is needed
        //    or no internet connection is available
        if (mCountries != null && mCountries.size() != 0 && (!PreferencesManager.getInstance().
                getBoolean("PREFS_NEED_COUNTRY_UPDATE") || !NetUtils.isNetworkAvailable(getContext()))) {
            Logger.d(TAG + ": mCountries is empty or country update not needed or no network available");
            // The cache is re-read from the repository rather than reused, and passing the view
            // lets the progress bar be hidden.
            loadDestFromDatabase(v);
        } else {
            // Get Countries From Server
            SpikkoUtils.getInstance().getApi().getSupportedDestinations(new OnRequestManagerResponseListener<List<SupportedDest>>() {
                @Override
                public void onRequestSucceed(List<SupportedDest> supportedDests) {
                    progressBar.setVisibility(View.GONE);
                    // Server data replaces the list and is written to the repository. The update
                    // flag is then cleared, so a later opening with a non-empty cache skips the
                    // request.
                    mCountries = new ArrayList<>(supportedDests);
                    repository.insertAll(supportedDests);
                    PreferencesManager.getInstance().save("PREFS_NEED_COUNTRY_UPDATE", false);
                    SendToRCV();
                }

                @Override
                public void onRequestFailed(SpikkoError error) {
                    // The toast needs a context and is skipped once detached; the list still falls
                    // back to whatever the repository holds, possibly nothing.
                    if (getContext() != null)
                        Toast.makeText(getContext(), "Something went wrong, Try again later", Toast.LENGTH_SHORT).show();
                    loadDestFromDatabase(v);
                }
            });
        }
    }

    private void initSearchEdt() {
        mSearchEdt.setHint(getString(R.string.type_to_search));
        mSearchEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit passes the field's full current text to the adapter's filter, which
                // decides what rows remain.
                mCountryRcvAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void initViews(View v) {
        mSearchEdt = v.findViewById(R.id.FSC_search_edt);
        progressBar = v.findViewById(R.id.FSC_progress_bar);
        mRecyclerView = v.findViewById(R.id.FSC_recycler_view);
    }

    private void initRcv() {
        mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setHasFixedSize(true);

        // ---   Init Layout separator   ---
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mRecyclerView.getContext(), mLayoutManager.getOrientation());
        // The divider is added only when the separator drawable resolves; otherwise the list has
        // no decoration.
        if (getContext() != null && ContextCompat.getDrawable(getContext(), R.drawable.list_separator) != null) {
            Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.list_separator);
            Objects.requireNonNull(drawable);
            dividerItemDecoration.setDrawable(drawable);
            mRecyclerView.addItemDecoration(dividerItemDecoration);
        }

        //     ---   Init adapter   ---
        mCountryRcvAdapter = new CountryRcvAdapter<>(this);
        mRecyclerView.setAdapter(mCountryRcvAdapter);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.FSC_back_imb && getActivity() != null) {
            getActivity().onBackPressed();
        }
    }


    /**
     * Both codes are saved before the host is told, so the host can read the new choice from
     * preferences as soon as onCountrySelected runs.
     */
    @Override
    public void onCountryClick(Country country) {
        // remember the country selection by saving it to shared prefs, we need the two types of ISOs
        PreferencesManager.getInstance().save(constantKey_CountryIso2, country.getCountryCode2());
        PreferencesManager.getInstance().save(constantKey_CountryIso3, country.getCountryCode());
        // announce country choice
        mListener.onCountrySelected();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The hosting context must implement SelectCountryFragmentListener; otherwise
            // attaching fails with a ClassCastException naming the context.
            mListener = (SelectCountryFragmentListener) context;

        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement SelectCountryFragmentListener");
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface SelectCountryFragmentListener {
        void onCountrySelected();
    }

}
