package com.bytedance.apm.insight;
public interface IDynamicParams {
    String getSsid(); String getDid(); String getAbSdkVersion(); String getUserUniqueID(); String getUserId();
}
