/*
 * Robolectric tests that call plugin channel methods by name through Host. Each test first shapes
 * the device with Robolectric shadows (build facts, permissions, providers, system services,
 * files). It then checks the reply, the activity the call started, or the events Host recorded as
 * sent. Most checks run in sequence inside one test, so a later assertion relies on the shadow
 * state that earlier steps left behind, such as a permission already granted or a provider already
 * enabled. The provider class at the end answers the vendor permission query that the
 * background-popup check reads on vivo.
 */
package plugin;

import static android.location.LocationManager.GPS_PROVIDER;
import static android.location.LocationManager.NETWORK_PROVIDER;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.database.*;
import android.hardware.camera2.CameraManager;
import android.location.*;
import android.media.AudioManager;
import android.net.*;
import android.os.*;
import android.os.Process;
import android.provider.Settings;
import android.view.WindowManager.LayoutParams;

import com.umeng.umlink.MobclickLink;

import example.Host;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class PluginJobsTest {
    /**
     * The Robolectric application; its shadow records started activities and granted permissions,
     * which several tests read back.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final Host host = new Host();

    /**
     * Calls a method with null arguments and returns its reply unchanged.
     */
    private Object value(String method) {
        return host.value(method, null);
    }

    /**
     * Casts the reply to a map, so a method that replies with anything else fails here with a
     * ClassCastException.
     */
    private Map<?, ?> map(String method, Object arguments) {
        return (Map<?, ?>) host.value(method, arguments);
    }

    @Test
    public void constantRepliesBuildFactsAndWindowFlags() {
        // The constant replies are compared as one list so that one failure shows all five;
        // openFULive is checked apart because its reply is null and List.of rejects null elements.
        assertEquals(List.of("Android 15", "share", false, "", true), List.of(value("getPlatformVersion"),
                value("getDownloadChannel"), value("androidInDebugMode"), value("initFULive"),
                value("dismissBeautyViewController")));
        assertNull(value("openFULive"));
        // An unknown method name gives an empty array from call rather than an exception.
        assertEquals(0, host.call("noSuchMethod", null).length);
        // The arm64 answer follows Build's 64-bit ABI list: an empty list gives false, and a list
        // holding arm64-v8a gives true.
        ShadowBuild.setSupported64BitAbis(new String[0]);
        assertEquals(false, value("androidSupportArm64"));
        ShadowBuild.setSupported64BitAbis(new String[]{"arm64-v8a"});
        assertEquals(true, value("androidSupportArm64"));
        ShadowBuild.setModel("m");
        assertEquals("m", map("androidBuildInfo", null).get("model"));
        // Setting only the model to "m" does not count as a simulator; hardware "ranchu" does, and
        // it is one of the hardware signs EmulatorDetectUtil checks.
        assertEquals(false, value("isSimulator"));
        ShadowBuild.setHardware("ranchu");
        assertEquals(true, value("isSimulator"));
        // Masking with both keeps other window flags out of the comparison. The two switches work
        // in opposite senses: enabledScreenOn true sets FLAG_KEEP_SCREEN_ON, while
        // enabledScreenRecord false sets FLAG_SECURE. The reverse pair clears both.
        int both = LayoutParams.FLAG_KEEP_SCREEN_ON | LayoutParams.FLAG_SECURE;
        host.value("enabledScreenOn", true);
        host.value("enabledScreenRecord", false);
        assertEquals(both, host.activity.getWindow().getAttributes().flags & both);
        host.value("enabledScreenOn", false);
        host.value("enabledScreenRecord", true);
        assertEquals(0, host.activity.getWindow().getAttributes().flags & both);
    }

    @Test
    public void settingsPagesAreStarted() {
        String pkg = app.getPackageName();
        // Each call must start exactly one activity, which started consumes in order; the data
        // carries the package URI where the settings page needs one.
        started("toAndroidAppSettings", Settings.ACTION_APPLICATION_DETAILS_SETTINGS, "package:" + pkg);
        started("viewAppStore", Intent.ACTION_VIEW, "market://details?id=" + pkg);
        started("openAndroidGpsSettings", Settings.ACTION_LOCATION_SOURCE_SETTINGS, null);
        started("requestIgnoreBatteryOptimizations", Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, "package:" + pkg);
        started("requestAndroidOverlayPermission", Settings.ACTION_MANAGE_OVERLAY_PERMISSION, "package:" + pkg);
        // The notification page gets no data URI; the package travels in EXTRA_APP_PACKAGE
        // instead.
        assertEquals(pkg, started("toNotificationSettings", Settings.ACTION_APP_NOTIFICATION_SETTINGS, null)
                .getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    /**
     * Runs the method, then takes the next started activity off the shadow's queue; if the method
     * started nothing, the intent is null and the action check throws.
     */
    private Intent started(String method, String action, String data) {
        value(method);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(action, intent.getAction());
        assertEquals(data, intent.getDataString());
        return intent;
    }

    @Test
    public void locationAndNetwork() {
        // Coarse location alone is enough for the permission check to pass.
        assertEquals(false, value("checkAndroidHasLocationPermission"));
        shadowOf(app).grantPermissions("android.permission.ACCESS_COARSE_LOCATION");
        assertEquals(true, value("checkAndroidHasLocationPermission"));
        ShadowLocationManager location = shadowOf(app.getSystemService(LocationManager.class));
        // With both providers off, the location check is false and getCoordinate answers with the
        // service-off message. Enabling only the network provider makes the check true, but with
        // no last known fix the reply is the failure message.
        location.setProviderEnabled(GPS_PROVIDER, false);
        location.setProviderEnabled(NETWORK_PROVIDER, false);
        assertEquals(false, value("isGpsEnableIfPermissionGranted"));
        assertEquals("定位服务未开启", map("getCoordinate", null).get("message"));
        location.setProviderEnabled(NETWORK_PROVIDER, true);
        assertEquals(true, value("isGpsEnableIfPermissionGranted"));
        assertEquals("获取定位失败", map("getCoordinate", null).get("message"));
        // gps is listed first: the more accurate network fix must replace it.
        location.setProviderEnabled(GPS_PROVIDER, true);
        Location gps = new Location(GPS_PROVIDER);
        Location network = new Location(NETWORK_PROVIDER);
        // Lower accuracy values are better: the network fix at 10 beats gps at 50, so latitude 3.0
        // from the network fix is reported, with code 1.
        gps.setAccuracy(50);
        network.setAccuracy(10);
        network.setLatitude(3);
        location.setLastKnownLocation(GPS_PROVIDER, gps);
        location.setLastKnownLocation(NETWORK_PROVIDER, network);
        Map<?, ?> coordinate = map("getCoordinate", null);
        // List equality is type-sensitive, so the reply must hold code as an Integer and latitude
        // as a Double.
        assertEquals(List.of(1, 3.0), List.of(coordinate.get("code"), coordinate.get("latitude")));
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // networkMonitor replies null and registers a callback with ConnectivityManager; the first
        // registered callback is taken, and with none the iterator throws NoSuchElementException.
        assertNull(value("networkMonitor"));
        ConnectivityManager.NetworkCallback callback = shadowOf(cm).getNetworkCallbacks().iterator().next();
        // A loss reports netWorkState 0; availability then reports by the active network's type, 2
        // for wifi and 1 for mobile, giving the three events in that order. The active network is
        // set before each onAvailable, and Host.idle runs before the type changes, so each report
        // sees its own type.
        callback.onLost(ShadowNetwork.newInstance(1));
        for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
            callback.onAvailable(ShadowNetwork.newInstance(1));
            Host.idle();
        }
        assertEquals("[{netWorkState=0}, {netWorkState=2}, {netWorkState=1}]", host.sent("networkMonitor").toString());
        // The availability check follows the active network info: null gives false.
        assertEquals(true, value("isNetworkAvailable"));
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(false, value("isNetworkAvailable"));
    }

    @Test
    public void cameraProbeAndSystemFacts() {
        // One camera with default characteristics is enough for the probe to answer ok with an
        // empty reason.
        shadowOf(app.getSystemService(CameraManager.class)).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        AudioManager audio = app.getSystemService(AudioManager.class);
        // The audio mode and speakerphone are set beforehand to show that the probe leaves audio
        // at MODE_NORMAL with the speaker off.
        audio.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audio.setSpeakerphoneOn(true);
        assertEquals(Map.of("ok", true, "reason", ""), value("checkCameraEnable"));
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        assertFalse(audio.isSpeakerphoneOn());
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 8589934592 bytes divided by 1024 twice is 8192, and the reply must be an Integer to
        // equal it.
        memory.totalMem = 8589934592L;
        shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        assertEquals(8192, value("getTotalMemoryInMB"));
        // The battery check is keyed by this app's package name.
        assertEquals(false, value("isIgnoringBatteryOptimizations"));
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        assertEquals(true, value("isIgnoringBatteryOptimizations"));
        assertEquals(false, value("checkAndroidOverlayPermission"));
        ShadowSettings.setCanDrawOverlays(true);
        assertEquals(true, value("checkAndroidOverlayPermission"));
    }

    @Test
    public void timLogsOfTodayAndYesterdayAreCopied() throws Exception {
        // Before the log folder exists, the reply is an empty list.
        assertEquals(List.of(), value("getAndroidTimLogs"));
        File dir = new File(Environment.getExternalStorageDirectory(),
                "Android/data/" + app.getPackageName() + "/files/log/tencent/imsdk");
        dir.mkdirs();
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        long now = System.currentTimeMillis();
        // Today's and yesterday's logs are copied and the one from two days ago is not;
        // yesterday's upper-case name shows the name match ignores case. Days are 86,400,000 ms
        // apart, and dates are formatted in the default locale.
        String[] names = {"imsdk_c_" + day.format(now) + ".xlog", "IMSDK_C_" + day.format(now - 86_400_000L) + ".XLOG",
                "imsdk_c_" + day.format(now - 172_800_000L) + ".xlog"};
        for (String name : names) {
            Files.writeString(new File(dir, name).toPath(), name);
        }
        String logs = app.getFilesDir() + "/logs/";
        // Copies land in filesDir/logs/ under their own names; a set is compared so the order of
        // the reply does not matter, and the content check shows each file is copied unchanged.
        assertEquals(Set.of(logs + names[0], logs + names[1]), new HashSet<>((List<?>) value("getAndroidTimLogs")));
        assertEquals(names[1], Files.readString(Path.of(logs + names[1])));
    }

    @Test
    public void installLinkPayAndFaceAnswers() {
        // With no install link recorded, the reply is code -1; once one is recorded, it carries
        // code 1 and the link.
        assertEquals(Map.of("code", -1), value("getUmengMobInstallLink"));
        String link = "https://link.test/i?ch=a";
        MobclickLink.recordInstallLink(app, Uri.parse(link));
        assertEquals(Map.of("code", 1, "url", link), value("getUmengMobInstallLink"));
        // pendingPayResult is static, so it is cleared first to prove that this sandPay call set
        // it; the call itself replies null and leaves the result pending.
        NativeChannelPlugin.pendingPayResult = null;
        assertNull(host.value("sandPay", new HashMap<>(Map.of("cashierUrl", "https://pay.test/c"))));
        assertNotNull(NativeChannelPlugin.pendingPayResult);
        HashMap<String, Object> args = new HashMap<>();
        // With all eight fields filled as key plus "1", login passes, and the face check fails
        // with a reply that echoes the order number and the SDK's error message.
        for (String key : "faceId orderNo appId version nonce userId sdkSign licence".split(" ")) {
            args.put(key, key + "1");
        }
        Map<?, ?> data = (Map<?, ?>) map("huiYanFaceReview", args).get("data");
        assertEquals(List.of("orderNo1", "face not verified"), List.of(data.get("orderNo"), data.get("errorMsg")));
        // Without the licence the login fails, and the reply carries the plugin's parameter error
        // message instead.
        args.remove("licence");
        assertEquals("传入参数有误！", ((Map<?, ?>) map("huiYanFaceReview", args).get("data")).get("errorMsg"));
    }

    @Test
    public void screenEventsAndNewestVideo() throws Exception {
        // After watchScreenRecordStatus, a capture sends one screenshot event; after
        // disposeScreenRecord, further captures send nothing, so the count stays at 1.
        assertNull(value("watchScreenRecordStatus"));
        host.screenCaptured();
        assertEquals(1, host.sent("screenshot").size());
        assertNull(value("disposeScreenRecord"));
        host.screenCaptured();
        assertEquals(1, host.sent("screenshot").size());
        // Reporting true twice sends only one true, since an unchanged state is not sent again;
        // false then sends false.
        host.plugin.updateRecordingState(true);
        Host.idle();
        host.plugin.updateRecordingState(true);
        Host.idle();
        host.plugin.updateRecordingState(false);
        assertEquals(List.of(true, false), host.sent("screenrecord"));
        String dir = app.getCacheDir() + "/shots";
        // A folder that does not exist gives null.
        assertNull(NativeChannelPlugin.findLatestFile(dir));
        File folder = new File(dir, "folder");
        // The folder is the newest entry but is skipped, and b.mp4 beats a.png by modified time,
        // so only regular files compete.
        folder.mkdirs();
        File video = new File(dir, "b.mp4");
        new File(dir, "a.png").createNewFile();
        video.createNewFile();
        video.setLastModified(System.currentTimeMillis() + 5000);
        folder.setLastModified(System.currentTimeMillis() + 9000);
        assertEquals(video, NativeChannelPlugin.findLatestFile(dir));
        // The MIME type comes from the extension; a name ending in a dot has an empty extension
        // and gives null.
        assertEquals("video/mp4", NativeChannelPlugin.getMimeType(video.getPath()));
        assertNull(NativeChannelPlugin.getMimeType("name."));
    }

    @Test
    public void payUrlOpensTheChosenBrowser() {
        // A missing url is refused with a reason.
        assertEquals(Map.of("result", false, "reason", "url未传值"), map("launchPayUrl", new HashMap<>()));
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://pay.test/o")).addCategory(Intent.CATEGORY_BROWSABLE);
        // Four handlers for the same browsable VIEW intent, each given as a package and a label,
        // registered in this order.
        for (String handler : List.of("com.other.good Other", "com.a.chrome Chrome", "com.bad.edge Edge", "com.good.web X浏览器")) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = handler.split(" ")[0];
            info.nonLocalizedLabel = handler.split(" ")[1];
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(view, info);
        }
        // "Other" matches "good" but is no browser by its label.
        assertEquals("com.good.web", browser("good", "web"));
        // No handler matches "none", and "a.chrome" rules out com.a.chrome, so the first remaining
        // browser, com.bad.edge, is chosen.
        assertEquals("com.bad.edge", browser("none", "a.chrome"));
        // With every browser ruled out, the package is null, and the url is still opened without a
        // package.
        assertNull(browser(null, "chrome,edge,web"));
    }

    /**
     * Builds the arguments in a HashMap because Map.of rejects null values, and checks that the
     * started intent targets the package the reply names.
     */
    private Object browser(String goodKey, String badKey) {
        HashMap<String, Object> args = new HashMap<>(Map.of("url", "https://pay.test/o"));
        args.put("goodKey", goodKey);
        args.put("badKey", badKey);
        Object chosen = map("launchPayUrl", args).get("package");
        assertEquals(chosen, shadowOf(app).getNextStartedActivity().getPackage());
        return chosen;
    }

    @Test
    public void backgroundPopupFollowsTheVendor() {
        // Other manufacturers are always allowed. On vivo the provider's currentstate decides,
        // with 0 allowed and 1 not; on Xiaomi the mode of app op 10021 for this app decides.
        assertEquals(true, value("isBackgroundPopupAllowed"));
        ShadowBuild.setManufacturer("vivo");
        Robolectric.setupContentProvider(VivoPermissions.class, "com.vivo.permissionmanager.provider.permission");
        for (int state : new int[]{1, 0}) {
            VivoPermissions.state = state;
            assertEquals(state == 0, value("isBackgroundPopupAllowed"));
        }
        ShadowBuild.setManufacturer("Xiaomi");
        for (int mode : new int[]{AppOpsManager.MODE_IGNORED, AppOpsManager.MODE_ALLOWED}) {
            shadowOf(app.getSystemService(AppOpsManager.class)).setMode(10021, Process.myUid(), app.getPackageName(), mode);
            assertEquals(mode == AppOpsManager.MODE_ALLOWED, value("isBackgroundPopupAllowed"));
        }
    }

    /** The vendor's permission table (any concrete provider will do as base). */
    public static class VivoPermissions extends SearchRecentSuggestionsProvider {
        /**
         * Static so that the provider instance Robolectric creates reads the value the test sets.
         */
        static int state;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"currentstate"});
            cursor.addRow(new Object[]{state});
            return cursor;
        }
    }
}
