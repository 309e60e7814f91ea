/*
 * Shows the signed-in user's full name and user name, and forwards taps on four menu rows to the
 * hosting activity. newInstance stores the UserInfo in the arguments, onCreate reads it back, and
 * onViewCreated fills the two name fields and wires each row to onClick. onAttach takes the host
 * as MenuFragmentListener, so the activity must implement it, and onDetach drops that reference
 * again.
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
import com.drarenex.spikko_sdk.api.models.user.UserInfo;

/**
 * The menu tab: the user's name above the items personal details, manage numbers, settings and
 * logout, each handed to the host.
 */
public class MenuFragment extends Fragment implements View.OnClickListener {

    /**
     * Argument key used by both newInstance and onCreate; the two must match for the user to
     * arrive.
     */
    private static final String USER_INFO = "UserInfo";

    private UserInfo mUserInfo;
    private MenuFragmentListener mListener;

    public MenuFragment() {
        // Required empty public constructor
    }

    /**
     * The user goes into the arguments Bundle, not a field, so it comes back when the framework
     * recreates the fragment through the empty constructor.
     */
    public static MenuFragment newInstance(UserInfo userInfo) {
        MenuFragment fragment = new MenuFragment();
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
        return inflater.inflate(R.layout.fragment_menu, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a user, the name fields keep their layout text but the rows still respond. The
        // full name joins the first and last names with a space, so a null part shows as the text
        // null.
        if (mUserInfo != null) {
            ((AppCompatTextView) view.findViewById(R.id.FM_name_txv)).setText(mUserInfo.getFirstName() + " " + mUserInfo.getLastName());
            ((AppCompatTextView) view.findViewById(R.id.FM_user_name_txv)).setText(mUserInfo.getUserName());
        }
        view.findViewById(R.id.FM_personal_details_txv).setOnClickListener(this);
        view.findViewById(R.id.FM_manage_numbers_txv).setOnClickListener(this);
        view.findViewById(R.id.FM_settings_txv).setOnClickListener(this);
        view.findViewById(R.id.FM_logout_txv).setOnClickListener(this);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement the interface fails here, at attach time, with a
            // message naming the host and the interface, rather than on the first tap.
            mListener = (MenuFragmentListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement " + MenuFragmentListener.class.getSimpleName());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Dispatches by view id; a click from any other view does nothing.
        if (id == R.id.FM_personal_details_txv) mListener.onClickPersonalDetails();
        else if (id == R.id.FM_manage_numbers_txv) mListener.onClickManageNumbers();
        else if (id == R.id.FM_settings_txv) mListener.onClickSettings();
        else if (id == R.id.FM_logout_txv) mListener.onClickLogout();
    }

    /**
     * Implemented by the activity hosting the menu, with one method for each row.
     */
    public interface MenuFragmentListener {
        void onClickPersonalDetails();

        void onClickManageNumbers();

        void onClickSettings();

        void onClickLogout();
    }
}
