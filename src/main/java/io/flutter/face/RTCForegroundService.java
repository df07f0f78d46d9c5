/*
 * Runs as a started service that promotes itself to the foreground at once. It uses the shared
 * notification builder on a low-importance "rtc" channel, and the notification text comes from the
 * intent that started it.
 */
package io.flutter.face;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.taohuamlbjy.thgapp.R;

import core.NotificationHelper;

/**
 * Keeps the app in the foreground during an RTC call, with an ongoing notification that shows
 * the "rtc_content" extra. Started with startService, ended with stopService.
 */
public class RTCForegroundService extends Service {
    private static final int NOTIFY_ID = 1001;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Notification notification = NotificationHelper.builder(this, "rtc",
                        getString(R.string.rtc_channel), NotificationManager.IMPORTANCE_LOW)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(intent.getStringExtra("rtc_content"))
                .setOngoing(true)
                .build();
        // The same id is used on every start, so a repeat start with new rtc_content replaces the
        // text instead of adding a notification.
        startForeground(NOTIFY_ID, notification);
        // A call does not outlive the process, so the service is not restarted.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // No binding is offered; the service is only started and stopped.
        return null;
    }
}
