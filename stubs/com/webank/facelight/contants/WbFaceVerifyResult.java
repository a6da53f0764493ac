package com.webank.facelight.contants;

/**
 * Stand-in for the face verification SDK's result: success, or failure with an error.
 */
public class WbFaceVerifyResult {
    private final WbFaceError error;

    public WbFaceVerifyResult(WbFaceError error) {
        this.error = error;
    }

    public boolean isSuccess() {
        return error == null;
    }

    public WbFaceError getError() {
        return error;
    }
}
