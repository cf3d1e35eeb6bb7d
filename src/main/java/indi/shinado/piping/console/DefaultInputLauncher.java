/*
 * Builds and wires a launcher's console. One PipeManager and one ConsoleHelper are created in
 * onCreate and handed to the display view, the result view and the input device, so the manager,
 * the helper and the views all share the same instances. Work that needs loaded pipes goes through
 * waitUntilReady: it is queued until onPipesLoaded sets isSystemReady, then run once. Colors, text
 * size, typeface and keyboard style are read from configurations with the launcher's own defaults
 * as fallbacks, and each setter both stores and reapplies its value. Subclasses supply the views
 * and the loader through the abstract provide methods and extend the protected hooks.
 */
package indi.shinado.piping.console;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.ss.aris.open.console.CharacterInputCallback;
import com.ss.aris.open.console.Console;
import com.ss.aris.open.console.SingleLineInputCallback;
import com.ss.aris.open.console.functionality.ITextureAris;
import com.ss.aris.open.console.impl.IInputView;
import com.ss.aris.open.console.text.OnMessageDisplayedCallback;
import com.ss.aris.open.icons.AbsIconPackManager;
import com.ss.aris.open.pipes.BasePipe;
import com.ss.aris.open.pipes.entity.Instruction;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.aris.open.results.IResultView;
import com.ss.aris.open.util.Logger;
import com.ss.berris.ExtendedSettings;
import com.ss.berris.LauncherSettings;

import org.greenrobot.eventbus.EventBus;

