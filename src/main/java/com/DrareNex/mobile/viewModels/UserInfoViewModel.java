/*
 * Loads the user's profile once per ViewModel and exposes it as LiveData. When the network is up
 * it fetches the profile from the API, post-processes it in parsData, caches it in the local
 * repository and posts it. When offline it posts the repository's cached copy instead. parsData
 * mutates the response in place: it keeps only DID packages and gives them a display number, syncs
 * the server-pushed auth number with AuthNumberManager, and saves home-country and access-number
 * preferences. It can also start follow-up requests that fetch a caller id and acknowledge the
 * remote auth number.
 */
package com.DrareNex.mobile.viewModels;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.DrareNex.mobile.Application;
import com.DrareNex.mobile.utils.LanguageHelper;
import com.drarenex.spikko_sdk.AuthNumberManager;
import com.drarenex.spikko_sdk.NetUtils;
import com.drarenex.spikko_sdk.SpikkoUtils;
import com.drarenex.spikko_sdk.api.OnRequestManagerResponseListener;
import com.drarenex.spikko_sdk.api.PreferencesManager;
import com.drarenex.spikko_sdk.api.models.SpikkoError;
import com.drarenex.spikko_sdk.api.models.user.AuthNumber;
import com.drarenex.spikko_sdk.api.models.user.AvailableCallerId;
import com.drarenex.spikko_sdk.api.models.user.PackagesItem;
import com.drarenex.spikko_sdk.api.models.user.ProductItem;
import com.drarenex.spikko_sdk.api.models.user.UserInfo;
import com.drarenex.spikko_sdk.room_database_components.user_info.UserInfoRepository;
import com.drarenex.spikko_sdk.utils.IsoUtils;
import com.drarenex.spikko_sdk.utils.logger.LoggerUtils;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.Locale;

public class UserInfoViewModel extends ViewModel {
    public static final String TAG = UserInfoViewModel.class.getSimpleName();
    /**
     * Null until the first getUserInfo call creates it, so getUserInfo must run before
     * refreshData, because loadUserInfo posts into this field.
     */
    private MutableLiveData<UserInfo> userInfoMutableLiveData = null;
    private MutableLiveData<AvailableCallerId> callerIdMutableLiveData = null;
    private MutableLiveData<SpikkoError> spikkoErrorMutableLiveData = new MutableLiveData<>();

    /**
     * Only the first call starts a load; later calls return the same LiveData without refetching,
     * and refreshData is the way to reload.
     */
    public LiveData<UserInfo> getUserInfo(Context ctx) {
        if (userInfoMutableLiveData == null) {
            userInfoMutableLiveData = new MutableLiveData<>();
            callerIdMutableLiveData = new MutableLiveData<>();
            loadUserInfo(ctx);
        }
        return userInfoMutableLiveData;
    }

    private void loadUserInfo(Context ctx) {
        // The application context is cast to the app's Application class, so the context must
        // belong to this app.
        UserInfoRepository repository = new UserInfoRepository((Application) ctx.getApplicationContext());
        boolean isNetWorkAvailable = NetUtils.isNetworkAvailable(ctx);
        LoggerUtils.logBeforeRequest("", TAG + ": GetUserByUserName", ctx);
        if (isNetWorkAvailable) {
            SpikkoUtils.getInstance().getApi().getUserInfo(new OnRequestManagerResponseListener<UserInfo>() {
                @Override
                public void onRequestSucceed(UserInfo response) {
                    // parsData edits the response in place before it is cached and posted, so both
                    // the repository and observers get the filtered package list and formatted
                    // numbers.
                    UserInfoViewModel.this.parsData(response);
                    repository.insertUserInfo(response);
                    userInfoMutableLiveData.postValue(response);
                }

                @Override
                public void onRequestFailed(SpikkoError error) {
                    // A failure only reaches the error LiveData; the user info LiveData keeps
                    // whatever value it had.
                    spikkoErrorMutableLiveData.postValue(error);
                }
            });
        } else {
            // Offline, observers get the copy stored by an earlier successful fetch through
            // insertUserInfo.
            userInfoMutableLiveData.postValue(repository.getUserInfo());
        }
    }


