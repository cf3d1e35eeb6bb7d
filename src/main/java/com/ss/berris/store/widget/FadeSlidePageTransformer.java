package com.ss.berris.store.widget;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class FadeSlidePageTransformer implements ViewPager.PageTransformer {

    // Cancels the horizontal slide, moves pages vertically instead and fades them by distance.
    @Override
    public void transformPage(View page, float position) {
        if (0 <= position && position <= 1) {
            // Position 0 is fully opaque; position 1 (one page below) is fully transparent.
            page.setAlpha(1 - position);
        } else if (-1 < position && position < 0) {
            page.setAlpha(1 + position);
        } else {
            // Pages at or beyond one page away are hidden, including exactly -1.
            page.setAlpha(0);
        }

        // Undoes the pager's own horizontal offset so the page stays in column, then shifts it
        // vertically by the same fraction.
        page.setTranslationX(-position * page.getWidth());
        page.setTranslationY(position * page.getHeight());
    }
}
