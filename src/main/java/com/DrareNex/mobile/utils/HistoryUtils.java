/*
 * Fills in display names and contact phones on call-history entries. One path resolves names
 * through ContactsUtils, and the other only formats the number. A third helper repeats a list
 * three times.
 */
package com.DrareNex.mobile.utils;

import android.content.Context;

import androidx.annotation.NonNull;

import com.DrareNex.mobile.Application;
import com.drarenex.spikko_sdk.api.models.CallLog;
import com.drarenex.spikko_sdk.api.models.contact_models.Contact;
import com.drarenex.spikko_sdk.room_database_components.call_history.HistoryRepository;

import java.util.ArrayList;
import java.util.List;

public class HistoryUtils {

    private static HistoryRepository repository;
    private static Application application;

    public HistoryUtils(Application application) {
        HistoryUtils.application = application;
    }

    public static ArrayList<CallLog> parseHistoryList(Context mContext, List<CallLog> historyList, ArrayList<Contact> mContactList) {
        if (historyList == null) {
            return null;
        } else {
            // The copy is shallow, so the CallLog objects in the caller's list are updated too.
            ArrayList<CallLog> parsedHistoryList = new ArrayList<>(historyList);

            for (CallLog callLog : parsedHistoryList) {
                String number;
                // Incoming calls are keyed on the source and outgoing calls on the destination, so
                // the other party's number is always used.
                if (callLog.isIncoming()) {
                    number = callLog.getSource();
                } else {
                    number = callLog.getDestination();
                }

                // The context must supply an Application through getApplicationContext for the
                // ContactsUtils lookup.
                String name = ContactsUtils.getInstance((android.app.Application) mContext.getApplicationContext()).getNameByPhoneNumber(number, mContactList);
                if (name == null || name.isEmpty()) {
                    // Unknown numbers are shown with a leading plus, so "441234" becomes
                    // "+441234".
                    name = "+" + number;
                }
                callLog.setName(name);
                callLog.setContactPhone(number);
            }

            return parsedHistoryList;
        }
    }

    public static ArrayList<CallLog> parseHistoryListWithoutPermission(Context mContext, List<CallLog> historyList) {
        if (historyList == null)
            return null;
        else {
            ArrayList<CallLog> parsedHistoryList = new ArrayList<>(historyList);

            for (CallLog callLog : parsedHistoryList) {
                String number;
                if (callLog.isIncoming()) number = callLog.getSource();
                else number = callLog.getDestination();

                // Without contacts permission, no lookup is done and every entry is named "+" plus
                // its number.
                String name = "+" + number;
                callLog.setContactPhone(number);
                callLog.setName(name);
            }

            return parsedHistoryList;
        }
    }

    public static List<CallLog> tripleHistoryList(@NonNull List<CallLog> historyList) {
        List<CallLog> tripleSizeList = new ArrayList<>();
        // The same objects are added three times, so [a, b] becomes [a, b, a, b, a, b], and a
        // change to one entry shows in all three places.
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < historyList.size(); j++) {
                tripleSizeList.add(historyList.get(j));
            }
        }
        return tripleSizeList;
    }

}
