package io.flutter.face.helper;
import android.content.Context;
public class FaceHelper {
    public static final Companion Companion = new Companion();
    public static class Companion {
        public FaceHelper getInstance(Context c) { return new FaceHelper(); }
    }
    public void showNotifyOverlay(String json) {}
    public void dismissNotifyOverlay() {}
}
