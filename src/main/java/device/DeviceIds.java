/*
 * Reads device identifiers for Dart. ANDROID_ID comes straight from system settings; the OAID is
 * fetched by register and cached in private preferences.
 */
package device;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import oaid.OaidProvider;

/** The device identifiers Dart asks for: ANDROID_ID, and the OAID kept by register. */
public class DeviceIds {
    private static final String OAID = "oaid";

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The OAID kept by register, or "" before it. */
    public static String getOaid(Context context) {
        return prefs(context).getString(OAID, "");
    }

    /** Asks the phone's OAID service once and keeps its answer. */
    public static void register(Context context) {
        // Only an empty cached value leads to a lookup. The provider is therefore asked on each
        // register until it returns a non-empty answer, and never after that.
        if (getOaid(context).isEmpty()) {
            prefs(context).edit().putString(OAID, OaidProvider.getOaid(context)).apply();
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("device_ids", Context.MODE_PRIVATE);
    }
}
