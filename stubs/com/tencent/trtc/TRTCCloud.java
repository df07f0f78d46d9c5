// Stand-in for Tencent TRTC's com.tencent.trtc.TRTCCloud (the native RTC SDK and cloud, which cannot
// load on the JVM): keeps the local video process listener and plays the camera's GL side, calling
// the listener on the caller's thread as the SDK does on its GL thread.
package com.tencent.trtc;

import android.content.Context;

public class TRTCCloud {
    private static TRTCCloud instance;
    private TRTCCloudListener.TRTCVideoFrameListener listener;

    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (instance == null) {
            instance = new TRTCCloud();
        }
        return instance;
    }

    /** Keeps the listener (null removes it): 0 when taken, -1 for other than 2D textures. */
    public int setLocalVideoProcessListener(int pixelFormat, int bufferType,
                                            TRTCCloudListener.TRTCVideoFrameListener listener) {
        if (pixelFormat != TRTCCloudDef.TRTC_VIDEO_PIXEL_FORMAT_Texture_2D
                || bufferType != TRTCCloudDef.TRTC_VIDEO_BUFFER_TYPE_TEXTURE) {
            return -1;
        }
        this.listener = listener;
        return 0;
    }

    /** The camera starts: its GL context is created. */
    public void startLocalPreview(boolean frontCamera, Object view) {
        // Both arguments are ignored and no camera opens, whereas the real TRTCCloud opens the
        // chosen camera and renders its preview into the given view.
        if (listener != null) {
            listener.onGLContextCreated();
        }
    }

    /**
     * Stand-in only: the camera delivers one frame of the texture. Returns the texture the listener
     * put in dst, the input's when there is no listener.
     */
    public int deliverCameraFrame(int textureId, int width, int height) {
        TRTCCloudDef.TRTCVideoFrame dst = frame(textureId, width, height);
        if (listener != null) {
            listener.onProcessVideoFrame(frame(textureId, width, height), dst);
        }
        return dst.texture.textureId;
    }

    private static TRTCCloudDef.TRTCVideoFrame frame(int textureId, int width, int height) {
        TRTCCloudDef.TRTCVideoFrame frame = new TRTCCloudDef.TRTCVideoFrame();
        frame.width = width;
        frame.height = height;
        frame.texture = new TRTCCloudDef.TRTCTexture();
        frame.texture.textureId = textureId;
        return frame;
    }

    /** The camera stops: its GL context is destroyed. */
    public void stopLocalPreview() {
        if (listener != null) {
            listener.onGLContextDestory();
        }
    }
}
