/*
 * Builds on TakingScreenshotLauncher to run the terminal as a home screen. After creation it looks
 * up the hint view. Views opened from pipes are shown in overlay windows sized from the screen
 * metrics and handed back as tabs. A one-shot flag makes sure onLauncherReady runs at most once,
 * however often continueStartup is called. Keyboard mode is read from the type of mIOHelper.
 * Icon-pack events swap the pipe manager's icon source. A single AdTracker is created on first use
 * and reused, so every caller logs ad events through the same AdEventLogger.
 */
package com.ss.arison;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

import app.common.AppConfig;

import com.icons.event.IconPackAppliedEvent;
import com.ss.aris.open.console.impl.ITab;
import com.ss.aris.open.console.impl.Overlay;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.aris.open.util.Logger;
import com.ss.aris.open.widget.ArisWidget;
import com.ss.arison.tutorial.TakingScreenshotLauncher;
import com.ss.berris.IPremium;
import com.ss.berris.analytics.AdEventLogger;
import com.ss.berris.analytics.Analytics;
import com.ss.berris.impl.AppUtils;
import com.talsavia.piping.keyboard.KeyboardIOHelper;

import org.greenrobot.eventbus.Subscribe;

import indi.shinado.piping.console.base.IDisplayView;
import indi.shinado.piping.pipes.impl.manage.OnAppAddEvent;
import indi.shinado.piping.pipes.impl.manage.OnAppRemoveEvent;

/**
 * The terminal as a home screen: its start-up after the terminal is up (prompts, tutorial), the
 * hint under the input line, the switch from the dock to the keyboard panel, the folder's events
 * and the remote settings and ad tracking the parts below it use.
 * <p>
 * Start-up: once the terminal has shown its first results {@link #onLaunched()} is called;
 * subclasses may show prompts there, and call {@link #continueStartup()} when done, which calls
 * {@link #onLauncherReady()} once. {@link #finishStartup()} is for a start-up dialog closed later.
 */
public abstract class TerminalNotificationLauncher extends TakingScreenshotLauncher implements BaseConsoleLauncher {

    /**
     * Tag for debugLog only; logDockMessage logs under its own "Dock" tag.
     */
    private static final String TAG = "TerminalLauncher";

    /**
     * The hint under the input line ("tap to start").
     */
    protected View hintView;

    /**
     * Becomes true on the first continueStartup call and is never reset in this class, so it holds
     * for the object's whole life.
     */
    private boolean startupContinued = false;
    /**
     * Null until getAdTracker first runs; after that the same instance is always returned.
     */
    private AdTracker adTracker;

    @Override
    protected boolean doCreate() {
        // The base creation runs first and its result is returned unchanged; hintView is looked up
        // afterwards and is null if that id is not in the view tree.
        boolean created = super.doCreate();
        hintView = findViewById(AppResources.IdRes.inputDisplayHint);
        return created;
    }

    /**
     * The widget animates the terminal's entry; null when there is no widget.
     */
    protected ArisWidget getEnterAnimator() {
        // Whatever getActiveWidget returns is passed through, including null.
        return getActiveWidget();
    }

    @Override
    public void displayInitText(Runnable then) {
        // The whole init text is left to runInitSequence, which is given the runnable to run
        // afterwards.
        runInitSequence(then);
    }

    /**
     * Shows the view in a window over the terminal, most of the screen large; the tab is that
     * window.
     */
    @Override
    public ITab displayViewInTerminal(View view, Pipe pipe) {
        // Dividing pixels by density gives density-independent units. For example, 1080 px wide at
        // density 3.0 is 360, times 0.9 is 324; 2160 px tall is 720, times 0.6 is 432. The int
        // cast truncates the fractions.
        DisplayMetrics metrics = that.getResources().getDisplayMetrics();
        int width = (int) (metrics.widthPixels / metrics.density * 0.9f);
        int height = (int) (metrics.heightPixels / metrics.density * 0.6f);
        // The callback returns true from onViewClosed and ignores focus changes.
        final Overlay overlay = displayOverlay(view, pipe, width, height, new ViewEventCallback() {
            @Override
            public boolean onViewClosed() {
                return true;
            }

            @Override
            public void onFocusChange(boolean hasFocus) {
            }
        });
        // The tab only wraps the overlay: its colour is the theme text colour, setTitle adds a
        // title bar, and close dismisses the overlay.
        return new ITab() {
            @Override
            public int getThemeColor() {
                return getThemeTextColor();
            }

            @Override
            public void setTitle(String title) {
                overlay.addTitleBar(0, title);
            }

            @Override
            public void close() {
                overlay.dismiss();
            }
        };
    }

    @Override
    public void setDisplayView(IDisplayView view) {
        // Only assigns the field, with no null check, so a null view is stored as it is.
        this.displayView = view;
    }

    @Override
    protected void onInputAreaClicked() {
        // onTap runs before the base click handling, not after it.
        onTap();
        super.onInputAreaClicked();
    }

    /**
     * On install (and when a theme is applied again) the launcher's defaults are written.
     */
    @Override
    protected void onInstallSetup() {
        super.onInstallSetup();
        // The asset theme is loaded after the base setup, so it comes after anything super wrote.
        loadThemeFromAssets();
    }

    // ------------------------------------------------------------------ start-up

