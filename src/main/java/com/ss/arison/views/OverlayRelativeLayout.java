/*
 * A card used as an Overlay window: it fills in title views already present in its layout and
 * builds a horizontal row of icon buttons on demand. The row is created on the first addMenu call
 * and placed inside the child with id bar, so that child must exist first. Items are keyed by menu
 * id through view tags, so repeat calls update one button instead of adding another. dismiss
 * shrinks and fades the card, then removes it from its parent.
 */
package com.ss.arison.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.ss.aris.open.console.impl.Overlay;
import com.ss.arison.AppResources;

public class OverlayRelativeLayout extends CardView implements Overlay {

    /**
     * Null until the first addMenu call.
     */
    private LinearLayout menuBar;

    public OverlayRelativeLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    private ImageView createMenuItem(){
        // The parent is passed only for layout params; attachToRoot is false, so addMenu attaches
        // the item itself.
        return (ImageView) LayoutInflater.from(getContext()).inflate(AppResources.LayoutRes.layout_overlay_menu, menuBar, false);
    }

    @Override
    public void addMenu(int menuId,int iconRes, View.OnClickListener clickListener) {
        if (menuBar == null) {
            menuBar = new LinearLayout(getContext(), null);
            menuBar.setOrientation(LinearLayout.HORIZONTAL);
            ViewGroup bar = findViewById(AppResources.IdRes.bar);
            bar.addView(menuBar);
        }

        // The int is boxed, and findViewWithTag compares tags with equals, so a matching Integer
        // tag is found.
        ImageView iv = menuBar.findViewWithTag(menuId);
        if(iv == null){
            iv = createMenuItem();
        }

        iv.setImageResource(iconRes);
        iv.setTag(menuId);
        iv.setOnClickListener(clickListener);
        // an existing item is already attached and only gets updated
        if (iv.getParent() == null) menuBar.addView(iv);
    }

    @Override
    public void addTitleBar(int iconRes, String title) {
        // Both title views must already exist in the inflated layout; this only sets their
        // content.
        ImageView titleIcon = findViewById(AppResources.IdRes.window_title_icon);
        titleIcon.setImageResource(iconRes);

        TextView titleTv = findViewById(AppResources.IdRes.window_title);
        titleTv.setText(title);
    }

    @Override
    public void dismiss() {
        // Scales to zero on both axes while fading out over 240 ms.
        animate()
                .alpha(0)
                .scaleY(0)
                .scaleX(0)
                .setDuration(240)
                .setListener(new AnimatorListenerAdapter(){
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        ViewGroup parent = (ViewGroup) getParent();
                        // The null check covers a card that was detached before the animation
                        // finished.
                        if(parent != null) parent.removeView(OverlayRelativeLayout.this);
                    }
                })
                .start();
    }
}
