package com.tencent.trtc;
import android.content.Context;
public class TRTCCloud {
    public static TRTCCloud sharedInstance(Context c) { return new TRTCCloud(); }
    public int setLocalVideoProcessListener(int format, int bufferType, TRTCCloudListener.TRTCVideoFrameListener l) { return 0; }
}
