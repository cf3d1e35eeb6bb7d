/*
 * Collects the resource ids of the com.ss.a2is.aron package into static fields, one nested class
 * per resource type, each mirroring an inner class of its R. The fields keep the R names
 * unchanged, so renaming or removing a resource means changing the matching line here too, or this
 * file no longer compiles. Each nested class reads its ids when it is first used and holds nothing
 * else.
 */
package com.ss.arison;

/**
 * Resource ids of the launcher, grouped by resource type.
 * Each field takes its value from the app's generated R, so the ids are those aapt assigned.
 */
public final class AppResources {
    /**
     * Only a namespace; the private constructor prevents instances, as it does in every nested
     * class below.
     */
    private AppResources() {
    }

    /** Booleans. */
    public static final class BoolRes {
        private BoolRes() {
        }

        /**
         * A bool resource can take different values under different configuration qualifiers, so
         * read it at run time with getResources().getBoolean instead of keeping the result across
         * configuration changes.
         */
        public static final int landscape = com.ss.a2is.aron.R.bool.landscape;
    }

    /** Colours. */
    public static final class ColorRes {
        private ColorRes() {
        }

        /**
         * These are colour ids, not colour values; resolve them with Resources.getColor or
         * ContextCompat.getColor before drawing.
         */
        public static final int background = com.ss.a2is.aron.R.color.background;
        public static final int terminal_bar_color = com.ss.a2is.aron.R.color.terminal_bar_color;
        public static final int terminal_console_color = com.ss.a2is.aron.R.color.terminal_console_color;
        public static final int window_base_color = com.ss.a2is.aron.R.color.window_base_color;
    }

    /** Drawables. */
    public static final class DrawableRes {
        private DrawableRes() {
        }

        /**
         * Drawable ids for setImageResource, getDrawable or a compound drawable; they are not
         * drawables themselves.
         */
        public static final int ic_close_large = com.ss.a2is.aron.R.drawable.ic_close_large;
        public static final int ic_p_add = com.ss.a2is.aron.R.drawable.ic_p_add;
        public static final int ic_p_app_drawer2 = com.ss.a2is.aron.R.drawable.ic_p_app_drawer2;
        public static final int ic_p_folder = com.ss.a2is.aron.R.drawable.ic_p_folder;
        public static final int ic_p_info = com.ss.a2is.aron.R.drawable.ic_p_info;
        public static final int ic_p_keyboard = com.ss.a2is.aron.R.drawable.ic_p_keyboard;
        public static final int ic_p_wallpaper = com.ss.a2is.aron.R.drawable.ic_p_wallpaper;
        public static final int ic_uninstall = com.ss.a2is.aron.R.drawable.ic_uninstall;
    }

    /** View and menu item ids. */
    public static final class IdRes {
        private IdRes() {
        }

