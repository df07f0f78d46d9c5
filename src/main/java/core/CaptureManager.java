package core;
import android.content.Context;
public class CaptureManager {
    public CaptureManager(Context context, StreamConfig config) {}
    public void setEnabled(boolean b) {}
    public void setThrottleMs(long ms) {}
    public void setDownsample(int n) {}
    public void setQuality(int q) {}
    public void setMaxSize(int s) {}
    public boolean isAsync() { return false; }
    public void triggerOneShot(long timeoutMs) {}
    public void attachGl() {}
    public void release() {}
    public void captureFrame(int texture, int w, int h) {}
}
