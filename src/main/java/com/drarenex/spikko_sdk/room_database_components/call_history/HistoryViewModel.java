/*
 * Holds call-history state for UI observers. Database work goes through a HistoryRepository, and
 * query results are published as FilterStatus objects on one MutableLiveData. Each changeCursor
 * call asks the repository for a new Cursor and posts it with display flags, so observers of
 * getStatus redraw from the latest cursor. Insert and delete calls are forwarded, optionally
 * passing an InsertCallback along to the repository.
 */
package com.drarenex.spikko_sdk.room_database_components.call_history;

import android.app.Application;
import android.database.Cursor;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.drarenex.spikko_sdk.api.models.CallLog;
import com.drarenex.spikko_sdk.api.models.contact_models.PhoneNumber;
import com.drarenex.spikko_sdk.room_database_components.call_history.HistoryRepository.Companion.FilteredBy;

import java.util.List;

public class HistoryViewModel extends AndroidViewModel {

    private HistoryRepository repository;

    /**
     * Snapshot posted to observers: the cursor to show, whether to add dividers, a contact name
     * (or ALL_CONTACTS_HISTORY), and the isServerCallback flag passed through unchanged.
     */
    public class FilterStatus {
        private boolean addDividers;
        private Cursor cursor;
        private String contactName = "ALL_CONTACTS_HISTORY";
        private boolean isServerCallback;

        public FilterStatus(boolean addDividers, Cursor cursor, String contactName, boolean isServerCallback) {
            this.addDividers = addDividers;
            this.cursor = cursor;
            this.contactName = contactName;
            this.isServerCallback = isServerCallback;
        }

        /**
         * Used by the list-wide changeCursor, so the name falls back to ALL_CONTACTS_HISTORY.
         */
        public FilterStatus(boolean addDividers, Cursor cursor, boolean isServerCallback) {
            this.addDividers = addDividers;
            this.cursor = cursor;
            this.contactName = "ALL_CONTACTS_HISTORY";
            this.isServerCallback = isServerCallback;
        }

        public Cursor getCursor() {
            return cursor;
        }

        public boolean isAddDividers() {
            return addDividers;
        }

        public boolean isServerCallback() {
            return isServerCallback;
        }

        public String getContactName() {
            return contactName;
        }
    }

    public interface InsertCallback {
        void refreshData();
    }

    private MutableLiveData<FilterStatus> mFilterStatus;

    private static HistoryViewModel INSTANCE;

    public static HistoryViewModel getInstance(Application application) {
        // Created on the first call and reused afterwards; the Application passed on later calls
        // is ignored.
        if (INSTANCE == null) {
            INSTANCE = new HistoryViewModel(application);
        }
        return INSTANCE;
    }

    public HistoryViewModel(Application application) {
        super(application);
        repository = new HistoryRepository(application);
        mFilterStatus = new MutableLiveData<>();
    }

    public void insertAll(List<CallLog> callLogs) {
        repository.insert(callLogs);
    }

    public void insertAll(List<CallLog> callLogs, InsertCallback callback) {
        repository.insert(callLogs, callback);
    }

    public void deleteAll() {
        repository.deleteAll();
    }

    public void deleteAll(InsertCallback callback) {
        repository.deleteAll(callback);
    }

    public LiveData<FilterStatus> getStatus() {
        return mFilterStatus;
    }

    public void changeCursor(List<PhoneNumber> contactPhones, String contactName, boolean isServerCallback) {
        // Runs the repository query on a new thread, and postValue hands the result to observers
        // on the main thread; contact views are always ordered by date and shown without dividers.
        new Thread(() -> {
            FilterStatus status = new FilterStatus(false, repository.getCursor(contactPhones, FilteredBy.Date), contactName, isServerCallback);
            mFilterStatus.postValue(status);
        }).start();
    }

    public void changeCursor(HistoryRepository.Companion.FilteredBy filteredBy, boolean isServerCallback) {
        boolean addDividers;
        // Only the date ordering gets dividers: Date posts addDividers true, and any other filter
        // posts false.
        switch (filteredBy) {
            case Date: {
                addDividers = true;
                break;
            }
            default: {
                addDividers = false;
            }
        }
        // Passes no contact list. Unlike the contact overload, this queries on the calling thread,
        // while postValue still delivers the result on the main thread.
        FilterStatus status = new FilterStatus(addDividers, repository.getCursor(null, filteredBy), isServerCallback);
        mFilterStatus.postValue(status);
    }
}
