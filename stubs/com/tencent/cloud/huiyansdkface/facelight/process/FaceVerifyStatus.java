// Stand-in for the Tencent face verify SDK's status holder: only the verification modes.
package com.tencent.cloud.huiyansdkface.facelight.process;

public class FaceVerifyStatus {
    /** How strictly the face is checked. */
    public enum Mode {
        GRADE
    }
}
