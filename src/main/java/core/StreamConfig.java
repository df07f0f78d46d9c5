/*
 * Bundles construction inputs passed to Pusher and CaptureManager; the fields are package-private
 * and final, and Pusher's constructor reads only the messenger.
 */
package core;

import android.content.Context;

import io.flutter.plugin.common.BinaryMessenger;

/**
 * What the pusher and the capture manager share: the context, the messenger over which captured
 * frames go to Dart on the plugin's channel, and the stream's name.
 */
public class StreamConfig {
    final Context context;
    final BinaryMessenger messenger;
    final String name;

    public StreamConfig(Context context, BinaryMessenger messenger, String name) {
        this.context = context;
        this.messenger = messenger;
        this.name = name;
    }
}
