/* Stand-in for HelloCharts' model.AxisValue: a position on an axis where a label and grid line go. */
package lecho.lib.hellocharts.model;

public class AxisValue {
    private final float value;

    public AxisValue(float value) {
        this.value = value;
    }

    public float getValue() {
        return value;
    }
}
