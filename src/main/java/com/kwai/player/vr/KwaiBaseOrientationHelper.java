/*
 * Builds the model-view-projection matrix for a VR player view from a fixed lookAt camera, a
 * device sensor rotation and a touch gesture rotation, and derives from it a heading in degrees
 * and an azimuth, pitch and roll orientation. Setters only store values and raise dirty flags, and
 * getMVPMatrix then rebuilds the projection and view lazily. The projection stays unset until
 * setViewport, setRotation or setNearScale marks it. The sensor matrix is written and read under a
 * lock on this object, so sensor updates may come from another thread. Builder supplies the camera
 * eye, look target and near scale.
 */
package com.kwai.player.vr;

import android.hardware.SensorManager;
import android.opengl.Matrix;
import android.util.Log;

public class KwaiBaseOrientationHelper {

    public static final int UIDeviceOrientationUnknown = 0;
    public static final int UIDeviceOrientationPortrait = 1;
    public static final int UIDeviceOrientationLandscapeLeft = 2;
    public static final int UIDeviceOrientationLandscapeRight = 3;
    public static final int UIDeviceOrientationFaceUp = 4;
    public static final int UIDeviceOrientationFaceDown = 5;

    private static final String TAG = KwaiBaseOrientationHelper.class.getSimpleName();
    // vector length
    protected static final int VECTORSIZE = 4;
    // matrix length
    protected static final int MATRIXSIZE = 16;
    // orientation length
    protected static final int ORIENTATIONSIZE = 3;
    /**
     * Margin in degrees for angle1: the heading comes from the first probe point only while it is
     * more than 10 degrees away from straight up or down.
     */
    private static final int threshold = 10;
    /**
     * Base near-plane distance, which getNear halves when the viewport is taller than it is wide.
     */
    private static final float mNear = 0.7f;
    /**
     * Added to divisors in updateDegrees so that a z component of exactly zero does not divide by
     * zero.
     */
    private static final float minDenominator = 1e-6f;

    /**
     * The camera matrix times the world rotation, recomputed only on passes where the world
     * rotation was dirty.
     */
    private float[] mViewMatrix = new float[MATRIXSIZE];
    private float[] mProjectionMatrix = new float[MATRIXSIZE];

    /**
     * This is the last accepted MVP, and getMVPMatrix returns this same array every time, so a
     * caller's reference is overwritten by the next call.
     */
    private float[] mMVPMatrix = new float[MATRIXSIZE];  // for degree

    /**
     * The world rotation is the sensor matrix times the gesture matrix, and its inverse is kept
     * alongside it, falling back to identity when the matrix is not invertible.
     */
    protected float[] mWorldRotationMatrix = new float[MATRIXSIZE];
    protected float[] mWorldRotationInvertMatrix = new float[MATRIXSIZE];

    // Sensor 旋转矩阵
    protected float[] mSensorMatrix = new float[MATRIXSIZE];
    // lookAt
    private float[] mCameraMatrix = new float[MATRIXSIZE];
    private float[] mModelMatrix = new float[MATRIXSIZE];

    //用于计算角度的转换
    private float[] mOrientation = new float[ORIENTATIONSIZE];
    private float[] mStartSensorMatrix = new float[MATRIXSIZE];
    // 复位操作
    protected float[] mReCenterSensorMatrix = new float[MATRIXSIZE];
    // The sensor rotation with the recenter applied, rebuilt from mSensorMatrix on each use
    private float[] mReCenteredSensorMatrix = new float[MATRIXSIZE];

    /**
     * Rebuilt from the deltas plus base angles only when setDelta has flagged it; otherwise the
     * last gesture rotation is reused.
     */
    protected float[] mGestureRotationMatrix = new float[MATRIXSIZE];

    private float[] mIdentityMatrix = new float[MATRIXSIZE];

    protected float mAngleX = 0;
    protected float mAngleY = 0;
    protected float mDeltaX;
    protected float mDeltaY;

    private float mscale = 0.5f;
    private float mEyeX = 0f;
    private float mEyeY = 0f;
    private float mEyeZ = 0f;
    private float mLookX = 0;
    private float mLookY = 0;
    private float mLookZ = -1f;

    /**
     * The projection flag starts clear, so no projection is built until a setter raises it. The
     * camera and model flags start set, so the first getMVPMatrix builds both.
     */
    private boolean mProjectionValidate = false;
    private boolean mPositionValidate = true;
    private boolean mModelValidate = true;

    private float mNearScale = 1f;
    private float mRatio = 1.5f;
    private int mViewportWidth = 0;
    private int mViewportHeight = 0;
    protected int mRotation = 0;
    private int mDegrees;
    private int mDeviceorientation = 0;
    private boolean mWorldRotationMatrixInvalidate = true;

