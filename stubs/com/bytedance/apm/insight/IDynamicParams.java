// Stand-in for ByteDance APM Insight's dynamic params: values the APM reads each time it needs them.
package com.bytedance.apm.insight;

public interface IDynamicParams {
    String getSsid();

    String getDid();

    String getAbSdkVersion();

    String getUserUniqueID();

    String getUserId();
}
