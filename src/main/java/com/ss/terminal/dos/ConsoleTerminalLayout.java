/*
 * Draws a terminal-style box around its content: three green labels sit on the frame (a count at
 * top left, a title at top right and a footer at bottom right), and onDraw strokes the frame as
 * seven lines that leave gaps where the labels are. The horizontal edges run through the middle of
 * the labels' height, so each label seems to break the border. setColor recolours labels and frame
 * together, setTypeface changes the labels' font, and each then triggers a redraw.
 */
package com.ss.terminal.dos;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ConsoleTerminalLayout extends RelativeLayout {

    private TextView countText;
    private TextView titleText;
    private TextView footerText;
    private Paint paint = new Paint();

    /**
     * Horizontal inset in px, shared by the label placement and the frame gaps; 12 dp becomes 36
     * px at 480 dpi, since DensityUtils scales by densityDpi / 160.
     */
    private int margin;

    public ConsoleTerminalLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    private void initViews() {

        // ViewGroups skip onDraw by default; without this the frame would never be painted.
        setWillNotDraw(false);

        paint.setStrokeWidth(DensityUtils.dpToPx(1, getContext()));

        margin = DensityUtils.dpToPx(12, getContext());

        setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        countText = new TextView(getContext());
        countText.setTextSize(12);
        LayoutParams countLayoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        countText.setText("[ 14/14 ]");
        countText.setTextColor(Color.parseColor("#00FF00"));
        countLayoutParams.setMargins(margin, 0, 0, 0);
        addView(countText, countLayoutParams);

        titleText = new TextView(getContext());
        titleText.setTextSize(12);
        LayoutParams nameLayoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        nameLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        titleText.setText("[ CONSOLE ]");
        titleText.setTextColor(Color.parseColor("#00FF00"));
        nameLayoutParams.setMargins(0, 0, margin, 0);
        addView(titleText, nameLayoutParams);

        footerText = new TextView(getContext());
        footerText.setTextSize(12);
        LayoutParams footerLayoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        footerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        footerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        footerText.setText("[ a/r/i/r ]");
        footerText.setTextColor(Color.parseColor("#00FF00"));
        footerLayoutParams.setMargins(0, 0, margin, 0);
        addView(footerText, footerLayoutParams);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Skips drawing when the stroke truncated to zero: at 120 dpi, 1 dp gives 0.75, which
        // dpToPx casts to 0.
        if (Math.abs(paint.getStrokeWidth()) < 0.01F) {
            return;
        }

        int strokeWidth = (int) paint.getStrokeWidth();
        int rightFrameWidth = getWidth() - strokeWidth;
        // Both horizontal edges sit half a label height in from the top and bottom, so they pass
        // through the labels' vertical centre; a 48 px tall count label puts the top edge at y =
        // 24.
        int titleOffset =  countText.getHeight()/2;

        // The top edge is split around the labels: left of the count, between the count and the
        // title, and from the title's right margin to the corner.
        canvas.drawLine(strokeWidth, titleOffset, margin, titleOffset, paint);

        canvas.drawLine(margin + countText.getWidth(), titleOffset, getWidth()
                - titleText.getWidth() - margin, titleOffset, paint);
        canvas.drawLine(getWidth() - margin, titleOffset, rightFrameWidth, titleOffset,
                paint);
        canvas.drawLine(rightFrameWidth, titleOffset, rightFrameWidth, getHeight()
                - titleOffset, paint);

        // The bottom edge leaves a gap running from the footer's left side to its right margin.
        canvas.drawLine(rightFrameWidth, getHeight() - titleOffset, getWidth() - margin,
                getHeight() - titleOffset, paint);
        canvas.drawLine(getWidth() - margin - footerText.getWidth(), getHeight() -
                        titleOffset, strokeWidth, getHeight() - titleOffset,
                paint);
        canvas.drawLine(strokeWidth, getHeight() - titleOffset, strokeWidth, titleOffset,
                paint);

    }

    /**
     * Until this runs, the frame uses the Paint's default colour while the labels start green;
     * invalidate repaints the frame in the new colour.
     */
    public void setColor(int color) {
        countText.setTextColor(color);
        titleText.setTextColor(color);
        footerText.setTextColor(color);

        paint.setColor(color);
        invalidate();
    }

    public void setTypeface(Typeface typeface) {

        countText.setTypeface(typeface);
        titleText.setTypeface(typeface);
        footerText.setTypeface(typeface);
        invalidate();
    }
}
