/*
 * Base for views a console hosts. It holds the context and console given at creation and runs
 * repeating tasks on the main thread. Each task registered with registerIntervalTask reschedules
 * itself through one shared Handler. onPause removes the pending runs, onResume posts them again,
 * and onDestroy removes them and forgets them. The paused and destroyed flags are checked both
 * when a task is posted and when it runs, so a run already queued does nothing once the view has
 * stopped.
 */
package com.ss.aris.open.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.ss.aris.open.console.Console;
import com.ss.aris.open.pipes.pri.PRI;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * A view a console hosts, such as the launcher's widget. The host calls onCreate, then getView,
 * and forwards its resume, pause and destroy. Subclasses build their view in one of the two
 * getView forms; the other one hands over to it.
 */
public abstract class BaseArisView {

    private Context context;
    private Console console;

    /**
     * Bound to the main looper, so every task runs on the UI thread whichever thread registered
     * it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<IntervalTask> intervalTasks = new ArrayList<>();
    private boolean paused = false;
    private boolean destroyed = false;

    public Context getContext() {
        return context;
    }

    public Console getConsole() {
        return console;
    }

    public void onCreate(Context context, Console console) {
        this.context = context;
        this.console = console;
        // Clears destroyed so the view can be created again after onDestroy; tasks registered
        // before onDestroy were already dropped.
        this.destroyed = false;
    }

    /**
     * Builds the view for the value, which may be a PRI script such as "pipe://id=58?widgetId=3".
     */
    public View getView(ViewGroup parent, String value) {
        // The two getView forms call each other, so a subclass must override at least one of them;
        // otherwise the calls recurse without end.
        return getView(parent, PRI.parse(value));
    }

    public View getView(ViewGroup parent, PRI pri) {
        return getView(parent, pri == null ? "" : pri.toString());
    }

    public void setTextColor(int color) {
    }

    /**
     * Runs the task now and then every interval milliseconds; the tasks stop while the view is
     * paused and for good once it is destroyed.
     */
    public void registerIntervalTask(Function0<Unit> task, long interval) {
        IntervalTask t = new IntervalTask(task, interval);
        intervalTasks.add(t);
        if (!paused && !destroyed) {
            // A task registered while the view is paused or destroyed is only stored; onResume
            // starts it.
            handler.post(t);
        }
    }

    public void onResume() {
        if (destroyed) return;
        if (paused) {
            paused = false;
            for (IntervalTask t : intervalTasks) {
                // Removing before posting leaves exactly one pending run per task.
                handler.removeCallbacks(t);
                handler.post(t);
            }
        }
    }

    public void onPause() {
        paused = true;
        for (IntervalTask t : intervalTasks) {
            handler.removeCallbacks(t);
        }
    }

    public void onDestroy() {
        destroyed = true;
        for (IntervalTask t : intervalTasks) {
            handler.removeCallbacks(t);
        }
        // Clearing drops the tasks and everything their functions capture.
        intervalTasks.clear();
    }

    private final class IntervalTask implements Runnable {
        private final Function0<Unit> task;
        private final long interval;

        IntervalTask(Function0<Unit> task, long interval) {
            this.task = task;
            this.interval = interval;
        }

        @Override
        public void run() {
            // Returning without reposting ends this task's chain; onResume starts a new one.
            if (paused || destroyed) return;
            task.invoke();
            // Reschedules after the task returns, so the real period is interval plus the task's
            // own running time.
            handler.postDelayed(this, interval);
        }
    }
}
