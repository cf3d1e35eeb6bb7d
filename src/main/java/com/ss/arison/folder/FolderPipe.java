/*
 * Handles a folder pipe. When invoked with no parameters on an AdvanceConsole, it opens a
 * FolderOverlay of alias pipes. While a folder overlay is open, app add and remove events keep it
 * in step. onCreate registers the instance on the default EventBus and onDestroy unregisters it,
 * so both subscriber methods receive events only between those two calls.
 */
package com.ss.arison.folder;

import android.view.LayoutInflater;
import android.view.View;

import com.ss.aris.open.console.impl.AdvanceConsole;
import com.ss.aris.open.pipes.BasePipe;
import com.ss.aris.open.pipes.action.OverlayPipe;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.arison.AppResources;
import com.ss.berris.DialogProvider;

import indi.shinado.piping.pipes.impl.manage.OnAppAddEvent;
import indi.shinado.piping.pipes.impl.manage.OnAppRemoveEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FolderPipe extends OverlayPipe {
    public FolderPipe(int mainPipeId) {
        super(mainPipeId);
    }

    @Override
    public int resolveDefaultIcon(Pipe pipe) {
        return AppResources.DrawableRes.ic_p_folder;
    }


    private void displayGuide() {
    }

    @Override
    public void onParamsEmpty(Pipe pipe, BasePipe.OutputCallback callback) {
        // On any other console type nothing is shown and the close callback is never created.
        if (console instanceof AdvanceConsole) {
            FolderOverlay.showAliasPipes(context, pipe, (AdvanceConsole) console, new AdvanceConsole.ViewEventCallback() {
                @Override
                public boolean onViewClosed() {
                    // The guide dialog appears only on the first close tracked by the
                    // guide_to_display_folder flag; the method returns true whether or not it
                    // appears.
                    if (configurations.isFirstTimeUsing("guide_to_display_folder")) {
                        View view = LayoutInflater.from(context).inflate(AppResources.LayoutRes.layout_guide_add_folder, null);
                        ((DialogProvider) context).createViewDialog(view);
                    }
                    return true;
                }

                @Override
                public void onFocusChange(boolean hasFocus) {

                }
            });
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onAppAdded(OnAppAddEvent event) {
        if (console instanceof AdvanceConsole) {
            // The cast assumes the overlay registered for this pipe's default pipe is a
            // FolderOverlayView; a null result means no folder is open, so the event is dropped.
            FolderOverlayView view = (FolderOverlayView) ((AdvanceConsole) console).getOverlayByPipe(getDefaultPipe());
            if (view != null) {
                view.addPipe(event.pipe);
            }
        }
    }

    @Subscribe
    public void onAppRemove(OnAppRemoveEvent event) {
        if (console instanceof AdvanceConsole) {
            // Mirrors onAppAdded, removing the pipe from the open folder overlay if there is one.
            FolderOverlayView view = (FolderOverlayView) ((AdvanceConsole) console).getOverlayByPipe(getDefaultPipe());
            if (view != null) {
                view.removePipe(event.pipe);
            }
        }
    }

    @Override
    public String getDisplayName() {
        return "folder";
    }
}
