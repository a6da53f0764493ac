package com.webank.facelight.ui;

/**
 * Stand-in for the face verification SDK's verify modes.
 */
public class FaceVerifyStatus {
    public enum Mode {
        GRADE
    }
}
