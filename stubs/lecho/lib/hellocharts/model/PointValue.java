/* Stand-in for HelloCharts' model.PointValue: one (x, y) point of a line. */
package lecho.lib.hellocharts.model;

public class PointValue {
    private final float x;
    private final float y;

    public PointValue(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
