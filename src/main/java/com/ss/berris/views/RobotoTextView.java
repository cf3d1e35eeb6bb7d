/*
 * Text view that always renders in the Roboto Light font loaded from the app's assets.
 */
package com.ss.berris.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public final class RobotoTextView extends AppCompatTextView {

    public RobotoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A new Typeface is created from the asset each time a view is built.
        setTypeface(Typeface.createFromAsset(context.getAssets(), "Roboto-Light.ttf"));
    }
}