import indi.shinado.piping.addons.folder.AbsDeskMenu;
import indi.shinado.piping.console.base.IDisplayView;
import indi.shinado.piping.console.io.IOHelper;
import indi.shinado.piping.pipes.IPipesLoader;
import indi.shinado.piping.pipes.core.AbsPipeManager;
import indi.shinado.piping.pipes.core.PipeManager;
import indi.shinado.piping.view.InputView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The console engine of a launcher. It owns
 * <ul>
 * <li>the pipe manager, loaded with the pipes of {@link #providePipesLoader()};</li>
 * <li>the display view (the console's output), the result view (the results of what is typed) and
 * the input view (the line being typed);</li>
 * <li>the IO helper, the input device (the launcher's keyboard or the system input method), which
 * reports typing to the console helper; the console helper searches it in the pipe manager, whose
 * results come back to {@link #displayResult}, and runs the selected result on Enter.</li>
 * </ul>
 * Start-up, in onCreate: the content view ({@link #getLayoutId()}) is set and
 * {@link #onContentViewSet()} called; the views and the pipe manager are made;
 * {@link #doCreate()} and {@link #onInitCreate()} run; colors, text size and the input device are
 * set up; then the pipes load. Once they are loaded the default results are registered
 * ({@link #loadDefaultPipes()}) and {@link #onSystemReady()} is called.
 */
public abstract class DefaultInputLauncher extends BaseLauncherView implements Console {

    private static final String TAG = "DefaultLauncher";

    /**
     * Created once in onCreate, before any view, and torn down in onDestroy; the console helper
     * and every view hold this same instance.
     */
    protected AbsPipeManager mPipeManager;
    protected IDisplayView displayView;
    protected IResultView resultView;
    protected IOHelper mIOHelper;
    protected IInputView inputView;
    /**
     * Made right after the pipe manager, because the result view, the input device and the
     * manager's search callback all need it.
     */
    protected ConsoleHelper mConsoleHelper;
    protected AbsIconPackManager ipManager;
    protected AbsDeskMenu deskMenu;

    /**
     * The base text color.
     */
    protected int textColor = Color.WHITE;
    /**
     * The color of the launcher's own parts (dock, plugins, windows).
     */
    protected int themeColor = Color.WHITE;
    /**
     * Zero until onCreate applies the configured size through setTextSize.
     */
    protected int textSize;

    /**
     * The pipes are loaded.
     */
    protected boolean isSystemReady = false;

    /**
     * Makes onLaunched run only once per instance, on the first displayResultOnEmpty.
     */
    private boolean launched = false;
    private Handler handler;
    private Typeface typeface;
    /**
     * Runnables given to waitUntilReady before the pipes were loaded; onPipesLoaded drains the
     * queue.
     */
    private final List<Runnable> readyQueue = new ArrayList<>();

    /**
     * One callback shared by every caller of getOutputCallback: each output line goes to display
     * with no pipe attached.
     */
    private final BasePipe.OutputCallback outputCallback = new BasePipe.OutputCallback() {
        @Override
        public void onOutput(String output) {
            display(output);
        }
    };

    // ------------------------------------------------------------------ hooks for subclasses

    /**
     * The content view of the launcher. It must hold views tagged "displayView" (a RecyclerView
     * for the output), "selections" (a RecyclerView for the results) and "input" (the EditText the
     * input device writes to).
     */
    protected abstract int getLayoutId();

    protected abstract IPipesLoader providePipesLoader();

    protected abstract IDisplayView provideDisplayView();

    protected abstract IResultView provideResultView();

    /**
     * Called after {@link #doCreate()}.
     */
    protected abstract IInputView provideInputView();

    protected abstract IOHelper provideIOHelper();

    /**
     * A menu of the folder's pipes beside the console; null for none.
     */
    protected AbsDeskMenu provideSlideFolder(boolean showLabels, boolean hosted) {
        return null;
    }

    /**
     * The icon pack of the pipes shown in the dock and folders; null for none.
     */
    protected AbsIconPackManager getIpManager(String pkg) {
        return null;
    }

    /**
     * The content view is set: look up the launcher's own views here.
     */
    protected void onContentViewSet() {
    }

    /**
     * The views, the pipe manager and the console helper exist. False when the launcher could not
     * set itself up.
     */
    protected boolean doCreate() {
        return true;
    }

    /**
     * Runs on every creation, after {@link #doCreate()} and before the settings are applied.
     */
    protected void onInitCreate() {
    }

    /**
     * The pipes are loaded.
     */
    public void onSystemReady() {
        debug("system ready");
    }

    /**
     * The launcher is going away.
     */
    protected void onDetach() {
    }

    /**
     * The input device is connected and shown.
     */
    protected void onInputMethodReady() {
        // The bar is hidden when the input device can hide it or the subclass asks for immersion
        // with the system input. Otherwise it is shown again, which undoes an earlier hide when
        // the device changes.
        if (mIOHelper != null && (mIOHelper.canHideStatusBar() || shouldImmerseWithSystemInput())) {
            hideStatusBar();
        } else {
            showStatusBar();
        }
    }

    /**
     * Whether the status bar is hidden with the system input method too.
     */
    protected boolean shouldImmerseWithSystemInput() {
        return false;
    }

    /**
     * The user tapped the console.
     */
    protected void onTap() {
    }

    /**
     * Back was pressed; true when it was handled.
     */
    protected boolean onBackKeyPressed() {
        // The order matters: an open desk menu takes back first; then a non-empty line is cleared.
        // Only an empty line with no menu to close lets back through.
        if (deskMenu != null && deskMenu.onBack()) {
            return true;
        }
        if (mConsoleHelper != null && !mConsoleHelper.getCurrentText().isEmpty()) {
            clearInputLine();
            // Restarting the manager brings back the results of an empty line, as
            // displayResultOnEmpty does.
            mPipeManager.start();
            return true;
        }
        return false;
    }

    /**
     * Writes the launcher's own defaults (colors, text size, keyboard) to its settings, as on a
     * fresh install.
     */
    protected void loadThemeFromAssets() {
        // BASE takes the no-argument default, and every other type takes its own per-type default.
        for (ITextureAris.ColorType type : ITextureAris.ColorType.values()) {
            int color = type == ITextureAris.ColorType.BASE ? getDefaultTextColor() : getDefaultTextColor(type);
            configurations.setTextColor(type, color);
        }
        configurations.setTextSize(getTextSize());

        // Keyboard values come from the LauncherSettings getters as they stand: getRows for the
        // background, getColumns for the text color, getIconSize for the style, and getSpanCount
        // of ExtendedSettings for the button color. configIOHelper uses the same pairs as its
        // fallbacks.
        if (this instanceof LauncherSettings) {
            LauncherSettings settings = (LauncherSettings) this;
            configurations.setKeyboardBackground(settings.getRows());
            configurations.setKeyboardTextColor(settings.getColumns());
            configurations.setKeyboardStyle(settings.getIconSize());
            if (this instanceof ExtendedSettings) {
                configurations.setKeyboardButtonColor(((ExtendedSettings) this).getSpanCount());
            }
        }
    }

    // ------------------------------------------------------------------ lifecycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A null saved state becomes an empty Bundle, so the superclass always receives one.
        super.onCreate(savedInstanceState == null ? new Bundle() : savedInstanceState);
        handler = new Handler(Looper.getMainLooper());

        // EventBus throws when a subscriber has no subscriber methods. A subclass without any
        // therefore still starts, only without events, and the check prevents a second
        // registration.
        try {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        } catch (RuntimeException e) {
            Logger.e(TAG, "no events for " + getClass().getSimpleName() + ": " + e.getMessage());
        }

        setContentView(getLayoutId());
        // Runs before any view or the manager exists, so a subclass may only look up its views
        // here.
        onContentViewSet();

        View root = getRootView();

        ipManager = getIpManager(getThemePackageName());
        // The manager and the helper are made before the views, because displayView.connect,
        // resultView.setup and mIOHelper.connect all take them.
        mPipeManager = new PipeManager(that, this);
        if (ipManager != null) mPipeManager.setIconPackManager(ipManager);

        mConsoleHelper = new ConsoleHelper(this, mPipeManager);
        // Search results and empty searches now reach the helper, which passes them on to
        // displayResult and onNothing.
        mPipeManager.setSearchResultCallback(mConsoleHelper);

        displayView = provideDisplayView();
        if (displayView != null) {
            displayView.connect(that, this, mPipeManager, root);
        }

        resultView = provideResultView();
        // Unlike the display view, the result view is used without a null check here and in every
        // color and clear call, so provideResultView must return a view.
        resultView.setup(that, this, mConsoleHelper, (ViewGroup) root);

        doCreate();

        // Asked for only after doCreate, so a subclass may prepare the input view there.
        inputView = provideInputView();
        onInitCreate();

        // The colors come from configurations, falling back to the launcher's defaults; they are
        // applied only after the input device is connected.
        textColor = configurations.getTextColor(ITextureAris.ColorType.BASE, getDefaultTextColor());
        themeColor = configurations.getTextColor(ITextureAris.ColorType.THEME, getDefaultTextColor(ITextureAris.ColorType.THEME));

        mIOHelper = provideIOHelper();
        // The device gets the console helper as the receiver of all typing; configIOHelper has to
        // follow, since it configures the device connected here.
        mIOHelper.connect(that, provideInputResultViewParent(), isInputWrapped(), inputView, mConsoleHelper);
        configIOHelper();

        setupTextColor();
        setupThemeColor(themeColor);
        setupConsoleThemeColor(
                configurations.getTextColor(ITextureAris.ColorType.TERMINAL_BAR, getDefaultTextColor(ITextureAris.ColorType.TERMINAL_BAR)),
                configurations.getTextColor(ITextureAris.ColorType.TERMINAL_BACKGROUND, getDefaultTextColor(ITextureAris.ColorType.TERMINAL_BACKGROUND)));
        // The configured size wins; getTextSize is only the fallback.
        setTextSize(configurations.getTextSize(getTextSize()));

        // Loading comes last, so its completion finds every view, color and the input device in
        // place.
        loadPipes();
    }

    private void loadPipes() {
        mPipeManager.load(providePipesLoader(), getThemePackageName(), new AbsPipeManager.OnPipesLoadedListener() {
            @Override
            public void onPipesLoaded() {
                DefaultInputLauncher.this.onPipesLoaded();
            }
        });
    }

    private void onPipesLoaded() {
        debug("pipes loaded: " + mPipeManager.getAllPipes().size());
        // The defaults are registered and the desk menu built before isSystemReady is set, so
        // onSystemReady and the queued runnables see a complete manager.
        loadDefaultPipes();

        // Labels are always shown; hosted is true only when mFrom is 1.
        deskMenu = provideSlideFolder(true, mFrom == 1);
        if (deskMenu != null) deskMenu.loadMenu();

        isSystemReady = true;
        onSystemReady();

        // The queue is copied and cleared before anything runs. A runnable that calls
        // waitUntilReady then runs at once, because isSystemReady is already true, and no runnable
        // runs twice.
        List<Runnable> pending = new ArrayList<>(readyQueue);
        readyQueue.clear();
        for (Runnable r : pending) {
            r.run();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (displayView != null) displayView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (displayView != null) displayView.onPause();
    }

    @Override
    public void onDestroy() {
        // onDetach runs first, while every part still exists; the parts are torn down after it.
        onDetach();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Drops pending posts, so a start command or a doDelay runnable cannot run after destroy.
        if (handler != null) handler.removeCallbacksAndMessages(null);
        if (deskMenu != null) deskMenu.onDestroy();
        if (mIOHelper != null) mIOHelper.destroy();
        if (displayView != null) displayView.stop();
        if (mPipeManager != null) mPipeManager.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed only when onBackKeyPressed handled it; otherwise the key goes on as
            // unhandled.
            return onBackKeyPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // the host reports back through onKeyDown first; a standalone launcher closes once back has
        // nothing left to close
        if (mFrom == 0 && !onBackKeyPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the finger lifting counts, so one tap calls onTap once; the event still reaches the
        // superclass.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            onTap();
        }
        return super.onTouchEvent(event);
    }

    // ------------------------------------------------------------------ pipes and results

    public AbsPipeManager getPipeManager() {
        return mPipeManager;
    }

    /**
     * Registers the results shown while nothing is typed: the settings' start-up items when there
     * are any (a theme's own), the launcher's otherwise.
     */
    protected void loadDefaultPipes() {
        // Start-up items are ids separated by commas, semicolons or whitespace. For example, "3,
        // 7;x 12" registers 3, 7 and 12 and logs x. A blank value returns before the clear,
        // leaving the defaults already in the manager untouched.
        String items = configurations.getStartUpItems();
        if (items.trim().isEmpty()) return;

        mPipeManager.clearDefaultPipes();
        // A leading separator makes an empty first piece, which fails to parse and is logged as
        // not an id.
        for (String item : items.split("[,;\\s]+")) {
            try {
                loadPipeById(Integer.parseInt(item.trim()));
            } catch (NumberFormatException e) {
                debug("not a pipe id: " + item);
            }
        }
    }

    protected boolean loadPipeById(int id) {
        return mPipeManager.addDefaultPipe(id);
    }

    /**
     * Results of what is typed, best first.
     *
     * @param selection the index of the selected result
     */
    protected void displayResult(Collection<Pipe> pipes, Instruction instruction, int selection) {
        // A null collection leaves the shown results as they are; any other collection is copied
        // into a new list for the view.
        if (pipes != null) {
            resultView.displayResult(new ArrayList<>(pipes));
        }
    }

    /**
     * Shows one result on its own.
     */
    protected void displayResults(Pipe pipe) {
        if (pipe == null) return;
        List<Pipe> list = new ArrayList<>();
        list.add(pipe);
        // The single result is passed with selection 0, so it is the selected one.
        displayResult(list, pipe.getInstruction(), 0);
    }

    /**
     * Shows the results of an empty input line (the defaults); the first time, the launcher is
     * launched.
     */
    protected void displayResultOnEmpty() {
        // The helper forgets the text first, so a following Enter cannot run results of the old
        // text.
        mConsoleHelper.reset();
        mPipeManager.start();
        if (!launched) {
            launched = true;
            onLaunched();
        }
    }

    /**
     * The terminal is up for the first time: unlocked, init text shown, results displayed.
     */
    protected void onLaunched() {
    }

    /**
     * What is typed matches nothing.
     */
    public void onNothing() {
        resultView.clear(false);
    }

    /**
     * A result is being run (typed and entered, picked from the results, the dock ...); from says
     * where from. The input line is cleared.
     */
    public void onEnter(Pipe pipe, String from) {
        // Every run path comes through here. Clearing the line also resets the console helper, so
        // the helper's text is empty afterwards.
        debug("enter: " + (pipe == null ? "NULL" : pipe.getDisplayName()) + " from " + from);
        clearInputLine();
    }

    /**
     * Connects the pipe: what is typed next runs on its output.
     */
    protected void buildConnection(Pipe pipe) {
        // A null pipe only reaches the IO helper; a real pipe first clears the line and is
        // connected in the manager.
        if (pipe != null) {
            clearInputLine();
            mPipeManager.connect(pipe);
        }
        mIOHelper.buildConnection(pipe);
    }

    public View findViewByAliasId(int aliasId) {
        return resultView == null ? null : resultView.findViewByAliasId(aliasId);
    }

    // ------------------------------------------------------------------ input device

    /**
     * The view holding the input device's views (tagged "input" and "inputAnchor").
     */
    protected View provideInputResultViewParent() {
        return getRootView();
    }

    protected Console provideConsole() {
        return this;
    }

    /**
     * Whether typed lines wrap (the input device adds a line break on Enter): in landscape.
     */
    protected boolean isInputWrapped() {
        // A device held sideways makes this true and wraps the line; portrait or an undefined
        // orientation does not.
        return that.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Gives the (newly connected) input device the console helper as its connection listener, and
     * the keyboard settings and the typeface.
     */
    protected void configIOHelper() {
        // Called after each connect in onCreate; the listener is set even when the device is not
        // Configurable.
        mIOHelper.setOnConnectionListener(mConsoleHelper);
        if (mIOHelper instanceof IOHelper.Configurable) {
            IOHelper.Configurable c = (IOHelper.Configurable) mIOHelper;
            // Fallbacks used when the launcher has no LauncherSettings: a transparent background,
            // white text, style 0 and button color "#555555". Configured values override each of
            // them.
            int background = Color.TRANSPARENT, text = Color.WHITE, style = 0;
            int button = Color.parseColor("#555555");
            if (this instanceof LauncherSettings) {
                LauncherSettings settings = (LauncherSettings) this;
                background = settings.getRows();
                text = settings.getColumns();
                style = settings.getIconSize();
                if (this instanceof ExtendedSettings) {
                    button = ((ExtendedSettings) this).getSpanCount();
                }
            }
            c.setKeyboardStyle(configurations.getKeyboardStyle(style));
            c.setBackgroundColor(configurations.getKeyboardBackground(background));
            c.setTextColor(configurations.getKeyboardTextColor(text));
            c.setButtonColor(configurations.getKeyboardButtonColor(button));
            c.setLayout(configurations.getKeyboardLayout());
            c.displaySymbols(configurations.isDisplaySymbols());
            c.setKeyboardSoundEffectEnabled(configurations.isKeyboardSoundEnabled());
            c.setKeyboardVibrate(configurations.getKeyboardVibrate());
            // getTypeface loads and caches the typeface on first use, so the keyboard and the
            // output view share one instance.
            c.setTypeface(getTypeface());
        }
    }

    /**
     * Clears the typed line without searching it.
     */
    protected void clearInputLine() {
        // The device's buffer is cleared first, then the input view is shown empty, then the
        // helper's text is reset. Each step is skipped when its part does not exist yet, as early
        // in onCreate.
        if (mIOHelper != null) mIOHelper.clearInput();
        if (inputView != null) inputView.validateInput("");
        if (mConsoleHelper != null) mConsoleHelper.reset();
    }

    /**
     * A masked line was entered.
     */
    protected void onPasswordOver() {
        mIOHelper.passwordOver();
    }

    @Override
    public void showInputMethod(boolean resetIME) {
        if (mIOHelper != null) mIOHelper.showInput(resetIME);
    }

    @Override
    public void hideInputMethod(boolean releaseIME) {
        if (mIOHelper != null) mIOHelper.hideInput(releaseIME);
    }

    @Override
    public void blockInput() {
        mIOHelper.blockInput();
    }

    @Override
    public void releaseInput() {
        mIOHelper.releaseInput();
    }

    @Override
    public void waitForSingleLineInput(SingleLineInputCallback callback, boolean submitOnEnter) {
        // submitOnEnter is passed as the helper's echo flag, so when it is true the entered line
        // is also shown on the console.
        mConsoleHelper.waitForSingleLine(callback, submitOnEnter, false);
    }

    @Override
    public void waitForPasswordInput(SingleLineInputCallback callback, boolean submitOnEnter) {
        // The device starts masking before the helper waits; onPasswordOver ends the masking once
        // the line is entered.
        mIOHelper.onPassword();
        mConsoleHelper.waitForSingleLine(callback, submitOnEnter, true);
    }

    @Override
    public void waitForCharacterInput(CharacterInputCallback callback) {
        mConsoleHelper.waitForCharacter(callback);
    }

    @Override
    public void hold(Pipe from, String bindKey) {
        mConsoleHelper.hold(from, bindKey);
    }

    @Override
    public void held(Pipe from, String bindKey) {
        // Like hold, but it also types the key and a space into the device and shows it, so the
        // words typed next go to the pipe.
        mConsoleHelper.hold(from, bindKey);
        mIOHelper.input(bindKey + " ", null);
        showInputMethod(true);
    }

    @Override
    public void intercept() {
        // Drops both the typed line and the shown results.
        clearInputLine();
        resultView.clear(false);
    }

    @Override
    public void start(final String command) {
        if (command == null || command.isEmpty()) return;
        // The command is typed into the device, and once it is shown, Enter is sent through the
        // helper. It therefore runs like a typed line, held keys and pending callbacks included.
        mIOHelper.input(command, new OnMessageDisplayedCallback() {
            @Override
            public void onMessageDisplayed() {
                // typed on a worker thread; the command runs on the main thread
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mConsoleHelper.onEnter();
                    }
                });
            }
        });
    }

    // ------------------------------------------------------------------ output

    @Override
    public void input(String str) {
        input(str, null);
    }

    @Override
    public void input(String str, OnMessageDisplayedCallback callback) {
        // Without a display view the callback still fires at once, so a caller waiting on it is
        // not left hanging.
        if (displayView != null) {
            displayView.input(str, callback);
        } else if (callback != null) {
            callback.onMessageDisplayed();
        }
    }

    @Override
    public void display(String str) {
        display(str, null);
    }

    @Override
    public void display(String str, Pipe outPipe) {
        if (displayView != null) displayView.display(str, outPipe);
    }

    @Override
    public BasePipe.OutputCallback getOutputCallback() {
        return outputCallback;
    }

    @Override
    public String getLastInput(int index) {
        // Empty when there is no display view.
        return displayView == null ? "" : displayView.getLastInput(index);
    }

    @Override
    public void waitUntilReady(Runnable runnable) {
        // Runs at once on the caller's thread when the pipes are loaded; otherwise the runnable
        // waits in readyQueue.
        if (isSystemReady) {
            runnable.run();
        } else {
            readyQueue.add(runnable);
        }
    }

    // ------------------------------------------------------------------ look

    public Typeface getTypeface() {
        // Loaded once and cached until setTypeface clears the cache. The asset name defaults to
        // "ubuntu.ttf", and a failed load falls back to MONOSPACE, which is cached too.
        if (typeface == null) {
            String name = configurations.getTerminalTypeface("ubuntu.ttf");
            try {
                typeface = Typeface.createFromAsset(that.getAssets(), name);
            } catch (RuntimeException e) {
                Logger.e(TAG, "no typeface " + name + ": " + e.getMessage());
                typeface = Typeface.MONOSPACE;
            }
        }
        return typeface;
    }

    /**
     * The typeface picked in the settings (an asset's name): the console's output takes it.
     */
    public void setTypeface(String name) {
        configurations.setTerminalTypeface(name);
        // Nulling the cache makes getTypeface load the new asset. Only the display view receives
        // it here; the keyboard is not given the new typeface.
        typeface = null;
        if (displayView != null) displayView.setTypeface(getTypeface());
    }

    /**
     * The base text color the launcher comes with.
     */
    public int getDefaultTextColor() {
        return Color.WHITE;
    }

    /**
     * The color of each part the launcher comes with.
     */
    public int getDefaultTextColor(ITextureAris.ColorType type) {
        return Color.WHITE;
    }

    public int getThemeTextColor() {
        return themeColor;
    }

    public void setTextColor(int color) {
        textColor = color;
        setupTextColor();
    }

    public void setTextColor(ITextureAris.ColorType type, int color) {
        configurations.setTextColor(type, color);
        // Each color is stored first, then applied to its part. For TERMINAL_BAR or
        // TERMINAL_BACKGROUND, both colors are read back from configurations, because
        // setupConsoleThemeColor always takes the pair.
        switch (type) {
            case BASE:
                setTextColor(color);
                break;
            case APP:
            case CONTACT:
            case PIPE:
                resultView.setTextColor(type, color);
                break;
            case THEME:
                themeColor = color;
                setupThemeColor(color);
                break;
            case TERMINAL_BAR:
            case TERMINAL_BACKGROUND:
                setupConsoleThemeColor(
                        configurations.getTextColor(ITextureAris.ColorType.TERMINAL_BAR, getDefaultTextColor(ITextureAris.ColorType.TERMINAL_BAR)),
                        configurations.getTextColor(ITextureAris.ColorType.TERMINAL_BACKGROUND, getDefaultTextColor(ITextureAris.ColorType.TERMINAL_BACKGROUND)));
                break;
            default:
                break;
        }
    }

    /**
     * Applies the base text color and the results' colors.
     */
    protected void setupTextColor() {
        // The display view and an InputView take the base color. The three result types are reread
        // from configurations, so colors stored earlier are applied again.
        if (displayView != null) displayView.setTextColor(textColor);
        if (inputView instanceof InputView) ((InputView) inputView).setTextColor(textColor);
        ITextureAris.ColorType[] results = {ITextureAris.ColorType.APP, ITextureAris.ColorType.CONTACT, ITextureAris.ColorType.PIPE};
        for (ITextureAris.ColorType type : results) {
            resultView.setTextColor(type, configurations.getTextColor(type, getDefaultTextColor(type)));
        }
    }

    /**
     * Applies the theme color to the launcher's own parts.
     */
    protected void setupThemeColor(int color) {
        // The base version only records the color.
        themeColor = color;
    }

    /**
     * Applies the colors of the terminal windows: their bar and their background.
     */
    protected void setupConsoleThemeColor(int barColor, int backgroundColor) {
        // The base version only logs the pair in hex.
        debug("console colors: " + Integer.toHexString(barColor) + ", " + Integer.toHexString(backgroundColor));
    }

    /**
     * The text size the launcher comes with, in sp.
     */
    public int getTextSize() {
        // 11 is used in onCreate only when configurations holds no size; loadThemeFromAssets
        // writes it as the default.
        return 11;
    }

    public void setTextSize(int size) {
        textSize = size;
        if (displayView != null) displayView.setTextSize(size);
        if (inputView instanceof InputView) ((InputView) inputView).setTextSize(size);
    }

    // ------------------------------------------------------------------ window

    public void hideStatusBar() {
        Window window = that.getWindow();
        if (window != null) {
            // Hiding works through FLAG_FULLSCREEN on the window of that; without a window nothing
            // changes.
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public void showStatusBar() {
        Window window = that.getWindow();
        if (window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    // ------------------------------------------------------------------ helpers

    public Handler getHandler() {
        return handler;
    }

    public void doDelay(Runnable runnable, long delay) {
        handler.postDelayed(runnable, delay);
    }

    /**
     * The package of the theme the launcher was loaded from (its own when standalone).
     */
    protected String getThemePackageName() {
        // When mPluginPackage is set its packageName is used, otherwise the package of that. The
        // same name selects the icon pack and the pipes to load.
        return mPluginPackage != null ? mPluginPackage.packageName : that.getPackageName();
    }

    protected View getRootView() {
        // Falls back to the decor view of that window when no view has the content id.
        View root = findViewById(android.R.id.content);
        return root != null ? root : that.getWindow().getDecorView();
    }

    public void debug(String msg) {
        Logger.d(TAG, msg);
    }

    /**
     * Logs under the runtime subclass's simple name, whereas debug and log use TAG.
     */
    public void d(String msg) {
        Logger.d(getClass().getSimpleName(), msg);
    }

    public void log(String msg) {
        Logger.d(TAG, msg);
    }
}
