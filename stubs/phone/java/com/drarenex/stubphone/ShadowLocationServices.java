/*
 * Stand-in for Google Play services' fused location provider, part of the phone in stubs/phone: Play services are
 * not on the phone, so LocationServices hands the app a client whose last location is the one that the phone's
 * "location" step set (none before it). Its other calls fail, as they do without Play services. Not part of the app.
 */
package com.drarenex.stubphone;

import android.app.Activity;
import android.content.Context;
import android.location.Location;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Proxy;

@Implements(LocationServices.class)
public class ShadowLocationServices {
    static Location location;

    @Implementation
    protected static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return (FusedLocationProviderClient) Proxy.newProxyInstance(FusedLocationProviderClient.class.getClassLoader(),
                new Class<?>[]{FusedLocationProviderClient.class}, (client, method, args) -> method.getName().equals("getLastLocation")
                        ? Tasks.forResult(location) : Tasks.forException(new ApiException(new Status(CommonStatusCodes.API_NOT_CONNECTED))));
    }

    @Implementation
    protected static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return getFusedLocationProviderClient((Context) activity);
    }
}
