/*
 * The device's own set-up, part of the phone in stubs/phone: what every phone has before the app is opened. A
 * context of its own for each activity (so that the receivers an activity registers end with it), its contacts
 * and media store (ContactsProvider, MediaStoreProvider), a default ringtone, a media player that plays any source
 * the app hands it (its length read from the sound where the sound is a WAV file, else a second), and a network
 * that can be turned off and on. PhoneRunner sets it up at start, and the app's tests set it up the same way.
 * Not part of the app.
 */
package com.drarenex.stubphone;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class Device {
    private Device() {
    }

    /** The device as it comes: a context for each activity, its providers, its default ringtone (the media store's first) and its media player. */
    public static void setUp(Context app) {
        System.setProperty("robolectric.createActivityContexts", "true");  // each activity its own context, as on a device
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        RingtoneManager.setActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE, Uri.parse(MediaStoreProvider.RINGTONES + "/1"));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(length(app, ReflectionHelpers.getField(source, "dataSource")), 0));
    }

    /** The length in ms of the sound at a URL, a content or file URI or a path; a second when it can't be read or isn't WAV. */
    private static int length(Context app, String source) {
        try (InputStream in = source.matches("https?:.*") ? new URL(source).openStream()
                : source.matches("(content|file|android\\.resource):.*") ? app.getContentResolver().openInputStream(Uri.parse(source))
                : new FileInputStream(source)) {
            ByteBuffer header = ByteBuffer.wrap(in.readNBytes(44)).order(ByteOrder.LITTLE_ENDIAN);
            String riff = new String(header.array(), 0, 4, ISO_8859_1) + new String(header.array(), 8, 4, ISO_8859_1);
            if (header.limit() == 44 && riff.equals("RIFFWAVE")) return (int) (header.getInt(40) * 1000L / header.getInt(28));
        } catch (IOException | RuntimeException e) {
            // not a sound that the phone can read
        }
        return 1000;
    }

    /** A WAV file (8 kHz, 16-bit mono) of a sine tone of that pitch and length. */
    static byte[] tone(double hz, long ms) {
        int rate = 8000, n = (int) (rate * ms / 1000);
        ByteBuffer b = ByteBuffer.allocate(44 + n * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(ISO_8859_1)).putInt(36 + n * 2).put("WAVEfmt ".getBytes(ISO_8859_1)).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(ISO_8859_1)).putInt(n * 2);
        for (int i = 0; i < n; i++) b.putShort((short) (8000 * Math.sin(2 * Math.PI * hz * i / rate)));
        return b.array();
    }

    /** The network goes off or on: the connection state changes and the apps' network callbacks hear it. */
    public static void network(Context app, boolean on) {
        ShadowConnectivityManager connectivity = shadowOf(app.getSystemService(ConnectivityManager.class));
        if (on) {
            connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        }
        connectivity.setDefaultNetworkActive(on);
        if (!on) connectivity.setActiveNetworkInfo(null);
    }
}
