/*
 * Forwards Dart-side APM requests as static calls to the ApmInsight singleton, always with the
 * application context held in AixiApplication.appContext. It keeps no state of its own, so each
 * call acts on whatever the SDK currently holds.
 */
package report;

import com.bytedance.apm.insight.ApmInsight;
import com.taohuamlbjy.thgapp.AixiApplication;

import java.util.HashMap;

import org.json.JSONObject;

/** Thin calls into the APM SDK for the Dart side. */
public class ReportUtil {

    /** Clears the config the APM keeps on the device, its device id with it. */
    public static void cleanApmConfig() {
        ApmInsight.getInstance().clearStoredConfig(AixiApplication.appContext);
    }

    /** The APM's device id. */
    public static String getApmUserDid() {
        // After cleanApmConfig the next call yields a different id, as LogsAndReportsTest checks.
        return ApmInsight.getInstance().getDid(AixiApplication.appContext);
    }

    /** Reports a custom error; the APM adds the user id from its dynamic params. */
    public static void reportCustomError(
            String type,
            HashMap<String, Object> dimension,
            HashMap<String, Object> metric,
            JSONObject content
    ) {
        ApmInsight.getInstance().reportCustomError(type, dimension, metric, content);
    }
}
