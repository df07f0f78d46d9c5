// Stand-in for ByteDance APM Insight's crash monitor: init keeps the context and the config it is
// given, start marks the monitor started.
package com.apm.insight;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MonitorCrash {
    private final Context context;
    private final Config config;
    private boolean started;

    private MonitorCrash(Context context, Config config) {
        this.context = context;
        this.config = config;
    }

    /** Returns null without a context, as then there is nothing to monitor. */
    public static MonitorCrash init(Context context, Config config) {
        return context == null ? null : new MonitorCrash(context, config);
    }

    /**
     * start only sets a flag here, unlike the real monitor, which installs its crash handlers;
     * nothing is caught or reported.
     */
    public void start() {
        started = true;
    }

    public boolean isStarted() {
        return started;
    }

    public Context getContext() {
        return context;
    }

    public Config getConfig() {
        return config;
    }

    /** The monitor's settings, kept by name. */
    public static class Config {
        private final Map<String, Object> settings = new HashMap<>();

        public static Config app(String aid) {
            return new Config().set("aid", aid);
        }

        public Config token(String token) {
            return set("token", token);
        }

        public Config versionCode(int versionCode) {
            return set("versionCode", versionCode);
        }

        public Config dynamicParams(IDynamicParams params) {
            return set("dynamicParams", params);
        }

        public Config exitType(ExitType exitType) {
            return set("exitType", exitType);
        }

        public Config crashProtect(boolean on) {
            return set("crashProtect", on);
        }

        public Config fixPageView(boolean on) {
            return set("fixPageView", on);
        }

        public Config enableApmPlusLog(boolean on) {
            return set("enableApmPlusLog", on);
        }

        public Config enableOptimizer(boolean on) {
            return set("enableOptimizer", on);
        }

        public Config channel(String channel) {
            return set("channel", channel);
        }

        public Config build() {
            return this;
        }

        public Object get(String name) {
            return settings.get(name);
        }

        private Config set(String name, Object value) {
            settings.put(name, value);
            return this;
        }

        /** Values the monitor reads each time it needs them. */
        public interface IDynamicParams {
            String getDid();

            String getUserId();
        }
    }
}
