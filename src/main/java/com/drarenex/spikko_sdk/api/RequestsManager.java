/*
 * Wraps the SDK's server calls in one lazily created singleton. Each method turns its arguments or
 * a model into a Retrofit call, sends it asynchronously and reports back through a listener. Most
 * public methods follow the same path: get a service proxy from getRetrofitServiceRequests, log
 * the URL or body, enqueue the call, then pass a 2xx body to onRequestSucceed or turn an HTTP
 * error into an error object through the shared ErrorUtils, while transport failures get a fixed
 * description. The Retrofit instance, its timeout and the ErrorUtils are shared state, rebuilt
 * whenever a call asks for a different timeout. Methods that read BASIC_CREDENTIALS depend on an
 * earlier successful login, which is the only writer of that entry here; methods that take a
 * bearerToken get their credential from the caller instead.
 */
package com.drarenex.spikko_sdk.api;

import android.content.Context;
import android.util.Log;

import com.drarenex.spikko_sdk.Api;
import com.drarenex.spikko_sdk.AuthNumberManager;
import com.drarenex.spikko_sdk.ErrorUtils;
import com.drarenex.spikko_sdk.IoUtils;
import com.drarenex.spikko_sdk.api.models.AccessCountry;
import com.drarenex.spikko_sdk.api.models.AccountCallerIdDefualt;
import com.drarenex.spikko_sdk.api.models.AppVisualization;
import com.drarenex.spikko_sdk.api.models.CallLog;
import com.drarenex.spikko_sdk.api.models.CallerIdRequest;
import com.drarenex.spikko_sdk.api.models.DeleteCallLogs;
import com.drarenex.spikko_sdk.api.models.EnableVMG;
import com.drarenex.spikko_sdk.api.models.FeatureResponse;
import com.drarenex.spikko_sdk.api.models.FileUploadRequest;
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
import com.drarenex.spikko_sdk.api.models.SpikkoError;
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
import com.drarenex.spikko_sdk.api.models.user.Extension;
import com.drarenex.spikko_sdk.api.models.user.InsertExtensionRequest;
import com.drarenex.spikko_sdk.api.models.user.UpdateExtensionRequest;
import com.drarenex.spikko_sdk.api.models.user.UserInfo;
import com.drarenex.spikko_sdk.interfaces.OnCompletionListener;
import com.drarenex.spikko_sdk.utils.logger.LoggerUtils;
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;

import org.jetbrains.annotations.NotNull;

import java.io.File;
import java.io.IOException;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Credentials;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Keeps no per-request state. Each call gets its own anonymous Callback, and only the client
 * fields below live from one call to the next. Responses with a non-2xx status go through
 * mErrorUtils.parseError. Transport failures such as no connection or a timeout arrive in
 * onFailure, where the throwable is at most logged and is replaced by an error whose description
 * names the calling method. Retrofit on Android runs these callbacks on the main thread, so
 * listener code runs there too.
 */
public class RequestsManager {
	/**
	 * Used as the log tag for Log.e, and passed to LoggerUtils.throwExceptionIfNotLoggedIn by the
	 * methods that guard on stored credentials.
	 */
	public static final String TAG = "RequestsManager";
	/**
	 * Null until the first request. After that it is replaced each time a call needs a timeout
	 * other than mTimeout.
	 */
	private Retrofit mRetrofit;
	/**
	 * Replaced together with mRetrofit. Callbacks read this field when they run, not when the call
	 * is made, so a response to an older call is parsed with whichever instance is current at that
	 * moment.
	 */
	private ErrorUtils mErrorUtils;
	/**
	 * Timeout in seconds for both connect and read on the current client. Each request compares
	 * its own timeout with this value to decide whether to rebuild the client.
	 */
	private int mTimeout;
	/**
	 * The single shared instance, created by the first getInstance call.
	 */
	private static RequestsManager INSTANCE;

	/**
	 * Checks whether an outgoing SMS text fits in US-ASCII. sendSMS passes the answer to the
	 * request model and to getPriceMultiplier.
	 */
	private CharsetEncoder asciiEncoder = StandardCharsets.US_ASCII.newEncoder();

