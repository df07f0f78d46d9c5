/*
 * Checks the plugin's logging and reporting calls end to end through Host. It covers native log
 * batching and flushing to native.log, the daily file in the blur log folder, and crash log
 * export. It also covers APM setup, the device id and custom error reports, observed through the
 * ApmInsight and MonitorCrash objects.
 */
package plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.apm.insight.MonitorCrash;
import com.bytedance.apm.insight.ApmInsight;

import example.Host;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LogsAndReportsTest {

    @Test
    public void nativeLogsGoToDartAndToTheFileOnFlush() throws Exception {
        Host host = new Host();
        // A bare string and a map whose logs entry isn't a list both reply false; only a list
        // under logs replies true.
        assertEquals(false, host.value("batchNativeLogs", "logs"));
        assertEquals(false, host.value("batchNativeLogs", map("logs", "x")));
        assertEquals(true, host.value("batchNativeLogs", map("logs", new ArrayList<>())));

        host.value("starInVideoBeauty", null); // logs under the tag initFu2Rtc
        // The third element of the nativeLog message is the entry map carrying its tag.
        Map<?, ?> entry = (Map<?, ?>) host.await("nativeLog", 1000)[2];
        assertEquals("initFu2Rtc", entry.get("tag"));
        // The entry is found in native.log under the files dir after the flush.
        assertEquals(true, host.value("flushNativeLogs", null));
        assertTrue(read(new File(host.activity.getFilesDir(), "native.log")).contains("initFu2Rtc"));
    }

    @Test
    public void clsLogGoesToTodaysFileInTheBlurLogDir() throws Exception {
        Host host = new Host();
        host.value("writeClsLog", "upload me");
        File dir = new File((String) host.value("getBlurLogDir", null));
        // Builds today's file name as a four-digit year, a two-digit month and a two-digit day,
        // then .log.
        String today = String.format("%tY%<tm%<td.log", System.currentTimeMillis());
        // The written text gets a trailing newline.
        assertEquals("upload me\n", read(new File(dir, today)));
    }

    @Test
    public void crashLogIsSharedOrToastedWhenNone() throws Exception {
        Host host = new Host();
        host.value("exportCrashLog", null);
        // With no crash recorded, the export only shows a toast and starts nothing.
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(host.activity).getNextStartedActivity());

        // The exception goes uncaught and ends the thread; join waits for that before the export
        // is asked for.
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        crashing.start();
        crashing.join();
        host.value("exportCrashLog", null);
        // The started activity carries the send intent under EXTRA_INTENT, as a chooser does, and
        // that intent's text must hold the exception.
        Intent send = shadowOf(host.activity).getNextStartedActivity()
                .getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("IllegalStateException: boom"));
    }

    @Test
    public void apmStartsBothMonitorsAndKeepsItsDidUntilCleaned() {
        Host host = new Host();
        host.value("APMInit", apmArgs());
        assertEquals("aid1", ApmInsight.getInstance().getConfig().get("aid"));
        assertEquals(true, ApmInsight.getInstance().getConfig().get("debugMode"));
        MonitorCrash crash = host.plugin.crashMonitor;
        assertTrue(crash.isStarted());
        // The crash monitor must be built on the attached activity and take versionCode from
        // appCode.
        assertSame(host.activity, crash.getContext());
        assertEquals(7, crash.getConfig().get("versionCode"));

        Object did = host.value("getAPMUserDid", null);
        assertEquals(did, host.value("getAPMUserDid", null));
        // The id stays the same across calls and changes once the stored config is cleared.
        host.value("cleanApmConfig", null);
        assertNotEquals(did, host.value("getAPMUserDid", null));
    }

    @Test
    public void customErrorsCarryTheUserIdAndMalformedOnesAreDropped() throws Exception {
        Host host = new Host();
        host.value("APMInit", apmArgs());
        host.value("setAPMUserData", map("userId", "u7"));
        // The events list is fetched before the report and checked after it, so it must be the
        // SDK's live list.
        List<ApmInsight.Event> events = ApmInsight.getInstance().getEvents();
        int before = events.size();
        HashMap<String, Object> args = map("type", "pay", "content", "{\"code\":3}");
        args.put("dimension", map("page", "home"));
        args.put("metric", map("ms", 12));
        // A successful report replies with a null value.
        assertNull(host.value("reportCustomErr", args));
        assertEquals(before + 1, events.size());
        ApmInsight.Event event = events.get(before);
        assertEquals("u7", event.userId());
        assertEquals("pay", event.type());
        assertEquals("home", event.dimension().get("page"));
        assertEquals(3, event.content().getInt("code"));

        args.put("content", "not json");
        // Content that isn't JSON still replies null but records no event.
        assertNull(host.value("reportCustomErr", args));
        assertEquals(before + 1, events.size());
    }

    private static HashMap<String, Object> apmArgs() {
        HashMap<String, Object> args = map("appId", "aid1", "appToken", "t", "appChannel", "c");
        args.put("appCode", 7);
        args.put("isDebug", true);
        return args;
    }

    /**
     * Takes keys and values in alternating order.
     */
    private static HashMap<String, Object> map(Object... keyValues) {
        HashMap<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    private static String read(File file) throws Exception {
        // Decodes with the platform's default charset.
        return new String(Files.readAllBytes(file.toPath()));
    }
}
