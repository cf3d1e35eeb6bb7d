/*
 * Animates falling columns of characters with a main-thread Handler loop. startAnimation posts the
 * frame runnable, which advances every column with step, invalidates and reposts itself every 60
 * ms while running is true. onSizeChanged sizes the column and row grids from the text size, and
 * onDraw paints each column's head and fading trail from those grids. Detaching drops queued
 * frames but keeps the running flag, so attaching again resumes the loop.
 */
package com.ss.arison.plugins.imp;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

/**
 * "Digital rain": columns of random characters falling down the view, each column's head bright
 * and its trail fading. It only moves between startAnimation and stopAnimation.
 */
public final class MatrixEffect extends View {

    private static final String CHARS = "01アイウエオカキクケコサシスセソタチツテト0123456789ABCDEFZ";
    private static final long FRAME_DELAY = 60L;
    /**
     * Rows drawn per column: the head plus eleven fading rows behind it.
     */
    private static final int TRAIL = 12;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random random = new Random();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final float textSize;

    private final int color = Color.rgb(0x00, 0xFF, 0x41);
    /**
     * Head row of each column; a negative value counts the frames left before the column enters at
     * the top. Both arrays stay empty until onSizeChanged runs, so step and onDraw do nothing
     * before layout.
     */
    private int[] drops = new int[0];
    private char[][] glyphs = new char[0][];
    private int rows;
    private boolean running = false;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            // Ends the loop without reposting once running is false.
            if (!running) return;
            step();
            invalidate();
            handler.postDelayed(this, FRAME_DELAY);
        }
    };

    public MatrixEffect(Context context, AttributeSet attrs) {
        super(context, attrs);
        textSize = 12f * context.getResources().getDisplayMetrics().scaledDensity;
        paint.setTextSize(textSize);
        paint.setTypeface(Typeface.MONOSPACE);
    }

    public void startAnimation() {
        // Guards against posting a second frame chain, which would advance the columns twice per
        // delay.
        if (running) return;
        running = true;
        handler.post(frame);
    }

    public void stopAnimation() {
        running = false;
        handler.removeCallbacks(frame);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Grid size in whole characters, at least one each way: a 300-pixel width with a 36-pixel
        // text size gives 8 columns.
        int columns = Math.max(1, (int) (w / textSize));
        rows = Math.max(1, (int) (h / textSize));
        drops = new int[columns];
        glyphs = new char[columns][rows];
        for (int c = 0; c < columns; c++) {
            // A random negative start staggers the columns so they do not all fall together.
            drops[c] = -random.nextInt(rows);
            for (int r = 0; r < rows; r++) {
                glyphs[c][r] = randomChar();
            }
        }
    }

    private char randomChar() {
        return CHARS.charAt(random.nextInt(CHARS.length()));
    }

    private void step() {
        for (int c = 0; c < drops.length; c++) {
            drops[c]++;
            // A column that ran off the bottom starts again from the top after a random pause.
            if (drops[c] - TRAIL > rows && random.nextInt(10) == 0) {
                // Restarts up to rows / 2 frames above the top; the + 1 keeps the nextInt bound
                // positive when rows is 1.
                drops[c] = -random.nextInt(rows / 2 + 1);
            }
            int head = drops[c];
            if (head >= 0 && head < rows) {
                // Only the head gets a new character each step; the rows behind it keep theirs.
                glyphs[c][head] = randomChar();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacks(frame);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (running) {
            // Removing first leaves a single frame chain if one was still queued.
            handler.removeCallbacks(frame);
            handler.post(frame);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int c = 0; c < drops.length; c++) {
            int head = drops[c];
            float x = c * textSize;
            for (int t = 0; t < TRAIL; t++) {
                int r = head - t;
                if (r < 0 || r >= rows) continue;
                if (t == 0) {
                    paint.setColor(Color.WHITE);
                } else {
                    // Alpha falls linearly behind the head: t = 1 gives 255 * 11 / 12 = 233, and t
                    // = 11 gives 21.
                    int alpha = 255 * (TRAIL - t) / TRAIL;
                    paint.setColor(Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color)));
                }
                // Y is the text baseline, so row r is drawn at (r + 1) text heights.
                canvas.drawText(String.valueOf(glyphs[c][r]), x, (r + 1) * textSize, paint);
            }
        }
    }
}
