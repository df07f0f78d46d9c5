// Stand-in for Flutter's io.flutter.plugin.common.EventChannel: Dart's "listen" and "cancel"
// arrive as method calls on the messenger; events go back as [event] or [code, message, details].
package io.flutter.plugin.common;

public final class EventChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public EventChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setStreamHandler(StreamHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null : (message, reply) -> {
            Object[] call = (Object[]) MethodChannel.decode(message);
            if ("listen".equals(call[0])) {
                // A second listen does not cancel the first stream here, while Flutter's
                // EventChannel cancels it before listening again.
                handler.onListen(call[1], new EventSink() {
                    @Override
                    public void success(Object event) {
                        messenger.send(name, MethodChannel.encode(new Object[]{event}));
                    }

                    @Override
                    public void error(String errorCode, String errorMessage, Object errorDetails) {
                        messenger.send(name, MethodChannel.encode(
                                new Object[]{errorCode, errorMessage, errorDetails}));
                    }

                    @Override
                    public void endOfStream() {
                        messenger.send(name, null);
                    }
                });
            } else {
                // Any method other than listen ends here as a cancel, while Flutter's EventChannel
                // answers unknown methods as not implemented.
                handler.onCancel(call[1]);
            }
            reply.reply(MethodChannel.encode(new Object[]{null}));
        });
    }

    public interface StreamHandler {
        void onListen(Object arguments, EventSink events);

        void onCancel(Object arguments);
    }

    public interface EventSink {
        void success(Object event);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void endOfStream();
    }
}
