/*
 * The VR orientation helper's matrix: a drag turns the view (the MVP puts the turned direction at
 * the centre of the screen and the heading follows), and reset turns it back.
 */
package com.kwai.player.vr;

import static org.junit.Assert.assertEquals;

import android.opengl.Matrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class KwaiBaseOrientationHelperTest {

    /**
     * Projects the point (x, y, z, 1) through the MVP and divides by w, giving normalized screen
     * coordinates in which (0, 0) is the centre of the viewport.
     */
    private static float[] clip(float[] mvp, float x, float y, float z) {
        float[] out = new float[4];
        Matrix.multiplyMV(out, 0, mvp, 0, new float[]{x, y, z, 1}, 0);
        return new float[]{out[0] / out[3], out[1] / out[3]};
    }

    @Test
    public void dragTurnsTheViewAndResetTurnsItBack() {
        KwaiBaseOrientationHelper helper = KwaiBaseOrientationHelper.builder().build();
        helper.setViewport(1920, 1080);
        // With no drag and no sensor sample, the point 10 units down negative Z sits at the screen
        // centre and the heading reads 0.
        float[] c = clip(helper.getMVPMatrix(), 0, 0, -10);
        assertEquals(0f, c[0], 1e-4f);
        assertEquals(0f, c[1], 1e-4f);
        assertEquals(0, helper.getOrientationDegrees());

        helper.setDelta(30, 0);
        float[] mvp = helper.getMVPMatrix();
        float s = (float) Math.sin(Math.toRadians(30));
        float k = (float) Math.cos(Math.toRadians(30));
        // This is the point 30 degrees round towards negative X at the same distance: x = -10·sin
        // 30° = -5, z = -10·cos 30° ≈ -8.66. After the drag it must be the one at the centre.
        c = clip(mvp, -10 * s, 0, -10 * k);
        assertEquals(0f, c[0], 1e-4f);
        assertEquals(0f, c[1], 1e-4f);
        // The heading after a 30-degree drag reads 360 − 30 = 330.
        assertEquals(330, helper.getOrientationDegrees());

        helper.reset();
        helper.getMVPMatrix();
        assertEquals(0, helper.getOrientationDegrees());
    }

    @Test
    public void reCenterCentresTheSensorRotationOnEachRebuild() {
        KwaiBaseOrientationHelper helper = KwaiBaseOrientationHelper.builder().build();
        helper.setViewport(1920, 1080);
        float[] sensor = new float[16];
        // A sample turned 40 degrees about the Y axis, which the heading reports as 40 before any
        // recenter.
        Matrix.setRotateM(sensor, 0, 40, 0, 1, 0);
        helper.updateSensorMatrix(sensor);
        helper.getMVPMatrix();
        assertEquals(40, helper.getOrientationDegrees());

        helper.reCenter();
        helper.updateSensorMatrix(sensor);
        helper.getMVPMatrix();
        assertEquals(0, helper.getOrientationDegrees());
        // A drag rebuilds the world rotation from the same sample: the recenter applies once.
        helper.setDelta(30, 0);
        helper.getMVPMatrix();
        assertEquals(330, helper.getOrientationDegrees());
    }
}