    /**
     * Start-up goes on after the launch prompts: {@link #onLauncherReady()}, once.
     */
    public void continueStartup() {
        // Any call after the first returns here without logging or calling onLauncherReady.
        if (startupContinued) return;
        startupContinued = true;
        debug("continue startup");
        onLauncherReady();
    }

    /**
     * A dialog shown at start-up has closed: the input device comes back.
     */
    public void finishStartup() {
        debug("finish startup");
        // Unlike continueStartup this has no guard, so every call shows the input method again.
        showInputMethod(true);
    }

    /**
     * The launcher is up and the start-up prompts are done.
     */
    protected void onLauncherReady() {
        // The default only shows the input method; an override that skips super also skips that.
        showInputMethod(true);
    }

    /**
     * The user had the app before this version (it was updated, not freshly installed).
     */
    public boolean isExistingUser() {
        return AppUtils.isInstalledFromUpdate(that);
    }

    // ------------------------------------------------------------------ keyboard and dock

    /**
     * 0 for the launcher's keyboard, 1 for the system input method.
     */
    public int keyboardType() {
        // Any helper that is not a KeyboardIOHelper, null included (instanceof is false on null),
        // gives 1.
        return mIOHelper instanceof KeyboardIOHelper ? 0 : 1;
    }

    public boolean isKeyboardMode() {
        // Uses the same test as keyboardType, so this is true exactly when keyboardType returns 0.
        return mIOHelper instanceof KeyboardIOHelper;
    }

    /**
     * Logs what was done with the keyboard.
     */
    public void launchKeyboardAction(String action) {
        // Logged under the event name "keyboard", with the action string as its value.
        Analytics.logEvent(that, "keyboard", action);
    }

    /**
     * Shows the keyboard panel (in place of the dock, when there is one).
     */
    public void showKeyboardPanel() {
        // Showing the input method comes first, then onInputMethodReady is called.
        showInputMethod(true);
        onInputMethodReady();
    }

    /**
     * The dock was flung away: the keyboard panel shows.
     */
    public void hideDockPanelOnFling() {
        // Does nothing dock-specific here; it is the same as showKeyboardPanel.
        showKeyboardPanel();
    }

    /**
     * Takes the pipe out of the folder and the dock.
     */
    public void deletePipe(Pipe pipe) {
        // Only removePipeFromFolder is called here.
        removePipeFromFolder(pipe);
    }

    /**
     * The result or folder view showing the pipe with this id, or null.
     */
    public View getPluginView(int id) {
        return findViewByAliasId(id);
    }

    @Subscribe
    public void onAppAddEvent(OnAppAddEvent event) {
        // A null pipe is logged as "NULL". Both folder handlers only log and change no state.
        debugLog("added to folder: " + (event.pipe == null ? "NULL" : event.pipe.getDisplayName()));
    }

    @Subscribe
    public void onAppRemoveEvent(OnAppRemoveEvent event) {
        debugLog("removed from folder: " + (event.pipe == null ? "NULL" : event.pipe.getDisplayName()));
    }

    /**
     * An icon pack was applied: the pipes' icons are taken from it.
     */
    @Subscribe
    public void onIconPackAppliedEvent(IconPackAppliedEvent event) {
        // The icon manager is rebuilt from the theme's package name. If the result is null, the
        // field becomes null but the pipe manager keeps its earlier icon pack manager.
        ipManager = getIpManager(getThemePackageName());
        if (ipManager != null) {
            mPipeManager.setIconPackManager(ipManager);
        }
    }

    // ------------------------------------------------------------------ premium, config, ads

    public boolean isUnlocked() {
        // False whenever that does not implement IPremium.
        return that instanceof IPremium && ((IPremium) that).isUnlocked();
    }

    public AppConfig appConfig() {
        // A new AppConfig is built on every call; nothing is cached.
        return new AppConfig();
    }

    public AppConfig getRemoteConfig() {
        // Like appConfig, a fresh AppConfig per call.
        return new AppConfig();
    }

    /**
     * Ads are not loaded for users who unlocked premium.
     */
    public boolean shouldSkipAds() {
        // Exactly isUnlocked, so premium state alone decides whether ads are skipped.
        return isUnlocked();
    }

    public AdTracker getAdTracker() {
        if (adTracker == null) {
            adTracker = new AdTracker(that);
        }
        return adTracker;
    }

    // ------------------------------------------------------------------ logging

    public void debugLog(String msg) {
        Logger.d(TAG, msg);
    }

    public void logDockMessage(String msg) {
        Logger.d("Dock", msg);
    }

    /**
     * Tracks the ads of a placement: requested, loaded, shown, failed.
     */
    public static class AdTracker {
        private final AdEventLogger logger;

        /**
         * The constructor is package-private, so code outside this package gets a tracker through
         * getAdTracker.
         */
        AdTracker(Context context) {
            logger = new AdEventLogger(context);
        }

        public void onRequest(int placement) {
            // A request is logged as trigger; an error goes through triggerWithError together with
            // its message.
            logger.trigger(placement);
        }

        public void onLoad(int placement) {
            logger.load(placement);
        }

        public void onDisplay(int placement) {
            logger.display(placement);
        }

        public void onError(int placement, String error) {
            logger.triggerWithError(placement, error);
        }
    }
}
