package core;
import android.content.Context;
public class Pusher {
    public Pusher(StreamConfig config) {}
    public void setEnabled(boolean b) {}
    public void setThrottleMs(long ms) {}
    public void setDownsample(int n) {}
    public void setQuality(int q) {}
    public void setMaxSize(int s) {}
    public void attachGl(Context c) {}
    public void detachGl() {}
    public void markGlEvent(String e) {}
    public void pushFrame(int texture, int w, int h) {}
    public void triggerOneShot(long timeoutMs) {}
}
