/*
 * Base launcher for the keyboard-style console. It supplies a keyboard pipes loader, shows the
 * input method once startup finishes, and displays an empty result list when nothing matches. It
 * also turns notification callbacks into console output. A posted notification is matched to an
 * application pipe by package, given a click action, and displayed as a feed entry built as a PRI
 * string. Listener enable/disable events echo a status line, post a one-time system notification
 * on first use, and, when disabled, show a dialog leading to the notification listener settings.
 */
package com.ss.berris.impl.keyboard;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import androidx.core.app.NotificationCompat;

import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.aris.open.pipes.impl.ScriptExecutor;
import com.ss.aris.open.pipes.pri.PRI;
import com.ss.berris.BaseBerrisLauncher;
import com.ss.berris.res.R;
import com.ss.common.Logger;
import com.ss.common.NotificationHelper;

import indi.shinado.piping.bridge.IAnalysisBridge;
import indi.shinado.piping.bridge.INotification;
import indi.shinado.piping.console.base.DialogMessage;
import indi.shinado.piping.feed.NotificationEvent;
import indi.shinado.piping.feed.NotificationLifecycleEvent;
import indi.shinado.piping.pipes.IPipesLoader;
import indi.shinado.piping.utils.WebsiteUtil;

import java.util.ArrayList;

public abstract class KeyboardStyleLauncher extends BaseBerrisLauncher implements INotification {

    @Override
    protected IPipesLoader providePipesLoader() {
        return new KeyboardPipesLoader();
    }


    protected void startPipeManager() {
        getPipeManager().start();
    }

    @Override
    protected void goodToGo(){
        showInputMethod(true);
    }

    @Override
    public void onNothing(){
        super.onNothing();
        // An empty list is passed rather than nothing, so the result view is redrawn with no
        // entries.
        resultView.displayResult(new ArrayList<Pipe>());
    }

    @Override
    public void onNotificationEvent(NotificationEvent event) {
        // Builds the same PRI form an application pipe uses (id 2, package as executable) so the
        // pipe manager can look it up. The lookup can yield null when no pipe matches, and
        // everything below handles that case.
        String executable = new PRI("pipe").addId(2).addExecutable(event.pkg).toString();
        final Pipe item = ScriptExecutor.getPipe(mPipeManager, executable);

        String title = event.title;
        String content = event.content;
        String name = item != null? item.getDisplayName() : "";

        PendingIntent pendingIntent = event.intent;
        PRI pri = new PRI("com.ss.feed");

        // With no matching pipe, no click action is attached, but the feed entry is still
        // displayed with a null item.
        if (item != null) {
            // If the notification text contains a URL, tapping the entry opens that URL instead of
            // firing the notification's own intent. The same field therefore holds either a
            // Runnable or a PendingIntent.
            final String url = WebsiteUtil.extractUrl(content);
            if (url != null) {
                item.pendingIntent = new Runnable() {
                    @Override
                    public void run() {
                        WebsiteUtil.start(that, url);
                    }
                };
            } else
                item.pendingIntent = pendingIntent;
        }

        Logger.d("NotificationService", "title: " + title);
        Logger.d("NotificationService", "name: " + name);
        Logger.d("NotificationService", "msg: " + content);
        Logger.d("NotificationService", "executable: " + executable);
        Logger.d("NotificationService", "item: " + (item == null ? "NULL" : item.getDisplayName()));
        Logger.d("NotificationService", "pendingIntent: " + pendingIntent);
        Logger.d("NotificationService", "item.pi: " + (item == null ? "NULL" : item.pendingIntent));

        // The feed PRI carries the looked-up executable plus name, title and content as
        // parameters. Both the string and the possibly null pipe go to display.
        pri.addExecutable(executable);
        pri.addParameter("name", name);
        pri.addParameter("title", title);
        pri.addParameter("content", content);

        Logger.d("NotificationService", "display: " + item);
        display(pri.toString(), item);
    }

    @Override
    public void onNotificationLifecycleEvent(NotificationLifecycleEvent event) {

        // Only status 1 counts as enabled; every other value, including -1, produces the disabled
        // message.
        String msg = event.status == 1 ? "Notification has been enabled" : "Notification has been disabled";
        input(msg);

        // This first-use branch runs whatever the status is. Only on later events does status 1
        // print the extra enabled string.
        if (configurations.isFirstTimeUsing("notification_start")) {
            // The cast assumes the launcher context also implements IAnalysisBridge; otherwise it
            // throws ClassCastException.
            IAnalysisBridge bridge = (IAnalysisBridge) that;
            bridge.report("T3_enableNotification_enable");

            NotificationCompat.Builder b = NotificationHelper.Companion.buildNotification(that);
            b.setAutoCancel(true);
            b.setSmallIcon(R.drawable.ic_p_info);
            b.setContentTitle((CharSequence) that.getString(R.string.notity_notification_title));
            b.setContentText(that.getString(R.string.notity_notification_content));
            b.setColor(Color.WHITE).setVisibility(1);

            NotificationManager manager = (NotificationManager) that.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                // A fixed id of 1 means a repeat post replaces the earlier notification rather
                // than stacking.
                manager.notify(1, b.build());
            }
        } else if (event.status == 1) {
            input(that.getString(R.string.notification_enabled));
        }

        // Only -1 opens the dialog. Other non-1 statuses just print the disabled text.
        if (event.status == -1) {
            DialogMessage message = DialogMessage.getInstance(that.getString(R.string.notification_disabled_title), that.getString(R.string.notification_disabled_content))
                    .setHint(R.drawable.ic_p_info, that.getString(R.string.warning))
                    .setImage(new DialogMessage.ImageSnip() {
                        @Override
                        public int getLayout() {
                            return R.layout.layout_notification_enable;
                        }
                    })
                    .setPositiveButton(that.getString(R.string.ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Sends the user to the system screen where the notification listener
                            // permission is granted again.
                            Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                            that.startActivity(intent);
                        }
                    });

            displayView.display(message);
        }
    }

    @Override
    public void onNotificationStyleChanged(int style){
        displayView.changeNotificationStyle(style);
    }
}
