/*
 * Action pipe labelled "Add more". Running it shows a guide dialog inflated from a layout, then
 * removes the executed pipe from its folder through the pipe manager.
 */
package indi.shinado.piping.pipes.impl.action;

import android.view.LayoutInflater;
import android.view.View;

import com.ss.aris.open.pipes.action.SimpleActionPipe;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.berris.DialogProvider;

import indi.shinado.piping.pipes.R;
import indi.shinado.piping.pipes.core.PipeManager;

public class AddMorePipe extends SimpleActionPipe{

    public AddMorePipe(int id) {
        super(id);
    }

    @Override
    public String getDisplayName() {
        return "Add more";
    }

    @Override
    protected void doExecute(Pipe pipe, OutputCallback callback) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_guide_add_folder, null);
        ((DialogProvider) context).createViewDialog(view);

        // getPipeManager must return a PipeManager for this cast to succeed.
        PipeManager manager = (PipeManager) getPipeManager();
        manager.removeFromFolder(pipe);

    }

}
