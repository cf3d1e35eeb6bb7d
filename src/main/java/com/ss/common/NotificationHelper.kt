/*
 * Builds notification builders that, on Android O and later, are tied to one high-importance
 * channel whose id is the package name plus a fixed suffix. The channel is created once, if the
 * system lacks it; older versions get a builder with no channel.
 */
package com.ss.common

import android.annotation.TargetApi
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat

class NotificationHelper {
    companion object {

        @TargetApi(Build.VERSION_CODES.O)
        private fun createChannel(context: Context, channelId: String, importance: Int) {
            val appName = context.getString(R.string.app_name)
            val description = context.getString(R.string.notifications_channel_description)

            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Creation is skipped when the channel already exists, so repeated calls keep the
            // user's channel settings.
            if (notificationManager.getNotificationChannel(channelId) == null) {
                val notificationChannel = NotificationChannel(channelId, appName, importance)

                notificationChannel.description = description

                notificationManager.createNotificationChannel(notificationChannel)
            }
        }

        fun buildNotification(context: Context): NotificationCompat.Builder {
            val id = context.packageName + ".NOTIFICATION_MPLUS"

            // Channels exist only from API 26, so the channel must be registered before the
            // builder refers to its id.
            val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // create channels
                createChannel(context, id, NotificationManager.IMPORTANCE_HIGH)
                NotificationCompat.Builder(context, id)
            } else {
                NotificationCompat.Builder(context)
            }
            return builder
        }
    }
}
