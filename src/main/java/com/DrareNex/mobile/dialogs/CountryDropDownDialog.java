/*
 * Shows a drop-down dialog that lists countries, or regions when mIsRegions is set, in a
 * RecyclerView separated by divider lines. The adapter reports a tap back to this dialog. The
 * dialog forwards the ids to its listener and then dismisses itself. The title text and the
 * adapter's mode both come from the same mIsRegions flag, and the current selection string is
 * handed to the adapter.
 */
package com.DrareNex.mobile.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.DrareNex.mobile.R;
import com.DrareNex.mobile.adapters.RegionAdapter;
import com.drarenex.spikko_sdk.api.models.Country;

import java.util.ArrayList;

public class CountryDropDownDialog<T extends Country> extends Dialog implements RegionAdapter.RegionAdapterListener {
    private CountryDropDownDialogListener mListener;
    private ArrayList<T> mRegions;
    private RecyclerView mRecyclerView;
    private RegionAdapter<T> mRegionAdapter;
    /**
     * Chooses between the region and country titles, and is passed to RegionAdapter so the list
     * behaves in the matching mode.
     */
    private boolean mIsRegions;
    /**
     * Passed unchanged to the adapter, which uses it to mark the current selection.
     */
    private String mSelectedItem;

    public CountryDropDownDialog(Context context, ArrayList<T> regions, CountryDropDownDialogListener listener,
                                 boolean isRegions, String selectedItem) {
        super(context);
        mRegions = regions;
        mListener = listener;
        mIsRegions = isRegions;
        mSelectedItem = selectedItem;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before initDialog, because initDialog looks up its views
        // inside this layout.
        setContentView(R.layout.dialog_drop_down);
        initDialog();
    }

    private void initDialog() {
        if (getWindow() != null) {
            // The transparent window background lets the layout's own drawable shape show.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        ((AppCompatTextView)findViewById(R.id.DDD_title_txv)).setText(mIsRegions ?
                getContext().getString(R.string.select_region) : getContext().getString(R.string.select_country));
        mRecyclerView = findViewById(R.id.DDD_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mRecyclerView.getContext(),
                DividerItemDecoration.VERTICAL);
        // The custom list_separator drawable replaces the default divider between rows.
        Drawable separatorDrawable = ContextCompat.getDrawable(getContext(), R.drawable.list_separator);

        dividerItemDecoration.setDrawable(separatorDrawable);
        mRecyclerView.addItemDecoration(dividerItemDecoration);

        // The dialog registers itself as the adapter's listener, so taps in the list reach the two
        // callbacks below.
        mRegionAdapter = new RegionAdapter<>(mRegions, this, mIsRegions, mSelectedItem);
        mRecyclerView.setAdapter(mRegionAdapter);
    }

    @Override
    public void onCountrySelected(String countryId) {
        // The listener is notified before dismiss, and must be non-null since it is called without
        // a check.
        mListener.onCountrySelected(countryId);
        dismiss();
    }

    @Override
    public void onRegionSelected(String countryId, String regionId) {
        // A region pick reports both its country id and region id, then closes the dialog.
        mListener.onRegionSelected(countryId, regionId);
        dismiss();
    }

    public interface CountryDropDownDialogListener {
        void onCountrySelected(String countryId);
        void onRegionSelected(String countryId, String regionId);
    }
}
