package com.drarenex.spikko_sdk.utils.logger;

import android.content.Context;
import android.os.HandlerThread;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.orhanobut.logger.FormatStrategy;
import com.orhanobut.logger.LogStrategy;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats each log call as one line (time, level, tag, message) and hands it to a
 * SpikkoLogStrategy, which appends it to the current file in the log folder.
 */
public class SpikkoFormatStrategy implements FormatStrategy {

    private static final String NEW_LINE = System.getProperty("line.separator");

    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
    private final LogStrategy logStrategy;
    private final String tag;

    private SpikkoFormatStrategy(@NonNull Builder builder) {
        logStrategy = builder.logStrategy;
        tag = builder.tag;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public void log(int priority, @Nullable String onceOnlyTag, @NonNull String message) {
        String line = dateFormat.format(new Date()) + " " + level(priority) + "/"
                + (onceOnlyTag != null && !onceOnlyTag.isEmpty() ? onceOnlyTag : tag) + ": "
                + message + NEW_LINE;
        logStrategy.log(priority, tag, line);
    }

    private static String level(int priority) {
        switch (priority) {
            case Log.VERBOSE: return "V";
            case Log.DEBUG: return "D";
            case Log.INFO: return "I";
            case Log.WARN: return "W";
            case Log.ERROR: return "E";
            default: return "A";
        }
    }

    @NonNull
    static <T> T checkNotNull(@Nullable T obj) {
        if (obj == null) {
            throw new NullPointerException();
        }
        return obj;
    }

    public static class Builder {
        private int maxFileSize = 500 * 1024;
        private int maxFileCount = 4;
        private boolean firstLogin;
        private String tag = "LOG";
        private String folder;
        private LogStrategy logStrategy;

        private Builder() {
        }

        public Builder setMaxFileSize(int maxFileSize) {
            this.maxFileSize = maxFileSize;
            return this;
        }

        public Builder setMaxFileCount(int maxFileCount) {
            this.maxFileCount = maxFileCount;
            return this;
        }

        /**
         * On a first login the handler empties the log folder before its first write.
         */
        public Builder setFirstLogin(boolean firstLogin) {
            this.firstLogin = firstLogin;
            return this;
        }

        public Builder tag(String tag) {
            this.tag = tag;
            return this;
        }

        /**
         * The folder holding the log files; null until build runs.
         */
        public String getFolder() {
            return folder;
        }

        /**
         * Uses a folder of its own under the app's files, because a first login deletes every file
         * in it.
         */
        @NonNull
        public SpikkoFormatStrategy build(@NonNull Context context) {
            folder = new File(context.getFilesDir(), "logs").getAbsolutePath();
            HandlerThread handlerThread = new HandlerThread("SpikkoLogger." + folder);
            handlerThread.start();
            SpikkoLogStrategy.WriteHandler handler = new SpikkoLogStrategy.WriteHandler(
                    handlerThread.getLooper(), folder, maxFileSize, maxFileCount, firstLogin);
            logStrategy = new SpikkoLogStrategy(handler);
            return new SpikkoFormatStrategy(this);
        }
    }
}
