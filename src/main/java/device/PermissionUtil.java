/*
 * Answers one question: whether READ_PHONE_STATE is granted. It checks through ContextCompat,
 * which handles older API levels.
 */
package device;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class PermissionUtil {
    /** Whether the user granted reading the phone's identity (READ_PHONE_STATE). */
    public static boolean isAllowed(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED;
    }
}
