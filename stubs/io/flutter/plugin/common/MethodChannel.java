// Stand-in for Flutter's io.flutter.plugin.common.MethodChannel. Messages cross the messenger as
// bytes; this stand-in's codec is Java serialization of the values Flutter's codec carries
// (null, Boolean, Integer, Long, Double, String, byte[], ArrayList, HashMap).
package io.flutter.plugin.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.ByteBuffer;

public class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void invokeMethod(String method, Object arguments) {
        invokeMethod(method, arguments, null);
    }

    public void invokeMethod(String method, Object arguments, Result callback) {
        messenger.send(name, encode(new Object[]{method, arguments}),
                callback == null ? null : reply -> {
                    if (reply == null) {
                        callback.notImplemented();
                        return;
                    }
                    Object[] envelope = (Object[]) decode(reply);
                    if (envelope.length == 1) {
                        callback.success(envelope[0]);
                    } else {
                        callback.error((String) envelope[0], (String) envelope[1], envelope[2]);
                    }
                });
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null : (message, reply) -> {
            Object[] call = (Object[]) decode(message);
            // An exception from the handler reaches the messenger here, while Flutter's
            // MethodChannel catches it and replies with an error envelope.
            handler.onMethodCall(new MethodCall((String) call[0], call[1]), new Result() {
                @Override
                public void success(Object result) {
                    reply.reply(encode(new Object[]{result}));
                }

                @Override
                public void error(String errorCode, String errorMessage, Object errorDetails) {
                    reply.reply(encode(new Object[]{errorCode, errorMessage, errorDetails}));
                }

                @Override
                public void notImplemented() {
                    reply.reply(null);
                }
            });
        });
    }

    /** Encodes a value as the bytes that cross the messenger. */
    public static ByteBuffer encode(Object value) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                // Any Serializable value passes, while Flutter's codec rejects a type outside its
                // list, such as a Date, with IllegalArgumentException.
                out.writeObject(value);
            }
            return ByteBuffer.wrap(bytes.toByteArray());
        } catch (Exception e) {
            throw new IllegalArgumentException("Unsupported value: " + value, e);
        }
    }

    /** Decodes bytes made by {@link #encode}. */
    public static Object decode(ByteBuffer message) {
        byte[] data = new byte[message.remaining()];
        message.duplicate().get(data);
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data))) {
            return in.readObject();
        } catch (Exception e) {
            throw new IllegalArgumentException("Message corrupted", e);
        }
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }
}
