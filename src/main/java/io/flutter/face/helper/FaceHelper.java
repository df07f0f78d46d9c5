/*
 * Manages one overlay view added straight to the WindowManager. showNotifyOverlay inflates and
 * adds the view on first use, and afterwards only rewrites its two texts. dismissNotifyOverlay
 * removes the view, so the next show adds a fresh one. The singleton holds the application
 * context, not an activity. Its calls touch views, so they belong on the main thread.
 */
package io.flutter.face.helper;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.taohuamlbjy.thgapp.R;

import org.json.JSONException;
import org.json.JSONObject;

/** Shows a notice as a floating overlay window above other apps. */
public class FaceHelper {
    public static final Companion Companion = new Companion();
    private static FaceHelper instance;

    private final Context context;
    private final WindowManager windowManager;
    private View overlay;

    private FaceHelper(Context context) {
        this.context = context;
        windowManager = context.getSystemService(WindowManager.class);
    }

    public static final class Companion {
        /** The one instance, bound to the application context. */
        public FaceHelper getInstance(Context context) {
            // Later calls ignore their context and return the instance created first.
            if (instance == null) {
                instance = new FaceHelper(context.getApplicationContext());
            }
            return instance;
        }
    }

    /**
     * Shows the overlay with the JSON's "title" and "content", or updates the one shown. Nothing
     * is shown without the overlay permission or when the JSON does not parse.
     */
    public void showNotifyOverlay(String json) {
        // Checked on every call, because the user can revoke the overlay permission in settings at
        // any time, and addView needs it.
        if (!Settings.canDrawOverlays(context)) {
            return;
        }
        JSONObject notice;
        try {
            notice = new JSONObject(json);
        } catch (JSONException e) {
            return;
        }
        if (overlay == null) {
            overlay = LayoutInflater.from(context).inflate(R.layout.notify_overlay, null);
            // The window spans the full width with content height at the top. FLAG_NOT_FOCUSABLE
            // leaves key input to the window underneath.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                            ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                            : WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.TOP;
            windowManager.addView(overlay, params);
        }
        ((TextView) overlay.findViewById(R.id.title)).setText(notice.optString("title"));
        ((TextView) overlay.findViewById(R.id.content)).setText(notice.optString("content"));
    }

    public void dismissNotifyOverlay() {
        if (overlay != null) {
            windowManager.removeView(overlay);
            // Cleared so that the next show inflates and adds a new view instead of updating the
            // removed one.
            overlay = null;
        }
    }
}
