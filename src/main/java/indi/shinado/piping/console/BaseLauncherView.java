/*
 * Base activity that records when it paused and whether it is resumed, and on create builds a
 * global config plus a second config tied to the plugin package when mFrom is 1 and a package is
 * present. Pause and resume reach the superclass only when mFrom is 0. Each resume ends in the
 * resume hook, which gets true only on the first call.
 */
package indi.shinado.piping.console;

import android.os.Bundle;

import com.ryg.dynamicload.DLBasePluginActivity;
import com.ss.aris.open.util.Logger;

import indi.shinado.piping.config.InternalConfigs;

public abstract class BaseLauncherView extends DLBasePluginActivity {

    protected InternalConfigs globalConfig, configurations;
    protected long pauseTime = 0;
    protected boolean isResumed = true;

    private boolean shouldAnimate = false;

    /**
     * Starts true and is cleared after the first onResume, so resume sees firstTime as true only
     * once per instance.
     */
    private boolean flag = true;

    protected boolean isShouldAnimate() {
        return shouldAnimate;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shouldAnimate = savedInstanceState.getBoolean("extra.should.animate", true);
        Logger.d("DefaultLauncher", "should animate: " + shouldAnimate);

        globalConfig = new InternalConfigs(that);

        configurations = mFrom != 1 || mPluginPackage == null
                ? new InternalConfigs(that)
                : new InternalConfigs(that, mPluginPackage.packageName);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        Logger.d("DefaultLauncher", "onPause");
        if (mFrom == 0) {
            super.onPause();
        }

        pauseTime = System.currentTimeMillis();
        isResumed = false;
    }

    @Override
    public void onResume() {
        Logger.d("DefaultLauncher", "onResume");
        if (mFrom == 0) {
            super.onResume();
        }
        isResumed = true;

        resume(flag);
        flag = false;
    }

    protected void resume(boolean firstTime) {

    }
}