        /**
         * View and menu item ids share one namespace across all layouts, so the same id can appear
         * in several layouts. findViewById returns the first match under the root it is called on,
         * or null when that root has no view with the id.
         */
        public static final int bar = com.ss.a2is.aron.R.id.bar;
        public static final int barGroup = com.ss.a2is.aron.R.id.barGroup;
        public static final int batteryLabel = com.ss.a2is.aron.R.id.batteryLabel;
        public static final int batteryProgressView = com.ss.a2is.aron.R.id.batteryProgressView;
        public static final int batteryTextTv = com.ss.a2is.aron.R.id.batteryTextTv;
        public static final int batteryTv = com.ss.a2is.aron.R.id.batteryTv;
        public static final int batteryView = com.ss.a2is.aron.R.id.batteryView;
        public static final int battery_percent_tv = com.ss.a2is.aron.R.id.battery_percent_tv;
        public static final int battery_progressview = com.ss.a2is.aron.R.id.battery_progressview;
        public static final int bp_results = com.ss.a2is.aron.R.id.bp_results;
        public static final int btn_apply = com.ss.a2is.aron.R.id.btn_apply;
        public static final int btn_back_to_dock = com.ss.a2is.aron.R.id.btn_back_to_dock;
        public static final int btn_close = com.ss.a2is.aron.R.id.btn_close;
        public static final int btn_config = com.ss.a2is.aron.R.id.btn_config;
        public static final int btn_go_premium = com.ss.a2is.aron.R.id.btn_go_premium;
        public static final int btn_keep = com.ss.a2is.aron.R.id.btn_keep;
        public static final int btn_more = com.ss.a2is.aron.R.id.btn_more;
        public static final int btn_negative = com.ss.a2is.aron.R.id.btn_negative;
        public static final int btn_no = com.ss.a2is.aron.R.id.btn_no;
        public static final int btn_positive = com.ss.a2is.aron.R.id.btn_positive;
        public static final int btn_yes = com.ss.a2is.aron.R.id.btn_yes;
        public static final int clock_spin = com.ss.a2is.aron.R.id.clock_spin;
        public static final int console = com.ss.a2is.aron.R.id.console;
        public static final int console_container = com.ss.a2is.aron.R.id.console_container;
        public static final int container = com.ss.a2is.aron.R.id.container;
        public static final int content = com.ss.a2is.aron.R.id.content;
        public static final int dateDayTv = com.ss.a2is.aron.R.id.dateDayTv;
        public static final int dateMonthTv = com.ss.a2is.aron.R.id.dateMonthTv;
        public static final int dateProgressView = com.ss.a2is.aron.R.id.dateProgressView;
        public static final int dayTv = com.ss.a2is.aron.R.id.dayTv;
        public static final int dialog_bar = com.ss.a2is.aron.R.id.dialog_bar;
        public static final int dialog_hint_icon = com.ss.a2is.aron.R.id.dialog_hint_icon;
        public static final int dialog_hint_text = com.ss.a2is.aron.R.id.dialog_hint_text;
        public static final int dialog_image = com.ss.a2is.aron.R.id.dialog_image;
        public static final int dialog_message = com.ss.a2is.aron.R.id.dialog_message;
        public static final int dialog_title = com.ss.a2is.aron.R.id.dialog_title;
        public static final int dockView = com.ss.a2is.aron.R.id.dockView;
        public static final int drop_here_to_add_view = com.ss.a2is.aron.R.id.drop_here_to_add_view;
        public static final int feed_btn_close = com.ss.a2is.aron.R.id.feed_btn_close;
        public static final int feed_content_content = com.ss.a2is.aron.R.id.feed_content_content;
        public static final int feed_content_lyt = com.ss.a2is.aron.R.id.feed_content_lyt;
        public static final int feed_content_title = com.ss.a2is.aron.R.id.feed_content_title;
        public static final int feed_icon = com.ss.a2is.aron.R.id.feed_icon;
        public static final int feed_reply = com.ss.a2is.aron.R.id.feed_reply;
        public static final int feed_root = com.ss.a2is.aron.R.id.feed_root;
        public static final int feed_time = com.ss.a2is.aron.R.id.feed_time;
        public static final int feed_title = com.ss.a2is.aron.R.id.feed_title;
        public static final int folder_icon = com.ss.a2is.aron.R.id.folder_icon;
        public static final int grid = com.ss.a2is.aron.R.id.grid;
        public static final int group_vertical_lines = com.ss.a2is.aron.R.id.group_vertical_lines;
        public static final int home_dock = com.ss.a2is.aron.R.id.home_dock;
        public static final int home_keyboard = com.ss.a2is.aron.R.id.home_keyboard;
        public static final int hour = com.ss.a2is.aron.R.id.hour;
        public static final int hourLabel = com.ss.a2is.aron.R.id.hourLabel;
        public static final int ic_applied = com.ss.a2is.aron.R.id.ic_applied;
        public static final int image_map = com.ss.a2is.aron.R.id.image_map;
        /**
         * Like every id here, this is only a key; whether a layout declares it can only be checked
         * by inflating that layout.
         */
        public static final int indicator = com.ss.a2is.aron.R.id.indicator;
        public static final int infoTv = com.ss.a2is.aron.R.id.infoTv;
        public static final int inputAnchor = com.ss.a2is.aron.R.id.inputAnchor;
        public static final int inputDisplay = com.ss.a2is.aron.R.id.inputDisplay;
        public static final int inputDisplayArea = com.ss.a2is.aron.R.id.inputDisplayArea;
        public static final int inputDisplayHint = com.ss.a2is.aron.R.id.inputDisplayHint;
        public static final int layer_locked = com.ss.a2is.aron.R.id.layer_locked;
        public static final int layout_grant_permission = com.ss.a2is.aron.R.id.layout_grant_permission;
        public static final int lineChartView = com.ss.a2is.aron.R.id.lineChartView;
        public static final int loading_view = com.ss.a2is.aron.R.id.loading_view;
        public static final int lock_terminal_console = com.ss.a2is.aron.R.id.lock_terminal_console;
        public static final int lock_view = com.ss.a2is.aron.R.id.lock_view;
        public static final int map = com.ss.a2is.aron.R.id.map;
        public static final int memoryLabel = com.ss.a2is.aron.R.id.memoryLabel;
        public static final int memoryProgressRoundView = com.ss.a2is.aron.R.id.memoryProgressRoundView;
        public static final int memoryProgressView = com.ss.a2is.aron.R.id.memoryProgressView;
        public static final int memoryTextTv = com.ss.a2is.aron.R.id.memoryTextTv;
        public static final int memoryTv = com.ss.a2is.aron.R.id.memoryTv;
        public static final int memoryView = com.ss.a2is.aron.R.id.memoryView;
        public static final int memory_percent_tv = com.ss.a2is.aron.R.id.memory_percent_tv;
        public static final int memory_progressview = com.ss.a2is.aron.R.id.memory_progressview;
        public static final int minLabel = com.ss.a2is.aron.R.id.minLabel;
        public static final int minute = com.ss.a2is.aron.R.id.minute;
        public static final int new_window_place_holder = com.ss.a2is.aron.R.id.new_window_place_holder;
        public static final int painting_battery_bottom = com.ss.a2is.aron.R.id.painting_battery_bottom;
        public static final int painting_battery_left = com.ss.a2is.aron.R.id.painting_battery_left;
        public static final int painting_battery_right = com.ss.a2is.aron.R.id.painting_battery_right;
        public static final int painting_storage_left = com.ss.a2is.aron.R.id.painting_storage_left;
        public static final int painting_storage_right = com.ss.a2is.aron.R.id.painting_storage_right;
        public static final int plugins = com.ss.a2is.aron.R.id.plugins;
        public static final int preview_image = com.ss.a2is.aron.R.id.preview_image;
        public static final int progressLineView = com.ss.a2is.aron.R.id.progressLineView;
        public static final int progress_battery_percent = com.ss.a2is.aron.R.id.progress_battery_percent;
        public static final int progress_group = com.ss.a2is.aron.R.id.progress_group;
        public static final int progress_ram_percent = com.ss.a2is.aron.R.id.progress_ram_percent;
        public static final int progress_storage_percent = com.ss.a2is.aron.R.id.progress_storage_percent;
        public static final int progress_view = com.ss.a2is.aron.R.id.progress_view;
        public static final int radarView = com.ss.a2is.aron.R.id.radarView;
        public static final int recyclerView = com.ss.a2is.aron.R.id.recyclerView;
        public static final int remove = com.ss.a2is.aron.R.id.remove;
        public static final int ring1 = com.ss.a2is.aron.R.id.ring1;
        public static final int ring2 = com.ss.a2is.aron.R.id.ring2;
        public static final int ring3 = com.ss.a2is.aron.R.id.ring3;
        public static final int ring_view_group = com.ss.a2is.aron.R.id.ring_view_group;
        public static final int root = com.ss.a2is.aron.R.id.root;
        public static final int secLabel = com.ss.a2is.aron.R.id.secLabel;
        public static final int second = com.ss.a2is.aron.R.id.second;
        public static final int secondTv = com.ss.a2is.aron.R.id.secondTv;
        public static final int status_line = com.ss.a2is.aron.R.id.status_line;
        public static final int storageProgressView = com.ss.a2is.aron.R.id.storageProgressView;
        public static final int storageTextTv = com.ss.a2is.aron.R.id.storageTextTv;
        public static final int storageTv = com.ss.a2is.aron.R.id.storageTv;
        public static final int storageView = com.ss.a2is.aron.R.id.storageView;
        public static final int terminal_console = com.ss.a2is.aron.R.id.terminal_console;
        public static final int text = com.ss.a2is.aron.R.id.text;
        public static final int text1 = com.ss.a2is.aron.R.id.text1;
        public static final int text2 = com.ss.a2is.aron.R.id.text2;
        public static final int text3 = com.ss.a2is.aron.R.id.text3;
        public static final int textView = com.ss.a2is.aron.R.id.textView;
        public static final int text_area = com.ss.a2is.aron.R.id.text_area;
        public static final int text_battery = com.ss.a2is.aron.R.id.text_battery;
        public static final int text_date = com.ss.a2is.aron.R.id.text_date;
        public static final int text_memory = com.ss.a2is.aron.R.id.text_memory;
        public static final int text_storage = com.ss.a2is.aron.R.id.text_storage;
        public static final int text_time = com.ss.a2is.aron.R.id.text_time;
        public static final int text_weekday = com.ss.a2is.aron.R.id.text_weekday;
        public static final int theme_preview = com.ss.a2is.aron.R.id.theme_preview;
        public static final int theme_preview_container = com.ss.a2is.aron.R.id.theme_preview_container;
        public static final int timeTv = com.ss.a2is.aron.R.id.timeTv;
        public static final int title = com.ss.a2is.aron.R.id.title;
        public static final int title_bar = com.ss.a2is.aron.R.id.title_bar;
        public static final int touchView = com.ss.a2is.aron.R.id.touchView;
        public static final int tv_battery = com.ss.a2is.aron.R.id.tv_battery;
        public static final int tv_battery_percent = com.ss.a2is.aron.R.id.tv_battery_percent;
        public static final int tv_latlng = com.ss.a2is.aron.R.id.tv_latlng;
        public static final int tv_loading = com.ss.a2is.aron.R.id.tv_loading;
        public static final int tv_memory_usage = com.ss.a2is.aron.R.id.tv_memory_usage;
        public static final int tv_ram = com.ss.a2is.aron.R.id.tv_ram;
        public static final int tv_ram_percent = com.ss.a2is.aron.R.id.tv_ram_percent;
        public static final int tv_storage = com.ss.a2is.aron.R.id.tv_storage;
        public static final int tv_storage_percent = com.ss.a2is.aron.R.id.tv_storage_percent;
        public static final int tv_time = com.ss.a2is.aron.R.id.tv_time;
        public static final int view_lock_area = com.ss.a2is.aron.R.id.view_lock_area;
        public static final int weekTv = com.ss.a2is.aron.R.id.weekTv;
        public static final int widgetLayout = com.ss.a2is.aron.R.id.widgetLayout;
        public static final int window_title = com.ss.a2is.aron.R.id.window_title;
        /**
         * The last id of the group. New ids declared in layouts appear in R automatically, but
         * they only show up here once a line is added.
         */
        public static final int window_title_icon = com.ss.a2is.aron.R.id.window_title_icon;
    }

