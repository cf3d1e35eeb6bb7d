/*
 * Draws a soft keyboard on a Canvas. onDraw fills the background colour, then sends each key of
 * the keyboard given to setKeyboard down one of three drawing paths chosen by mode (100, 101 or
 * 102). Each path pairs drawKeyBackground with drawKeyLabel or drawIcon. drawKeyBackground uses a
 * per-code drawable from drawableMap, or else one of the built-in keyboardStyle shapes. The
 * drawing helpers share one Paint and one RectF, so each sets the paint attributes it relies on
 * before it draws. The background, button, style and theme colour setters store their value and
 * call invalidateAllKeys, and mode 102 also records a rightType that is read through getRightType.
 */
package com.talsavia.piping.keyboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.util.AttributeSet;
import android.util.SparseArray;

import com.talsavia.resources.Ids;
import com.ss.aris.open.util.Logger;

import indi.shinado.piping.utils.DisplayUtil;

public class ArisKeyBoardView extends KeyboardView{

    private Context context;
    private int screenWidth;
    /**
     * symbolTextSize is set on the paint as is, and spaceTextSize only times scale.
     * defaultTextSize and smallTextSize first pass through scale(int) and are then multiplied by
     * scale.
     */
    private final int symbolTextSize = 30;
    private final int spaceTextSize = 50;
    private final int defaultTextSize = 30;
    private final int smallTextSize = 16;

    /**
     * Multiplier for label text sizes: 0.6 when the landscape boolean resource is true, otherwise
     * 1.
     */
    private float scale = 1.0f;
    private SharedPreferences prefs;
    /**
     * True until markThemeTipShown runs, and stored under "first_time_theme" in the "keyboards"
     * preferences. While it is true, the -10 key shows its untinted alternate icon.
     */
    private boolean firstTimeTheme;

    /**
     * Field initializers such as paint run before this body, so paint already exists when its
     * stroke width is set here. Corner radius, stroke and divider widths are converted from dp to
     * pixels once.
     */
    public ArisKeyBoardView(Context context, AttributeSet attribute){
        super(context,attribute);

        this.context = context;
        this.screenWidth = this.context.getResources().getDisplayMetrics().widthPixels;
        prefs = context.getSharedPreferences("keyboards", Context.MODE_PRIVATE);
        firstTimeTheme = prefs.getBoolean("first_time_theme", true);

        cornerRadius = DisplayUtil.dip2px(context, 4);
        strokeWidth = DisplayUtil.dip2px(context, 1);
        dividerWidth = DisplayUtil.dip2px(context, 1.5f);
        paint.setStrokeWidth(strokeWidth);


        scale = context.getResources().getBoolean(Ids.BoolIds.landscape)?0.6f:1;
    }

