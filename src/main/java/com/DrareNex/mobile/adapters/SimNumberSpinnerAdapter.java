/*
 * Feeds a Spinner with AuthNumber entries, drawing each as a row with a country flag looked up
 * from the ISO3 code, plus the caller ID text. The closed spinner and its dropdown use the same
 * row layout. Only dropdown rows get the click listener passed to the constructor.
 */
package com.DrareNex.mobile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.DrareNex.mobile.R;
import com.DrareNex.mobile.utils.FlagUtils;
import com.drarenex.spikko_sdk.api.models.user.AuthNumber;

import java.util.ArrayList;

public class SimNumberSpinnerAdapter extends ArrayAdapter<AuthNumber> {

    private View.OnClickListener listener;

    public SimNumberSpinnerAdapter(Context context, ArrayList<AuthNumber> authNumbers, View.OnClickListener listener) {
        // Resource id 0 is passed because both view methods inflate their own layout instead of
        // letting ArrayAdapter do it.
        super(context, 0, authNumbers);
        this.listener = listener;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        // A recycled row is reused as is; only the flag and number are overwritten, and only when
        // the item is non-null.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.fs_sim_number_spinner_row, parent, false);
        }

        AppCompatImageView flagImv = convertView.findViewById(R.id.FSN_flag_imv);
        AppCompatTextView numberTxv = convertView.findViewById(R.id.FSN_number_txv);

        AuthNumber authNumber = getItem(position);
        if (authNumber != null) {

            flagImv.setImageResource(FlagUtils.getFlagByCountryName(getContext(), authNumber.getIso3()));
            numberTxv.setText(authNumber.getCallerID());
        }

        return convertView;
    }

    @NonNull
    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.fs_sim_number_spinner_row, parent, false);
        }

        AppCompatImageView flagImv = convertView.findViewById(R.id.FSN_flag_imv);
        AppCompatTextView numberTxv = convertView.findViewById(R.id.FSN_number_txv);

        AuthNumber authNumber = getItem(position);
        if (authNumber != null) {

            flagImv.setImageResource(FlagUtils.getFlagByCountryName(getContext(), authNumber.getIso3()));
            numberTxv.setText(authNumber.getCallerID());
        }

        // Set on every bind, so a reused dropdown row always carries the current listener; the
        // listener receives the row view, not its position.
        convertView.setOnClickListener(listener);

        return convertView;
    }
}
