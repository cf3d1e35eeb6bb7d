/*
 * Layout that draws its children and then overlays a bitmap mask. The mask is filled with the base
 * color except for a transparent rounded rectangle, so only the four corners are covered. The mask
 * is built once, on the first draw, from the canvas size.
 */
package com.ss.berris.views.parallax;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.ss.a2is.aron.R;
import com.ss.common.Logger;

/**
 * The view draw a corner at each corner of image
 */
public class RoundedCornerLayout extends RelativeLayout {

    private float cornerRadius;
    private Bitmap cornerMask;
    private Paint maskPaint;

    public RoundedCornerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public RoundedCornerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private Bitmap createMask(int widthPixels, int heightPixels) {
        Bitmap mask = Bitmap.createBitmap(widthPixels, heightPixels, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mask);

        Paint whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The whole bitmap is filled with baseColor first. The CLEAR rounded rectangle below then
        // punches it out, leaving color only outside the rounded edges.
        whitePaint.setColor(getContext().getResources().getColor(R.color.baseColor));
        canvas.drawRect(0, 0, (float)widthPixels, (float)heightPixels, whitePaint);

        whitePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        RectF rect = new RectF(0, 0, (float)widthPixels, (float)heightPixels);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius,
                whitePaint);
        // ARGB_8888 uses four bytes per pixel, so a 1000x500 mask logs 2,000,000.
        Logger.d("RoundedCorner", "bitmap: " + mask.getByteCount());

        return mask;
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // A view group normally skips its own draw. Without this line, the mask overlay in draw
        // would not run.
        setWillNotDraw(false);
    }

    @Override
    public void draw(Canvas c){
        super.draw(c);
        if(cornerMask == null){
            // Integer division: a 455 px tall canvas gives a radius of 45.
            cornerRadius = c.getHeight() / 10;
            // After this, every later draw reuses this bitmap and radius, even if the size
            // changes.
            cornerMask = createMask(c.getWidth(), c.getHeight());
        }

        // Drawn after super.draw, so the corners cover the children.
        c.drawBitmap(cornerMask, 0, 0, maskPaint);
    }
}
