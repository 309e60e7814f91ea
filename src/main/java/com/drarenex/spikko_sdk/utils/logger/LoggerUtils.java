/*
 * Sets up the Logger library to write to disk through a SpikkoFormatStrategy, and provides helpers
 * that format consistent "Api: ..." debug lines around network requests. setupLogger replaces
 * every earlier adapter with this single disk adapter and keeps its builder in a static field for
 * getBuilder. That field is null until setupLogger has run.
 */
package com.drarenex.spikko_sdk.utils.logger;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.drarenex.spikko_sdk.NetUtils;
import com.google.gson.Gson;
import com.orhanobut.logger.DiskLogAdapter;
import com.orhanobut.logger.Logger;

import java.util.Timer;
import java.util.TimerTask;

public class LoggerUtils {
    private static SpikkoFormatStrategy.Builder mBuilder;

    public static SpikkoFormatStrategy.Builder getBuilder() {
        return mBuilder;
    }

    public static void setupLogger(Context context, boolean isFirstLogin) {
        // Clearing first means that calling setup again does not print every line twice.
        Logger.clearLogAdapters();
        mBuilder = SpikkoFormatStrategy.newBuilder();
        // 5 * 1024 * 1024 = 5,242,880 bytes per log file, with at most 4 files kept.
        mBuilder.setMaxFileSize(5 * 1024 * 1024);
        mBuilder.setMaxFileCount(4);
        mBuilder.setFirstLogin(isFirstLogin);
        mBuilder.tag("LOG");
        SpikkoFormatStrategy formatStrategy = mBuilder.build(context);
        Logger.addLogAdapter(new DiskLogAdapter(formatStrategy));
    }

    public static void logBeforeRequest(String methodName, String logMessage, Context context) {
        // A null or empty methodName drops the prefix; ("Login", "x") logs "Page: Login; Api:
        // Internet connection: true Before x" when online.
        String pageMessage = methodName == null || methodName.isEmpty() ? "" : "Page: " + methodName + "; ";

        Logger.d(pageMessage + "Api: Internet connection: " + NetUtils.isNetworkAvailable(context) + " Before " + logMessage);
    }

    /**
     * Tests only for emptiness; a null login throws NullPointerException from isEmpty before any
     * logging happens.
     */
    public static void throwExceptionIfNotLoggedIn(String methodName, String login) {
        if (login.isEmpty()) {
            Logger.d(methodName + ": Try to make request with empty name or password");
            throw new IllegalArgumentException("To use this method. you must log in before");
        }
    }

    public static void logRequestFailure(String methodName) {
        Logger.d("Api: " + methodName + " Response fail: (onFailure)");
    }

    public static void logRequestNotSuccessful(String methodName, String error) {
        Logger.d("Api: " + methodName + " Response fail: (onResponse) " + error);
    }

    public static void logRequestSuccess(String response, String methodName) {
        Logger.d("Api: " + methodName + " Response success: " + response);
    }

    public static void logPostRequest(String methodName, Object object) {
        // Serializes the payload with Gson, e.g. "Api: Request: loginpost: {...}".
        Logger.d("Api: Request: " + methodName + "post: " + new Gson().toJson(object));
    }


    /**
     * Posts a debug line to the given looper's thread immediately and then every 50 ms, about 20
     * lines a second; the Timer is not stored, so nothing in this class can cancel it.
     */
    public static void forLogTest(Looper looper) {
        Handler mainHandler = new Handler(looper);

        Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {

                Runnable myRunnable = () -> {
                    Logger.d("Log for test");
                };
                mainHandler.post(myRunnable);
            }
        };
        timer.schedule(task, 0L, 50L);
    }
}
