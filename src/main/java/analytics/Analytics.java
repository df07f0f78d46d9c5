/*
 * Formats a pipeline event as one timestamped line and appends it to the daily blur log through
 * ClsLogger. Callers build the pairs with Params.of and pass them to log with the event name.
 */
package analytics;

import com.taohuamlbjy.thgapp.AixiApplication;

import core.ClsLogger;

import java.util.Locale;

/**
 * Events of the frame pipeline: one line each, "time event key=value ...", written to the blur
 * logs through ClsLogger.
 */
public class Analytics {

    public static void log(String event, Params params) {
        // Local time to the millisecond, as date then hour:minute:second.millis. No separator is
        // added before params because each pair brings its own leading space.
        String time = String.format(Locale.US, "%tF %<tT.%<tL", System.currentTimeMillis());
        ClsLogger.INSTANCE.writeClsLog(AixiApplication.appContext, time + " " + event + params);
    }

    /** An event's params: keys and values taken in turns, kept in the order given. */
    public static class Params {
        private final Object[] keyValuePairs;

        private Params(Object[] keyValuePairs) {
            this.keyValuePairs = keyValuePairs;
        }

        public static Params of(Object... keyValuePairs) {
            return new Params(keyValuePairs);
        }

        /** " key=value" for each pair. */
        @Override
        public String toString() {
            StringBuilder text = new StringBuilder();
            // The i + 1 bound drops a trailing key that has no value, so of("a", 1, "b") prints "
            // a=1".
            for (int i = 0; i + 1 < keyValuePairs.length; i += 2) {
                text.append(' ').append(keyValuePairs[i]).append('=').append(keyValuePairs[i + 1]);
            }
            return text.toString();
        }
    }
}
