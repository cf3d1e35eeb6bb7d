/*
 * Opens a file path with an app that handles its MIME type, or passes the path on as text when the
 * pipe is chained. Both execute and doExecute strip a "file" PRI through getPath, so an executable
 * may be a bare path or a PRI. Any failure to open the file becomes console output and is never
 * thrown.
 */
package indi.shinado.piping.pipes.core;

import android.content.ActivityNotFoundException;
import android.content.Intent;

import androidx.core.content.FileProvider;

import com.ss.aris.open.pipes.action.GhostActionPipe;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.aris.open.pipes.pri.PRI;
import com.ss.aris.open.util.IntentUtil;

import java.io.File;

/**
 * A file (executable file:///path): running it opens the file with an app for its type; as
 * output it gives the path.
 */
public class FilePipe extends GhostActionPipe {

    public FilePipe(int id) {
        super(id);
    }

    @Override
    public String getDisplayName() {
        return "file";
    }

    /**
     * A PRI with head "file" yields its value as the path; a parse result of null or any other
     * head returns the executable unchanged as a raw path.
     */
    private static String getPath(String executable) {
        PRI pri = PRI.parse(executable);
        if (pri != null && "file".equals(pri.head)) return pri.value;
        return executable;
    }

    @Override
    protected void execute(Pipe pipe) {
        String path = getPath(pipe.getExecutable());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            // The URI goes through FileProvider under the authority of the package name plus
            // ".provider", and getUriForFile throws IllegalArgumentException for a path the
            // provider doesn't cover, which the last catch handles.
            intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".provider", new File(path)), IntentUtil.getMIMEType(path));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The chooser is a separate intent, so it needs NEW_TASK of its own; the flags set
            // above belong to the wrapped intent.
            context.startActivity(Intent.createChooser(intent, pipe.getDisplayName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException | SecurityException e) {
            getConsoleCallback().onOutput(e.getMessage() == null ? "Cannot open " + path : e.getMessage());
        } catch (RuntimeException e) {
            // e.g. a file outside the provider's paths
            getConsoleCallback().onOutput("Cannot open " + path);
        }
    }

    @Override
    protected void doExecute(Pipe pipe, OutputCallback callback) {
        // As output the pipe gives only the resolved path, so a following pipe such as ls receives
        // a plain path.
        callback.onOutput(getPath(pipe.getExecutable()));
    }
}
