/*
 * A Retrofit interface that declares the SDK's HTTP endpoints; each method returns a Call that the
 * caller must execute or enqueue. Every path begins with "/", so it resolves against the host of
 * the base URL Retrofit is built with, and any path on that base URL is dropped. Apart from
 * getUserSession and startSession, every method takes the token argument and sends it unchanged as
 * the Authorization header. Body objects are serialized by the converter Retrofit is configured
 * with, and Call<Void> methods discard the response body, so only the HTTP status tells success.
 */
package com.drarenex.spikko_sdk.api;

import com.drarenex.spikko_sdk.api.models.AccessCountry;
import com.drarenex.spikko_sdk.api.models.AccountCallerIdDefualt;
import com.drarenex.spikko_sdk.api.models.AppVisualization;
import com.drarenex.spikko_sdk.api.models.CallLog;
import com.drarenex.spikko_sdk.api.models.CallerIdRequest;
import com.drarenex.spikko_sdk.api.models.DeleteCallLogs;
import com.drarenex.spikko_sdk.api.models.FeatureResponse;
import com.drarenex.spikko_sdk.api.models.FileUploadResponse;
import com.drarenex.spikko_sdk.api.models.GetExtensionsRequest;
import com.drarenex.spikko_sdk.api.models.GetExtensionsResponse;
import com.drarenex.spikko_sdk.api.models.Ip2LocatiobResponse;
import com.drarenex.spikko_sdk.api.models.OutCallerInfo;
import com.drarenex.spikko_sdk.api.models.PricePrefix;
import com.drarenex.spikko_sdk.api.models.SMSMessage;
import com.drarenex.spikko_sdk.api.models.SendSMSRequest;
import com.drarenex.spikko_sdk.api.models.SetUserHomeCountry;
import com.drarenex.spikko_sdk.api.models.SetUserShortDialingOptions;
import com.drarenex.spikko_sdk.api.models.SupportedDest;
import com.drarenex.spikko_sdk.api.models.UpdateFeatureRequest;
import com.drarenex.spikko_sdk.api.models.UpdatePackageRequest;
import com.drarenex.spikko_sdk.api.models.UpdateTokenRequest;
import com.drarenex.spikko_sdk.api.models.UpdateUserDetails;
import com.drarenex.spikko_sdk.api.models.UpdateUserEmail;
import com.drarenex.spikko_sdk.api.models.UpdateUserName;
import com.drarenex.spikko_sdk.api.models.UpdateUserPassword;
import com.drarenex.spikko_sdk.api.models.UserLogRequest;
import com.drarenex.spikko_sdk.api.models.VoiceMailOptions;
import com.drarenex.spikko_sdk.api.models.dtmf.DTMFRequest;
import com.drarenex.spikko_sdk.api.models.dtmf.DTMFResponse;
import com.drarenex.spikko_sdk.api.models.login.LoginRequest;
import com.drarenex.spikko_sdk.api.models.login.LoginResponse;
import com.drarenex.spikko_sdk.api.models.start_session.StartSessionRequest;
import com.drarenex.spikko_sdk.api.models.start_session.StartSessionResponse;
import com.drarenex.spikko_sdk.api.models.user.AuthNumber;
import com.drarenex.spikko_sdk.api.models.user.AvailableCallerId;
import com.drarenex.spikko_sdk.api.models.user.CustomAccessNumber;
import com.drarenex.spikko_sdk.api.models.user.CustomAccessNumberRequest;
import com.drarenex.spikko_sdk.api.models.user.DeviceTypeId;
import com.drarenex.spikko_sdk.api.models.user.InsertExtensionRequest;
import com.drarenex.spikko_sdk.api.models.user.UpdateExtensionRequest;
import com.drarenex.spikko_sdk.api.models.user.UserInfo;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;

public interface ServiceRequests {

    static final String accept = "Accept: application/json";

    /**
     * Sends no Authorization header; this and startSession are the only such calls.
     */
    @POST("/api/Provisioning/Login")
    Call<LoginResponse> getUserSession(@Body LoginRequest loginRequest);

    @POST("/api/Provisioning/StartSession")
    Call<StartSessionResponse> startSession(@Body StartSessionRequest startSessionRequest);

    /**
     * Posts to the "_V2" path and adds the Accept header alongside the token.
     */
    @Headers(accept)
    @POST("/api/Call/InitiateOutgoingCallRequest_V2")
    Call<DTMFResponse> InitiateOutgoingCallRequest(@Header("Authorization") String token, @Body DTMFRequest loginRequest);

    @Headers(accept)
    @POST("/api/Users/UpdateDeviceToken")
    Call<Void> updateDeviceToken(@Header("Authorization") String token, @Body UpdateTokenRequest updateTokenRequest);

    @Multipart
    @POST("/api/Feature/{destination}")
    Call<FileUploadResponse> uploadAudioRecord(@Header("Authorization") String token,
                                               @Path("destination") String destination,
                                               @Part("did") RequestBody did,
                                               @Part("packageregistrationid") RequestBody packageRegistrationId,
                                               @Part MultipartBody.Part file);

