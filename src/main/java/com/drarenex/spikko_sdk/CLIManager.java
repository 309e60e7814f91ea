/*
 * Builds and labels the caller ID choices a user can present on outgoing calls. getCallerList
 * seeds the shared mItems field with three fixed entries, then asynchronously merges the server's
 * lines from Api.getUserLines. It marks which entry is active according to CallManager and which
 * is saved for offline use, stores the result in CliRepository and hands it to the listener. The
 * text methods turn the current CallManager mode into a display name, formatting a fixed number
 * with libphonenumber. Without a network they fall back to the stored PREFS_DEFAULT_CALLER_ID
 * value through getCliModeText.
 */
package com.drarenex.spikko_sdk;

import android.app.Application;
import android.content.Context;

import com.drarenex.spikko_sdk.api.OnRequestManagerResponseListener;
import com.drarenex.spikko_sdk.api.PreferencesManager;
import com.drarenex.spikko_sdk.api.models.SpikkoError;
import com.drarenex.spikko_sdk.api.models.user.AvailableCallerId;
import com.drarenex.spikko_sdk.room_database_components.cli_numbers.CliRepository;
import com.drarenex.spikko_sdk.utils.IsoUtils;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;

public class CLIManager {
    public static final String TAG = "CLIManager";

    private final Context context;
    /**
     * Rebuilt by every getCallerList call and filled in its asynchronous callback, so a second
     * call before the first response replaces the list that the first callback adds to.
     */
    private ArrayList<AvailableCallerId> mItems;

    public CLIManager(Context context) {
        this.context = context;
    }

    /**
     * Maps the stored offline caller ID to text. Empty gives the default label, "1" the SIM label
     * and "Blocked" (any case) the do-not-send label; any other value is returned as stored.
     */
    public String getCliModeText() {
        String currentCallerId = PreferencesManager.getInstance(context).getStringWithDefault("PREFS_DEFAULT_CALLER_ID", context.getString(R.string.call_item_default));
        if (currentCallerId.isEmpty()) {
            currentCallerId = context.getString(R.string.call_item_default);
        } else if (currentCallerId.equalsIgnoreCase("1")) {
            currentCallerId = context.getString(R.string.call_item_sim);
        } else if (currentCallerId.equalsIgnoreCase("Blocked")) {
            currentCallerId = context.getString(R.string.call_item_not_send);
        }

        return currentCallerId;
    }

    /**
     * The three fixed entries are added synchronously before the request, so they are in the list
     * before the server lines arrive. On failure the listener gets only the error and nothing is
     * stored.
     */
    public void getCallerList(String title, OnRequestManagerResponseListener<ArrayList<AvailableCallerId>> onRequestManagerResponseListener) {

        mItems = new ArrayList<>();

        CallManager callManager = new CallManager(context);
        int currentMode = callManager.getCurrentCallerMode();
        String currentNumber = callManager.getCurrentCallerId();
        String savedOfflineNumber = PreferencesManager.getInstance(context).getString("PREFS_DEFAULT_CALLER_ID");
        add_mItemsDefaultCallerIds(currentMode, savedOfflineNumber);

        new Api().getUserLines(title, new OnRequestManagerResponseListener<ArrayList<AvailableCallerId>>() {
            @Override
            public void onRequestSucceed(ArrayList<AvailableCallerId> response) {
                for (AvailableCallerId item : response) {
                    boolean isExists = false;
                    String callerId = item.getCLINumber();

                    // Server lines whose number matches an entry already in the list are dropped.
                    // The fixed entries set no number, so they never match, and a line with a null
                    // or empty number skips the check and is always added.
                    if (mItems != null && !mItems.isEmpty() && callerId != null && !callerId.isEmpty())
                        for (AvailableCallerId duplicate : mItems) {
                            if (duplicate != null && duplicate.getCLINumber() != null && !duplicate.getCLINumber().isEmpty()) {
                                if (duplicate.getCLINumber().equals(callerId)) {
                                    isExists = true;
                                    break;
                                }
                            }
                        }

                    if (!isExists) {

                        // Copies only title, number, ISO3 and id into a fresh entry, then inserts
                        // it at size minus two. That index is valid because three fixed entries
                        // are always present. For example, [default, sim, none] becomes [default,
                        // A, sim, none], then [default, A, B, sim, none], keeping server order.
                        AvailableCallerId callerIdInfo = new AvailableCallerId();
                        callerIdInfo.setTitle(item.getTitle());
                        callerIdInfo.setCLINumber(callerId);
                        callerIdInfo.setIso3(item.getIso3());
                        callerIdInfo.setId(item.getId());
                        // insert before the "sim" and "do not send" entries
                        mItems.add(mItems.size() - 2, callerIdInfo);

                        // A server line becomes the active selection only in the fixed-number
                        // mode, and only when its number equals CallManager's current caller ID.
                        if (currentMode == CallManager.CALLER_MODE_ALWAYS) {
                            // for a number
                            if (callerId != null && callerId.equals(currentNumber)) {
                                callerIdInfo.setSelected(true);
                            }
                        }

                        // Offline selection is independent of the online mode: a line is marked
                        // when its number matches the saved PREFS_DEFAULT_CALLER_ID value.
                        if (callerId != null && callerId.contentEquals(savedOfflineNumber)) {
                            callerIdInfo.setSelectedForOffline(true);
                        }
                    }

                }

                // The merged list, fixed entries included, is written to CliRepository before the
                // listener receives it.
                CliRepository cliRepository = new CliRepository((Application) context.getApplicationContext());
                cliRepository.insert(mItems);
                onRequestManagerResponseListener.onRequestSucceed(mItems);

            }

            @Override
            public void onRequestFailed(SpikkoError responseError) {
                onRequestManagerResponseListener.onRequestFailed(responseError);
            }
        });
    }

