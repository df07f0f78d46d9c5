// Stand-in for Tencent TRTC's com.tencent.trtc.TRTCCloudListener: the listener of local video
// processing, called on the SDK's GL thread with its context current.
package com.tencent.trtc;

public abstract class TRTCCloudListener {
    public interface TRTCVideoFrameListener {
        void onGLContextCreated();

        int onProcessVideoFrame(TRTCCloudDef.TRTCVideoFrame src, TRTCCloudDef.TRTCVideoFrame dst);

        void onGLContextDestory();
    }
}
