/*
 * Draws a colored shape behind its text, chosen by the result type: a plain inset rectangle, a
 * right-pointing arrow, or an arrow with a notched left edge. applyStyle sets the paint color,
 * fill or outline mode, a contrasting text color and the right padding. onDraw rebuilds the path
 * from the current size on every draw.
 */
package com.ss.arison.result.horizontal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.ss.aris.open.results.IResultTextView;

import indi.shinado.piping.utils.DisplayUtil;

public class TerminalResultTextView extends AppCompatTextView {
    private Paint paint;
    private Path path;
    private float tipWidth = 10;
    private float strokeWidth = 1;
    private int inset;

    private IResultTextView.Type type = IResultTextView.Type.NONE;
    private int normalPaddingEnd;
    private int typedPaddingEnd;

    public TerminalResultTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setColor(Color.parseColor("#5F8B98"));
        paint.setStyle(Paint.Style.FILL);

        path = new Path();

        tipWidth = DisplayUtil.dip2px(context, 6);
        strokeWidth = DisplayUtil.dip2px(getContext(), 1);
        inset = (int) DisplayUtil.dip2px(context, 4);

        normalPaddingEnd = (int) DisplayUtil.dip2px(context, 10);
        typedPaddingEnd = (int) DisplayUtil.dip2px(context, 12);
    }

    public void applyStyle(int color, boolean filled, IResultTextView.Type type){
        paint.setColor(color);

        this.type = type;

        if(filled){
            paint.setStyle(Paint.Style.FILL);
            // A filled shape needs contrasting text: white on any color except white, and black on
            // white.
            if(color != Color.WHITE){
                setTextColor(Color.WHITE);
            }else{
                setTextColor(Color.BLACK);
            }
        }else{
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);

            // In outline mode the text takes the same color as the outline.
            setTextColor(color);
        }

        // Typed shapes get the larger right padding so text stays clear of the arrow tip. Padding
        // is only changed here, so the layout's own padding stands until the first applyStyle
        // call.
        setPadding(getPaddingLeft(), getPaddingTop(), type == IResultTextView.Type.NONE ? normalPaddingEnd : typedPaddingEnd, getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // The path object is reused across draws and reset so earlier shapes do not pile up.
        path.reset();

        switch (type){
            case NONE:
                // NONE draws a rectangle from inset to width minus inset and stroke width, over
                // the full height.
                path.moveTo(inset, 0);
                path.lineTo(width - inset - strokeWidth, 0);
                path.lineTo(width - inset - strokeWidth, height);
                path.lineTo(inset, height);
                path.close();
                break;
            case INPUT:
                // With width 200, height 40, tipWidth 12 and inset 8, the points run (0,0),
                // (180,0), (192,20), (180,40), (0,40).
                path.moveTo(0, 0);
                path.lineTo(width - tipWidth - inset, 0);
                path.lineTo(width - inset, (height + 0) / 2);
                path.lineTo(width - tipWidth - inset, height);
                path.lineTo(0, height);
                path.close();
                break;
            case OUTPUT:
            case BOTH:
                path.moveTo(0, 0);
                path.lineTo(width - tipWidth - inset, 0);
                path.lineTo(width - inset, (height + 0) / 2);
                path.lineTo(width - tipWidth - inset, height);
                path.lineTo(0, height);

                // OUTPUT and BOTH add a point tipWidth in from the left at mid-height, cutting a
                // notch so the shape becomes a chevron.
                path.lineTo(tipWidth, (height + 0) / 2);
                path.close();
                break;
        }

        canvas.drawPath(path, paint);

        // The shape is drawn first so the text painted by super.onDraw lands on top of it.
        super.onDraw(canvas);
    }
}
