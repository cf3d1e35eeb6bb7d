/*
 * Image view that sizes and slides its drawable through its image matrix instead of a scale type,
 * giving a parallax effect. Position data comes from a TranslateListener as three offsets;
 * updateParallax fetches them, scales the drawable to cover the padded view and shifts it
 * vertically in proportion to where the item sits. Image setters, measure and layout all call
 * tryTranslate, which retries only until one update succeeds. After that, further movement must
 * come from outside calls to updateParallax, for example while a list scrolls.
 */
package com.ss.berris.views.parallax;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The image view that draw scaled image based on view height, without the help of common scale type
 */

public class ParallaxImageView extends AppCompatImageView {

    private final float defaultRatio = 2.5f;
    /**
     * Multiplies the vertical shift computed in translateImage; changeable through
     * setParallaxRatio.
     */
    private float parallaxRatio = defaultRatio;
    private TranslateListener listener;
    private boolean defaultScaleEnabled = true;
    private boolean scaleEnabled = defaultScaleEnabled;
    /**
     * Stays true until updateParallax first succeeds, so the view hooks stop recomputing once a
     * translation has been applied.
     */
    private boolean pendingTranslate = true;
    private int startOffset = -1;
    private int totalHeight = -1;
    private int endOffset = -1;

    public ParallaxImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }
    public ParallaxImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * When scaleValue is not 1, setScale replaces the whole matrix. The translation is then set to
     * dy by subtracting the current MTRANS_Y, so the result is the same however often this runs.
     */
    private void applyMatrix(float dy, float scaleValue) {

        Matrix m = getImageMatrix();

        if (scaleValue != 1.0f)
            m.setScale(scaleValue, scaleValue);

        float[] values = new float[9];
        m.getValues(values);
        m.postTranslate(0, dy - values[Matrix.MTRANS_Y]);

        setImageMatrix(m);
        invalidate();
    }
    private void init(Context context, AttributeSet attrs){
    }
    private boolean tryTranslate() {
        if (pendingTranslate) {
            // A failure, such as no drawable, no listener or null values, leaves the flag set so
            // the next hook tries again.
            pendingTranslate = !updateParallax();
        }
        return !pendingTranslate;
    }
    private void translateImage() {
        // (endOffset + totalHeight) / 2 is integer division. For example, start 0, total 1000 and
        // end 200 give a center of 600.
        float itemCenter = (endOffset + totalHeight) / 2 - startOffset;
        int dHeight = getDrawable().getIntrinsicHeight();
        int vHeight = getMeasuredHeight();
        int nHeight = dHeight;
        float scaleValue = 1;
        if (scaleEnabled) {
            scaleValue = computeScale();
            nHeight = (int) (dHeight * scaleValue);
        }
        float diff = nHeight - vHeight;
        // Continuing the example with an 800 px drawable in a 400 px view at scale 1, diff is 400
        // and dy = (0.6 * 400 * 2.5) / 2 - 200 = 100.
        float dy = (itemCenter / totalHeight * diff * parallaxRatio) / 2.0f - diff / 2;
        applyMatrix(dy, scaleValue);
    }
    /**
     * Returns the larger of the width and height ratios, so the scaled drawable covers the padded
     * area. A 400x200 view with an 800x800 source takes 0.5 and becomes 400x400.
     */
    private float computeScale() {
        int availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int availableHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        int sourceWidth = getDrawable().getIntrinsicWidth();
        int sourceHeight = getDrawable().getIntrinsicHeight();
        float scale = (float) availableWidth / sourceWidth;
        if (sourceWidth * availableHeight > availableWidth * sourceHeight) {
            scale = (float) availableHeight / sourceHeight;
        }
        return scale;
    }
    private boolean getValues() {

        // The listener must return at least three ints in the order start offset, total height,
        // end offset. A null result keeps the previous offsets.
        int[] values = getListener().requireValuesForTranslate();

        if (values == null){
            return false;
        }

        startOffset = values[0];
        totalHeight = values[1];
        endOffset = values[2];
        return true;
    }
    /**
     * Public entry point for re-translating. It returns true only when a drawable, a listener and
     * values were all present and the matrix was updated.
     */
    public synchronized boolean updateParallax() {

        if (getDrawable() == null) {
            return false;
        }

        if (getListener() != null && getValues()) {
            translateImage();
            return true;
        }

        return false;
    }
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        tryTranslate();
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Width and height come from the previous layout, so the first measure before any layout
        // skips the attempt.
        if (getWidth() > 0 && getHeight() > 0) {
            tryTranslate();
        }
    }
    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        tryTranslate();
    }
    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        tryTranslate();
    }
    @Override
    public void setImageResource(int resourceId) {
        super.setImageResource(resourceId);
        tryTranslate();
    }
    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        tryTranslate();
    }

    public interface TranslateListener {
        int[] requireValuesForTranslate();
    }

    public TranslateListener getListener() {
        return listener;
    }

    public void setListener(TranslateListener listener) {
        this.listener = listener;
    }

    public void setParallaxRatio(float ratio){
        parallaxRatio = ratio;
    }

}
