/*
 * Holds fixed shadow settings: a radious, an x and y offset and a color, all final. The
 * constructor takes radious first and color last, which differs from the field order, so callers
 * passing arguments by position must follow the constructor.
 */
package indi.shinado.piping.console.io.theme;

import kotlin.Metadata;

@Metadata
public final class ShadowLayer {

    private final int color;

    private final float dx;

    private final float dy;

    private final float radious;

    public ShadowLayer(float radious, float dx, float dy, int color) {
        this.radious = radious;
        this.dx = dx;
        this.dy = dy;
        this.color = color;
    }

    public final int getColor() {
        return this.color;
    }

    public final float getDx() {
        return this.dx;
    }

    public final float getDy() {
        return this.dy;
    }

    public final float getRadious() {
        return this.radious;
    }
}
