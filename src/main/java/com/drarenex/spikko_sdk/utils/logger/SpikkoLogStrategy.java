/*
 * Disk log strategy whose WriteHandler, running on its looper's thread, appends each formatted
 * message to a numbered file logs_N.txt in one folder. When the current file reaches maxFileSize,
 * writing moves to the next index, and the oldest files beyond maxFileCount are deleted. The index
 * in use is stored in PreferencesManager under PREFS_LOG_FILE_COUNT, so numbering carries on
 * across restarts. A handler built with isFirstLogin true clears the whole folder before its first
 * write.
 */
package com.drarenex.spikko_sdk.utils.logger;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.drarenex.spikko_sdk.api.PreferencesManager;
import com.orhanobut.logger.DiskLogStrategy;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

@Keep
public class SpikkoLogStrategy extends DiskLogStrategy {
    static final String TAG = "SpikkoLogStrategy";
    /**
     * Sorts oldest-modified first, so the pruning loop removes the oldest files.
     */
    private static final Comparator<File> FILE_COMPARATOR = (lhs, rhs) -> Long.compare(lhs.lastModified(), rhs.lastModified());

    public SpikkoLogStrategy(@NonNull Handler handler) {
        super(handler);
    }

    @Keep
    static class WriteHandler extends Handler {
        private final String folder;
        private final int maxFileSize;
        private final int maxFileCount;
        /**
         * Not final because it is cleared after the first wipe, which limits wiping to once per
         * handler.
         */
        private boolean mIsFirstLogin;

        WriteHandler(@NonNull Looper looper, @NonNull String folder, int maxFileSize, int maxFileCount, boolean isFirstLogin) {
            super(SpikkoFormatStrategy.checkNotNull(looper));
            this.folder = SpikkoFormatStrategy.checkNotNull(folder);
            this.maxFileSize = maxFileSize;
            this.maxFileCount = maxFileCount;
            this.mIsFirstLogin = isFirstLogin;
        }

        @SuppressWarnings("checkstyle:emptyblock")
        @Override
        public void handleMessage(@NonNull Message msg) {
            // msg.obj must be a String, or the cast throws. The file is reopened in append mode
            // for each message, so no file stays open between messages.
            String content = (String) msg.obj;

            FileWriter fileWriter = null;
            File logFile = getLogFile(folder, "logs");

            try {
                fileWriter = new FileWriter(logFile, true);

                writeLog(fileWriter, content);

                fileWriter.flush();
                fileWriter.close();
            } catch (IOException e) {
                // On an I/O failure the message is lost; closing is still tried and any error from
                // that is ignored.
                if (fileWriter != null) {
                    try {
                        fileWriter.flush();
                        fileWriter.close();
                    } catch (IOException e1) { /* fail silently */ }
                }
            }
        }

        @SuppressWarnings("checkstyle:magicnumber")
        private void writeLog(@NonNull FileWriter fileWriter, @NonNull String content) throws IOException {
            SpikkoFormatStrategy.checkNotNull(fileWriter);
            SpikkoFormatStrategy.checkNotNull(content);

            fileWriter.append(content);
        }

        /**
         * Probes upward from the saved index until it finds a free name. Example: saved 2, with
         * logs_2 and logs_3 present and logs_4 absent, gives existing logs_3 and new logs_4. If
         * logs_3 is at least maxFileSize, 4 is saved and logs_4 is returned, to be created by
         * FileWriter; otherwise logs_3 is returned. If logs_2 is absent, logs_2 is returned and
         * nothing is saved.
         */
        private File getLogFile(@NonNull String folderName, @NonNull String fileName) {
            SpikkoFormatStrategy.checkNotNull(folderName);
            SpikkoFormatStrategy.checkNotNull(fileName);

            File folder = new File(folderName);
            if (!folder.exists()) {
                boolean b = folder.mkdirs();
                if (!b) {
                    Log.e(TAG, "Folder could not be created.");
                } else {
                    Log.d(TAG, "Folder created!!!");
                }
            }
            // Runs before the probe, so after a wipe the saved index's file is missing and is
            // returned as a fresh file; the saved index itself is not reset.
            deleteAllFilesIfNeeded(folder.getAbsolutePath());

            int newFileCount = PreferencesManager.getInstance().getInt("PREFS_LOG_FILE_COUNT", 0);
            File newFile;
            File existingFile = null;

            // Find the first free index; the last existing file before it is the current one
            newFile = new File(folder, String.format("%s_%s.txt", fileName, newFileCount));
            while (newFile.exists()) {
                existingFile = newFile;
                newFileCount++;
                newFile = new File(folder, String.format("%s_%s.txt", fileName, newFileCount));
            }

            if (existingFile != null) {
                // The new file's path is used only to reach its folder; pruning runs before that
                // file exists, so it counts only files already on disk.
                deleteOldestFileIfNeeded(newFile.getAbsolutePath());
                if (existingFile.length() >= maxFileSize) {
                    PreferencesManager.getInstance().save("PREFS_LOG_FILE_COUNT", newFileCount);
                    return newFile;
                }
                return existingFile;
            }

            return newFile;
        }

        private void deleteAllFilesIfNeeded(String absolutePath) {
            // The flag is cleared before deleting, so a partial failure is not retried; a null
            // listing counts as success.
            if (mIsFirstLogin) {
                mIsFirstLogin = false;
                File fileDir = new File(absolutePath);
                File[] listFiles = fileDir.listFiles();
                boolean allDeleted = true;
                if (listFiles != null) {
                    for (File listFile : listFiles) {
                        if (!listFile.delete()) {
                            allDeleted = false;
                        }
                    }
                }
                if (allDeleted) {
                    Logger.d("Utils:  deleteAllFilesIfNeeded: success");
                    Log.d(TAG, "deleteAllFilesIfNeeded: success");
                } else {
                    Logger.e("Utils:  deleteAllFilesIfNeeded: failure");
                    Log.e(TAG, "deleteAllFilesIfNeeded: failure");
                }
            } else {
                Log.d(TAG, "deleteAllFilesIfNeeded: not needed");
            }
        }

        private void deleteOldestFileIfNeeded(@NonNull String absolutePath) {
            File existingFile = new File(absolutePath);
            File fileDir = existingFile.getParentFile();
            if (fileDir == null) {
                return;
            }
            File[] listFiles = fileDir.listFiles();
            if (listFiles == null) {
                return;
            }
            int numFiles = listFiles.length;
            // Example: maxFileCount 4 and 6 files, so the 2 oldest are deleted; deletions that
            // fail are not subtracted from the logged count.
            if (numFiles > maxFileCount) {
                Arrays.sort(listFiles, FILE_COMPARATOR);
                int safeDeletes = numFiles - maxFileCount;
                int deleteCount = 0;
                for (int i = 0; i < safeDeletes; i++) {
                    File file = listFiles[i];
                    if (file.delete()) {
                        deleteCount++;
                    }
                }
                Logger.d("File delete success: file count [%d -> %d]", numFiles, (numFiles - deleteCount));
            }
        }
    }
}
