package com.drarenex.spikko_sdk;

import android.content.Context;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class IoUtils {

    /**
     * A stable id of this app on this device: a name-based UUID of the device's ANDROID_ID and the
     * package name, the same on every call.
     */
    public static String generateDeviceID(Context context, String packageName) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String seed = (androidId == null ? "" : androidId) + ":" + packageName;
        return UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString();
    }
}
