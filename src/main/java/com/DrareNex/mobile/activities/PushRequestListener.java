/*
 * Callback for one push item that acts only once its data request succeeds. It routes by type,
 * ignoring case: "sms" goes to manageSMSReception, "chat" does nothing, and any other type shows
 * the generic push pop-up. A failure only logs the item's package registration id and sender.
 */
package com.DrareNex.mobile.activities;

import com.DrareNex.mobile.interfaces.RequestListener;
import com.drarenex.spikko_sdk.api.PreferencesManager;
import com.drarenex.spikko_sdk.api.models.PushItem;
import com.orhanobut.logger.Logger;

class PushRequestListener implements RequestListener {
    final MainActivity mainActivity;
    final String type;
    final PushItem item;

    PushRequestListener(final MainActivity mainActivity, final String type, final PushItem item) {
        this.mainActivity = mainActivity;
        this.type = type;
        this.item = item;
    }

    @Override
    public void onSuccess(Object data) {
        PreferencesManager.getInstance().getBoolean("PREFS_APP_IS_LAUNCHED");
        // The comparison ignores case, so "SMS" and "Sms" both take the SMS path; type must be
        // non-null.
        if (type.equalsIgnoreCase("sms")) {
            mainActivity.manageSMSReception(item);
        } else if (!type.equalsIgnoreCase("chat")) {
            mainActivity.showOtherPushPopUp(item);
        }
    }

    @Override
    public void onFailure() {
        Logger.e(MainActivity.TAG, ".initFirebase(): getSMS() failed for item: packageRegistrationId = " +
                item.getPackageRegistrationId() + ", from = " + item.getSmsFrom());
    }
}
