/*
 * Sends app events to Firebase Analytics with an empty parameter bundle, folding any key and value
 * into the event name joined by underscores; init and release do nothing.
 */
package app.common;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ss.berris.analytics.EventTracker;

import kotlin.Metadata;

@Metadata
public final class AnalyticsTracker implements EventTracker {
   @Override
   public void trackEvent(Context context, String event) {
      // Any exception from Firebase is printed and dropped, so tracking never throws to the
      // caller.
      try {
         FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
         analytics.logEvent(event, new Bundle());
      } catch (Exception e) {
         e.printStackTrace();
         return;
      }

   }

   @Override
   public void trackEvent(Context context, String event, String value) {
      // For example, event "open" with value "menu" is logged as "open_menu".
      this.trackEvent(context, event + "_" + value);
   }

   @Override
   public void trackEvent(Context context, String event, String key, String value) {
      // For example, "open", "theme", "dark" is logged as the single event "open_theme_dark".
      this.trackEvent(context, event + "_" + key + "_" + value);
   }

   @Override
   public void release(Context context) {
   }

   @Override
   public void init(Context context) {
   }
}
