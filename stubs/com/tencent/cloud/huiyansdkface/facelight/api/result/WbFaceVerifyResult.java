package com.tencent.cloud.huiyansdkface.facelight.api.result;
public class WbFaceVerifyResult {
    public boolean isSuccess() { return false; } public String getLiveRate() { return null; }
    public String getSimilarity() { return null; } public String getUserImageString() { return null; }
    public WbFaceError getError() { return null; }
}
