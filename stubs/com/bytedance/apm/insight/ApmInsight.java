package com.bytedance.apm.insight;
public class ApmInsight {
    private static final ApmInsight INSTANCE = new ApmInsight();
    public static ApmInsight getInstance() { return INSTANCE; }
    public void start(ApmInsightInitConfig config) {}
}
