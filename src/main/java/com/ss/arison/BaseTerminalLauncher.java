/*
 * Base Android launcher activity that runs a terminal-style console on top of
 * KeyboardStyleLauncher. It picks an input helper (the in-app keyboard or the system input method)
 * from the device's navigation hardware and the configuration, and echoes each executed pipe as
 * text built from configurable templates. On startup it can play a configured init text through
 * the console, and it cycles through configured auto-input lines whenever results are shown or
 * nothing matched. Views from pipes are placed either as feed lines in the display view or as
 * floating overlay windows. executingString and consoleOutput are loaded in doCreate, and the
 * auto-input fields are refreshed by event-bus subscribers. The text views are only usable after
 * doCreate has looked them up.
 */
package com.ss.arison;

import android.Manifest;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.customview.widget.ViewDragHelper;

import com.ss.aris.open.console.functionality.ITextureAris;
import com.ss.aris.open.console.impl.AdvanceConsole;
import com.ss.aris.open.console.impl.DeviceConsole;
import com.ss.aris.open.console.impl.IInputView;
import com.ss.aris.open.console.impl.Overlay;
import com.ss.aris.open.console.text.OnMessageDisplayedCallback;
import com.ss.aris.open.pipes.BasePipe;
import com.ss.aris.open.pipes.action.InstantRunnable;
import com.ss.aris.open.pipes.entity.Instruction;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.aris.open.pipes.impl.ScriptExecutor;
import com.ss.aris.open.pipes.pri.PRI;
import com.ss.aris.open.results.IResultView;
import com.ss.aris.open.util.Logger;
import com.ss.aris.open.util.TimeUtil;
import com.ss.aris.open.widget.ArisWidget;
import com.ss.arison.display.ConsoleDisplayView;
import com.ss.arison.result.horizontal.DefaultResultView;
import com.ss.arison.views.OverlayRelativeLayout;
import com.ss.berris.BillingState;
import com.ss.berris.ExtendedLauncherSettings;
import com.ss.berris.IntCallback;
import com.ss.berris.ViewProvider;
import com.ss.berris.analytics.Analytics;
import com.ss.berris.configs.ConfigFlag;
import com.ss.berris.configs.ConfigValue;
import com.ss.berris.impl.CountedFlag;
import com.ss.berris.impl.keyboard.KeyboardStyleLauncher;
import com.talsavia.piping.keyboard.KeyboardIOHelper;

import indi.shinado.piping.addons.folder.AbsDeskMenu;
import indi.shinado.piping.bridge.IInstantRun;
import indi.shinado.piping.console.base.IDisplayView;
import indi.shinado.piping.console.io.IOHelper;
import indi.shinado.piping.console.io.InputMethodIOHelper;
import indi.shinado.piping.pipes.IPipesLoader;
import indi.shinado.piping.pipes.SystemInfo;
import indi.shinado.piping.pipes.impl.action.text.InstantEntity;
import indi.shinado.piping.pipes.impl.action.text.InstantRunFactory;
import indi.shinado.piping.utils.DisplayUtil;
import indi.shinado.piping.view.InputView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

/**
 * Abstract terminal launcher; each subclass must supply the active widget, and it can override the
 * hooks for init text, startup pipes, input typeface and input method index.
 */
public abstract class BaseTerminalLauncher extends KeyboardStyleLauncher implements AdvanceConsole, ViewProvider, IInstantRun{

    /**
     * Lines of the auto-input text, split on newlines in onCreate and again on ConfigValue events;
     * it stays null until onCreate runs.
     */
    private String[] autoInputLines;
    /**
     * Echo template with $s, $t, $T, $p, $n and $c placeholders; when it is empty,
     * buildPipeChainText returns "" and no echo is written.
     */
    private String executingString;
    /**
     * Auto input runs only while both flags are true: the first comes from configuration, the
     * second is toggled by the auto-typing effect methods.
     */
    private boolean autoInputEnabled, autoTypingEnabled;
    private boolean adminMode;
    /**
     * Prefix placed before the first pipe of an echoed chain; only $t and $T are expanded in it.
     */
    private String consoleOutput;
    /**
     * Ever-growing counter; showNextAutoInput takes it modulo the line count, and it is reset to 0
     * when the lines are replaced.
     */
    private int autoInputIndex;
    /**
     * Looked up in doCreate; methods that touch these views (setTextSize, setTypeface,
     * setIndicator) need doCreate to have run first.
     */
    protected TextView inputDisplay;
    protected TextView indicator;
    protected TextView inputHint;

