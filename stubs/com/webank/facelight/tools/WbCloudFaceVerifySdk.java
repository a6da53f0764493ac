package com.webank.facelight.tools;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.webank.facelight.contants.WbFaceError;
import com.webank.facelight.contants.WbFaceVerifyResult;
import com.webank.facelight.listerners.WbCloudFaceVeirfyLoginListner;
import com.webank.facelight.listerners.WbCloudFaceVeirfyResultListener;
import com.webank.facelight.ui.FaceVerifyStatus;

import java.io.Serializable;

/**
 * Stand-in for the face verification SDK, a sign-in service that can't be had here. Login fails,
 * naming the field, when a field of the InputData is empty, and succeeds otherwise. Verification,
 * with no camera here, succeeds when given an activity and fails when given none.
 */
public class WbCloudFaceVerifySdk {
    private static final WbCloudFaceVerifySdk INSTANCE = new WbCloudFaceVerifySdk();

    public static WbCloudFaceVerifySdk getInstance() {
        return INSTANCE;
    }

    public void initSdk(Context context, Bundle data, WbCloudFaceVeirfyLoginListner listener) {
        InputData inputData = (InputData) data.getSerializable("inputData");
        String[][] fields = {{"faceId", inputData.faceId}, {"agreementNo", inputData.agreementNo},
                {"openApiAppId", inputData.openApiAppId}, {"openApiAppVersion", inputData.openApiAppVersion},
                {"openApiNonce", inputData.openApiNonce}, {"userId", inputData.userId},
                {"openApiSign", inputData.openApiSign}, {"keyLicence", inputData.keyLicence}};
        for (String[] field : fields) {
            if (TextUtils.isEmpty(field[1])) {
                listener.onLoginFailed(new WbFaceError(field[0] + " is empty"));
                return;
            }
        }
        listener.onLoginSuccess();
    }

    public void startWbFaceVeirifySdk(Activity activity, WbCloudFaceVeirfyResultListener listener) {
        // The listener is called before this returns, while the real SDK reports only after its
        // verification screen closes.
        listener.onFinish(new WbFaceVerifyResult(activity == null
                ? new WbFaceError("no activity to verify in") : null));
    }

    /** Nothing is held between calls, so there is nothing to free. */
    public void release() {
    }

    public static class InputData implements Serializable {
        public final String faceId, agreementNo, openApiAppId, openApiAppVersion, openApiNonce,
                userId, openApiSign, keyLicence;
        public final FaceVerifyStatus.Mode verifyMode;

        public InputData(String faceId, String agreementNo, String openApiAppId, String openApiAppVersion,
                         String openApiNonce, String userId, String openApiSign,
                         FaceVerifyStatus.Mode verifyMode, String keyLicence) {
            this.faceId = faceId;
            this.agreementNo = agreementNo;
            this.openApiAppId = openApiAppId;
            this.openApiAppVersion = openApiAppVersion;
            this.openApiNonce = openApiNonce;
            this.userId = userId;
            this.openApiSign = openApiSign;
            this.verifyMode = verifyMode;
            this.keyLicence = keyLicence;
        }
    }
}
