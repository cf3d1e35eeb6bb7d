/*
 * Maps integer plugin ids to plugin view classes and to their catalog entries. getPluginList
 * builds a catalog of 26 PluginInfo entries anew on each call, and findPluginById searches it.
 * createPlugin turns an id, or a slot's default from resources when the id is -1, into a new
 * plugin view and attaches its slot, catalog entry and auto-show flag. getAll copies the catalog
 * into PluginObj records. The single instance is reached through the static instance field, since
 * the constructor is private.
 */
package com.ss.arison.plugins;

import android.content.Context;
import android.view.ViewGroup;

import com.ss.aris.open.console.Console;
import com.ss.arison.R;
import com.ss.arison.plugins.imp.AgentCardPlugin;
import com.ss.arison.plugins.imp.BatteryMemoryPlugin;
import com.ss.arison.plugins.imp.BatteryMemoryStoragePlugin;
import com.ss.arison.plugins.imp.ClockBatteryPlugin;
import com.ss.arison.plugins.imp.ClockPlugin;
import com.ss.arison.plugins.imp.ClockPlugin2;
import com.ss.arison.plugins.imp.CodingPlugin;
import com.ss.arison.plugins.imp.CyberStatusPlugin;
import com.ss.arison.plugins.imp.FolderPlugin;
import com.ss.arison.plugins.imp.GlobePlugin;
import com.ss.arison.plugins.imp.HudPlugin;
import com.ss.arison.plugins.imp.ImagePlugin;
import com.ss.arison.plugins.imp.IronManPlugin;
import com.ss.arison.plugins.imp.LineChartPlugin;
import com.ss.arison.plugins.imp.LocationMapPlugin;
import com.ss.arison.plugins.imp.LocationPlugin;
import com.ss.arison.plugins.imp.MatrixPlugin;
import com.ss.arison.plugins.imp.MemoryPlugin;
import com.ss.arison.plugins.imp.ProgressLinePlugin;
import com.ss.arison.plugins.imp.RadarPlugin;
import com.ss.arison.plugins.imp.RingProgressPlugin;
import com.ss.arison.plugins.imp.StatusPlugin;
import com.ss.arison.plugins.imp.SystemStatusPlugin2;
import com.ss.arison.plugins.imp.TechPlugin;
import com.ss.arison.plugins.imp.TimeBatteryPlugin;
import com.ss.terminal.view.terminal2.SystemStatusPlugin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class PluginFactory {
    public static final PluginFactory instance = new PluginFactory();

    private PluginFactory() {
    }

    /**
     * Returns getResId of the matching catalog entry; an unknown id resolves to the first entry,
     * id 20, through findPluginById.
     */
    public final int getNameResId(int pluginId) {
        return findPluginById(pluginId).getResId();
    }

    /**
     * resolvedId picks the view class and the catalog entry, while autoShow depends only on
     * whether pluginId was -1. Example: createPlugin(2, -1, ...) reads slot2_default_id and sets
     * autoShow true, while createPlugin(1, 7, ...) builds a CodingPlugin with autoShow false.
     */
    public final AbstractPluginView createPlugin(int slot, int pluginId, Context context, Console console, ViewGroup viewGroup) {
        int resolvedId = 0;
        // -1 means no plugin was chosen, so the slot's default is used
        if (pluginId == -1) {
            // Only slot 1 reads slot1_default_id; every other slot number, such as 0 or 3, falls
            // to slot2_default_id.
            if (slot == 1) {
                resolvedId = context.getResources().getInteger(R.integer.slot1_default_id);
            } else {
                resolvedId = context.getResources().getInteger(R.integer.slot2_default_id);
            }
        }
        // An explicit id is used as given, with no check that it is in the catalog.
        if (pluginId != -1) {
            resolvedId = pluginId;
        }
        AbstractPluginView hudPlugin = null;
        // Ids 1 to 26 each map to one view class, matching the 26 catalog ids; id 8 and any value
        // not listed both give a SystemStatusPlugin.
        switch (resolvedId) {
            case 1:
                LocationPlugin locationPlugin = new LocationPlugin(context, console, viewGroup);
                hudPlugin = (AbstractPluginView) locationPlugin;
                break;
            case 2:
                GlobePlugin globePlugin = new GlobePlugin(context, console, viewGroup);
                hudPlugin = (AbstractPluginView) globePlugin;
                break;
            case 3:
                FolderPlugin folderPlugin = new FolderPlugin(context, console, viewGroup);
                hudPlugin = (AbstractPluginView) folderPlugin;
                break;
            case 4:
                LocationMapPlugin locationMapPlugin = new LocationMapPlugin(context, console, viewGroup);
                hudPlugin = (AbstractPluginView) locationMapPlugin;
                break;
            case 5:
                MatrixPlugin matrixPlugin = new MatrixPlugin(context, console, viewGroup);
                hudPlugin = (AbstractPluginView) matrixPlugin;
                break;
            case 6:
                MemoryPlugin memoryPlugin = new MemoryPlugin(context, console, viewGroup);
                hudPlugin = (AbstractPluginView) memoryPlugin;
                break;
            case 7:
                CodingPlugin codingPlugin = new CodingPlugin(context, console, viewGroup);
                hudPlugin = (AbstractPluginView) codingPlugin;
                break;
            case 8:
                SystemStatusPlugin systemStatusPlugin = new SystemStatusPlugin(context, console, viewGroup);
                hudPlugin = (AbstractPluginView) systemStatusPlugin;
                break;
            case 9:
                StatusPlugin statusPlugin = new StatusPlugin(context, console, viewGroup);
                hudPlugin = (AbstractPluginView) statusPlugin;
                break;
            case 10:
                RadarPlugin radarPlugin = new RadarPlugin(context, console, viewGroup);
                hudPlugin = (AbstractPluginView) radarPlugin;
                break;
            case 11:
                BatteryMemoryStoragePlugin batteryMemoryStoragePlugin = new BatteryMemoryStoragePlugin(context, console, viewGroup);
                hudPlugin = (AbstractPluginView) batteryMemoryStoragePlugin;
                break;
            case 12:
                CyberStatusPlugin cyberStatusPlugin = new CyberStatusPlugin(context, console, viewGroup);
                hudPlugin = (AbstractPluginView) cyberStatusPlugin;
                break;
            case 13:
                TimeBatteryPlugin timeBatteryPlugin = new TimeBatteryPlugin(context, console, viewGroup);
                hudPlugin = (AbstractPluginView) timeBatteryPlugin;
                break;
            case 14:
                ClockBatteryPlugin clockBatteryPlugin = new ClockBatteryPlugin(context, console, viewGroup);
                hudPlugin = (AbstractPluginView) clockBatteryPlugin;
                break;
            case 15:
                ClockPlugin clockPlugin = new ClockPlugin(context, console, viewGroup);
                hudPlugin = (AbstractPluginView) clockPlugin;
                break;
            case 16:
                ProgressLinePlugin progressLinePlugin = new ProgressLinePlugin(context, console, viewGroup);
                hudPlugin = (AbstractPluginView) progressLinePlugin;
                break;
            case 17:
                RingProgressPlugin ringProgressPlugin = new RingProgressPlugin(context, console, viewGroup);
                hudPlugin = (AbstractPluginView) ringProgressPlugin;
                break;
            case 18:
                ClockPlugin2 clockPlugin2 = new ClockPlugin2(context, console, viewGroup);
                hudPlugin = (AbstractPluginView) clockPlugin2;
                break;
            case 19:
                HudPlugin hudPlugin2 = new HudPlugin(context, console, viewGroup);
                hudPlugin = (AbstractPluginView) hudPlugin2;
                break;
            case 20:
                LineChartPlugin lineChartPlugin = new LineChartPlugin(context, console, viewGroup);
                hudPlugin = (AbstractPluginView) lineChartPlugin;
                break;
            case 21:
                BatteryMemoryPlugin batteryMemoryPlugin = new BatteryMemoryPlugin(context, console, viewGroup);
                hudPlugin = (AbstractPluginView) batteryMemoryPlugin;
                break;
            case 22:
                SystemStatusPlugin2 systemStatusPlugin2 = new SystemStatusPlugin2(context, console, viewGroup);
                hudPlugin = (AbstractPluginView) systemStatusPlugin2;
                break;
            case 23:
                TechPlugin techPlugin = new TechPlugin(context, console, viewGroup);
                hudPlugin = (AbstractPluginView) techPlugin;
                break;
            case 24:
                ImagePlugin imagePlugin = new ImagePlugin(context, console, viewGroup);
                hudPlugin = (AbstractPluginView) imagePlugin;
                break;
            case 25:
                IronManPlugin ironManPlugin = new IronManPlugin(context, console, viewGroup);
                hudPlugin = (AbstractPluginView) ironManPlugin;
                break;
            case 26:
                AgentCardPlugin agentCardPlugin = new AgentCardPlugin(context, console, viewGroup);
                hudPlugin = (AbstractPluginView) agentCardPlugin;
                break;
            // For an id outside 1 to 26, such as 30, the view is a SystemStatusPlugin, but
            // findPluginById(30) below falls back to the first catalog entry, id 20.
            default:
                SystemStatusPlugin systemStatusPlugin3 = new SystemStatusPlugin(context, console, viewGroup);
                hudPlugin = (AbstractPluginView) systemStatusPlugin3;
                break;
        }
        // Slot, catalog entry and auto-show are set after construction, so the plugin constructors
        // run without them.
        hudPlugin.setSlot(slot);
        hudPlugin.setPlugin(findPluginById(resolvedId));
        hudPlugin.setAutoShow(pluginId == -1);
        return hudPlugin;
    }

    public final List<PluginInfo> getPluginList() {
        // Each call builds a new list. Its order is the catalog order, and its first entry, id 20,
        // is findPluginById's fallback. Entries 3, 4 and 24 pass true as the third argument; all
        // others pass false.
        return CollectionsKt.listOf(new PluginInfo[]{new PluginInfo(20, R.drawable.plugin_linear0, false), new PluginInfo(21, R.drawable.plugin_linear1, false), new PluginInfo(25, R.drawable.plugin_ironman, false), new PluginInfo(10, R.drawable.plugin_radar, false), new PluginInfo(5, R.drawable.plugin_matrix, false), new PluginInfo(9, R.drawable.plugin_hacker, false), new PluginInfo(11, R.drawable.plugin_beth, false), new PluginInfo(12, R.drawable.plugin_cyber, false), new PluginInfo(22, R.drawable.plugin_h2ck, false), new PluginInfo(13, R.drawable.plugin_seth, false), new PluginInfo(14, R.drawable.plugin_blue, false), new PluginInfo(7, R.drawable.plugin_code, false), new PluginInfo(8, R.drawable.plugin_terminal, false), new PluginInfo(15, R.drawable.plugin_h2d, false), new PluginInfo(16, R.drawable.plugin_h2d0, false), new PluginInfo(6, R.drawable.plugin_memory, false), new PluginInfo(17, R.drawable.plugin_h2d1, false), new PluginInfo(18, R.drawable.plugin_h3d, false), new PluginInfo(19, R.drawable.plugin_hud, false), new PluginInfo(23, R.drawable.plugin_tech, false), new PluginInfo(3, R.drawable.plugin_folder, true), new PluginInfo(4, R.drawable.plugin_map, true), new PluginInfo(26, R.drawable.plugin_agent, false), new PluginInfo(1, R.drawable.plugin_my_location, false), new PluginInfo(2, R.drawable.plugin_globe, false), new PluginInfo(24, R.drawable.plugin_irm2, true)});
    }

    /**
     * The plugin list as PluginObj entries, for the pickers that use them.
     */
    public static List<PluginObj> getAll() {
        // Each catalog entry becomes one PluginObj with the same id, resource id and purchased
        // flag, in catalog order.
        List<PluginObj> all = new ArrayList<>();
        for (PluginInfo info : instance.getPluginList()) {
            all.add(new PluginObj(info.getId(), info.getResId(), info.getPurchased()));
        }
        return all;
    }

    /**
     * Linear search over a freshly built list: the first matching id wins, and no match returns
     * the first entry instead of null, so callers always get a PluginInfo.
     */
    public final PluginInfo findPluginById(int pluginId) {
        List<PluginInfo> pluginList = getPluginList();
        Iterator it = pluginList.iterator();
        while (it.hasNext()) {
            PluginInfo pluginInfo = (PluginInfo) it.next();
            if (pluginInfo.getId() == pluginId) {
                return pluginInfo;
            }
        }
        return pluginList.get(0);
    }
}
