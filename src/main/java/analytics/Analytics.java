package analytics;
public class Analytics {
    public static void log(String event, Params params) {}
    public static class Params {
        public static Params of(Object... kv) { return new Params(); }
    }
}
