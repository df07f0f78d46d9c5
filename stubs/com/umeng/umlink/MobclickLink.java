package com.umeng.umlink;
import android.content.Context;
public class MobclickLink {
    public static void getInstallParams(Context c, boolean clipBoardEnabled, UMLinkListener l) {}
}
