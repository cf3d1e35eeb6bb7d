/* Stand-in for HelloCharts' model.Line: a series of points with its colour and whether the segments, points and labels are drawn. */
package lecho.lib.hellocharts.model;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class Line {
    private final List<PointValue> values;
    private int color = Color.DKGRAY;
    private boolean hasLines = true;
    private boolean hasPoints = true;
    private boolean hasLabelsOnlyForSelected;

    /**
     * HelloCharts' Line keeps the given list itself, so the caller's later changes to it show in
     * the chart, whereas this stub stores a copy.
     */
    public Line(List<PointValue> values) {
        // A copy, so later changes to the caller's list do not alter data already handed to a chart.
        this.values = values == null ? new ArrayList<PointValue>() : new ArrayList<>(values);
    }

    public List<PointValue> getValues() {
        return values;
    }

    public Line setColor(int color) {
        this.color = color;
        return this;
    }

    public int getColor() {
        return color;
    }

    public Line setHasLines(boolean hasLines) {
        this.hasLines = hasLines;
        return this;
    }

    public boolean hasLines() {
        return hasLines;
    }

    public Line setHasPoints(boolean hasPoints) {
        this.hasPoints = hasPoints;
        return this;
    }

    public boolean hasPoints() {
        return hasPoints;
    }

    /** When true, a point's value label is drawn only for the point the user has touched. */
    public Line setHasLabelsOnlyForSelected(boolean hasLabelsOnlyForSelected) {
        this.hasLabelsOnlyForSelected = hasLabelsOnlyForSelected;
        return this;
    }

    public boolean hasLabelsOnlyForSelected() {
        return hasLabelsOnlyForSelected;
    }
}
