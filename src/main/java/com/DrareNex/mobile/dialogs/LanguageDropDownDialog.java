/*
 * Shows a drop-down dialog listing languages in a RecyclerView with separator lines. The currently
 * selected language is passed to the adapter. When the adapter reports a pick, the dialog forwards
 * that language string to its listener and dismisses itself.
 */
package com.DrareNex.mobile.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.DrareNex.mobile.R;
import com.DrareNex.mobile.adapters.LanguageAdapter;
import com.DrareNex.mobile.models.Language;

import java.util.ArrayList;
import java.util.Objects;

public class LanguageDropDownDialog extends Dialog implements LanguageAdapter.LanguageAdapterListener {
    private LanguageDropDownDialogListener mListener;
    private ArrayList<Language> mLanguages;
    private RecyclerView mRecyclerView;
    private LanguageAdapter mLanguageAdapter;
    private String mSelectedItem;

    public LanguageDropDownDialog(Context context, ArrayList<Language> languages, String selectedItem,
                                  LanguageDropDownDialogListener listener) {
        super(context);
        mLanguages = languages;
        mListener = listener;
        // Passed to LanguageAdapter so it can mark the current language.
        mSelectedItem = selectedItem;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shares the dialog_drop_down layout with the country picker; only the title and adapter
        // differ.
        setContentView(R.layout.dialog_drop_down);
        initDialog();
    }

    private void initDialog() {
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        ((AppCompatTextView)findViewById(R.id.DDD_title_txv)).setText(R.string.select_language);
        mRecyclerView = findViewById(R.id.DDD_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mRecyclerView.getContext(),
                DividerItemDecoration.VERTICAL);
        // requireNonNull throws if the separator drawable cannot be loaded, instead of passing
        // null to the decoration.
        dividerItemDecoration.setDrawable(Objects.requireNonNull(ContextCompat.getDrawable(getContext(), R.drawable.list_separator)));
        mRecyclerView.addItemDecoration(dividerItemDecoration);

        // This dialog is the adapter's listener, which routes taps into onLanguageSelected below.
        mLanguageAdapter = new LanguageAdapter(mLanguages, this, mSelectedItem);
        mRecyclerView.setAdapter(mLanguageAdapter);
    }

    @Override
    public void onLanguageSelected(String language) {
        // Forwards the picked language string unchanged, then closes the dialog.
        mListener.onLanguageSelected(language);
        dismiss();
    }

    public interface LanguageDropDownDialogListener {
        void onLanguageSelected(String language);
    }
}
