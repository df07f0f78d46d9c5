// Stand-in for Umeng's link SDK (install attribution, not served here): answers from an install
// link recorded on this device instead of the attribution service.
package com.umeng.umlink;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import java.util.HashMap;

public class MobclickLink {
    private static final String PREFS = "umlink";
    private static final String INSTALL_LINK = "install_link";

    /** Records the link the app was installed from, as the attribution service would learn it. */
    public static void recordInstallLink(Context context, Uri link) {
        prefs(context).edit().putString(INSTALL_LINK, link.toString()).apply();
    }

    /**
     * Answers onInstall with the query parameters and the uri of the recorded install link, or
     * onError when none was recorded. The clipboard is not read here.
     */
    public static void getInstallParams(Context context, boolean clipBoardEnabled, UMLinkListener listener) {
        String link = prefs(context).getString(INSTALL_LINK, null);
        if (link == null) {
            // The listener is answered at once on the calling thread, while Umeng's SDK answers
            // later, after asking its attribution service.
            listener.onError("no install link");
            return;
        }
        Uri uri = Uri.parse(link);
        HashMap<String, String> params = new HashMap<>();
        for (String name : uri.getQueryParameterNames()) {
            params.put(name, uri.getQueryParameter(name));
        }
        listener.onInstall(params, uri);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
