/*
 * Turns GL textures into JPEG frames for Dart in two steps. take, on the GL thread, decides
 * whether a frame is due and reads the texture into a Bitmap through its own framebuffer. send
 * scales, flips and encodes the frame, then posts the result to the main thread. pushFrame runs
 * both steps in a row; CaptureManager runs send on a worker instead. oneShot is shared by the
 * triggering thread, the main-thread timeout and the GL thread, under the object's lock.
 */
package core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import io.flutter.plugin.common.MethodChannel;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

import render.RenderUtil;

/**
 * Sends frames of the local video to Dart as JPEG: "onCaptureFrame" {jpeg, width, height}, and
 * "onCaptureFailed" {reason: "timeout"} when a one-shot gets no frame in time. Frames are read back
 * on the GL thread, at most once per throttle interval, or for a waiting one-shot.
 */
public class Pusher {
    private final MethodChannel channel;
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * A single Runnable instance, so removeCallbacks can cancel an earlier timeout when a new
     * one-shot is armed.
     */
    private final Runnable oneShotTimeout = this::oneShotTimedOut;
    private boolean enabled;
    private long throttleMs;
    private int downsample = 1;
    private int quality = 80;
    private int maxSize = Integer.MAX_VALUE;
    /** The framebuffer textures are read through; 0 while detached from GL. */
    private int framebuffer;
    /**
     * The earliest uptimeMillis at which the next throttled frame may be taken. It starts at 0, so
     * the first enabled frame goes at once.
     */
    private long nextMs;
    private boolean oneShot;

    public Pusher(StreamConfig config) {
        channel = new MethodChannel(config.messenger, "com.aixi.app/native");
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setThrottleMs(long ms) {
        throttleMs = ms;
    }

    public void setDownsample(int factor) {
        downsample = factor;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public void setMaxSize(int size) {
        maxSize = size;
    }

    /** On the GL thread: makes the framebuffer frames are read through. */
    public void attachGl(Context context) {
        int[] ids = new int[1];
        GLES20.glGenFramebuffers(1, ids, 0);
        framebuffer = ids[0];
    }

    /** On the GL thread, while its context is still current: deletes the framebuffer. */
    public void detachGl() {
        GLES20.glDeleteFramebuffers(1, new int[]{framebuffer}, 0);
        framebuffer = 0;
    }

    public void markGlEvent(String event) {
        NativeLogger.INSTANCE.info("Pusher", "GL event: " + event);
    }

    /** On the GL thread: reads, encodes and sends the frame when one is due. */
    public void pushFrame(int texture, int w, int h) {
        Bitmap frame = take(texture, w, h);
        if (frame != null) {
            send(frame);
        }
    }

    /** The next frame is sent whatever the throttle; when none comes in time Dart is told it failed. */
    public void triggerOneShot(long timeoutMs) {
        synchronized (this) {
            oneShot = true;
        }
        // Re-arming restarts the timer. A second trigger made 300 ms into a 1000 ms timeout fails
        // only 1000 ms after the second trigger.
        main.removeCallbacks(oneShotTimeout);
        main.postDelayed(oneShotTimeout, timeoutMs);
    }

    private void oneShotTimedOut() {
        synchronized (this) {
            // take clears oneShot when it serves the frame, so a timeout firing afterwards finds
            // it false and reports nothing.
            if (!oneShot) {
                return;
            }
            oneShot = false;
        }
        HashMap<String, Object> args = new HashMap<>();
        args.put("reason", "timeout");
        channel.invokeMethod("onCaptureFailed", args);
    }

    /**
     * On the GL thread: the texture read back when a frame is due (a one-shot waits, or enabled
     * and the throttle interval has passed), else null.
     */
    Bitmap take(int texture, int w, int h) {
        long now = SystemClock.uptimeMillis();
        synchronized (this) {
            // A frame is due when attached and either a one-shot waits, or capture is enabled and
            // now has reached nextMs. A one-shot is served even while capture is disabled.
            if (framebuffer == 0 || !oneShot && !(enabled && now >= nextMs)) {
                return null;
            }
            oneShot = false;
        }
        // A one-shot also pushes nextMs back, so the throttled stream waits a full interval after
        // it.
        nextMs = now + throttleMs;
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
        // Attaching the caller's texture makes it the color source that RenderUtil.read reads with
        // glReadPixels.
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, texture, 0);
        Bitmap frame = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        frame.copyPixelsFromBuffer(RenderUtil.read(framebuffer, w, h));
        return frame;
    }

    /** Scales the frame down (turning GL's bottom-up rows upright), encodes it and sends it to Dart. */
    void send(Bitmap frame) {
        int[] size = scaledSize(frame.getWidth(), frame.getHeight(), downsample, maxSize);
        Matrix matrix = new Matrix();
        // The negative y scale mirrors the rows, turning the bottom-first rows from glReadPixels
        // upright while scaling to the size that is sent.
        matrix.setScale((float) size[0] / frame.getWidth(), -(float) size[1] / frame.getHeight());
        Bitmap scaled = Bitmap.createBitmap(frame, 0, 0, frame.getWidth(), frame.getHeight(), matrix, true);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        scaled.compress(Bitmap.CompressFormat.JPEG, quality, jpeg);
        HashMap<String, Object> args = new HashMap<>();
        args.put("jpeg", jpeg.toByteArray());
        args.put("width", scaled.getWidth());
        args.put("height", scaled.getHeight());
        main.post(() -> channel.invokeMethod("onCaptureFrame", args));
    }

    /** The size a w x h frame is sent at: divided by the downsample factor, its longest side then cut to maxSize, never below 1. */
    static int[] scaledSize(int w, int h, int downsample, int maxSize) {
        int width = w / downsample;
        int height = h / downsample;
        int longest = Math.max(width, height);
        if (longest > maxSize) {
            // Keeps the aspect ratio with integer math: 1920x1080 with downsample 1 and maxSize
            // 640 gives 640x360.
            width = width * maxSize / longest;
            height = height * maxSize / longest;
        }
        // Clamped to 1 because integer division can reach 0, for example a 3-pixel side with
        // downsample 4.
        return new int[]{Math.max(1, width), Math.max(1, height)};
    }
}
