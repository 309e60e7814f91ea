/*
 * Shows a list of number packages passed in through the fragment arguments and passes a tapped
 * item to the hosting activity, but only while a connection monitor reports the network as up.
 * newInstance stores the list in a Bundle, onCreate reads it back, and onViewCreated builds the
 * adapter and starts watching connectivity. The host must implement ManageNumbersFragmentListener,
 * which onAttach checks and onDetach clears. Losing the connection can also show an offline
 * dialog, tracked through OfflineUtils flags.
 */
package com.DrareNex.mobile.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.DrareNex.mobile.R;
import com.DrareNex.mobile.adapters.ManageNumbersAdapter;
import com.DrareNex.mobile.utils.OfflineUtils;
import com.drarenex.spikko_sdk.api.models.user.PackagesItem;
import com.drarenex.spikko_sdk.utils.ConnectionStateMonitor;

import java.util.ArrayList;

public class ManageNumbersFragment extends Fragment {

    private static final String PACKAGE = "PACKAGE";

    private RecyclerView recyclerView;

    /**
     * Stays null when no arguments were set, so onViewCreated checks for null before using it.
     */
    private ArrayList<PackagesItem> packages;
    private ManageNumbersFragmentListener mListener;
    /**
     * Starts false, so taps are ignored until the monitor first reports a connection.
     */
    private boolean isNetwork;

    // Public static method to create a new instance
    public static ManageNumbersFragment newInstance(ArrayList<PackagesItem> packages) {
        ManageNumbersFragment fragment = new ManageNumbersFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(PACKAGE, packages);
        fragment.setArguments(args); // Set arguments using the public setter method
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {

            packages = getArguments().getParcelableArrayList(PACKAGE);

        }
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_manage_numbers, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = view.findViewById(R.id.FMN_number_list);
        // A missing or empty list skips adapter setup, so the RecyclerView gets no adapter.
        if(packages!= null && packages.size() > 0) {
            viewNumberList();
        }
        setConnectionStateMonitor();

        view.findViewById(R.id.FMN_back).setOnClickListener(v -> {
            if(getActivity() != null)
                getActivity().onBackPressed();
        });
    }

    private void viewNumberList() {
        Context context = getContext();
        if (context != null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            ManageNumbersAdapter manageNumbersAdapter = new ManageNumbersAdapter(context, packages, position -> {
                // Selection is only passed on while the network is available
                if(isNetwork) {
                    // The position indexes the same list the adapter was built from.
                    mListener.onNumberSelected(packages.get(position));
                }
            });
            recyclerView.setAdapter(manageNumbersAdapter);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement the listener fails here with a message naming the
            // context.
            mListener = (ManageNumbersFragmentListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement onViewSelected");
        }
    }

    public interface ManageNumbersFragmentListener {
        public void onNumberSelected(PackagesItem packages);
    }

    private void setConnectionStateMonitor() {
        ConnectionStateMonitor mConnectionStateMonitor = new ConnectionStateMonitor(getActivity());
        // Observing with the view lifecycle owner stops updates once the view is destroyed.
        mConnectionStateMonitor.observe(getViewLifecycleOwner(), isConnected -> {
            isNetwork = isConnected;
            // The shown flag keeps repeated offline reports from stacking dialogs, and it is reset
            // when connected so the next outage shows one again.
            if(!isConnected && !OfflineUtils.hasOfflineDialogShown()) {
                OfflineUtils.showOfflineDialog(getContext());
                OfflineUtils.setOfflineDialogShown(true);
            }
            if(isConnected) {
                OfflineUtils.setOfflineDialogShown(false);
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no reference to the host after detaching.
        mListener = null;
    }
}
