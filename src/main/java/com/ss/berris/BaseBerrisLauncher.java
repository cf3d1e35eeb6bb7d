/*
 * An abstract launcher activity built on DefaultLauncher. When the system is ready, it either
 * continues startup or first shows a dialog asking the user to install or open the host app. It
 * also puts default pipes into the dock the first time it runs. onSystemReady branches on mFrom
 * and the host's install state. The dialog's dismiss listener calls the parent onSystemReady, so
 * startup resumes once the dialog closes. onNewIntent and resume share resultsShown, so an intent
 * carrying an "apps" list stops the next resume from running the parent's resume.
 */
package com.ss.berris;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ss.aris.open.icons.AbsIconPackManager;
import com.ss.aris.open.pipes.BasePipe;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.aris.open.pipes.impl.DockManager;
import com.ss.aris.open.util.Logger;
import com.ss.berris.impl.AppUtils;
import com.ss.berris.impl.CachedIconPackManager;
import com.ss.berris.impl.CountedFlag;
import com.ss.berris.impl.SelectionResultView;
import com.ss.berris.pipes.ButtonStyleContactPipe;
import com.ss.berris.res.R;

import org.greenrobot.eventbus.EventBus;

import indi.shinado.piping.console.DefaultLauncher;
import indi.shinado.piping.pipes.impl.action.text.InstantEntity;
import indi.shinado.piping.pipes.impl.action.text.InstantRunChangeEvent;
import indi.shinado.piping.utils.HostUtils;
import indi.shinado.piping.utils.WebsiteUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseBerrisLauncher extends DefaultLauncher {

    /**
     * Set true in onDestroy and never reset in this class; paused is kept in step with onPause and
     * onResume.
     */
    protected boolean destroyed = false;
    protected boolean paused = false;

    /**
     * Set by onNewIntent when an "apps" extra arrives and cleared by the next resume call, which
     * then skips the parent resume exactly once.
     */
    private boolean resultsShown = false;

    /**
     * Only activities that also implement ViewProvider get the listener. Long-pressing getView2()
     * opens the apply dialog, whose button runs through the host if the host is installed and
     * otherwise opens the host's page.
     */
    private void attachLongClickListener() {
        //long click shows the install dialog
        if (this instanceof ViewProvider)
            ((ViewProvider) this).getView2().setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    showApplyDialog(isHostInstalled(), R.string.install_for_customize_options);
                    // Returning false leaves the long click unconsumed.
                    return false;
                }
            });
    }

    private String buildPipeUrl(int id, String packageName) {
        try {
            return "pipe://id=" + id + "/exe=" + URLEncoder.encode(packageName, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Saves one instant entry, then posts InstantRunChangeEvent so EventBus subscribers learn the
     * instant entries changed.
     */
    protected void addDefaultInstantEntries() {
        new InstantEntity(buildPipeUrl(4, "https://www.google.com/search?q="), "Google", "website").save();

        EventBus.getDefault().post(new InstantRunChangeEvent());
    }

    /**
     * Does nothing without globalConfig. The "folder_init_<mFrom>" flag is cleared before the
     * pipes are added, so the full setup runs once per mFrom value. The keyboard branch is checked
     * only when that flag was already cleared, and it docks pipe 104 only for installs that
     * AppUtils reports as updates.
     */
    protected void runFirstTimeSetup() {
        if (globalConfig == null) return;

        if (globalConfig.isFirstTimeWith("folder_init_" + mFrom)) {
            globalConfig.clearFirstTimeWith("folder_init_" + mFrom);

            //done once, without receiving events while the default pipes are added
            EventBus.getDefault().unregister(this);

            addDefaultPipes();

            EventBus.getDefault().register(this);

            addDefaultInstantEntries();

        } else if (globalConfig.isFirstTimeUsing("add_keyboard")) {
            if (AppUtils.isInstalledFromUpdate(that)) {
                EventBus.getDefault().unregister(this);
                addDefaultPipe(104);
                EventBus.getDefault().register(this);
            }
        }
    }

    /**
     * Every script uses pipe id 2 with a raw, unencoded package name. Subclasses may override this
     * to change which pipes are docked on first run.
     */
    protected String[] getDefaultPipeScripts() {
        String google = "pipe://id=2/exe=";
        String[] defaultScripts = {
                google + "com.android.contacts",
                google + "com.android.camera",
                google + "com.whatsapp",
                google + "com.tencent.mm",
                google + "com.facebook.katana",
                google + "com.instagram.android"
        };

        return defaultScripts;
    }

    /**
     * Scripts that the pipe manager cannot resolve are skipped without error.
     */
    protected void addDefaultPipes() {
        String[] scripts = getDefaultPipeScripts();
        for (String s : scripts) {
            Pipe pipe = mPipeManager.getPipeByScript(s);
            if (pipe != null) addPipeToDock(pipe);
        }
    }

    private void applyBackground(final LabeledImage content) {
        final ImageView bg = content.getIconView();
        String label = content.getLabel();
        if (label != null)
            try {
                int bgColor = Integer.parseInt(label);
                ViewParent parent = bg.getParent();
                if (parent instanceof HorizontalScrollView)
                    ((HorizontalScrollView) parent).setBackgroundColor(bgColor);
                else
                    bg.setImageDrawable(new ColorDrawable(bgColor));
            } catch (NumberFormatException e) {
                if (label.startsWith("drawable://")) {
                    try {
                        int id = Integer.parseInt(label.replace("drawable://", ""));
                        bg.setImageResource(id);
                    } catch (NumberFormatException ee) {

                    }
                }
            }
    }

    /**
     * Null or empty names count as not installed. GET_UNINSTALLED_PACKAGES also matches packages
     * removed while keeping their data.
     */
    private boolean isPackageInstalled(String packagename) {
        if (packagename != null && !"".equals(packagename)) {
            try {
                getPackageManager().getApplicationInfo(packagename, PackageManager.GET_UNINSTALLED_PACKAGES);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        } else
            return false;
    }

    private boolean isHostInstalled() {
        return isPackageInstalled(getHostPackageName());
    }

    @Override
    protected BasePipe getContactPipe() {
        return new ButtonStyleContactPipe(1);
    }

    /**
     * Called by onNewIntent just before resultView.displayResult, so implementations must get the
     * result view ready for an app list here.
     */
    protected abstract void prepareAppResults();

    /**
     * Looks up the base pipe by id and docks its default pipe. A missing base pipe or a null
     * default is skipped.
     */
    protected void addDefaultPipe(int id) {
        BasePipe base = mPipeManager.getBasePipeById(id);
        if (base != null) {
            Pipe pipe = base.getDefaultPipe();
            if (pipe != null) addPipeToDock(pipe);
        }
    }

    /**
     * The alias is added before docking, so it stays even when DockManager.add throws and false is
     * returned. Returns true only after a successful add; a null pipe gives false.
     */
    protected boolean addPipeToDock(Pipe pipe) {
        if (pipe != null) {
            mPipeManager.addAlias(pipe);
            try {
                new DockManager(that).add(pipe);
                return true;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return false;
            }
        }

        return false;
    }

    @Override
    protected void buildConnection(Pipe pipe) {
        // Only a SelectionResultView receives the console's current selection, and it gets it
        // before the parent builds the connection.
        if (resultView instanceof SelectionResultView) {
            ((SelectionResultView) resultView).setCurrentSelection(mConsoleHelper.currentSelection());
        }
        super.buildConnection(pipe);
    }

    protected void removePipeFromFolder(Pipe pipe) {
        if (pipe != null) {
            mPipeManager.removeFromFolder(pipe);
        }
    }

    protected void logMessage(String message) {
        Logger.d("DefaultLauncher", message);
    }

    /**
     * true makes the dialog's button launch the host's apply activity; false makes it open the
     * host's web page.
     */
    protected void showRunOnHostDialog(boolean showRun) {
        showApplyDialog(showRun, R.string.msg_run_on_host);
    }

    /**
     * Empty hook. onInitCreate runs it once per install key, and performInstallSetup runs it on
     * demand.
     */
    protected void onInstallSetup() {

    }

    public void performInstallSetup() {
        onInstallSetup();
    }

    /**
     * Inflates the dialog, sets the tip text, animates the arrows, and shows this app's own label
     * and icon. If this package's info cannot be found, it returns before building the dialog, so
     * the dismiss listener that continues startup is never attached.
     */
    protected void showApplyDialog(final boolean showRun, int tip) {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_dialog_apply, null);
        ((TextView) view.findViewById(R.id.content)).setText(tip);

        startArrowAnimation((ViewGroup) view.findViewById(R.id.arrowLayout));

        String appPkgName = getPackageName();
        PackageManager packageManager = getPackageManager();
        try {
            Drawable applicationIcon = packageManager.getApplicationIcon(appPkgName);
            CharSequence applicationLabel = packageManager.getApplicationLabel(packageManager.getApplicationInfo(appPkgName, 0));
            ((TextView) view.findViewById(R.id.app_name)).setText(applicationLabel);

            ((ImageView) view.findViewById(R.id.app_icon)).setImageDrawable(applicationIcon);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return;
        }

        // Not cancelable, so only the two buttons close it. The positive button ends with finish()
        // whichever action it took.
        new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.DialogInstall))
                .setView(view)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (showRun) {
                            Intent intent = new Intent();
                            // Targets the host's ThemeApplyHelperActivity by explicit component,
                            // passing this package, this concrete class name and the source
                            // "Apply".
                            intent.setComponent(new ComponentName(getHostPackageName(), "com.ss.berris.themes.ThemeApplyHelperActivity"));
                            intent.putExtra("packageName", getPackageName());
                            intent.putExtra("className", BaseBerrisLauncher.this.getClass().getName());
                            intent.putExtra("from", "Apply");
                            startActivity(intent);
                        } else {
                            String url = HostUtils.getHostBaseUrl(BaseBerrisLauncher.this, getHostPackageName(), getPackageName());
                            logMessage("url->" + url);
                            WebsiteUtil.start(BaseBerrisLauncher.this, url);
                        }

                        finish();
                    }
                })
                .setNegativeButton(R.string.later, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int i) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // Calls DefaultLauncher's onSystemReady directly, bypassing this class's
                        // override, which would open the dialog again. runFirstTimeSetup is not
                        // run on this path.
                        BaseBerrisLauncher.super.onSystemReady();
                    }
                })
                .show();
    }

    /**
     * Staggers the children: child i starts after i*200 ms and fades over 1000-i*200 ms, so child
     * 0 runs 1000 ms from the start and child 2 runs 600 ms after a 400 ms delay, each repeating
     * forever.
     */
    private void startArrowAnimation(ViewGroup al) {
        int count = al.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = al.getChildAt(i);

            AlphaAnimation anim = new AlphaAnimation(0.3f, 1);
            anim.setStartOffset(i * 200);
            anim.setDuration(1000 - i * 200);
            anim.setRepeatCount(Animation.INFINITE);
            anim.setRepeatMode(Animation.RESTART);
            v.startAnimation(anim);
        }
    }

    @Override
    protected boolean doCreate() {
        Logger.d("DLBasePluginActivity", "doCreate=" + (that == null ? "nil" : that.getPackageName()));
        // A one-time flag turns off the install info display the first time this runs.
        if (configurations.isFirstTimeWith("berris_init_on_create")) {
            configurations.clearFirstTimeWith("berris_init_on_create");
            configurations.setDisplayAppInstallInfo(false);
        }
        // With mFrom 0 the long-click listener and background are always applied. Otherwise the
        // background is applied only when the host's version code is 10 or lower.
        if (mFrom == 0) {
            attachLongClickListener();
            if (this instanceof LabeledImage)
                applyBackground((LabeledImage) this);
        } else {
            if (HostUtils.getHostVersionCode(that) <= 10 && this instanceof LabeledImage)
                applyBackground((LabeledImage) this);
        }

        return true;
    }

    @Override
    protected AbsIconPackManager getIpManager(String pkg) {
        // Each icon pack manager gets the map from createIconPackMap, which is a new empty HashMap
        // unless overridden.
        return new CachedIconPackManager(that, pkg, createIconPackMap());
    }

    protected Map<String, CountedFlag> createIconPackMap() {
        return new HashMap<>();
    }

    protected String getHostPackageName() {
        // Used for the install check, the apply activity's component and the host URL.
        return "com.ss.berris";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
    }

    @Override
    protected void onInitCreate() {
        super.onInitCreate();

        // The key includes this package name, so onInstallSetup runs once per package under the
        // configurations' first-time rule.
        if (configurations.isFirstTimeUsing("install:" + that.getPackageName())) {
            onInstallSetup();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Logger.d("DefaultLauncher", "onNewIntent");

        // resultsShown is set before the results are shown, so the resume that follows does not
        // call the parent resume.
        if (intent != null && intent.hasExtra("apps")) {
            resultsShown = true;
            prepareAppResults();
            ArrayList titles = intent.getParcelableArrayListExtra("apps");
            resultView.displayResult(titles);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        paused = false;
    }

    @Override
    public void resume(boolean animated) {
        // Consumes the flag, so only the first resume after an "apps" intent is skipped.
        if (resultsShown) {
            resultsShown = false;
            return;
        }
        super.resume(animated);
    }

    @Override
    public void onSystemReady() {
        // With mFrom 0, a missing host opens the dialog that leads to the host's page. An
        // installed host without the "fromPreview" extra opens the dialog that runs through the
        // host. Only an intent with "fromPreview" goes straight to setup. Any other mFrom always
        // runs setup and then continues.
        if (mFrom == 0) {
            if (!isHostInstalled())
                showRunOnHostDialog(false);
            else if (!(getIntent().hasExtra("fromPreview"))) {
                showRunOnHostDialog(true);
            } else {
                runFirstTimeSetup();
                super.onSystemReady();
            }
        } else {
            runFirstTimeSetup();
            super.onSystemReady();
        }
    }
}
