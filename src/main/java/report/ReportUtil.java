package report;
import java.util.HashMap;
import org.json.JSONObject;
public class ReportUtil {
    public static void cleanApmConfig() {}
    public static String getApmUserDid() { return null; }
    public static void reportCustomError(String type, HashMap<String, Object> dimension, HashMap<String, Object> metric, JSONObject content) {}
}
