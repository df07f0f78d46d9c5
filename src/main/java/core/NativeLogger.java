package core;
import android.app.Activity;
import android.content.Context;
import io.flutter.plugin.common.MethodChannel;
public class NativeLogger {
    public static final NativeLogger INSTANCE = new NativeLogger();
    public static void init(Context c, MethodChannel ch) {}
    public void info(String tag, String msg) {}
    public void warn(String tag, String msg) {}
    public void flushNativeLogs() {}
    public void exportCrashLog(Activity a) {}
    public void release() {}
}
