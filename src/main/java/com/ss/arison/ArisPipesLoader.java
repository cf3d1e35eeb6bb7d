/*
 * Builds the set of pipes for a console by taking the collection returned by the parent loader and
 * adding more pipe instances to it. A contact pipe is added only when three contact and phone
 * permissions are granted and contacts are enabled in the internal configuration. The two lock
 * pipes are added only when the console implements ILock. Every other pipe here is added
 * unconditionally, and the parent's collection object itself is returned.
 */
package com.ss.arison;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.ss.aris.open.console.Console;
import com.ss.aris.open.console.functionality.ILock;
import com.ss.aris.open.pipes.BasePipe;
import com.ss.arison.folder.FolderPipe;
import com.ss.arison.folder.WidgetsPipe;
import com.ss.arison.multiple.AppDrawerPipe;
import com.ss.arison.multiple.Switch2KeyboardPipe;
import com.ss.arison.multiple.WallpaperPipe;
import com.ss.arison.plugins.PluginsPipe;
import com.ss.arison.tutorial.AddNewWindowPipe;
import com.ss.berris.pipes.CustomizeHelperPipe;

import indi.shinado.piping.config.InternalConfigs;
import indi.shinado.piping.pipes.core.DefaultPipesLoader;
import indi.shinado.piping.pipes.impl.action.AddMorePipe;
import indi.shinado.piping.pipes.impl.action.BluetoothPipe;
import indi.shinado.piping.pipes.impl.action.ConfigPipe;
import indi.shinado.piping.pipes.impl.action.CopyPipe;
import indi.shinado.piping.pipes.impl.action.FlashPipe;
import indi.shinado.piping.pipes.impl.action.LockPipe;
import indi.shinado.piping.pipes.impl.action.LsPipe;
import indi.shinado.piping.pipes.impl.action.SLockPipe;
import indi.shinado.piping.pipes.impl.action.SignInPipe;
import indi.shinado.piping.pipes.impl.action.SignOutPipe;
import indi.shinado.piping.pipes.impl.action.TtsPipe;
import indi.shinado.piping.pipes.impl.action.WiFiPipe;
import indi.shinado.piping.pipes.impl.action.coding.CodingPipe;
import indi.shinado.piping.pipes.impl.action.globe.GlobePipe;
import indi.shinado.piping.pipes.impl.action.memory.MemoryPipe;
import indi.shinado.piping.pipes.impl.action.mylocation.MyLocationPipe;
import indi.shinado.piping.pipes.impl.action.note.NotePipe;
import indi.shinado.piping.pipes.impl.action.snake.SnakePipe;
import indi.shinado.piping.pipes.impl.action.system.CameraPipe;
import indi.shinado.piping.pipes.impl.action.system.PhonePipe;
import indi.shinado.piping.pipes.impl.action.weather.WeatherPipe;
import indi.shinado.piping.pipes.impl.apps.ShortcutPipe;
import indi.shinado.piping.pipes.impl.manage.AddPipe;
import indi.shinado.piping.pipes.impl.manage.RemovePipe;
import indi.shinado.piping.pipes.impl.search.ContactPipe;
import indi.shinado.piping.pipes.impl.shell.ShellPipe;

import java.util.Collection;

public class ArisPipesLoader extends DefaultPipesLoader {

    /**
     * Returns true only when the runtime permission check reports PERMISSION_GRANTED; any other
     * result, such as a denied permission, gives false.
     */
    private boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    protected Collection<BasePipe> loadFromLocal(Context context, Console console) {
        // Starts from the parent's collection and adds to it in place, so that collection must
        // accept add calls; the result is the parent's pipes plus everything added below.
        Collection<BasePipe> collection = super.loadFromLocal(context, console);
        // All three permissions and the enabled setting are needed, and && short-circuits. A
        // missing permission therefore skips creating the configuration object and reading the
        // contacts setting. For example, with CALL_PHONE denied, no contact pipe is added even if
        // contacts are enabled.
        if (hasPermission(context, Manifest.permission.READ_CONTACTS) &&
                hasPermission(context, Manifest.permission.WRITE_CONTACTS) &&
                hasPermission(context, Manifest.permission.CALL_PHONE) &&
                new InternalConfigs(context, context.getPackageName()).isContactsEnabled()
        ) {
            collection.add(new ContactPipe(1));
        }
        //actions
        collection.add(new LsPipe(30));
        collection.add(new WiFiPipe(31));
        // Each pipe gets the integer written here, and the values are passed as they stand rather
        // than in ascending order.
        collection.add(new CopyPipe(11));
        collection.add(new FlashPipe(32));
        collection.add(new BluetoothPipe(33));
        collection.add(new WeatherPipe(34));
        collection.add(new TtsPipe(35));
        collection.add(new ConfigPipe(10));
        collection.add(new AddPipe(27));
        collection.add(new RemovePipe(28));
        collection.add(new SignOutPipe(48));
        collection.add(new SignInPipe(51));
        collection.add(new CustomizeHelperPipe(43));
        // The lock pipes are skipped for any console that does not implement ILock, while the
        // pipes before and after this check are added regardless.
        if (console instanceof ILock) {
            collection.add(new LockPipe(36));
            collection.add(new SLockPipe(37));
        }
        collection.add(new MyLocationPipe(38));
        collection.add(new MemoryPipe(54));
        collection.add(new GlobePipe(55));
        collection.add(new SnakePipe(39));
        collection.add(new CodingPipe(40));
        collection.add(new NotePipe(50));
        collection.add(new FolderPipe(101));
        collection.add(new WidgetsPipe(24));
        collection.add(new AddMorePipe(56));
        collection.add(new PluginsPipe(58));
        collection.add(new AddNewWindowPipe(59));
        collection.add(new AppDrawerPipe(103));
        collection.add(new Switch2KeyboardPipe(104));
        collection.add(new WallpaperPipe(105));
        collection.add(new ShortcutPipe(106));
        collection.add(new CameraPipe(76));
        collection.add(new PhonePipe(75));
        collection.add(new ShellPipe(52));

        return collection;
    }

}
