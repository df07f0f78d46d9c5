/*
 * Splits frame capture across two threads. captureFrame reads pixels on the GL thread through
 * Pusher.take, then posts Pusher.send to a HandlerThread, so scaling, JPEG encoding and delivery
 * stay off the rendering thread. Every setting is forwarded unchanged to the Pusher. Until
 * attachGl runs on the GL thread, take returns null and nothing is read. release comes last, on
 * that same thread.
 */
package core;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;

/**
 * The capture facade: reads frames back on the GL thread and encodes and sends them on its own
 * worker thread, through a {@link Pusher} of its own with the same rules.
 */
public class CaptureManager {
    private final Context context;
    private final Pusher pusher;
    /**
     * Started in the constructor, so the worker runs from creation until release.
     */
    private final HandlerThread worker = new HandlerThread("CaptureManager");
    /** Posts to the worker; null once released. */
    private volatile Handler handler;

    public CaptureManager(Context context, StreamConfig config) {
        this.context = context;
        pusher = new Pusher(config);
        worker.start();
        handler = new Handler(worker.getLooper());
    }

    public void setEnabled(boolean enabled) {
        pusher.setEnabled(enabled);
    }

    public void setThrottleMs(long ms) {
        pusher.setThrottleMs(ms);
    }

    public void setDownsample(int factor) {
        pusher.setDownsample(factor);
    }

    public void setQuality(int quality) {
        pusher.setQuality(quality);
    }

    public void setMaxSize(int size) {
        pusher.setMaxSize(size);
    }

    /** Whether the worker runs. */
    public boolean isAsync() {
        return handler != null;
    }

    public void triggerOneShot(long timeoutMs) {
        pusher.triggerOneShot(timeoutMs);
    }

    /** On the GL thread. */
    public void attachGl() {
        pusher.attachGl(context);
    }

    /** On the GL thread, while its context is still current: detaches from GL and stops the worker. */
    public void release() {
        pusher.detachGl();
        // quitSafely lets sends that were already posted finish before the looper stops.
        worker.quitSafely();
        handler = null;
    }

    /** On the GL thread: reads the frame back when one is due and hands it to the worker. */
    public void captureFrame(int texture, int w, int h) {
        Bitmap frame = pusher.take(texture, w, h);
        if (frame != null) {
            // The GL thread does not touch the Bitmap after posting, so from here only the worker
            // uses it.
            handler.post(() -> pusher.send(frame));
        }
    }
}
