/*
 * Stand-in for the phone's microphone behind MediaRecorder, part of the phone in stubs/phone: what it records, from
 * start to stop, is written to the output file that the app named, as a WAV file (a steady tone, whatever format
 * the app asked for), so that the app can play it back and upload it. Not part of the app.
 */
package com.drarenex.stubphone;

import android.media.MediaRecorder;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

@Implements(MediaRecorder.class)
public class ShadowMediaRecorder extends org.robolectric.shadows.ShadowMediaRecorder {
    private long started;

    @Override
    @Implementation
    protected void start() {
        super.start();
        started = SystemClock.uptimeMillis();
    }

    @Override
    @Implementation
    protected void stop() {
        super.stop();
        try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
            out.write(Device.tone(330, SystemClock.uptimeMillis() - started));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
