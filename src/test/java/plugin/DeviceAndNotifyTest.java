/*
 * Drives NativeChannelPlugin through Host for device identifiers, notifications, the RTC
 * foreground service, the overlay window and the installed-app list. It then checks what the
 * Robolectric shadows recorded: settings, posted notifications, started and stopped services, and
 * added windows. JUnit builds a new instance, and so a new Host, for every test.
 */
package plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.taohuamlbjy.thgapp.R;

import example.Host;
import io.flutter.face.RTCForegroundService;
import java.util.HashMap;
import java.util.List;
import oaid.OaidProvider;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class DeviceAndNotifyTest {
    private final Host host = new Host();
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void androidId() {
        // The id is written into secure settings first, so the reply must come from there.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        assertEquals("a1b2", host.value("getAndroidID", null));
    }

    @Test
    public void oaidNeedsPermissionAndRegister() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Permission alone is not enough: before registration the reply is empty, after it the
        // provider's value is returned, and after denial the reply is empty again.
        assertEquals("", host.value("getAndroidOAID", null));
        assertEquals(true, host.value("registerAndroidDeviceIdentifier", null));
        assertEquals(OaidProvider.getOaid(app), host.value("getAndroidOAID", null));
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals("", host.value("getAndroidOAID", null));
    }

    @Test
    public void displayNotification() {
        HashMap<String, Object> args = new HashMap<>();
        args.put("title", "Hi");
        args.put("content", "New message");
        args.put("channelId", "chat");
        args.put("channelName", "Chat");
        args.put("extra", "{\"room\":3}");
        args.put("notifyId", 7);
        host.value("displayNotification", args);
        // Without notifyId the second post still counts separately, so the test expects two
        // notifications and finds the first under id 7.
        args.remove("notifyId");
        host.value("displayNotification", args);
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        assertEquals("Chat", manager.getNotificationChannel("chat").getName());
        assertEquals(2, shadowOf(manager).getAllNotifications().size());
        Notification posted = shadowOf(manager).getNotification(7);
        assertEquals("chat", posted.getChannelId());
        assertEquals("Hi", posted.extras.getString(Notification.EXTRA_TITLE));
        // The extra string must reach the notification's pending intent unchanged.
        assertEquals("{\"room\":3}",
                shadowOf(posted.contentIntent).getSavedIntent().getStringExtra("extra"));
    }

    @Test
    public void rtcForeground() {
        host.value("startRTCForeground", "In a call");
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(RTCForegroundService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records startService, so the service is created and started by hand to
        // get its foreground notification.
        Service service = Robolectric.buildService(RTCForegroundService.class, started)
                .create().startCommand(0, 1).get();
        Notification shown = shadowOf(service).getLastForegroundNotification();
        assertEquals("In a call", shown.extras.getString(Notification.EXTRA_TEXT));
        // The foreground notification must be marked ongoing.
        assertTrue((shown.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        host.value("stopRTCForeground", null);
        assertEquals(RTCForegroundService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void notifyOverlay() {
        int windows = views().size();
        host.value("showNotifyOverlay", "{\"title\":\"T\",\"content\":\"C\"}");
        // Without overlay permission nothing is added.
        assertEquals(windows, views().size());
        ShadowSettings.setCanDrawOverlays(true);
        host.value("showNotifyOverlay", "{\"title\":\"T\",\"content\":\"C\"}");
        host.value("showNotifyOverlay", "{\"title\":\"T2\",\"content\":\"C2\"}");
        // Two shows with the permission add one window: the second reuses it, and its text views
        // then hold T2 and C2.
        assertEquals(windows + 1, views().size());
        // The new window is the one after those present when the test began.
        View overlay = views().get(windows);
        assertEquals("T2", ((TextView) overlay.findViewById(R.id.title)).getText().toString());
        assertEquals("C2", ((TextView) overlay.findViewById(R.id.content)).getText().toString());
        host.value("dismissNotifyOverlay", null);
        assertEquals(windows, views().size());
    }

    private List<View> views() {
        // The shadow lists every view added through the WindowManager.
        ShadowWindowManagerImpl shadow = Shadow.extract(app.getSystemService(WindowManager.class));
        return shadow.getViews();
    }

    @Test
    public void installedApps() throws Exception {
        JSONArray apps = new JSONArray((String) host.value("getAndroidInstalledApp", null));
        JSONObject own = null;
        // The reply is a JSON array string; the loop keeps the entry for this app's package, and
        // the test fails if there is none.
        for (int i = 0; i < apps.length(); i++) {
            if (app.getPackageName().equals(apps.getJSONObject(i).getString("packageName"))) {
                own = apps.getJSONObject(i);
            }
        }
        assertEquals("Aixi", own.getString("label"));
        assertFalse(own.getBoolean("isSystem"));
    }
}