    private void parsData(UserInfo response) {
        ArrayList<PackagesItem> packagesToRemove = new ArrayList<>();
        for (PackagesItem item : response.getPackages()) {
            // Packages with a null or empty product list are kept; a package is dropped only when
            // its first product's type is not "DID", ignoring case. Removal waits until after the
            // loop because removing inside a for-each would throw ConcurrentModificationException.
            if (item.getProduct() != null && item.getProduct().size() > 0) {
                if (!item.getProduct().get(0).getProductType().equalsIgnoreCase("DID")) {
                    packagesToRemove.add(item);
                } else {
                    ProductItem productItem = item.getProduct().get(0);
                    String did = productItem.getDID();
                    String didLocationISO = productItem.getDIDLocationISO();
                    try {
                        // For example, a DID of 2125550100 parsed with region US gives country
                        // code 1 and national number 2125550100, so formattedDid becomes "+1
                        // 2125550100" with no digit grouping. If parsing throws, the error is
                        // logged and formattedDid stays unset.
                        Phonenumber.PhoneNumber pn = PhoneNumberUtil.getInstance().parse(did, IsoUtils.iso3ToIso2(didLocationISO));
                        PhoneNumberUtil.getInstance().format(pn,
                                PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
                        String formattedDid = "+" + pn.getCountryCode() + " " + pn.getNationalNumber();
                        productItem.setFormattedDid(formattedDid);
                    } catch (NumberParseException e) {
                        Logger.e(e, TAG);
                    }
                }
            }
        }

        response.getPackages().removeAll(packagesToRemove);

        //remote auth
        try {
            // A forced custom auth number is stored as the remote auth value, and otherwise that
            // value is cleared. Any exception here is logged and leaves the remote value as it
            // was.
            if (response.getCustomAuthNumber().isForced()) {
                AuthNumberManager.setAuthRemote(response.getCustomAuthNumber().getAuthNumber());
            } else {
                AuthNumberManager.setAuthRemote("");
            }
        } catch (Exception e) {
            Logger.e(e, TAG);
        }

        try {
            // The home country is used as an ISO2 code, and "0" clears both saved codes. A null or
            // empty value leaves both preferences untouched. For "DE" the Locale yields ISO3
            // "DEU". If getISO3Country throws for an unknown code, nothing is saved because the
            // ISO3 save comes first.
            final String iso2 = response.getHomeCountry();
            if (iso2 != null && !iso2.isEmpty()) {
                if (!iso2.equals("0")) {
                    Locale l = new Locale(LanguageHelper.getDefaultIsoLanguage(), iso2);
                    PreferencesManager.getInstance().save("PREFS_PROFILE_SELECTED_ISO3", l.getISO3Country());
                    PreferencesManager.getInstance().save("PREFS_PROFILE_SELECTED_ISO2", iso2);
                } else {
                    PreferencesManager.getInstance().save("PREFS_PROFILE_SELECTED_ISO3", "");
                    PreferencesManager.getInstance().save("PREFS_PROFILE_SELECTED_ISO2", "");
                }
            }
        } catch (Exception e) {
        }
        // Selection type 0 clears the last sent access number. This sits outside any try, so an
        // exception here leaves parsData and skips the caching and posting in onRequestSucceed.
        if (response.getCustomAccessNumber().getAccessNumberSelectionType() == 0) {
            PreferencesManager.getInstance().save("PREFS_LAST_SENT_ACCESS_NUMBER", "");
        }


        // Only a remote value longer than 6 characters triggers the caller-id request; a
        // 5-character value stays stored and is not acted on.
        if (AuthNumberManager.getAuthRemote() != null && !AuthNumberManager.getAuthRemote().isEmpty() && AuthNumberManager.getAuthRemote().length() > 6) {
            handleRemoteAuthNumber();
        }

        // A forced but empty number resets the local auth number. The remote value was just set to
        // that empty number, so the acknowledgement sends an empty string and then clears the
        // remote value whether the request succeeds or fails.
        if (response.getCustomAuthNumber().isForced() && response.getCustomAuthNumber().getAuthNumber().isEmpty()) {
            AuthNumberManager.resetAuthNumber("forced from server ", () -> SpikkoUtils.getInstance().getApi().ackRemoteAuth(AuthNumberManager.getAuthRemote(),
                    new OnRequestManagerResponseListener<Void>() {
                        @Override
                        public void onRequestSucceed(Void response) {
                            AuthNumberManager.setAuthRemote("");
                        }

                        @Override
                        public void onRequestFailed(SpikkoError error) {
                            AuthNumberManager.setAuthRemote("");
                        }
                    }));
        }
    }

    /**
     * The remote number becomes the auth number only when the server returns a non-empty ISO3, and
     * it is then acknowledged. The remote value is cleared after the acknowledgement, whatever its
     * outcome, and after a failed caller-id request. An empty ISO3 leaves it set.
     */
    private void handleRemoteAuthNumber() {
        SpikkoUtils.getInstance().getApi().getAuthCallerId(true, new OnRequestManagerResponseListener<AuthNumber>() {
            @Override
            public void onRequestSucceed(AuthNumber response) {
                if (response.getIso3() != null && !response.getIso3().isEmpty()) {
                    AuthNumberManager.setAuthNumber(response.getIso3(), AuthNumberManager.getAuthRemote(), false, false, true);
                    SpikkoUtils.getInstance().getApi().ackRemoteAuth(AuthNumberManager.getAuthRemote(), new OnRequestManagerResponseListener<Void>() {
                        @Override
                        public void onRequestSucceed(Void response) {
                            AuthNumberManager.setAuthRemote("");
                        }

                        @Override
                        public void onRequestFailed(SpikkoError error) {
                            AuthNumberManager.setAuthRemote("");
                        }
                    });
                }
            }

            @Override
            public void onRequestFailed(SpikkoError error) {
                AuthNumberManager.setAuthRemote("");
            }
        });
    }

    /**
     * Reloads whether or not the network is up and posts into the LiveData created by getUserInfo.
     */
    public void refreshData(Context ctx) {
        loadUserInfo(ctx);
    }
}
