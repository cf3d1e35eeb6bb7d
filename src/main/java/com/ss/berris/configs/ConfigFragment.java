/*
 * Builds the settings screen as a RecyclerView of ConfigItem rows. Each row's callback stores its
 * change in InternalConfigs and posts a matching event on the default EventBus. onCreateView reads
 * the arguments into theme, flag and mode and opens two InternalConfigs, one for the theme's
 * package and one for the app's. onResume then rebuilds the rows, so it depends on onCreateView
 * having run first. Row callbacks receive their adapter position and redraw that row through
 * showValue, while the password rows are inserted and removed in place after being found with
 * indexOf.
 */
package com.ss.berris.configs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.ss.a2is.aron.R;
import com.ss.aris.open.console.functionality.ITextureAris;
import com.ss.arison.configs.ColorSetting;
import com.ss.arison.configs.Size;
import com.ss.arison.configs.ThemeBundleBuilder;
import com.ss.arison.configs.Title;
import com.ss.arison.configs.Toggle;
import com.ss.berris.analytics.Analytics;
import com.ss.berris.configs.instantrun.InstantRunWebsiteFragment;
import com.ss.berris.configs.markers.ConfigMarkerA;
import com.ss.berris.configs.markers.ConfigMarkerB;
import com.ss.berris.configs.values.IntConfigB;
import com.ss.berris.configs.values.IntConfigC;
import com.ss.berris.impl.BerrisPreferences;
import com.ss.common.launcher.BaseFragment;
import com.ss.common.launcher.TerminalActivity2;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.links.AppLinkHelper;
import billing.FreeMethodDialog;
import indi.shinado.piping.config.InternalConfigs;
import indi.shinado.piping.pipes.impl.action.text.InstantEntity;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * The settings list, shown in the fragment host (TerminalActivity). Its arguments are the theme
 * bundle of ThemeBundleBuilder: the theme's flags tell which settings the running launcher takes
 * (text colours, text size, keyboard, notifications, instant runs) and its values are the theme's
 * defaults.
 * <p>
 * Every change is stored where the launcher reads it (InternalConfigs) and posted on the EventBus,
 * where Home hands it to the running launcher. Customisations are unlocked like the points levels
 * of EarnPointsFragment: text colours from 20 points, the keyboard from 50, the password lock from
 * 100, all of them for premium (or trial) users; a locked row offers the free way to unlock them.
 * <p>
 * {@link #displayMode} shows only the look of the console (text and keyboard); the default mode
 * shows every setting.
 */
public final class ConfigFragment extends BaseFragment implements ConfigAdapter.AdapterListener {

    /**
     * Every setting.
     */
    public static final int allMode = 0;
    /**
     * Only the look of the console: text and keyboard.
     */
    public static final int displayMode = 1;

    /**
     * Argument key for the mode: openConfigScreen writes it, and onCreateView reads it with
     * allMode as the default.
     */
    public static final String EXTRA_MODE = "configMode";

    /**
     * Static instance exposing Launcher under the name Companion; Launcher's methods are static,
     * so this instance holds no state.
     */
    public static final Launcher Companion = new Launcher();

    /**
     * The look of the host: no toolbar, dimmed status bar (TerminalActivity2 flags), as the
     * launcher's own settings button opens this screen.
     */
    private static final int HOST_THEME = 1048592;

    private static final String PAGE = "Config";

    // the points of the levels of EarnPointsFragment that unlock the customisations
    private static final int POINTS_TEXT_COLOR = 20;
    private static final int POINTS_KEYBOARD = 50;
    private static final int POINTS_LOCK = 100;

    /**
     * Bounds of the text size choices: pickTextSize lists every size from 8 to 24, which is 24 - 8
     * + 1 = 17 entries.
     */
    private static final int MIN_TEXT_SIZE = 8;
    private static final int MAX_TEXT_SIZE = 24;
    /**
     * Used when neither the stored settings nor the theme bundle give a text size.
     */
    private static final int DEFAULT_TEXT_SIZE = 11;
    private static final String DEFAULT_TYPEFACE = "ubuntu.ttf";
    /**
     * Hides the typed characters in the dialog of askPassword.
     */
    private static final int INPUT_PASSWORD = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;

    /**
     * The names of the notification styles of the console feed (FeedAdapter.setFeedStyle).
     */
    private static final String[] NOTIFICATION_STYLES = {"Line", "None"};

    private ConfigAdapter adapter;
    /**
     * The settings of the theme's launcher (what its console reads).
     */
    private InternalConfigs themeConfigs;
    /**
     * The settings of the app (contacts pipe, notification feed, plugins).
     */
    private InternalConfigs appConfigs;
    /**
     * The fragment arguments; never null after onCreateView, and read again by row callbacks for
     * the theme's default values.
     */
    private Bundle theme;
    /**
     * Bits taken from the "flag" argument; hasFlag tests features against them.
     */
    private int flag;
    /**
     * allMode or displayMode; buildItems treats any value other than displayMode like allMode.
     */
    private int mode;

    public static void launch(Context context, Bundle bundle) {
        Launcher.openConfigScreen(context, bundle, allMode);
    }

    public static void launch(Context context, Bundle bundle, int mode) {
        Launcher.openConfigScreen(context, bundle, mode);
    }

    public static void openConfigScreen(Context context, Bundle bundle) {
        Launcher.openConfigScreen(context, bundle, allMode);
    }

    /**
     * Static entry points that wrap the arguments into an intent for the TerminalActivity2 host.
     */
    public static final class Launcher {
        private Launcher() {
        }

        public static void openConfigScreen(Context context, Bundle bundle) {
            openConfigScreen(context, bundle, allMode);
        }

        /**
         * Opens the settings in the fragment host.
         *
         * @param bundle the theme bundle (ThemeBundleBuilder), may be null
         * @param mode   {@link #allMode} or {@link #displayMode}
         */
        public static void openConfigScreen(Context context, Bundle bundle, int mode) {
            // Copying the bundle means removing keys and adding the mode never changes the
            // caller's bundle.
            Bundle args = bundle == null ? new Bundle() : new Bundle(bundle);
            // the keys of the host's own intent, when the bundle is one
            args.remove("fragment");
            args.remove("theme");
            args.putInt(EXTRA_MODE, mode);
            Intent intent = TerminalActivity2.Companion.createIntent(ConfigFragment.class, args, HOST_THEME);
            // startActivity from a context that is not an Activity, such as the application
            // context, needs FLAG_ACTIVITY_NEW_TASK or it throws.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }

        /**
         * openConfigScreen with default arguments: bit 4 of mask takes the default mode.
         */
        public static void openConfigScreen$default(Launcher launcher, Context context, Bundle bundle, int mode,
                                                    int mask, Object marker) {
            // Example: with mask 4 the given mode is ignored and allMode opens; with mask 0 a
            // displayMode argument opens only the look settings.
            openConfigScreen(context, bundle, (mask & 4) != 0 ? allMode : mode);
        }

        /**
         * The same as openConfigScreen$default.
         */
        public static void start$default(Launcher launcher, Context context, Bundle bundle, int mode,
                                         int mask, Object marker) {
            openConfigScreen$default(launcher, context, bundle, mode, mask, marker);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getContext();
        // Missing arguments become an empty bundle, so every flag reads 0 and the mode is allMode.
        theme = getArguments() == null ? new Bundle() : getArguments();
        flag = theme.getInt("flag", 0);
        mode = theme.getInt(EXTRA_MODE, allMode);
        String pkg = theme.getString("pkg");
        // With no pkg argument, both InternalConfigs below use the app's own package.
        if (pkg == null || pkg.isEmpty()) pkg = context.getPackageName();
        themeConfigs = new InternalConfigs(context, pkg);
        appConfigs = new InternalConfigs(context, context.getPackageName());

        adapter = new ConfigAdapter(context, this);
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        // 8 dp converted to pixels; at density 2.0, for example, the padding is 16 px on each
        // side.
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        recyclerView.setPadding(padding, padding, padding, padding);
        // Lets rows scroll through the padding area instead of being clipped at its edge.
        recyclerView.setClipToPadding(false);
        Analytics.logEvent(context, PAGE, "display");
        return recyclerView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // built again on each return, so settings unlocked meanwhile (points, purchase) open up
        adapter.setNewData(buildItems());
    }

    @Override
    public void onGoPremium() {
        Analytics.logEvent(getContext(), PAGE, "goPremium");
        Activity activity = getActivity();
        // Needs an attached activity; when the fragment is detached, the event above is still
        // logged but no dialog appears.
        if (activity != null) {
            new FreeMethodDialog(activity, "config", FreeMethodDialog.TYPE_EARN_POINTS).show();
        }
    }

    // ------------------------------------------------------------------ the list

    private List<ConfigItem> buildItems() {
        // Order matters: the positions in this list are the adapter positions that row callbacks
        // receive and that showValue writes to.
        List<ConfigItem> items = new ArrayList<>();
        addTextItems(items);
        addKeyboardItems(items);
        // Display mode stops after the text and keyboard rows and closes the list with a
        // section-end row, leaving out the general settings and follow links.
        if (mode == displayMode) {
            items.add(ConfigItem.types.sectionEnd());
            return items;
        }
        addGeneralItems(items);
        // the links to follow the app end the list
        items.addAll(AppLinkHelper.LinkUtils.getFollowItems(getContext()));
        return items;
    }

    private void addTextItems(List<ConfigItem> items) {
        items.add(new ConfigItem(R.string.title_config_text_appearance));

        List<ITextureAris.ColorType> types = colorTypes();
        // A theme that takes no text colour gets no colour row at all.
        if (!types.isEmpty()) {
            // The row shows the value of the first colour type; pickTextColor asks which type to
            // change only when the theme has several.
            ConfigItem color = new ConfigItem(ConfigItem.colorType(), R.string.title_config_text_color, 0,
                    String.valueOf(currentColor(types.get(0))), new Function2<Integer, String, Unit>() {
                @Override
                public Unit invoke(Integer position, String value) {
                    pickTextColor(position);
                    return Unit.INSTANCE;
                }
            });
            // Selected when not unlocked, that is, for users below 20 points who are neither
            // premium nor on trial.
            color.setSelected(!isUnlocked(POINTS_TEXT_COLOR));
            items.add(color);
        }

        // Only themes with the text size flag get this row; its value comes from the stored size,
        // then the theme's default, then 11.
        if (hasFlag(ThemeBundleBuilder.Companion.getFlagTextSize())) {
            int size = themeConfigs.getTextSize(theme.getInt(ThemeBundleBuilder.Companion.getKeyTextSize(), DEFAULT_TEXT_SIZE));
            items.add(new ConfigItem(ConfigItem.textType(), R.string.title_config_text_size, 0,
                    String.valueOf(size), new Function2<Integer, String, Unit>() {
                @Override
                public Unit invoke(Integer position, String value) {
                    pickTextSize(position);
                    return Unit.INSTANCE;
                }
            }));
        }

        // Always added; the row shows the stored typeface file, or the default one, without its
        // extension.
        items.add(new ConfigItem(ConfigItem.textType(), R.string.title_config_typeface, 0,
                typefaceName(themeConfigs.getTerminalTypeface(DEFAULT_TYPEFACE)), new Function2<Integer, String, Unit>() {
            @Override
            public Unit invoke(Integer position, String value) {
                pickTypeface(position);
                return Unit.INSTANCE;
            }
        }));
    }

    private void addKeyboardItems(List<ConfigItem> items) {
        String backgroundKey = ThemeBundleBuilder.Companion.getKeyKeyboardBackgroundColor();
        // only launchers with a keyboard of their own (LauncherSettings) carry the keyboard values
        if (!theme.containsKey(backgroundKey)) return;
        // A single lock state for both keyboard rows, computed once while the list is built.
        boolean locked = !isUnlocked(POINTS_KEYBOARD);

        items.add(new ConfigItem(R.string.title_config_keyboard_style));

        ConfigItem background = new ConfigItem(ConfigItem.colorType(), R.string.title_config_keyboard_background, 0,
                String.valueOf(themeConfigs.getKeyboardBackground(theme.getInt(backgroundKey))),
                new Function2<Integer, String, Unit>() {
                    @Override
                    public Unit invoke(final Integer position, String value) {
                        // The current colour is read again on each tap, so the picker starts from
                        // the latest stored value rather than the one the list was built with.
                        pickColor(R.string.title_config_keyboard_background,
                                themeConfigs.getKeyboardBackground(theme.getInt(ThemeBundleBuilder.Companion.getKeyKeyboardBackgroundColor())),
                                new ColorCallback() {
                                    @Override
                                    public void onColor(int color) {
                                        themeConfigs.setKeyboardBackground(color);
                                        EventBus.getDefault().post(new IntConfigB(color));
                                        // The row shows the colour as its decimal int; white, for
                                        // example, appears as -1.
                                        showValue(position, String.valueOf(color));
                                    }
                                });
                        return Unit.INSTANCE;
                    }
                });
        background.setSelected(locked);
        items.add(background);

        // The button colour row needs both the keyboard values checked above and the button colour
        // flag.
        if (hasFlag(ThemeBundleBuilder.Companion.getFlagButtonColor())) {
            final String buttonKey = ThemeBundleBuilder.Companion.getKeyKeyboardButtonColor();
            ConfigItem button = new ConfigItem(ConfigItem.colorType(), R.string.title_config_keyboard_button_color, 0,
                    String.valueOf(themeConfigs.getKeyboardButtonColor(theme.getInt(buttonKey))),
                    new Function2<Integer, String, Unit>() {
                        @Override
                        public Unit invoke(final Integer position, String value) {
                            pickColor(R.string.title_config_keyboard_button_color,
                                    themeConfigs.getKeyboardButtonColor(theme.getInt(buttonKey)),
                                    new ColorCallback() {
                                        @Override
                                        public void onColor(int color) {
                                            themeConfigs.setKeyboardButtonColor(color);
                                            EventBus.getDefault().post(new IntConfigC(color));
                                            showValue(position, String.valueOf(color));
                                        }
                                    });
                            return Unit.INSTANCE;
                        }
                    });
            button.setSelected(locked);
            items.add(button);
        }
    }

    private void addGeneralItems(List<ConfigItem> items) {
        items.add(new ConfigItem(R.string.config));

        // The lock switch is on exactly when a non-empty password is stored.
        boolean hasPassword = !themeConfigs.getPwd().isEmpty();
        ConfigItem lock = new ConfigItem(ConfigItem.switchType(), R.string.title_config_pwd_enabled,
                R.string.desc_config_pwd_enabled, String.valueOf(hasPassword), new Function2<Integer, String, Unit>() {
            @Override
            public Unit invoke(Integer position, String value) {
                // parseBoolean reads only "true", ignoring case, as on; any other text counts as
                // off.
                onPasswordLockChanged(Boolean.parseBoolean(value));
                return Unit.INSTANCE;
            }
        });
        lock.setSelected(!isUnlocked(POINTS_LOCK));
        items.add(lock);
        // The password and auto-lock rows come right after the switch, which onPasswordLockChanged
        // relies on when it inserts them at index + 1.
        if (hasPassword) {
            items.addAll(passwordItems());
        }

        items.add(new ConfigItem(ConfigItem.switchType(), R.string.title_config_contacts, 0,
                String.valueOf(appConfigs.isContactsEnabled()), new Function2<Integer, String, Unit>() {
            @Override
            public Unit invoke(Integer position, String value) {
                boolean enabled = Boolean.parseBoolean(value);
                appConfigs.setContactsEnabled(enabled);
                EventBus.getDefault().post(enabled ? new ConfigMarkerB() : new ConfigMarkerA());
                return Unit.INSTANCE;
            }
        }));

        if (hasFlag(ThemeBundleBuilder.Companion.getFlagNotification())) {
            // Clamps the stored style into the range 0..1 of NOTIFICATION_STYLES; a stored 5 shows
            // as 1, and -1 shows as 0.
            int style = Math.max(0, Math.min(NOTIFICATION_STYLES.length - 1, appConfigs.getClickableFeedStyle()));
            items.add(new ConfigItem(R.string.title_config_notification_style, 0, String.valueOf(style),
                    NOTIFICATION_STYLES, new Function2<Integer, String, Unit>() {
                @Override
                public Unit invoke(Integer position, String value) {
                    // value is the index of the chosen style, as text.
                    int style = Integer.parseInt(value);
                    appConfigs.setClickableFeedStyle(style);
                    EventBus.getDefault().post(new NotificationStyleChangeEvent(style));
                    return Unit.INSTANCE;
                }
            }));
        }

        items.add(new ConfigItem(ConfigItem.switchType(), R.string.title_config_plugins, 0,
                String.valueOf(appConfigs.showPlugins()), new Function2<Integer, String, Unit>() {
            @Override
            public Unit invoke(Integer position, String value) {
                boolean enabled = Boolean.parseBoolean(value);
                appConfigs.setShowPlugins(enabled);
                EventBus.getDefault().post(new Toggle(enabled));
                return Unit.INSTANCE;
            }
        }));

        if (hasFlag(ThemeBundleBuilder.Companion.getFlagInstantRun())) {
            items.add(new ConfigItem(ConfigItem.textType(), R.string.tutorial_instant_run_title,
                    R.string.tutorial_instant_run_content, "", new Function2<Integer, String, Unit>() {
                @Override
                @SuppressWarnings("unchecked")
                public Unit invoke(Integer position, String value) {
                    // Passes the theme's list of instant runs through an unchecked cast; a bundle
                    // without "instantRuns" passes null.
                    InstantRunWebsiteFragment.Defaults.launch(getContext(), (ArrayList<InstantEntity>) theme.getSerializable("instantRuns"));
                    return Unit.INSTANCE;
                }
            }));
        }
    }

    /**
     * The password and when to lock; shown while a password is set.
     */
    private List<ConfigItem> passwordItems() {
        // Both password rows share one lock state, computed when they are built.
        boolean locked = !isUnlocked(POINTS_LOCK);
        List<ConfigItem> items = new ArrayList<>();
        ConfigItem password = new ConfigItem(ConfigItem.textType(), R.string.title_config_user_pwd,
                R.string.desc_config_user_pwd, "***", new Function2<Integer, String, Unit>() {
            @Override
            public Unit invoke(Integer position, String value) {
                // No follow-up runnable here: a new non-empty password replaces the old one, while
                // cancelling or an empty entry keeps the old one.
                askPassword(null);
                return Unit.INSTANCE;
            }
        });
        password.setSelected(locked);
        items.add(password);

        String[] options = getContext().getResources().getStringArray(R.array.auto_lock);
        // Clamps the stored choice into the auto_lock array so the selection always points at an
        // existing option; with three options, a stored 7 becomes 2.
        int lockWhenOff = Math.max(0, Math.min(options.length - 1, themeConfigs.getLockWhenOff()));
        ConfigItem autoLock = new ConfigItem(R.string.title_config_user_auto_lock, R.string.desc_config_user_auto_lock,
                String.valueOf(lockWhenOff), options, new Function2<Integer, String, Unit>() {
            @Override
            public Unit invoke(Integer position, String value) {
                themeConfigs.setLockWhenOff(Integer.parseInt(value));
                return Unit.INSTANCE;
            }
        });
        autoLock.setSelected(locked);
        items.add(autoLock);
        return items;
    }

    private void onPasswordLockChanged(boolean enabled) {
        if (enabled) {
            // the lock is on once a password is given; without one the switch goes back off
            askPassword(new Runnable() {
                @Override
                public void run() {
                    // Looked up after the dialog is gone rather than captured earlier, so the
                    // position matches the list at that moment.
                    int index = indexOf(R.string.title_config_pwd_enabled);
                    if (themeConfigs.getPwd().isEmpty()) {
                        showValue(index, "false");
                    } else if (indexOf(R.string.title_config_user_pwd) < 0) {
                        // Inserts directly under the switch, keeping the order password, then
                        // auto-lock.
                        adapter.addData(index + 1, passwordItems());
                    }
                }
            });
        } else {
            // An empty password is what addGeneralItems reads as the lock being off when the list
            // is next built.
            themeConfigs.setPwd("");
            int index = indexOf(R.string.title_config_user_pwd);
            if (index >= 0) {
                // The password row is removed first; auto-lock is looked up again afterwards
                // because the removal shifts every later position down by one.
                adapter.remove(index);
                int autoLock = indexOf(R.string.title_config_user_auto_lock);
                if (autoLock >= 0) adapter.remove(autoLock);
            }
        }
    }

    /**
     * Asks for a new password and keeps it (an empty one is not kept); then runs, if given, when
     * the dialog is gone.
     */
    private void askPassword(final Runnable then) {
        Context context = getContext();
        final EditText input = new EditText(context);
        input.setInputType(INPUT_PASSWORD);
        input.setHint(R.string.desc_config_user_pwd);
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.title_config_user_pwd)
                .setView(input)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String pwd = input.getText().toString();
                        if (!pwd.isEmpty()) {
                            themeConfigs.setPwd(pwd);
                        }
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
        // Runs on any dismissal, whether OK, cancel, back or a tap outside, so the follow-up also
        // runs when the dialog is left without OK.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (then != null) then.run();
            }
        });
        dialog.show();
    }

    // ------------------------------------------------------------------ text

    /**
     * The text colours the theme takes: every colour it carries (ITextureAris) or just the base
     * one (a theme that only takes one text colour); none when it takes no colour.
     */
    private List<ITextureAris.ColorType> colorTypes() {
        List<ITextureAris.ColorType> types = new ArrayList<>();
        if (hasFlag(ThemeBundleBuilder.Companion.getFlagColors())) {
            for (ITextureAris.ColorType type : ITextureAris.ColorType.values()) {
                // A colour type counts only when the bundle holds its key, built by colorKey.
                if (theme.containsKey(colorKey(type))) types.add(type);
            }
        }
        // The base colour is used only as a fallback, when no keyed colour was found.
        if (types.isEmpty() && hasFlag(ThemeBundleBuilder.Companion.getFlagCustomTheme())) {
            types.add(ITextureAris.ColorType.BASE);
        }
        return types;
    }

    private static String colorKey(ITextureAris.ColorType type) {
        // The key is the text colour key followed by the type's string form.
        return ThemeBundleBuilder.Companion.getKeyTextColor() + type;
    }

    private int currentColor(ITextureAris.ColorType type) {
        // Falls back from the stored colour to the theme's default for the type, and then to
        // white.
        return themeConfigs.getTextColor(type, theme.getInt(colorKey(type), Color.WHITE));
    }

    private void pickTextColor(final int position) {
        final List<ITextureAris.ColorType> types = colorTypes();
        if (types.isEmpty()) return;
        // With one type, the chooser is skipped and the colour picker opens directly.
        if (types.size() == 1) {
            pickTextColor(position, types, types.get(0));
            return;
        }
        // With several types, a list of their readable names comes first, then the picker for the
        // chosen one.
        String[] names = new String[types.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = colorName(types.get(i));
        }
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.title_config_text_color)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        pickTextColor(position, types, types.get(which));
                    }
                })
                .show();
    }

    private void pickTextColor(final int position, final List<ITextureAris.ColorType> types, final ITextureAris.ColorType type) {
        pickColor(R.string.title_config_text_color, currentColor(type), new ColorCallback() {
            @Override
            public void onColor(int color) {
                themeConfigs.setTextColor(type, color);
                EventBus.getDefault().post(new ColorSetting(type, color));
                // the row shows the first of the theme's colours
                showValue(position, String.valueOf(currentColor(types.get(0))));
            }
        });
    }

    /**
     * "TERMINAL_BAR" -> "Terminal bar".
     */
    private static String colorName(ITextureAris.ColorType type) {
        String name = type.name().replace('_', ' ').toLowerCase(Locale.US);
        return Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }

    private void pickTextSize(final int position) {
        int current = themeConfigs.getTextSize(theme.getInt(ThemeBundleBuilder.Companion.getKeyTextSize(), DEFAULT_TEXT_SIZE));
        final String[] sizes = new String[MAX_TEXT_SIZE - MIN_TEXT_SIZE + 1];
        for (int i = 0; i < sizes.length; i++) {
            sizes[i] = String.valueOf(MIN_TEXT_SIZE + i);
        }
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.title_config_text_size)
                .setSingleChoiceItems(sizes, current >= MIN_TEXT_SIZE && current <= MAX_TEXT_SIZE ? current - MIN_TEXT_SIZE : -1,
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Maps the tapped item back to a size: item 0 is 8 and item 16 is 24.
                        int size = MIN_TEXT_SIZE + which;
                        themeConfigs.setTextSize(size);
                        EventBus.getDefault().post(new Size(size));
                        showValue(position, sizes[which]);
                        dialog.dismiss();
                    }
                })
                .show();
    }

    private void pickTypeface(final int position) {
        final List<String> files = new ArrayList<>();
        try {
            // Lists the root folder of the app's assets and keeps the files ending in .ttf, in any
            // letter case.
            String[] assets = getContext().getAssets().list("");
            if (assets != null) {
                for (String file : assets) {
                    if (file.toLowerCase(Locale.US).endsWith(".ttf")) files.add(file);
                }
            }
        } catch (IOException e) {
            logDebug("no assets: " + e.getMessage());
        }
        // If no fonts are found, no dialog is shown and nothing changes.
        if (files.isEmpty()) return;

        String current = themeConfigs.getTerminalTypeface(DEFAULT_TYPEFACE);
        final String[] names = new String[files.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = typefaceName(files.get(i));
        }
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.title_config_typeface)
                .setSingleChoiceItems(names, files.indexOf(current), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String typeface = files.get(which);
                        themeConfigs.setTerminalTypeface(typeface);
                        EventBus.getDefault().post(new Title(typeface));
                        showValue(position, names[which]);
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * "ubuntu.ttf" -> "ubuntu".
     */
    private static String typefaceName(String file) {
        int dot = file.lastIndexOf('.');
        // dot > 0 keeps names that only start with a dot, such as ".ttf", whole.
        return dot > 0 ? file.substring(0, dot) : file;
    }

    // ------------------------------------------------------------------ helpers

    private interface ColorCallback {
        void onColor(int color);
    }

    /**
     * Calls back only on the positive button; cancelling leaves the setting and the row unchanged.
     */
    private void pickColor(int titleRes, int initialColor, final ColorCallback callback) {
        android.app.AlertDialog dialog = ColorPickerDialogBuilder.with(getContext())
                .initialColor(initialColor)
                .setPositiveButton(R.string.ok, new ColorPickerClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int color, Integer[] allColors) {
                        callback.onColor(color);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .build();
        dialog.setTitle(titleRes);
        dialog.show();
    }

    /**
     * Shows a new value in the row at position.
     */
    private void showValue(int position, String value) {
        // Positions outside the current list are ignored instead of throwing.
        if (position < 0 || position >= adapter.getData().size()) return;
        adapter.getData().get(position).setTitle(value);
        adapter.notifyItemChanged(position);
    }

    /**
     * The position of the row with the title, -1 when there is none.
     */
    private int indexOf(int titleRes) {
        List<ConfigItem> data = adapter.getData();
        for (int i = 0; i < data.size(); i++) {
            ConfigItem item = data.get(i);
            // Group rows are skipped; other rows are matched by getCount against the title
            // resource, and the first match wins.
            if (item.getType() != ConfigItem.groupType() && item.getCount() == titleRes) return i;
        }
        return -1;
    }

    private boolean hasFlag(int bit) {
        // Every bit of the mask must be set: with flag 0b0110, hasFlag(0b0010) is true and
        // hasFlag(0b0011) is false.
        return (flag & bit) == bit;
    }

    /**
     * Premium (or trial) users have every setting; the others those of the points they have.
     */
    private boolean isUnlocked(int points) {
        // Preferences are read on each call, so a purchase or new points take effect at the next
        // rebuild in onResume.
        BerrisPreferences preferences = new BerrisPreferences(getContext());
        return preferences.isPremiumOrTrial() || preferences.getPoints() >= points;
    }
}
