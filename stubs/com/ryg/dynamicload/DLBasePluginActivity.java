/*
 * Stand-in for dynamic-load-apk's DLBasePluginActivity: the base class of plugin activities. The
 * same class runs two ways:
 *  - standalone (mFrom == 0): it is a real, system-started Activity; `that` is this object and every
 *    call below goes to the normal Activity implementation;
 *  - hosted (mFrom == 1, after attach): a host (proxy) activity created it with `new` and forwards
 *    its lifecycle, key, touch, menu, window and result calls here. The object was never attached
 *    by the system, so the Activity parts of it are empty: the lifecycle methods do not run the
 *    Activity ones, and the Activity-facing calls (content view, views, window, inflaters, intent,
 *    finish, starting activities, system services, resources, theme) are sent to `that`, the host.
 *    Other Context calls reach the host through the base context attached in attach().
 */
package com.ryg.dynamicload;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.autofill.AutofillManager;

import com.ryg.dynamicload.internal.DLPluginPackage;
import com.ryg.utils.DLConfigs;

public class DLBasePluginActivity extends Activity implements DLPlugin {

    private static final String TAG = "DLBasePluginActivity";
    private static final int FROM_INTERNAL = 0;
    private static final int FROM_EXTERNAL = 1;

    /** The activity this plugin shows in: the host when hosted, this object when standalone. */
    protected Activity that = this;
    /** 0 when started by the system as a normal activity, 1 when carried by a host activity. */
    protected int mFrom = FROM_INTERNAL;
    /** The package the plugin was loaded from; null when standalone. */
    protected DLPluginPackage mPluginPackage;

    @Override
    public void attach(Activity proxyActivity, DLPluginPackage pluginPackage) {
        if (DLConfigs.LOG) {
            Log.d(TAG, "attach " + getClass().getName() + " to " + proxyActivity);
        }
        that = proxyActivity;
        mFrom = FROM_EXTERNAL;
        mPluginPackage = pluginPackage;
        if (getBaseContext() == null) {
            attachBaseContext(new HostContext(proxyActivity));
        }
    }

    private boolean isHosted() {
        return mFrom == FROM_EXTERNAL && that != null && that != this;
    }

    // ---- calls forwarded by the host -------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (!isHosted()) {
            super.onCreate(savedInstanceState);
        }
    }

    @Override
    public void onStart() {
        if (!isHosted()) {
            super.onStart();
        }
    }

    @Override
    public void onRestart() {
        if (!isHosted()) {
            super.onRestart();
        }
    }

    @Override
    public void onResume() {
        if (!isHosted()) {
            super.onResume();
        }
    }

    @Override
    public void onPause() {
        if (!isHosted()) {
            super.onPause();
        }
    }

    @Override
    public void onStop() {
        if (!isHosted()) {
            super.onStop();
        }
    }

    @Override
    public void onDestroy() {
        if (!isHosted()) {
            super.onDestroy();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isHosted()) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        if (!isHosted()) {
            super.onNewIntent(intent);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (!isHosted()) {
            super.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (!isHosted()) {
            super.onRestoreInstanceState(savedInstanceState);
        }
    }

    /** Hosted, the key is not handled here (false) unless a subclass handles it. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return !isHosted() && super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return !isHosted() && super.onTouchEvent(event);
    }

    @Override
    public void onBackPressed() {
        if (!isHosted()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
        if (!isHosted()) {
            super.onWindowAttributesChanged(params);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (!isHosted()) {
            super.onWindowFocusChanged(hasFocus);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return !isHosted() && super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return !isHosted() && super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (!isHosted()) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    // ---- Activity-facing calls, sent to the host when hosted -------------------------------

    @Override
    public void setContentView(int layoutResID) {
        if (isHosted()) {
            that.setContentView(layoutResID);
        } else {
            super.setContentView(layoutResID);
        }
    }

    @Override
    public void setContentView(View view) {
        if (isHosted()) {
            that.setContentView(view);
        } else {
            super.setContentView(view);
        }
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        if (isHosted()) {
            that.setContentView(view, params);
        } else {
            super.setContentView(view, params);
        }
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        if (isHosted()) {
            that.addContentView(view, params);
        } else {
            super.addContentView(view, params);
        }
    }

    @Override
    public <T extends View> T findViewById(int id) {
        if (isHosted()) {
            return that.findViewById(id);
        }
        return super.findViewById(id);
    }

    @Override
    public Window getWindow() {
        return isHosted() ? that.getWindow() : super.getWindow();
    }

    @Override
    public WindowManager getWindowManager() {
        return isHosted() ? that.getWindowManager() : super.getWindowManager();
    }

    @Override
    public LayoutInflater getLayoutInflater() {
        return isHosted() ? that.getLayoutInflater() : super.getLayoutInflater();
    }

    @Override
    public MenuInflater getMenuInflater() {
        return isHosted() ? that.getMenuInflater() : super.getMenuInflater();
    }

    @Override
    public Intent getIntent() {
        return isHosted() ? that.getIntent() : super.getIntent();
    }

    @Override
    public void finish() {
        if (isHosted()) {
            that.finish();
        } else {
            super.finish();
        }
    }

    @Override
    public void startActivity(Intent intent) {
        if (isHosted()) {
            that.startActivity(intent);
        } else {
            super.startActivity(intent);
        }
    }

    @Override
    public void startActivity(Intent intent, Bundle options) {
        if (isHosted()) {
            that.startActivity(intent, options);
        } else {
            super.startActivity(intent, options);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        if (isHosted()) {
            that.startActivityForResult(intent, requestCode);
        } else {
            super.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        if (isHosted()) {
            that.startActivityForResult(intent, requestCode, options);
        } else {
            super.startActivityForResult(intent, requestCode, options);
        }
    }

    @Override
    public Object getSystemService(String name) {
        return isHosted() ? that.getSystemService(name) : super.getSystemService(name);
    }

    @Override
    public Resources getResources() {
        return isHosted() ? that.getResources() : super.getResources();
    }

    @Override
    public AssetManager getAssets() {
        return isHosted() ? that.getAssets() : super.getAssets();
    }

    @Override
    public Resources.Theme getTheme() {
        return isHosted() ? that.getTheme() : super.getTheme();
    }

    @Override
    public ClassLoader getClassLoader() {
        return isHosted() ? that.getClassLoader() : super.getClassLoader();
    }

    /**
     * The base context of a hosted plugin: the host itself. Attaching a base context makes Activity
     * register the plugin as that context's autofill client; the host keeps its own instead.
     */
    private static final class HostContext extends ContextWrapper {
        HostContext(Context host) {
            super(host);
        }

        @Override
        public void setAutofillClient(AutofillManager.AutofillClient client) {
        }
    }
}