    /** Integers. */
    public static final class IntegerIds {
        private IntegerIds() {
        }

        /**
         * These fields are integer resource ids; read the numbers themselves with
         * getResources().getInteger, since the field is the id, not the value.
         */
        public static final int slot1_default_id = com.ss.a2is.aron.R.integer.slot1_default_id;
        public static final int slot2_default_id = com.ss.a2is.aron.R.integer.slot2_default_id;
    }

    /** Layouts. */
    public static final class LayoutRes {
        private LayoutRes() {
        }

        /**
         * Layout ids for LayoutInflater.inflate or setContentView. Inflating with a parent and
         * attachToRoot false keeps the root's layout params without adding the view.
         */
        public static final int activity_set_home_hint = com.ss.a2is.aron.R.layout.activity_set_home_hint;
        public static final int activity_set_home_hint2 = com.ss.a2is.aron.R.layout.activity_set_home_hint2;
        public static final int dialog_free_unlocked = com.ss.a2is.aron.R.layout.dialog_free_unlocked;
        public static final int dialog_select_plugin = com.ss.a2is.aron.R.layout.dialog_select_plugin;
        public static final int dialog_set_default_home = com.ss.a2is.aron.R.layout.dialog_set_default_home;
        public static final int dialog_set_default_home_free_unlock = com.ss.a2is.aron.R.layout.dialog_set_default_home_free_unlock;
        public static final int item_folder_in_dock = com.ss.a2is.aron.R.layout.item_folder_in_dock;
        public static final int item_plugin_preview = com.ss.a2is.aron.R.layout.item_plugin_preview;
        public static final int item_type_container_ah_due = com.ss.a2is.aron.R.layout.item_type_container_ah_due;
        public static final int item_type_dialog = com.ss.a2is.aron.R.layout.item_type_dialog;
        public static final int item_type_feed_line = com.ss.a2is.aron.R.layout.item_type_feed_line;
        public static final int item_type_feed_none = com.ss.a2is.aron.R.layout.item_type_feed_none;
        public static final int item_type_text = com.ss.a2is.aron.R.layout.item_type_text;
        public static final int layout_add_new_window_tutorial = com.ss.a2is.aron.R.layout.layout_add_new_window_tutorial;
        public static final int layout_feed_content_text = com.ss.a2is.aron.R.layout.layout_feed_content_text;
        public static final int layout_feed_view_line = com.ss.a2is.aron.R.layout.layout_feed_view_line;
        public static final int layout_guide_add_folder = com.ss.a2is.aron.R.layout.layout_guide_add_folder;
        public static final int layout_image_plugin = com.ss.a2is.aron.R.layout.layout_image_plugin;
        public static final int layout_keyboard_locked_overlay = com.ss.a2is.aron.R.layout.layout_keyboard_locked_overlay;
        public static final int layout_new_plugin = com.ss.a2is.aron.R.layout.layout_new_plugin;
        public static final int layout_new_plugin_single = com.ss.a2is.aron.R.layout.layout_new_plugin_single;
        public static final int layout_new_plugin_terminal = com.ss.a2is.aron.R.layout.layout_new_plugin_terminal;
        public static final int layout_new_window = com.ss.a2is.aron.R.layout.layout_new_window;
        public static final int layout_overlay_menu = com.ss.a2is.aron.R.layout.layout_overlay_menu;
        public static final int layout_plugin_cyber = com.ss.a2is.aron.R.layout.layout_plugin_cyber;
        public static final int layout_plugin_h2d = com.ss.a2is.aron.R.layout.layout_plugin_h2d;
        public static final int layout_plugin_h2d0 = com.ss.a2is.aron.R.layout.layout_plugin_h2d0;
        public static final int layout_plugin_h2d1 = com.ss.a2is.aron.R.layout.layout_plugin_h2d1;
        public static final int layout_plugin_h3d = com.ss.a2is.aron.R.layout.layout_plugin_h3d;
        public static final int layout_plugin_hacker = com.ss.a2is.aron.R.layout.layout_plugin_hacker;
        public static final int layout_plugin_linear0 = com.ss.a2is.aron.R.layout.layout_plugin_linear0;
        public static final int layout_plugin_linear1 = com.ss.a2is.aron.R.layout.layout_plugin_linear1;
        public static final int layout_plugin_map = com.ss.a2is.aron.R.layout.layout_plugin_map;
        public static final int layout_plugin_memory = com.ss.a2is.aron.R.layout.layout_plugin_memory;
        public static final int layout_plugin_radar = com.ss.a2is.aron.R.layout.layout_plugin_radar;
        public static final int layout_plugin_seth = com.ss.a2is.aron.R.layout.layout_plugin_seth;
        public static final int layout_plugin_tech = com.ss.a2is.aron.R.layout.layout_plugin_tech;
        public static final int layout_plugin_terminal = com.ss.a2is.aron.R.layout.layout_plugin_terminal;
        public static final int layout_popup_apply_keyboard = com.ss.a2is.aron.R.layout.layout_popup_apply_keyboard;
        public static final int layout_popup_new_themes = com.ss.a2is.aron.R.layout.layout_popup_new_themes;
        public static final int layout_theme_preview_overlay = com.ss.a2is.aron.R.layout.layout_theme_preview_overlay;
    }