    /**
     * Retrofit URL-encodes the userName before it goes into the path.
     */
    @GET("/api/Utils/GetApplicationVisuals/{userName}")
    Call<AppVisualization> getApplicationVisualization(@Header("Authorization") String token,
                                                       @Path("userName") String userName);

    @POST("/api/Feature/InsertExtension")
    Call<Void> insertExtension(@Header("Authorization") String token, @Body InsertExtensionRequest request);

    @POST("/api/Feature/GetExtensions")
    Call<List<GetExtensionsResponse>> getExtensions(@Header("Authorization") String token, @Body GetExtensionsRequest request);

    /**
     * Parameters bind to path placeholders by annotation, not by Java name, so the argument named
     * destination fills {packageId}.
     */
    @GET("/api/Feature/GetFeature/{packageId}/{feature}")
    Call<FeatureResponse> getFeature(@Header("Authorization") String token,
                                     @Path("packageId") String destination,
                                     @Path("feature") String feature);

    /**
     * The path ends with "/" and the body is sent alongside both path values.
     */
    @POST("/api/Feature/SetFeatureOptions/{packageId}/{feature}/")
    Call<Void> setFeatureOptions(@Header("Authorization") String token,
                                 @Body UpdateFeatureRequest featureRequest,
                                 @Path("packageId") String packageId,
                                 @Path("feature") String feature);

    @POST("/api/Feature/SetVoiceMailOptions")
    Call<Void> setVoiceMailOptions(@Header("Authorization") String token,
                                   @Body VoiceMailOptions voiceMailOptions);

    @POST("/api/Feature/UpdateExtension")
    Call<Void> updateExtension(@Header("Authorization") String token,
                               @Body UpdateExtensionRequest updateExtensionRequest);

    @GET("/api/Utils/GetSMSPriceByPrefix/{prefix}")
    Call<PricePrefix> getSMSPrice(@Header("Authorization") String token, @Path("prefix") String prefix);

    /**
     * The last path segment is the fixed literal "true"; only accountId varies.
     */
    @GET("/api/Account/GetAvailableCLIToSend_Balance/{accountId}/true")
    Call<ArrayList<AvailableCallerId>> getUserLines(@Header("Authorization") String token, @Path("accountId") String accountId);

    @GET("/api/Utils/GetAuthorizedCLIs")
    Call<List<AuthNumber>> getAuthorizedCLIs(@Header("Authorization") String token);

    /**
     * The URL order is phoneNumber, accountId, startDate, which differs from the parameter order;
     * values bind by annotation name. For example, phoneNumber "555", accountId "A1" and startDate
     * "S" give "/api/SMS/GetSMSMessages/555/A1/S/0".
     */
    @GET("/api/SMS/GetSMSMessages/{phoneNumber}/{accountId}/{startDate}/0")
    Call<List<SMSMessage>> getSMSMessages(@Header("Authorization") String token,
                                          @Path("accountId") String accountId,
                                          @Path("phoneNumber") String phoneNumber,
                                          @Path("startDate") String startDate);

    /**
     * A GET with no body; the prefix is its only input.
     */
    @GET("/api/Call/ClearAuthenticatedCallerIdOverride/{prefix}")
    Call<Void> clearAuthCallerIdOverride(@Header("Authorization") String token, @Path("prefix") String prefix);

    @POST("/api/Account/SetUserHomeCountry/")
    Call<Void> setUserHomeCountry(@Header("Authorization") String token, @Body SetUserHomeCountry setUserHomeCountry);

    @GET("/api/Account/GetAccountCallerId/{accountId}")
    Call<AccountCallerIdDefualt> getAccountCallerId(@Header("Authorization") String token, @Path("accountId") String accountId);

    @POST("/api/Account/UpdateAccountCallerId/")
    Call<Void> updateAccountCallerId(@Header("Authorization") String token, @Body CallerIdRequest callerIdRequest);

    /**
     * Posts an object with no fields, since the request carries no data of its own.
     */
    @POST("/api/Utils/IP2Location")
    Call<Ip2LocatiobResponse> getLocationByIp(@Header("Authorization") String token, @Body EmptyRequest emptyRequest);

    @POST("/api/Utils/ApplicationUserLog")
    Call<Void> sendUserLog(@Header("Authorization") String token, @Body UserLogRequest userLogRequest);

    /**
     * The phone number goes in the URL path, not in a body.
     */
    @GET("/api/Utils/SendSMSAuthorization/{phone}")
    Call<Void> getVerificationCodeAuth(@Header("Authorization") String token, @Path("phone") String phone);

    /**
     * Both the phone number and the SMS code are path segments, URL-encoded by Retrofit.
     */
    @GET("/api/Utils/AuothorizeSMSCode/{phone}/{smsCode}")
    Call<Void> verifyCodeAuth(@Header("Authorization") String token, @Path("phone") String phone, @Path("smsCode") String smsCode);

    @GET("/api/Utils/GetSupportedDestinations/")
    Call<List<SupportedDest>> getSupportedDestinations(@Header("Authorization") String token);

