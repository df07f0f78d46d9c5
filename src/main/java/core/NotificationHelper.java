/*
 * Builds and posts notifications that reopen the app with a JSON payload. builder is also used by
 * the RTC foreground service, so both create their channel the same way and share one small icon.
 */
package core;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.taohuamlbjy.thgapp.R;

/** Posts the app's notifications. */
public class NotificationHelper {
    public static final NotificationHelper INSTANCE = new NotificationHelper();
    /** The id of the next notification that comes without one. */
    private int nextId = (int) System.currentTimeMillis();

    /**
     * Posts the notification on the channel, made first if needed. A tap opens the app's launch
     * activity with extraJson as the "extra" extra. A null notifyId gets a new id.
     */
    public void showNotification(Context context, String title, String content, String channelId,
            String channelName, String extraJson, Integer notifyId) {
        // Each call without a notifyId takes the counter and advances it by one, so successive
        // auto ids differ by one.
        int id = notifyId != null ? notifyId : nextId++;
        String packageName = context.getPackageName();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // With no launch activity, falls back to a bare intent limited to this package.
        if (intent == null) {
            intent = new Intent().setPackage(packageName);
        }
        intent.putExtra("extra", extraJson);
        // The id is the request code, so that each notification keeps its own extra.
        PendingIntent tap = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        // IMPORTANCE_DEFAULT takes effect only when the channel is first created, because the
        // system keeps a channel's importance after that.
        Notification notification =
                builder(context, channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT)
                        .setContentTitle(title)
                        .setContentText(content)
                        .setContentIntent(tap)
                        .setAutoCancel(true)
                        .build();
        // Posting with an id that is already shown replaces that notification in place rather than
        // adding another.
        context.getSystemService(NotificationManager.class).notify(id, notification);
    }

    /** A builder with the small icon on the channel, which is made first from API 26 on. */
    public static Notification.Builder builder(Context context, String channelId,
            String channelName, int importance) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return new Notification.Builder(context).setSmallIcon(R.drawable.ic_notify);
        }
        // Runs on every build; creating a channel id that already exists again updates its name
        // but keeps its importance.
        context.getSystemService(NotificationManager.class).createNotificationChannel(
                new NotificationChannel(channelId, channelName, importance));
        return new Notification.Builder(context, channelId).setSmallIcon(R.drawable.ic_notify);
    }
}
