// Stand-in for ByteDance APM Insight's start config: the builder keeps every setting by name.
package com.bytedance.apm.insight;

import java.util.HashMap;
import java.util.Map;

public class ApmInsightInitConfig {
    private final Map<String, Object> settings;

    private ApmInsightInitConfig(Map<String, Object> settings) {
        this.settings = settings;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Object get(String name) {
        return settings.get(name);
    }

    public static class Builder {
        private final Map<String, Object> settings = new HashMap<>();

        public Builder aid(String aid) {
            return set("aid", aid);
        }

        public Builder token(String token) {
            return set("token", token);
        }

        public Builder blockDetect(boolean on) {
            return set("blockDetect", on);
        }

        public Builder seriousBlockDetect(boolean on) {
            return set("seriousBlockDetect", on);
        }

        public Builder fpsMonitor(boolean on) {
            return set("fpsMonitor", on);
        }

        public Builder memoryMonitor(boolean on) {
            return set("memoryMonitor", on);
        }

        public Builder operateMonitor(boolean on) {
            return set("operateMonitor", on);
        }

        public Builder startMonitor(boolean on) {
            return set("startMonitor", on);
        }

        public Builder pageMonitor(boolean on) {
            return set("pageMonitor", on);
        }

        public Builder netMonitor(boolean on) {
            return set("netMonitor", on);
        }

        public Builder batteryMonitor(boolean on) {
            return set("batteryMonitor", on);
        }

        public Builder debugMode(boolean on) {
            return set("debugMode", on);
        }

        public Builder channel(String channel) {
            return set("channel", channel);
        }

        public Builder enableLogRecovery(boolean on) {
            return set("enableLogRecovery", on);
        }

        public Builder enableAPMPlusLocalLog(boolean on) {
            return set("enableAPMPlusLocalLog", on);
        }

        public Builder cpuMonitor(boolean on) {
            return set("cpuMonitor", on);
        }

        public Builder diskMonitor(boolean on) {
            return set("diskMonitor", on);
        }

        public Builder setDynamicParams(IDynamicParams params) {
            return set("dynamicParams", params);
        }

        public ApmInsightInitConfig build() {
            return new ApmInsightInitConfig(new HashMap<>(settings));
        }

        private Builder set(String name, Object value) {
            settings.put(name, value);
            return this;
        }
    }
}