    protected boolean mReCenterView = false;
    protected boolean mSensorMatrixValid = false;
    protected boolean mGestureMatrixInvalidate = false;


    /**
     * Look Z is not taken from the builder and stays at -1, so the default camera sits at the
     * origin looking down negative Z.
     */
    public KwaiBaseOrientationHelper(Builder builder) {
        // view position
        mEyeX = builder.mEyeX;
        mEyeY = builder.mEyeY;
        mEyeZ = builder.mEyeZ;
        mLookX = builder.mLookX;
        mLookY = builder.mLookY;
        mNearScale = builder.mNearScale;
        initModel();
    }

    public float getDeltaY() {
        return mDeltaY;
    }

    /**
     * Marks both the gesture and the world rotation dirty, and the new rotation takes effect on
     * the next getMVPMatrix.
     */
    public void setDelta(float deltaX, float deltaY) {
        mDeltaX = deltaX;
        mDeltaY = deltaY;
        mWorldRotationMatrixInvalidate = true;
        mGestureMatrixInvalidate = true;
    }

    public float getDeltaX() {
        return mDeltaX;
    }

    private void initModel() {
        Matrix.setIdentityM(mViewMatrix, 0);
        Matrix.setIdentityM(mViewMatrix, 0);
        Matrix.setIdentityM(mSensorMatrix, 0);
        Matrix.setIdentityM(mIdentityMatrix, 0);
        Matrix.setIdentityM(mReCenterSensorMatrix, 0);
        Matrix.setIdentityM(mGestureRotationMatrix, 0);
    }

    /**
     * Each stage is rebuilt only if its flag is set, and the flag is cleared afterwards.
     * didChanged is captured before the world flag is cleared, so the view product is still
     * recomputed on the pass where the world rotation changed.
     */
    private void updateViewMatrixIfNeed() {
        boolean didChanged = mWorldRotationMatrixInvalidate;
        if (mPositionValidate) {
            updateCameraMatrix();
            mPositionValidate = false;
        }

        if (mModelValidate) {
            updateModelMatrix();
            mModelValidate = false;
        }

        if (mWorldRotationMatrixInvalidate) {
            updateWorldRotationMatrix();
            mWorldRotationMatrixInvalidate = false;
        }

        if (mPositionValidate || didChanged) {
            Matrix.multiplyMM(mViewMatrix, 0, mCameraMatrix, 0, mWorldRotationMatrix, 0); // Camera position and view
        }

    }

    public void setViewport(int width, int height) {
        mViewportWidth = width;
        mViewportHeight = height;
        // This is float division, so a height of zero does not throw but gives an infinite or NaN
        // ratio.
        mRatio = width * 1.0f / height;
        mProjectionValidate = true;
        Log.d(TAG, "KwaiOrientationHelper setViewport width:" + width + " height:" + height);
    }

    public void setRotation(int rotation) {
        mRotation = rotation;
        Log.d(TAG, "KwaiOrientationHelper setRotation: " + mRotation);
        mProjectionValidate = true;
    }

    public void setNearScale(float nearScale) {
        mNearScale = nearScale;
        mProjectionValidate = true;
    }

    private void updateProjectionIfNeed() {
        if (mProjectionValidate) {
            updateProjection();
            mProjectionValidate = false;
        }
    }

    protected void updateProjection() {
        final float ratio = mRatio;
        final float height = 0.5f;
        // The frustum spans the aspect ratio horizontally and a unit height vertically. A
        // 1920x1080 viewport gives a ratio of about 1.78, so left and right are about ±0.89,
        // bottom and top are ±0.5 and the far plane is 500.
        Matrix.frustumM(getProjectionMatrix(), 0, -ratio / 2, ratio / 2, -height, height, getNear(), 500.0f);
    }

    /**
     * For example, a portrait 1080x1920 viewport gives a ratio of 0.5625, which is below 1, so
     * with near scale 1 the near plane is 1 × 0.7 × 0.5 = 0.35; a landscape viewport gets 0.7.
     */
    protected float getNear() {
        float scale = 1f;
        if (mRatio < 1) {
            scale = mscale;
            return mNearScale * mNear * scale;
        } else {
            return mNearScale * mNear;
        }
    }


    public float[] getProjectionMatrix() {
        return mProjectionMatrix;
    }


    /**
     * Always accepts here; a subclass can return false to keep the previous MVP instead.
     */
    protected boolean checkProjectionArea(float[] mvpMatrix) {
        return true;
    }

    public int getViewportWidth() {
        return mViewportWidth;
    }

