package device;
import android.content.Context;
public class PermissionUtil {
    public static boolean isAllowed(Context c) { return false; }
}