    /**
     * Sets only context and screenWidth. prefs stays null and firstTimeTheme stays false, so
     * markThemeTipShown returns at once. cornerRadius, strokeWidth and dividerWidth keep their
     * default of 0.
     */
    public ArisKeyBoardView(Context context, AttributeSet attribute, int defstyle){
        super(context, attribute, defstyle);

        this.context = context;
        this.screenWidth = this.context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Writes the flag once and redraws so the -10 key switches to its tinted icon. Any later call
     * does nothing.
     */
    public void markThemeTipShown(){
        if (firstTimeTheme) {
            firstTimeTheme = false;
            prefs.edit().putBoolean("first_time_theme", false).apply();
            invalidateAllKeys();
        }
    }

    /**
     * Replaces the top byte of the colour with alpha, keeping RGB. For example, buttonColor
     * 0xFF000000 with alpha 68 gives 0x44000000.
     */
    private int withAlpha(int color, int alpha) {
        if (alpha < 0 || alpha > 255) {
            throw new IllegalArgumentException("alpha must be between 0 and 255.");
        }
        return color & 0x00ffffff | (alpha << 24);
    }

    private void drawIcon(int iconId, Canvas canvas, Keyboard.Key key){
        drawIcon(iconId, canvas, key, true);
    }

    /**
     * Draws a square of side key.height, centred horizontally in the key. For a 120x80 key the
     * offset is (120-80)/2 = 20, so the bounds are x+20..x+100. When the key is taller than wide
     * the offset is negative and the icon spills past both sides. When colorful, themeColor is
     * multiplied into the drawable.
     */
    private void drawIcon(int iconId, Canvas canvas, Keyboard.Key key, boolean colorful){
        Drawable dr = context.getResources().getDrawable(iconId);
        if(colorful){
            dr.setColorFilter(themeColor, PorterDuff.Mode.MULTIPLY);
        }
        int width=0, offset=0;

        width = key.height;

        offset = (key.width - width) / 2;
        dr.setBounds(key.x+ offset, key.y, key.x + offset + width, key.y + key.height);
        dr.draw(canvas);
    }

    /**
     * Chooses the path in both onDraw and drawKeyLabel. Any value other than 100, 101 or 102 draws
     * no keys at all.
     */
    private int mode = 100;
    /**
     * The defaults are a transparent background, white labels and icon tint (themeColor), and
     * black key shapes (buttonColor).
     */
    private int backgroundColor = 0x00000000;
    private int themeColor = 0xFFFFFFFF;
    private int buttonColor = 0xFF000000;
    private float cornerRadius;
    private float strokeWidth;
    private float dividerWidth;
    /**
     * Background drawables keyed by a key's first code. A key with an entry skips keyboardStyle
     * entirely.
     */
    private SparseArray<Drawable> drawableMap = new SparseArray<>();

    /**
     * One scratch rectangle that each shape helper overwrites before drawing.
     */
    private RectF keyRect = new RectF(0, 0, 0, 0);
    /**
     * The space key (code 32) gets a rounded rectangle inset 8 px sideways and 18 px vertically.
     * Any other key gets a circle whose side is key.width, centred vertically when the key is
     * taller. For a 90x120 key the spacing is 15, giving y+15..y+105. A wider key gets spacing 0,
     * so the circle reaches y+width, below the key.
     */
    private void drawKeyOutline(Canvas canvas, Keyboard.Key key) {
        int verticalSpacing = 0;
        if (key.codes[0] == 32) {
            keyRect.left = key.x + 8;
            keyRect.right = key.x + key.width - 8;
            keyRect.top = key.y + 18;
            keyRect.bottom = key.y + key.height - 18;
        } else {
            verticalSpacing = key.height > key.width ? (key.height - key.width) / 2 : 0;
            keyRect.left = key.x;
            keyRect.right = key.x + key.width;
            keyRect.top = key.y + verticalSpacing;
            keyRect.bottom = key.y + verticalSpacing + key.width;
        }
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(buttonColor);
        if (key.codes[0] == 32) {
            canvas.drawRoundRect(keyRect, cornerRadius, cornerRadius, paint);
        } else {
            canvas.drawOval(keyRect, paint);
        }
    }

    /**
     * A rounded rectangle inset 3 px on every side, filled with buttonColor at the given alpha.
     */
    private void drawKeyFill(Canvas canvas, Keyboard.Key key, int alpha) {
        keyRect.left = key.x + 3;
        keyRect.right = key.x + key.width - 3;
        keyRect.top = key.y + 3;
        keyRect.bottom = key.y + key.height - 3;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(withAlpha(buttonColor, alpha));
        canvas.drawRoundRect(keyRect, cornerRadius, cornerRadius, paint);
    }

    /**
     * Every case draws the background and then the label. The only exception is a -4 key with no
     * label, which draws nothing.
     */
    private void drawKeyByCode(Keyboard.Key key, Canvas canvas){
        switch (key.codes[0]) {
            case 46:
            case 0:
            case -5:
            case -4:
                if(-4 == key.codes[0] && key.label == null){
                    return;
                }
                this.drawKeyBackground(canvas, key);
                this.drawKeyLabel(canvas, key);
                break;
            case 741741:
            case 88:
                this.drawKeyBackground(canvas, key);
                this.drawKeyLabel(canvas, key);
                break;
            default:
                this.drawKeyBackground(canvas, key);
                this.drawKeyLabel(canvas, key);
                break;
        }
    }

    /**
     * Maps a size onto screen width relative to 1080 px, adding 5 first and using integer
     * division, with a floor of 1. For 30 on a 720 px screen: (35*720)/1080 = 23. On a 1080 px
     * screen the result is 35.
     */
    private int scale(int dp){
        int result = ((dp + 5) * screenWidth / 1080);
        if(result < 1) result = 1;
        return result;
    }

    private Paint paint = new Paint();
    /**
     * Starts at style 2, which outlines only the space key.
     */
    private int keyboardStyle = 2;
    private void drawKeyBackground(Canvas canvas, Keyboard.Key key){
        // drawableMap may be null after setDrawableMap(null), and that case falls back to the
        // style shapes.
        Drawable keyBgDrawable = drawableMap == null ? null : drawableMap.get(key.codes[0]);

        paint.setColor(buttonColor);
        Logger.d("ArisKeyboard", "draw style: " + keyboardStyle + ". drawable == " + keyBgDrawable);
        if (keyBgDrawable == null) {
            // 0 outlines the whole key, and 1 draws a divider along its bottom edge. 2 outlines
            // only the space key, inset 24 px vertically. 3 is an opaque fill, and 4 is a fill at
            // alpha 68 plus an outline. 5 is drawKeyOutline. Any other value draws no background.
            switch (keyboardStyle) {
                case 0:
                    drawKeyInset(canvas, key, 0);
                    break;
                case 1:
                    paint.setStrokeWidth(dividerWidth);
                    int offsetY = (int) (key.y + key.height - dividerWidth);
                    canvas.drawLine(key.x, offsetY, key.x + key.width, offsetY, paint);
                    break;
                case 2:
                    if (key.codes[0] == 32) drawKeyInset(canvas, key, 24);
                    break;
                case 3:
                    drawKeyFill(canvas, key, 255);
                    break;
                case 4:
                    drawKeyFill(canvas, key, 68);
                    drawKeyInset(canvas, key, 0);
                    break;
                case 5:
                    drawKeyOutline(canvas, key);
                    break;
            }
        } else {
            int[] currentState = key.getCurrentDrawableState();
            // A key whose first code is 0 leaves its drawable's state as it was.
            if (key.codes[0] != 0) {
                keyBgDrawable.setState(currentState);
            }
            keyBgDrawable.setBounds(key.x, key.y, key.x + key.width, key.y + key.height);
            keyBgDrawable.draw(canvas);
        }
    }

    /**
     * The outline spans the full key width and is inset vertically by margin px.
     */
    private void drawKeyInset(Canvas canvas, Keyboard.Key key, int margin) {
        keyRect.left = key.x;
        keyRect.right = key.x + key.width;
        keyRect.top = key.y + margin;
        keyRect.bottom = key.y + key.height - margin;
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(buttonColor);
        canvas.drawRoundRect(keyRect, cornerRadius, cornerRadius, paint);
    }

    /**
     * Starts at 14 and keeps that value if no key in the layout matches. It changes only while
     * onDraw runs in mode 102, so getRightType reflects the last frame drawn.
     */
    private int rightType = 14;
    /**
     * Records the last matching key in layout order, so when several such keys exist the last one
     * wins. A -4 key with any other label, or none, leaves rightType unchanged.
     */
    private void updateRightType(Keyboard.Key key) {
        // Codes 0, 46 and 88 map to 9, 11 and 10 whatever their label.
        switch (key.codes[0]) {
            case -4:
                if ("完成".equals(key.label)) {
                    rightType = 12;
                    return;
                } else if ("下一项".equals(key.label)) {
                    rightType = 13;
                    return;
                } else {
                    return;
                }
            case 0:
                rightType = 9;
                return;
            case 46:
                rightType = 11;
                return;
            case 88:
                rightType = 10;
                return;
            default:
                return;
        }
    }

    /**
     * Path for mode 100. The space key gets only a background, the codes -10, -9, -8, -6 and -5
     * get an icon over the background, and all other keys get their label.
     */
    private void drawKeyWithIcon(Keyboard.Key key, Canvas canvas){
        switch (key.codes[0]) {
            case 32:
                this.drawKeyBackground(canvas, key);
                break;
            case -10:
                drawKeyBackground(canvas, key);
                int icon = Ids.DrawableIds.ic_theme_white;
                // The first-run theme icon is drawn with colorful false, so themeColor is not
                // applied.
                if (firstTimeTheme) {
                    icon = Ids.DrawableIds.ic_p_theme_wtf;
                    drawIcon(icon, canvas, key, false);
                }
                else{
                    drawIcon(icon, canvas, key);
                }
                break;
            case -9:
                this.drawKeyBackground(canvas, key);
                drawIcon(Ids.DrawableIds.ic_down, canvas, key);
                break;
            case -8:
                this.drawKeyBackground(canvas, key);
                drawIcon(Ids.DrawableIds.ic_up, canvas, key);
                break;
            case -6:
                this.drawKeyBackground(canvas, key);
                drawIcon(Ids.DrawableIds.ic_connect, canvas, key);
                break;
            case -5:
                this.drawKeyBackground(canvas, key);
                drawIcon(Ids.DrawableIds.ic_backspace, canvas, key);
                break;
            default:
                this.drawKeyBackground(canvas, key);
                this.drawKeyLabel(canvas, key);
                break;
        }
    }

    private void drawKeyLabel(Canvas canvas, Keyboard.Key key){
        Rect rect = new Rect();
        paint.setColor(themeColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        // rect has not been measured yet and has zero height, so baseline is the key's vertical
        // centre.
        int baseline = key.y + key.height / 2 + rect.height()/2;
        // Code 123123 uses a fixed unscaled size, 46 uses spaceTextSize*scale, and all others use
        // scale(30)*scale.
        if(123123==key.codes[0]){
            paint.setTextSize(symbolTextSize);
        }else if(46==key.codes[0]){
            paint.setTextSize(spaceTextSize * scale);
        }else{
            paint.setTextSize(scale(defaultTextSize) * scale);
        }
        paint.setAntiAlias(true);
        switch (mode){
            case 100:
                if (key.label != null) {
                    paint.getTextBounds(key.label.toString(), 0, key.label.toString().length(), rect);
                    // KeyLabels.offsetOf supplies a vertical shift per key code, and the label is
                    // drawn upper-cased.
                    int labelOffset = KeyLabels.offsetOf(key.codes);
                    canvas.drawText(key.label.toString().toUpperCase(), key.x + key.width / 2, labelOffset + baseline, paint);
                }
                break;
            case 101:
                this.paint.getTextBounds(key.label.toString(), 0, key.label.toString().length(), rect);
                canvas.drawText(key.label.toString(), (float) (key.x + key.width / 2), (float) ((key.y + (key.height / 2)) + (rect.height() / 2)), this.paint);
                break;
            case 102:
                if (key.label != null) {
                    this.paint.getTextBounds(key.label.toString(), 0, key.label.toString().length(), rect);
                    canvas.drawText(key.label.toString(), (float) (key.x + key.width / 2), (float) ((key.y + (key.height / 2)) + (rect.height() / 2)), this.paint);
                    break;
                }
                // In mode 102 a key with no label gets its own icon, but only for codes -3 and -5.
                // For -3 on a 100x80 key the bounds are x+45..x+55 and y+30..y+50.
                if (-3 == key.codes[0]) {
                    key.icon.setBounds(key.x + (key.width * 9) / 20, key.y + (key.height * 3) / 8, (key.width * 11) / 20 + key.x, key.y + (key.height * 5) / 8);
                    key.icon.draw(canvas);
                } else if (-5 == key.codes[0]) {
                    key.icon.setBounds(key.x + (int) (key.width * 0.4), key.y + (int) (key.height * 0.328), key.x + (int) (key.width * 0.6), key.y + (int) (key.height * 0.672));
                    key.icon.draw(canvas);
                }
                break;
        }
        // the second code of a key is shown as a small symbol below its label
        if (key.codes.length == 2) {
            paint.setTextSize(scale(smallTextSize) * scale);
            // The small symbol sits 34 px below the baseline, a fixed amount that is not scaled.
            canvas.drawText(String.valueOf((char) key.codes[1]), key.x + key.width / 2, baseline+ 34, paint);
        }
    }

    /**
     * Path for mode 101. -5 gets only a background, 123123 and 456456 get a background and label,
     * and every other key is skipped.
     */
    private void drawKeyFrame(Keyboard.Key key, Canvas canvas){
        switch (key.codes[0]){
            case -5:
                drawKeyBackground(canvas, key);
                break;
            case 123123:
            case 456456:
                this.drawKeyBackground(canvas, key);
                this.drawKeyLabel(canvas, key);
                break;
        }
    }

    /**
     * Stores the layout and the drawing path without redrawing.
     */
    void setKeyboard(Keyboard keyboard, int mode){
        this.keyboard = keyboard;
        this.mode = mode;
    }

    private Keyboard keyboard;
    @Override
    public void onDraw(Canvas canvas){
        // With the default transparent colour this clears the canvas before the keys are painted.
        canvas.drawColor(backgroundColor);

        if(keyboard !=null){
            for(Keyboard.Key key : keyboard.getKeys()){
                switch (mode){
                    case 100:
                        drawKeyWithIcon(key, canvas);
                        break;
                    case 101:
                        drawKeyFrame(key, canvas);
                        break;
                    case 102:
                        // rightType is updated before each key is drawn, so the last matching key
                        // in layout order decides it for this frame.
                        updateRightType(key);
                        drawKeyByCode(key, canvas);
                        break;
                }
            }
        }

    }

    @Override
    public void setBackgroundColor(int color){
        this.backgroundColor = color;
        invalidateAllKeys();
    }

    public void setButtonColor(int color){
        this.buttonColor = color;
        invalidateAllKeys();
    }

    /**
     * The map is stored without a redraw. A null map is allowed, since drawKeyBackground checks
     * for it.
     */
    public void setDrawableMap(SparseArray<Drawable> map) {
        this.drawableMap = map;
    }

    public void setKeyboardStyle(int keyboardStyle) {
        this.keyboardStyle = keyboardStyle;
        invalidateAllKeys();
    }

    public void setThemeColor(int color) {
        this.themeColor = color;
        invalidateAllKeys();
    }

    /**
     * A null typeface is ignored. Because the one paint is shared, the typeface applies to every
     * label and small symbol.
     */
    public void setTypeface(Typeface typeface) {
        if (typeface != null) {
            this.paint.setTypeface(typeface);
            invalidate();
        }
    }

    /**
     * Holds the value recorded by the last mode-102 draw, or 14 if none has matched.
     */
    int getRightType() {
        return this.rightType;
    }
}
