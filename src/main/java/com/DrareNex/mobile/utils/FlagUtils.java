/*
 * Chooses a flag drawable for a country code or for the current caller mode. Mode icons take
 * priority over the given name. Country codes resolve to drawables named after the lower-cased
 * code.
 */
package com.DrareNex.mobile.utils;

import android.content.Context;

import com.DrareNex.mobile.R;
import com.drarenex.spikko_sdk.CallManager;
import com.drarenex.spikko_sdk.utils.PhoneUtils;

public class FlagUtils {

    public static int getFlagByCountryName(Context context, String name) {
        if (context == null || name == null)
            return R.drawable.unknown_flag;

        // "FRA" looks up drawable/fra. getIdentifier returns 0 when no such drawable exists.
        return context.getResources().getIdentifier("drawable/" + name.toLowerCase(), null, context.getPackageName());
    }

    public static int getFlagByMode(Context context, String name) {
        int mode = new CallManager(context).getCurrentCallerMode();
        //Auto selection mode
        if (mode == CallManager.CALLER_MODE_DEFAULT) {
            return R.drawable.icon_auto_selection;
        }
        //Don't send caller id mode
        if (mode == CallManager.CALLER_MODE_NOT_SEND) {
            return R.drawable.icon_donotsendcaller_id;
        }
        //Personalized mode
        if (mode == CallManager.CALLER_MODE_SIM) {
            String iso3 = PhoneUtils.getCountryISO3(context);
            // In SIM mode the name argument is ignored and the device's own ISO3 code is used. An
            // empty code falls back to the unknown flag.
            return iso3.isEmpty() ? R.drawable.unknown_flag : getFlagByCountryName(context, iso3);
        }
        // The name is used only when the mode is none of the three handled above.
        return getFlagByCountryName(context, name);

    }
}
