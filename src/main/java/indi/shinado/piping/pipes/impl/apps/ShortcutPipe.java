/*
 * Turns shortcut-install broadcasts into searchable items that launch the shortcut's intent. The
 * receiver registered in onCreate checks the target intent, saves it as a ShortcutEntity and adds
 * its item at once. refresh rebuilds every item from the stored rows. Both paths go through
 * toPipe, which also fills the icon map that displayIcon reads. That map is keyed by the intent
 * URI, which is also each item's executable.
 */
package indi.shinado.piping.pipes.impl.apps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.ss.aris.open.icons.FolderItemLayout;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.aris.open.pipes.search.SearchablePipe;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The shortcuts installed by broadcast (com.ss.aris.create_shortcut, as the home menu's Shortcut
 * sends it, or com.android.launcher.action.INSTALL_SHORTCUT), kept as {@link ShortcutEntity}: an
 * item has the shortcut's name and, as executable, its intent, which running it starts.
 */
public class ShortcutPipe extends SearchablePipe {

    /**
     * Icon bytes keyed by intent URI. Shortcuts with the same intent share one slot, and the later
     * icon wins.
     */
    private final Map<String, byte[]> icons = new HashMap<>();

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            Intent target = intent.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
            if (target == null) return;
            // The selector and every URI-grant flag are stripped before saving. The relaunched
            // intent then goes only to the activity it resolves to and grants no URI access.
            target.setSelector(null);
            target.removeFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
            ActivityInfo info = target.resolveActivityInfo(c.getPackageManager(), 0);
            // A target that resolves to a non-exported activity of this app is dropped. An intent
            // that resolves to nothing is still stored.
            if (info != null && !info.exported && c.getPackageName().equals(info.packageName)) return;
            ByteArrayOutputStream icon = new ByteArrayOutputStream();
            Bitmap bitmap = intent.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
            // Without an icon extra the stream stays empty, so an empty array is saved and
            // displayIcon keeps the default icon.
            if (bitmap != null) bitmap.compress(Bitmap.CompressFormat.PNG, 100, icon);
            ShortcutEntity entity = new ShortcutEntity(intent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME),
                    target.toUri(0), icon.toByteArray());
            entity.save();
            // The new item is searchable at once, without waiting for a refresh.
            putItemInMap(toPipe(entity));
        }
    };

    public ShortcutPipe(int id) {
        super(id);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter("com.ss.aris.create_shortcut");
        filter.addAction("com.android.launcher.action.INSTALL_SHORTCUT");
        // other apps send INSTALL_SHORTCUT: from Android 13 a receiver says that it takes them
        if (Build.VERSION.SDK_INT >= 33) context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        else context.registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered, so this relies on onCreate having run.
        context.unregisterReceiver(receiver);
    }

    @Override
    public void refresh() {
        // Only the items are cleared; the icon map keeps old entries and is only overwritten per
        // intent.
        clearItems();
        List<ShortcutEntity> all = ShortcutEntity.getAll();
        if (all == null) return;
        for (ShortcutEntity entity : all) putItemInMap(toPipe(entity));
    }

    private Pipe toPipe(ShortcutEntity entity) {
        String name = entity.name == null ? "" : entity.name;
        icons.put(entity.intent, entity.icon);
        return new Pipe(id, name, entity.intent);
    }

    @Override
    protected void execute(Pipe pipe) {
        try {
            // NEW_TASK is needed when context is not an Activity. A malformed URI or a missing
            // activity is reported on the console instead of thrown.
            context.startActivity(Intent.parseUri(pipe.getExecutable(), 0).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception e) {
            getConsoleCallback().onOutput(pipe.getDisplayName() + " can't be launched.");
        }
    }

    @Override
    public void getOutput(Pipe pipe, OutputCallback callback) {
        callback.onOutput(pipe.getDisplayName());
    }

    @Override
    public void acceptInput(Pipe pipe, String input, Pipe.PreviousPipes previous, OutputCallback callback) {
        callback.onOutput(input);
    }

    /**
     * The shortcut's own icon when it came with one.
     */
    @Override
    public void displayIcon(Pipe pipe, FolderItemLayout layout, int color) {
        super.displayIcon(pipe, layout, color);
        byte[] icon = icons.get(pipe.getExecutable());
        // Only a non-empty stored PNG replaces the default icon drawn by the superclass. The tint
        // is cleared so the shortcut's own colours show.
        if (layout.getIconView() == null || icon == null || icon.length == 0) return;
        layout.getIconView().clearColorFilter();
        layout.getIconView().setImageBitmap(BitmapFactory.decodeByteArray(icon, 0, icon.length));
    }
}
