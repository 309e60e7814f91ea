/*
 * Draws the five-tab bottom bar, keeps one tab marked as selected, and shows on the chat tab the
 * total number of unread SMS across the user's lines. A tap goes through onClick, which marks the
 * tab and then calls the matching method of the host's OnNavigationFragmentListener; the host can
 * also mark tabs itself through selectSMSIcon and setDefaultState. mSelectedTab holds the choice,
 * so a selection made before the view exists is applied in onViewCreated. The badge is recounted
 * whenever the unread-senders LiveData of any line changes.
 */
package com.DrareNex.mobile.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import com.DrareNex.mobile.R;
import com.drarenex.spikko_sdk.api.models.user.PackagesItem;
import com.drarenex.spikko_sdk.api.models.user.UserInfo;
import com.drarenex.spikko_sdk.room_database_components.sms_message.SMSMessageViewModel;

import java.util.ArrayList;

/**
 * The bottom bar of MainActivity: dialer, contacts, chat with the count of unread SMS, history and
 * menu. A tap marks its tab and hands the choice to the host.
 */
public class NavigationFragment extends Fragment implements View.OnClickListener {

    private static final String USER_INFO = "UserInfo";
    /**
     * Every tab id the bar knows; selectTab unmarks all ids here except the chosen one, so a new
     * tab must be added both here and in onClick.
     */
    private static final int[] TABS = {R.id.FN_dialer_txv, R.id.FN_contacts_txv, R.id.FN_chat_txv, R.id.FN_history_txv, R.id.FN_menu_txv};

    private UserInfo mUserInfo;
    private OnNavigationFragmentListener mListener;
    private SMSMessageViewModel mSmsMessageViewModel;
    private View mView;
    /**
     * The dialer tab is marked when nothing else has been chosen.
     */
    private int mSelectedTab = R.id.FN_dialer_txv;

    public NavigationFragment() {
        // Required empty public constructor
    }

    public static NavigationFragment newInstance(UserInfo userInfo) {
        NavigationFragment fragment = new NavigationFragment();
        Bundle args = new Bundle();
        args.putParcelable(USER_INFO, userInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mUserInfo = getArguments().getParcelable(USER_INFO);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_navigation, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Kept so that selectTab and initChatBadge, which the host may call at any time, can reach
        // the views; both return early while it is null.
        mView = view;
        for (int tab : TABS) {
            view.findViewById(tab).setOnClickListener(this);
        }
        // Applies a choice made through selectSMSIcon or setDefaultState before the view existed.
        selectTab(mSelectedTab);

        // The badge follows the unread senders of every line.
        mSmsMessageViewModel = new SMSMessageViewModel(requireActivity().getApplication());
        // One observer per line, tied to the view lifecycle so it stops when the view is
        // destroyed. Any change recounts all lines, not just the line that changed.
        for (String did : getDids()) {
            mSmsMessageViewModel.getLiveDistinctUnreadSendersTo(did).observe(getViewLifecycleOwner(), senders -> initChatBadge());
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement the interface fails at attach time, with a message
            // naming the host and the interface.
            mListener = (OnNavigationFragmentListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement " + OnNavigationFragmentListener.class.getSimpleName());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onClick(View v) {
        // The tab is marked before the host is told, so the bar already shows the new choice when
        // the host swaps screens.
        selectTab(v.getId());
        int id = v.getId();
        if (id == R.id.FN_dialer_txv) mListener.onClickDialer();
        else if (id == R.id.FN_contacts_txv) mListener.onClickContacts();
        else if (id == R.id.FN_chat_txv) mListener.onClickChat();
        else if (id == R.id.FN_history_txv) mListener.onClickHistory();
        else if (id == R.id.FN_menu_txv) mListener.onClickMenu();
    }

    /** Marks the chat tab, for a chat screen opened by the host. */
    public void selectSMSIcon() {
        selectTab(R.id.FN_chat_txv);
    }

    /** Marks the dialer tab, the screen at the base of the stack. */
    public void setDefaultState() {
        selectTab(R.id.FN_dialer_txv);
    }

    /** Counts the unread messages of every line again and shows the count on the chat tab. */
    public void initChatBadge() {
        // The host or an observer may call this before the view or the view model exists, when
        // there is nothing to count into yet.
        if (mView == null || mSmsMessageViewModel == null) {
            return;
        }
        // Sums over each line and each unread sender. A line with sender A at 2 unread and sender
        // B at 3, plus a second line with A at 1, gives 6.
        int count = 0;
        for (String did : getDids()) {
            for (String sender : mSmsMessageViewModel.getDistinctUnreadSendersTo(did)) {
                count += mSmsMessageViewModel.getUnreadMessageCountOf(did, sender);
            }
        }
        AppCompatTextView badge = mView.findViewById(R.id.FN_chat_badge_txv);
        badge.setText(String.valueOf(count));
        // A count of zero hides the badge instead of showing 0.
        badge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    private void selectTab(int selectedId) {
        // Kept for a view that is not created yet.
        mSelectedTab = selectedId;
        // Only the chosen id is marked; an id not in TABS leaves every tab unmarked.
        if (mView == null) {
            return;
        }
        for (int tab : TABS) {
            mView.findViewById(tab).setSelected(tab == selectedId);
        }
    }

    /**
     * The user's lines are the DID of the first product of each package. Packages without
     * products, and null or empty DIDs, are skipped. A user without packages yields an empty list,
     * so there are no observers and a count of 0.
     */
    private ArrayList<String> getDids() {
        ArrayList<String> dids = new ArrayList<>();
        if (mUserInfo != null && mUserInfo.getPackages() != null) {
            for (PackagesItem item : mUserInfo.getPackages()) {
                if (item.getProduct() == null || item.getProduct().isEmpty()) continue;
                String did = item.getProduct().get(0).getDID();
                if (did != null && !did.isEmpty()) dids.add(did);
            }
        }
        return dids;
    }

    /**
     * Implemented by the host activity, with one method per tab.
     */
    public interface OnNavigationFragmentListener {
        void onClickDialer();

        void onClickContacts();

        void onClickChat();

        void onClickHistory();

        void onClickMenu();
    }
}
