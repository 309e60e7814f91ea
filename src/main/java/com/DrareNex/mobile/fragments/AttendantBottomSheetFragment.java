/*
 * Shows a bottom-sheet form for adding or editing an auto-attendant extension and sends the result
 * to the server through the Spikko SDK API. The host calls setNumber, setExtension and
 * setPackageRegistrationId before showing the sheet. onViewCreated then finds the views, wires the
 * listeners, applies the theme colours and fills the form in add or edit mode. The contacts icon
 * hands contact picking to the host, which returns the chosen number through setForwardingNumber.
 * Save copies the form into an Extension and inserts or updates it; on success the host is
 * notified and the sheet closes after a short delay.
 */
package com.DrareNex.mobile.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SwitchCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.ContentLoadingProgressBar;

import com.DrareNex.mobile.R;
import com.DrareNex.mobile.utils.ColorUtils;
import com.DrareNex.mobile.views.PhoneNumberView;
import com.drarenex.spikko_sdk.SpikkoUtils;
import com.drarenex.spikko_sdk.api.OnRequestManagerResponseListener;
import com.drarenex.spikko_sdk.api.models.SpikkoError;
import com.drarenex.spikko_sdk.api.models.user.Extension;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.HashSet;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own click listener for the cancel, add/save and contacts views, and as the change
 * listener for the enabled switch.
 */
