package com.bytedance.apm.insight;
public class ApmInsightInitConfig {
    public static Builder builder() { return new Builder(); }
    public static class Builder {
        public Builder aid(String s) { return this; }
        public Builder token(String s) { return this; }
        public Builder blockDetect(boolean b) { return this; }
        public Builder seriousBlockDetect(boolean b) { return this; }
        public Builder fpsMonitor(boolean b) { return this; }
        public Builder memoryMonitor(boolean b) { return this; }
        public Builder operateMonitor(boolean b) { return this; }
        public Builder startMonitor(boolean b) { return this; }
        public Builder pageMonitor(boolean b) { return this; }
        public Builder netMonitor(boolean b) { return this; }
        public Builder batteryMonitor(boolean b) { return this; }
        public Builder debugMode(boolean b) { return this; }
        public Builder channel(String s) { return this; }
        public Builder enableLogRecovery(boolean b) { return this; }
        public Builder enableAPMPlusLocalLog(boolean b) { return this; }
        public Builder cpuMonitor(boolean b) { return this; }
        public Builder diskMonitor(boolean b) { return this; }
        public Builder setDynamicParams(IDynamicParams p) { return this; }
        public ApmInsightInitConfig build() { return new ApmInsightInitConfig(); }
    }
}
