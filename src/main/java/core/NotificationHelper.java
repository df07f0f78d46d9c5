package core;
import android.content.Context;
public class NotificationHelper {
    public static final NotificationHelper INSTANCE = new NotificationHelper();
    public void showNotification(Context c, String title, String content, String channelId, String channelName, String extraJson, Integer notifyId) {}
}
