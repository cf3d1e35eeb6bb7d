/*
 * A terminal-styled home screen built on A3isTutorialLauncher that answers the host's interface
 * calls mostly by forwarding them to inherited helpers. Three places hold logic of their own. The
 * widget is resolved lazily and cached, and the default dock scripts are the parent's list plus
 * one appended entry. Scripts from execute are deferred until the launcher is ready, then run as a
 * pipe or typed in as a command. The animated first entry sets up the dock pipes before control
 * returns to the caller, and the keyboard, colour and wallpaper members are thin wrappers over
 * parent methods and resources.
 */
package com.ss.terminal;

import android.widget.ImageView;

import com.ss.aris.open.console.functionality.ITextureAris;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.aris.open.widget.ArisWidget;
import com.ss.arison.R;
import com.ss.arison.dock.A3isTutorialLauncher;
import com.ss.berris.IKeyboardV26;
import com.ss.berris.ITexture;
import com.ss.berris.ITextureSize;
import com.ss.berris.IWallpaper;
import com.ss.berris.LabeledImage;
import com.ss.berris.LongClickable;
import com.ss.terminal2.SystemMonitorWidget;

import indi.shinado.piping.bridge.IScriptExecutor;

import java.util.Arrays;

/**
 * The terminal home screen the app comes with (LauncherPrefs names it as the default launcher
 * class). Home loads it as a plugin activity and talks to it through the interfaces it
 * implements: the long-press view and the wallpaper, text colors and size, the keyboard settings
 * and scripts.
 * <p>
 * Its content view is {@code R.layout.layout_terminal_home}, which holds what the launcher chain
 * looks up:
 * <ul>
 * <li>the wallpaper: ImageView {@code wallpaper} (may sit in a HorizontalScrollView);</li>
 * <li>the console: {@code console} (ViewGroup) inside {@code console_container}, with the output,
 * a RecyclerView tagged "displayView"; {@code new_window_place_holder} (RelativeLayout) for
 * windows; {@code widgetLayout} (ViewGroup) and {@code plugins} (ViewGroup) for the widget and
 * plugins; {@code touchView} (a View under the console and its windows, taps and long presses);
 * {@code lock_view} (with {@code text} and a BoundaryView {@code boundary});
 * {@code loading_view} (with {@code text_loading}, BoundaryView {@code boundary} and
 * ProgressLineView {@code progress_loading});</li>
 * <li>the results panel {@code bp_results} with a RecyclerView tagged "selections";</li>
 * <li>the keyboard panel {@code home_keyboard}: {@code inputDisplayArea} (clickable) holding
 * TextViews {@code indicator}, {@code inputDisplay} and {@code inputDisplayHint}; an EditText
 * tagged "input" (kept out of sight but focusable); a LinearLayout {@code inputAnchor}, also
 * tagged "inputAnchor", where the keyboard is built;</li>
 * <li>the dock {@code home_dock} (ViewGroup) with a RecyclerView {@code dockView}, a TextView
 * {@code drop_here_to_add_view} and optionally {@code btn_back_to_dock}; the side folder, a
 * RecyclerView {@code side_folder};</li>
 * <li>a SlidingUpPanelLayout {@code slidingUpPanel} whose panel is the app drawer
 * {@code drawer}: {@code drawer_info_layout} (with {@code menu_app_group}), {@code btn_themes},
 * {@code btn_wallpaper}, {@code btn_setting}, {@code progressBar}, RecyclerView
 * {@code app_drawer}, QuickSideBarView {@code quickSideBarView}, QuickSideBarTipsView
 * {@code quickSideBarTipsView}, {@code drawer_banner} (ViewGroup); and {@code drag_layer},
 * ImageView {@code drag_icon};</li>
 * <li>{@code theme_preview_container} (a FrameLayout over everything) for pop-ups.</li>
 * </ul>
 */
