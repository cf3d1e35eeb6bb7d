/* Stand-in for HelloCharts' model.LineChartData: the lines of a line chart with its bottom and left axes. */
package lecho.lib.hellocharts.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Setters chain; setLines turns null into an empty list, so getLines never gives null.
 */
public class LineChartData {
    private List<Line> lines = new ArrayList<>();
    private Axis axisXBottom;
    private Axis axisYLeft;

    public LineChartData() {
    }

    public List<Line> getLines() {
        return lines;
    }

    public LineChartData setLines(List<Line> lines) {
        this.lines = lines == null ? new ArrayList<Line>() : lines;
        return this;
    }

    public Axis getAxisXBottom() {
        return axisXBottom;
    }

    public LineChartData setAxisXBottom(Axis axis) {
        this.axisXBottom = axis;
        return this;
    }

    public Axis getAxisYLeft() {
        return axisYLeft;
    }

    public LineChartData setAxisYLeft(Axis axis) {
        this.axisYLeft = axis;
        return this;
    }
}
