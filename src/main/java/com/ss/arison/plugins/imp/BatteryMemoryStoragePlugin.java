/*
 * Shows battery, memory and storage readings, each as an animated number beside a progress line,
 * in a layout that createContentView inflates. onStart fades the three groups in one after
 * another. Each fade's end callback starts the next, so the memory and storage values are read and
 * shown only as their groups finish fading. Battery readings arrive separately through
 * postUnlockEvent, which can set the battery row at any time. createContentView must run before
 * onStart or postUnlockEvent, since both use the view fields it fills.
 */
package com.ss.arison.plugins.imp;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ss.aris.open.console.Console;
import com.ss.arison.R;
import com.ss.arison.plugins.SystemStatusPlugin;
import com.ss.views.NumberAnimTextView;
import com.ss.views.ProgressLineView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class BatteryMemoryStoragePlugin extends SystemStatusPlugin {
    /**
     * Filled by createContentView; these six fields stay null until it runs.
     */
    public NumberAnimTextView batteryTv;
    public ProgressLineView batteryView;
    public NumberAnimTextView memoryTv;
    public ProgressLineView memoryView;
    public NumberAnimTextView storageTv;
    public ProgressLineView storageView;

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public boolean isConsoleEnabled() {
        return false;
    }

    public BatteryMemoryStoragePlugin(final Context context, final Console console, final ViewGroup parent) {
        super(context, console, parent);
    }

    /**
     * This accessor and the three below give onStart its views: isStorageMounted and
     * refreshClockNow return the memory number and line, and registerBatteryReceiver and
     * updateDateTime return the storage number and line.
     */
    public final NumberAnimTextView isStorageMounted() {
        return memoryTv;
    }

    public final NumberAnimTextView registerBatteryReceiver() {
        return storageTv;
    }

    public final ProgressLineView refreshClockNow() {
        return memoryView;
    }

    public final ProgressLineView updateDateTime() {
        return storageView;
    }

    @Override
    public View createContentView(ViewGroup parent) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_plugin_beth, parent, false);

        batteryTv = view.findViewById(R.id.batteryTv);
        batteryView = view.findViewById(R.id.batteryProgress);

        memoryTv = view.findViewById(R.id.memoryTv);
        memoryView = view.findViewById(R.id.memoryProgress);

        storageTv = view.findViewById(R.id.storageTv);
        storageView = view.findViewById(R.id.storageProgress);

        // One font, loaded from the asset future3.ttf, is shared by all three number views.
        Typeface right = Typeface.createFromAsset(getContext().getAssets(), "future3.ttf");
        batteryTv.setTypeface(right);
        memoryTv.setTypeface(right);
        storageTv.setTypeface(right);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each fade takes 230 ms, so the chain of battery, memory and storage reaches its last
        // value about 690 ms after onStart.
        final View view = getContentView().findViewById(R.id.viewGroupBattery);
        //noinspection ConstantConditions
        fadeIn(view, new Function0() {
            public final void fadeInMemory() {
                final View view = getContentView().findViewById(R.id.viewGroupMemory);
                //noinspection ConstantConditions
                fadeIn(view, new Function0() {
                    public final void showMemory() {
                        // The int from showRateUsDialog is used as the memory percentage: 42, for
                        // example, shows the text "42" and sets the memory line to 42.
                        final int memory = showRateUsDialog();
                        isStorageMounted().setNumberString(String.valueOf(memory));
                        // mask 2: the second optional argument takes its default
                        ProgressLineView.setProgress$default(refreshClockNow(), memory, null, 2, null);
                        final View view = getContentView().findViewById(R.id.viewGroupStorage);
                        //noinspection ConstantConditions
                        fadeIn(view, new Function0() {
                            public final void showStorage() {
                                // Storage is handled the same way, using the int from
                                // showUnlockDialogs.
                                final int storage = showUnlockDialogs();
                                registerBatteryReceiver().setNumberString(String.valueOf(storage));
                                ProgressLineView.setProgress$default(updateDateTime(), storage, null, 2, null);
                            }

                            @Override
                            public Object invoke() {
                                showStorage();
                                return Unit.INSTANCE;
                            }
                        });
                    }

                    @Override
                    public Object invoke() {
                        showMemory();
                        return Unit.INSTANCE;
                    }
                });
            }

            @Override
            public Object invoke() {
                fadeInMemory();
                return Unit.INSTANCE;
            }
        });
    }

    @Override
    public void postUnlockEvent(final int percent) {
        // Sets the battery line and number from the same percent, so 80 shows the text "80" and a
        // line at 80.
        ProgressLineView.setProgress$default(batteryView, percent, null, 2, null);
        batteryTv.setNumberString(String.valueOf(percent));
    }

    /**
     * Animates the view's alpha up to 1 over 230 ms and runs action when the animation ends;
     * setListener replaces any listener set earlier on that view's animator.
     */
    private final void fadeIn(View view, Function0 action) {
        view.animate().alpha(1.0f).setDuration(230L).setListener((Animator.AnimatorListener) (new BatteryMemoryStoragePlugin.AnimationEndListener(action))).start();
    }

    /**
     * Adapts a Kotlin no-argument function to an animator listener by calling it when the
     * animation ends; Android also calls onAnimationEnd after a cancelled animation.
     */
    public static final class AnimationEndListener extends AnimatorListenerAdapter {
        final Function0 action;

        AnimationEndListener(Function0 action) {
            super();
            this.action = action;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            action.invoke();
        }

    }

}