    /** Menus. */
    public static final class MenuRes {
        private MenuRes() {
        }

        /**
         * Menu id for MenuInflater.inflate, for example into the menu of a PopupMenu.
         */
        public static final int menu_folder_popup = com.ss.a2is.aron.R.menu.menu_folder_popup;
    }

    /** Strings. */
    public static final class StringRes {
        private StringRes() {
        }

        /**
         * String ids for getString or setText(int); the text comes from the resources that match
         * the current locale.
         */
        public static final int config_new_pwd = com.ss.a2is.aron.R.string.config_new_pwd;
        public static final int config_new_pwd_confirm = com.ss.a2is.aron.R.string.config_new_pwd_confirm;
        public static final int config_new_pwd_failed = com.ss.a2is.aron.R.string.config_new_pwd_failed;
        public static final int config_pwd_clear = com.ss.a2is.aron.R.string.config_pwd_clear;
        public static final int config_pwd_set = com.ss.a2is.aron.R.string.config_pwd_set;
        public static final int contact_enabled = com.ss.a2is.aron.R.string.contact_enabled;
        public static final int locked = com.ss.a2is.aron.R.string.locked;
        public static final int new_theme_available = com.ss.a2is.aron.R.string.new_theme_available;
        public static final int ok = com.ss.a2is.aron.R.string.ok;
        public static final int p_app_drawer = com.ss.a2is.aron.R.string.p_app_drawer;
        public static final int p_switch_to_keyboard = com.ss.a2is.aron.R.string.p_switch_to_keyboard;
        public static final int p_wallpaper = com.ss.a2is.aron.R.string.p_wallpaper;
        public static final int pwd_not_set = com.ss.a2is.aron.R.string.pwd_not_set;
        public static final int tutorial_go_store = com.ss.a2is.aron.R.string.tutorial_go_store;
        public static final int tutorial_go_store_content = com.ss.a2is.aron.R.string.tutorial_go_store_content;
        public static final int tutorial_instant_run_content = com.ss.a2is.aron.R.string.tutorial_instant_run_content;
        public static final int tutorial_instant_run_title = com.ss.a2is.aron.R.string.tutorial_instant_run_title;
        public static final int tutorial_keyboard_go_content = com.ss.a2is.aron.R.string.tutorial_keyboard_go_content;
        public static final int tutorial_keyboard_go_content_system = com.ss.a2is.aron.R.string.tutorial_keyboard_go_content_system;
        public static final int tutorial_keyboard_go_title = com.ss.a2is.aron.R.string.tutorial_keyboard_go_title;
        public static final int tutorial_plugin_more_content = com.ss.a2is.aron.R.string.tutorial_plugin_more_content;
        public static final int tutorial_plugin_more_title = com.ss.a2is.aron.R.string.tutorial_plugin_more_title;
        public static final int tutorial_result_content = com.ss.a2is.aron.R.string.tutorial_result_content;
        public static final int tutorial_result_title = com.ss.a2is.aron.R.string.tutorial_result_title;
        /**
         * String ids can also take format arguments through getString(id, args) when the resource
         * has placeholders; the field is the same either way.
         */
        public static final int working_in_process = com.ss.a2is.aron.R.string.working_in_process;
        public static final int working_in_process_content = com.ss.a2is.aron.R.string.working_in_process_content;
    }

    /** Styles and themes. */
    public static final class StyleRes {
        private StyleRes() {
        }

        /**
         * Style ids for a Dialog or ContextThemeWrapper constructor, or for setTheme, which must
         * run before any views are inflated.
         */
        public static final int MGDialog = com.ss.a2is.aron.R.style.MGDialog;
        /**
         * Points at the app's own R entry, so it resolves to the style as merged into this app's
         * resources.
         */
        public static final int Theme_AppCompat_Dialog = com.ss.a2is.aron.R.style.Theme_AppCompat_Dialog;
    }

    /** Attribute sets of custom views. */
    public static final class Styleable {
        private Styleable() {
        }

        /**
         * The attribute ids of BoundaryView in the order aapt fixed; pass the array to
         * obtainStyledAttributes.
         */
        public static final int[] BoundaryView = com.ss.a2is.aron.R.styleable.BoundaryView;
        /**
         * An index into the BoundaryView array, not an attribute id: use it with
         * TypedArray.getColor after obtainStyledAttributes, and recycle the TypedArray afterwards.
         */
        public static final int BoundaryView_bColor = com.ss.a2is.aron.R.styleable.BoundaryView_bColor;
    }
}
