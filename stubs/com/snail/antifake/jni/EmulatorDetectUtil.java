// Stand-in for the snail antifake library's emulator check: reads the device's build properties.
package com.snail.antifake.jni;

import android.content.Context;
import android.os.Build;

/** Tells an emulator from a real device by the signs emulator images leave in Build. */
public class EmulatorDetectUtil {
    private static final String[] HARDWARE = {"goldfish", "ranchu", "vbox86", "nox", "ttvm"};

    /**
     * The context is ignored and only Build fields are read; the real library also runs native
     * checks.
     */
    public static boolean isEmulator(Context context) {
        String hardware = lower(Build.HARDWARE);
        for (String sign : HARDWARE) {
            if (hardware.contains(sign)) {
                return true;
            }
        }
        String fingerprint = lower(Build.FINGERPRINT);
        String model = lower(Build.MODEL);
        String product = lower(Build.PRODUCT);
        return fingerprint.startsWith("generic") || fingerprint.contains("emulator")
                || model.contains("emulator") || model.contains("android sdk built for")
                || lower(Build.MANUFACTURER).contains("genymotion")
                || (lower(Build.BRAND).startsWith("generic") && lower(Build.DEVICE).startsWith("generic"))
                || product.contains("sdk_gphone") || product.equals("google_sdk")
                || product.contains("emulator") || product.contains("simulator");
    }

    private static String lower(String value) {
        return value == null ? "" : value.toLowerCase(java.util.Locale.ROOT);
    }
}
