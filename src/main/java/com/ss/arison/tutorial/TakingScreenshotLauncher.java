/*
 * Shows incoming push notifications as a feed card. It inflates a notification layout and fills in
 * the icon, title, body, large image and current local time. It then attaches the caller's click
 * listener to the whole card and hands the card to addFeedView with a close callback.
 */
package com.ss.arison.tutorial;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.arison.R;

import indi.shinado.piping.bridge.IPushNotification;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class TakingScreenshotLauncher extends BaseFeedAdLauncher implements IPushNotification {

    @Override
    public void displayNotification(String title, String body, String linkUrl, int position, Bitmap largeImage, final View.OnClickListener onClickListener) {
        final View view = LayoutInflater.from((Context) that).inflate(R.layout.layout_notification_feed, null, false);
        ((ImageView) view.findViewById(R.id.feed_icon)).setImageResource(R.drawable.ic_launcher);
        ((TextView) view.findViewById(R.id.feed_title)).setText(title);
        ((TextView) view.findViewById(R.id.feed_content_content)).setText(body);
        ((ImageView) view.findViewById(R.id.feed_large_image)).setImageBitmap(largeImage);
        ((TextView) view.findViewById(R.id.feed_time)).setText(new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date()));

        // The listener sits on the root view, so a tap anywhere on the card triggers it.
        view.setOnClickListener(onClickListener);

        addFeedView(view, null, -2, -2, new ViewCloseCallback());
    }
}
