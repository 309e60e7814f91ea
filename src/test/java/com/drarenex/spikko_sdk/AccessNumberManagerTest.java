package com.drarenex.spikko_sdk;

import static org.junit.Assert.assertEquals;

import androidx.test.core.app.ApplicationProvider;

import com.drarenex.spikko_sdk.api.NetworkingConstants;
import com.drarenex.spikko_sdk.api.OnRequestManagerResponseListener;
import com.drarenex.spikko_sdk.api.PreferencesManager;
import com.drarenex.spikko_sdk.api.RequestsManager;
import com.drarenex.spikko_sdk.api.models.SpikkoError;
import com.drarenex.spikko_sdk.api.models.user.CustomAccessNumber;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;

/** The automatic access number after the app has sent its choice to the server. */
@RunWith(RobolectricTestRunner.class)
public class AccessNumberManagerTest {

    private final String baseUrl = NetworkingConstants.BASE_URL;

    @Before
    public void setUp() throws Exception {
        // the singletons keep what the previous test gave them
        reset(PreferencesManager.class);
        reset(RequestsManager.class);
        PreferencesManager.init(ApplicationProvider.getApplicationContext());
        // no server: the request fails on this machine, the values are saved before it goes out
        NetworkingConstants.BASE_URL = "http://127.0.0.1:9/";
    }

    @After
    public void tearDown() throws Exception {
        NetworkingConstants.BASE_URL = baseUrl;
        reset(RequestsManager.class);
    }

    private static void reset(Class<?> singleton) throws Exception {
        Field instance = singleton.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void sentNumberIsDialledNotTheConnectChoice() throws Exception {
        Api api = SpikkoUtils.getInstance().getApi();
        String[] failure = new String[1];
        OnRequestManagerResponseListener<CustomAccessNumber> listener = new OnRequestManagerResponseListener<CustomAccessNumber>() {
            @Override
            public void onRequestSucceed(CustomAccessNumber data) {
            }

            @Override
            public void onRequestFailed(SpikkoError error) {
                failure[0] = error.getDescription();
            }
        };
        // MainActivity sends the automatic number with the choice "0"
        api.updateAccessNumber("035550100", "0", listener);

        // no access number for the current country: the last one sent is used
        assertEquals("035550100", AccessNumberManager.getAutoAccessNumber(false, new ArrayList<>()));
        // the same number and choice again are not sent again
        api.updateAccessNumber("035550100", "0", listener);
        assertEquals("All is already saved", failure[0]);
    }
}
