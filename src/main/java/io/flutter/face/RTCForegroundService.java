package io.flutter.face;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
public class RTCForegroundService extends Service {
    @Override
    public IBinder onBind(Intent intent) { return null; }
}
