/*
 * Binds a list of PackagesItem objects into manage_numbers_item rows. Each row shows a status mark
 * and label, a country flag, a formatted number and an optional line name. The constructor
 * resolves the three status labels from string resources once, so setStatus only chooses among
 * cached strings for each row. onBindViewHolder sets the status before anything else, so it
 * appears even for packages with no product. Flag, number and name come only from the first
 * product. Row clicks report the bound position to the ManageNumbersAdapterListener.
 */
package com.DrareNex.mobile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.DrareNex.mobile.R;
import com.DrareNex.mobile.utils.FlagUtils;
import com.drarenex.spikko_sdk.api.models.user.PackagesItem;

import java.util.ArrayList;

public class ManageNumbersAdapter extends RecyclerView.Adapter<ManageNumbersAdapter.ViewHolder> {

    private final LayoutInflater mInflater;
    private ArrayList<PackagesItem> mPackagesItems;
    private ManageNumbersAdapterListener mListener;
    private final Context mContext;
    /**
     * Label strings are read once in the constructor and reused on every bind.
     */
    private String sEnable;
    private String sPending;
    private String sFrozen;


    public ManageNumbersAdapter(Context context, ArrayList<PackagesItem> mPackagesItems, ManageNumbersAdapterListener mListener) {
        this.mPackagesItems = mPackagesItems;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mListener = mListener;
        this.mContext = context;
        sEnable = context.getString(R.string.status_active);
        sPending = context.getString(R.string.status_pending);
        sFrozen = context.getString(R.string.status_frozen);
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.manage_numbers_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // The lambda captures the position at bind time. Rows without a product clear this
        // listener again below.
        holder.itemView.setOnClickListener(view -> mListener.onClick(position));
        setStatus(holder.statusMark, holder.status, mPackagesItems.get(position));
        if (mPackagesItems.get(position).getProduct() != null
                && mPackagesItems.get(position).getProduct().size() > 0) {
            // The flag is looked up through FlagUtils from the first product's DIDLocationISO
            // value.
            holder.flag.setImageResource(FlagUtils.getFlagByCountryName(mContext,
                    mPackagesItems.get(position).getProduct().get(0).getDIDLocationISO()));
        } else {
            // With no product there is no number or name to show, and no line screen to open
            holder.itemView.setOnClickListener(null);
            // Holders are recycled, so the number must be blanked and the name hidden here.
            // Otherwise a row that showed another package keeps its old text.
            holder.lineNumber.setText("");
            holder.lineName.setVisibility(View.GONE);
            return;
        }
        holder.lineNumber.setText(mPackagesItems.get(position).getProduct().get(0).getFormattedDid());
        String freetext = mPackagesItems.get(position).getProduct().get(0).getFreetext();
        // The name view is hidden when the text is empty. It is made visible again in the other
        // branch because a recycled holder may still be hidden.
        if (freetext.isEmpty()) {
            holder.lineName.setVisibility(View.GONE);
        } else {
            holder.lineName.setText(freetext);
            holder.lineName.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The status "Enable" gives the active label and mark, and the pending check below may
     * override both. Any other status string, including one in a different case, gives frozen. For
     * example, "Enable" with equal expiration and final dates shows the pending text and mark.
     * Text and image are set in every branch, so recycled rows never keep a stale mark.
     */
    private void setStatus(AppCompatImageView statusMark, AppCompatTextView status, PackagesItem packagesItem) {
        String statusToShow;
        if (packagesItem.getStatus().equals("Enable")) {
            statusToShow = sEnable;
            statusMark.setImageResource(R.drawable.active_mark);
            // An enabled package whose expiration equals its final date is still pending
            if (packagesItem.getExpirationDate().equals(packagesItem.getFinalDate())) {
                statusToShow = sPending;
                statusMark.setImageResource(R.drawable.pending_nark);
            }
        } else {
            statusToShow = sFrozen;
            statusMark.setImageResource(R.drawable.frozen_nark);
        }
        status.setText(statusToShow);
    }


    @Override
    public int getItemCount() {
        return mPackagesItems.size();
    }


    /**
     * Holds the row's views, looked up once per inflated layout.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        AppCompatImageView flag;
        AppCompatImageView statusMark;
        AppCompatTextView lineName;
        AppCompatTextView lineNumber;
        AppCompatTextView status;

        ViewHolder(@NonNull View view) {
            super(view);
            flag = view.findViewById(R.id.MNI_flag);
            statusMark = view.findViewById(R.id.MNI_status_mark);
            lineName = view.findViewById(R.id.MNI_line_name);
            lineNumber = view.findViewById(R.id.MNI_line_number);
            status = view.findViewById(R.id.MNI_status);
        }
    }

    /**
     * The callback receives the adapter position of the tapped row.
     */
    public interface ManageNumbersAdapterListener {
        void onClick(int position);
    }
}