    @GET("/api/Call/IncomingCallInquiry/{encodedAccountId}/{encodedPhoneNumber}")
    Call<OutCallerInfo> getIncomingCallInfo(@Header("Authorization") String token,
                                            @Path("encodedAccountId") String encodedAccountId,
                                            @Path("encodedPhoneNumber") String encodedPhoneNumber);

    @POST("/api/Call/GetAuthenticatedCallerId")
    Call<AuthNumber> getAuthCallerId(@Header("Authorization") String token,
                                     @Body DeviceTypeId deviceTypeId);

    @POST("/api/Account/RemoveCallsFromUserHistory")
    Call<Void> removeCallsFromUserHistory(@Header("Authorization") String token, @Body DeleteCallLogs deleteCallLogs);

    /**
     * Hits the same endpoint as setUserShortDialingOptions (without the trailing slash) but with a
     * DTMFRequest body.
     */
    @POST("/api/Account/SetUserShortDialingOptions")
    Call<Void> updateUserShortDialingOptions(@Header("Authorization") String token, @Body DTMFRequest dtmfRequest);

    /**
     * Same endpoint as updateUserShortDialingOptions, with a trailing slash and a
     * SetUserShortDialingOptions body.
     */
    @POST("/api/Account/SetUserShortDialingOptions/")
    Call<Void> setUserShortDialingOptions(@Header("Authorization") String token, @Body SetUserShortDialingOptions setUserShortDialingOptions);

    /**
     * Unlike most POSTs here, it returns a parsed CustomAccessNumber rather than Void.
     */
    @POST("/api/Account/SetAccountCustomAccessNumber/")
    Call<CustomAccessNumber> setAccountAccessNumber(@Header("Authorization") String token, @Body CustomAccessNumberRequest customAccessNumber);

    /**
     * Returns an ArrayList, so the converter builds a mutable list of AccessCountry.
     */
    @GET("/api/Utils/GetAccessNumberForRegion/{accessCountry}")
    Call<ArrayList<AccessCountry>> getAccessNumberForRegion(@Header("Authorization") String token, @Path("accessCountry") String region);

    /**
     * Shares the UpdatePackageRequest body type with updateLineName; only the path differs.
     */
    @POST("/api/Package/SetDivertNumber/")
    Call<Void> updateDivertNumber(@Header("Authorization") String token, @Body UpdatePackageRequest divertNumber);

    @POST("/api/Package/PostLineName/")
    Call<Void> updateLineName(@Header("Authorization") String token, @Body UpdatePackageRequest updatePackageRequest);

    /**
     * The int page is turned into text in the path. For example, accountId "A1" and page 2 give
     * "/api/Account/GetCallsForUser/A1/2".
     */
    @GET("/api/Account/GetCallsForUser/{accountId}/{page}")
    Call<List<CallLog>> getCallsForUser(@Header("Authorization") String token,
                                        @Path("accountId") String accountId,
                                        @Path("page") int page);

    /**
     * The body is converted into one UserInfo object.
     */
    @GET("/api/Account/GetUserByUsername/{userName}")
    Call<UserInfo> getUserByUserName(@Header("Authorization") String token,
                                     @Path("userName") String userName);

    @POST("/api/Provisioning/UpdateUserDetails")
    Call<Void> updateUserDetails(@Header("Authorization") String token,
                                 @Body UpdateUserDetails updateUserDetails);

    /**
     * The boolean goes into the path as "true" or "false". For example, true and packageId "P7"
     * give "/api/Feature/EnableAAM/true/P7".
     */
    @GET("/api/Feature/EnableAAM/{enabled}/{packageId}")
    Call<Void> setAutoAttendantOption(@Header("Authorization") String token,
                                      @Path("enabled") boolean enabled,
                                      @Path("packageId") String packageId);

    /**
     * Builds its path the same way as setAutoAttendantOption, under EnableVMG.
     */
    @GET("/api/Feature/EnableVMG/{enabled}/{packageId}")
    Call<Void> enableVoiceMailGreeting(@Header("Authorization") String token,
                                       @Path("enabled") boolean enabled,
                                       @Path("packageId") String packageId);

    /**
     * Returns Void, so a change counts as accepted on a successful HTTP status alone.
     */
    @POST("/api/Users/UpdateUserPassword/")
    Call<Void> updateUserPassword(@Header("Authorization") String token,
                                  @Body UpdateUserPassword updateUserPassword);

    @POST("/api/Users/UpdateUserEmail/")
    Call<Void> updateUserEmail(@Header("Authorization") String token,
                               @Body UpdateUserEmail updateUserEmail);

    @POST("/api/Users/UpdateUserName/")
    Call<Void> updateUserName(@Header("Authorization") String token,
                              @Body UpdateUserName updateUserName);

    /**
     * Returns Void; only the status code shows whether the message was accepted.
     */
    @POST("/api/SMS/SendSMS")
    Call<Void> sendSMS(@Header("Authorization") String token,
                       @Body SendSMSRequest sendSMSRequest);
}
