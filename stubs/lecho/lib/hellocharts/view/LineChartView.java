/*
 * Stand-in for HelloCharts' view.LineChartView: draws the lines of its LineChartData scaled to the
 * data range, with the bottom and left axes (labels and optional grid lines). When interactive, a
 * touch selects the nearest point and, for lines with labels for the selected point, shows its
 * value while the finger is down.
 */
package lecho.lib.hellocharts.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;

public class LineChartView extends View {
    private static final int AUTO_Y_LABELS = 5;

    private LineChartData data = new LineChartData();
    private boolean interactive = true;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF chart = new RectF();
    private final float density;
    private float minX, maxX, minY, maxY;
    private Line selectedLine;
    private PointValue selectedPoint;

    public LineChartView(Context context) {
        this(context, null);
    }

    public LineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * density);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        gridPaint.setStrokeWidth(Math.max(1f, density / 2f));
    }

    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
        if (!interactive) clearSelection();
    }

    public LineChartData getLineChartData() {
        return data;
    }

    /**
     * A null data gives an empty chart in this stub, where HelloCharts puts in its own dummy data.
     */
    public void setLineChartData(LineChartData data) {
        this.data = data == null ? new LineChartData() : data;
        clearSelection();
        invalidate();
    }

    private void clearSelection() {
        selectedLine = null;
        selectedPoint = null;
        invalidate();
    }

    private float sp(int size) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics());
    }

    /** Works out the data range, widening an empty range so the line sits mid-chart. */
    private boolean computeRange() {
        boolean any = false;
        minX = minY = Float.MAX_VALUE;
        maxX = maxY = -Float.MAX_VALUE;
        for (Line line : data.getLines()) {
            for (PointValue p : line.getValues()) {
                any = true;
                minX = Math.min(minX, p.getX());
                maxX = Math.max(maxX, p.getX());
                minY = Math.min(minY, p.getY());
                maxY = Math.max(maxY, p.getY());
            }
        }
        if (!any) return false;
        if (maxX - minX <= 0f) {
            minX -= 1f;
            maxX += 1f;
        }
        if (maxY - minY <= 0f) {
            float pad = Math.max(1e-3f, Math.abs(maxY) * 0.1f);
            minY -= pad;
            maxY += pad;
        }
        return true;
    }

    private float xToPx(float x) {
        return chart.left + (x - minX) / (maxX - minX) * chart.width();
    }

    private float yToPx(float y) {
        return chart.bottom - (y - minY) / (maxY - minY) * chart.height();
    }

    private String format(float value, float range, int maxChars) {
        String s;
        if (range >= 10f || value == Math.rint(value)) s = String.valueOf(Math.round(value));
        else if (range >= 1f) s = String.format(Locale.US, "%.1f", value);
        else s = String.format(Locale.US, "%.2f", value);
        if (maxChars > 0 && s.length() > maxChars) s = s.substring(0, maxChars);
        return s;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!computeRange()) return;
        Axis axisX = data.getAxisXBottom();
        Axis axisY = data.getAxisYLeft();
        float inset = 4 * density;
        chart.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        if (axisY != null) {
            textPaint.setTextSize(sp(axisY.getTextSize()));
            chart.left += textPaint.measureText("0") * axisY.getMaxLabelChars() + inset;
        }
        if (axisX != null) {
            textPaint.setTextSize(sp(axisX.getTextSize()));
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            chart.bottom -= (fm.descent - fm.ascent) + inset;
        }
        if (chart.width() <= 0 || chart.height() <= 0) return;

        if (axisY != null) drawAxisY(canvas, axisY);
        if (axisX != null) drawAxisX(canvas, axisX);

        for (Line line : data.getLines()) drawLine(canvas, line);

        if (selectedPoint != null && selectedLine != null) {
            float px = xToPx(selectedPoint.getX());
            float py = yToPx(selectedPoint.getY());
            pointPaint.setColor(selectedLine.getColor());
            canvas.drawCircle(px, py, 4 * density, pointPaint);
            if (selectedLine.hasLabelsOnlyForSelected()) {
                textPaint.setTextSize(sp(12));
                textPaint.setColor(selectedLine.getColor());
                textPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(format(selectedPoint.getY(), maxY - minY, 0), px, py - 8 * density, textPaint);
            }
        }
    }

    private void drawAxisY(Canvas canvas, Axis axis) {
        List<Float> positions = new ArrayList<>();
        if (axis.isAutoGenerated() || axis.getValues().isEmpty()) {
            for (int i = 0; i < AUTO_Y_LABELS; i++) {
                positions.add(minY + (maxY - minY) * i / (AUTO_Y_LABELS - 1));
            }
        } else {
            for (AxisValue v : axis.getValues()) positions.add(v.getValue());
        }
        textPaint.setTextSize(sp(axis.getTextSize()));
        textPaint.setColor(axis.getTextColor());
        textPaint.setTextAlign(Paint.Align.RIGHT);
        gridPaint.setColor(axis.getLineColor());
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        for (float value : positions) {
            if (value < minY || value > maxY) continue;
            float y = yToPx(value);
            if (axis.hasLines()) canvas.drawLine(chart.left, y, chart.right, y, gridPaint);
            canvas.drawText(format(value, maxY - minY, axis.getMaxLabelChars()),
                    chart.left - 4 * density, y - (fm.ascent + fm.descent) / 2f, textPaint);
        }
    }

    private void drawAxisX(Canvas canvas, Axis axis) {
        List<Float> positions = new ArrayList<>();
        if (axis.isAutoGenerated() || axis.getValues().isEmpty()) {
            for (int i = 0; i < AUTO_Y_LABELS; i++) {
                positions.add(minX + (maxX - minX) * i / (AUTO_Y_LABELS - 1));
            }
        } else {
            for (AxisValue v : axis.getValues()) positions.add(v.getValue());
        }
        textPaint.setTextSize(sp(axis.getTextSize()));
        textPaint.setColor(axis.getTextColor());
        textPaint.setTextAlign(Paint.Align.CENTER);
        gridPaint.setColor(axis.getLineColor());
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float baseline = chart.bottom + 4 * density - fm.ascent;
        float lastRight = -Float.MAX_VALUE;
        for (float value : positions) {
            if (value < minX || value > maxX) continue;
            float x = xToPx(value);
            if (axis.hasLines()) canvas.drawLine(x, chart.top, x, chart.bottom, gridPaint);
            String label = format(value, maxX - minX, axis.getMaxLabelChars());
            float half = textPaint.measureText(label) / 2f;
            // Labels that would overlap the previous one are left out.
            if (x - half > lastRight) {
                canvas.drawText(label, x, baseline, textPaint);
                lastRight = x + half + 2 * density;
            }
        }
    }

    private void drawLine(Canvas canvas, Line line) {
        List<PointValue> values = line.getValues();
        if (values.isEmpty()) return;
        if (line.hasLines() && values.size() > 1) {
            path.reset();
            for (int i = 0; i < values.size(); i++) {
                PointValue p = values.get(i);
                float x = xToPx(p.getX());
                float y = yToPx(p.getY());
                if (i == 0) path.moveTo(x, y);
                else path.lineTo(x, y);
            }
            linePaint.setColor(line.getColor());
            canvas.drawPath(path, linePaint);
        }
        if (line.hasPoints()) {
            pointPaint.setColor(line.getColor());
            for (PointValue p : values) {
                canvas.drawCircle(xToPx(p.getX()), yToPx(p.getY()), 3 * density, pointPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!interactive || !computeRange() || chart.width() <= 0) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE: {
                float best = Float.MAX_VALUE;
                Line bestLine = null;
                PointValue bestPoint = null;
                for (Line line : data.getLines()) {
                    for (PointValue p : line.getValues()) {
                        float dx = xToPx(p.getX()) - event.getX();
                        float dy = yToPx(p.getY()) - event.getY();
                        float d = dx * dx + dy * dy;
                        if (d < best) {
                            best = d;
                            bestLine = line;
                            bestPoint = p;
                        }
                    }
                }
                selectedLine = bestLine;
                selectedPoint = bestPoint;
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                clearSelection();
                return true;
        }
        return true;
    }
}
