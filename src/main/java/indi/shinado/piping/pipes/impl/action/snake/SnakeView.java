package indi.shinado.piping.pipes.impl.action.snake;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import java.util.LinkedList;
import java.util.Random;

/**
 * A small snake game: the snake moves on a grid, grows by eating the food and dies on the walls
 * or itself. Swipe to turn; tap to start again after a game over.
 */
public class SnakeView extends View {

    public static final int COLUMNS = 16;
    public static final int ROWS = 16;
    private static final long TICK = 160;
    private static final int SWIPE_MIN = 12;

    public interface OnGameOverListener {
        void onGameOver(int score);
    }

    private final LinkedList<Point> snake = new LinkedList<>();
    private final Point food = new Point();
    private final Random random = new Random();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int dx = 1, dy = 0;
    private int nextDx = 1, nextDy = 0;
    private boolean running = false;
    private boolean over = false;
    private int score = 0;
    private int color = Color.GREEN;
    private float downX, downY;
    private OnGameOverListener listener;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) return;
            step();
            invalidate();
            if (running) handler.postDelayed(this, TICK);
        }
    };

    public SnakeView(Context context) {
        super(context);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        reset();
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    public void setTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
    }

    public void setOnGameOverListener(OnGameOverListener listener) {
        this.listener = listener;
    }

    public int getScore() {
        return score;
    }

    public boolean isOver() {
        return over;
    }

    private void reset() {
        snake.clear();
        int y = ROWS / 2;
        for (int x = 4; x >= 2; x--) snake.add(new Point(x, y));
        dx = nextDx = 1;
        dy = nextDy = 0;
        score = 0;
        over = false;
        placeFood();
    }

    private void placeFood() {
        do {
            food.set(random.nextInt(COLUMNS), random.nextInt(ROWS));
        } while (contains(food.x, food.y));
    }

    private boolean contains(int x, int y) {
        for (Point p : snake) {
            if (p.x == x && p.y == y) return true;
        }
        return false;
    }

    public void start() {
        if (over) reset();
        if (running) return;
        running = true;
        handler.postDelayed(tick, TICK);
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }

    /**
     * Turns, unless into the opposite direction.
     */
    public void turn(int x, int y) {
        if (x == -dx && y == -dy) return;
        nextDx = x;
        nextDy = y;
    }

    /**
     * Moves one cell: eats, grows, or dies.
     */
    void step() {
        dx = nextDx;
        dy = nextDy;
        Point head = snake.getFirst();
        int x = head.x + dx;
        int y = head.y + dy;
        boolean eats = x == food.x && y == food.y;
        // the tail moves away unless the snake grows
        Point tail = snake.getLast();
        boolean hitsSelf = contains(x, y) && !(tail.x == x && tail.y == y && !eats);
        if (x < 0 || y < 0 || x >= COLUMNS || y >= ROWS || hitsSelf) {
            stop();
            over = true;
            if (listener != null) listener.onGameOver(score);
            return;
        }
        snake.addFirst(new Point(x, y));
        if (eats) {
            score++;
            if (snake.size() < COLUMNS * ROWS) placeFood();
        } else {
            snake.removeLast();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
        if (size <= 0) size = Math.max(getMeasuredWidth(), getMeasuredHeight());
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = Math.min(getWidth() / (float) COLUMNS, getHeight() / (float) ROWS);
        if (cell <= 0) return;

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(1);
        canvas.drawRect(0, 0, cell * COLUMNS - 1, cell * ROWS - 1, paint);

        paint.setStyle(Paint.Style.FILL);
        for (Point p : snake) {
            canvas.drawRect(p.x * cell + 1, p.y * cell + 1, (p.x + 1) * cell - 1, (p.y + 1) * cell - 1, paint);
        }
        paint.setAlpha(0x99);
        canvas.drawCircle((food.x + 0.5f) * cell, (food.y + 0.5f) * cell, cell / 2 - 1, paint);
        paint.setAlpha(0xFF);

        textPaint.setColor(color);
        float cx = cell * COLUMNS / 2;
        if (over) {
            canvas.drawText("GAME OVER  " + score, cx, cell * ROWS / 2, textPaint);
            canvas.drawText("tap to play again", cx, cell * ROWS / 2 + textPaint.getTextSize() * 1.4f, textPaint);
        } else if (!running) {
            canvas.drawText("tap to start, swipe to turn", cx, cell * ROWS / 2 - textPaint.getTextSize() * 2, textPaint);
        } else {
            canvas.drawText(String.valueOf(score), cx, textPaint.getTextSize() * 1.2f, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                float ddx = event.getX() - downX;
                float ddy = event.getY() - downY;
                float min = SWIPE_MIN * getResources().getDisplayMetrics().density;
                if (Math.abs(ddx) < min && Math.abs(ddy) < min) {
                    if (!running) start();
                } else if (Math.abs(ddx) > Math.abs(ddy)) {
                    turn(ddx > 0 ? 1 : -1, 0);
                } else {
                    turn(0, ddy > 0 ? 1 : -1);
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stop();
    }
}
