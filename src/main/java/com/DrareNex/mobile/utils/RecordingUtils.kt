/*
 * Checks off the main thread whether a recording URI answers a plain GET with HTTP 200, and
 * reports the true or false result to the caller's listener.
 */
package com.DrareNex.mobile.utils

import com.DrareNex.mobile.interfaces.OnSuccessListener
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class RecordingUtils {
    companion object {
        @JvmStatic
        fun isRecordingStreamAvailable(recordingUri: String?, listener: OnSuccessListener) {
            CoroutineScope(Dispatchers.IO).launch {
                val asyncTask = async(Dispatchers.IO) {
                    try {
                        // This is a static setting, so it applies to every HttpURLConnection in
                        // the process; a redirect reply then counts as unavailable.
                        HttpURLConnection.setFollowRedirects(false)
                        val httpConnection =
                            URL(recordingUri).openConnection() as HttpURLConnection
                        httpConnection.requestMethod = "GET"
                        try {
                            // Only status 200 counts as available, so 204 or 206 yield false.
                            httpConnection.responseCode == HttpURLConnection.HTTP_OK
                        } finally {
                            httpConnection.disconnect()
                        }
                    } catch (e: Exception) {
                        // Any failure, including a null or malformed URI or a network error,
                        // reports false instead of throwing.
                        false
                    }
                }
                val isSucceed = asyncTask.await()
                // The listener runs on an IO worker thread, not the main thread.
                listener.onCompletion(isSucceed)
            }
        }
    }
}
