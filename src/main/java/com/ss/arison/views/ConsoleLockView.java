/*
 * Shows status messages on an overlay view, with the text and boundary in the same color. The
 * message either blinks without end or stays steady. Locked and denied messages blink in red.
 * Granted uses the configured text color, does not blink, and hides the overlay 800 ms later.
 */
package com.ss.arison.views;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import com.ss.arison.R;

import indi.shinado.piping.config.InternalConfigs;

public class ConsoleLockView {
    private InternalConfigs configs;
    private TextView textView;
    private BoundaryView boundary;
    private View view;

    public ConsoleLockView(Context context, View view) {
        this.view = view;
        configs = new InternalConfigs(context);
        textView = (TextView) view
                .findViewById(R.id.text);
        boundary = (BoundaryView) view
                .findViewById(R.id.boundary);
    }

    public void showLocked() {
        showMessage("CONSOLE LOCKED", Color.RED);
    }

    public void showMessage(String message, int color){
        showMessage(message, color, true);
    }

    public void showMessage(String message, int color, boolean loop){
        textView.setText(message);
        textView.setTextColor(color);
        if (loop) {
            // Blink effect: alpha fades from 1 to 0 over 400 ms, then reverses back, repeating
            // without end.
            Animation anim = new AlphaAnimation(1.0f, 0.0f);
            anim.setRepeatCount(Animation.INFINITE);
            anim.setRepeatMode(Animation.REVERSE);
            anim.setDuration(400);
            anim.setInterpolator(new AccelerateInterpolator(3));
            textView.startAnimation(anim);
        }
        boundary.setBoundaryColor(color);
        // The overlay is made visible only after its text and colors are set.
        view.setVisibility(View.VISIBLE);
    }

    public void showGranted(){
        showMessage("ACCESS GRANTED", configs.getTextColor(Color.RED), false);
        // new Handler() uses the calling thread's looper, so this must be called from a thread
        // that has one, such as the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.GONE);
            }
        }, 800);
    }

    public void showDenied() {
        showMessage("ACCESS DENIED", Color.RED);
    }
}