    /**
     * Creates the default, SIM and do-not-send entries in that order. The last two must stay at
     * the end of the list because server lines are inserted before them.
     */
    private void add_mItemsDefaultCallerIds(int currentMode, String savedOfflineNumber) {
        // add default
        {
            AvailableCallerId callerIdInfo = new AvailableCallerId();
            callerIdInfo.setTitle(context.getString(R.string.call_item_default));
            callerIdInfo.setId(1L);
            mItems.add(callerIdInfo);

            if (currentMode == CallManager.CALLER_MODE_DEFAULT) {
                callerIdInfo.setSelected(true);
            }
            // The saved offline values "", "1" and "Blocked" select these three entries, matching
            // the mapping in getCliModeText.
            if (savedOfflineNumber.contentEquals("")) {
                callerIdInfo.setSelectedForOffline(true);
            }
        }
        // add sim
        {
            AvailableCallerId callerIdInfo = new AvailableCallerId();
            callerIdInfo.setTitle(context.getString(R.string.call_item_sim));
            // 9223372036854775806 is Long.MAX_VALUE - 1, one below the do-not-send entry's id.
            callerIdInfo.setId(9223372036854775806L);
            mItems.add(callerIdInfo);

            if (currentMode == CallManager.CALLER_MODE_SIM) {
                callerIdInfo.setSelected(true);
            }
            if (savedOfflineNumber.contentEquals("1")) {
                callerIdInfo.setSelectedForOffline(true);
            }
        }
        // add do not send
        {
            AvailableCallerId callerIdInfo = new AvailableCallerId();
            callerIdInfo.setTitle(context.getString(R.string.call_item_not_send));
            callerIdInfo.setId(Long.MAX_VALUE);
            mItems.add(callerIdInfo);

            if (currentMode == CallManager.CALLER_MODE_NOT_SEND) {
                callerIdInfo.setSelected(true);
            }
            if (savedOfflineNumber.equalsIgnoreCase("Blocked")) {
                callerIdInfo.setSelectedForOffline(true);
            }
        }
    }