    /**
     * Auto typing starts enabled but auto input stays off until onCreate reads the configuration;
     * adminMode is never changed in this class, so runInitSequence uses "admin.ss.init".
     */
    public BaseTerminalLauncher(){
        executingString = "";
        consoleOutput = "";
        adminMode = false;
        autoInputEnabled = false;
        autoTypingEnabled = true;
        autoInputIndex = 0;
    }

    /**
     * Expands only $t (time with seconds) and $T (date-time) and leaves other placeholders as they
     * are; for example "[$t] " becomes the current time in brackets.
     */
    private String isPackageInstalled(String output) {
        output = output.replace("$t", TimeUtil.getTimeWithSecond());
        output = output.replace("$T", TimeUtil.getDateTime());
        return output;
    }

    /**
     * Android's addView rejects a child that already has a parent, so views are detached before
     * being moved into a feed line or overlay.
     */
    private void removeFromParent(View view) {
        if(view.getParent() != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /**
     * Logs an analytics label for the executed pipe: "NULL" for no pipe, "BP_NULL" when it has no
     * base pipe, otherwise the base pipe's simple class name. A pipe with id 18 is resolved
     * through ScriptExecutor.convert and labelled "alias_" plus the resolved class name. It falls
     * back to its own class name when the conversion yields nothing usable.
     */
    private void reportPipeUsage(Pipe pipe, String s_preference) {
        String pipeName;
        if(pipe == null){
            pipeName = "NULL";
        }else {
            BasePipe basePipe = pipe.getBasePipe();

            if(basePipe == null){
                pipeName = "BP_NULL";
            }else if (pipe.getId() == 18) {
                // script pipes are reported by the pipe they resolve to
                pipe = ScriptExecutor.convert(getPipeManager(), pipe.getExecutable());
                if (pipe != null && pipe.getBasePipe() != null) {
                    pipeName = ("alias_" + pipe.getBasePipe().getClass().getSimpleName());
                } else {
                    pipeName = basePipe.getClass().getSimpleName();
                }
            } else {
                pipeName = basePipe.getClass().getSimpleName();
            }

            if (that instanceof IntCallback && pipe != null) {
                ((IntCallback) that).onValue(pipe.getId());
            }
        }

        // Every "Pipe" in the label is removed, so a class named SearchPipe is logged as "Search"
        // and an alias as "alias_Search".
        Analytics.logEvent(that, "exe_", s_preference, pipeName.replace("Pipe",""));
    }

    /**
     * Builds a feed-line card around a pipe's view. The view is tagged with its pipe, the card's
     * bar takes the theme text color, and the card's id is the view's hashCode, which
     * removeOverlay later looks up.
     */
    private View wrapInFeedLine(View view, Pipe pipe, int width, int height, final ViewEventCallback callback){
        view.setTag(pipe);
        View feedView = LayoutInflater.from(that).inflate(AppResources.LayoutRes.layout_feed_view_line, null, false);
        View bar = feedView.findViewById(AppResources.IdRes.bar);
        if(bar != null)
            bar.setBackgroundColor(getThemeTextColor());

        feedView.setId(view.hashCode());
        removeFromParent(view);

        ViewGroup container = (ViewGroup) feedView.findViewById(AppResources.IdRes.content);
        container.removeAllViews();

        // Values of zero or below pass through unchanged, so LayoutParams constants such as
        // MATCH_PARENT (-1) and WRAP_CONTENT (-2) keep their meaning; positive values are taken as
        // dp and converted to pixels.
        int w = width <= 0? width:(int) DisplayUtil.dip2px(that, width);
        int h = height <= 0? height:(int) DisplayUtil.dip2px(that, height);

        container.addView(view, new ViewGroup.LayoutParams(w, h));

        // Focus changes of the card are forwarded to the callback, so callback must not be null.
        feedView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                callback.onFocusChange(hasFocus);
            }
        });

