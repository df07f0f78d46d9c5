package com.sand.qzf.paytypesdk.base;
import android.app.Activity;
public class PayTypeSdk {
    public static PayTypeSdk getInstance() { return new PayTypeSdk(); }
    public void cashierPay(Activity a, String url, CallBack cb) {}
}