    public int getViewportHeight() {
        return mViewportHeight;
    }

    public float[] getViewMatrix() {
        return mViewMatrix;
    }

    private void updateCameraMatrix() {
        Matrix.setIdentityM(mCameraMatrix, 0);
        Matrix.setLookAtM(mCameraMatrix, 0, mEyeX, mEyeY, mEyeZ, mLookX, mLookY, mLookZ, 0f, 1f, 0.0f);
    }

    private void updateModelMatrix() {
        Matrix.setIdentityM(mModelMatrix, 0);
    }

    protected void updateWorldRotationMatrix() {
        // World Model rotate
        Matrix.setIdentityM(mWorldRotationMatrix, 0);

        // The X rotation by the negated vertical total is applied first, then the Y rotation by
        // the negated horizontal total; with deltaY 30 and angleY 0 that is −30 degrees about X.
        if (mGestureMatrixInvalidate) {
            mGestureMatrixInvalidate = false;
            Matrix.setIdentityM(mGestureRotationMatrix, 0);

            Matrix.rotateM(mGestureRotationMatrix, 0,
                    -mDeltaY - mAngleY, 1.0f, 0, 0);
            Matrix.rotateM(mGestureRotationMatrix, 0,
                    -mDeltaX - mAngleX, 0, 1.0f, 0);

        }
        // The lock is held while the sensor matrix is read, so a concurrent updateSensorMatrix
        // copy is never seen half written. The recenter is applied into a separate matrix, so the
        // sensor matrix keeps the last sample and each rebuild applies it once.
        synchronized (this) {
            float[] sensor = mSensorMatrix;
            if (mSensorMatrixValid && mReCenterView) {
                sensor = mReCenteredSensorMatrix;
                Matrix.multiplyMM(sensor, 0, mSensorMatrix, 0, mReCenterSensorMatrix, 0);
            }
            Matrix.multiplyMM(mWorldRotationMatrix, 0, sensor, 0, mGestureRotationMatrix, 0);
        }
        // invertM returns false for a singular matrix, and identity is used then so the inverse
        // never keeps a value from an earlier rotation.
        if (!Matrix.invertM(mWorldRotationInvertMatrix, 0, mWorldRotationMatrix, 0)) {
            Matrix.setIdentityM(mWorldRotationInvertMatrix, 0);
        }
        calcOrientation();
    }


    public void updateSensorMatrix(float[] matrix) {
        // Rejects anything but a 16-element array and skips arrays whose first two entries are
        // NaN, leaving the previous sensor rotation in place.
        if (matrix == null || matrix.length != MATRIXSIZE || Float.isNaN(matrix[0]) || Float.isNaN(matrix[1])) {
            return;
        }
        synchronized (this) {
            System.arraycopy(matrix, 0, mSensorMatrix, 0, MATRIXSIZE);
        }
        mWorldRotationMatrixInvalidate = true;
        mSensorMatrixValid = true;
    }

    /**
     * Reset model to beginning.
     */
    public void reset() {
        // Clears the gesture deltas (the gesture rotation is rebuilt from them) and the sensor
        // rotation, while the base angles and the recenter state are kept.
        mDeltaX = 0;
        mDeltaY = 0;
        Matrix.setIdentityM(mSensorMatrix, 0);
        mWorldRotationMatrixInvalidate = true;
        mGestureMatrixInvalidate = true;
    }

    public static Builder builder() {
        return new Builder();
    }

    public float[] getWorldRotationInvert() {
        return mWorldRotationInvertMatrix;
    }

    public float[] getMVPMatrix() {
        // A fresh array is filled on each call and copied into mMVPMatrix only if
        // checkProjectionArea accepts it.
        float[] mvp = new float[MATRIXSIZE];
        Matrix.setIdentityM(mvp, 0);

        // The projection is updated first and then the view, so both are current before the
        // product projection × view is taken.
        updateProjectionIfNeed();
        updateViewMatrixIfNeed();

        Matrix.multiplyMM(mvp, 0, mProjectionMatrix, 0, mViewMatrix, 0);

        if (checkProjectionArea(mvp)) {
            System.arraycopy(mvp, 0, mMVPMatrix, 0, MATRIXSIZE);
        }
        // The heading is recomputed from whichever MVP was last accepted, even when this call's
        // product was rejected.
        updateDegrees();
        return mMVPMatrix;
    }

