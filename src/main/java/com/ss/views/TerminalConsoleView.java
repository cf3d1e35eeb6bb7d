/*
 * Draws a stroked rectangle centred in the view and animates it growing, first in width and then
 * in height, until it fills the view, with an optional sound at the start. start arms the
 * animation through prepare, which sizes the first rectangle and the per-frame steps; onDraw then
 * advances one step per draw and calls invalidate, so drawing keeps itself going until the edges
 * come within 1 px of the view border. A start made before the first layout is stored in onCreated
 * and replayed by onLayout, because prepare needs the measured size. The finish callback runs once
 * and is then replaced by a no-op.
 */
package com.ss.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class TerminalConsoleView extends View {
    private final Paint strokePaint = new Paint();
    /**
     * Divided by 40 with long division in prepare, so 1000 gives 25 steps per phase; values under
     * 40 give a zero divisor.
     */
    private long durationMs = 1000;
    /**
     * Fractions of the view size that the rectangle starts at before it grows.
     */
    private float heightRatio = 0.05f;
    private float widthRatio = 0.6f;
    /**
     * Set on first layout; until then start defers itself through onCreated.
     */
    private boolean viewCreated = false;
    /**
     * Animating is true from start until the rectangle is full; finished then stays true so later
     * layouts resize the rectangle to the full view.
     */
    private boolean animating = false;
    private boolean finished = false;
    private boolean debugLogging = true;
    /**
     * Distances each edge moves per draw, computed in prepare from the starting margins.
     */
    private float stepX;
    private float stepY;
    private float cornerRadius;

    /**
     * Replaced by a deferred start when start is called before layout.
     */
    private Function0<Unit> onCreated = (Function0) NoOpCreatedCallback.INSTANCE;
    private Function0<Unit> onFinish = (Function0) NoOpFinishCallback.INSTANCE;

    private final RectF rect = new RectF();

    public TerminalConsoleView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        strokePaint.setColor(Color.RED);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(4);
    }

    private final void logDebug(String message) {
        if (debugLogging) {
            Log.d("TerminalConsoleView", message);
        }
    }

    private final void prepare(boolean playSound) {
        float rectWidth = (float)this.getWidth() * this.widthRatio;
        float rectHeight = (float)this.getHeight() * this.heightRatio;
        float left = ((float)this.getWidth() - rectWidth) / (float)2;
        float right = (float)this.getWidth() - left;
        float top = ((float)this.getHeight() - rectHeight) / (float)2;
        float bottom = (float)this.getHeight() - top;
        // Steps are sized so that the expansion takes about durationMs at 40 ms per frame
        this.stepY = top / (this.durationMs / 40);
        // Example on a 1000 x 500 view: width 600 gives left 200, right 800, stepX 200 / 25 = 8;
        // height 25 gives top 237.5, bottom 262.5, stepY 9.5.
        this.stepX = left / (this.durationMs / 40);
        this.rect.set(left, top, right, bottom);
        // Triggers the first onDraw, which begins stepping because animating was already set by
        // start.
        this.invalidate();
        // A new SoundPool is built on every call that asks for sound; the sample plays from the
        // load listener, not here.
        if (playSound) {
            SoundPool soundPool;
            if (Build.VERSION.SDK_INT >= 21) {
                SoundPool.Builder builder = new SoundPool.Builder().setMaxStreams(4);
                AudioAttributes attributes = (new AudioAttributes.Builder()).setContentType(2).setUsage(1).build();
                soundPool = builder.setAudioAttributes(attributes).build();
            } else {
                soundPool = new SoundPool(5, 3, 1);
            }

            SoundPool pool = soundPool;
            pool.load(this.getContext(), R.raw.expand, 1);
            // The listener only plays once loading completes, since load is asynchronous.
            pool.setOnLoadCompleteListener((SoundPool.OnLoadCompleteListener)(new SoundOnLoadListener(pool)));
        }
    }

    /**
     * Moves left and right outward by stepX each; top and bottom stay fixed during this phase.
     */
    private final void expandWidth() {
        this.rect.set(this.rect.left - this.stepX, this.rect.top, this.rect.right + this.stepX, this.rect.bottom);
        this.invalidate();
    }

    /**
     * Moves top and bottom outward by stepY; runs only after the width phase has brought left to 1
     * or below.
     */
    private final void expandHeight() {
        this.rect.set(this.rect.left, this.rect.top - this.stepY, this.rect.right, this.rect.bottom + this.stepY);
        this.invalidate();
    }

    /**
     * Starts the animation only once per run; a call while animating is ignored, keeping the
     * original callback.
     */
    public final void start(boolean playSound, Function0<Unit> onFinish) {
        if (viewCreated) {
            logDebug("start and view is created: " + animating);
            if (!animating) {
                animating = true;
                this.onFinish = onFinish;
                this.prepare(playSound);
            }
        } else {
            logDebug("start but view not created: " + animating);
            // Runs the start again once the view has been laid out
            final class DeferredStart extends Lambda implements Function0 {
                DeferredStart() {
                    super(0);
                }

                public final void startDeferred() {
                    start(playSound, onFinish);
                }

                @Override
                public Object invoke() {
                    startDeferred();
                    return Unit.INSTANCE;
                }
            }
            // Replaces any earlier deferred start, so only the last call made before layout runs.
            onCreated = (Function0) new DeferredStart();
        }
    }

    /**
     * Draws the current rectangle, then advances the animation by one step; each step calls
     * invalidate, so the next frame comes from this same method.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (canvas != null) {
            canvas.drawRoundRect(this.rect, this.cornerRadius, this.cornerRadius, this.strokePaint);
        }

        this.logDebug("onDraw: " + this.animating + ", " + this.rect);
        if (this.animating) {
            // Grow the width first, then the height, until the rectangle reaches the view edges
            String status;
            // The 1 px threshold ends a phase even when steps overshoot: with stepX 8, left goes
            // 200, 192, … 0 and the next check fails.
            if (this.rect.left > (float)1) {
                this.expandWidth();
                status = "expanding width...";
            } else if (this.rect.top > (float)1) {
                this.expandHeight();
                status = "expanding height...";
            } else {
                this.animating = false;
                this.finished = true;
                this.onFinish.invoke();
                // Any later draw cannot invoke the caller's callback again.
                this.onFinish = (Function0)NoOpAfterFinishCallback.INSTANCE;
                status = "finished";
            }

            this.logDebug(status);
        }

    }

    /**
     * The first layout is where the size becomes known, so deferred starts run here; on later
     * layouts a finished rectangle is set to the full new bounds.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!this.viewCreated) {
            this.viewCreated = true;
            this.onCreated.invoke();
        } else if (this.finished) {
            this.rect.left = (float)0;
            this.rect.top = (float)0;
            this.rect.right = (float)this.getWidth();
            this.rect.bottom = (float)this.getHeight();
        }

    }

    /**
     * Redraws at once so the new colour shows even when no animation is running.
     */
    public final void setColor(int color) {
        this.strokePaint.setColor(color);
        this.invalidate();
    }
}
