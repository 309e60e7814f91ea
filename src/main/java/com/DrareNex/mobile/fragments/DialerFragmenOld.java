package com.DrareNex.mobile.fragments;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.drarenex.spikko_sdk.AccessNumberManager;
import com.drarenex.spikko_sdk.api.models.AccessCountry;
import com.drarenex.spikko_sdk.room_database_components.access_numbers.AccessNumbersViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Holds the access countries stored in Room, read through an activity-scoped view model. The
 * nearest one is looked up once the activity is created.
 */
public class DialerFragmenOld extends Fragment implements Observer<List<AccessCountry>> {

    List<AccessCountry> accessCountries = new ArrayList<>();

    /////////////////////////////////////////////////////////////////////////////////////////////
    // Lifecycle
    /////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //Initialize the AccessNumViewModel to retrieve AccessCountries from Room Database.
        configureAccessNumViewModel();

        //Get the nearest Access Number from the preloaded Access Countries.
        AccessCountry country = AccessNumberManager.getNearestAccessCountry(accessCountries);
        if (country != null) {
            country.getAccessNumber();
        }
    }

    /**
     * Initialize AccessNumViewModel to retrieve data from Room Database for initial Load
     * into List<AccessCountry>accessCountries.
     */
    private void configureAccessNumViewModel() {
        AccessNumbersViewModel mAccessNumbersViewModel =
                new ViewModelProvider(Objects.requireNonNull(getActivity())).get(AccessNumbersViewModel.class);

        // UI Liveliness. Whenever Data Changes in Room Database --> Update accessCountries list.
        mAccessNumbersViewModel.getAllAccessCountries().observe(this, this);

        // Initial load of accessCountries in first creation of DiallerFragment.
        accessCountries = mAccessNumbersViewModel.getAllAccessCountries().getValue();
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    // ViewModels Interaction
    /////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onChanged(List<AccessCountry> accessCountries) {
        // Replaces the list on every Room change. The nearest country is not looked up again.
        this.accessCountries = accessCountries;
    }
}
