/*
 * Shows the app's two informational dialogs about offline use and keeps a process-wide flag that
 * callers set and read to remember whether the offline dialog has been shown; nothing in this
 * class sets the flag itself.
 */
package com.DrareNex.mobile.utils;

import android.content.Context;

import com.DrareNex.mobile.R;
import com.DrareNex.mobile.dialogs.InfoDialog;

public class OfflineUtils {
    private static boolean offlineDialogShown;

    public static void showOfflineDialog(Context context) {
        // The empty callback means closing the dialog triggers no further action.
        new InfoDialog(context, context.getResources().getString(R.string.no_network_available), context.getResources().getString(R.string.no_internet_connection_detected), () -> {

        }).show();
    }

    public static void showAutoSelectionOnlyDialog(Context context, String offlineCaller) {
        new InfoDialog(context, context.getResources().getString(R.string.the_offline_default_caller_id) + offlineCaller, context.getResources().getString(R.string.you_can_choose_the_offline_caller_id), () -> {

        }).show();
    }

    public static void setOfflineDialogShown(boolean shown) {
        offlineDialogShown = shown;
    }

    public static boolean hasOfflineDialogShown() {
        return offlineDialogShown;
    }

}
