/*
 * An immutable entry of the plugin list. resId backs three getters and purchased backs two, so
 * getResId, getIconRes and getPreviewRes always agree, and so do getPurchased and isUnlocked.
 */
package com.ss.arison.plugins;

/**
 * One entry of the plugin list: the plugin id, its preview drawable and whether it comes unlocked
 * (usable without points or premium).
 */
public final class PluginInfo {
    private final int id;
    private final int resId;
    private final boolean purchased;

    public PluginInfo(int id, int resId, boolean purchased) {
        this.id = id;
        this.resId = resId;
        this.purchased = purchased;
    }

    public final int getId() {
        return this.id;
    }

    public final int getResId() {
        return this.resId;
    }

    /**
     * The preview drawable shown in the plugin pickers.
     */
    public final int getIconRes() {
        return this.resId;
    }

    public final int getPreviewRes() {
        return this.resId;
    }

    public final boolean getPurchased() {
        return this.purchased;
    }

    public final boolean isUnlocked() {
        return this.purchased;
    }

    /**
     * Built-in plugins live in the launcher itself, so the package is the plugin's key.
     */
    public final String getPackageName() {
        // Built from the id, so id 7 gives "plugin7"; distinct ids give distinct keys.
        return "plugin" + this.id;
    }
}
