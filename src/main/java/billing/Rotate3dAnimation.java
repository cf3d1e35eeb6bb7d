/*
 * Builds each frame's matrix with a Camera. The angle is interpolated linearly, the camera shifts
 * the view along Z by a density-scaled depth and rotates it about Y, and the result is moved so
 * the rotation pivots on the given centre. The Camera is created in initialize, so
 * applyTransformation depends on initialize having run first.
 */
package billing;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a view around its Y axis in 3D, from one angle to another, about a centre point; the view
 * moves away by depthZ (scaled to the screen density) on the way, or comes back when reverse.
 */
public class Rotate3dAnimation extends Animation {

    private final float fromDegrees;
    private final float toDegrees;
    private final float centerX;
    private final float centerY;
    private final float depthZ;
    private final boolean reverse;
    private final float density;
    private Camera camera;

    public Rotate3dAnimation(Context context, float fromDegrees, float toDegrees, float centerX, float centerY,
                             float depthZ, boolean reverse) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.centerX = centerX;
        this.centerY = centerY;
        this.depthZ = depthZ;
        this.reverse = reverse;
        this.density = context.getResources().getDisplayMetrics().density;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        camera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Linear interpolation: going from 0 to 90 degrees, an interpolatedTime of 0.5 gives 45
        // degrees.
        float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;
        Matrix matrix = t.getMatrix();
        // save and restore keep each frame's translation and rotation from accumulating on the
        // Camera across frames.
        camera.save();
        // depthZ is in dp; at density 2, a depthZ of 300 becomes 600 pixels.
        float depth = depthZ * density;
        // When not reverse, the depth starts full and falls to 0 by the end. When reverse, it
        // starts at 0 and grows to the full depth.
        camera.translate(0.0f, 0.0f, reverse ? depth * interpolatedTime : depth * (1.0f - interpolatedTime));
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();
        // Translating by the negative centre first and back afterwards makes the rotation pivot on
        // (centerX, centerY) rather than on the view's top-left corner.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
