/*
 * Source-only annotation marking ints that carry a result code sent back to JS;
 * CloudFaceVerifyChecker reports login failures as 412 and verification failures as 427.
 */
package com.kwai.middleware.facerecognition.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.PARAMETER, ElementType.FIELD})
@Retention(RetentionPolicy.SOURCE)
public @interface JsErrorCode {

  int SUCCESS = 1;
  int USER_CANCELLED = 0;
  int FAILURE = -1;
  int UNKNOWN_ERROR = 412;
  int FACE_VERIFY_ERROR = 427;
}
