/*
 * The phone: a stand-in for the Android device that the app runs on, with Robolectric as its host. Not part of the
 * app, and not a test (its name keeps it out of the test run): README.md gives the command that starts it.
 * It starts the app as Android does: the Application named in the manifest, the manifest's content providers, then
 * the launcher intent, or the intent that -Dphone.intent names (a deep link such as drarenex://open?dest=123). The
 * server that the app talks to is the one -Dphone.server or the environment variable DRARENEX_SERVER names.
 * The device is set up first (Device: its contacts, media store, ringtone, media player and network).
 * Then it follows steps, one a line, from the file that -Dphone.steps names (else from standard input), as a
 * person's hands and the device would, and after each step prints what a person would see:
 *   tap <view id name | visible text>     type <view id name> <text>     clear <view id name>     scroll <view id name>
 *   back     wait <ms>     shot <file.png>
 *   open <link>  (a link followed in another app: a deep link opens this one)
 *   grant <permission...>    deny <permission...>    (also the answer to a permission request on screen)
 *   contact <name> <number>  sim <country iso2> <operator> [number]    location <latitude> <longitude>
 *   push <key=value...>      token <value>      network <off|on>
 *   phone-state <IDLE|RINGING|OFFHOOK> [number]    quit
 */
package com.drarenex.stubphone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.TelephonyManager;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.drarenex.spikko_sdk.api.NetworkingConstants;
import com.drarenex.spikko_sdk.fcm_notifications.FirebaseIntentService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class PhoneRunner {
    /** Steps that a person takes on the device before opening the app. */
    private static final List<String> DEVICE_STEPS = Arrays.asList("sim", "location", "contact", "grant", "deny", "token", "network");

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication device = shadowOf(app);
    /** The app's task: its activities, the top one last, each with the request code that it was started for. */
    private final List<ActivityController<? extends Activity>> task = new ArrayList<>();
    private final Map<Activity, Integer> requestCodes = new HashMap<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private ActivityController<? extends Activity> resumed;
    private FirebaseIntentService pushService;
    private ShadowActivity.PermissionsRequest answered;
    private String lastSeen = "";
    private int toastsSeen, notificationsSeen, startId;

    @Test
    public void run() throws Exception {
        String server = System.getProperty("phone.server", System.getenv("DRARENEX_SERVER"));
        if (server != null) NetworkingConstants.BASE_URL = server.endsWith("/") ? server : server + "/";
        // The manifest's content providers, the higher initOrder first, and the device's contacts.
        ProviderInfo[] providers = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers;
        Arrays.sort(providers, (a, b) -> b.initOrder - a.initOrder);
        for (ProviderInfo p : providers) {
            Robolectric.buildContentProvider(Class.forName(p.name).asSubclass(ContentProvider.class)).create(p);
        }
        Device.setUp(app);

        String link = System.getProperty("phone.intent");
        Intent launch = link != null ? link(link) : app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        String steps = System.getProperty("phone.steps");
        BufferedReader in = new BufferedReader(steps == null ? new InputStreamReader(System.in) : new FileReader(steps));
        boolean launched = false;
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] words = line.split("\\s+", 2);
            String command = words[0], rest = words.length > 1 ? words[1] : "";
            if (!launched && !DEVICE_STEPS.contains(command)) launched = launch(launch);
            System.out.println("> " + line);
            if (command.equals("quit")) break;
            try {
                step(command, rest);
            } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
                System.out.println("  ! " + e.getMessage());
            }
            run(200);
            report();
        }
        if (!launched) launch(launch);
    }

    /** A link that a person follows, in a browser or a message: a deep link opens the app. */
    private static Intent link(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE);
    }

    private boolean launch(Intent intent) throws Exception {
        System.out.println("> (the app is opened)");
        app.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        run(500);
        report();
        return true;
    }

    private void step(String command, String rest) throws Exception {
        String[] args = rest.isEmpty() ? new String[0] : rest.split("\\s+");
        switch (command) {
            case "tap": tap(find(rest)); break;
            case "type": type(find(args[0]), rest.substring(args[0].length()).trim()); break;
            case "clear": clear(find(rest)); break;
            case "scroll": scroll(find(rest)); break;
            case "back": back(); break;
            case "open": app.startActivity(link(rest).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)); break;
            case "wait": run(Long.parseLong(rest)); break;
            case "shot": shot(new File(rest)); break;
            case "grant": case "deny": permissions(command.equals("grant"), args); break;
            case "contact": contact(rest); break;
            case "sim": sim(args); break;
            case "location": location(Double.parseDouble(args[0]), Double.parseDouble(args[1])); break;
            case "push": push(rest); break;
            case "token": FirebaseIntentService service = pushService(); inBackground(() -> service.onNewToken(ShadowFirebaseMessaging.newToken(rest))); break;
            case "network": Device.network(app, args[0].equals("on")); break;
            case "phone-state": phoneState(args[0].toUpperCase(), args.length > 1 ? args[1] : null); break;
            default: throw new IllegalArgumentException("no such step: " + command);
        }
    }

    /** Runs the main looper in small slices of real time, so that the background work and its callbacks complete. */
    private void run(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
            startComponents();
        } while (System.currentTimeMillis() < end);
    }

    /** Does what Android does with the activities and services that the app started or finished. */
    private void startComponents() throws Exception {
        for (boolean changed = true; changed; ) {  // until the components started here have started theirs
            List<ShadowActivity.IntentForResult> started = new ArrayList<>();
            for (ShadowActivity.IntentForResult s; (s = device.getNextStartedActivityForResult()) != null; ) started.add(0, s);
            for (ShadowActivity.IntentForResult s : started) open(s.intent, s.requestCode);
            changed = !started.isEmpty();
            for (Intent intent; (intent = device.getNextStartedService()) != null; changed = true) startService(intent);
            for (int i = task.size() - 1; i >= 0; i--) {
                if (task.get(i).get().isFinishing()) {
                    close(i);
                    changed = true;
                }
            }
        }
        comeBack();
        ShadowActivity.PermissionsRequest asked = pendingRequest();
        if (asked != null && Arrays.stream(asked.requestedPermissions).allMatch(p -> app.checkSelfPermission(p) == PackageManager.PERMISSION_GRANTED)) {
            answer(asked);  // all granted already: Android answers at once, with no question on screen
        }
    }

    private void open(Intent intent, int requestCode) throws Exception {
        ResolveInfo resolved = app.getPackageManager().resolveActivity(intent, 0);
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) return;  // the question on screen: "asks for permissions"
        if (resolved == null || !resolved.activityInfo.packageName.equals(app.getPackageName())) {
            System.out.println("  opens outside the app: " + describe(intent));
            return;
        }
        String name = resolved.activityInfo.name;
        int flags = intent.getFlags();
        boolean singleTop = (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 || resolved.activityInfo.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP;
        int found = task.size() - 1;
        while (found >= 0 && !task.get(found).get().getClass().getName().equals(name)) found--;
        boolean clearTop = (flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && found >= 0;
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 || clearTop) {
            int from = (flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 ? 0 : singleTop ? found + 1 : found;
            for (int i = from; i < task.size(); i++) task.get(i).get().finish();  // they end, under the one that comes
        }
        if (found >= 0 && singleTop && (clearTop || found == task.size() - 1) && !task.get(found).get().isFinishing()) {
            task.get(found).newIntent(intent);
            return;
        }
        ActivityController<? extends Activity> next = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent);
        ActivityController<? extends Activity> covered = resumed;
        if (covered != null) covered.pause();
        next.setup();
        resumed = next;
        if (covered != null) covered.stop();
        task.add(next);
        requestCodes.put(next.get(), requestCode);
    }

    /** An activity ends, handing its result to the one below; when it was in front, the top of the task comes back. */
    private void close(int i) {
        ActivityController<? extends Activity> closing = task.remove(i);
        Activity activity = closing.get();
        int requestCode = requestCodes.remove(activity);
        if (requestCode >= 0 && i > 0) {
            shadowOf(task.get(i - 1).get()).callOnActivityResult(requestCode, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        }
        if (closing == resumed) {
            closing.pause();
            resumed = null;
            comeBack();
            closing.stop();
        }
        closing.destroy();
        // Android drops the receivers that the activity registered and left registered as it ends
        List<ShadowApplication.Wrapper> receivers = ReflectionHelpers.getField(Shadow.extract(ShadowInstrumentation.getInstrumentation()), "registeredReceivers");
        synchronized (receivers) {
            receivers.removeIf(receiver -> receiver.context == activity.getBaseContext());
        }
    }

    private void comeBack() {
        ActivityController<? extends Activity> top = task.isEmpty() ? null : task.get(task.size() - 1);
        if (resumed == null && top != null && !top.get().isFinishing()) {
            top.restart().resume();
            resumed = top;
        }
    }

    private void startService(Intent intent) throws Exception {
        ResolveInfo resolved = app.getPackageManager().resolveService(intent, 0);
        if (resolved == null || !resolved.serviceInfo.packageName.equals(app.getPackageName())) return;
        String name = resolved.serviceInfo.name;
        ServiceController<? extends Service> service = services.get(name);
        if (service == null) {
            services.put(name, service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create());
        }
        service.withIntent(intent).startCommand(0, ++startId);
        if (shadowOf(service.get()).isStoppedBySelf()) services.remove(name).destroy();
    }

    /** The windows on screen, bottom first: the top activity's, then its dialogs and popups, and the windows the app added. */
    private List<View> windows() {
        List<View> windows = new ArrayList<>();
        if (task.isEmpty()) return windows;
        View screen = task.get(task.size() - 1).get().getWindow().getDecorView();
        Object token = ((WindowManager.LayoutParams) screen.getLayoutParams()).token;
        windows.add(screen);
        WindowManagerGlobal global = WindowManagerGlobal.getInstance();
        for (String name : global.getViewRootNames()) {
            View root = global.getRootView(name);
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) root.getLayoutParams();
            if (root != screen && root.getVisibility() == View.VISIBLE && params.type != WindowManager.LayoutParams.TYPE_TOAST
                    && (params.token == null || params.token == token || params.token == screen.getWindowToken())) {
                windows.add(root);
            }
        }
        windows.sort(Comparator.comparing(w -> ((WindowManager.LayoutParams) w.getLayoutParams()).type >= WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW));
        return windows;
    }

    /** The view that the step names, in the top window that shows one; like a person, it waits a while for it. */
    private View find(String target) throws Exception {
        for (int tries = 0; tries < 50; tries++, run(100)) {
            List<View> windows = windows();
            for (int i = windows.size() - 1; i >= 0; i--) {
                View found = find(windows.get(i), target);
                if (found != null) return found;
                // a dialog takes every tap: only a window that lets taps outside it through shows what lies below
                if ((((WindowManager.LayoutParams) windows.get(i).getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL) == 0) break;
            }
        }
        throw new IllegalArgumentException("nothing on screen is called " + target);
    }

    private View find(View view, String target) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (target.equals(idName(view)) || target.equals(String.valueOf(view.getContentDescription()))
                || view instanceof TextView && target.equalsIgnoreCase(((TextView) view).getText().toString().trim())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), target);
            if (found != null) return found;
        }
        return null;
    }

    private static String idName(View view) {
        try {
            return view.getId() >>> 24 == 0 || view.getId() == View.NO_ID ? null : view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** A tap lands on the view, or on the nearest one around it that takes taps: a list row, a button. */
    private void tap(View view) {
        for (View v = view; ; v = (View) v.getParent()) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
            if (v.isClickable() || !(v.getParent() instanceof View)) {
                if (!v.isEnabled()) throw new IllegalArgumentException("it is disabled");
                v.performClick();
                return;
            }
        }
    }

    /** Types key by key into the field, or into the box that has the focus in a group of boxes (a PIN). */
    private void type(View view, String text) {
        view.requestFocus();
        for (char key : text.toCharArray()) {
            View field = view instanceof EditText ? view : view.findFocus();
            if (!(field instanceof EditText)) throw new IllegalArgumentException("no text field there");
            ((EditText) field).append(String.valueOf(key));
        }
    }

    /** Erases the field's text. */
    private void clear(View view) {
        if (!(view instanceof EditText)) throw new IllegalArgumentException("no text field there");
        ((EditText) view).getText().clear();
    }

    /** A finger drags the list (or any view that scrolls) up across most of its height: it scrolls down. */
    private void scroll(View view) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, from = view.getHeight() * 0.9f, to = view.getHeight() * 0.1f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 5, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, to, 0));
    }

    private void back() {
        Dialog dialog = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && windows().contains(d.getWindow().getDecorView())) dialog = d;
        }
        if (dialog != null) dialog.onBackPressed();
        else if (!task.isEmpty()) task.get(task.size() - 1).get().onBackPressed();
    }

    /** The windows on screen drawn one over the other, each where its gravity puts it, and saved as a PNG file. */
    private void shot(File file) throws Exception {
        int width = app.getResources().getDisplayMetrics().widthPixels, height = app.getResources().getDisplayMetrics().heightPixels;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        for (View window : windows()) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
            if ((params.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) canvas.drawColor(Color.argb((int) (params.dimAmount * 255), 0, 0, 0));
            Rect frame = new Rect();
            Gravity.apply(params.gravity, window.getWidth(), window.getHeight(), new Rect(0, 0, width, height), params.x, params.y, frame);
            canvas.save();
            canvas.translate(frame.left, frame.top);
            window.draw(canvas);
            canvas.restore();
        }
        if (file.getAbsoluteFile().getParentFile() != null) file.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  saved " + file.getAbsolutePath());
    }

    /** The person's answer in the settings or to the question on screen: the permissions granted or denied. */
    private void permissions(boolean grant, String[] names) {
        String[] permissions = Arrays.stream(names).map(n -> n.contains(".") ? n : "android.permission." + n).toArray(String[]::new);
        if (grant) device.grantPermissions(permissions);
        else device.denyPermissions(permissions);
        if (Arrays.asList(permissions).contains(android.Manifest.permission.SYSTEM_ALERT_WINDOW)) ShadowSettings.setCanDrawOverlays(grant);
        if (pendingRequest() != null) answer(pendingRequest());
    }

    private ShadowActivity.PermissionsRequest pendingRequest() {
        ShadowActivity.PermissionsRequest asked = task.isEmpty() ? null : shadowOf(task.get(task.size() - 1).get()).getLastRequestedPermission();
        return asked == answered ? null : asked;
    }

    private void answer(ShadowActivity.PermissionsRequest asked) {
        answered = asked;
        int[] results = Arrays.stream(asked.requestedPermissions).mapToInt(app::checkSelfPermission).toArray();
        task.get(task.size() - 1).get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
    }

    /** An entry in the device's contacts: a name, then a number (spaces allowed in both). */
    private void contact(String entry) {
        Matcher parts = Pattern.compile("(.+?)\\s+(\\+?[0-9][0-9 ()-]*)").matcher(entry);
        if (!parts.matches()) throw new IllegalArgumentException("a contact is a name and a number");
        ContentValues values = new ContentValues();
        values.put(Phone.DISPLAY_NAME, parts.group(1));
        values.put(Phone.NUMBER, parts.group(2));
        app.getContentResolver().insert(Phone.CONTENT_URI, values);
    }

    /** The SIM: its country, its operator and maybe its number, as TelephonyManager reports them. */
    private void sim(String[] sim) {
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        boolean withNumber = sim.length > 2 && sim[sim.length - 1].matches("\\+?[0-9]+");
        String operator = String.join(" ", Arrays.copyOfRange(sim, 1, sim.length - (withNumber ? 1 : 0)));
        phone.setSimCountryIso(sim[0].toLowerCase());
        phone.setNetworkCountryIso(sim[0].toLowerCase());
        phone.setSimOperatorName(operator);
        phone.setNetworkOperatorName(operator);
        if (withNumber) phone.setLine1Number(sim[sim.length - 1]);
    }

    /** Where the phone is: the last location that the location services know. */
    private void location(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        ShadowLocationServices.location = location;
    }

    /** A push as the push service delivers it: key=value pairs of its data, on a thread of its own. */
    private void push(String pairs) throws Exception {
        Map<String, String> data = new LinkedHashMap<>();
        for (String pair : pairs.split("\\s+(?=[^\\s=]+=)")) {
            data.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
        }
        RemoteMessage message = new RemoteMessage.Builder("phone@fcm.googleapis.com").setData(data).build();
        FirebaseIntentService service = pushService();
        inBackground(() -> service.onMessageReceived(message));
    }

    private FirebaseIntentService pushService() {
        if (pushService == null) pushService = Robolectric.setupService(FirebaseIntentService.class);
        return pushService;
    }

    private void inBackground(Runnable work) throws Exception {
        Thread thread = new Thread(work, "push");
        thread.start();
        thread.join(10_000);
    }

    /** The call state changes: TelephonyManager's listeners hear it, and the phone-state broadcast goes out. */
    private void phoneState(String state, String number) {
        int callState = Arrays.asList("IDLE", "RINGING", "OFFHOOK").indexOf(state);
        if (callState < 0) throw new IllegalArgumentException("no such call state: " + state);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(callState, number);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
    }

    /** Prints what a person sees now: the screen, its dialogs and windows when they changed, and what came up. */
    private void report() {
        StringBuilder seen = new StringBuilder();
        List<View> windows = windows();
        if (windows.isEmpty()) seen.append("  (home screen: no screen of the app is open)\n");
        for (View window : windows) {
            int type = ((WindowManager.LayoutParams) window.getLayoutParams()).type;
            String kind = window == windows.get(0) ? task.get(task.size() - 1).get().getClass().getSimpleName()
                    : type == WindowManager.LayoutParams.TYPE_APPLICATION ? "dialog"
                    : type >= WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW ? "window over other apps" : "popup";
            List<String> texts = new ArrayList<>();
            texts(window, texts);
            seen.append("  ").append(kind).append(": ").append(String.join(" | ", texts)).append('\n');
        }
        ShadowActivity.PermissionsRequest asked = pendingRequest();
        if (asked != null) seen.append("  asks for permissions: ").append(String.join(" ", asked.requestedPermissions)).append('\n');
        if (!seen.toString().equals(lastSeen)) System.out.print(lastSeen = seen.toString());
        List<Toast> toasts = device.getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            System.out.println("  toast: " + ReflectionHelpers.getField(Shadow.extract(toasts.get(toastsSeen)), "text"));
        }
        List<Notification> notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        for (; notificationsSeen < notifications.size(); notificationsSeen++) {
            Bundle extras = notifications.get(notificationsSeen).extras;
            System.out.println("  notification: " + extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + extras.getCharSequence(Notification.EXTRA_TEXT));
        }
    }

    /** The texts on view: text views, fields (their value or hint), switches, and the ids of things to tap that have no text. */
    private static void texts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof EditText) {
            EditText field = (EditText) view;
            String value = field.getText().toString();
            if (field.getTransformationMethod() instanceof PasswordTransformationMethod) value = value.replaceAll(".", "•");
            texts.add("[" + idName(view) + ": " + (value.isEmpty() ? "(" + field.getHint() + ")" : value) + "]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String text = ((TextView) view).getText().toString().trim().replace('\n', ' ');
            texts.add(view instanceof CompoundButton ? text + (((CompoundButton) view).isChecked() ? " [on]" : " [off]") : text);
        } else if (view.isClickable() && idName(view) != null) {
            texts.add("(" + idName(view) + ")");
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    private static String describe(Intent intent) {
        StringBuilder text = new StringBuilder(String.valueOf(intent.getAction()));
        if (intent.getData() != null) text.append(' ').append(intent.getData());
        if (intent.getType() != null) text.append(" type=").append(intent.getType());
        Bundle extras = intent.getExtras();
        for (String key : extras == null ? new ArrayList<String>() : extras.keySet()) {
            Object value = extras.get(key);
            text.append(' ').append(key).append('=').append(value instanceof Intent ? "{" + describe((Intent) value) + "}"
                    : value instanceof Object[] ? Arrays.toString((Object[]) value) : value);
        }
        return text.toString();
    }
}
