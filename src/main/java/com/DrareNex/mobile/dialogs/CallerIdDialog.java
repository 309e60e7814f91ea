/*
 * Shows a picker dialog with one list, backed by OfflineCallerAdapter. The list is one of three
 * kinds: available caller IDs, SMS-capable packages, or a contact's phone numbers, depending on
 * which constructor built the dialog. onCreateView checks for caller IDs first, then packages, and
 * otherwise falls back to phone numbers. When the adapter reports a tap, the position goes to the
 * listener and the dialog closes, so the caller must map that index back to its own list. The
 * window is full width and sits a fixed distance below the top of the screen.
 */
package com.DrareNex.mobile.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.DrareNex.mobile.R;
import com.DrareNex.mobile.adapters.OfflineCallerAdapter;
import com.DrareNex.mobile.utils.ConvertSizeUtils;
import com.drarenex.spikko_sdk.api.models.contact_models.PhoneNumber;
import com.drarenex.spikko_sdk.api.models.user.AvailableCallerId;
import com.drarenex.spikko_sdk.api.models.user.PackagesItem;

import java.util.ArrayList;
import java.util.List;

public class CallerIdDialog extends DialogFragment implements OfflineCallerAdapter.OfflineAdapterListener {

    private ArrayList<AvailableCallerId> mItems;
    private ArrayList<PackagesItem> mPackages;
    private ArrayList<PhoneNumber> mPhoneNumbers;
    private OfflineCallerIdDialogListener mListener;
    /**
     * Read only for the caller-ID list, where it picks the title and is passed on to the adapter.
     */
    private boolean isFromOffline;

    /**
     * For the framework, which rebuilds a shown dialog on rotation or restore. The listener and
     * the list are not kept, so the rebuilt dialog closes at once.
     */
    public CallerIdDialog() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mListener == null) dismiss();
    }

    /**
     * Caller-ID list; isFromOffline picks between the "select a caller id" and "choose using line"
     * titles.
     */
    public CallerIdDialog(OfflineCallerIdDialogListener listener, ArrayList<AvailableCallerId> items, boolean isFromOffline) {
        mListener = listener;
        mItems = items;
        this.isFromOffline = isFromOffline;
    }

    public CallerIdDialog(ArrayList<PackagesItem> packagesItems, OfflineCallerIdDialogListener listener) {
        mListener = listener;
        mPackages = packagesItems;
    }

    public CallerIdDialog(List<PhoneNumber> contactPhoneNumberList, OfflineCallerIdDialogListener listener) {
        mListener = listener;
        // The argument must be an ArrayList at runtime, otherwise this cast throws
        // ClassCastException.
        mPhoneNumbers = (ArrayList<PhoneNumber>) contactPhoneNumberList;
    }

    /**
     * The phone-number branch is the fallback, taken whenever both the caller-ID and package
     * fields are null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // get layout
        View view = inflater.inflate(R.layout.dialog_offline_caller, container, false);

        // get view
        AppCompatTextView title = view.findViewById(R.id.DOC_title);

        // set list
        if (mItems != null)
            setCallLineList(view, title);
        else if (mPackages != null)
            setSMSLineList(view, title);
        else
            setContactLineList(view, title);

        // return view
        return view;
    }

    private void setCallLineList(View view, AppCompatTextView title) {
        if (isFromOffline)
            title.setText(getString(R.string.select_a_caller_id));
        else
            title.setText(getString(R.string.choose_using_line));

        // get view
        RecyclerView recyclerView = view.findViewById(R.id.DOC_recycler_view);
        // set adapter
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // One adapter class serves all three lists, told apart by constructor signature; only this
        // one also receives isFromOffline.
        recyclerView.setAdapter(new OfflineCallerAdapter(mItems, getContext(), isFromOffline, this));
    }

    private void setSMSLineList(View view, AppCompatTextView title) {
        title.setText(getString(R.string.select_a_line_with_sms));

        // get view
        RecyclerView recyclerView = view.findViewById(R.id.DOC_recycler_view);
        // set adapter
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(new OfflineCallerAdapter(mPackages, getContext(), this));
    }

    private void setContactLineList(View view, AppCompatTextView title) {
        title.setText(getString(R.string.select_a_phone_number));

        // get view
        RecyclerView recyclerView = view.findViewById(R.id.DOC_recycler_view);
        // set adapter
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(new OfflineCallerAdapter(getContext(), mPhoneNumbers, this));
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The title feature is requested here, before the fragment attaches its content view after
        // this method returns; requesting a window feature once content is set throws.
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // set view
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg);
            dialog.getWindow().setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);


            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();

            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            // Asks for the soft keyboard to be shown whenever the dialog window takes focus.
            lp.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE;
            // With TOP gravity, y is an offset from the top edge: 118 dp converted to pixels,
            // which is 354 px at a density of 3.
            lp.y = (int) ConvertSizeUtils.convertDpToPixel(118.0F);

            dialog.getWindow().setAttributes(lp);
        }

        return dialog;
    }

    @Override
    public void onItemSelected(int position) {
        // position is an index into whichever list the dialog shows. Dismissing right after the
        // callback allows one pick per dialog.
        mListener.onSelected(position);
        dismiss();
    }

    public interface OfflineCallerIdDialogListener {
        void onSelected(int position);
    }
}
