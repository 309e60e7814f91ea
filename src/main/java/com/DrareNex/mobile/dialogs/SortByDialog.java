/*
 * Lets the user pick how call history is ordered (by date, name or phone number) from a radio
 * group in a full-width dialog fragment placed near the top of the screen. The two-argument
 * constructor supplies the current choice, which preselects a radio button in onCreateView, and
 * the listener. On apply, the checked button is mapped back to a FilteredBy value, stored in
 * lastChoice and passed to SortByDialogListener.onApply, and then the dialog dismisses. Cancel
 * dismisses without calling the listener.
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
import android.widget.RadioGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.fragment.app.DialogFragment;

import com.DrareNex.mobile.R;
import com.DrareNex.mobile.utils.ColorUtils;
import com.DrareNex.mobile.utils.ConvertSizeUtils;
import com.drarenex.spikko_sdk.room_database_components.call_history.HistoryRepository;
import com.drarenex.spikko_sdk.room_database_components.call_history.HistoryRepository.Companion.FilteredBy;

public class SortByDialog extends DialogFragment implements View.OnClickListener {

    public interface SortByDialogListener {
        void onApply(HistoryRepository.Companion.FilteredBy filteredBy);
    }

    /**
     * Holds the choice passed in at construction and, after apply, the user's new choice; it
     * decides which radio button starts checked.
     */
    private HistoryRepository.Companion.FilteredBy lastChoice;

    private SortByDialogListener mListener;
    private RadioGroup radioGroup;

    /**
     * For the framework, which rebuilds a shown dialog on rotation or restore. The listener and
     * the last choice are not kept, so the rebuilt dialog closes at once.
     */
    public SortByDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mListener == null) dismiss();
    }

    public SortByDialog(HistoryRepository.Companion.FilteredBy lastChoice, SortByDialogListener listener) {
        mListener = listener;
        this.lastChoice = lastChoice;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)  {
        View view = inflater.inflate(R.layout.dialog_sort_by, container, false);

        radioGroup = view.findViewById(R.id.DSB_radio_group);

        configureMainColor(view);

        view.findViewById(R.id.DSB_apply).setOnClickListener(this);
        view.findViewById(R.id.DSB_cancel).setOnClickListener(this);

        // Preselection reads lastChoice; a value outside the three handled cases leaves every
        // button unchecked.
        setCheckedRadioButton(view);

        return view;
    }

    private void configureMainColor(View view) {
        ColorUtils.getInstance().changeTint((AppCompatButton) view.findViewById(R.id.DSB_apply));
        ColorUtils.getInstance().changeTextColor((AppCompatButton) view.findViewById(R.id.DSB_cancel));

        ColorUtils.getInstance().changeCheckBoxColor((AppCompatRadioButton) view.findViewById(R.id.DSB_date));
        ColorUtils.getInstance().changeCheckBoxColor((AppCompatRadioButton) view.findViewById(R.id.DSB_name));
        ColorUtils.getInstance().changeCheckBoxColor((AppCompatRadioButton) view.findViewById(R.id.DSB_number));
    }

    private void setCheckedRadioButton(View view) {
        switch (lastChoice) {
            case Date:
                ((AppCompatRadioButton)view.findViewById(R.id.DSB_date)).setChecked(true);
                break;
            case Name:
                ((AppCompatRadioButton)view.findViewById(R.id.DSB_name)).setChecked(true);
                break;
            case PhoneNumber:
                ((AppCompatRadioButton)view.findViewById(R.id.DSB_number)).setChecked(true);
                break;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // The title feature has to be removed here, before DialogFragment attaches the view from
        // onCreateView to the dialog.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg);
        // With TOP gravity, params.y below is an offset down from the top edge: 118 dp passed
        // through ConvertSizeUtils.convertDpToPixel, then cast to int, which drops any fraction.
        dialog.getWindow().setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE;
        params.y = (int) ConvertSizeUtils.convertDpToPixel(118);
        dialog.getWindow().setAttributes(params);

        return dialog;
    }

    private void setFilteredByValue() {
        // Maps the checked radio button id back to a FilteredBy value; for example, a checked
        // DSB_name sets lastChoice to Name. With no button checked, the id matches no case and
        // lastChoice keeps its earlier value.
        switch (radioGroup.getCheckedRadioButtonId()) {
            case R.id.DSB_date:
                lastChoice = FilteredBy.Date;
                break;
            case R.id.DSB_name:
                lastChoice = FilteredBy.Name;
                break;
            case R.id.DSB_number:
                lastChoice = FilteredBy.PhoneNumber;
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.DSB_apply:
                // The choice is read from the radio group only on apply, so toggling buttons and
                // then cancelling leaves lastChoice untouched.
                setFilteredByValue();
                mListener.onApply(lastChoice);
                dismiss();
                break;
            case R.id.DSB_cancel:
                dismiss();
                break;
        }
    }
}
