package com.apm.insight;
import android.content.Context;
public class MonitorCrash {
    public static MonitorCrash init(Context c, Config config) { return null; }
    public void start() {}
    public static class Config {
        public static Config app(String aid) { return new Config(); }
        public Config token(String t) { return this; }
        public Config versionCode(int v) { return this; }
        public Config dynamicParams(IDynamicParams p) { return this; }
        public Config exitType(ExitType t) { return this; }
        public Config crashProtect(boolean b) { return this; }
        public Config fixPageView(boolean b) { return this; }
        public Config enableApmPlusLog(boolean b) { return this; }
        public Config enableOptimizer(boolean b) { return this; }
        public Config channel(String c) { return this; }
        public Config build() { return this; }
        public interface IDynamicParams { String getDid(); String getUserId(); }
    }
}
