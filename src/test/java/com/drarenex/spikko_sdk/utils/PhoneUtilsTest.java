/*
 * Tests three PhoneUtils jobs under Robolectric. It splits a number into country code and national
 * part. It picks a region from a number whose code several regions share. It formats numbers for
 * the server, where a number without an international prefix takes the country stored under
 * PREFS_GPS_ISO2 in preferences.
 */
package com.drarenex.spikko_sdk.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import com.drarenex.spikko_sdk.api.PreferencesManager;
import com.drarenex.spikko_sdk.api.models.PhoneStruct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/** Number parsing: the country of a number and the form sent to the server. */
@RunWith(RobolectricTestRunner.class)
public class PhoneUtilsTest {

    @Test
    public void parseNumberSplitsCodeAndNationalNumber() {
        // Read as GB, the trunk 0 is dropped, giving national 7911123456, and the original becomes
        // 44 followed by it.
        PhoneStruct phone = PhoneUtils.parseNumber("GB", "07911 123456");
        assertEquals("44", phone.getCode());
        assertEquals("7911123456", phone.getPhone());
        assertEquals("447911123456", phone.getOriginalPhone());
        // an Indian mobile whose national number starts with 91, India's code
        assertEquals("919123456789", PhoneUtils.parseNumber("IN", "+91 91234 56789").getOriginalPhone());
    }

    @Test
    public void detectIso2PicksTheMainRegionOfASharedCode() {
        // Regions that share a code are told apart by the digits that follow it: 416 gives CA, 876
        // JM, 701 KZ and 1624 IM, while 212, 916 and 7911 give US, RU and GB; a leading 00 works
        // like +.
        assertEquals("RU", PhoneUtils.detectIso2FromPhone("+79161234567"));
        assertEquals("CA", PhoneUtils.detectIso2FromPhone("+14165550100"));
        assertEquals("US", PhoneUtils.detectIso2FromPhone("+12125550100"));
        assertEquals("JM", PhoneUtils.detectIso2FromPhone("+18765550100"));
        assertEquals("GB", PhoneUtils.detectIso2FromPhone("00447911123456"));
        assertEquals("KZ", PhoneUtils.detectIso2FromPhone("+77012345678"));
        assertEquals("IM", PhoneUtils.detectIso2FromPhone("+441624123456"));
    }

    @Test
    public void serverFormatAddsTheCurrentCountryToLocalNumbers() throws Exception {
        // Clears the preferences singleton so that getInstance(context) builds one on this test's
        // application before the ISO2 is saved.
        Field instance = PreferencesManager.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
        Context context = ApplicationProvider.getApplicationContext();
        PreferencesManager.getInstance(context).save("PREFS_GPS_ISO2", "IL");

        assertEquals("447911123456", PhoneUtils.getServerFormattedNumber(context, "+44 (7911) 123-456"));
        // With no international prefix, IL's 972 replaces the trunk 0: 054-1234567 becomes
        // 972541234567.
        assertEquals("972541234567", PhoneUtils.getServerFormattedNumber(context, "054-1234567"));
        assertEquals("447911123456", PhoneUtils.getServerFormattedNumber(context, "00447911123456"));
        PreferencesManager.getInstance().save("PREFS_GPS_ISO2", "RU");
        // With RU stored, the trunk 8 is dropped and 7 is put in front.
        assertEquals("79161234567", PhoneUtils.getServerFormattedNumber(context, "8 916 123 45 67"));
    }
}
