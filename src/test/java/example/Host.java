/*
 * Plays the Flutter engine's side for tests. The constructor attaches NativeChannelPlugin, which
 * registers its channel handlers through setMessageHandler. call() and await() then feed encoded
 * messages to those handlers and idle the main looper until something comes back. Everything the
 * plugin sends arrives through send() and is appended to sent, which the tests and ExampleHost
 * read.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import plugin.NativeChannelPlugin;

/**
 * Does the Flutter engine's part under Robolectric: attaches the plugin to the application and to
 * a started activity, listens on the event channel, dispatches method calls through the messenger
 * as Dart does, and keeps every message the plugin sends back.
 */
public class Host implements BinaryMessenger {
    public static final String CHANNEL = "com.aixi.app/native";
    public static final String EVENTS = "com.aixi.duAuth/event";
    /** What the plugin sent, in order: {channel, method (or "event"), arguments}. */
    public final List<Object[]> sent = new CopyOnWriteArrayList<>();
    public final NativeChannelPlugin plugin = new NativeChannelPlugin();
    public final Activity activity;
    /**
     * Filled by the plugin during onAttachedToEngine; send(channel, method, …) looks the channel
     * up here.
     */
    private final Map<String, BinaryMessageHandler> handlers = new HashMap<>();

    public Host() {
        // setup() takes the activity through create, start and resume before the plugin attaches
        // to it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        plugin.onAttachedToEngine(new FlutterPluginBinding(RuntimeEnvironment.getApplication(), this));
        plugin.onAttachedToActivity(() -> activity);
        // The listen call opens the event stream; a wait of 0 still idles the looper once.
        send(EVENTS, "listen", null, 0);
    }

    /**
     * Sends a method call as Dart does and runs the main looper until the reply comes, at most
     * two seconds. The reply is {value}, {code, message, details}, {} for not implemented, or null
     * when none came.
     */
    public Object[] call(String method, Object arguments) {
        return send(CHANNEL, method, arguments, 2000);
    }

    /** The value of a successful reply to the call. */
    public Object value(String method, Object arguments) {
        Object[] reply = call(method, arguments);
        if (reply == null || reply.length != 1) {
            throw new AssertionError(method + " replied " + (reply == null ? "nothing" : List.of(reply)));
        }
        return reply[0];
    }

    private Object[] send(String channel, String method, Object arguments, long waitMs) {
        List<Object[]> reply = new ArrayList<>();
        // A null reply is how Flutter signals not implemented, hence the empty array.
        handlers.get(channel).onMessage(MethodChannel.encode(new Object[]{method, arguments}),
                bytes -> reply.add(bytes == null ? new Object[0] : (Object[]) MethodChannel.decode(bytes)));
        long end = System.currentTimeMillis() + waitMs;
        // The do-while idles at least once even with no wait; pause() always returns true, so it
        // only adds a 10 ms sleep between rounds. Only the first reply is kept.
        do {
            idle();
        } while (reply.isEmpty() && System.currentTimeMillis() < end && pause());
        return reply.isEmpty() ? null : reply.get(0);
    }

    /** Runs the main looper until the plugin has sent the method, at most the given time. */
    public Object[] await(String method, long waitMs) {
        long end = System.currentTimeMillis() + waitMs;
        do {
            idle();
            // A message sent before this call also matches, so for a method sent twice the earlier
            // one is returned.
            for (Object[] message : sent) {
                if (method.equals(message[1])) {
                    return message;
                }
            }
        } while (System.currentTimeMillis() < end && pause());
        return null;
    }

    /** Every argument the plugin sent with the method so far. */
    public List<Object> sent(String method) {
        idle();
        List<Object> found = new ArrayList<>();
        for (Object[] message : sent) {
            if (method.equals(message[1])) {
                found.add(message[2]);
            }
        }
        return found;
    }

    /** What the system does when the user takes a screenshot: runs the screen capture callbacks. */
    public void screenCaptured() {
        // Reaches the observer through the activity's private fields by name, so it depends on
        // those fields existing in the Android classes Robolectric runs.
        Object handler = ReflectionHelpers.getField(activity, "mScreenCaptureCallbackHandler");
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(handler, "mObserver"), "onScreenCaptured");
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean pause() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            // Restores the interrupt flag instead of swallowing it.
            Thread.currentThread().interrupt();
        }
        return true;
    }

    @Override
    public void send(String channel, ByteBuffer message) {
        send(channel, message, null);
    }

    @Override
    public void send(String channel, ByteBuffer message, BinaryReply callback) {
        // A null message is recorded as the end of the stream. On the event channel the first
        // decoded element is the event; elsewhere it is the method, followed by its arguments.
        Object[] decoded = message == null ? new Object[]{"end"} : (Object[]) MethodChannel.decode(message);
        sent.add(EVENTS.equals(channel)
                ? new Object[]{channel, "event", decoded[0]}
                : new Object[]{channel, decoded[0], decoded[1]});
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        handlers.put(channel, handler);
    }
}
