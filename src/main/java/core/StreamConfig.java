package core;
import android.content.Context;
import io.flutter.plugin.common.BinaryMessenger;
public class StreamConfig {
    public StreamConfig(Context context, BinaryMessenger messenger, String name) {}
}