public class AttendantBottomSheetFragment extends BottomSheetDialogFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Recomputed in init from whether an extension was supplied; on save it selects
     * insertExtension or updateExtension.
     */
    private boolean mIsAdding = true;
    private View mView;

    private String mPackageRegistrationId;

    private AttendantBottomSheetFragmentListener mListener;

    /**
     * Extension number shown in the title; in add mode it is parsed with Integer.parseInt on save,
     * so it must then hold a decimal integer.
     */
    private String mNumber = "";
    /**
     * Number picked from contacts; when filling the form it takes precedence over the extension's
     * divert, and it is emptied on dismiss.
     */
    private String mNumberFromContacts;
    private Extension mExtension;

    private LinearLayoutCompat mEditTitleLly;
    private LinearLayoutCompat mAddTitleLly;
    private AppCompatEditText mNameEdt;
    private PhoneNumberView mNumberPnv;
    private AppCompatButton mAddSaveBtn;
    private AppCompatImageView mContactsImv;
    private SwitchCompat mVoiceMailSwb;
    private SwitchCompat mEnabledSwb;
    private AppCompatTextView mEnabledTxv;
    private AppCompatTextView mExtensionNameTxv;
    private AppCompatTextView mNumberTxv;
    private AppCompatTextView mVoiceMailTxv;
    private ContentLoadingProgressBar mProgressBar;

    /**
     * Views that fade together when the enabled switch changes; a set, so iteration order has no
     * meaning.
     */
    private HashSet<View> mDisableableViews = new HashSet<>();

    /**
     * Implemented by the host activity: the first call asks it to run the contact picker, the
     * second follows a successful insert or update so it can refresh.
     */
    public interface AttendantBottomSheetFragmentListener {

        void onAutoAttendantContactsClick();
        void onAttendantExtensionAddedOrEdited();
    }

    /**
     *  Constructor
     */
    public AttendantBottomSheetFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Registers a show listener on the dialog; if no dialog exists yet, nothing is registered
        // and the sheet keeps its default peek height.
        setMaxHeightExpand();
        return inflater.inflate(R.layout.fragment_attendant_bottom_sheet, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mView = view;

        findViews(view);
        // Listeners are attached before init, so if init changes the enabled switch,
        // onCheckedChanged already fades or restores the views.
        setListeners(view);
        configureMainColor(view);
        // Fills the form each time the sheet is shown, from the values given through the setters;
        // a return from the contact picker keeps what the user typed.
        init(view);
    }

    private void configureMainColor(View view) {

        ColorUtils.getInstance().changeSwitchColor(getContext(), mVoiceMailSwb);
        ColorUtils.getInstance().changeSwitchColor(getContext(), mEnabledSwb);

        ColorUtils.getInstance().changeTint(mAddSaveBtn);

        ColorUtils.getInstance().changeTextColor((AppCompatButton) view.findViewById(R.id.FAB_cancel_btn));

        ColorUtils.getInstance().changeTextColor((AppCompatTextView) view.findViewById(R.id.FAB_edit_number_txv));
        ColorUtils.getInstance().changeTextColor((AppCompatTextView) view.findViewById(R.id.FAB_add_number_txv));
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // The host context must implement the listener; otherwise the cast fails and is rethrown
        // with a message naming the context.
        try {
            mListener = (AttendantBottomSheetFragmentListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement AttendantBottomSheetFragmentListener");
        }
    }

    @Override
    public void onDetach() {

        super.onDetach();
        // Dropped on detach; the request callbacks check isAdded before using it after success.
        mListener = null;
    }

    private void findViews(View view) {

        mAddTitleLly = view.findViewById(R.id.FAB_add_title_lly);
        mEditTitleLly = view.findViewById(R.id.FAB_edit_title_lly);
        mAddSaveBtn = view.findViewById(R.id.FAB_add_btn);
        mNameEdt = view.findViewById(R.id.FAB_name_txv);
        mNumberPnv = view.findViewById(R.id.FAB_number_pnv);
        mVoiceMailSwb = view.findViewById(R.id.FAB_voice_mail_swb);
        mEnabledSwb = view.findViewById(R.id.FAB_enabled_swb);
        mEnabledTxv = view.findViewById(R.id.FAB_enabled_txv);

        mExtensionNameTxv = view.findViewById(R.id.FAB_extension_name_txv);
        mNumberTxv = view.findViewById(R.id.FAB_number_txv);
        mVoiceMailTxv = view.findViewById(R.id.FAB_voice_mail_txv);
        mContactsImv = view.findViewById(R.id.FAB_contacts_imv);

        mProgressBar = view.findViewById(R.id.FAB_progress_bar);

        // The set is built here so it holds the views just found.
        setDisableableViews();
    }

    private void setDisableableViews() {

        mDisableableViews.add(mExtensionNameTxv);
        mDisableableViews.add(mNameEdt);
        mDisableableViews.add(mNumberTxv);
        mDisableableViews.add(mNumberPnv);
        mDisableableViews.add(mContactsImv);
        mDisableableViews.add(mVoiceMailTxv);
        mDisableableViews.add(mVoiceMailSwb);
    }

    private void setListeners(View view) {

        view.findViewById(R.id.FAB_cancel_btn).setOnClickListener(this);
        mAddSaveBtn.setOnClickListener(this);
        mContactsImv.setOnClickListener(this);
        mEnabledSwb.setOnCheckedChangeListener(this);
    }

    private void init(View view) {

        // Add mode when setExtension was never given an extension, edit mode otherwise.
        mIsAdding = (mExtension == null);

        if (mIsAdding) {

            setAddExtensionView(view);
        } else {

            setEditExtensionView(view);
        }
    }

    private void setAddExtensionView(View view) {

        ((AppCompatTextView)view.findViewById(R.id.FAB_add_number_txv)).setText(mNumber);

        mEditTitleLly.setVisibility(View.GONE);
        mAddTitleLly.setVisibility(View.VISIBLE);
        mAddSaveBtn.setText(getResources().getString(R.string.add));

        mNameEdt.setText("");
        setNumberView("null");
        mVoiceMailSwb.setChecked(false);
        mEnabledSwb.setChecked(true);
    }

    private void setEditExtensionView(View view) {

        ((AppCompatTextView)view.findViewById(R.id.FAB_edit_number_txv)).setText(mNumber);

        mAddTitleLly.setVisibility(View.GONE);
        mEditTitleLly.setVisibility(View.VISIBLE);
        mAddSaveBtn.setText(getResources().getString(R.string.save));

        mNameEdt.setText(mExtension.getDescription());
        setNumberView(mExtension.getDivert());
        // The server flags are ints where 1 means on; any other value leaves the switch off.
        mVoiceMailSwb.setChecked(mExtension.getDirectToVM() == 1);
        mEnabledSwb.setChecked(mExtension.getActive() == 1);
    }

    private void setNumberView(String divert) {

        // A contact pick wins over the divert: with divert "100" and a picked "555", the field
        // shows "555"; an empty or null pick falls back to the divert.
        if (mNumberFromContacts != null && !mNumberFromContacts.isEmpty()) {

            mNumberPnv.setText(mNumberFromContacts);
        } else {

            mNumberPnv.setText(divert);
        }
    }

    public void setNumber(String number) {

        mNumber = number;
    }

    public void setExtension(Extension extension) {

        mExtension = extension;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.FAB_cancel_btn: {

                // Cancel uses the same delayed close as a successful save.
                dismissWithDelay();
            }
                break;

            case R.id.FAB_add_btn: {

                addSaveButtonPressed();
            }
                break;

            case R.id.FAB_contacts_imv: {

                contactsButtonPressed();
            }
                break;

            default: {}
        }
    }

    private void dismissWithDelay() {

        // Each call creates its own Timer, and dismiss runs 300 ms later. By then the sheet may be
        // gone or the screen stopped, so it closes only if still added, allowing state loss.
        Timer timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // Cancelling the timer inside its only task ends its thread after this single run.
                timer.cancel();
                if (isAdded()) dismissAllowingStateLoss();
            }
        };
        timer.schedule(timerTask, 300);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);

        // Cleared so the next opening shows the extension's own divert instead of an old pick.
        mNumberFromContacts = "";
    }

    private void contactsButtonPressed() {

        // The host runs the picker and later sends the number back through setForwardingNumber.
        mListener.onAutoAttendantContactsClick();
    }

    private void addSaveButtonPressed() {

        // Stays visible until one of the request callbacks hides it.
        mProgressBar.setVisibility(View.VISIBLE);

        if (mIsAdding) {

            // A new Extension is built only in add mode; for example mNumber "12" gives number 12,
            // while a non-numeric value throws NumberFormatException.
            mExtension = new Extension();
            mExtension.setPackRegId(mPackageRegistrationId);
            mExtension.setNumber(Integer.parseInt(mNumber));
        }

        // The form values are copied into the extension in both modes before the request is sent.
        setExtensionEdit();

        if (mIsAdding) {

            insertExtension();
        } else {

            updateExtension();
        }
    }

    private void updateExtension() {

        SpikkoUtils.getInstance().getApi().updateExtension(mExtension, new OnRequestManagerResponseListener<Void>() {
            @Override
            public void onRequestSucceed(Void result) {

                // The sheet may have been closed while the request ran
                if (!isAdded()) return;
                mProgressBar.setVisibility(View.INVISIBLE);

                mListener.onAttendantExtensionAddedOrEdited();
                dismissWithDelay();
            }

            @Override
            public void onRequestFailed(SpikkoError error) {

                // On failure only the spinner is hidden; the sheet stays open with its input so
                // the user can press the button again.
                mProgressBar.setVisibility(View.INVISIBLE);
            }
        });
    }

    private void insertExtension() {

        SpikkoUtils.getInstance().getApi().insertExtension(mExtension, new OnRequestManagerResponseListener<Void>() {
            @Override
            public void onRequestSucceed(Void result) {

                // The sheet may have been closed while the request ran
                if (!isAdded()) return;
                mProgressBar.setVisibility(View.INVISIBLE);

                mListener.onAttendantExtensionAddedOrEdited();
                dismissWithDelay();
            }

            @Override
            public void onRequestFailed(SpikkoError error) {

                mProgressBar.setVisibility(View.INVISIBLE);
            }
        });
    }

    private void setExtensionEdit() {

        // The switches are stored as 1 or 0, the same encoding that setEditExtensionView reads
        // back.
        mExtension.setDivert(mNumberPnv.getText());
        mExtension.setDescription(mNameEdt.getText() == null ? null : mNameEdt.getText().toString());
        mExtension.setDirectToVM(mVoiceMailSwb.isChecked() ? 1 : 0);
        mExtension.setActive(mEnabledSwb.isChecked() ? 1 : 0);
    }

    private void setMaxHeightExpand() {

        if (getDialog() == null) {
            return;
        }

        // The sheet's height is read when the dialog shows, once it has been laid out; making the
        // peek height equal to the full height opens the sheet fully expanded instead of stopping
        // at the default peek.
        getDialog().setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) dialog;
                FrameLayout bottomSheet = bottomSheetDialog.findViewById(R.id.design_bottom_sheet);

                if (bottomSheet == null) {
                    return;
                }

                CoordinatorLayout coordinatorLayout = (CoordinatorLayout) bottomSheet.getParent();
                BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);

                behavior.setPeekHeight(bottomSheet.getHeight());
                // Requests a new layout so the changed peek height takes effect.
                coordinatorLayout.getParent().requestLayout();
            }
        });
    }

    public void setPackageRegistrationId(String packageRegistrationId) {

        mPackageRegistrationId = packageRegistrationId;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // The enabled switch is the only control registered here, but the source is still checked.
        if (buttonView == mEnabledSwb) {

            if (isChecked) {

                for (View view : mDisableableViews) {

                    // Alpha 1 restores the views and 0.34 dims them, each as an animation with the
                    // default duration.
                    view.animate().alpha(1f);
                }

                mNameEdt.setEnabled(true);
                mEnabledTxv.setText(getResources().getString(R.string.enabled));
            } else {

                for (View view : mDisableableViews) {

                    view.animate().alpha(0.34f);
                }

                // Only the name field is made non-editable; the other views in the set are just
                // faded.
                mNameEdt.setEnabled(false);
                mEnabledTxv.setText(getResources().getString(R.string.disabled));
            }
        }
    }

    public void setForwardingNumber(String forwardingNumber) {

        // Stored so that a later init, for example after the view is recreated on return from the
        // picker, keeps the contact number; the field is also set at once, so the view must
        // already exist.
        mNumberFromContacts = forwardingNumber;
        mNumberPnv.setText(forwardingNumber);
    }
}
