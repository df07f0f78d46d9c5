package device;
import android.content.Context;
public class DeviceIds {
    public static String getAndroidId(Context c) { return null; }
    public static String getOaid(Context c) { return ""; }
    public static void register(Context c) {}
}
