// Stand-in for the Tencent face verify SDK (identity service, not served here): checks the login
// data as the SDK does, but with no face service no face is ever verified.
package com.tencent.cloud.huiyansdkface.facelight.api;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyLoginListener;
import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyResultListener;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceError;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceVerifyResult;
import com.tencent.cloud.huiyansdkface.facelight.process.FaceVerifyStatus;

import java.io.Serializable;

public class WbCloudFaceVerifySdk {
    private static final WbCloudFaceVerifySdk INSTANCE = new WbCloudFaceVerifySdk();
    /** The data of the current login, null when not logged in or released. */
    private InputData session;

    public static WbCloudFaceVerifySdk getInstance() {
        return INSTANCE;
    }

    /**
     * Logs in with the "inputData" of the bundle. Every field, the licence included, is required;
     * an empty one fails the login in the parameter error domain.
     */
    public void initSdk(Context context, Bundle data, WbCloudFaceVerifyLoginListener listener) {
        InputData input = (InputData) data.getSerializable("inputData");
        String missing = input.missingField();
        if (missing != null) {
            // The login is decided only from these fields, with none of the network login the real
            // SDK makes, and the listener is called at once on the calling thread.
            listener.onLoginFailed(new WbFaceError(
                    "WBFaceErrorDomainParams", "11000", "bad input", missing + " is empty"));
            return;
        }
        session = input;
        listener.onLoginSuccess();
    }

    /** Answers that the face was not verified: there is no face service to compare it with. */
    public void startWbFaceVerifySdk(Context context, WbCloudFaceVerifyResultListener listener) {
        WbFaceError error = session == null
                ? new WbFaceError("WBFaceErrorDomainParams", "11001", "not logged in", "call initSdk first")
                : new WbFaceError("WBFaceErrorDomainNativeProcess", "41000", "face not verified",
                        "no face service for order " + session.agreementNo);
        // No camera page opens; the real SDK runs a live face check and can succeed, while this
        // one always finishes unsuccessfully.
        listener.onFinish(new WbFaceVerifyResult(false, null, null, null, error));
    }

    /** Ends the login; a new verification needs initSdk again. */
    public void release() {
        session = null;
    }

    /** The login data of one verification. */
    public static class InputData implements Serializable {
        public final String faceId;
        public final String agreementNo;
        public final String openApiAppId;
        public final String openApiAppVersion;
        public final String openApiNonce;
        public final String openApiUserId;
        public final String openApiSign;
        public final FaceVerifyStatus.Mode verifyMode;
        public final String keyLicence;

        public InputData(String faceId, String agreementNo, String openApiAppId,
                         String openApiAppVersion, String openApiNonce, String openApiUserId,
                         String openApiSign, FaceVerifyStatus.Mode verifyMode, String keyLicence) {
            this.faceId = faceId;
            this.agreementNo = agreementNo;
            this.openApiAppId = openApiAppId;
            this.openApiAppVersion = openApiAppVersion;
            this.openApiNonce = openApiNonce;
            this.openApiUserId = openApiUserId;
            this.openApiSign = openApiSign;
            this.verifyMode = verifyMode;
            this.keyLicence = keyLicence;
        }

        /** The name of the first empty required field, or null when all are set. */
        String missingField() {
            String[] names = {"faceId", "agreementNo", "openApiAppId", "openApiAppVersion",
                    "openApiNonce", "openApiUserId", "openApiSign", "keyLicence"};
            String[] values = {faceId, agreementNo, openApiAppId, openApiAppVersion,
                    openApiNonce, openApiUserId, openApiSign, keyLicence};
            for (int i = 0; i < names.length; i++) {
                if (TextUtils.isEmpty(values[i])) {
                    return names[i];
                }
            }
            return null;
        }
    }
}
