/*
 * Draws a single line centred in the view and animates it outward to the view edges, horizontally
 * or vertically as set by the tOrientation attribute, with a white default colour from tColor.
 * start arms the run through prepare, which sets the starting end points and a shared step size;
 * onDraw advances one step per draw and calls invalidate until the leading end is within 1 px of
 * the edge. In horizontal mode the finished line gets vertical bars at both ends, redrawn on each
 * later draw. A start made before the first layout is stored in onCreated and replayed by
 * onLayout, and the finish callback runs once before being replaced by a no-op.
 */
package com.ss.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class TerminalLineView extends View {
    private final Paint strokePaint = new Paint();
    private long durationMs = 1000;

    /**
     * Fraction of the width or height that the line starts at.
     */
    private float ratio = 0.1f;
    private boolean created = false;
    private boolean running = false;
    /**
     * Only LinearLayout.HORIZONTAL selects the horizontal path; any other value is treated as
     * vertical.
     */
    private int orientation = LinearLayout.HORIZONTAL;
    /**
     * Set only by the horizontal finish; it makes later draws add the end bars and later layouts
     * reset rect.
     */
    private boolean finished;
    /**
     * One value for both orientations; prepare derives it from the starting margin on the active
     * axis.
     */
    private float stepSize;
    /**
     * Horizontal end points; both are 0 before any start.
     */
    private float leftEdge;
    private float rightEdge;
    /**
     * Vertical end points on the left edge, x = 0.
     */
    private float verticalStart;
    private float verticalEnd;
    private boolean debugLogging = true;

    private Function0<Unit> onCreated = (Function0) NoOpLineCreatedCallback.INSTANCE;
    private Function0<Unit> onFinish = (Function0) NoOpLineFinishCallback.INSTANCE;

    private final RectF rect = new RectF();

    public TerminalLineView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        // Styled attributes are read once here; the TypedArray must be recycled, hence the finally
        // block.
        TypedArray types = context.getTheme().obtainStyledAttributes(attributeSet,
                R.styleable.TerminalLineView, 0, 0);

        try {
            orientation = types.getInt(R.styleable.TerminalLineView_tOrientation,
                    LinearLayout.HORIZONTAL);

            strokePaint.setColor(types.getColor(R.styleable.TerminalLineView_tColor,
                    Color.WHITE));
        } finally {
            types.recycle();
        }

        // Stroke width 1 is also the offset used to keep the right end bar inside the view.
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(1f);
    }

    private final void logDebug(String message) {
        if (debugLogging) {
            Log.d("TerminalLineView", message);
        }
    }

    private final boolean isHorizontal() {
        return orientation == LinearLayout.HORIZONTAL;
    }

    private final void expandWidth() {
        leftEdge -= stepSize;
        rightEdge += stepSize;
        this.invalidate();
    }

    /**
     * Moves both vertical ends outward by stepSize and requests another draw.
     */
    private final void expandHeight() {
        verticalStart -= stepSize;
        verticalEnd = verticalEnd + stepSize;
        this.invalidate();
    }

    /**
     * Example horizontal on a 400 px wide view: length 40, startPoint 180, endPoint 220, stepSize
     * 180 / (1000 / 40) = 7.2, so about 25 draws reach the edges.
     */
    private final void prepare() {
        float length, startPoint, endPoint;

        if (isHorizontal()) {
            length = getWidth() * ratio;
            startPoint = (getWidth() - length) / 2;
            endPoint = getWidth() - startPoint;
            this.stepSize = startPoint / (durationMs / 40);

            leftEdge = startPoint;
            rightEdge = endPoint;
        } else {
            length = getHeight() * ratio;
            startPoint = (getHeight() - length) / 2;
            endPoint = getHeight() - startPoint;
            this.stepSize = startPoint / (durationMs / 40);

            verticalStart = startPoint;
            verticalEnd = endPoint;
        }

        this.invalidate();
    }

    /**
     * Runs once per animation; a call while running is ignored and keeps the earlier callback.
     */
    public final void start(Function0<Unit> onFinish) {
        if (created) {
            if (!running) {
                running = true;
                this.onFinish = onFinish;
                prepare();
            }
        } else {
            // Runs the start again once the view has been laid out
            final class DeferredStart extends Lambda implements Function0 {
                DeferredStart() {
                    super(0);
                }

                public final void startDeferred() {
                    start(onFinish);
                }

                @Override
                public Object invoke() {
                    startDeferred();
                    return Unit.INSTANCE;
                }
            }
            // Replaces any earlier deferred start, so only the last call before layout runs.
            onCreated = (Function0) new DeferredStart();
        }
    }

    // Uses a no-op callback when bit 0 of the mask is set
    public static void start$default(TerminalLineView view, Function0 onFinish, int mask, Object marker) {
        if ((mask & 1) != 0) {
            onFinish = (Function0) NoOpLineDefaultCallback.INSTANCE;
        }

        // Goes through start, so the same deferral before layout applies.
        view.start(onFinish);
    }

    /**
     * Draws the line and, while running, advances it one step; each step calls invalidate, which
     * schedules the next call here.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        String status;
        if (isHorizontal()) {
            if (canvas != null) {
                canvas.drawLine(leftEdge, getHeight() / 2.0F, rightEdge, getHeight() / 2.0F, strokePaint);
            }
            // When not running, nothing is stepped or logged; before any start both edges are 0,
            // so the line has zero length.
            if (!running) {
                if (finished && canvas != null) {
                    canvas.drawLine(leftEdge, 0.0F, leftEdge, getHeight(), strokePaint);
                    // The right bar sits one stroke width left of rightEdge so it stays inside the
                    // view when rightEdge reaches the full width.
                    canvas.drawLine(rightEdge - strokePaint.getStrokeWidth(), 0.0F,
                            rightEdge - strokePaint.getStrokeWidth(), getHeight(), strokePaint);
                }
                return;
            }
            float left = leftEdge;
            // With stepSize 7.2 from 180, left reaches 0 after 25 steps and the next check fails,
            // so the ends are drawn on the following draw.
            if (left > 1.0F) {
                expandWidth();
                status = "expanding width...";
            } else {
                // Close the line with vertical bars at both ends
                if (canvas != null) {
                    canvas.drawLine(left, 0.0F, left, getHeight(), strokePaint);
                }
                if (canvas != null) {
                    canvas.drawLine(rightEdge - strokePaint.getStrokeWidth(), 0.0F,
                            rightEdge - strokePaint.getStrokeWidth(), getHeight(), strokePaint);
                }
                running = false;
                finished = true;
                this.onFinish.invoke();
                // Later draws cannot invoke the caller's callback again.
                this.onFinish = (Function0) NoOpLineAfterHorizontalCallback.INSTANCE;
                status = "finished";
            }
        } else {
            // This branch does not check running: before any start verticalStart is 0, so a draw
            // goes straight to the finishing branch and invokes whatever onFinish holds; it also
            // leaves finished unchanged.
            if (canvas != null) {
                canvas.drawLine(0.0F, verticalStart, 0.0F, verticalEnd, strokePaint);
            }
            if (verticalStart > 1.0F) {
                expandHeight();
                status = "expanding height...";
            } else {
                running = false;
                this.onFinish.invoke();
                this.onFinish = (Function0) NoOpLineAfterVerticalCallback.INSTANCE;
                status = "finished";
            }
        }
        logDebug(status);
    }

    /**
     * The first layout gives the view its size, so a deferred start runs here; later layouts after
     * a horizontal finish set rect to the full new bounds.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!this.created) {
            this.created = true;
            this.onCreated.invoke();
        } else if (this.finished) {
            this.rect.left = (float)0;
            this.rect.top = (float)0;
            this.rect.right = (float)this.getWidth();
            this.rect.bottom = (float)this.getHeight();
        }

    }

    /**
     * Redraws at once so the new colour shows on a finished or idle line.
     */
    public final void setColor(int color) {
        this.strokePaint.setColor(color);
        this.invalidate();
    }
}