    /**
     * The copy keeps the unremapped rotation for other orientations. For landscape left and right
     * the axes are remapped into the copy before getOrientation writes azimuth, pitch and roll in
     * radians into mOrientation.
     */
    protected void calcOrientation() {
        float[] matrix = new float[MATRIXSIZE];
        System.arraycopy(mWorldRotationMatrix, 0, matrix, 0, MATRIXSIZE);

        if (mDeviceorientation == UIDeviceOrientationLandscapeLeft) {
            SensorManager.remapCoordinateSystem(mWorldRotationMatrix, SensorManager.AXIS_Y,
                    SensorManager.AXIS_MINUS_X, matrix);
        } else if (mDeviceorientation == UIDeviceOrientationLandscapeRight) {
            SensorManager.remapCoordinateSystem(mWorldRotationMatrix, SensorManager.AXIS_MINUS_Y,
                    SensorManager.AXIS_X, matrix);
        }

        SensorManager.getOrientation(matrix, mOrientation);
    }

    /**
     * Probe points in clip space that updateDegrees pushes back through the inverse MVP: the
     * centre of the far side and a point on its right edge.
     */
    private float[] mCmv = {0, 0, 1, 1};
    private float[] mTmv = {1, 0, 1, 1};

    private void updateDegrees() {
        float[] inverse = new float[MATRIXSIZE];
        float[] in1 = new float[VECTORSIZE];
        float[] in2 = new float[VECTORSIZE];
        //inverse calculation
        if (!Matrix.invertM(inverse, 0, mMVPMatrix, 0)) {
           // Leaves mDegrees unchanged when the MVP cannot be inverted.
           return;
        }

        Matrix.multiplyMV(in1, 0, inverse, 0, mCmv, 0);
        Matrix.multiplyMV(in2, 0, inverse, 0, mTmv, 0);
        // radians to degrees, with the factor kept at float precision
        int angle1 = (int) (Math.acos(in1[1]) * (float) (180 / Math.PI));
        int angle2 = (int) (Math.atan(in1[0] / (in1[2] + minDenominator)) * (float) (180 / Math.PI));
        // Inside the 10 to 170 degree band the centre point's heading is used, offset by 360 or
        // 180 depending on the sign of z. Near straight up or down the right-edge point is used
        // instead, with offsets of 270 or 90.
        if (angle1 > threshold && angle1 < (180 - threshold)) {
            if (in1[2] <= 0) {
                mDegrees = (360 - angle2);
            } else {
                mDegrees = (180 - angle2);
            }
        } else {
            angle2 = (int) (Math.atan(in2[0] / (in2[2] + minDenominator)) * (float) (180 / Math.PI));
            if (in2[2] <= 0) {
                mDegrees = (270 - angle2);
            } else {
                mDegrees = (90 - angle2);
            }
        }
        // Wraps the result into 0 to 359; for example, 360 − (−20) = 380 becomes 20.
        mDegrees = (mDegrees + 360) % 360;
    }

    public int getOrientationDegrees() {
        return mDegrees;
    }

    public float[] getOrientation() {
        return mOrientation;
    }

    /**
     * set devices in up direction.
     */
    public void reCenter() {
        // The current sensor rotation becomes the start one. If it is not invertible, the recenter
        // matrix keeps its previous value. The flag is set either way, and
        // updateWorldRotationMatrix multiplies the recenter matrix into the sensor rotation while
        // sensor data is valid.
        float[] invert = new float[MATRIXSIZE];
        synchronized (this) {
            System.arraycopy(mSensorMatrix, 0, mStartSensorMatrix, 0, MATRIXSIZE);
        }
        if (Matrix.invertM(invert, 0, mStartSensorMatrix, 0)) {
            Matrix.multiplyMM(mReCenterSensorMatrix, 0, invert, 0, mIdentityMatrix, 0);
        }
        mReCenterView = true;
    }


    /**
     * The defaults put the eye at the origin, the look target at X and Y zero, and the near scale
     * at 1, and each setter returns the builder so calls can be chained.
     */
    public static class Builder {
        private float mEyeX = 0f;
        private float mEyeY = 0f;
        private float mEyeZ = 0f;
        private float mLookX = 0f;
        private float mLookY = 0f;
        private float mNearScale = 1f;

        public Builder setLookX(float x) {
            mLookX = x;
            return this;
        }

        public Builder setLookY(float y) {
            mLookY = y;
            return this;
        }

        public Builder setEyeX(float x) {
            mEyeX = x;
            return this;
        }

        public Builder setEyeY(float y) {
            mEyeY = y;
            return this;
        }

        public Builder setEyeZ(float z) {
            mEyeZ = z;
            return this;
        }

        public Builder setNearScale(float near) {
            mNearScale = near;
            return this;
        }

        public KwaiBaseOrientationHelper build() {
            return new KwaiBaseOrientationHelper(this);
        }
    }
}
