/*
 * Manages a row of plugin views inside the plugins container. It builds one plugin per slot from
 * PluginSettings and adds their views in slot order. It then starts them one at a time with
 * staggered delays and marks the set as started. The plugins list and the container's children
 * stay index-aligned, with slot i at position i-1, and applyOption depends on this when it swaps
 * one slot. Event-bus events, console style changes and lifecycle callbacks rebuild, pause,
 * resume, recolor or detach the plugins.
 */
package com.ss.arison.multiple;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ss.arison.AppResources;
import com.ss.arison.configs.Index;
import com.ss.arison.configs.Toggle;
import com.ss.arison.plugins.AbstractPluginView;
import com.ss.arison.plugins.PluginBridge;
import com.ss.arison.plugins.PluginFactory;
import com.ss.arison.plugins.PluginSettings;
import com.ss.berris.impl.AppUtils;
import com.ss.common.Logger;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public abstract class BasePluginsLauncher extends BaseAnimatedLauncher implements PluginBridge, com.ss.arison.plugins.SlotSelectListener {
    private PluginSettings pluginSettings;
    private ViewGroup pluginsContainer;

    /**
     * Live plugins in slot order: position i-1 holds slot i, matching the container's child order.
     */
    private final ArrayList<AbstractPluginView> plugins = new ArrayList();
    /**
     * Set once the last plugin has started; onResume forwards to plugins only after this, and
     * nothing here resets it to false.
     */
    private boolean started;

    public int getPluginCount() {
        // Slots are numbered from 1 to this count; subclasses can override it.
        return 2;
    }

    public final void disableAllPlugins() {
        for (AbstractPluginView plugin : plugins) {
            plugin.scheduleAutoShow(false);
        }
    }

    public final void unlockAllPlugins() {
        for (AbstractPluginView plugin : plugins) {
            // The unlock result is ignored.
            plugin.unlock("unlockAll", new Function1<Integer, Unit>() {
                @Override
                public Unit invoke(Integer it) {
                    return Unit.INSTANCE;
                }
            });
        }
    }

    @Override
    public String resolveName(String key) {
        return pluginSettings.getSetting(key);
    }

    @Override
    public void saveValue(String key, String value) {
        pluginSettings.putSetting(key, value);
    }

    private final void loadApplications() {
        // When the configuration hides plugins, nothing is built; on a rebuild the old plugins
        // have already been cleared by then.
        if (!configurations.showPlugins()) return;
        Logger.d("BasePluginLauncher", "initPlugins");

        int count = getPluginCount();
        // Needs pluginsContainer to be non-null, which both callers check; each slot's stored id
        // chooses which plugin the factory builds.
        for (int i = 1; i <= count; i++) {
            int pluginId = pluginSettings.getSlot(i);
            AbstractPluginView plugin = PluginFactory.instance.createPlugin(i, pluginId, (Context) that, this, pluginsContainer);
            plugin.registerEvents();
            plugins.add(plugin);

            View toView = plugin.createView();
            pluginsContainer.addView(toView);
        }
    }

    @Subscribe
    public final void onPluginsChanged(MultiplePlaceholder placeholder) {
        onPanelCollapsed();
    }

    // Releases the current plugins and rebuilds them from the settings
    private final void onPanelCollapsed() {
        // Without a container there is nothing to rebuild, and the list is left untouched.
        if (pluginsContainer != null) {
            for (AbstractPluginView plugin : plugins) {
                plugin.detach();
            }
            plugins.clear();

            pluginsContainer.removeAllViews();
            loadApplications();

            // New plugins take the current theme text color, since setupThemeColor only reached
            // the plugins that existed when it ran.
            for (AbstractPluginView plugin : plugins) {
                plugin.setTextColor3(getThemeTextColor());
            }

            // The no-op callback still lets the chain set started after the last plugin starts.
            startPluginAt(0, new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    return Unit.INSTANCE;
                }
            });
        }
    }

    @Override
    public void applyOption(int index, int id) {
        // index is a 1-based slot, so index 2 replaces list entry 1 and container child 1. The old
        // plugin is paused and detached before its replacement is built.
        pluginSettings.setSlot(index, id);
        AbstractPluginView plugin = plugins.get(index - 1);
        plugin.onPause();
        plugin.detach();

        AbstractPluginView item = PluginFactory.instance.createPlugin(index, id, (Context) that, this, pluginsContainer);
        item.registerEvents();
        plugins.set(index - 1, item);

        View toView = item.createView();
        item.setTextColor3(getThemeTextColor());

        // Removing and then inserting at the same position keeps the container's children aligned
        // with the list.
        pluginsContainer.removeViewAt(index - 1);
        pluginsContainer.addView(toView, index - 1);

        // The replacement starts at once rather than through the staggered startPluginAt chain.
        item.start(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                return Unit.INSTANCE;
            }
        });
    }

    @Override
    public void enterAnimated(Function0<Unit> then) {
        // With no container, then runs immediately and started stays false.
        if (pluginsContainer != null) startPluginAt(0, then);
        else then.invoke();
    }

    @Override
    public void onEnterComplete() {
        if (pluginsContainer != null) {
            startPluginAt(0, new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    return Unit.INSTANCE;
                }
            });
        }
    }

    // Starts the plugins one after another, each delayed by its position
    private final void startPluginAt(int index, final Function0<Unit> callback) {
        // An empty list lands here at once, so callback runs synchronously. With two plugins,
        // plugin 0 starts after 100 ms. When its start callback fires, plugin 1 is scheduled 600
        // ms later, and at index 2 the chain sets started and calls callback.
        if (index >= plugins.size()) {
            Logger.d("BasePluginLauncher", "startPlugin");
            started = true;
            callback.invoke();
        } else {
            // Each step waits for the previous plugin's start callback, so a plugin that never
            // calls back halts the chain before started is set.
            getHandler().postDelayed(new Runnable() {
                @Override
                public final void run() {
                    plugins.get(index).start(new Function0<Unit>() {
                        @Override
                        public Unit invoke() {
                            startPluginAt(index + 1, callback);
                            return Unit.INSTANCE;
                        }
                    });
                }
            }, (long) ((index * 500 + 100)));
        }
    }

    @Override
    protected void onContentViewSet() {
        super.onContentViewSet();
        // Settings must exist before loadApplications below reads slots from them.
        pluginSettings = new PluginSettings((Context) that);

        // For this channel, a pending agent profile moves from the launcher configuration into
        // plugin settings and is then blanked, so a later run finds it empty and copies nothing.
        if ("coulson".equals(AppUtils.getChannel((Context) that))) {
            String agent = configurations.getString("agent_profile", "");
            d("agent->" + agent);
            if (agent.length() > 0) {
                pluginSettings.putSetting("agent_profile", agent);
                configurations.set("agent_profile", "");
            }
        }

        // Layouts without the plugins view leave the container null, which skips the build,
        // rebuild and enter-start paths.
        pluginsContainer = (ViewGroup) findViewById(AppResources.IdRes.plugins);
        if (pluginsContainer != null) {
            loadApplications();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Plugins are detached but stay in the list.
        for (AbstractPluginView plugin : plugins) {
            plugin.detach();
        }
    }

    // Once the launch prompts are done, default plugins that are still locked show their lock
    @Override
    protected void onLauncherReady() {
        super.onLauncherReady();
        disableAllPlugins();
    }

    // The start-up dialog closed later is the free-unlock one, which unlocks every plugin
    @Override
    public void finishStartup() {
        super.finishStartup();
        unlockAllPlugins();
    }

    @Override
    public void onConsoleStyleChangeEvent(Index event) {
        super.onConsoleStyleChangeEvent(event);
        // A console style change rebuilds every plugin through the same path as a plugin change
        // event.
        onPanelCollapsed();
    }

    @Override
    public void onPause() {
        super.onPause();
        for (AbstractPluginView plugin : plugins) {
            plugin.onPause();
        }
    }

    @Subscribe
    public final void onPluginsEnableChangeEvent(Toggle event) {
        // Enabling rebuilds everything. Disabling detaches the plugins and empties the container
        // but keeps the list, so color and pause calls still reach them.
        if (event.getEnabled()) {
            onPanelCollapsed();
        } else {
            for (AbstractPluginView plugin : plugins) {
                plugin.detach();
            }
            if (pluginsContainer != null) {
                pluginsContainer.removeAllViews();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.d("BasePluginLauncher", "onResume: " + plugins.size());
        // Resume is not forwarded until the first start chain has finished.
        if (started) {
            Logger.d("BasePluginLauncher", "resume plugins: " + plugins.size());
            for (AbstractPluginView plugin : plugins) {
                plugin.onResume();
            }
        }
    }

    @Override
    protected void setupConsoleThemeColor(int fg, int bg) {
        super.setupConsoleThemeColor(fg, bg);
        for (AbstractPluginView plugin : plugins) {
            // Both colors go to each existing plugin; plugins built later get only the text color
            // in the rebuild path.
            plugin.applyColors(fg, bg);
        }
    }

    @Override
    protected void setupThemeColor(int fg) {
        super.setupThemeColor(fg);
        for (AbstractPluginView plugin : plugins) {
            plugin.setTextColor3(fg);
        }
    }
}
