package render;
import android.content.Context;
public class YellowGuard {
    public YellowGuard(Context c) {}
    public void setBlurParams(int passes, int radius, float sigma) {}
    public void setDetectRate(int n) {}
    public void resize(int w, int h) {}
    public int process(int tex, int w, int h, boolean blur) { return 0; }
    public void release() {}
}
