package com.DrareNex.mobile.numbers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.view.View;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.DrareNex.mobile.AppHarness;
import com.DrareNex.mobile.R;
import com.DrareNex.mobile.activities.MainActivity;
import com.DrareNex.mobile.activities.ManageNumbersActivity;
import com.DrareNex.mobile.activities.SplashActivity;
import com.DrareNex.mobile.fragments.RecordBottomSheetFragment;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;

import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** What the number-management tests share: Dana's way to the screens, and a look at the server's state. */
final class Numbers {
    static final String LINE1 = "P-100101-1";
    static final String LINE2 = "P-100101-2";
    /** The screen's lifecycle, which the device drives while another screen is in front. */
    static ActivityController<ManageNumbersActivity> controller;

    private Numbers() {
    }

    /** Dana, logged in, opens the app, taps the menu tab and then "Manage numbers". */
    static ManageNumbersActivity open(Context app) {
        AppHarness.loggedInAs("dana.levi@example.com", "dana1234");
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        Intent[] next = new Intent[1];
        assertTrue(AppHarness.runUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null, 10000));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        AppHarness.run(200);
        main.findViewById(R.id.FN_menu_txv).performClick();
        AppHarness.run(100);
        main.findViewById(R.id.FM_manage_numbers_txv).performClick();
        Intent manage = shadowOf(main).getNextStartedActivity();
        assertEquals(ManageNumbersActivity.class.getName(), manage.getComponent().getClassName());
        controller = Robolectric.buildActivity(ManageNumbersActivity.class, manage).setup();
        AppHarness.run(200);
        return controller.get();
    }

    /** Taps the line at the position in the list; the line's screen shows once the server has answered. */
    static ManageNumbersActivity openLine(Context app, int position) {
        ManageNumbersActivity activity = open(app);
        RecyclerView list = activity.findViewById(R.id.FMN_number_list);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        assertTrue(AppHarness.runUntil(() -> activity.findViewById(R.id.FMNS_main_view).isShown(), 5000));
        return activity;
    }

    static Fragment shown(ManageNumbersActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.AMN_container);
    }

    /** Records a greeting as recordClip does, then uploads it. Returns the recorder sheet. */
    static RecordBottomSheetFragment record(ManageNumbersActivity activity, int recordButton) {
        RecordBottomSheetFragment sheet = recordClip(activity, recordButton);
        sheet.requireView().findViewById(R.id.FRB_upload_imb).performClick();
        return sheet;
    }

    /**
     * Taps the record button of a greeting, allows the microphone, records for half a second and stops.
     * Returns the recorder sheet.
     */
    static RecordBottomSheetFragment recordClip(ManageNumbersActivity activity, int recordButton) {
        activity.findViewById(recordButton).performClick();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.RECORD_AUDIO, asked[0]);
        shadowOf(activity.getApplication()).grantPermissions(asked);
        activity.onRequestPermissionsResult(200, asked, new int[asked.length]); // all PERMISSION_GRANTED
        AppHarness.run(200);
        RecordBottomSheetFragment sheet = (RecordBottomSheetFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof RecordBottomSheetFragment).findFirst().get();
        View view = sheet.requireView();
        view.findViewById(R.id.FRB_record_play_imb).performClick();
        AppHarness.run(500);
        view.findViewById(R.id.FRB_record_play_imb).performClick();
        assertTrue(view.findViewById(R.id.FRB_upload_imb).isShown());
        return sheet;
    }

    /** The line as the server now holds it (auto attendant and extensions left out, as the server does). */
    static JsonObject line(String packageId) {
        for (JsonElement p : call("GET", "Account/GetUserByUsername/dana.levi@example.com", null)
                .getAsJsonObject().getAsJsonArray("Packages")) {
            if (p.getAsJsonObject().get("PackageRegistrationID").getAsString().equals(packageId)) return p.getAsJsonObject();
        }
        throw new AssertionError(packageId);
    }

    static JsonElement call(String method, String path, String json) {
        Request request = new Request.Builder().url("http://127.0.0.1:" + AppHarness.server.port() + "/api/" + path)
                .header("Authorization", Credentials.basic("dana.levi@example.com", "dana1234"))
                .method(method, json == null ? null : RequestBody.create(json, MediaType.get("application/json")))
                .build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return JsonParser.parseString(response.body().string());
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
