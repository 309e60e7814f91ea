package com.DrareNex.mobile.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.DrareNex.mobile.R;
import com.DrareNex.mobile.adapters.InboxAdapter;
import com.DrareNex.mobile.dialogs.CallerIdDialog;
import com.DrareNex.mobile.dialogs.QuestionDialog;
import com.DrareNex.mobile.interfaces.RequestListener;
import com.DrareNex.mobile.models.PhoneNumberItem;
import com.DrareNex.mobile.utils.FlagUtils;
import com.DrareNex.mobile.utils.SMSUtils;
import com.drarenex.spikko_sdk.api.PreferencesManager;
import com.drarenex.spikko_sdk.api.models.SMSMessage;
import com.drarenex.spikko_sdk.api.models.user.PackagesItem;
import com.drarenex.spikko_sdk.room_database_components.sms_message.SMSMessageViewModel;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class InboxFragment extends Fragment implements View.OnClickListener, InboxAdapter.InboxAdapterListener {

    private static final String ACCOUNT_ID = "ACCOUNT_ID";

    private ArrayList<PhoneNumberItem> mConversations;
    private String mAccountId;
    private ArrayList<PackagesItem> mAllPackages;
    private ArrayList<PackagesItem> mSMSPackages;
    private int mSelectedPackageIndex;

    private String mDeepLinkPhone;
    private String mDeepLinkSmsText;
    private String mDeepLinkSmsDataSourceNumber;

    private InboxFragmentListener mListener;

    private InboxAdapter mInboxAdapter;
    private View mView;
    private RecyclerView mRecyclerView;
    private AppCompatImageView mSelectedPackFlag;
    private AppCompatTextView mSelectedPackNumber;
    private int lastFirstVisiblePosition;
    private ContentLoadingProgressBar mProgressBar;

    public InboxFragment() {
        // Required empty public constructor
    }

    public static InboxFragment newInstance(String accountId, ArrayList<PackagesItem> allPackages) {
        InboxFragment fragment = new InboxFragment();
        Bundle args = new Bundle();
        args.putString(ACCOUNT_ID, accountId);
        args.putParcelableArrayList("PackagesItem", allPackages);
        fragment.setArguments(args);
        return fragment;
    }

    public static InboxFragment newInstance(String accountId, ArrayList<PackagesItem> allPackages, String phoneNumber, String smsMessage, String sourceSMSNumber) {
        InboxFragment fragment = new InboxFragment();
        Bundle args = new Bundle();
        args.putString(ACCOUNT_ID, accountId);
        args.putParcelableArrayList("PackagesItem", allPackages);
        args.putString("DataPhoneNumber", phoneNumber);
        args.putString("DataSmsMessage", smsMessage);
        args.putString("DataSourceNumber", sourceSMSNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mAccountId = getArguments().getString(ACCOUNT_ID);
            mAllPackages = getArguments().getParcelableArrayList("PackagesItem");
            mDeepLinkPhone = getArguments().getString("DataPhoneNumber");
            mDeepLinkSmsText = getArguments().getString("DataSmsMessage");
            mDeepLinkSmsDataSourceNumber = getArguments().getString("DataSourceNumber");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_inbox, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mView = view;

        findViews(view);
        initViews(view);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mListener = (InboxFragmentListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement " + InboxFragmentListener.class.getSimpleName());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    // Find Views Method
    private void findViews(View view) {
        mProgressBar = view.findViewById(R.id.FI_progress_bar);
        mSelectedPackFlag = view.findViewById(R.id.FI_active_line_flag);
        mSelectedPackNumber = view.findViewById(R.id.FI_active_line_number);
        mRecyclerView = view.findViewById(R.id.FI_recycler_view);
    }

    // Init Views Methods
    private void initViews(View view) {
        mProgressBar.show();
        observeForSMSMessages();

        view.findViewById(R.id.FI_lines_btn).setOnClickListener(this);
        view.findViewById(R.id.FI_add_conversation_imb).setOnClickListener(this);
    }

    private void calculateUnreadMessages(String DID) {
        if (getActivity() == null) {
            return;
        }

        final SMSMessageViewModel smsMessageViewModel = new SMSMessageViewModel(getActivity().getApplication());
        final List<String> distinctUnreadSendersTo = smsMessageViewModel.getDistinctUnreadSendersTo(DID);

        int count = 0;
        for (String sender : distinctUnreadSendersTo) {
            count += smsMessageViewModel.getUnreadMessageCountOf(DID, sender);
        }

        final AppCompatTextView messageCountTv = mView.findViewById(R.id.FI_title_count_txv);
        messageCountTv.setText(String.format(Locale.getDefault(), "(%s)", count));

        mListener.reinitiateChatBadge();
    }

    // Observe SMS messages
    private void observeForSMSMessages() {
        if (getActivity() == null) {
            return;
        }

        final SMSMessageViewModel smsMessageViewModel = new SMSMessageViewModel(getActivity().getApplication());
        smsMessageViewModel.getAllSmsMessages().observe(getViewLifecycleOwner(), smsMessages -> {
            mProgressBar.hide();
            mSMSPackages = SMSUtils.getAvailableSMSPackages(mAllPackages, getActivity());
            if (mSMSPackages.size() > 0) {
                setLastSelectedSMSPackage();
                openDeepLinkIfNeeded();
            } else {
                setNoSMSPackageAvailable();
            }
        });
    }

    private void openDeepLinkIfNeeded() {
        if (mDeepLinkPhone != null) {
            PackagesItem smsPackage = getSMSPackage();
            if (smsPackage == null) {
                showInvalidSourceNumberDialog();
            } else {
                setSMSPackageByPackageId(smsPackage.getPackageRegistrationID());
                openConversationWithDelay(mDeepLinkPhone, mDeepLinkSmsText, smsPackage.getPackageRegistrationID());
            }
            mDeepLinkPhone = null;
            mDeepLinkSmsText = null;
            mDeepLinkSmsDataSourceNumber = null;
        }
    }

    private void openConversationWithDelay(String phoneNumber, String smsMessage, String packageRegistrationID) {
        new Handler().postDelayed(() -> {
            mListener.onDeepLink(phoneNumber, smsMessage, packageRegistrationID);
        }, 300);
    }


    private void showInvalidSourceNumberDialog() {
        if (getContext() != null) {
            final QuestionDialog questionDialog = new QuestionDialog(getContext(), new QuestionDialog.QuestionDialogListener() {
                @Override
                public void onQuestionDialogPositiveClicked() {

                }

                @Override
                public void onQuestionDialogNegativeClicked() {
                }
            });

            questionDialog.setTitleResId(-1);
            questionDialog.setPositiveButtonResId(R.string.ok);
            questionDialog.setNegativeButtonResId(-1);
            questionDialog.setQuestionResId(R.string.deep_link_sms_source_number_not_valid);
            questionDialog.show();
        }
    }

    //=========================================== SMS_PACKAGES LOGIC ========================================================//
    @Nullable
    private PackagesItem getSMSPackage() {
        if (mDeepLinkSmsDataSourceNumber != null && !mDeepLinkSmsDataSourceNumber.isEmpty()) {
            for (PackagesItem packagesItem : mSMSPackages) {
                if (packagesItem.getProduct().get(0).getDID().contains(mDeepLinkSmsDataSourceNumber)) {
                    return packagesItem;
                }
            }
            return null;
        } else {
            return mSMSPackages.get(mSelectedPackageIndex);
        }
    }

    private void setLastSelectedSMSPackage() {
        final String lastSelectedSMSPackageID = PreferencesManager.getInstance().getString("SELECTED_SMS_PACKAGE");
        if (!setSMSPackageByPackageId(lastSelectedSMSPackageID)) {
            setSMSPackageByIndex(0);
        }
    }

    private boolean setSMSPackageByPackageId(String packageID) {
        for (int i = 0; i < mSMSPackages.size(); i++) {
            if (mSMSPackages.get(i).getPackageRegistrationID().equals(packageID)) {
                setSMSPackageByIndex(i);
                return true;
            }
        }
        return false;
    }

    private void setSMSPackageByIndex(int position) {
        mSelectedPackageIndex = position;

        PreferencesManager.getInstance().save("SELECTED_SMS_PACKAGE", mSMSPackages.get(position).getPackageRegistrationID());

        final PackagesItem packagesItem = mSMSPackages.get(position);
        for (int i = 0; i < mSMSPackages.size(); i++) {
            mSMSPackages.get(i).setSelected(i == position);
        }

        mSelectedPackFlag.setImageResource(FlagUtils.getFlagByCountryName(getContext(),
                packagesItem.getProduct().get(0).getDIDLocationISO()));

        String packFreeText = packagesItem.getProduct().get(0).getFreetext();
        if (packFreeText != null && !packFreeText.isEmpty() && !packFreeText.equalsIgnoreCase("null")) {
            mSelectedPackNumber.setText(packFreeText);
        } else {
            mSelectedPackNumber.setText(packagesItem.getProduct().get(0).getDID());
        }

        setConversationList(position);
        calculateUnreadMessages(packagesItem.getProduct().get(0).getDID());
        refreshPackageSmsFromServer(packagesItem);
    }

    private void refreshPackageSmsFromServer(PackagesItem packagesItem) {
        if (packagesItem != null) {
            SMSUtils.getLastSMSForDid(packagesItem.getAccountId(), new ViewModelProvider(this),
                    packagesItem.getProduct().get(0).getDID(),
                    5, false, new RequestListener() {
                        @Override
                        public void onSuccess(Object object) {
                        }

                        @Override
                        public void onFailure() {
                        }
                    });
        }
    }

    private void setConversationList(int position) {
        if (getActivity() == null) {
            return;
        }

        mConversations = getConversations(position);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mInboxAdapter = new InboxAdapter(getContext(),
                mSMSPackages.get(position).getProduct().get(0).getDID(),
                mConversations,
                new ViewModelProvider(getActivity()).get(SMSMessageViewModel.class),
                this);
        mRecyclerView.setAdapter(mInboxAdapter);

        if (mRecyclerView.getLayoutManager() != null) {
            mRecyclerView.getLayoutManager().scrollToPosition(lastFirstVisiblePosition);
        }
    }

    private ArrayList<PhoneNumberItem> getConversations(int position) {
        if (getActivity() == null) {
            return new ArrayList<>();
        }

        final ArrayList<PhoneNumberItem> allConversations = new ArrayList<>();
        final SMSMessageViewModel smsMessageViewModel = new ViewModelProvider(getActivity()).get(SMSMessageViewModel.class);
        addAllLastReceivedMessages(allConversations, smsMessageViewModel.getSmsMessagesReceivedAt(mSMSPackages.get(position).getProduct().get(0).getDID()));
        addAllLastSentMessages(allConversations, smsMessageViewModel.getSmsMessagesSentFrom(mSMSPackages.get(position).getProduct().get(0).getDID()));
        Collections.sort(allConversations, new ConversationComparator());
        return allConversations;
    }

    private void setNoSMSPackageAvailable() {

    }

    //=============================== Listeners Methods ====================================//
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.FI_lines_btn:
                CallerIdDialog callerIdDialog = new CallerIdDialog(mSMSPackages, this::setSMSPackageByIndex);
                callerIdDialog.show(getParentFragmentManager(), null);
                break;
            case R.id.FI_add_conversation_imb:
                if (mSMSPackages.size() > 0) {
                    mListener.onInboxAddConversationClick(mSMSPackages.get(mSelectedPackageIndex).getPackageRegistrationID());
                }
                break;
        }
    }

    @Override
    public void onItemClick(int position, Integer UnReadCount, String newLastMessageReceived) {
        mListener.onInboxItemClick(
                mSMSPackages.get(mSelectedPackageIndex),
                mConversations.get(position),
                newLastMessageReceived,
                UnReadCount);
    }

    private void addAllLastReceivedMessages(List<PhoneNumberItem> allConversations, List<SMSMessage> smsMessagesReceivedAt) {
        for (final SMSMessage smsMessage : smsMessagesReceivedAt) {
            final PhoneNumberItem phoneNumberItem = new PhoneNumberItem();
            phoneNumberItem.setPhone(smsMessage.getFrom());
            if (!allConversations.contains(phoneNumberItem)) {
                phoneNumberItem.setType(smsMessage.getReceiveTime());
                phoneNumberItem.setMessage(smsMessage.getMessage());
                allConversations.add(phoneNumberItem);
            } else {
                final int i = allConversations.indexOf(phoneNumberItem);
                if (allConversations.get(i).getType().compareTo(smsMessage.getReceiveTime()) < 0) {
                    allConversations.get(i).setType(smsMessage.getReceiveTime());
                    allConversations.get(i).setMessage(smsMessage.getMessage());
                }
            }
        }
    }

    private void addAllLastSentMessages(List<PhoneNumberItem> allConversations, List<SMSMessage> smsMessagesSentFrom) {
        for (final SMSMessage smsMessage : smsMessagesSentFrom) {
            final PhoneNumberItem phoneNumberItem = new PhoneNumberItem();
            phoneNumberItem.setPhone(smsMessage.getTo());
            if (!allConversations.contains(phoneNumberItem)) {
                phoneNumberItem.setType(smsMessage.getReceiveTime());
                phoneNumberItem.setMessage(smsMessage.getMessage());
                allConversations.add(phoneNumberItem);
            } else {
                final int index = allConversations.indexOf(phoneNumberItem);
                if (allConversations.get(index).getType().compareTo(smsMessage.getReceiveTime()) < 0) {
                    allConversations.get(index).setType(smsMessage.getReceiveTime());
                    allConversations.get(index).setMessage(smsMessage.getMessage());
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mRecyclerView.getLayoutManager() != null) {
            lastFirstVisiblePosition = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
        }
    }

    //=============================== Interfaces ===========================================//
    private static class ConversationComparator implements Comparator<PhoneNumberItem> {
        private static final String TAG = InboxFragment.class.getSimpleName();

        @Override
        public int compare(PhoneNumberItem phoneNumberItem, PhoneNumberItem t1) {
            try {
                return t1.getType().compareTo(phoneNumberItem.getType());
            } catch (Exception e) {
                Logger.e(e, TAG);
                return 0;
            }
        }
    }

    public interface InboxFragmentListener {
        void onInboxAddConversationClick(String SMSRegistrationID);

        void onInboxItemClick(PackagesItem smsPackage, PhoneNumberItem userClickedConversation, String newLastMessageReceived, Integer unReadCount);

        void onDeepLink(String mDeepLinkPhone, String mDeepLinkSmsText, String smsPackageID);

        void reinitiateChatBadge();
    }
}
