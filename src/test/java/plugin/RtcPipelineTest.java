/*
 * Robolectric tests of the beauty pipeline on the shared TRTCCloud. starInVideoBeauty installs a
 * frame listener that deliverCameraFrame passes each camera texture through, and endInVideoBeauty
 * removes it. Frames are also encoded as JPEG and sent as onCaptureFrame events. The throttle and
 * the one-shot timeout follow Robolectric's clock, which moves only through advance, while encoded
 * frames are waited for by polling in frames. Each test calls starInVideoBeauty and
 * startLocalPreview before delivering frames.
 */
package plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.trtc.TRTCCloud;
import example.Host;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RtcPipelineTest {
    private final Host host = new Host();
    private final TRTCCloud cloud = TRTCCloud.sharedInstance(host.activity);

    @Test
    public void beautyInstallsAndRemovesListener() {
        host.value("starInVideoBeauty", null);
        cloud.startLocalPreview(true, null);
        // A returned id other than 999 shows the frame went through the listener; once the
        // listener is removed, the texture id comes back unchanged.
        assertNotEquals(999, cloud.deliverCameraFrame(999, 64, 48));
        host.value("endInVideoBeauty", null);
        assertEquals(999, cloud.deliverCameraFrame(999, 64, 48));
    }

    @Test
    public void framesReachDartThrottled() {
        host.value("starInVideoBeauty", null);
        cloud.startLocalPreview(true, null);
        // Of three 640x480 frames, the second comes within 500 ms and is dropped; 500 ms later the
        // third passes. Sent frames are scaled to a quarter of each side, 160x120, and encoded as
        // JPEG, whose data starts with FF D8.
        cloud.deliverCameraFrame(7, 640, 480);
        cloud.deliverCameraFrame(7, 640, 480); // within 500 ms: dropped
        advance(500);
        cloud.deliverCameraFrame(7, 640, 480);
        List<Object> frames = frames(2);
        assertEquals(2, frames.size());
        Map<?, ?> frame = (Map<?, ?>) frames.get(0);
        assertEquals(List.of(160, 120), List.of(frame.get("width"), frame.get("height")));
        byte[] jpeg = (byte[]) frame.get("jpeg");
        assertEquals(List.of(0xFF, 0xD8), List.of(jpeg[0] & 0xFF, jpeg[1] & 0xFF));
        // Once the GL context is gone, the pusher sends the frames of the next one.
        cloud.stopLocalPreview();
        cloud.startLocalPreview(true, null);
        cloud.deliverCameraFrame(7, 640, 480);
        assertEquals(3, host.sent("onCaptureFrame").size());
    }

    @Test
    public void oneShotSendsNextFrameOrFails() {
        host.value("starInVideoBeauty", null);
        cloud.startLocalPreview(true, null);
        cloud.deliverCameraFrame(7, 64, 48);
        // The one-shot request lets the next frame through even though it falls inside the
        // throttle window.
        host.value("captureRTCVideoFrame", null);
        cloud.deliverCameraFrame(7, 64, 48); // within the throttle, sent for the one-shot
        assertEquals(2, frames(2).size());
        // A request already served sets off no timeout, even 3 s later; an unserved one fails at
        // exactly 3000 ms, not at 2999.
        advance(3000);
        assertTrue(host.sent("onCaptureFailed").isEmpty());
        host.value("captureRTCVideoFrame", null); // no frame comes
        advance(2999);
        assertTrue(host.sent("onCaptureFailed").isEmpty());
        advance(1);
        assertEquals(List.of(Map.of("reason", "timeout")), host.sent("onCaptureFailed"));
    }

    @Test
    public void yellowStateReachesTheGuardAndTurningItOffRestoresDefaults() {
        host.value("starInVideoBeauty", null);
        cloud.startLocalPreview(true, null);
        int guarded = cloud.deliverCameraFrame(7, 64, 48);
        host.value("selfRTCYellowState", yellow(true));
        // Sigma is given as the double 2.0 and stored as the float 2.0f, which the type-sensitive
        // list check requires. Turning the state off restores 1, 16, 16.0f, and the output equals
        // the unguarded frame again.
        assertEquals(List.of(1, 3, 2.0f), blurParams()); // count clamped to 1
        assertNotEquals(guarded, cloud.deliverCameraFrame(7, 64, 48)); // black output
        host.value("selfRTCYellowState", yellow(false));
        assertEquals(List.of(1, 16, 16.0f), blurParams());
        assertEquals(guarded, cloud.deliverCameraFrame(7, 64, 48));
    }

    private static HashMap<String, Object> yellow(boolean state) {
        HashMap<String, Object> args = new HashMap<>();
        args.put("state", state);
        args.put("count", 0);
        args.put("radius", 3);
        args.put("sigma", 2.0);
        args.put("black", true);
        return args;
    }

    private List<Object> blurParams() {
        // Reads the private fields yellowGuard, passes, radius and sigma by reflection, so
        // renaming any of them breaks this test.
        Object guard = ReflectionHelpers.getField(host.plugin, "yellowGuard");
        List<Object> values = new ArrayList<>();
        for (String name : new String[]{"passes", "radius", "sigma"}) {
            values.add(ReflectionHelpers.getField(guard, name));
        }
        return values;
    }

    /** The frames sent so far, once there are at least n or two seconds passed (the worker encodes). */
    private List<Object> frames(int n) {
        // Busy-waits with Thread.yield on wall-clock time and returns whatever was sent, so a
        // shortfall shows up as a wrong count in the assertion.
        long end = System.currentTimeMillis() + 2000;
        while (host.sent("onCaptureFrame").size() < n && System.currentTimeMillis() < end) {
            Thread.yield();
        }
        return host.sent("onCaptureFrame");
    }

    private static void advance(long ms) {
        // Runs the main-looper tasks due within ms, advancing Robolectric's clock.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }
}
