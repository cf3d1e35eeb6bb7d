/*
 * An action pipe that, when run, asks the context to open wallpaper selection if the context
 * implements ISelectWallpaper, and otherwise does nothing. It names itself with the wallpaper
 * string and icon.
 */
package com.ss.arison.multiple;

import com.ss.aris.open.console.functionality.ISelectWallpaper;
import com.ss.aris.open.pipes.BasePipe;
import com.ss.aris.open.pipes.action.SimpleActionPipe;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.arison.AppResources;

public class WallpaperPipe extends SimpleActionPipe {

    public WallpaperPipe(int where) {
        super(where);
    }

    @Override
    protected void doExecute(Pipe pipe, BasePipe.OutputCallback callback) {
        // The check is on context rather than console, and the output callback is not used.
        if (context instanceof ISelectWallpaper) {
            ((ISelectWallpaper) context).selectWallpaper();
        }
    }

    @Override
    public String getDisplayName() {
        return context.getString(AppResources.StringRes.p_wallpaper);
    }

    @Override
    public int resolveDefaultIcon(Pipe placeholder) {
        return AppResources.DrawableRes.ic_p_wallpaper;
    }
}
