// Stand-in for ByteDance APM Insight: keeps the config it was started with, records custom errors
// in memory with the user id its dynamic params give at that moment, and keeps a device id, made
// once, in its own SharedPreferences until that stored config is cleared.
package com.bytedance.apm.insight;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class ApmInsight {
    private static final ApmInsight INSTANCE = new ApmInsight();
    private ApmInsightInitConfig config;
    private final List<Event> events = new ArrayList<>();

    public static ApmInsight getInstance() {
        return INSTANCE;
    }

    public void start(ApmInsightInitConfig config) {
        this.config = config;
    }

    /** Nothing is recorded before start. */
    public void reportCustomError(
            String type,
            Map<String, Object> dimension,
            Map<String, Object> metric,
            JSONObject content
    ) {
        // Custom errors are only kept in the events list here, unlike the real SDK, which uploads
        // them; start only stores the config and starts no monitor.
        if (config != null) {
            String userId = ((IDynamicParams) config.get("dynamicParams")).getUserId();
            events.add(new Event(type, dimension, metric, content, userId));
        }
    }

    public String getDid(Context context) {
        SharedPreferences store = store(context);
        String did = store.getString("did", null);
        if (did == null) {
            did = UUID.randomUUID().toString();
            store.edit().putString("did", did).apply();
        }
        return did;
    }

    public void clearStoredConfig(Context context) {
        store(context).edit().clear().apply();
    }

    public ApmInsightInitConfig getConfig() {
        return config;
    }

    public List<Event> getEvents() {
        return events;
    }

    private static SharedPreferences store(Context context) {
        return context.getSharedPreferences("apm_insight", Context.MODE_PRIVATE);
    }

    /** A recorded custom error. */
    public record Event(
            String type,
            Map<String, Object> dimension,
            Map<String, Object> metric,
            JSONObject content,
            String userId
    ) {
    }
}
