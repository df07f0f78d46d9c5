/*
 * Replays a text script against the plugin under Robolectric. Each plain line becomes a Dart-style
 * method call through a Host, with its JSON turned into codec shapes by fromJson, and the reply is
 * printed through show(). Each @ line goes to drive() to stage a platform or RTC event, after
 * which the main looper is idled. After every line, the messages the plugin has sent since the
 * previous line are printed.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.ConnectivityManager.NetworkCallback;
import android.os.Environment;

import com.tencent.trtc.TRTCCloud;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

/**
 * The example host: runs the calls file named by -Dcalls (one call a line: "name" or
 * "name <JSON arguments>"), printing "> " each line, "< " each reply and "<< " each message the
 * plugin sends back. Lines starting with "@" do what Android or the RTC SDK would do on their own:
 * "@grant PERMISSION…", "@network lost|back", "@screenshot", "@file PATH" (under external storage, {today} as yyyyMMdd),
 * "@camera start|frame WIDTH HEIGHT|stop", "@service" (runs the service last started), "@shown" (activities started,
 * notifications and the last toast), "@wait MS" (the clock and real time).
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {
    @Test
    public void run() throws Exception {
        Host host = new Host();
        // Count of host.sent entries already printed, so each message is printed once, under the
        // line that caused it.
        int shown = 0;
        // Without -Dcalls the script is example/calls.txt, relative to the working directory.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "example/calls.txt")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            // Splits at most once, so the JSON after the name keeps its spaces.
            String[] words = line.split("\\s+", 2);
            if (line.startsWith("@")) {
                drive(host, words[0].substring(1), words.length > 1 ? words[1].split("\\s+") : new String[0]);
            } else {
                // nextValue accepts any JSON value, so the arguments may be an object, array,
                // string, number or boolean; a bare name sends null.
                Object[] reply = host.call(words[0], words.length > 1 ? fromJson(new JSONTokener(words[1]).nextValue()) : null);
                // Reply shapes from Host.send: null when nothing came in time, empty for not
                // implemented, one value for success, and code, message and details for an error.
                System.out.println("< " + (reply == null ? "(no reply)" : reply.length == 0 ? "(not implemented)"
                        : reply.length == 1 ? show(reply[0]) : "error " + show(Arrays.asList(reply))));
            }
            // message[1] is the method, or "event" for the event channel.
            for (; shown < host.sent.size(); shown++) {
                Object[] message = host.sent.get(shown);
                System.out.println("<< " + message[1] + " " + show(message[2]));
            }
        }
    }

    private static void drive(Host host, String what, String[] args) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        switch (what) {
            case "grant":
                for (String permission : args) {
                    // Drawing over other apps is granted through Settings rather than as a runtime
                    // permission, so it goes to ShadowSettings.
                    if (permission.endsWith("SYSTEM_ALERT_WINDOW")) {
                        ShadowSettings.setCanDrawOverlays(true);
                    } else {
                        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
                    }
                }
                break;
            case "network":
                ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
                for (NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
                    // Every registered callback is told, with a network of id 1; any word other
                    // than lost counts as back.
                    if ("lost".equals(args[0])) {
                        callback.onLost(ShadowNetwork.newInstance(1));
                    } else {
                        callback.onAvailable(ShadowNetwork.newInstance(1));
                    }
                }
                break;
            case "screenshot":
                host.screenCaptured();
                break;
            case "file":
                String today = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
                // {today} is filled with the current date in the default locale, and the parent
                // folders are made first.
                File file = new File(Environment.getExternalStorageDirectory(), args[0].replace("{today}", today));
                file.getParentFile().mkdirs();
                // The text carries the current time, so each write gives different content.
                Files.write(file.toPath(), ("written by the example host at " + System.currentTimeMillis()).getBytes());
                break;
            case "camera":
                TRTCCloud cloud = TRTCCloud.sharedInstance(host.activity);
                if ("start".equals(args[0])) {
                    cloud.startLocalPreview(true, null);
                } else if ("frame".equals(args[0])) {
                    // Delivers a frame with texture id 1 at the given size and prints the texture
                    // id that comes out.
                    System.out.println("  frame out: texture " + cloud.deliverCameraFrame(1, Integer.parseInt(args[1]), Integer.parseInt(args[2])));
                } else {
                    // Any word other than start or frame stops the preview.
                    cloud.stopLocalPreview();
                }
                break;
            case "service":
                // Robolectric only records started services, so the service is built here from the
                // recorded intent and put through onCreate and onStartCommand.
                Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
                Service service = Robolectric.buildService(
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent)
                        .create().startCommand(0, 1).get();
                Notification notification = shadowOf(service).getLastForegroundNotification();
                System.out.println("  " + service.getClass().getSimpleName() + (notification == null ? " not in the foreground"
                        : " in the foreground: " + notification.extras.get(Notification.EXTRA_TEXT)));
                break;
            case "shown":
                // getNextStartedActivity drains its queue, so each activity is printed once across
                // @shown lines; notifications are listed in full every time.
                for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                    System.out.println("  activity started: " + started + " " + started.getExtras());
                }
                for (Notification posted : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
                    System.out.println("  notification on " + posted.getChannelId() + ": " + posted.extras.get(Notification.EXTRA_TITLE)
                            + " / " + posted.extras.get(Notification.EXTRA_TEXT));
                }
                System.out.println("  last toast: " + ShadowToast.getTextOfLatestToast());
                break;
            case "wait":
                // The clock moves on, and background work gets as much real time to post its results.
                long ms = Long.parseLong(args[0]);
                ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
                for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(10)) {
                    Host.idle();
                }
                break;
            default:
                System.out.println("  unknown host line");
        }
        // Idling after every host line lets posted work finish before the sent messages are
        // printed.
        Host.idle();
    }

    /** JSON as Flutter's codec maps it: JSONObject to HashMap, JSONArray to ArrayList. */
    private static Object fromJson(Object json) throws Exception {
        // Recursive: {"a":[1,null]} becomes a HashMap mapping a to an ArrayList of 1 and null.
        if (json instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, fromJson(((JSONObject) json).get(key)));
            }
            return map;
        } else if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                list.add(fromJson(((JSONArray) json).get(i)));
            }
            return list;
        }
        // JSONObject.NULL becomes null; strings, numbers and booleans pass through as parsed.
        return json == JSONObject.NULL ? null : json;
    }

    private static String show(Object value) {
        // Byte arrays print their length only; maps and lists print their elements recursively,
        // with maps in HashMap iteration order.
        if (value instanceof byte[]) {
            return "byte[" + ((byte[]) value).length + "]";
        } else if (value instanceof Map) {
            List<String> entries = new ArrayList<>();
            ((Map<?, ?>) value).forEach((k, v) -> entries.add(k + "=" + show(v)));
            return "{" + String.join(", ", entries) + "}";
        } else if (value instanceof List) {
            List<String> items = new ArrayList<>();
            ((List<?>) value).forEach(v -> items.add(show(v)));
            return items.toString();
        }
        return String.valueOf(value);
    }
}
