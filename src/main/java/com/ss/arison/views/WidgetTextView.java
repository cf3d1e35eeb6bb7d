/*
 * A text view that sets its typeface from the future3.ttf asset when it is constructed.
 */
package com.ss.arison.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public final class WidgetTextView extends AppCompatTextView {

    public WidgetTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // Each new view loads the font file again; it is not cached.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "future3.ttf");
        setTypeface(typeface);
    }
}
