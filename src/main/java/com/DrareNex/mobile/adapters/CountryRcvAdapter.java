/*
 * Shows a searchable list of countries, each with a flag, a name and a check box. setCountries
 * stores the full list, and getFilter narrows it by a case-insensitive match on the country name,
 * while an empty query brings back the full list. Tapping a row passes that row's country from the
 * currently displayed list to the listener. The check box only mirrors each country's isSelected
 * value, and this adapter never changes that value itself.
 */
package com.DrareNex.mobile.adapters;

import android.annotation.SuppressLint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.DrareNex.mobile.R;
import com.DrareNex.mobile.utils.ColorUtils;
import com.DrareNex.mobile.utils.FlagUtils;
import com.drarenex.spikko_sdk.api.models.Country;

import java.util.ArrayList;

/**
 * The type parameter lets callers keep a list of a Country subclass, and the filter and listener
 * still work with it as plain Country values.
 */
public class CountryRcvAdapter<T extends Country> extends RecyclerView.Adapter implements Filterable {

    private static final String TAG = "dev-test";

    private ArrayList<T> mFilteredCountryList = new ArrayList<>();
    private ArrayList<T> mCountryList = new ArrayList<>();
    private CountryRcvAdapterListener mListener;

    public CountryRcvAdapter(CountryRcvAdapterListener listener) {

        mListener = listener;
        Log.d(TAG, "CountryRcvAdapter: ");
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setCountries(ArrayList<T> contacts){
        // Both fields share the caller's list until a filter publishes a new result.
        mCountryList = contacts;
        mFilteredCountryList = contacts;
        notifyDataSetChanged();
        Log.d(TAG, "setCountries: ");
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Log.d(TAG, "onCreateViewHolder: ");
        return new CountryVH(LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_drop_down_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Log.d(TAG, "onBindViewHolder: ");
        ((CountryVH) holder).onBindViewHolder(mFilteredCountryList.get(position));
    }

    @Override
    public int getItemCount() {
        // Counts the displayed, filtered list, which has no null check; it starts empty and then
        // holds whatever setCountries or a filter result last stored.
        return mFilteredCountryList.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {

                String searchString = charSequence.toString();
                ArrayList<T> filteredList;

                if (searchString.isEmpty()){
                    // An empty query returns the full list object itself, which undoes any earlier
                    // narrowing.
                    filteredList = mCountryList;
                }else {
                    // Left as a raw list so it can hold each entry typed as Country and still be
                    // stored as ArrayList<T>. Every entry comes from mCountryList, so it really is
                    // a T.
                    ArrayList tempFilteredList = new ArrayList<>();
                    for (Country country : mCountryList) {
                        // A substring match that ignores case, so "ger" matches "Germany" and
                        // "Nigeria".
                        if (country.getCountryName().toLowerCase().contains(searchString.toLowerCase())){
                            tempFilteredList.add(country);
                        }
                    }
                    filteredList = tempFilteredList;
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = filteredList;
                return filterResults;
            }

            @SuppressLint("NotifyDataSetChanged")
            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Runs on the main thread after performFiltering; the cast holds because the value
                // was built as an ArrayList of T.
                mFilteredCountryList = (ArrayList<T>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    class CountryVH extends RecyclerView.ViewHolder implements View.OnClickListener {

        private AppCompatTextView name;
        private AppCompatImageView flag;
        private AppCompatCheckBox mCheckBox;

        public CountryVH(@NonNull View itemView) {
            super(itemView);
            Log.d(TAG, "CountryVH: ");
            name = itemView.findViewById(R.id.DDDI_name_txv);
            flag = itemView.findViewById(R.id.DDDI_flag_imv);
            mCheckBox = itemView.findViewById(R.id.DDDI_check_box);
            // The shared drop-down layout has a number field, and country rows hide it.
            itemView.findViewById(R.id.DDDI_number_txv).setVisibility(View.GONE);
            ColorUtils.getInstance().changeCheckBoxColor(mCheckBox);
            // One click listener per holder; it reads the holder's current position when the tap
            // happens, so recycled holders report the right country.
            itemView.setOnClickListener(this);
        }

        void onBindViewHolder(Country country) {
            // The country code, not the name, is what gets passed to the flag lookup.
            flag.setImageResource(FlagUtils.getFlagByCountryName(flag.getContext(), country.getCountryCode()));
            name.setText(country.getCountryName());
            mCheckBox.setChecked(country.isSelected());
            Log.d(TAG, "onBindViewHolder: "+country.getCountryName() + " " + country.getCountryCode());
        }

        @Override
        public void onClick(View view) {
            // Indexes the filtered list, so the reported country is the one shown in that row even
            // while a search is active.
            mListener.onCountryClick(mFilteredCountryList.get(getAdapterPosition()));
        }
    }

    public interface CountryRcvAdapterListener {
        void onCountryClick(Country country);
    }


}
