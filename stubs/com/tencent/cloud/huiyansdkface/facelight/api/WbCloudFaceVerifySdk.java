package com.tencent.cloud.huiyansdkface.facelight.api;
import android.content.Context;
import android.os.Bundle;
import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyLoginListener;
import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyResultListener;
import com.tencent.cloud.huiyansdkface.facelight.process.FaceVerifyStatus;
public class WbCloudFaceVerifySdk {
    public static WbCloudFaceVerifySdk getInstance() { return new WbCloudFaceVerifySdk(); }
    public void initSdk(Context c, Bundle data, WbCloudFaceVerifyLoginListener l) {}
    public void startWbFaceVerifySdk(Context c, WbCloudFaceVerifyResultListener l) {}
    public void release() {}
    public static class InputData implements java.io.Serializable {
        public InputData(String faceId, String agreementNo, String openApiAppId, String openApiAppVersion, String openApiNonce, String openApiUserId, String openApiSign, FaceVerifyStatus.Mode verifyMode, String keyLicence) {}
    }
}
