/*
 * One adapter serves three kinds of list: caller IDs, SMS packages and contact phone numbers. The
 * constructor used decides which one: each stores one list and leaves the other two null.
 * onBindViewHolder and getItemCount both test caller IDs first, then packages, then phone numbers.
 * Any row click reports the position to OfflineAdapterListener, which is expected to update the
 * model's selection flags. Those flags then drive the checkbox on the next bind.
 */
package com.DrareNex.mobile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.DrareNex.mobile.R;
import com.DrareNex.mobile.utils.ColorUtils;
import com.DrareNex.mobile.utils.FlagUtils;
import com.drarenex.spikko_sdk.api.models.contact_models.PhoneNumber;
import com.drarenex.spikko_sdk.api.models.user.AvailableCallerId;
import com.drarenex.spikko_sdk.api.models.user.PackagesItem;
import com.drarenex.spikko_sdk.utils.PhoneUtils;

import java.util.ArrayList;

public class OfflineCallerAdapter extends RecyclerView.Adapter<OfflineCallerAdapter.ViewHolder> {

    private ArrayList<PhoneNumber> mPhoneNumbers;
    private OfflineAdapterListener mListener;
    private ArrayList<AvailableCallerId> mCallerIds;
    private ArrayList<PackagesItem> mPackages;
    /**
     * Set only by the caller-ID constructor. It chooses between the offline selection flag and the
     * normal one.
     */
    private boolean isFromOffline;
    private Context context;

    public OfflineCallerAdapter(ArrayList<AvailableCallerId> mCallerIds, Context context, boolean isFromOffline, OfflineAdapterListener mListener) {
        this.mCallerIds = mCallerIds;
        this.mListener = mListener;
        this.context = context;
        this.isFromOffline = isFromOffline;
    }

    public OfflineCallerAdapter(ArrayList<PackagesItem> packagesItems, Context context, OfflineAdapterListener mListener) {
        this.mPackages = packagesItems;
        this.mListener = mListener;
        this.context = context;
    }

    public OfflineCallerAdapter(Context context, ArrayList<PhoneNumber> mPhoneNumbers, OfflineAdapterListener mListener) {
        this.mListener = mListener;
        this.mPhoneNumbers = mPhoneNumbers;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_offline_caller, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        // The listener is told first. setSelected changes the checkbox's selected view state, not
        // its checked state, which only the model sets when the row is bound.
        holder.itemView.setOnClickListener(view -> {
            mListener.onItemSelected(position);
            holder.mCheckBox.setSelected(true);
        });
        if (mCallerIds != null) {
            setViewsForCallLines(holder, position);
        } else if (mPackages != null) {
            setViewsForSMSLines(holder, position);
        } else {
            setViewsForContactLines(holder, position);
        }
    }

    private void setViewsForCallLines(@NonNull final ViewHolder holder, int position) {
        // When a caller ID has no title, its CLI number is shown instead.
        holder.mName.setText(mCallerIds.get(position).getTitle() != null ? mCallerIds.get(position).getTitle() : mCallerIds.get(position).getCLINumber());
        if (isFromOffline) {
            holder.mCheckBox.setChecked(mCallerIds.get(position).isSelectedForOffline());
        } else {
            holder.mCheckBox.setChecked(mCallerIds.get(position).isSelected());
        }
        // The SIM icon is hidden and the flag shown on every bind because the branches below
        // change both on recycled holders.
        holder.mSimImv.setVisibility(View.GONE);
        holder.flag.setVisibility(View.VISIBLE);
        // First entry is auto selection, last is "do not send caller id", the one before last is the SIM line
        if (position == 0) {
            holder.flag.setImageResource(R.drawable.icon_auto_selection);

        } else if (position == mCallerIds.size() - 1) {
            holder.flag.setImageResource(R.drawable.icon_donotsendcaller_id);

        } else if (position == mCallerIds.size() - 2) {
            holder.mSimImv.setVisibility(View.VISIBLE);
            // The SIM's country ISO3 comes from PhoneUtils. An empty result makes the flag
            // INVISIBLE, which keeps its layout space rather than collapsing it.
            String sim = PhoneUtils.getCountryISO3(context);
            if (sim.length() > 0) {
                holder.flag.setImageResource(FlagUtils.getFlagByCountryName(context, sim));
            } else {
                holder.flag.setVisibility(View.INVISIBLE);
            }
        } else if (mCallerIds.get(position).getIso3() != null) {
            holder.flag.setImageResource(FlagUtils.getFlagByCountryName(context, mCallerIds.get(position).getIso3()));
        }
    }

    private void setViewsForSMSLines(@NonNull final ViewHolder holder, int position) {
        // Only the first product of each package is read. The literal string "null" is treated
        // like a missing name, and the raw DID is shown instead.
        String freetext = mPackages.get(position).getProduct().get(0).getFreetext();
        if (freetext == null || freetext.isEmpty() || freetext.equalsIgnoreCase("null")) {
            holder.mName.setText(mPackages.get(position).getProduct().get(0).getDID());
        } else {
            holder.mName.setText(freetext);
        }
        holder.mCheckBox.setChecked(mPackages.get(position).isSelected());
        holder.flag.setImageResource(FlagUtils.getFlagByCountryName(context, mPackages.get(position).getProduct().get(0).getDIDLocationISO()));
    }

    private void setViewsForContactLines(@NonNull final ViewHolder holder, int position) {
        // The stored number is given a leading "+" before formatting. For example, 441234 is
        // formatted as +441234.
        String formattedNumber = PhoneUtils.getFormattedNumber("+" + mPhoneNumbers.get(position).getPhoneNum());
        holder.mName.setText(formattedNumber);
        // Contact rows show only the number, with no checkbox or flag.
        holder.mCheckBox.setVisibility(View.GONE);
        holder.flag.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        // The lists are tested in the same order as in onBindViewHolder, so the count always
        // matches the list being bound.
        if (mCallerIds != null) {
            return mCallerIds.size();
        } else if (mPackages != null) {
            return mPackages.size();
        } else {
            return mPhoneNumbers.size();
        }
    }

    public interface OfflineAdapterListener {
        void onItemSelected(int position);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private AppCompatTextView mName;
        private AppCompatImageView flag;
        private AppCompatCheckBox mCheckBox;
        private AppCompatImageView mSimImv;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            mName = itemView.findViewById(R.id.IOC_name);
            flag = itemView.findViewById(R.id.IOC_flag);
            mCheckBox = itemView.findViewById(R.id.IOC_check_box);
            // The checkbox color is applied once when the holder is created, not on each bind.
            ColorUtils.getInstance().changeCheckBoxColor(mCheckBox);
            mSimImv = itemView.findViewById(R.id.IOC_sim_imv);
        }
    }
}
