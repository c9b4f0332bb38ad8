/*
 * Shared codes and key names for face verification: result-map keys, the bridge namespace and the
 * command name.
 */
package com.kwai.middleware.facerecognition;

public class FaceRecognitionConstant {

    public static final int FACE_CHECK_RESULT_CODE = 400001;
    public static final int FACE_CHECK_VERIFY_TYPE = 1;
    /**
     * Used as keys in the map that FaceRecognitionPageActionManager passes to
     * onValidated(HashMap).
     */
    public static final String IDENTITY_VERIFY_TYPE = "ztIdentityVerificationType";
    public static final String IDENTITY_VERIFY_TOKEN = "ztIdentityVerificationCheckToken";

    /**
     * These match the literal strings that FaceRecognitionActivity registers the bridge function
     * under.
     */
    public static final String FACE_FUNCTION_NAMESPACE = "component";
    public static final String FACE_FUNCTION_CMD = "verifyRealNameInfo";
}
