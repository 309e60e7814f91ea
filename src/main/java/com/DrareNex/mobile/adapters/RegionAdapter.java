/*
 * Fills a drop-down list with either regions or countries, chosen by the isRegions flag given at
 * construction. In region mode, items are cast to AccessCountry to show a region name and access
 * number. In country mode, the country name is shown. Each row checks its box when it matches
 * mSelectedItem: by region name in region mode, by country code in country mode. Tapping the row
 * forwards to the checkbox click, so both paths report the same selection to
 * RegionAdapterListener.
 */
package com.DrareNex.mobile.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.DrareNex.mobile.R;
import com.DrareNex.mobile.utils.ColorUtils;
import com.DrareNex.mobile.utils.FlagUtils;
import com.drarenex.spikko_sdk.api.models.AccessCountry;
import com.drarenex.spikko_sdk.api.models.Country;

import java.util.ArrayList;

/**
 * In region mode every element is cast to AccessCountry, so the list must hold that subtype.
 * Otherwise the cast throws ClassCastException.
 */
public class RegionAdapter<T extends Country> extends RecyclerView.Adapter<RegionAdapter.ViewHolder> {

    private final ArrayList<T> mRegions;
    private RegionAdapterListener mListener;
    private boolean mIsRegions;
    /**
     * Holds a region name in region mode and a country code in country mode.
     */
    private String mSelectedItem;

    public RegionAdapter(ArrayList<T> regions, RegionAdapterListener mListener, boolean isRegions, String selectedItem) {
        this.mRegions = regions;
        this.mListener = mListener;
        this.mIsRegions = isRegions;
        this.mSelectedItem = selectedItem;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.dialog_drop_down_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        // Clicking the row simulates a checkbox click, so the selection logic lives only in the
        // checkbox listener.
        holder.mMainRly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.mCheckBox.callOnClick();
            }
        });
        if (mIsRegions) {
            holder.mNameTxv.setText(((AccessCountry) mRegions.get(position)).getRegionName());
            holder.mNumberTxv.setText(((AccessCountry) mRegions.get(position)).getAccessNumber());
            holder.mNumberTxv.setVisibility(View.VISIBLE);
            // The checked state is set in both branches on every bind so recycled rows do not keep
            // an old tick. For example, with the selected item "North", only the row whose region
            // name is "North" is checked.
            if (((AccessCountry) mRegions.get(position)).getRegionName().contentEquals(mSelectedItem)) {
                holder.mCheckBox.setChecked(true);
            } else {
                holder.mCheckBox.setChecked(false);
            }
        } else {
            holder.mNameTxv.setText(mRegions.get(position).getCountryName());
            holder.mNumberTxv.setVisibility(View.GONE);
            if (mRegions.get(position).getCountryCode().contentEquals(mSelectedItem)) {
                holder.mCheckBox.setChecked(true);
            } else {
                holder.mCheckBox.setChecked(false);
            }
        }
        // Region mode reports the country code together with the region name. Country mode reports
        // only the code.
        holder.mCheckBox.setOnClickListener(view -> {
            if (mIsRegions) {
                mListener.onRegionSelected(mRegions.get(position).getCountryCode(), ((AccessCountry) mRegions.get(position)).getRegionName());
            } else {
                mListener.onCountrySelected(mRegions.get(position).getCountryCode());
            }
        });
        // The flag is looked up by country code in both modes, using the image view's own context.
        holder.mFlagImv.setImageResource(FlagUtils.getFlagByCountryName(holder.mFlagImv.getContext(), mRegions.get(position).getCountryCode()));
    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty.
        if (mRegions != null) {
            return mRegions.size();
        }
        return 0;
    }

    public interface RegionAdapterListener {
        void onRegionSelected(String countryCode, String regionName);

        void onCountrySelected(String countryCode);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout mMainRly;
        private AppCompatTextView mNameTxv;
        private AppCompatTextView mNumberTxv;
        private AppCompatImageView mFlagImv;
        private AppCompatCheckBox mCheckBox;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            mMainRly = itemView.findViewById(R.id.DDDI_main_rly);
            mNameTxv = itemView.findViewById(R.id.DDDI_name_txv);
            mNumberTxv = itemView.findViewById(R.id.DDDI_number_txv);
            mFlagImv = itemView.findViewById(R.id.DDDI_flag_imv);
            mCheckBox = itemView.findViewById(R.id.DDDI_check_box);
            ColorUtils.getInstance().changeCheckBoxColor(mCheckBox);
        }
    }
}
