/*
 * Wraps one SharedPreferences file per package and exposes each launcher setting as a typed getter
 * with a built-in default, plus a setter that writes asynchronously through apply(). The generic
 * getters, the set overloads and apply(String) reach any key by name, which is how theme JSON can
 * change any setting. Families of per-key entries (first-time marks, campaign counters, display
 * times and text colors) are told apart by key prefixes. That separation lets reset() wipe the
 * settings while keeping the marks and counters. The keyboard look round-trips through a JSON
 * snapshot: applyTheme() saves it and restoreKeyboardStyle() writes it back field by field.
 */
package indi.shinado.piping.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import com.ss.aris.open.console.functionality.ITextureAris;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * The settings of a launcher, kept in shared preferences. Each theme package has its own set:
 * {@code new InternalConfigs(context)} is the set of the context's own package, the same as
 * {@code new InternalConfigs(context, context.getPackageName())}.
 * <p>
 * Besides the named settings it keeps "first time" marks (see {@link #isFirstTimeUsing} and
 * {@link #isFirstTimeWith}) and campaign counters (how often and when something was shown).
 */
public class InternalConfigs {

    /**
     * Prefix of the preferences file name; package "com.example.theme" gives the file
     * "internal_configs_com.example.theme", so each package's settings live in a separate file.
     */
    private static final String PREFS = "internal_configs_";

    /**
     * Prefixes for families of per-key entries. reset() matches on the first five of them to keep
     * those entries, so renaming one changes what survives a reset and orphans the values already
     * stored under the old prefix.
     */
    private static final String FIRST_TIME_USING = "first_time_using_";
    private static final String FIRST_TIME_WITH = "first_time_with_";
    private static final String CAMPAIGN_TIMES = "campaign_times_";
    private static final String CAMPAIGN_LAST = "campaign_last_";
    private static final String DISPLAYED_TIME = "displayed_time_";
    /**
     * Followed by a ColorType constant's name, as in "text_color_BASE". Unlike the five prefixes
     * above, reset() removes these entries.
     */
    private static final String TEXT_COLOR = "text_color_";

    /**
     * Keys of the named settings. Changing one of these strings orphans the values stored under
     * the old one, and theme JSON given to apply(String) must use the same strings to reach a
     * setting.
     */
    private static final String KEY_TEXT_SIZE = "text_size";
    private static final String KEY_INIT_TEXT = "init_text";
    private static final String KEY_CONSOLE_OUTPUT = "console_output";
    private static final String KEY_EXECUTING_STRING = "executing_string";
    private static final String KEY_AUTO_INPUT_ENABLED = "auto_input_enabled";
    private static final String KEY_AUTO_INPUT_STRING = "auto_input_string";
    private static final String KEY_USER_NAME = "user_name";
    private static final String KEY_CURSOR_ENABLED = "cursor_enabled";
    private static final String KEY_KEYBOARD_ON_RESUME = "keyboard_on_resume";
    private static final String KEY_PWD = "pwd";
    private static final String KEY_LOCK_WHEN_OFF = "lock_when_off";
    private static final String KEY_CONTACTS_ENABLED = "contacts_enabled";
    private static final String KEY_APP_INSTALL_INFO = "display_app_install_info";
    private static final String KEY_INPUT_METHOD = "input_method";
    private static final String KEY_KEYBOARD_STYLE = "keyboard_style";
    private static final String KEY_KEYBOARD_TEXT_COLOR = "keyboard_text_color";
    private static final String KEY_KEYBOARD_BUTTON_COLOR = "keyboard_button_color";
    private static final String KEY_KEYBOARD_BACKGROUND = "keyboard_background";
    private static final String KEY_KEYBOARD_LAYOUT = "keyboard_layout";
    private static final String KEY_DISPLAY_SYMBOLS = "display_symbols";
    private static final String KEY_KEYBOARD_SOUND = "keyboard_sound";
    private static final String KEY_KEYBOARD_VIBRATE = "keyboard_vibrate";
    private static final String KEY_RESTORED_KEYBOARD = "restored_keyboard_style";
    private static final String KEY_CONSOLE_STYLE = "console_style";
    private static final String KEY_CONSOLE_IDE_STYLE = "console_ide_style";
    private static final String KEY_SHOW_PLUGINS = "show_plugins";
    private static final String KEY_TERMINAL_TYPEFACE = "terminal_typeface";
    private static final String KEY_DOCK_ENABLED = "dock_enabled";
    private static final String KEY_SIDE_FOLDER_ENABLED = "side_folder_enabled";
    private static final String KEY_START_UP_ITEMS = "start_up_items";
    private static final String KEY_HAS_NEW_THEMES = "has_new_themes";
    private static final String KEY_NEW_THEMES = "new_themes";
    /**
     * Spared by reset() along with the prefixed families, so the count of applied themes survives
     * a return to the built-in look.
     */
    private static final String KEY_APPLIED_THEMES = "applied_themes_count";
    private static final String KEY_TUTORIAL_STEP = "tutorial_step";
    /**
     * A prefix, not a full key: getFont appends the console part to it, as in "font_result".
     */
    private static final String KEY_FONT = "font_";
    private static final String KEY_FEED_ENABLED = "feed_enabled";
    private static final String KEY_FEED_FORMAT = "feed_format";
    private static final String KEY_FEED_STYLE = "clickable_feed_style";
    private static final String KEY_NOTIFICATION_CLICK = "notification_click";
    private static final String KEY_WIDGET_ID = "widget_id";
    private static final String KEY_WINDOW_EXECUTE = "window_execute_enabled";
    private static final String KEY_WINDOW_TYPE = "window_type_enabled";
    private static final String KEY_WINDOW_TYPE_GAP = "window_type_gap";
    private static final String KEY_WINDOW_TYPE_LIST = "window_type_list";

    /**
     * Counts stored for campaigns that must not show again: more than any campaign allows.
     */
    private static final int NEVER_AGAIN = 100000;

    /**
     * Opened once in the constructor; every read and write in this class goes through it.
     */
    private final SharedPreferences prefs;
    /**
     * Never null after construction, because a null argument falls back to the context's own
     * package.
     */
    private final String packageName;

    public InternalConfigs(Context context) {
        this(context, context.getPackageName());
    }

    public InternalConfigs(Context context, String packageName) {
        // The null check runs before the file name is built, so a null package name still opens
        // the context package's own file.
        this.packageName = packageName == null ? context.getPackageName() : packageName;
        // MODE_PRIVATE keeps the file readable only by this app.
        this.prefs = context.getSharedPreferences(PREFS + this.packageName, Context.MODE_PRIVATE);
    }

    public String getPackageName() {
        return packageName;
    }

    // ------------------------------------------------------------------ plain values

    public boolean getBoolean(String key, boolean defValue) {
        // Reads any key directly, including those the named getters use. As with SharedPreferences
        // generally, a value stored under the key with another type makes the read throw
        // ClassCastException.
        return prefs.getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void set(String key, String value) {
        // A null value removes the key, so the next read returns the caller's default instead of a
        // stored null.
        if (value == null) {
            prefs.edit().remove(key).apply();
        } else {
            prefs.edit().putString(key, value).apply();
        }
    }

    public void set(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public void set(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void set(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    /**
     * Stores every value of a JSON object (as sent with a theme) under its key.
     */
    public void apply(String json) {
        // Null or empty input is ignored and the file is left as it was.
        if (json == null || json.isEmpty()) return;
        try {
            JSONObject object = new JSONObject(json);
            // Every value is put on this one editor, which is applied only after the loop.
            // Malformed JSON fails when the object is built, before any put, so nothing at all is
            // written in that case.
            SharedPreferences.Editor editor = prefs.edit();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = object.get(key);
                // The JSON value's runtime type picks the preference type. {"text_size":14} stores
                // an int that getTextSize can read, while {"text_size":14.0} parses as a Double
                // and is stored as a float, which getInt rejects with ClassCastException.
                if (value instanceof Boolean) {
                    editor.putBoolean(key, (Boolean) value);
                } else if (value instanceof Integer) {
                    editor.putInt(key, (Integer) value);
                } else if (value instanceof Long) {
                    editor.putLong(key, (Long) value);
                } else if (value instanceof Number) {
                    editor.putFloat(key, ((Number) value).floatValue());
                } else if (value == JSONObject.NULL) {
                    editor.remove(key);
                } else {
                    // Strings are stored as they are; nested objects or arrays are stored as their
                    // JSON text.
                    editor.putString(key, value.toString());
                }
            }
            editor.apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // ------------------------------------------------------------------ first time marks

    /**
     * True the first time it is asked for a key, false ever after.
     */
    public boolean isFirstTimeUsing(String key) {
        String k = FIRST_TIME_USING + key;
        // Reading and clearing happen in one call. The mark turns false at once, because apply()
        // updates the in-memory values immediately, so a second call sees false even before the
        // write reaches disk. Callers must keep the first result, since asking again can never
        // return true.
        boolean first = prefs.getBoolean(k, true);
        if (first) {
            prefs.edit().putBoolean(k, false).apply();
        }
        return first;
    }

    /**
     * True until {@link #clearFirstTimeWith(String)} is called for the key.
     */
    public boolean isFirstTimeWith(String key) {
        // Unlike isFirstTimeUsing, reading leaves the mark unchanged. Only clearFirstTimeWith
        // turns it false, and reset() keeps it.
        return prefs.getBoolean(FIRST_TIME_WITH + key, true);
    }

    public void clearFirstTimeWith(String key) {
        prefs.edit().putBoolean(FIRST_TIME_WITH + key, false).apply();
    }

    // ------------------------------------------------------------------ campaigns

    /**
     * Records that the campaign (or ad space, banner ...) under the key was shown now: its count
     * goes up by one and its last display time becomes now.
     */
    public void updateCampaignLastDisplayTime(String key) {
        // The count is read and then written back one higher, together with the current time, in a
        // single editor: a stored 2 becomes 3. After doNotShowCampaign the count keeps climbing
        // from 100000, so it stays past any maximum.
        prefs.edit()
                .putInt(CAMPAIGN_TIMES + key, getCampaignDisplayTimes(key) + 1)
                .putLong(CAMPAIGN_LAST + key, System.currentTimeMillis())
                .apply();
    }

    public int getCampaignDisplayTimes(String key) {
        // 0 when nothing has been recorded for the key.
        return prefs.getInt(CAMPAIGN_TIMES + key, 0);
    }

    /**
     * When the campaign was shown last, in milliseconds; 0 when never.
     */
    public long getCampaignLastDisplayTime(String key) {
        return getCampaignLastDisplayTime(key, 0L);
    }

    public long getCampaignLastDisplayTime(String key, long defValue) {
        // Returns defValue when no display has ever been recorded for the key.
        return prefs.getLong(CAMPAIGN_LAST + key, defValue);
    }

    /**
     * The campaign is never shown again: its count goes past any maximum.
     */
    public void doNotShowCampaign(String key) {
        // Only the counter is overwritten; the last display time keeps its old value.
        prefs.edit().putInt(CAMPAIGN_TIMES + key, NEVER_AGAIN).apply();
    }

    /**
     * Sets when the thing under the key was shown last (0 for never).
     */
    public void updateDisplayedTime(String key, long time) {
        // Stored under its own prefix, apart from the campaign's last display time, so setting one
        // does not move the other.
        prefs.edit().putLong(DISPLAYED_TIME + key, time).apply();
    }

    public long getDisplayedTime(String key) {
        // 0 when never set, the same value the setter uses for never.
        return prefs.getLong(DISPLAYED_TIME + key, 0L);
    }

    // ------------------------------------------------------------------ text

    public int getTextColor(ITextureAris.ColorType type, int defColor) {
        // The key uses the enum constant's name, so renaming a ColorType constant loses the colors
        // stored under its old name.
        return prefs.getInt(TEXT_COLOR + type.name(), defColor);
    }

    public void setTextColor(ITextureAris.ColorType type, int color) {
        prefs.edit().putInt(TEXT_COLOR + type.name(), color).apply();
    }

    /**
     * The base text color.
     */
    public int getTextColor(int defColor) {
        // The same entry as getTextColor(ColorType.BASE, defColor), stored under
        // "text_color_BASE".
        return getTextColor(ITextureAris.ColorType.BASE, defColor);
    }

    public void setTextColor(int color) {
        setTextColor(ITextureAris.ColorType.BASE, color);
    }

    public int getTextSize(int defSize) {
        return prefs.getInt(KEY_TEXT_SIZE, defSize);
    }

    public void setTextSize(int size) {
        prefs.edit().putInt(KEY_TEXT_SIZE, size).apply();
    }

    /**
     * The font file (without ".ttf") for a part of the console, such as "result".
     */
    public String getFont(String part) {
        // Every part without an entry of its own gets "ubuntu".
        return prefs.getString(KEY_FONT + part, "ubuntu");
    }

    public void setFont(String part, String font) {
        prefs.edit().putString(KEY_FONT + part, font).apply();
    }

    /**
     * The typeface file of the terminal, in the assets.
     */
    public String getTerminalTypeface(String defValue) {
        return prefs.getString(KEY_TERMINAL_TYPEFACE, defValue);
    }

    public String getTerminalTypeface() {
        // Unlike getFont's default, this default includes the ".ttf" extension.
        return getTerminalTypeface("ubuntu.ttf");
    }

    public void setTerminalTypeface(String typeface) {
        prefs.edit().putString(KEY_TERMINAL_TYPEFACE, typeface).apply();
    }

    /**
     * What the console types when it starts. "//" is a line break, $t the time and $v the
     * version.
     */
    public String getInitText() {
        // The default uses both placeholders and two "//" breaks, so it types out as three lines.
        return prefs.getString(KEY_INIT_TEXT, "Welcome to Aris//Version $v//Time $t");
    }

    public void setInitText(String text) {
        prefs.edit().putString(KEY_INIT_TEXT, text).apply();
    }

    /**
     * The prompt before an echoed command (placeholders $t and $T).
     */
    public String getConsoleOutput() {
        return prefs.getString(KEY_CONSOLE_OUTPUT, "[$t] ");
    }

    public void setConsoleOutput(String output) {
        prefs.edit().putString(KEY_CONSOLE_OUTPUT, output).apply();
    }

    /**
     * How an entered command is echoed (placeholders $s, $t, $T, $p, $n and $c); empty turns the
     * echo off.
     */
    public String getExecutingString() {
        return prefs.getString(KEY_EXECUTING_STRING, "$n");
    }

    public void setExecutingString(String s) {
        prefs.edit().putString(KEY_EXECUTING_STRING, s).apply();
    }

    public boolean isAutoInputEnabled() {
        return prefs.getBoolean(KEY_AUTO_INPUT_ENABLED, false);
    }

    public void setAutoInputEnabled(boolean enabled) {
        prefs.edit().putBoolean(KEY_AUTO_INPUT_ENABLED, enabled).apply();
    }

    /**
     * Lines typed out one by one, one per search, while auto input is on.
     */
    public String getAutoInputString() {
        return prefs.getString(KEY_AUTO_INPUT_STRING, "");
    }

    public void setAutoInputString(String s) {
        prefs.edit().putString(KEY_AUTO_INPUT_STRING, s).apply();
    }

    public String getUserName() {
        return prefs.getString(KEY_USER_NAME, "root");
    }

    public void setUserName(String name) {
        prefs.edit().putString(KEY_USER_NAME, name).apply();
    }

    public boolean isCursorEnabled() {
        return prefs.getBoolean(KEY_CURSOR_ENABLED, true);
    }

    public void setCursorEnabled(boolean enabled) {
        prefs.edit().putBoolean(KEY_CURSOR_ENABLED, enabled).apply();
    }

    public boolean showKeyboardOnResume() {
        return prefs.getBoolean(KEY_KEYBOARD_ON_RESUME, true);
    }

    public void setShowKeyboardOnResume(boolean show) {
        prefs.edit().putBoolean(KEY_KEYBOARD_ON_RESUME, show).apply();
    }

    public void setDisplayAppInstallInfo(boolean display) {
        prefs.edit().putBoolean(KEY_APP_INSTALL_INFO, display).apply();
    }

    public boolean isDisplayAppInstallInfo() {
        return prefs.getBoolean(KEY_APP_INSTALL_INFO, true);
    }

    // ------------------------------------------------------------------ lock

    /**
     * The console password; empty when none is set.
     */
    public String getPwd() {
        // With this default, an unset password and a stored empty one read the same.
        return prefs.getString(KEY_PWD, "");
    }

    public void setPwd(String pwd) {
        // Passing null to putString removes the key, so getPwd then returns the empty default
        // again.
        prefs.edit().putString(KEY_PWD, pwd).apply();
    }

    /**
     * Locking when the screen goes off: 0 never, 1 lock, 2 lock with the screen lock pipe.
     */
    public int getLockWhenOff() {
        // The setter stores any int, so values outside 0 to 2 come back exactly as they were
        // stored.
        return prefs.getInt(KEY_LOCK_WHEN_OFF, 0);
    }

    public void setLockWhenOff(int lock) {
        prefs.edit().putInt(KEY_LOCK_WHEN_OFF, lock).apply();
    }

    // ------------------------------------------------------------------ pipes

    public boolean isContactsEnabled() {
        return prefs.getBoolean(KEY_CONTACTS_ENABLED, true);
    }

    public void setContactsEnabled(boolean enabled) {
        prefs.edit().putBoolean(KEY_CONTACTS_ENABLED, enabled).apply();
    }

    /**
     * Pipe ids shown while nothing is typed, separated by commas; empty for the launcher's own.
     */
    public String getStartUpItems() {
        return prefs.getString(KEY_START_UP_ITEMS, "");
    }

    public void setStartUpItems(String items) {
        // Null is stored as empty, so a value written through this setter never reads back as
        // null.
        prefs.edit().putString(KEY_START_UP_ITEMS, items == null ? "" : items).apply();
    }

    // ------------------------------------------------------------------ keyboard

    /**
     * 0 the launcher's keyboard, 1 the system input method.
     */
    public int getInputMethod(int defValue) {
        return prefs.getInt(KEY_INPUT_METHOD, defValue);
    }

    public int getInputMethod() {
        // With no argument the default is 0, the launcher's own keyboard.
        return getInputMethod(0);
    }

    public void setInputMethod(int method) {
        prefs.edit().putInt(KEY_INPUT_METHOD, method).apply();
    }

    public int getKeyboardStyle(int defValue) {
        return prefs.getInt(KEY_KEYBOARD_STYLE, defValue);
    }

    public int getKeyboardStyle() {
        return getKeyboardStyle(0);
    }

    public void setKeyboardStyle(int style) {
        prefs.edit().putInt(KEY_KEYBOARD_STYLE, style).apply();
    }

    public int getKeyboardTextColor(int defValue) {
        return prefs.getInt(KEY_KEYBOARD_TEXT_COLOR, defValue);
    }

    public int getKeyboardTextColor() {
        return getKeyboardTextColor(Color.WHITE);
    }

    public void setKeyboardTextColor(int color) {
        prefs.edit().putInt(KEY_KEYBOARD_TEXT_COLOR, color).apply();
    }

    public int getKeyboardButtonColor(int defValue) {
        return prefs.getInt(KEY_KEYBOARD_BUTTON_COLOR, defValue);
    }

    public int getKeyboardButtonColor() {
        // The default is the opaque grey 0xFF555555, because parseColor gives a six-digit code
        // full alpha.
        return getKeyboardButtonColor(Color.parseColor("#555555"));
    }

    public void setKeyboardButtonColor(int color) {
        prefs.edit().putInt(KEY_KEYBOARD_BUTTON_COLOR, color).apply();
    }

    public int getKeyboardBackground(int defValue) {
        return prefs.getInt(KEY_KEYBOARD_BACKGROUND, defValue);
    }

    public int getKeyboardBackground() {
        // Color.TRANSPARENT is 0, so an unset background reads as fully transparent.
        return getKeyboardBackground(Color.TRANSPARENT);
    }

    public void setKeyboardBackground(int color) {
        prefs.edit().putInt(KEY_KEYBOARD_BACKGROUND, color).apply();
    }

    /**
     * The keyboard's layout (its height setting).
     */
    public int getKeyboardLayout(int defValue) {
        return prefs.getInt(KEY_KEYBOARD_LAYOUT, defValue);
    }

    public int getKeyboardLayout() {
        return getKeyboardLayout(0);
    }

    public void setKeyboardLayout(int layout) {
        prefs.edit().putInt(KEY_KEYBOARD_LAYOUT, layout).apply();
    }

    public boolean isDisplaySymbols() {
        return prefs.getBoolean(KEY_DISPLAY_SYMBOLS, false);
    }

    public void setDisplaySymbols(boolean display) {
        prefs.edit().putBoolean(KEY_DISPLAY_SYMBOLS, display).apply();
    }

    public boolean isKeyboardSoundEnabled() {
        return prefs.getBoolean(KEY_KEYBOARD_SOUND, true);
    }

    public void setKeyboardSoundEnabled(boolean enabled) {
        prefs.edit().putBoolean(KEY_KEYBOARD_SOUND, enabled).apply();
    }

    /**
     * Vibration on key press, in milliseconds; 0 for none.
     */
    public int getKeyboardVibrate() {
        // With the default of 0 there is no vibration until a duration is set.
        return prefs.getInt(KEY_KEYBOARD_VIBRATE, 0);
    }

    public void setKeyboardVibrate(int millis) {
        prefs.edit().putInt(KEY_KEYBOARD_VIBRATE, millis).apply();
    }

    /**
     * The keyboard's current look as JSON (displaySymbols, keyboardStyle, keyboardTextColor,
     * keyboardBackground, height, keyboardButtonColor).
     */
    public String getCurrentKeyboardStyle() {
        // Built fresh from the six stored values. With nothing stored it gives displaySymbols
        // false, keyboardStyle 0, keyboardTextColor -1 (white), keyboardBackground 0, height 0 and
        // keyboardButtonColor -11184811 (0xFF555555).
        return keyboardStyleJson(isDisplaySymbols(), getKeyboardStyle(), getKeyboardTextColor(),
                getKeyboardBackground(), getKeyboardLayout(), getKeyboardButtonColor());
    }

    /**
     * The keyboard look saved by {@link #applyTheme()}, as JSON like
     * {@link #getCurrentKeyboardStyle()}; the current look when none was saved.
     */
    public String getRestoredKeyboardStyle() {
        // The fallback JSON is built on every call, even when a saved value exists, because it is
        // evaluated as an argument before the lookup.
        return prefs.getString(KEY_RESTORED_KEYBOARD, getCurrentKeyboardStyle());
    }

    /**
     * Puts the keyboard look saved by {@link #applyTheme()} back.
     */
    public void restoreKeyboardStyle() {
        String saved = prefs.getString(KEY_RESTORED_KEYBOARD, null);
        // Does nothing until applyTheme has saved a look at least once.
        if (saved == null) return;
        try {
            // A field missing from the JSON falls back to the value now stored. The layout is read
            // from the JSON name "height", matching keyboardStyleJson.
            JSONObject json = new JSONObject(saved);
            // Each setter applies its own edit, so restoring makes six separate writes rather than
            // one.
            setDisplaySymbols(json.optBoolean("displaySymbols", isDisplaySymbols()));
            setKeyboardStyle(json.optInt("keyboardStyle", getKeyboardStyle()));
            setKeyboardTextColor(json.optInt("keyboardTextColor", getKeyboardTextColor()));
            setKeyboardBackground(json.optInt("keyboardBackground", getKeyboardBackground()));
            setKeyboardLayout(json.optInt("height", getKeyboardLayout()));
            setKeyboardButtonColor(json.optInt("keyboardButtonColor", getKeyboardButtonColor()));
        } catch (JSONException e) {
            // Broken saved JSON is only logged, and the current keyboard look stays as it was.
            e.printStackTrace();
        }
    }

    /**
     * A theme is about to be applied: the current keyboard look is saved so that it can be put
     * back, and the count of applied themes goes up.
     */
    public void applyTheme() {
        // The snapshot is taken from the values stored at this moment, so this must run before the
        // theme writes its own settings. Calling it twice overwrites the saved look with whatever
        // is current at the second call.
        prefs.edit()
                .putString(KEY_RESTORED_KEYBOARD, getCurrentKeyboardStyle())
                .putInt(KEY_APPLIED_THEMES, getAppliedThemesCount() + 1)
                .apply();
    }

    /**
     * Back to the built-in look: every setting is removed; the first-time marks, the campaign
     * counters and the count of applied themes stay.
     */
    public void reset() {
        // Removals are queued on one editor and take effect together at apply(), after the loop
        // over the key set has finished.
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : prefs.getAll().keySet()) {
            // Any key with a kept prefix survives, even one written through set(key, ...):
            // "campaign_times_banner" stays, while "text_color_BASE" and "font_result" go. The
            // saved keyboard look is removed too, so restoreKeyboardStyle does nothing after a
            // reset until applyTheme runs again.
            if (key.startsWith(FIRST_TIME_USING) || key.startsWith(FIRST_TIME_WITH)
                    || key.startsWith(CAMPAIGN_TIMES) || key.startsWith(CAMPAIGN_LAST)
                    || key.startsWith(DISPLAYED_TIME) || key.equals(KEY_APPLIED_THEMES)) {
                continue;
            }
            editor.remove(key);
        }
        editor.apply();
    }

    public int getAppliedThemesCount() {
        return prefs.getInt(KEY_APPLIED_THEMES, 0);
    }

    private static String keyboardStyleJson(boolean displaySymbols, int style, int textColor,
                                            int background, int layout, int buttonColor) {
        // The field names here must match those restoreKeyboardStyle reads. Every name is a
        // non-null literal, so the catch exists only to handle the checked exception.
        JSONObject json = new JSONObject();
        try {
            json.put("displaySymbols", displaySymbols);
            json.put("keyboardStyle", style);
            json.put("keyboardTextColor", textColor);
            json.put("keyboardBackground", background);
            json.put("height", layout);
            json.put("keyboardButtonColor", buttonColor);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    // ------------------------------------------------------------------ console look

    /**
     * 0 the plain dock panel, 1 the terminal-window panel.
     */
    public int getConsoleStyle() {
        return prefs.getInt(KEY_CONSOLE_STYLE, 0);
    }

    public void setConsoleStyle(int style) {
        prefs.edit().putInt(KEY_CONSOLE_STYLE, style).apply();
    }

    public int getConsoleIdeStyle() {
        return prefs.getInt(KEY_CONSOLE_IDE_STYLE, 0);
    }

    public void setConsoleIdeStyle(int style) {
        prefs.edit().putInt(KEY_CONSOLE_IDE_STYLE, style).apply();
    }

    public boolean showPlugins() {
        return prefs.getBoolean(KEY_SHOW_PLUGINS, true);
    }

    public void setShowPlugins(boolean show) {
        prefs.edit().putBoolean(KEY_SHOW_PLUGINS, show).apply();
    }

    public boolean isDockEnabled() {
        return prefs.getBoolean(KEY_DOCK_ENABLED, true);
    }

    public void setDockEnabled(boolean enabled) {
        prefs.edit().putBoolean(KEY_DOCK_ENABLED, enabled).apply();
    }

    public boolean isSideFolderEnabled() {
        return prefs.getBoolean(KEY_SIDE_FOLDER_ENABLED, false);
    }

    public void setSideFolderEnabled(boolean enabled) {
        prefs.edit().putBoolean(KEY_SIDE_FOLDER_ENABLED, enabled).apply();
    }

    /**
     * The widget shown in the widget area; 0 for the launcher's own.
     */
    public int getWidgetId() {
        return prefs.getInt(KEY_WIDGET_ID, 0);
    }

    public void setWidgetId(int id) {
        prefs.edit().putInt(KEY_WIDGET_ID, id).apply();
    }

    // ------------------------------------------------------------------ feed

    public boolean isFeedEnabled() {
        return prefs.getBoolean(KEY_FEED_ENABLED, false);
    }

    public void setFeedEnabled(boolean enabled) {
        prefs.edit().putBoolean(KEY_FEED_ENABLED, enabled).apply();
    }

    /**
     * How notifications are written in the feed ($n name, $t title, $c content).
     */
    public String getFeedFormat() {
        return prefs.getString(KEY_FEED_FORMAT, "$n: $t $c");
    }

    public void setFeedFormat(String format) {
        prefs.edit().putString(KEY_FEED_FORMAT, format).apply();
    }

    public int getClickableFeedStyle() {
        return prefs.getInt(KEY_FEED_STYLE, 0);
    }

    public void setClickableFeedStyle(int style) {
        prefs.edit().putInt(KEY_FEED_STYLE, style).apply();
    }

    public boolean isNotificationClickSupported() {
        return prefs.getBoolean(KEY_NOTIFICATION_CLICK, true);
    }

    public void setNotificationClickSupported(boolean supported) {
        prefs.edit().putBoolean(KEY_NOTIFICATION_CLICK, supported).apply();
    }

    // ------------------------------------------------------------------ pop-up windows

    public boolean getWindowExecuteEnabled() {
        return prefs.getBoolean(KEY_WINDOW_EXECUTE, true);
    }

    public void setWindowExecuteEnabled(boolean enabled) {
        prefs.edit().putBoolean(KEY_WINDOW_EXECUTE, enabled).apply();
    }

    public boolean getWindowTypeEnabled() {
        return prefs.getBoolean(KEY_WINDOW_TYPE, false);
    }

    public void setWindowTypeEnabled(boolean enabled) {
        prefs.edit().putBoolean(KEY_WINDOW_TYPE, enabled).apply();
    }

    /**
     * A window pops up every this many commands.
     */
    public int getWindowTypeGap() {
        return prefs.getInt(KEY_WINDOW_TYPE_GAP, 5);
    }

    public void setWindowTypeGap(int gap) {
        prefs.edit().putInt(KEY_WINDOW_TYPE_GAP, gap).apply();
    }

    /**
     * The windows to pop up, separated by ';'.
     */
    public String getWindowTypeList() {
        return prefs.getString(KEY_WINDOW_TYPE_LIST, "");
    }

    public void addWindowTypeList(String key) {
        // Each entry keeps a trailing ';': "" becomes "clock;", then "clock;weather;". A key
        // already present is found by splitting on ';' and comparing each item, and is then not
        // added again.
        String list = getWindowTypeList();
        for (String item : list.split(";")) {
            if (item.equals(key)) return;
        }
        prefs.edit().putString(KEY_WINDOW_TYPE_LIST, list + key + ";").apply();
    }

    // ------------------------------------------------------------------ themes and tutorial

    public boolean hasNewThemes() {
        return prefs.getBoolean(KEY_HAS_NEW_THEMES, false);
    }

    public void setHasNewThemes(boolean has) {
        prefs.edit().putBoolean(KEY_HAS_NEW_THEMES, has).apply();
    }

    /**
     * Adds theme names (separated by ';') to the new themes not yet seen.
     */
    public void addNewThemes(String themes) {
        // Plain concatenation with no separator or duplicate check, so callers supply the ';'
        // themselves: "a;" then "b;" gives "a;b;".
        prefs.edit().putString(KEY_NEW_THEMES, getNewThemes() + themes).apply();
    }

    public String getNewThemes() {
        return prefs.getString(KEY_NEW_THEMES, "");
    }

    /**
     * The step of the first-run tutorial the user is at.
     */
    public int tutorialStep() {
        return prefs.getInt(KEY_TUTORIAL_STEP, 0);
    }

    /**
     * Moves the tutorial to its next step and returns that step.
     */
    public int nextTutorialStep() {
        // From an unset step of 0, the first call stores and returns 1.
        int step = tutorialStep() + 1;
        prefs.edit().putInt(KEY_TUTORIAL_STEP, step).apply();
        return step;
    }
}
