/*
 * Shows a list of languages in the shared drop-down row layout, each row with a flag, a name and a
 * check box. The check box is ticked for the language whose ISO3 country code equals the selected
 * value given to the constructor. Tapping the row or its check box reports that language's code to
 * the listener. The selected value is set only in the constructor, so ticks change only when a new
 * adapter is built.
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
import com.DrareNex.mobile.models.Language;
import com.DrareNex.mobile.utils.ColorUtils;
import com.DrareNex.mobile.utils.FlagUtils;

import java.util.ArrayList;

public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.ViewHolder> {

    /**
     * The list is kept as given, so changes made to it by the caller show up on the next bind.
     */
    private final ArrayList<Language> mLanguages;
    private LanguageAdapterListener mListener;
    private String mSelectedItem;

    public LanguageAdapter(ArrayList<Language> languages, LanguageAdapterListener listener, String selectedItem) {
        mLanguages = languages;
        mListener = listener;
        mSelectedItem = selectedItem;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout mMainRly;
        private AppCompatTextView mNameTxv;
        private AppCompatTextView mNumberTxv;
        private AppCompatImageView mFlagImv;
        private AppCompatCheckBox mCheckBox;

        ViewHolder(View view) {
            super(view);
            mMainRly = view.findViewById(R.id.DDDI_main_rly);
            mNameTxv = view.findViewById(R.id.DDDI_name_txv);
            mNumberTxv = view.findViewById(R.id.DDDI_number_txv);
            mFlagImv = view.findViewById(R.id.DDDI_flag_imv);
            mCheckBox = view.findViewById(R.id.DDDI_check_box);
            // The check box colour is set once, when the holder is created, not on every bind.
            ColorUtils.getInstance().changeCheckBoxColor(mCheckBox);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_drop_down_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // A tap anywhere on the row runs the check box's click listener, so both taps lead to the
        // same callback.
        holder.mMainRly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.mCheckBox.callOnClick();
            }
        });

        holder.mNameTxv.setText(mLanguages.get(position).getLanguage());
        // Language rows do not use the number field of the shared layout.
        holder.mNumberTxv.setVisibility(View.GONE);
        // Compares the row's ISO3 code with the selected value, for example "FRA" against "FRA".
        // Both branches set the state, so a recycled row never keeps an old tick.
        if (mLanguages.get(position).getCountryISO3().contentEquals(mSelectedItem)) {
            holder.mCheckBox.setChecked(true);
        } else {
            holder.mCheckBox.setChecked(false);
        }
        holder.mCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the language code, not the ISO3 value used for the tick, and it uses the
                // position captured when this row was bound.
                mListener.onLanguageSelected(mLanguages.get(position).getLanguageCode());
            }
        });


        // The flag is looked up from the language's ISO3 country code.
        holder.mFlagImv.setImageResource(FlagUtils.getFlagByCountryName(holder.mFlagImv.getContext(), mLanguages.get(position).getCountryISO3()));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mLanguages != null ? mLanguages.size() : 0;
    }

    public interface LanguageAdapterListener {
        void onLanguageSelected(String language);

    }
}
