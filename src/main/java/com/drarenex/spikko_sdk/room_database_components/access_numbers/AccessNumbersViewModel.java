/*
 * Exposes access-country data to UI components by forwarding writes and lookups to an
 * AccessNumberRepository built from the Application. The full country list is fetched once at
 * construction and held, so every observer of getAllAccessCountries shares one LiveData. The
 * lookup methods return the repository's result synchronously to their caller.
 */
package com.drarenex.spikko_sdk.room_database_components.access_numbers;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.drarenex.spikko_sdk.api.models.AccessCountry;

import java.util.List;

public class AccessNumbersViewModel extends AndroidViewModel {

    private AccessNumberRepository repository;

    private LiveData<List<AccessCountry>> allAccessCountries;

    public AccessNumbersViewModel(@NonNull Application application) {
        super(application);
        repository = new AccessNumberRepository(application);
        // Fetched once here rather than per call, so observers that subscribe at different times
        // share the same stream.
        allAccessCountries = repository.getAllCountries();
    }

    public void deleteAndInsertAll(List<AccessCountry> accessCountries) {
        repository.deleteAndInsertAll(accessCountries);
    }

    public void deleteAll() {
        repository.deleteAll();
    }

    public LiveData<List<AccessCountry>> getAllAccessCountries() {
        return allAccessCountries;
    }

    public List<AccessCountry> getAccessCountriesByIso2(String countryIso2) {
        return repository.getAccessCountriesByIso2(countryIso2);
    }

    public String getCurrentAccessCountryIso3(String phone) {
        return repository.getCurrentAccessCountryIso3(phone);
    }

    public AccessCountry getCurrentAccessCountry(String phone) {
        return repository.getCurrentAccessCountry(phone);
    }
}