	/**
	 * Every call after the first returns the same object, so all callers share one client, one
	 * timeout setting and one error parser.
	 */
	public static RequestsManager getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new RequestsManager();
		}
		return INSTANCE;
	}

	/**
	 * Default used by most requests: 17 seconds for connect and read. A request in between that
	 * uses 50 or 2 seconds forces a rebuild, and the next default request rebuilds again.
	 */
	private ServiceRequests getRetrofitServiceRequests() {
		return getRetrofitServiceRequests(17);
	}

	/**
	 * Returns a new service proxy on every call. It builds a new client only when no client exists
	 * yet or timeOut differs from mTimeout. Example: getCallHistory (17), then deleteCallHistory
	 * (50), then sendSMS (17) builds three clients in a row, while two default calls in a row
	 * share one.
	 */
	private ServiceRequests getRetrofitServiceRequests(int timeOut) {
		// Rebuild the client whenever a different timeout is requested
		if (mRetrofit == null || timeOut != mTimeout) {
			// Stored before building, so the next request compares against the timeout of the
			// client that is about to exist.
			mTimeout = timeOut;

			// The same value sets both connect and read timeouts. The write timeout is not set
			// here.
			OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
			// The interceptor rebuilds each outgoing request from itself with
			// newBuilder().build(), adds no headers and passes it on unchanged.
			httpClient.connectTimeout(timeOut, TimeUnit.SECONDS).addInterceptor(new Interceptor() {
				@NotNull
				@Override
				public okhttp3.Response intercept(@NotNull Chain chain) throws IOException {

					Request request = chain.request()
							.newBuilder()
							.build();
					return chain.proceed(request);
				}
			}).readTimeout(timeOut, TimeUnit.SECONDS);

			// Gson turns request models into JSON bodies and JSON responses back into models.
			// Relative endpoint paths resolve against NetworkingConstants.BASE_URL.
			mRetrofit = new Retrofit.Builder()
					.addConverterFactory(GsonConverterFactory.create())
					.baseUrl(NetworkingConstants.BASE_URL)
					.client(httpClient.build())
					.build();

			// Recreated here so that it always wraps the current Retrofit instance rather than one
			// that has been replaced.
			mErrorUtils = new ErrorUtils(mRetrofit);
		}
		// Each public method uses the returned proxy once, to build a single Call.
		return mRetrofit.create(ServiceRequests.class);
	}

	/**
	 * Posts the user name and password. Only when the response is 2xx and has a body does it store
	 * a Basic credential and the login flag, and then it notifies the listener. loginType appears
	 * only in log messages. Several methods below read BASIC_CREDENTIALS from preferences, so they
	 * depend on this call having succeeded earlier.
	 */
	public void login(final String _userName, final String _password, String loginType, final OnRequestManagerResponseListener<LoginResponse> listener) {
		ServiceRequests service = getRetrofitServiceRequests();

		Call<LoginResponse> loginCall = service.getUserSession(new LoginRequest(_userName, _password));
		// request() exposes the built OkHttp request before the call is sent, so the full URL is
		// logged before the call is queued.
		Logger.d("Api: Request: " + loginType + "url: " + loginCall.request().url().toString());

		loginCall.enqueue(new Callback<LoginResponse>() {
			@Override
			public void onResponse(@NotNull Call<LoginResponse> call, @NotNull Response<LoginResponse> response) {
				// Success needs both a 2xx status and a parsed body. A 2xx with an empty body
				// falls to the else branch and goes through parseError like an HTTP error.
				if (response.isSuccessful() && response.body() != null) {
					Logger.d("Api: SignUp / Login " + loginType + "Request:  Response success");
					// Credentials.basic encodes user:password into a Basic authorization value.
					// Later requests send this stored value as basicCredentials. It is saved
					// before the listener runs, so code in onRequestSucceed already sees it.
					PreferencesManager.getInstance().save("BASIC_CREDENTIALS", Credentials.basic(_userName, _password));
					// Written only here in this class, and nothing in this class clears it.
					PreferencesManager.getInstance().save("PREF_IS_LOGIN", true);
					listener.onRequestSucceed(response.body());

				}
				else {
					SpikkoError error = mErrorUtils.parseError(response);
					Logger.d("Api: SignUp / Login " + loginType + "Request:  Response fail: " + error.getDescription());
					listener.onRequestFailed(error);
				}

			}

			@Override
			public void onFailure(@NotNull Call<LoginResponse> call, @NotNull Throwable t) {
				// Transport failure. The throwable's message goes only to the logs, and the
				// listener gets a fixed description with no detail about the cause.
				Logger.d("Api: SignUp / Login " + loginType + "Request:  Response fail: " + t.getMessage());
				Log.e(TAG, String.valueOf(t.getMessage()));
				SpikkoError error = new SpikkoError();
				error.setDescription("Error in RequestsManager.login()");
				listener.onRequestFailed(error);
			}
		});
	}

	/**
	 * Fetches call logs for an account page by page. pageCount is passed to the service unchanged.
	 * As in login, a 2xx without a body counts as a failure.
	 */
	public void getCallHistory(String basicCredentials, final String _accountID, final int pageCount, final OnRequestManagerResponseListener<List<CallLog>> listener) {
		ServiceRequests service = getRetrofitServiceRequests();
		Call<List<CallLog>> getCallsForUserCall = service.getCallsForUser(basicCredentials, _accountID, pageCount);
		Logger.d("Api: Request: GetCallsForUser; url: " + getCallsForUserCall.request().url().toString());

		getCallsForUserCall.enqueue(new Callback<List<CallLog>>() {
			@Override
			public void onResponse(@NotNull Call<List<CallLog>> call, @NotNull Response<List<CallLog>> response) {
				if (response.isSuccessful() && response.body() != null) {
					// Turns the whole returned page into JSON for the debug log on every success.
					Logger.d("Api: GetCallsForUser;  Response success: " + new Gson().toJson(response.body()));
					listener.onRequestSucceed(response.body());
				}
				else {
					SpikkoError error = mErrorUtils.parseError(response);
					LoggerUtils.logRequestNotSuccessful("GetCallsForUser; ", error.getDescription());
					listener.onRequestFailed(error);
				}
			}

			@Override
			public void onFailure(@NotNull Call<List<CallLog>> call, @NotNull Throwable t) {
				LoggerUtils.logRequestFailure("GetCallsForUser; ");
				SpikkoError error = new SpikkoError();
				error.setDescription("Error in RequestsManager.getCallHistory()");
				listener.onRequestFailed(error);
			}
		});
	}

	/**
	 * Deletes the call logs described by the request. It uses a 50 second timeout instead of the
	 * default, which rebuilds the shared client. Any 2xx counts as success, and the listener
	 * receives null because a Void response never has a body.
	 */
	public void deleteCallHistory(String basicCredentials, DeleteCallLogs request, final OnRequestManagerResponseListener<Void> listener) {
		ServiceRequests mRequests = getRetrofitServiceRequests(50);
		Call<Void> removeCallsFromUserHistoryCall = mRequests.removeCallsFromUserHistory(basicCredentials, request);
		Logger.d("Api: Request: RemoveCallsFromUserHistory; post: " + new Gson().toJson(request));

		removeCallsFromUserHistoryCall.enqueue(new Callback<Void>() {
			@Override
			public void onResponse(@NotNull Call<Void> call, @NotNull Response<Void> response) {
				// No body check here, unlike the list fetches: with the Void type, body() is
				// always null.
				if (response.isSuccessful()) {
					LoggerUtils.logRequestSuccess(new Gson().toJson(response.body()), "RemoveCallsFromUserHistory");
					listener.onRequestSucceed(response.body());

				}
				else {
					SpikkoError error = mErrorUtils.parseError(response);
					LoggerUtils.logRequestNotSuccessful("RemoveCallsFromUserHistory", error.getDescription());
					listener.onRequestFailed(error);
				}
			}

			@Override
			public void onFailure(@NotNull Call<Void> call, @NotNull Throwable t) {
				SpikkoError error = new SpikkoError();
				error.setDescription("Error in RequestsManager.deleteCallHistory()");
				Logger.d("Api: RemoveCallsFromUserHistory Response fail: (onFailure) " + error.getDescription());
				listener.onRequestFailed(error);
			}
		});
	}

	/**
	 * Registers the device's push token with the server. Credentials come from the stored Basic
	 * value. The request also carries a device ID computed from the context and the app's package
	 * name. The token is saved locally only after a 2xx, so a failed call leaves the previously
	 * stored token in place.
	 */
	public void updateDeviceToken(final Context context, String _accountID, final String _regId, String _appVersion, String _deviceType, String _language, final OnRequestManagerResponseListener<Void> listener) {
		// Reads whatever login saved. This method makes no check that a value exists.
		String basicCredentials = PreferencesManager.getInstance().getString("BASIC_CREDENTIALS");
		// Argument order differs from the method's own: the model's constructor takes device type
		// before app version, then language, then the generated device ID.
		UpdateTokenRequest request = new UpdateTokenRequest(_accountID, _regId, _deviceType, _appVersion, _language, IoUtils.generateDeviceID(context, context.getPackageName()));

		Call<Void> updateDeviceTokenCall = getRetrofitServiceRequests().updateDeviceToken(basicCredentials, request);
		Logger.d("Api: Request: UpdateDeviceToken; post: " + new Gson().toJson(request));

		updateDeviceTokenCall.enqueue(new Callback<Void>() {
			@Override
			public void onResponse(@NotNull Call<Void> call, @NotNull Response<Void> response) {
				if (response.isSuccessful()) {
					Logger.d("Api:  Response success: UpdateDeviceToken; response: " + new Gson().toJson(response.body()));
					// Stored only on success, so the current token in PreferencesManager is the
					// last one this method got accepted.
					PreferencesManager.getInstance().setCurrentToken(_regId);
					listener.onRequestSucceed(response.body());
				}
				else {
					Logger.d("Api:  Response fail: UpdateDeviceToken; onResponse");
					listener.onRequestFailed(mErrorUtils.parseError(response));
				}
			}

			@Override
			public void onFailure(@NotNull Call<Void> call, @NotNull Throwable t) {
				Logger.d("Api:  Response fail: UpdateDeviceToken; onFailure");
				SpikkoError error = new SpikkoError();
				error.setDescription("Error in RequestsManager.updateDeviceToken()");
				listener.onRequestFailed(error);
			}
		});
	}

	/**
	 * Loads the user's profile. basicCredentials authenticates the call, but the user name sent
	 * comes from Api.getUserNameAndPassFromCredentials, not from an argument.
	 */
	public void getUserByUserName(String basicCredentials, final OnRequestManagerResponseListener<UserInfo> listener) {
		LoginRequest request = Api.getUserNameAndPassFromCredentials();
		Call<UserInfo> getUserByUserNameCall = getRetrofitServiceRequests().getUserByUserName(basicCredentials, request.getUsername());
		Logger.d("Api: Request: GetUserByUserName; url: " + getUserByUserNameCall.request().url().toString());

		getUserByUserNameCall.enqueue(new Callback<UserInfo>() {
			@Override
			public void onResponse(@NotNull Call<UserInfo> call, @NotNull Response<UserInfo> response) {
				// Any 2xx counts as success, with no body check. A response with no body therefore
				// reaches onRequestSucceed as null, and listeners of this and the similar methods
				// below must allow for that.
				if (response.isSuccessful()) {
					Logger.d("Api: GetUserByUserName Response success: " + new Gson().toJson(response.body()));
					listener.onRequestSucceed(response.body());
				}
				else {
					SpikkoError error = mErrorUtils.parseError(response);
					LoggerUtils.logRequestNotSuccessful("GetUserByUserName", error.getDescription());
					listener.onRequestFailed(error);
				}
			}

			@Override
			public void onFailure(@NotNull Call<UserInfo> call, @NotNull Throwable t) {
				SpikkoError error = new SpikkoError();
				error.setDescription("Error in RequestsManager.getUserByUserName()");
				Logger.d("Api: GetUserByUserName Response fail: (onFailure) " + error.getDescription());
				listener.onRequestFailed(error);
			}
		});
	}

	/**
	 * Sends one SMS using the stored Basic credential. The text is checked against US-ASCII, and
	 * the result reaches the request twice: as the encoding flag and through the part count
	 * computed by getPriceMultiplier. The server therefore receives the part count computed on the
	 * device.
	 */
	public void sendSMS(String src, String dst, String msg, final OnRequestManagerResponseListener<Void> listener) {
		String basicCredentials = PreferencesManager.getInstance().getString("BASIC_CREDENTIALS");

		// True only when every character maps to US-ASCII. A single accented letter or emoji makes
		// it false and switches the segment size from 160 to 70. An empty message counts as
		// encodable and as one part.
		boolean canEncode = asciiEncoder.canEncode(msg);
		int priceMultiplier = getPriceMultiplier(msg, canEncode);

		SendSMSRequest request = new SendSMSRequest(src, dst, msg, canEncode, priceMultiplier);

		// Uses the shared default client. The stored Basic value authenticates the send.
		Call<Void> sendSmsCall = getRetrofitServiceRequests().sendSMS(basicCredentials, request);
		Logger.d("Api: Request: SendSMS; post: " + new Gson().toJson(request));

		sendSmsCall.enqueue(new Callback<Void>() {
			@Override
			public void onResponse(@NotNull Call<Void> call, @NotNull Response<Void> response) {
				if (response.isSuccessful()) {
					LoggerUtils.logRequestSuccess(new Gson().toJson(response.body()), "SendSMS; ");
					listener.onRequestSucceed(response.body());
				}
				else {
					SpikkoError error = mErrorUtils.parseError(response);
					LoggerUtils.logRequestNotSuccessful("SendSMS; ", error.getDescription());
					listener.onRequestFailed(error);
				}
			}

			@Override
			public void onFailure(@NotNull Call<Void> call, @NotNull Throwable t) {
				LoggerUtils.logRequestFailure("SendSMS; ");
				SpikkoError error = new SpikkoError();
				error.setDescription("Error in RequestsManager.sendSMS()");
				listener.onRequestFailed(error);
			}
		});
	}

	/**
	 * Counts how many SMS parts a text needs. A single part holds up to smsSegmentSize characters.
	 * Once the text is longer, each part holds only split characters, because concatenated parts
	 * give up room for a header, and the total is rounded up.
	 */
	private int getPriceMultiplier(String msg, boolean canEncode) {

		int smsSegmentSize;
		int split;
		int priceMultiplier = 1;

		// ASCII text uses the 7-bit limits of 160 and 153 characters. Any other text uses the
		// 16-bit limits of 70 and 67.
		if (canEncode) {
			smsSegmentSize = 160;
			split = 153;
		}
		else {
			smsSegmentSize = 70;
			split = 67;
		}

		// Worked numbers: 160 ASCII chars gives 1, 161 gives 2 parts, 306 gives 2 and 400 gives
		// 3. For non-ASCII text, 71 chars gives 2.
		if (msg.length() > smsSegmentSize) {
			// Adding split - 1 before the integer division rounds up. At exactly the limit the
			// text stays one part: 160 ASCII or 70 non-ASCII characters give 1. For non-ASCII
			// text, 134 gives (134+66)/67 = 2 and 135 gives 201/67 = 3. length() counts UTF-16
			// units, so an emoji counts as two characters.
			priceMultiplier = (msg.length() + split - 1) / split;
		}
		if (priceMultiplier == 1) {
			priceMultiplier = 1;
		}
		return priceMultiplier;
	}

	/**
	 * Fetches the caller IDs the account can present. basicCredentials and _accountID go to the
	 * service unchanged.
	 */
	public void getUserLines(String basicCredentials, String _accountID, final OnRequestManagerResponseListener<ArrayList<AvailableCallerId>> listener) {

		Call<ArrayList<AvailableCallerId>> getUserLinesCall = getRetrofitServiceRequests().getUserLines(basicCredentials, _accountID);
		Logger.d("Api: Request: GetAvailableCLIToSend_Balance; url: " + getUserLinesCall.request().url().toString());

		getUserLinesCall.enqueue(new Callback<ArrayList<AvailableCallerId>>() {
			@Override
			public void onResponse(@NotNull Call<ArrayList<AvailableCallerId>> call, @NotNull Response<ArrayList<AvailableCallerId>> response) {
				if (response.isSuccessful()) {
					Logger.d("Api: GetAvailableCLIToSend_Balance Response success: " + new Gson().toJson(response.body()));
					listener.onRequestSucceed(response.body());
				}
				else {
					SpikkoError error = mErrorUtils.parseError(response);
					LoggerUtils.logRequestNotSuccessful("GetAvailableCLIToSend_Balance", error.getDescription());
					listener.onRequestFailed(error);
				}
			}

			@Override
			public void onFailure(@NotNull Call<ArrayList<AvailableCallerId>> call, @NotNull Throwable t) {
				SpikkoError error = new SpikkoError();
				error.setDescription("Error in RequestsManager.getUserLines()");
				Logger.d("Api: GetAvailableCLIToSend_Balance Response fail: (onFailure) " + error.getDescription());
				listener.onRequestFailed(error);
			}
		});
	}

	/**
	 * Saves the home country on the server and, only after a 2xx, stores the same iso2 value in
	 * local preferences. Failures leave the local value as it was.
	 */
	public void setUserHomeCountry(String iso2, final OnRequestManagerResponseListener<Void> listener) {

		String basicCredentials = PreferencesManager.getInstance().getString("BASIC_CREDENTIALS");
		// Called with the stored credentials and TAG before the request is built. Whatever this
		// helper does happens synchronously on the caller's thread, before any network work.
		LoggerUtils.throwExceptionIfNotLoggedIn(TAG, basicCredentials);
		SetUserHomeCountry request = new SetUserHomeCountry(iso2);

		Call<Void> setUserHomeCountryCall = getRetrofitServiceRequests().setUserHomeCountry(basicCredentials, request);
		LoggerUtils.logPostRequest("SetUserHomeCountry; ", request);

		setUserHomeCountryCall.enqueue(new Callback<Void>() {
			@Override
			public void onResponse(@NotNull Call<Void> call, @NotNull Response<Void> response) {
				if (response.isSuccessful()) {
					LoggerUtils.logRequestSuccess(new Gson().toJson(response.body()), "SetUserHomeCountry; ");
					PreferencesManager.getInstance().setHomeCountry(iso2);
					listener.onRequestSucceed(response.body());
				}
				else {
					SpikkoError error = mErrorUtils.parseError(response);
					LoggerUtils.logRequestNotSuccessful("SetUserHomeCountry; ", error.getDescription());
					listener.onRequestFailed(error);
				}
			}

			@Override
			public void onFailure(@NotNull Call<Void> call, @NotNull Throwable t) {
				LoggerUtils.logRequestFailure("SetUserHomeCountry; ");
				SpikkoError error = new SpikkoError();
				error.setDescription("Error in RequestsManager.setUserHomeCountry()");
				listener.onRequestFailed(error);
			}
		});
	}

	/**
	 * Turns short dialing on or off for the stored user. Nothing is saved locally on success.
	 */
	public void setUserShortDialingOptions(boolean enable, final OnRequestManagerResponseListener<Void> listener) {

		String basicCredentials = PreferencesManager.getInstance().getString("BASIC_CREDENTIALS");
		// The flag reaches the model as the string "true" or "false" produced by String.valueOf.
		SetUserShortDialingOptions request = new SetUserShortDialingOptions(String.valueOf(enable));

		Call<Void> setUserShortDialingOptionsCall = getRetrofitServiceRequests().setUserShortDialingOptions(basicCredentials, request);
		LoggerUtils.logPostRequest("SetUserShortDialingOptions; ", request);
		setUserShortDialingOptionsCall.enqueue(new Callback<Void>() {
			@Override
			public void onResponse(@NotNull Call<Void> call, @NotNull Response<Void> response) {
				if (response.isSuccessful()) {
					LoggerUtils.logRequestSuccess(new Gson().toJson(response.body()), "SetUserShortDialingOptions; ");
					listener.onRequestSucceed(response.body());
				}
				else {
					SpikkoError error = mErrorUtils.parseError(response);
					LoggerUtils.logRequestNotSuccessful("SetUserShortDialingOptions; ", error.getDescription());
					listener.onRequestFailed(error);
				}
			}

			@Override
			public void onFailure(@NotNull Call<Void> call, @NotNull Throwable t) {
				LoggerUtils.logRequestFailure("SetUserShortDialingOptions; ");
				SpikkoError error = new SpikkoError();
				error.setDescription("Error in RequestsManager.setUserShortDialingOptions()");
				listener.onRequestFailed(error);
			}
		});
	}

	/**
	 * Convenience overload. The call type comes from the stored PREFS_CALL_BACK flag, so the
	 * result depends on that setting at the moment of the call.
	 */
	public void getDTMFCode(String _destination, String _cliToSend, OnRequestManagerResponseListener<DTMFResponse> listener) {

		boolean isCallback = PreferencesManager.getInstance().getBoolean("PREFS_CALL_BACK");
		getDTMFCode(_destination, _cliToSend, isCallback, listener);

	}

	/**
	 * Requests outgoing call data for _destination, returned as a DTMFResponse. It uses a 2 second
	 * timeout, which rebuilds the shared client, and the next default request rebuilds it again.
	 * Optional fields are filled only under the conditions below.
	 */
	public void getDTMFCode(String _destination, String _cliToSend, boolean isCallback, final OnRequestManagerResponseListener<DTMFResponse> listener) {

		String basicCredentials = PreferencesManager.getInstance().getString("BASIC_CREDENTIALS");
		LoggerUtils.throwExceptionIfNotLoggedIn(TAG, basicCredentials);
		DTMFRequest request = new DTMFRequest();
		request.setDestination(_destination);
		// A null or empty caller ID leaves sendcli unset rather than sending an empty string.
		if (_cliToSend != null && !_cliToSend.isEmpty()) {
			request.setSendcli(_cliToSend);
		}
		// The authenticated number is attached in every case except a callthrough while
		// alwaysUseDTMF is true. Example: isCallback true always attaches it; isCallback false
		// with alwaysUseDTMF false attaches it; isCallback false with alwaysUseDTMF true leaves it
		// out.
		if (!AuthNumberManager.alwaysUseDTMF() || isCallback) {
			request.setCurrentcallerid(AuthNumberManager.getAuthNumber());
		}

		// Only these two literal values are produced, chosen by the same isCallback flag that
		// controls the caller ID above.
		request.setCalltype(isCallback ? "Callback" : "Callthrough");

		// The 2 second limit applies to both connect and read, so a slow reply ends in onFailure
		// rather than arriving late as a success.
		Call<DTMFResponse> initiateOutgoingCallRequestCall = getRetrofitServiceRequests(2).InitiateOutgoingCallRequest(basicCredentials, request);
		Logger.d("Api: Request: url: " + initiateOutgoingCallRequestCall.request().url().toString() + " post: " + new Gson().toJson(request));

		initiateOutgoingCallRequestCall.enqueue(new Callback<DTMFResponse>() {
			@Override
			public void onResponse(@NotNull Call<DTMFResponse> call, @NotNull Response<DTMFResponse> response) {
				if (response.isSuccessful()) {
					Logger.d("Api:  Response success: InitiateOutgoingCallRequest_V2; response: " + new Gson().toJson(response.body()));
					listener.onRequestSucceed(response.body());
				}
				else {
					Logger.d("Api:  Response fail: InitiateOutgoingCallRequest_V2; onResponse");
					listener.onRequestFailed(mErrorUtils.parseError(response));
				}
			}

			@Override
			public void onFailure(@NotNull Call<DTMFResponse> call, @NotNull Throwable t) {
				Logger.d("Api:  Response fail: InitiateOutgoingCallRequest_V2; onFailure");
				SpikkoError error = new SpikkoError();
				error.setDescription("Error in RequestsManager.getDTMFCode()");
				listener.onRequestFailed(error);
			}

		});
	}

	/**
	 * Posts a log entry tagged with device type Android. listener is optional and is called only
	 * after a 2xx. HTTP errors and transport failures are logged but never reported to it, so
	 * callers cannot count on it firing.
	 */
	public void sendUserLog(String message, String action, OnCompletionListener listener) {
		String basicCredentials = PreferencesManager.getInstance().getString("BASIC_CREDENTIALS");
		LoggerUtils.throwExceptionIfNotLoggedIn(TAG, basicCredentials);

		UserLogRequest userLog = new UserLogRequest();
		userLog.setMessage(message);
		userLog.setDevicetype("Android");
		// A null or empty action falls back to the fixed action code 101.
		if (action != null && !action.isEmpty()) {
			userLog.setAction(action);
		}
		else {
			userLog.setAction("101");
		}
		Call<Void> sendUserLogCall = getRetrofitServiceRequests().sendUserLog(basicCredentials, userLog);
		Logger.d("Api: Request: ApplicationUserLog; post: " + new Gson().toJson(userLog));

		sendUserLogCall.enqueue(new Callback<Void>() {
			@Override
			public void onResponse(@NotNull Call<Void> call, @NotNull Response<Void> response) {
				if (response.isSuccessful()) {
					LoggerUtils.logRequestSuccess(new Gson().toJson(response.body()), "ApplicationUserLog");
					if (listener != null) {
						listener.onCompletion();
					}
				}
				else {
					SpikkoError error = mErrorUtils.parseError(response);
					LoggerUtils.logRequestNotSuccessful("ApplicationUserLog", error.getDescription());
				}
			}

			@Override
			public void onFailure(@NotNull Call<Void> call, @NotNull Throwable t) {
				LoggerUtils.logRequestFailure("ApplicationUserLog");
			}
		});
	}

	/**
	 * Asks the server for a location based on the device's IP. The body is the shared EmptyRequest
	 * instance, and the result arrives as an Ip2LocatiobResponse.
	 */
	public void getIpLocation(final OnRequestManagerResponseListener<Ip2LocatiobResponse> listener) {

		String basicCredentials = PreferencesManager.getInstance().getString("BASIC_CREDENTIALS");
		LoggerUtils.throwExceptionIfNotLoggedIn(TAG, basicCredentials);
		Call<Ip2LocatiobResponse> ip2LocationCall = getRetrofitServiceRequests().getLocationByIp(basicCredentials, EmptyRequest.INSTANCE);
		Logger.d("Api: Request: IP2Location; url: " + ip2LocationCall.request().url().toString());

		ip2LocationCall.enqueue(new Callback<Ip2LocatiobResponse>() {
			@Override
			public void onResponse(@NotNull Call<Ip2LocatiobResponse> call, @NotNull Response<Ip2LocatiobResponse> response) {
				if (response.isSuccessful()) {
					Logger.d("Api:  Response success: IP2Location: response: " + new Gson().toJson(response.body()));
					listener.onRequestSucceed(response.body());
				}
				else {
					SpikkoError error = mErrorUtils.parseError(response);
					LoggerUtils.logRequestNotSuccessful("IP2Location: ", error.getDescription());
					listener.onRequestFailed(error);
				}
			}

			@Override
			public void onFailure(@NotNull Call<Ip2LocatiobResponse> call, @NotNull Throwable t) {
				LoggerUtils.logRequestFailure("IP2Location: ");
				SpikkoError error = new SpikkoError();
				error.setDescription("Error in RequestsManager.getIpLocation()");
				listener.onRequestFailed(error);
			}
		});
	}

	/**
	 * Sets the account's caller ID to cli for the given did. The server returns no body, so
	 * success is reported as Boolean true. Failures never produce false; they go to
	 * onRequestFailed.
	 */
	public void updateCallerID(String did, String cli, final OnRequestManagerResponseListener<Boolean> listener) {
		String basicCredentials = PreferencesManager.getInstance().getString("BASIC_CREDENTIALS");
		LoggerUtils.throwExceptionIfNotLoggedIn(TAG, basicCredentials);
		CallerIdRequest overrideNumberRequest = new CallerIdRequest(did, cli);
		Call<Void> putInfoCall = getRetrofitServiceRequests().updateAccountCallerId(basicCredentials, overrideNumberRequest);
		Logger.d("Api: Request: UpdateAccountCallerId; post: " + new Gson().toJson(overrideNumberRequest));

		putInfoCall.enqueue(new Callback<Void>() {
			@Override
			public void onResponse(@NotNull Call<Void> call, @NotNull Response<Void> response) {
				if (response.isSuccessful()) {
					LoggerUtils.logRequestSuccess(new Gson().toJson(response.body()), "UpdateAccountCallerId");
					listener.onRequestSucceed(true);
				}
				else {
					SpikkoError error = mErrorUtils.parseError(response);
					LoggerUtils.logRequestNotSuccessful("UpdateAccountCallerId", error.getDescription());
					listener.onRequestFailed(error);
				}
			}

			@Override
			public void onFailure(@NotNull Call<Void> call, @NotNull Throwable t) {
				LoggerUtils.logRequestFailure("UpdateAccountCallerId");
				SpikkoError error = new SpikkoError();
				error.setDescription("Error in RequestsManager.updateCallerID()");
				listener.onRequestFailed(error);
			}
		});
	}

	/**
	 * Updates the email for the user name held in stored credentials. basicCredentials
	 * authenticates the call.
	 */
	public void updateUserEmail(String basicCredentials, String email, final OnRequestManagerResponseListener<Void> listener) {
		String userName = Api.getUserNameAndPassFromCredentials().getUsername();
		UpdateUserEmail request = new UpdateUserEmail(userName, email);
		Call<Void> updateUserEmailCall = getRetrofitServiceRequests().updateUserEmail(basicCredentials, request);
		Logger.d("Api: Request: UpdateUserEmail; post: " + new Gson().toJson(request));

		updateUserEmailCall.enqueue(new Callback<Void>() {
			@Override
			public void onResponse(@NotNull Call<Void> call, @NotNull Response<Void> response) {
				if (response.isSuccessful()) {
					LoggerUtils.logRequestSuccess(new Gson().toJson(response.body()), "UpdateUserEmail");
					listener.onRequestSucceed(response.body());
				}
				else {
					SpikkoError error = mErrorUtils.parseError(response);
					LoggerUtils.logRequestNotSuccessful("UpdateUserEmail", error.getDescription());
					listener.onRequestFailed(error);
				}
			}

			@Override
			public void onFailure(@NotNull Call<Void> call, @NotNull Throwable t) {
				LoggerUtils.logRequestFailure("UpdateUserEmail");
				SpikkoError error = new SpikkoError();
				error.setDescription("Error in RequestsManager.updateUserEmail()");
				listener.onRequestFailed(error);
			}
		});
	}

	/**
	 * Works like updateUserEmail, sending first and last name together for the stored user name.
	 */
	public void updateUserName(String basicCredentials, String firstName, String lastName, final OnRequestManagerResponseListener<Void> listener) {
		String userName = Api.getUserNameAndPassFromCredentials().getUsername();
		UpdateUserName request = new UpdateUserName(userName, firstName, lastName);
		Call<Void> updateUserNameCall = getRetrofitServiceRequests().updateUserName(basicCredentials, request);
		Logger.d("Api: Request: UpdateUserName; post: " + new Gson().toJson(request));

		updateUserNameCall.enqueue(new Callback<Void>() {
			@Override
			public void onResponse(@NotNull Call<Void> call, @NotNull Response<Void> response) {
				if (response.isSuccessful()) {
					LoggerUtils.logRequestSuccess(new Gson().toJson(response.body()), "UpdateUserName");
					listener.onRequestSucceed(response.body());

				}
				else {
					SpikkoError error = mErrorUtils.parseError(response);
					LoggerUtils.logRequestNotSuccessful("UpdateUserName", error.getDescription());
					listener.onRequestFailed(error);
				}
			}

			@Override
			public void onFailure(@NotNull Call<Void> call, @NotNull Throwable t) {
				LoggerUtils.logRequestFailure("UpdateUserName");
				SpikkoError error = new SpikkoError();
				error.setDescription("Error in RequestsManager.updateUserName()");
				listener.onRequestFailed(error);
			}
		});
	}

	/**
	 * Changes the password for the stored user name. The log line names only the endpoint, so the
	 * new password does not reach the logs. Only login writes BASIC_CREDENTIALS in this class, so
	 * the stored Basic value stays as it was after this call succeeds.
	 */
	public void updateUserPassword(String basicCredentials, String newPassword, final OnRequestManagerResponseListener<Void> listener) {
		String userName = Api.getUserNameAndPassFromCredentials().getUsername();
		UpdateUserPassword request = new UpdateUserPassword(userName, newPassword);
		Call<Void> updateUserPasswordCall = getRetrofitServiceRequests().updateUserPassword(basicCredentials, request);
		Logger.d("Api: Request: UpdateUserPassword");

		updateUserPasswordCall.enqueue(new Callback<Void>() {
			@Override
			public void onResponse(@NotNull Call<Void> call, @NotNull Response<Void> response) {
				if (response.isSuccessful()) {
					LoggerUtils.logRequestSuccess(new Gson().toJson(response.body()), "UpdateUserPassword");
					listener.onRequestSucceed(response.body());
				}
				else {
					SpikkoError error = mErrorUtils.parseError(response);
					LoggerUtils.logRequestNotSuccessful("UpdateUserPassword", error.getDescription());
					listener.onRequestFailed(error);
				}
			}

			@Override
			public void onFailure(@NotNull Call<Void> call, @NotNull Throwable t) {
				LoggerUtils.logRequestFailure("UpdateUserPassword");
				SpikkoError error = new SpikkoError();
				error.setDescription("Error in RequestsManager.updateUserPassword()");
				listener.onRequestFailed(error);
			}
		});
	}

	/**
	 * Opens a session with a default StartSessionRequest. It takes no credential argument and
	 * reads nothing that login stores.
	 */
	public void startSession(final OnRequestManagerResponseListener<StartSessionResponse> listener) {
		StartSessionRequest request = new StartSessionRequest();
		Call<StartSessionResponse> listAccessCountriesCall = getRetrofitServiceRequests().startSession(request);
		LoggerUtils.logPostRequest("StartSession; ", request);

		listAccessCountriesCall.enqueue(new Callback<StartSessionResponse>() {
			@Override
			public void onResponse(@NotNull Call<StartSessionResponse> call, @NotNull Response<StartSessionResponse> response) {
				if (response.isSuccessful()) {
					Logger.d("Api: StartSession;  Response success");
					listener.onRequestSucceed(response.body());

				}
				else {
					SpikkoError error = mErrorUtils.parseError(response);
					LoggerUtils.logRequestNotSuccessful("StartSession", error.getDescription());
					listener.onRequestFailed(error);
				}
			}

			@Override
			public void onFailure(@NotNull Call<StartSessionResponse> call, @NotNull Throwable t) {
				LoggerUtils.logRequestFailure("StartSession; ");
				SpikkoError error = new SpikkoError();
				error.setDescription("Error in RequestsManager.startSession()");
				listener.onRequestFailed(error);
			}
		});
	}

	/**
	 * The only method here that adds the "Bearer " prefix itself. The other bearerToken methods
	 * pass the value on unchanged, so their callers supply the full value. A token that already
	 * carries the prefix ends up with it twice here.
	 */
	public void updateUserDetails(String bearerToken, UpdateUserDetails request, final OnRequestManagerResponseListener<Void> listener) {
		bearerToken = "Bearer " + bearerToken; // Append "Bearer "

		Call<Void> updateUserCall = getRetrofitServiceRequests().updateUserDetails(bearerToken, request);
		LoggerUtils.logPostRequest("UpdateUserDetails; ", request);

		updateUserCall.enqueue(new Callback<Void>() {
			@Override
			public void onResponse(@NotNull Call<Void> call, @NotNull Response<Void> response) {
				if (response.isSuccessful()) {
					LoggerUtils.logRequestSuccess(new Gson().toJson(response.body()), "UpdateUserDetails; ");

					listener.onRequestSucceed(response.body());
				}
				else {
					SpikkoError error = mErrorUtils.parseError(response);
					LoggerUtils.logRequestNotSuccessful("UpdateUserDetails", error.getDescription());
					listener.onRequestFailed(error);
				}
			}

			@Override
			public void onFailure(@NotNull Call<Void> call, @NotNull Throwable t) {
				LoggerUtils.logRequestFailure("UpdateUserDetails; ");
				SpikkoError error = new SpikkoError();
				error.setDescription("Error in RequestsManager.updateUserDetails()");
				listener.onRequestFailed(error);
			}
		});
	}

	/**
	 * Updates the divert number for a package. bearerToken is forwarded as given.
	 */
	public void updateDivertNumber(String bearerToken, UpdatePackageRequest request, final OnRequestManagerResponseListener<Void> listener) {
		Call<Void> setDivertNumberCall = getRetrofitServiceRequests().updateDivertNumber(bearerToken, request);
		Logger.d("Api: Request: SetDivertNumber; post: " + new Gson().toJson(request));

		setDivertNumberCall.enqueue(new Callback<Void>() {
			@Override
			public void onResponse(@NotNull Call<Void> call, @NotNull Response<Void> response) {
				if (response.isSuccessful()) {
					LoggerUtils.logRequestSuccess(new Gson().toJson(response.body()), "SetDivertNumber; ");
					listener.onRequestSucceed(response.body());
				}
				else {
					SpikkoError error = mErrorUtils.parseError(response);
					LoggerUtils.logRequestNotSuccessful("SetDivertNumber; ", error.getDescription());
					listener.onRequestFailed(error);
				}
			}

			@Override
			public void onFailure(@NotNull Call<Void> call, @NotNull Throwable t) {
				LoggerUtils.logRequestFailure("SetDivertNumber; ");
				SpikkoError error = new SpikkoError();
				error.setDescription("Error in RequestsManager.UpdateDestination()");
				listener.onRequestFailed(error);
			}
		});
	}

	/**
	 * Renames a line. It uses the same UpdatePackageRequest type as updateDivertNumber to carry
	 * the new description.
	 */
	public void updateLineName(String bearerToken, UpdatePackageRequest lineDescription, final OnRequestManagerResponseListener<Void> listener) {

		Call<Void> updateLineNameCall = getRetrofitServiceRequests().updateLineName(bearerToken, lineDescription);
		Logger.d("Api: Request: PostLineName; post: " + new Gson().toJson(lineDescription));

		updateLineNameCall.enqueue(new Callback<Void>() {
			@Override
			public void onResponse(@NotNull Call<Void> call, @NotNull Response<Void> response) {
				if (response.isSuccessful()) {
					LoggerUtils.logRequestSuccess(new Gson().toJson(response.body()), "PostLineName; ");
					listener.onRequestSucceed(response.body());
				}
				else {
					SpikkoError error = mErrorUtils.parseError(response);
					LoggerUtils.logRequestNotSuccessful("PostLineName; ", error.getDescription());
					listener.onRequestFailed(error);
				}
			}

			@Override
			public void onFailure(@NotNull Call<Void> call, @NotNull Throwable t) {
				LoggerUtils.logRequestFailure("PostLineName; ");
				SpikkoError error = new SpikkoError();
				error.setDescription("Error in RequestsManager.updateLineName()");
				listener.onRequestFailed(error);
			}
		});
	}

	/**
	 * Switches a package feature on or off. The body carries only the flag. The package
	 * registration ID and the enum constant's name() go to the service method as separate
	 * arguments, so renaming a FeatureOptions constant changes what is sent.
	 */
	public void updateFeatureOptions(String bearerToken, FeatureOptions reqFeature, String packageRegistrationId, boolean enable, final OnRequestManagerResponseListener<Void> listener) {
		UpdateFeatureRequest updateFeatuerRequest = new UpdateFeatureRequest(enable);
		Call<Void> updateFeatureCall = getRetrofitServiceRequests().setFeatureOptions(bearerToken, updateFeatuerRequest, packageRegistrationId, reqFeature.name());

		Logger.d("Api: Request: UpdateFeatureOptions; url: " + updateFeatureCall.request().url().toString() + " post: " + new Gson().toJson(updateFeatuerRequest));

		updateFeatureCall.enqueue(new Callback<Void>() {
			@Override
			public void onResponse(@NotNull Call<Void> call, @NotNull Response<Void> response) {
				if (response.isSuccessful()) {
					LoggerUtils.logRequestSuccess(new Gson().toJson(response.body()), "UpdateFeatureOptions; ");
					listener.onRequestSucceed(response.body());
				}
				else {
					SpikkoError error = mErrorUtils.parseError(response);
					LoggerUtils.logRequestNotSuccessful("UpdateFeatureOptions; ", error.getDescription());
					listener.onRequestFailed(error);
				}
			}

			@Override
			public void onFailure(@NotNull Call<Void> call, @NotNull Throwable t) {
				LoggerUtils.logRequestFailure("UpdateFeatureOptions; ");
				SpikkoError error = new SpikkoError();
				error.setDescription("Error in RequestsManager.updateSmsOption()");
				listener.onRequestFailed(error);
			}
		});
	}

	/**
	 * Turns the auto attendant on or off for a package without a request body. The flag and the ID
	 * go into the call's parameters, which the logged URL shows.
	 */
	public void updateAutoAttendantOption(String bearerToken, String packageRegistrationId, boolean enable, final OnRequestManagerResponseListener<Void> listener) {
		Call<Void> enableAAMCall = getRetrofitServiceRequests().setAutoAttendantOption(bearerToken, enable, packageRegistrationId);
		Logger.d("Api: Request: EnableAAM; url: " + enableAAMCall.request().url().toString());

		enableAAMCall.enqueue(new Callback<Void>() {
			@Override
			public void onResponse(@NotNull Call<Void> call, @NotNull Response<Void> response) {
				if (response.isSuccessful()) {
					LoggerUtils.logRequestSuccess(new Gson().toJson(response.body()), "EnableAAM; ");
					listener.onRequestSucceed(response.body());
				}
				else {
					SpikkoError error = mErrorUtils.parseError(response);
					LoggerUtils.logRequestNotSuccessful("EnableAAM; ", error.getDescription());
					listener.onRequestFailed(error);
				}
			}

			@Override
			public void onFailure(@NotNull Call<Void> call, @NotNull Throwable t) {
				LoggerUtils.logRequestFailure("EnableAAM; ");
				SpikkoError error = new SpikkoError();
				error.setDescription("Error in RequestsManager.updateSmsOption()");
				listener.onRequestFailed(error);
			}
		});
	}

	public void getAccessNumber(String bearerToken, String iso, final OnRequestManagerResponseListener<ArrayList<AccessCountry>> listener) {

		Call<ArrayList<AccessCountry>> getAccessNumberForRegionCall = getRetrofitServiceRequests().getAccessNumberForRegion(bearerToken, iso.toUpperCase(Locale.US));
		Logger.d("Api: Request: GetAccessNumberForRegion; url: " + getAccessNumberForRegionCall.request().url().toString());

		getAccessNumberForRegionCall.enqueue(new Callback<ArrayList<AccessCountry>>() {
			@Override
			public void onResponse(@NotNull Call<ArrayList<AccessCountry>> call, @NotNull Response<ArrayList<AccessCountry>> response) {
				if (response.isSuccessful()) {
					Logger.d("Api: GetAccessNumberForRegion Response success: " + new Gson().toJson(response.body()));
					listener.onRequestSucceed(response.body());
				}
				else {
					SpikkoError error = mErrorUtils.parseError(response);
					LoggerUtils.logRequestNotSuccessful("GetAccessNumberForRegion", error.getDescription());
					listener.onRequestFailed(error);
				}
			}

			@Override
			public void onFailure(@NotNull Call<ArrayList<AccessCountry>> call, @NotNull Throwable t) {
				LoggerUtils.logRequestFailure("GetAccessNumberForRegion");
				SpikkoError error = new SpikkoError();
				error.setDescription("Error in RequestsManager.getAccessNumber()");
				listener.onRequestFailed(error);
			}
		});
	}

	/**
	 * Sets a custom access number for a did from the consumer's input and the dialed access
	 * number. Unlike most methods, listener may be null here, and each of the three callback paths
	 * checks it before calling.
	 */
	public void setAccountAccessNumber(String bearerToken, String _did, String consumerInput, String dialedAN, final OnRequestManagerResponseListener<CustomAccessNumber> listener) {
		CustomAccessNumberRequest request = new CustomAccessNumberRequest(_did, consumerInput, dialedAN);
		Call<CustomAccessNumber> setAccountAccessCall = getRetrofitServiceRequests().setAccountAccessNumber(bearerToken, request);
		Logger.d("Api: Request: SetAccountCustomAccessNumber; post: " + new Gson().toJson(request));

		setAccountAccessCall.enqueue(new Callback<CustomAccessNumber>() {
			@Override
			public void onResponse(@NotNull Call<CustomAccessNumber> call, @NotNull Response<CustomAccessNumber> response) {
				if (response.isSuccessful()) {
					Logger.d("Api: SetAccountCustomAccessNumber Response success: " + new Gson().toJson(response.body()));
					if (listener != null) {
						listener.onRequestSucceed(response.body());
					}
				}
				else {
					SpikkoError error = mErrorUtils.parseError(response);
					LoggerUtils.logRequestNotSuccessful("SetAccountCustomAccessNumber", error.getDescription());
					if (listener != null) {
						listener.onRequestFailed(error);
					}
				}
			}

			@Override
			public void onFailure(@NotNull Call<CustomAccessNumber> call, @NotNull Throwable t) {
				SpikkoError error = new SpikkoError();
				error.setDescription("Error in RequestsManager.setAccountAccessNumber()");
				Logger.d("Api: SetAccountCustomAccessNumber Response fail: (onFailure) " + error.getDescription());
				if (listener != null) {
					listener.onRequestFailed(error);
				}
			}
		});
	}

	/**
	 * Sends the whole VoiceMailOptions model as the body and reports a bodyless success.
	 */
	public void setVoiceMailOptions(String bearerToken, VoiceMailOptions voiceMailOptions, final OnRequestManagerResponseListener<Void> listener) {
		Call<Void> setVoiceMailOptionsCall = getRetrofitServiceRequests().setVoiceMailOptions(bearerToken, voiceMailOptions);
		Logger.d("Api: Request: SetVoiceMailOptions; post: " + new Gson().toJson(voiceMailOptions));
		setVoiceMailOptionsCall.enqueue(new Callback<Void>() {
			@Override
			public void onResponse(@NotNull Call<Void> call, @NotNull Response<Void> response) {
				if (response.isSuccessful()) {
					LoggerUtils.logRequestSuccess(new Gson().toJson(response.body()), "SetVoiceMailOptions; ");
					listener.onRequestSucceed(response.body());
				}
				else {
					SpikkoError error = mErrorUtils.parseError(response);
					LoggerUtils.logRequestNotSuccessful("SetVoiceMailOptions; ", error.getDescription());
					listener.onRequestFailed(error);
				}
			}

			@Override
			public void onFailure(@NotNull Call<Void> call, @NotNull Throwable t) {
				LoggerUtils.logRequestFailure("SetVoiceMailOptions; ");
				SpikkoError error = new SpikkoError();
				error.setDescription("Error in RequestsManager.setVoiceMailOptions()");
				listener.onRequestFailed(error);
			}
		});
	}

	/**
	 * Unpacks EnableVMG into its flag and package registration ID. They go to the service as
	 * separate parameters, not as a body.
	 */
	public void enableVoiceMailGreeting(String bearerToken, EnableVMG enableVMGParams, final OnRequestManagerResponseListener<Void> listener) {

		Call<Void> enableVoiceMailGreetingCall = getRetrofitServiceRequests().enableVoiceMailGreeting(bearerToken, enableVMGParams.isEnabled(), enableVMGParams.getPackageRegistrationId());
		Logger.d("Api: Request: EnableVMG; url: " + enableVoiceMailGreetingCall.request().url().toString());

		enableVoiceMailGreetingCall.enqueue(new Callback<Void>() {
			@Override
			public void onResponse(@NotNull Call<Void> call, @NotNull Response<Void> response) {
				if (response.isSuccessful()) {
					LoggerUtils.logRequestSuccess(new Gson().toJson(response.body()), "EnableVMG; ");
					listener.onRequestSucceed(response.body());

				}
				else {
					SpikkoError error = mErrorUtils.parseError(response);
					LoggerUtils.logRequestNotSuccessful("EnableVMG; ", error.getDescription());
					listener.onRequestFailed(error);
				}
			}

			@Override
			public void onFailure(@NotNull Call<Void> call, @NotNull Throwable t) {
				LoggerUtils.logRequestFailure("EnableVMG; ");
				SpikkoError error = new SpikkoError();
				error.setDescription("Error in RequestsManager.enableVoiceMailGreeting()");
				listener.onRequestFailed(error);
			}
		});
	}

	/**
	 * Uploads an audio file as multipart form data. The file goes under the part name file, did
	 * and packageRegistrationId go as separate text parts, and destination is passed to the
	 * service method on its own.
	 */
	public void uploadAudioRecord(String bearerToken, FileUploadRequest dst, final OnRequestManagerResponseListener<FileUploadResponse> listener) {

		// The path is not opened here. OkHttp reads the file only when it writes the body, so a
		// missing or unreadable file is reported through onFailure.
		File file = new File(dst.getFilePath());
		RequestBody fileRequestBody = RequestBody.create(file, MediaType.parse("multipart/form-data"));
		// file.getName() becomes the part's filename, so the server sees only the last path
		// segment, not the local directory.
		MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(), fileRequestBody);

		// Plain values are wrapped as request bodies so they travel as form fields next to the
		// file.
		RequestBody did = RequestBody.create(dst.getDid(), MediaType.parse("multipart/form-data"));
		RequestBody packageRegistrationId = RequestBody.create(dst.getPackageRegistrationId(), MediaType.parse("multipart/form-data"));

		Call<FileUploadResponse> uploadAudioRecordCall = getRetrofitServiceRequests().uploadAudioRecord(bearerToken, dst.getDestination(), did, packageRegistrationId, part);
		Logger.d("Api: Request: UploadAudioRecord; url: " + uploadAudioRecordCall.request().url().toString() + ", post: did = " + dst.getDid() + ", packageRegistrationId = " + dst.getPackageRegistrationId());

		uploadAudioRecordCall.enqueue(new Callback<FileUploadResponse>() {
			@Override
			public void onResponse(@NotNull Call<FileUploadResponse> call, @NotNull Response<FileUploadResponse> response) {
				if (response.isSuccessful()) {
					Logger.d("Api: UploadAudioRecord;  Response success: " + new Gson().toJson(response.body()));

					listener.onRequestSucceed(response.body());
				}
				else {
					SpikkoError error = mErrorUtils.parseError(response);
					LoggerUtils.logRequestNotSuccessful("UploadAudioRecord; ", error.getDescription());
					listener.onRequestFailed(error);
				}
			}

			@Override
			public void onFailure(@NotNull Call<FileUploadResponse> call, @NotNull Throwable t) {
				LoggerUtils.logRequestFailure("UploadAudioRecord; ");
				SpikkoError error = new SpikkoError();
				error.setDescription("Error in RequestsManager.setPersonalGreeting()");
				listener.onRequestFailed(error);
			}
		});
	}

	/**
	 * Asks the server to send an authorization code to phoneNumber. The reply has no body.
	 */
	public void getVerificationCodeAuth(String bearerToken, String phoneNumber, final OnRequestManagerResponseListener<Void> listener) {
		Call<Void> getVerificationCodeAuth = getRetrofitServiceRequests().getVerificationCodeAuth(bearerToken, phoneNumber);
		Logger.d("Api: Request: SendSMSAuthorization; url: " + getVerificationCodeAuth.request().url().toString());
		getVerificationCodeAuth.enqueue(new Callback<Void>() {
			@Override
			public void onResponse(@NotNull Call<Void> call, @NotNull Response<Void> response) {
				if (response.isSuccessful()) {
					LoggerUtils.logRequestSuccess(new Gson().toJson(response.body()), "SendSMSAuthorization; ");
					listener.onRequestSucceed(response.body());
				}
				else {
					SpikkoError error = mErrorUtils.parseError(response);
					LoggerUtils.logRequestNotSuccessful("SendSMSAuthorization; ", error.getDescription());
					listener.onRequestFailed(error);
				}
			}

			@Override
			public void onFailure(@NotNull Call<Void> call, @NotNull Throwable t) {
				LoggerUtils.logRequestFailure("SendSMSAuthorization; ");
				SpikkoError error = new SpikkoError();
				error.setDescription("Error in RequestsManager.getVerificationCodeAuth()");
				listener.onRequestFailed(error);
			}
		});
	}

	/**
	 * Submits code for phoneNo. A 2xx means the server accepted it; any other status goes to
	 * onRequestFailed with the parsed error.
	 */
	public void verifyCodeAuth(String bearerToken, String phoneNo, String code, final OnRequestManagerResponseListener<Void> listener) {
		Call<Void> verifyCodeAuthCall = getRetrofitServiceRequests().verifyCodeAuth(bearerToken, phoneNo, code);
		Logger.d("Api: Request: AuthorizeSMSCode; url: " + verifyCodeAuthCall.request().url().toString());

		verifyCodeAuthCall.enqueue(new Callback<Void>() {
			@Override
			public void onResponse(@NotNull Call<Void> call, @NotNull Response<Void> response) {
				if (response.isSuccessful()) {
					LoggerUtils.logRequestSuccess(new Gson().toJson(response.body()), "AuthorizeSMSCode; ");

					listener.onRequestSucceed(response.body());
				}
				else {
					SpikkoError error = mErrorUtils.parseError(response);
					LoggerUtils.logRequestNotSuccessful("AuthorizeSMSCode; ", error.getDescription());
					listener.onRequestFailed(error);
				}
			}

			@Override
			public void onFailure(@NotNull Call<Void> call, @NotNull Throwable t) {
				LoggerUtils.logRequestFailure("AuthorizeSMSCode; ");
				SpikkoError error = new SpikkoError();
				error.setDescription("Error in RequestsManager.verifyCodeAuth()");
				listener.onRequestFailed(error);
			}
		});
	}

	/**
	 * Lists the caller IDs authorized for the account behind bearerToken.
	 */
	public void getAuthorizedCLIs(String bearerToken, final OnRequestManagerResponseListener<List<AuthNumber>> listener) {

		Call<List<AuthNumber>> getAuthorizedCLIsCall = getRetrofitServiceRequests().getAuthorizedCLIs(bearerToken);
		Logger.d("Api: Request: GetAuthorizedCLIs; url: " + getAuthorizedCLIsCall.request().url().toString());
		getAuthorizedCLIsCall.enqueue(new Callback<List<AuthNumber>>() {
			@Override
			public void onResponse(@NotNull Call<List<AuthNumber>> call, @NotNull Response<List<AuthNumber>> response) {
				if (response.isSuccessful()) {
					Logger.d("Api: GetAuthorizedCLIs;  Response success: " + new Gson().toJson(response.body()));

					listener.onRequestSucceed(response.body());
				}
				else {
					SpikkoError error = mErrorUtils.parseError(response);
					LoggerUtils.logRequestNotSuccessful("GetAuthorizedCLIs; ", error.getDescription());
					listener.onRequestFailed(error);
				}
			}

			@Override
			public void onFailure(@NotNull Call<List<AuthNumber>> call, @NotNull Throwable t) {
				LoggerUtils.logRequestFailure("GetAuthorizedCLIs; ");
				SpikkoError error = new SpikkoError();
				error.setDescription("Error in RequestsManager.getAuthorizedCLIs()");
				listener.onRequestFailed(error);
			}
		});
	}

	/**
	 * Looks up the authenticated caller ID. Without a stored registration ID it fails at once: the
	 * listener is called synchronously on the caller's thread with the description No regId, and
	 * nothing is sent.
	 */
	public void getAuthCallerId(String bearerToken, boolean getFollowMeNumber, final OnRequestManagerResponseListener<AuthNumber> listener) {
		String regId = PreferencesManager.getInstance().getRegistrationId();
		if (regId == null || regId.equalsIgnoreCase("")) {
			SpikkoError error = new SpikkoError();
			error.setDescription("No regId");
			listener.onRequestFailed(error);
		}
		else {
			// true sends regId "" and os "", while false sends the stored regId and "android". The
			// check above still requires a stored regId in both cases.
			regId = getFollowMeNumber ? "" : regId;
			String os = !getFollowMeNumber ? "android" : "";
			DeviceTypeId deviceTypeId = new DeviceTypeId(regId, os);
			// The body is the DeviceTypeId pair built above, serialized by Gson.
			Call<AuthNumber> getAuthCallerId = getRetrofitServiceRequests().getAuthCallerId(bearerToken, deviceTypeId);
			Logger.d("Api: Request: GetAuthenticatedCallerId;  post: " + new Gson().toJson(deviceTypeId));

			getAuthCallerId.enqueue(new Callback<AuthNumber>() {
				@Override
				public void onResponse(@NotNull Call<AuthNumber> call, @NotNull Response<AuthNumber> response) {
					if (response.isSuccessful()) {
						Logger.d("Api: GetAuthenticatedCallerId Response success: " + new Gson().toJson(response.body()));

						listener.onRequestSucceed(response.body());
					}
					else {
						Logger.d("Api:  Response fail: GetAuthenticatedCallerId; onResponse");
						listener.onRequestFailed(mErrorUtils.parseError(response));
					}
				}

				@Override
				public void onFailure(@NotNull Call<AuthNumber> call, @NotNull Throwable t) {
					Logger.d("Api:  Response fail: GetAuthenticatedCallerId; onFailure");
					SpikkoError error = new SpikkoError();
					error.setDescription("Error in RequestsManager.getAuthCallerId()");
					listener.onRequestFailed(error);
				}
			});
		}
	}

	/**
	 * Fetches feature data. packageId and forPackageId are handed to the service unchanged.
	 */
	public void getFeature(String bearerToken, String packageId, String forPackageId, final OnRequestManagerResponseListener<FeatureResponse> listener) {
		Call<FeatureResponse> getFeatureCall = getRetrofitServiceRequests().getFeature(bearerToken, packageId, forPackageId);
		Logger.d("Api: Request: GetFeature; url: " + getFeatureCall.request().url().toString());

		getFeatureCall.enqueue(new Callback<FeatureResponse>() {
			@Override
			public void onResponse(@NotNull Call<FeatureResponse> call, @NotNull Response<FeatureResponse> response) {
				if (response.isSuccessful()) {
					Logger.d("Api: GetFeature;  Response success: " + new Gson().toJson(response.body()));

					listener.onRequestSucceed(response.body());
				}
				else {
					SpikkoError error = mErrorUtils.parseError(response);
					LoggerUtils.logRequestNotSuccessful("GetFeature; ", error.getDescription());
					listener.onRequestFailed(error);
				}
			}

			@Override
			public void onFailure(@NotNull Call<FeatureResponse> call, @NotNull Throwable t) {
				LoggerUtils.logRequestFailure("GetFeature; ");
				SpikkoError error = new SpikkoError();
				error.setDescription("Error in RequestsManager.getFeature()");
				listener.onRequestFailed(error);
			}
		});
	}

	/**
	 * Wraps packageRegistrationId in a request model and returns the list of extensions for that
	 * package.
	 */
	public void getExtensions(String bearerToken, String packageRegistrationId, final OnRequestManagerResponseListener<List<GetExtensionsResponse>> listener) {
		GetExtensionsRequest request = new GetExtensionsRequest(packageRegistrationId);
		Call<List<GetExtensionsResponse>> listCall = getRetrofitServiceRequests().getExtensions(bearerToken, request);
		Logger.d("Api: Request: Feature/GetExtensions; post: " + new Gson().toJson(request));

		listCall.enqueue(new Callback<List<GetExtensionsResponse>>() {
			@Override
			public void onResponse(@NotNull Call<List<GetExtensionsResponse>> call, @NotNull Response<List<GetExtensionsResponse>> response) {
				if (response.isSuccessful()) {
					Logger.d("Api: Feature/GetExtensions;  Response success: " + new Gson().toJson(response.body()));

					listener.onRequestSucceed(response.body());
				}
				else {
					SpikkoError error = mErrorUtils.parseError(response);
					LoggerUtils.logRequestNotSuccessful("Feature/GetExtensions; ", error.getDescription());
					listener.onRequestFailed(error);
				}
			}

			@Override
			public void onFailure(@NotNull Call<List<GetExtensionsResponse>> call, @NotNull Throwable t) {
				LoggerUtils.logRequestFailure("Feature/GetExtensions; ");
				SpikkoError error = new SpikkoError();
				error.setDescription("Error in RequestsManager.getExtensions()");
				listener.onRequestFailed(error);
			}
		});
	}

	/**
	 * Wraps the extension in an insert request model. The server's reply carries no body.
	 */
	public void insertExtension(String bearerToken, Extension request, final OnRequestManagerResponseListener<Void> listener) {
		InsertExtensionRequest insertExtensionRequest = new InsertExtensionRequest(request);
		Call<Void> voidCall = getRetrofitServiceRequests().insertExtension(bearerToken, insertExtensionRequest);
		Logger.d("Api: Request: Feature/InsertExtension; post: " + new Gson().toJson(insertExtensionRequest));

		voidCall.enqueue(new Callback<Void>() {
			@Override
			public void onResponse(@NotNull Call<Void> call, @NotNull Response<Void> response) {
				if (response.isSuccessful()) {
					LoggerUtils.logRequestSuccess(new Gson().toJson(response.body()), "Feature/InsertExtension; ");

					listener.onRequestSucceed(response.body());
				}
				else {
					SpikkoError error = mErrorUtils.parseError(response);
					LoggerUtils.logRequestNotSuccessful("Feature/InsertExtension; ", error.getDescription());
					listener.onRequestFailed(error);
				}
			}

			@Override
			public void onFailure(@NotNull Call<Void> call, @NotNull Throwable t) {
				LoggerUtils.logRequestFailure("Feature/InsertExtension; ");
				SpikkoError error = new SpikkoError();
				error.setDescription("Error in RequestsManager.insertExtension()");
				listener.onRequestFailed(error);
			}
		});
	}

	/**
	 * Mirror of insertExtension using the update model. The same Extension type feeds both.
	 */
	public void updateExtension(String bearerToken, Extension request, final OnRequestManagerResponseListener<Void> listener) {
		UpdateExtensionRequest updateExtensionRequest = new UpdateExtensionRequest(request);
		Call<Void> voidCall = getRetrofitServiceRequests().updateExtension(bearerToken, updateExtensionRequest);
		Logger.d("Api: Request: Feature/UpdateExtension; post: " + new Gson().toJson(updateExtensionRequest));

		voidCall.enqueue(new Callback<Void>() {
			@Override
			public void onResponse(@NotNull Call<Void> call, @NotNull Response<Void> response) {
				if (response.isSuccessful()) {
					LoggerUtils.logRequestSuccess(new Gson().toJson(response.body()), "Feature/UpdateExtension; ");
					listener.onRequestSucceed(response.body());
				}
				else {
					SpikkoError error = mErrorUtils.parseError(response);
					LoggerUtils.logRequestNotSuccessful("Feature/UpdateExtension; ", error.getDescription());
					listener.onRequestFailed(error);
				}
			}

			@Override
			public void onFailure(@NotNull Call<Void> call, @NotNull Throwable t) {
				LoggerUtils.logRequestFailure("Feature/UpdateExtension; ");
				SpikkoError error = new SpikkoError();
				error.setDescription("Error in RequestsManager.updateExtension()");
				listener.onRequestFailed(error);
			}
		});
	}

	/**
	 * Fetches messages between src and dst. date is passed as a string, so its format must match
	 * what the service expects.
	 */
	public void getSMSMessages(String bearerToken, String src, String dst, String date, final OnRequestManagerResponseListener<List<SMSMessage>> listener) {
		Call<List<SMSMessage>> getSMSMessagesCall = getRetrofitServiceRequests().getSMSMessages(bearerToken, src, dst, date);
		Logger.d("Api: Request: GetSMSMessages; url: " + getSMSMessagesCall.request().url().toString());

		getSMSMessagesCall.enqueue(new Callback<List<SMSMessage>>() {
			@Override
			public void onResponse(@NotNull Call<List<SMSMessage>> call, @NotNull Response<List<SMSMessage>> response) {
				if (response.isSuccessful()) {
					Logger.d("Api: GetSMSMessages;  Response success: " + new Gson().toJson(response.body()));
					listener.onRequestSucceed(response.body());
				}
				else {
					SpikkoError error = mErrorUtils.parseError(response);
					LoggerUtils.logRequestNotSuccessful("GetSMSMessages; ", error.getDescription());
					listener.onRequestFailed(error);
				}
			}

			@Override
			public void onFailure(@NotNull Call<List<SMSMessage>> call, @NotNull Throwable t) {
				LoggerUtils.logRequestFailure("GetSMSMessages; ");
				SpikkoError error = new SpikkoError();
				error.setDescription("Error in RequestsManager.getSMSMessages()");
				listener.onRequestFailed(error);
			}
		});
	}

	/**
	 * Loads visual settings for the user name taken from stored credentials, authenticated by
	 * bearerToken.
	 */
	public void getApplicationVisualization(String bearerToken, final OnRequestManagerResponseListener<AppVisualization> listener) {
		LoginRequest request = Api.getUserNameAndPassFromCredentials();
		Call<AppVisualization> getApplicationVisualizationCall = getRetrofitServiceRequests().getApplicationVisualization(bearerToken, request.getUsername());
		Logger.d("Api: Request: GetApplicationVisuals; url: " + getApplicationVisualizationCall.request().url().toString());

		getApplicationVisualizationCall.enqueue(new Callback<AppVisualization>() {
			@Override
			public void onResponse(@NotNull Call<AppVisualization> call, @NotNull Response<AppVisualization> response) {
				if (response.isSuccessful()) {
					Logger.d("Api: GetApplicationVisuals;  Response success: " + new Gson().toJson(response.body()));
					listener.onRequestSucceed(response.body());
				}
				else {
					SpikkoError error = mErrorUtils.parseError(response);
					LoggerUtils.logRequestNotSuccessful("GetApplicationVisuals; ", error.getDescription());
					listener.onRequestFailed(error);
				}
			}

			@Override
			public void onFailure(@NotNull Call<AppVisualization> call, @NotNull Throwable t) {
				LoggerUtils.logRequestFailure("GetApplicationVisuals; ");
				SpikkoError error = new SpikkoError();
				error.setDescription("Error in RequestsManager.getApplicationVisualization()");
				listener.onRequestFailed(error);
			}
		});
	}

	/**
	 * Lists the destinations the service supports. Only the token is sent.
	 */
	public void getSupportedDestinations(String bearerToken, final OnRequestManagerResponseListener<List<SupportedDest>> listener) {
		Call<List<SupportedDest>> getSupportedDestinationsCall = getRetrofitServiceRequests().getSupportedDestinations(bearerToken);
		Logger.d("Api: Request: GetSupportedDestinations; url: " + getSupportedDestinationsCall.request().url().toString());

		getSupportedDestinationsCall.enqueue(new Callback<List<SupportedDest>>() {
			@Override
			public void onResponse(@NotNull Call<List<SupportedDest>> call, @NotNull Response<List<SupportedDest>> response) {
				if (response.isSuccessful()) {
					Logger.d("Api: GetSupportedDestinations Response success: " + new Gson().toJson(response.body()));

					listener.onRequestSucceed(response.body());
				}
				else {
					SpikkoError error = mErrorUtils.parseError(response);
					LoggerUtils.logRequestNotSuccessful("GetSupportedDestinations", error.getDescription());
					listener.onRequestFailed(error);
				}
			}

			@Override
			public void onFailure(@NotNull Call<List<SupportedDest>> call, @NotNull Throwable t) {
				LoggerUtils.logRequestFailure("GetSupportedDestinations");
				SpikkoError error = new SpikkoError();
				error.setDescription("Error in RequestsManager.getSupportedDestinations()");
				listener.onRequestFailed(error);
			}
		});
	}

	/**
	 * Clears any caller ID override on the account. Success carries no body.
	 */
	public void clearAuthCallerIdOverride(String bearerToken, String accountId, final OnRequestManagerResponseListener<Void> listener) {

		Call<Void> clearAuthCallerIdOverrideCall = getRetrofitServiceRequests().clearAuthCallerIdOverride(bearerToken, accountId);
		Logger.d("Api: Request: ClearAuthenticatedCallerIdOverride; url: " + clearAuthCallerIdOverrideCall.request().url().toString());

		clearAuthCallerIdOverrideCall.enqueue(new Callback<Void>() {
			@Override
			public void onResponse(@NotNull Call<Void> call, @NotNull Response<Void> response) {
				if (response.isSuccessful()) {
					LoggerUtils.logRequestSuccess(new Gson().toJson(response.body()), "ClearAuthenticatedCallerIdOverride; ");
					listener.onRequestSucceed(response.body());
				}
				else {
					SpikkoError error = mErrorUtils.parseError(response);
					LoggerUtils.logRequestNotSuccessful("ClearAuthenticatedCallerIdOverride; ", error.getDescription());
					listener.onRequestFailed(error);
				}
			}

			@Override
			public void onFailure(@NotNull Call<Void> call, @NotNull Throwable t) {
				LoggerUtils.logRequestFailure("ClearAuthenticatedCallerIdOverride; ");
				SpikkoError error = new SpikkoError();
				error.setDescription("Error in RequestsManager.clearAuthCallerIdOverride()");
				listener.onRequestFailed(error);
			}
		});
	}

	/**
	 * Looks up information about an incoming call between _origin and _destination. The reply is
	 * modeled as OutCallerInfo.
	 */
	public void getIncomingCallInfo(String bearerToken, String _origin, String _destination, final OnRequestManagerResponseListener<OutCallerInfo> listener) {
		Call<OutCallerInfo> incomingCallInfoCall = getRetrofitServiceRequests().getIncomingCallInfo(bearerToken, _origin, _destination);
		Logger.d("Api: Request: IncomingCallInquiry; url: " + incomingCallInfoCall.request().url().toString());

		incomingCallInfoCall.enqueue(new Callback<OutCallerInfo>() {
			@Override
			public void onResponse(@NotNull Call<OutCallerInfo> call, @NotNull Response<OutCallerInfo> response) {
				if (response.isSuccessful()) {
					LoggerUtils.logRequestSuccess(new Gson().toJson(response.body()), "IncomingCallInquiry; ");
					listener.onRequestSucceed(response.body());

				}
				else {
					SpikkoError error = mErrorUtils.parseError(response);
					LoggerUtils.logRequestNotSuccessful("IncomingCallInquiry; ", error.getDescription());
					listener.onRequestFailed(error);
				}
			}

			@Override
			public void onFailure(@NotNull Call<OutCallerInfo> call, @NotNull Throwable t) {
				LoggerUtils.logRequestFailure("IncomingCallInquiry; ");
				SpikkoError error = new SpikkoError();
				error.setDescription("Error in RequestsManager.getIncomingCallInfo()");
				listener.onRequestFailed(error);
			}
		});
	}

	/**
	 * Reads the account's default caller ID setting and passes the parsed model to the listener.
	 */
	public void getAccountCallerId(String bearerToken, String accountId, final OnRequestManagerResponseListener<AccountCallerIdDefualt> listener) {
		Call<AccountCallerIdDefualt> accountCallerIdCall = getRetrofitServiceRequests().getAccountCallerId(bearerToken, accountId);
		Logger.d("Api: Request: getAccountCallerId; url: " + accountCallerIdCall.request().url().toString());

		accountCallerIdCall.enqueue(new Callback<AccountCallerIdDefualt>() {
			@Override
			public void onResponse(@NotNull Call<AccountCallerIdDefualt> call, @NotNull Response<AccountCallerIdDefualt> response) {
				if (response.isSuccessful()) {
					Logger.d("Api: getAccountCallerId;  Response success: " + new Gson().toJson(response.body()));
					listener.onRequestSucceed(response.body());
				}
				else {
					SpikkoError error = mErrorUtils.parseError(response);
					LoggerUtils.logRequestNotSuccessful("getAccountCallerId; ", error.getDescription());
					listener.onRequestFailed(error);
				}
			}

			@Override
			public void onFailure(@NotNull Call<AccountCallerIdDefualt> call, @NotNull Throwable t) {
				LoggerUtils.logRequestFailure("getAccountCallerId; ");
				SpikkoError error = new SpikkoError();
				error.setDescription("Error in RequestsManager.getAccountCallerId()");
				listener.onRequestFailed(error);
			}
		});
	}

	/**
	 * Fetches the SMS price for destination, returned as a PricePrefix. The path is the same as
	 * the other lookups: enqueue, then pass the body on or parse the error.
	 */
	public void getSMSPrice(String bearerToken,  String destination, final OnRequestManagerResponseListener<PricePrefix> listener) {
		Call<PricePrefix> getSMSPriceCall = getRetrofitServiceRequests().getSMSPrice(bearerToken, destination);
		Logger.d("Api: Request: GetSMSPriceByPrefix; url: " + getSMSPriceCall.request().url().toString());

		getSMSPriceCall.enqueue(new Callback<PricePrefix>() {
			@Override
			public void onResponse(@NotNull Call<PricePrefix> call, @NotNull Response<PricePrefix> response) {
				if (response.isSuccessful()) {
					Logger.d("Api: GetSMSPriceByPrefix;  Response success: " + new Gson().toJson(response.body()));
					listener.onRequestSucceed(response.body());
				}
				else {
					SpikkoError error = mErrorUtils.parseError(response);
					LoggerUtils.logRequestNotSuccessful("GetSMSPriceByPrefix; ", error.getDescription());
					listener.onRequestFailed(error);
				}
			}

			@Override
			public void onFailure(@NotNull Call<PricePrefix> call, @NotNull Throwable t) {
				LoggerUtils.logRequestFailure("getAccountCallerId; ");
				SpikkoError error = new SpikkoError();
				error.setDescription("Error in RequestsManager.GetSMSPriceByPrefix()");
				listener.onRequestFailed(error);
			}
		});
	}
}