        return feedView;
    }

    /**
     * True when the device reports trackball, wheel or D-pad navigation; in that case the system
     * input method is forced and the launcher immerses with system input.
     */
    private boolean attachLongClickListener(){
        Configuration c = that.getResources().getConfiguration();
        return c.navigation == Configuration.NAVIGATION_TRACKBALL ||
                c.navigation == Configuration.NAVIGATION_WHEEL ||
                c.navigation == Configuration.NAVIGATION_DPAD;
    }

    /**
     * Builds the echo for a pipe and all its predecessors by recursing to the first pipe. The
     * first pipe gets consoleOutput (with $t and $T expanded) prepended, and later ones are joined
     * with " -> ". For example, with executingString "run $p", consoleOutput "> " and a chain a
     * then "b,x", the result is "> run a -> run b". It returns "" for a null pipe, a "$#clear"
     * executable or an empty template.
     */
    private String buildPipeChainText(Pipe pipe){
        if(pipe == null) return "";
        if("$#clear".equals(pipe.getExecutable())) return "";
        if(executingString.isEmpty()) return "";

        Pipe previous = pipe.getPrevious().get();
        if(previous == null) {
            if(executingString.isEmpty()) return "";
            String output;
            output = consoleOutput;
            output = isPackageInstalled(output);
            return output + formatPipeText(pipe);
        } else {
            if(executingString.isEmpty()) return "";
            return buildPipeChainText(previous) + " -> " + formatPipeText(pipe);
        }
    }

    // fills the $s, $t, $T, $p, $n and $c placeholders of the executing string
    private String formatPipeText(Pipe pipe){
        // The executable is split on commas; with no comma, p[0] is the whole executable.
        String executable = pipe.getExecutable();
        String[] p = executable.split(",");
        String output = executingString;
        // $s is inserted before the other placeholders are replaced, so placeholder text inside
        // the executable is expanded too.
        output = output.replace("$s", executable);
        output = output.replace("$t", TimeUtil.getTimeWithSecond());
        output = output.replace("$T", TimeUtil.getDateTime());
        output = output.replace("$p", p[0]);
        output = output.replace("$n", pipe.getDisplayName());
        // $c takes the second comma field when there is one, else the whole executable; for
        // example, with "com.app,Main", "$p/$c" gives "com.app/Main".
        if(output.contains("$c")) {
            if(p.length > 1){
                output = output.replace("$c", p[1]);
            }else{
                output = output.replace("$c", executable);
            }
        }
        return output;
    }

    @Override
    protected String getHostPackageName() {
        return "com.ss.a2is";
    }

    /**
     * Overridable hook used by onEnter for the echo text; by default it is the full pipe chain
     * text.
     */
    protected String buildPipeHint(Pipe pipe){
        return buildPipeChainText(pipe);
    }

    /**
     * D-pad style devices always get the system input method helper. Otherwise 0 selects the
     * in-app KeyboardIOHelper and any other value selects InputMethodIOHelper.
     */
    private IOHelper createIOHelper(int input_method) {
        if(attachLongClickListener()){
            return new InputMethodIOHelper();
        }else if(input_method == 0){
            return new KeyboardIOHelper();
        }else {
            return new InputMethodIOHelper();
        }
    }

    @Override
    protected IOHelper provideIOHelper() {
        // The configured input method is consulted only when the subclass implements
        // ExtendedLauncherSettings, using the slot from getInputMethodIndex; other subclasses
        // always get the in-app keyboard.
        if(this instanceof ExtendedLauncherSettings){
            return createIOHelper(configurations.getInputMethod(getInputMethodIndex()));
        }else {
            return new KeyboardIOHelper();
        }
    }

    /**
     * Replaces the input helper at runtime. The old one is destroyed first, then the new one is
     * connected to the result parent, the landscape flag, inputView and the console helper. It is
     * then configured, shown and announced through onInputMethodReady, in that order.
     */
    public void switchIOHelper(int input_method){
        mIOHelper.destroy();
        mIOHelper = createIOHelper(input_method);

        Logger.d("KeyboardIOHelper", "connect on change");
        mIOHelper.connect(that, provideInputResultViewParent(), that.getResources()
                        .getBoolean(AppResources.BoolRes.landscape), inputView, mConsoleHelper);
        configIOHelper();
        showInputMethod(true);
        onInputMethodReady();
    }

    /**
     * The widget is created with this launcher as its provider even when no widgetLayout container
     * exists; its view is attached only when the container is found, replacing earlier content.
     */
    protected void attachWidget(ArisWidget widget) {
        widget.onCreate(that, this);

        ViewGroup container = (ViewGroup) findViewById(AppResources.IdRes.widgetLayout);
        if(container != null) {
            View widgetView = widget.getView(container, "");
            container.removeAllViews();
            container.addView(widgetView);
        }
    }

    protected abstract ArisWidget getActiveWidget();

    /**
     * Attaches the subclass's active widget, if any; it is called once from doCreate.
     */
    private void isHostInstalled() {
        ArisWidget widget = getActiveWidget();
        if(widget != null){
            attachWidget(widget);
        }
    }

    @Override
    public void input(final String cmd, final OnMessageDisplayedCallback callback){
        if (callback == null) {
            // PRI.parse can return null for text that is not in PRI form, so the head is read only
            // after the null check.
            PRI pri = PRI.parse(cmd);
            if (pri != null) {
                if ("http".equals(pri.head) || "https".equals(pri.head)) {
                    super.input(cmd, null);
                    return;
                }
            }

        }
        super.input(cmd, callback);
    }

    private void showNextAutoInput() {
        if(autoInputEnabled && autoTypingEnabled){
            int i = autoInputIndex++ % autoInputLines.length;
            input(autoInputLines[i]);
        }
    }

    @Override
    public void notify(Pipe p){}

    @Override
    protected IPipesLoader providePipesLoader() {
        return new ArisPipesLoader();
    }

    @Override
    protected IDisplayView provideDisplayView() {
        return new ConsoleDisplayView();
    }

    @Override
    protected IInputView provideInputView() {
        // The input view writes into the inputDisplay and indicator text views found in doCreate.
        return new InputView(inputDisplay, indicator, provideConsole());
    }

    @Override
    protected AbsDeskMenu provideSlideFolder(boolean z, boolean z1) {
        // No slide folder menu is provided.
        return null;
    }

    @Override
    protected boolean shouldImmerseWithSystemInput() {
        // D-pad style devices always immerse with system input; other devices defer to the parent
        // class.
        if(attachLongClickListener()){
            return true;
        }
        return super.shouldImmerseWithSystemInput();
    }

    /**
     * Plays the init text through the console and runs successCallback once it has been shown.
     * With no init text, the callback is posted 100 ms later on a Handler bound to the calling
     * thread's Looper.
     */
    protected void runInitSequence(final Runnable successCallback) {
        String output = buildInitText();

        if(!output.isEmpty()) {
            runAfterDisplay(adminMode ? "admin.ss.init.display" : "admin.ss.init", output, successCallback);
        } else {
            new Handler().postDelayed(successCallback, 100);
        }
    }

    @Override
    protected void displayResult(Collection<Pipe> pipes, Instruction instruction, int type) {
        if(pipes != null) {
            ArrayList<Pipe> list = new ArrayList<>(pipes);
            resultView.displayResult(list);
        }
        showNextAutoInput();
    }

    /**
     * "//" in the configured init text becomes a line break, $t becomes a 12-hour hh:mm:ss time in
     * English, and $v becomes the app version name. For example, "Hello//v$v" gives two lines, the
     * second starting with "v".
     */
    protected String buildInitText(){
        String output = configurations.getInitText();
        output = output.replaceAll("//", "\n");
        SimpleDateFormat format = new SimpleDateFormat("hh:mm:ss", Locale.ENGLISH);
        output = output.replace("$t", format.format(new Date()));

        SystemInfo systemInfo = new SystemInfo(that);
        output = output.replace("$v", systemInfo.getVersionName());
        return output;
    }

    /**
     * Overridable list of pipe ids loaded at startup.
     */
    protected int[] getStartupPipeIds() {
        return new int[]{103, 10, 19, 104, 105, 16, 75, 76};
    }

    @Override
    protected void loadDefaultPipes() {
        // These ids are loaded before the parent class loads its own default pipes.
        int[] ids = getStartupPipeIds();
        for(int i : ids){
            loadPipeById(i);
        }
        super.loadDefaultPipes();
    }

    @Override
    protected void onDetach() {
    }

    /**
     * Hook: returning false skips the init display and runs its callback at once.
     */
    protected boolean shouldDisplayInit(){
        return true;
    }

    /**
     * Shows execute in the console as a PRI of the given type and runs afterDisplay once the
     * message has been displayed. The display view is cleared only when the init display is
     * enabled. An empty execute runs afterDisplay immediately; afterDisplay may be null.
     */
    private void runAfterDisplay(String type, String execute, final Runnable afterDisplay){

        if(!shouldDisplayInit()){
            if(afterDisplay != null) afterDisplay.run();
            return;
        }

        if(displayView != null){
            displayView.clear(true);
        }

        if(execute.isEmpty()){
            if(afterDisplay != null) afterDisplay.run();
            return;
        }

        PRI pri = new PRI(type, execute);
        input(pri.toString(), new OnMessageDisplayedCallback() {
            @Override
            public void onMessageDisplayed() {
                if(afterDisplay != null){
                    afterDisplay.run();
                }
            }
        });
    }

    @Subscribe
    public void onUserNameChanged(NamedValue namedValue) {
        setIndicator(null);
    }

    @Override
    public void setTextSize(int size) {
        super.setTextSize(size);
        inputHint.setTextSize(size);
    }

    @Override
    public void setTypeface(String name) {
        super.setTypeface(name);
        resultView.setTypeface(getTypeface());
        inputDisplay.setTypeface(createInputTypeface());
        indicator.setTypeface(getTypeface());
        inputHint.setTypeface(getTypeface());
    }

    /**
     * This setter and the keyboard setters below only affect the in-app KeyboardIOHelper; with the
     * system input method they do nothing.
     */
    public void setSymbolsVisible(boolean visible){
        if(mIOHelper instanceof KeyboardIOHelper){
            ((KeyboardIOHelper)mIOHelper).displaySymbols(visible);
        }
    }

    public void setKeyboardBackgroundColor(int background) {
        if(mIOHelper instanceof KeyboardIOHelper){
            ((KeyboardIOHelper)mIOHelper).setBackgroundColor(background);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        autoInputEnabled = configurations.isAutoInputEnabled();
        autoInputLines = configurations.getAutoInputString().split("\n");
    }

    /**
     * Hook read once in doCreate into executingString.
     */
    protected String loadExecutingString() {
        return configurations.getExecutingString();
    }

    /**
     * Hook read once in doCreate into consoleOutput.
     */
    protected String loadConsoleOutput() {
        return configurations.getConsoleOutput();
    }

    @Override
    protected boolean onBackKeyPressed() {
        if(mIOHelper instanceof  KeyboardIOHelper
                && ((KeyboardIOHelper)mIOHelper).isControllerReady()){
            mIOHelper.hideInput(true);
            return true;
        }

        return super.onBackKeyPressed();
    }

    public void setKeyboardTextColor(int textColor) {
        if(mIOHelper instanceof KeyboardIOHelper){
            ((KeyboardIOHelper)mIOHelper).setTextColor(textColor);
        }
    }

    public void setKeyboardSoundEnabled(boolean enabled){
        if(mIOHelper instanceof KeyboardIOHelper){
            ((KeyboardIOHelper)mIOHelper).setKeyboardSoundEffectEnabled(enabled);
        }
    }

    public void setKeyboardVibrate(int vibrate){
        if(mIOHelper instanceof KeyboardIOHelper){
            ((KeyboardIOHelper)mIOHelper).setKeyboardVibrate(vibrate);
        }
    }

    public void setKeyboardLayout(int layout){
        if(mIOHelper instanceof KeyboardIOHelper){
            ((KeyboardIOHelper)mIOHelper).setLayout(layout);
        }
    }

    @Override
    protected Map<String, CountedFlag> createIconPackMap(){
        Map<String, CountedFlag> drawables = new HashMap<>();
        drawables.put("id=2", new CountedFlag(AppResources.DrawableRes.ic_p_add, false));
        drawables.put("id=13", new CountedFlag(AppResources.DrawableRes.ic_uninstall, false));
        drawables.put("id=12", new CountedFlag(AppResources.DrawableRes.ic_p_info, false));
        drawables.put("id=28",new CountedFlag(AppResources.DrawableRes.ic_close_large, false));
        return drawables;
    }

    /**
     * Runs only with the read-external-storage permission granted, and stops at the first watched
     * entity that produced a hint, so each call shows at most one recent file.
     */
    protected void checkRecentFiles(){
        int readExternalStoragePermission = ContextCompat.checkSelfPermission(
                that, Manifest.permission.READ_EXTERNAL_STORAGE);
        if(readExternalStoragePermission == PackageManager.PERMISSION_GRANTED){
            List<InstantEntity> values = InstantRunFactory.getWatchList();
            if(values != null){
                for(InstantEntity instantEntity : values){
                    if(showRecentFileHint(instantEntity)){
                        break;
                    }
                }
            }
        }
    }

    // shows the first file modified within the last minute that was not shown before
    private boolean showRecentFileHint(InstantEntity instantEntity){
        String path = instantEntity.executable;
        File f = new File(path);
        // The window is 60,000 ms: a file modified 45 s ago qualifies, one modified 61 s ago does
        // not.
        long now = System.currentTimeMillis();
        if(f.exists() && f.isDirectory()){
            // File.list returns null on an I/O error, hence the check.
            String[] files = f.list();
            if(files != null){
                for(String file : files){
                    String filePath = path + "/" + file;
                    File fFile = new File(filePath);
                    if (fFile.isFile() && now - fFile.lastModified() <= 1 * 60 * 1000) {
                        String pri = new PRI("file", filePath).toString();
                        // The "displayed_" + PRI key in clipboardPref is set before the file pipe
                        // is looked up. A file is therefore marked as shown even if base pipe 22
                        // is missing, and it will not be offered later.
                        if(!clipboardPref.getBoolean("displayed_" + pri, false)){
                            clipboardPref.edit().putBoolean("displayed_" + pri, true).apply();
                            BasePipe basePipe = getPipeManager().getBasePipeById(22);
                            if(basePipe != null){
                                Pipe pipe = new Pipe(basePipe.getDefaultPipe());
                                // The result is shown as "$/" + watch name + "/" + file name and
                                // executes the file's PRI.
                                pipe.setDisplayName("$/" + instantEntity.name + "/" + file);
                                pipe.setExecutable(pri);
                                displayResults(pipe);
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }



    @Override
    protected void doPostResume(boolean firstLaunch){
        if(!firstLaunch){
            if(configurations.showKeyboardOnResume()){
                Logger.d("DefaultLauncher", "show input on resume");
                showInputMethodDelayed();
            }

            checkRecentFiles();
        }
    }

    @Override
    protected boolean doCreate() {
        boolean created = super.doCreate();
        if(displayView != null){
            displayView.setTypeface(getTypeface());
        }
        resultView.setTypeface(getTypeface());

        executingString = loadExecutingString();
        consoleOutput = loadConsoleOutput();

        inputDisplay = (TextView) findViewById(AppResources.IdRes.inputDisplay);
        indicator = (TextView) findViewById(AppResources.IdRes.indicator);
        inputHint = (TextView) findViewById(AppResources.IdRes.inputDisplayHint);

        inputDisplay.setTypeface(createInputTypeface());
        indicator.setTypeface(getTypeface());
        inputHint.setTypeface(getTypeface());

        isHostInstalled();

        findViewById(AppResources.IdRes.inputDisplayArea).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onInputAreaClicked();
            }
        });
        getView2().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(BaseTerminalLauncher.this instanceof BillingState) {
                    if(!((BillingState)BaseTerminalLauncher.this).isPremium()){
                        return;
                    }
                }
                showInputMethod(true);
            }
        });

        return created;
    }

    /**
     * For non-premium BillingState subclasses, a click shows the keyboard panel instead of the
     * input method.
     */
    protected void onInputAreaClicked() {
        if(this instanceof BillingState) {
            BillingState billingState = (BillingState) this;
            if (!billingState.isPremium()) {
                billingState.showKeyboardPanel();
                return;
            }
        }

        showInputMethod(true);
    }

    /**
     * Hook for a separate input-line typeface; by default it is the console typeface.
     */
    protected Typeface createInputTypeface() {
        return getTypeface();
    }

    protected void showInputMethodDelayed() {
        // The system input method is shown after 500 ms; the in-app keyboard is shown without
        // delay.
        long delay = (mIOHelper instanceof InputMethodIOHelper) ? 500 : 0;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showInputMethod(true);
            }
        }, delay);
    }

    public void setButtonColor2(int buttonColor) {
        if(mIOHelper instanceof KeyboardIOHelper){
            ((KeyboardIOHelper)mIOHelper).setButtonColor(buttonColor);
        }
    }

    public void setKeyboardStyle2(int keyboard) {
        if(mIOHelper instanceof KeyboardIOHelper){
            ((KeyboardIOHelper)mIOHelper).setKeyboardStyle(keyboard);
        }
    }

    @Override
    public void disableAutoTypingEffect() {
        this.autoTypingEnabled = false;
    }

    @Override
    public void enableAutoTypingEffect() {
        this.autoTypingEnabled = true;
    }

    @Subscribe
    public void onAutoInputChanged(ConfigFlag configFlag) {
        autoInputEnabled = configFlag.isEnabled();
    }

    @Subscribe
    public void onAutoInputChanged(ConfigValue config) {
        autoInputLines = config.getValue().split("\n");
        autoInputIndex = 0;
    }


    @Override
    public void onResume() {
        super.onResume();
        startTicking();
        ArisWidget widget = getActiveWidget();
        if(widget != null){
            widget.onResume();
        }
    }

    @Override
    public void onPause() {
        // Pausing stops ticking, pauses the widget and hides the input method.
        super.onPause();
        stopTicking();

        ArisWidget widget = getActiveWidget();
        if(widget != null){
            widget.onPause();
        }

        Logger.d("DefaultLauncher", "hide input on pause");
        hideInputMethod(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        ArisWidget widget = getActiveWidget();
        if(widget != null){
            widget.onDestroy();
        }
    }

    @Override
    public void onEnter(Pipe pipe, String s) {
        String pipeChain = buildPipeHint(pipe);
        if(!pipeChain.isEmpty()) {
            input(pipeChain);
        }
        super.onEnter(pipe, s);

        if(pipe == null || (pipe.getId() != 11 && !pipe.hasResult())) {
            doDelay(new Runnable() {
                @Override
                public void run() {
                    startPipeManager();
                }
            }, 200);
        }

        reportPipeUsage(pipe, s);
    }

    @Override
    public void onNothing() {
        super.onNothing();
        showNextAutoInput();
    }

    @Override
    public void startTicking() {
        if(inputView != null)
            inputView.startTicking();
    }

    @Override
    public void stopTicking() {
        if(inputView != null)
            inputView.stopTicking();
    }

    /**
     * Input method slot used by provideIOHelper; subclasses may override it.
     */
    public int getInputMethodIndex(){
        return 0;
    }

    @Override
    protected IResultView provideResultView() {
        return new DefaultResultView();
    }

    /**
     * Adds the contact pipe under this app's package. The loaded callback may come from another
     * thread, so the confirmation text is posted to a Handler created on the calling thread, which
     * therefore needs a Looper. The loaded count is ignored.
     */
    public void loadContactPipe(){
        Logger.d("DefaultLauncher", "loadContactPipe");
        final Handler handler = new Handler();
        BasePipe contactPipe = getContactPipe();
        contactPipe.setIpManager(ipManager);
        getPipeManager().addNewPipe(contactPipe, that.getPackageName(), new BasePipe.OnItemsLoadedListener() {
            @Override
            public void onItemsLoaded(BasePipe basePipe, int count) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        input(that.getString(AppResources.StringRes.contact_enabled));
                    }
                });
            }
        });
    }

    @Override
    public void updateInstantRuns() {
        // Refreshes the base pipe with id 5 so it picks up changed instant runs.
        mPipeManager.getBasePipeById(5).refresh();
    }

    @Override
    public void reconnectIO() {
        // Reattaches the current input helper to inputView and the console helper, passing false.
        mIOHelper.switchInputView(inputView, mConsoleHelper, false);
    }

    public void removeFirstPipe() {
        getPipeManager().removePipe(1);
    }

    @Override
    public ArrayList<InstantEntity> getInstantRunnable() {
        ArrayList<InstantEntity> runnables = new ArrayList<>();
        if(mPipeManager != null) {
            for (BasePipe pipe : mPipeManager.getAllPipes()) {
                if(pipe instanceof InstantRunnable){
                    for(Pipe p : ((InstantRunnable) pipe).getInstantRunnables()){
                        InstantEntity entity = p.toInstantRun();
                        if(entity != null) runnables.add(entity);
                    }
                }
            }
        }
        return runnables;
    }

    @Override
    public void setIndicator(String indicator) {
        String userName = configurations.getUserName();
        if(indicator == null){
            this.indicator.setText(userName + ":~");
        }else {
            this.indicator.setText(userName + ":" + indicator);
        }
    }

    @Override
    public int getTextColor() {
        return textColor;
    }

    @Override
    public void disconnectIO() {
        mIOHelper.disconnect();
    }

    @Override
    public void setInputType(DeviceConsole.InputType type) {
        mIOHelper.setInputType(type);
    }

    @Override
    public View getView2(){
        // The touch view is the view whose click handler is wired in doCreate.
        return findViewById(AppResources.IdRes.touchView);
    }

    /**
     * Unlike clear, this assumes displayView is non-null.
     */
    protected View addFeedView(View view, Pipe pipe, int width, int height, ViewEventCallback callback) {
        View feedCard = wrapInFeedLine(view, pipe, width, height, callback);
        displayView.display(feedCard, callback);
        return feedCard;
    }

    @Override
    public Overlay displayOverlay(View view, Pipe pipe, int width, int height, final ViewEventCallback callback) {
        view.setTag(pipe);
        final ViewGroup window_place_holder = (ViewGroup) findViewById(AppResources.IdRes.new_window_place_holder);
        final OverlayRelativeLayout overlay = (OverlayRelativeLayout) LayoutInflater.from(that).inflate(AppResources.LayoutRes.layout_new_window, window_place_holder, false);

        ViewDragHelper.create(window_place_holder, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                return true;
            }
        });

        final View close = overlay.findViewById(AppResources.IdRes.btn_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The overlay is dismissed only when the callback agrees to close.
                if (callback.onViewClosed()) overlay.dismiss();
            }
        });

        // The id matches the hashCode lookup in removeOverlay.
        overlay.setId(view.hashCode());
        // Card and bar colors come from the configured terminal colors, falling back to the app's
        // color resources.
        overlay.setCardBackgroundColor(configurations.getTextColor(ITextureAris.ColorType.TERMINAL_BACKGROUND, that.getResources().getColor(AppResources.ColorRes.terminal_console_color)));
        View bar = overlay.findViewById(AppResources.IdRes.bar);
        bar.setBackgroundColor(configurations.getTextColor(ITextureAris.ColorType.TERMINAL_BAR, that.getResources().getColor(AppResources.ColorRes.terminal_bar_color)));

        int minis = (int) DisplayUtil.dip2px(that, 100);
        int buttonSize = (int) DisplayUtil.dip2px(that, 45);
        int w = width <= 0? width : (int) DisplayUtil.dip2px(that, width);
        int h = height <= 0? height : (int) DisplayUtil.dip2px(that, height);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);

        int part = findViewById(AppResources.IdRes.console_container).getTop();

        // the first two overlays are stacked on the right, later ones are cascaded
        int children = window_place_holder.getChildCount();
        if(children == 0){
            params.leftMargin = window_place_holder.getWidth() - params.width;
            params.topMargin = part;
        }else if(children == 1){
            params.leftMargin = window_place_holder.getWidth() -  params.width;
            params.topMargin = part + params.height;
        }else {
            params.leftMargin = (children - 1) * buttonSize;
            params.topMargin = minis + params.leftMargin;
        }
        window_place_holder.addView(overlay, params);

        removeFromParent(view);
        ViewGroup container = (ViewGroup) overlay.findViewById(AppResources.IdRes.content);
        container.removeAllViews();
        container.addView(view);

        // The card pops in from scale 0 to 1 over 200 ms, decelerating.
        overlay.setScaleX(0);
        overlay.setScaleY(0);
        overlay.animate().setDuration(200).setInterpolator(new DecelerateInterpolator()).
                scaleX(1).scaleY(1).start();

        overlay.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                callback.onFocusChange(hasFocus);
            }
        });

        return overlay;
    }

    @Override
    public void clear() {
        resultView.clear(false);
        if(displayView != null)
            displayView.clear(false);
        mIOHelper.clearInput();
    }

    @Override
    public void clearInput(){
        mIOHelper.clearInput();
    }

    @Override
    public View getOverlayByPipe(Pipe pipe) {
        ViewGroup window_place_holder = (ViewGroup) findViewById(AppResources.IdRes.new_window_place_holder);
        if(window_place_holder != null) {
            int children = window_place_holder.getChildCount();
            for(int i = 0; i < children; i ++) {
                View overlay = window_place_holder.getChildAt(i);
                ViewGroup container = (ViewGroup) overlay.findViewById(AppResources.IdRes.content);
                if(container.getChildCount() > 0){
                    View child = container.getChildAt(0);
                    if(child.getTag() == pipe){
                        return child;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void clearOverlays() {
    }

    @Override
    public void removeOverlay(View view) {
        ViewGroup group = (ViewGroup) findViewById(AppResources.IdRes.console);
        View v = group.findViewById(view.hashCode());
        group.removeView(v);
    }

}
