/*
 * Lists a folder on shared storage, named by the parameters or by the previous pipe's output. list
 * asks the console for storage read permission before building the text, or builds it directly
 * when there is no console. resolve turns the argument into a File, and listing formats the
 * entries: folders first, then by name ignoring case, with hidden entries left out.
 */
package indi.shinado.piping.pipes.impl.action;

import android.Manifest;
import android.os.Environment;

import com.ss.aris.open.console.impl.PermissionCallback;
import com.ss.aris.open.pipes.action.SimpleActionPipe;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.aris.open.pipes.pri.PRI;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * "ls [PATH]": lists a folder of the storage, folders first (with a trailing '/'). The path is
 * relative to the storage root unless it starts with '/'; a path can also come from the pipe
 * before it ("x &gt; ls").
 */
public class LsPipe extends SimpleActionPipe {

    public LsPipe(int id) {
        super(id);
    }

    @Override
    public String getDisplayName() {
        return "ls";
    }

    @Override
    protected void doExecute(Pipe pipe, OutputCallback callback) {
        list(pipe.getInstruction().paramsString(), callback);
    }

    @Override
    public void acceptInput(Pipe pipe, String input, Pipe.PreviousPipes previous, OutputCallback callback) {
        list(input, callback);
    }

    private void list(final String path, final OutputCallback callback) {
        // Without a console nobody can grant permission, so the listing is tried directly and an
        // unreadable folder shows as "Permission denied".
        if (console == null) {
            callback.onOutput(listing(path));
            return;
        }
        console.requestPermission(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new PermissionCallback() {
            @Override
            public void onPermissionResult(boolean granted, boolean dialogShown) {
                callback.onOutput(granted ? listing(path) : "ls: permission denied");
            }
        });
    }

    /**
     * null, "", "~" and surrounding spaces all give the storage root; "Download" gives
     * root/Download; "/data" stays absolute. A PRI with head "file" is first reduced to its value.
     */
    private File resolve(String path) {
        File root = Environment.getExternalStorageDirectory();
        if (path == null) return root;
        String p = path.trim();
        PRI pri = PRI.parse(p);
        if (pri != null && "file".equals(pri.head)) p = pri.value;
        if (p.isEmpty() || p.equals("~")) return root;
        if (p.startsWith("/")) return new File(p);
        return new File(root, p);
    }

    private String listing(String path) {
        File dir = resolve(path);
        if (!dir.exists()) {
            return "ls: " + dir.getPath() + ": No such file or directory";
        }
        if (!dir.isDirectory()) {
            // A plain file lists as its own name.
            return dir.getName();
        }
        File[] files = dir.listFiles();
        // listFiles returns null when the directory can't be read, and that is reported as a
        // permission error.
        if (files == null) {
            return "ls: " + dir.getPath() + ": Permission denied";
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                // Folders sort before files; within each group names compare ignoring case, so
                // folder "b" comes before file "A.txt", and "apple" comes before "Banana".
                if (f1.isDirectory() != f2.isDirectory()) return f1.isDirectory() ? -1 : 1;
                return f1.getName().compareToIgnoreCase(f2.getName());
            }
        });
        StringBuilder sb = new StringBuilder();
        for (File f : files) {
            // Hidden entries are skipped after sorting. The newline goes only between names, so
            // the text has no leading or trailing line.
            if (f.isHidden()) continue;
            if (sb.length() > 0) sb.append('\n');
            sb.append(f.getName());
            if (f.isDirectory()) sb.append('/');
        }
        // A folder with nothing visible, including one that holds only hidden entries, shows
        // "(empty)".
        return sb.length() == 0 ? "(empty)" : sb.toString();
    }

    @Override
    public int resolveDefaultIcon(Pipe pipe) {
        return android.R.drawable.ic_menu_sort_by_size;
    }
}
