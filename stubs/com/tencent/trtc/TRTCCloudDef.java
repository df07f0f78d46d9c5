// Stand-in for Tencent TRTC's com.tencent.trtc.TRTCCloudDef: the constants and the video frame of
// local video processing.
package com.tencent.trtc;

public class TRTCCloudDef {
    public static final int TRTC_VIDEO_PIXEL_FORMAT_Texture_2D = 2;
    public static final int TRTC_VIDEO_BUFFER_TYPE_TEXTURE = 3;

    public static class TRTCTexture {
        public int textureId;
    }

    /**
     * The real frame also has pixel format, buffer type, rotation and timestamp fields.
     */
    public static class TRTCVideoFrame {
        public int width;
        public int height;
        public TRTCTexture texture;
    }
}
