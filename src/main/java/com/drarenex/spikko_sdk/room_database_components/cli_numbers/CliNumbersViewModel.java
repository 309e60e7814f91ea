/*
 * Gives the UI the CLI number list through a CliRepository built from the Application, and passes
 * bulk inserts on to that repository.
 */
package com.drarenex.spikko_sdk.room_database_components.cli_numbers;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.drarenex.spikko_sdk.api.models.user.AvailableCallerId;

import java.util.List;

public class CliNumbersViewModel extends AndroidViewModel {

    private CliRepository repository;
    private LiveData<List<AvailableCallerId>> allCliNumbers;

    public CliNumbersViewModel(@NonNull Application application) {
        super(application);
        repository = new CliRepository(application);
        // Fetched once at construction, so every getAllCliNumbers call hands back the same
        // LiveData instance.
        allCliNumbers = repository.getLiveDataCliNumbers();
    }
    public void insertAll(List<AvailableCallerId> packages) {
        repository.insert(packages);
    }

    public LiveData<List<AvailableCallerId>> getAllCliNumbers() {
        return allCliNumbers;
    }

}
