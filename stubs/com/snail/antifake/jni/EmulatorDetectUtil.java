package com.snail.antifake.jni;
import android.content.Context;
public class EmulatorDetectUtil {
    public static boolean isEmulator(Context c) { return false; }
}