public class A3isTerminalHome extends A3isTutorialLauncher implements LongClickable, IWallpaper,
        LabeledImage, ITexture, ITextureSize, IKeyboardV26, IScriptExecutor {

    /**
     * Cached result of getActiveWidget; null until the first call.
     */
    private ArisWidget widget;
    /**
     * Set before the load, so the factory is asked at most once per instance.
     */
    private boolean widgetLoaded = false;

    public A3isTerminalHome() {
        super();
    }

    /**
     * On the animated (first) entry the dock gets its pipes once the entry is over.
     */
    @Override
    public void enterAnimated(final kotlin.jvm.functions.Function0<kotlin.Unit> then) {
        // The caller's callback is wrapped so setupDockPipes runs first, and the caller's result
        // is passed back unchanged.
        super.enterAnimated(new kotlin.jvm.functions.Function0<kotlin.Unit>() {
            @Override
            public kotlin.Unit invoke() {
                setupDockPipes();
                return then.invoke();
            }
        });
    }

    /**
     * The base dock and the keyboard entry (pipe 104).
     */
    @Override
    protected String[] getDefaultPipeScripts() {
        String[] base = super.getDefaultPipeScripts();
        // Copies the parent's scripts into an array one slot longer and puts the new script in the
        // last slot; with three base scripts it lands at index 3. The parent's array is not
        // modified.
        String[] scripts = Arrays.copyOf(base, base.length + 1);
        scripts[base.length] = "pipe://id=104/exe=";
        return scripts;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_terminal_home;
    }

    /**
     * The widget of the widget area: the theme's own (com.ss.a3is.Widget) when there is one, the
     * system monitor otherwise.
     */
    @Override
    protected ArisWidget getActiveWidget() {
        // On the first call only, the factory result is taken, or a new SystemMonitorWidget when
        // the factory returns null; later calls return the same instance.
        if (!widgetLoaded) {
            widgetLoaded = true;
            widget = WidgetFactory.INSTANCE.loadWidget();
            if (widget == null) {
                widget = new SystemMonitorWidget();
            }
        }
        return widget;
    }

    /**
     * Apps sent by the host are about to be shown as results: the keyboard panel, with the results
     * above it, takes the dock's place and the input line is emptied.
     */
    @Override
    protected void prepareAppResults() {
        showKeyboardPanel();
        clearInput();
    }

    /**
     * Until the user picks one, the keyboard method follows the language.
     */
    @Override
    public int getInputMethodIndex() {
        return getKeyboardMethod();
    }

    @Override
    public int getDefaultTextColor(ITextureAris.ColorType type) {
        // The type's ordinal goes through ColorTypeMapping's table. Two mapped values take their
        // colours from resources through that, and every other type falls back to the parent's
        // default.
        switch (ColorTypeMapping.$SwitchMap$com$ss$aris$open$console$functionality$ITextureAris$ColorType[type.ordinal()]) {
            case 5:
                return that.getResources().getColor(R.color.terminal_bar_color);
            case 6:
                return that.getResources().getColor(R.color.terminal_console_color);
            default:
                return super.getDefaultTextColor(type);
        }
    }

    // ------------------------------------------------------------------ wallpaper

    @Override
    public ImageView getIconView() {
        // Casts the layout's wallpaper view; the result is null if the inflated layout has no view
        // with that id.
        return (ImageView) findViewById(R.id.wallpaper);
    }

    /**
     * The theme's own wallpaper, as "drawable://<id>".
     */
    @Override
    public String getDefaultWallpaper() {
        return "drawable://" + R.drawable.terminal_theme_wallpaper;
    }

    @Override
    public String getLabel() {
        // Always the same string as getDefaultWallpaper.
        return getDefaultWallpaper();
    }

    // ------------------------------------------------------------------ scripts

    /**
     * Runs a script (pipe://id=N/exe=...) once the pipes are loaded; anything else is typed in and
     * entered as a command.
     */
    @Override
    public void execute(final String script) {
        // Null or empty scripts are dropped before anything is queued.
        if (script == null || script.isEmpty()) return;
        // The work is deferred through waitUntilReady, so the lookup and the execution happen
        // later, not during this call.
        waitUntilReady(new Runnable() {
            @Override
            public void run() {
                Pipe pipe = getPipeManager().getPipeByScript(script);
                // A matching pipe is announced through onEnter with the label "Script" before it
                // starts; a script that matches no pipe goes to start as typed text.
                if (pipe != null) {
                    onEnter(pipe, "Script");
                    pipe.startExecution();
                } else {
                    start(script);
                }
            }
        });
    }

    // ------------------------------------------------------------------ keyboard settings

    @Override
    public void setKeyboardMethod(int method) {
        // Ignored until mIOHelper exists; otherwise the method is first saved to configurations,
        // then the IO helper is switched.
        if (mIOHelper != null) {
            configurations.setInputMethod(method);
            switchIOHelper(method);
        }
    }

    @Override
    public void setKeyboardStyle(int style) {
        // setKeyboardStyle(int) and setIconSize both end in setKeyboardStyle2, and both boolean
        // setters below end in setSymbolsVisible, so either entry point changes the same setting.
        setKeyboardStyle2(style);
    }

    @Override
    public void setKeyboardStyle(boolean displaySymbols) {
        setSymbolsVisible(displaySymbols);
    }

    /**
     * The keyboard's symbol keys.
     */
    @Override
    public void setShowLabels(boolean show) {
        setSymbolsVisible(show);
    }

    /**
     * The keyboard's click sound.
     */
    @Override
    public void setFullscreen(boolean fullscreen) {
        // Each of these forwarding setters passes its argument on unchanged; no range check
        // happens here.
        setKeyboardSoundEnabled(fullscreen);
    }

    /**
     * The keyboard's layout (height).
     */
    @Override
    public void setColumns(int columns) {
        setKeyboardLayout(columns);
    }

    /**
     * The keyboard's text color.
     */
    @Override
    public void setRows(int rows) {
        setKeyboardTextColor(rows);
    }

    /**
     * The keyboard's background color.
     */
    @Override
    public void setPageCount(int pages) {
        setKeyboardBackgroundColor(pages);
    }

    /**
     * The keyboard's style.
     */
    @Override
    public void setIconSize(int size) {
        setKeyboardStyle2(size);
    }

    /**
     * The keyboard's vibration, in milliseconds.
     */
    @Override
    public void setPadding2(int padding) {
        setKeyboardVibrate(padding);
    }

    /**
     * The keyboard's button color.
     */
    @Override
    public void setSpanCount(int count) {
        setButtonColor2(count);
    }
}
