/*
 * Shows a support screen of device and account details, each row built from a label string
 * followed by a value, with buttons to send logs or close. All rows are filled once in onCreate
 * from the access number given to the constructor and from the network, roaming, preference,
 * language and SIM helpers, so the values reflect the moment the dialog was created. Send logs
 * calls SupportDebugInfoDialogListener.onSendLogsClick, and both buttons then close the dialog
 * through Utils.dismissWithDelay.
 */
package com.DrareNex.mobile.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.DrareNex.mobile.R;
import com.DrareNex.mobile.utils.ColorUtils;
import com.DrareNex.mobile.utils.LanguageHelper;
import com.DrareNex.mobile.utils.Utils;
import com.drarenex.spikko_sdk.AuthNumberManager;
import com.drarenex.spikko_sdk.NetUtils;
import com.drarenex.spikko_sdk.SpikkoUtils;
import com.drarenex.spikko_sdk.api.PreferencesManager;
import com.drarenex.spikko_sdk.utils.PhoneUtils;

public class SupportDebugInfoDialog extends Dialog implements View.OnClickListener {

    public interface SupportDebugInfoDialogListener {
        void onSendLogsClick();
    }

    private SupportDebugInfoDialogListener mListener;
    private String mCurrentAccessNumber;

    public SupportDebugInfoDialog(Context context, String currentAccessNumber, SupportDebugInfoDialogListener listener) {
        super(context);

        mCurrentAccessNumber = currentAccessNumber;
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_support_debug_info);

        initDialog();
    }

    private void initDialog() {
        // Only the background is styled here; unlike the other dialogs, the window's gravity and
        // layout size are left as they are.
        if (getWindow() != null)
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        findViewById(R.id.DSDI_send_logs_btn).setOnClickListener(this);
        findViewById(R.id.DSDI_cancel_btn).setOnClickListener(this);

        ColorUtils.getInstance().changeTextColor((AppCompatButton) findViewById(R.id.DSDI_cancel_btn));
        ColorUtils.getInstance().changeTint((AppCompatButton) findViewById(R.id.DSDI_send_logs_btn));

        setText(
                R.id.DSDI_current_access_number_txv,
                R.string.current_access_number,
                mCurrentAccessNumber);
        setText(
                R.id.DSDI_internet_connection_is_on_txv,
                R.string.internet_connection_is_on,
                NetUtils.isNetworkAvailable(getContext()) ? getContext().getString(R.string.yes): getContext().getString(R.string.no));
        // This yes/no comes from a stored preference flag, not from a live check like the network
        // and roaming rows.
        setText(
                R.id.DSDI_location_services_are_on_txv,
                R.string.location_services_are_on,
                PreferencesManager.getInstance().getBoolean("LOCATION_PERMISSION_GRANTED") ? getContext().getString(R.string.yes): getContext().getString(R.string.no));
        setText(
                R.id.DSDI_sim_language_txv,
                R.string.sim_language,
                LanguageHelper.getDefaultLanguage().getLanguage());
        // The coordinates are the last ones saved in preferences, not a fresh fix.
        setText(
                R.id.DSDI_current_location_txv,
                R.string.current_location,
                getCurrentLocation());
        setText(
                R.id.DSDI_roaming_is_on_txv,
                R.string.roaming_is_on,
                PhoneUtils.isRoaming(getContext()) ? getContext().getString(R.string.yes): getContext().getString(R.string.no));
        setText(
                R.id.DSDI_sim_country_txv,
                R.string.sim_country,
                SpikkoUtils.getPlainCountry(PhoneUtils.getCountryISO(getContext())));
        setText(
                R.id.DSDI_sim_number_txv,
                R.string.sim_number,
                AuthNumberManager.getAuthNumber());
    }

    private String getCurrentLocation() {
        // Each missing coordinate falls back to "0"; for example, a saved latitude of "51.5" with
        // no longitude gives "51.5, 0", and nothing saved gives "0, 0".
        return
                PreferencesManager.getInstance().getStringWithDefault("PREFS_LAST_GPS_LAT", "0")
                        + ", "
                        + PreferencesManager.getInstance().getStringWithDefault("PREFS_LAST_GPS_LON", "0");
    }

    private void setText(int resId, int res, String toSet) {
        // The value is appended right after the label with no separator, so any colon or space has
        // to be part of the label string.
        String txt = getContext().getString(res) + toSet;
        ((AppCompatTextView)findViewById(resId)).setText(txt);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.DSDI_send_logs_btn:
                sendLogs();

                // onSendLogsClick runs while the dialog is still on screen, since the delayed
                // dismiss is requested only afterwards with 150 passed to Utils.dismissWithDelay.
                Utils.dismissWithDelay(this, 150);
                break;
            case R.id.DSDI_cancel_btn:
                Utils.dismissWithDelay(this, 150);
                break;
        }
    }

    private void sendLogs() {
        mListener.onSendLogsClick();
    }
}
