package com.tencent.cloud.huiyansdkface.facelight.api.result;
public class WbFaceError {
    public String getDomain() { return null; } public String getCode() { return null; }
    public String getDesc() { return null; } public String getReason() { return null; }
}