    /**
     * Builds the same name as getCurrentCallerName, optionally prefixed with the caller_from
     * string and a space. Formatting failures here are swallowed without logging.
     */
    public String updateCurrentCallerInfo(boolean needAddCallerFromPrefix) {
        String currentName = "";
        CallManager callManager = new CallManager(context);
        int currentCallerIdMode = callManager.getCurrentCallerMode();
        String callerId = callManager.getCurrentCallerId();
        String callerIso = callManager.getCurrentCallerIso();
        // With no network the mode is not consulted, and the stored offline choice is shown
        // instead.
        if (NetUtils.isNetworkAvailable(context)) {
            if (currentCallerIdMode == CallManager.CALLER_MODE_DEFAULT) {
                currentName = context.getString(R.string.call_item_default);
            } else if (currentCallerIdMode == CallManager.CALLER_MODE_NOT_SEND) {
                currentName = context.getString(R.string.call_item_not_send);
            } else if (currentCallerIdMode == CallManager.CALLER_MODE_SIM) {
                currentName = context.getString(R.string.call_item_sim);
            } else {
                // A mode other than the four handled ones leaves the name as the empty string.
                if (currentCallerIdMode == CallManager.CALLER_MODE_ALWAYS) {
                    try {
                        // The ISO3 code is converted to ISO2 to serve as the parse region. For
                        // example, country code 1 with national number 2025550123 is shown as
                        // "(+1) 2025550123".
                        Phonenumber.PhoneNumber phone = PhoneNumberUtil.getInstance().parse(callerId, IsoUtils.iso3ToIso2(callerIso));
                        PhoneNumberUtil.getInstance().format(phone, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
                        callerId = "(+" + phone.getCountryCode() + ") " + phone.getNationalNumber();
                    } catch (Exception ignored) {
                        // If I can't format the number as supposed just add "+" before caller id
                        callerId = " +" + callerId;
                    }

                    String savedCallerIdName = PreferencesManager.getInstance(context).getString("PREFS_CURRENT_CALLER_ID_NAME");
                    // A saved display name wins over the formatted number unless it is empty or
                    // contains the text "null".
                    if (savedCallerIdName != null && !savedCallerIdName.equals("") && !savedCallerIdName.contains("null"))
                        currentName = savedCallerIdName;
                    else
                        currentName = callerId;
                }
            }
        } else {
            currentName = getCliModeText();
        }

        if (needAddCallerFromPrefix) {
            String fromValue = context.getString(R.string.caller_from);
            currentName = fromValue + " " + currentName;
        }
        return currentName;
    }

    /**
     * Applies the same rules as updateCurrentCallerInfo without the prefix, but a failed number
     * parse is logged before falling back to the raw ID with a leading " +".
     */
    public String getCurrentCallerName() {
        String currentName = "";
        CallManager callManager = new CallManager(context);
        int currentCallerIdMode = callManager.getCurrentCallerMode();
        String callerId = callManager.getCurrentCallerId();
        String callerIso = callManager.getCurrentCallerIso();
        if (NetUtils.isNetworkAvailable(context)) {
            if (currentCallerIdMode == CallManager.CALLER_MODE_DEFAULT) {
                currentName = context.getString(R.string.call_item_default);
            } else if (currentCallerIdMode == CallManager.CALLER_MODE_NOT_SEND) {
                currentName = context.getString(R.string.call_item_not_send);
            } else if (currentCallerIdMode == CallManager.CALLER_MODE_SIM) {
                currentName = context.getString(R.string.call_item_sim);
            } else {
                if (currentCallerIdMode == CallManager.CALLER_MODE_ALWAYS) {
                    try {
                        Phonenumber.PhoneNumber phone = PhoneNumberUtil.getInstance().parse(callerId, IsoUtils.iso3ToIso2(callerIso));
                        PhoneNumberUtil.getInstance().format(phone, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
                        callerId = "(+" + phone.getCountryCode() + ") " + phone.getNationalNumber();
                    } catch (Exception e) {
                        // If I can't format the number as supposed just add "+" before caller id
                        Logger.d(TAG + ": getCurrentCallerName with PhoneNumber failed: " + e.getMessage());
                        callerId = " +" + callerId;
                    }

                    String savedCallerIdName = PreferencesManager.getInstance(context).getString("PREFS_CURRENT_CALLER_ID_NAME");
                    if (savedCallerIdName != null && !savedCallerIdName.equals("") && !savedCallerIdName.contains("null"))
                        currentName = savedCallerIdName;
                    else
                        currentName = callerId;
                }
            }
        } else {
            currentName = getCliModeText();
        }
        return currentName;
    }

}
