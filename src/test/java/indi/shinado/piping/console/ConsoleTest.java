/*
 * Checks console input end to end in the launcher that Home hosts. Text set on the tagged "input"
 * EditText is mirrored in R.id.inputDisplay, and the first row of the tagged "selections" panel
 * shows the best match "ls". Typing a full ls command then prints the echoed command and the
 * folder's listing. The storage permission is granted before the app starts, so ls lists the
 * folder instead of asking for permission.
 */
package indi.shinado.piping.console;

import android.Manifest;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ss.a2is.aron.R;
import com.ss.berris.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The console of the launcher that Home hosts: input, results, Enter and output. */
@RunWith(RobolectricTestRunner.class)
public class ConsoleTest {

    @Test
    public void typedInputShowsItsResultsAndEnterDisplaysTheOutput() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        AppDriver app = AppDriver.start();
        // A cache folder holding one empty file gives the listing a known name to look for.
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes");
        dir.mkdirs();
        new File(dir, "todo.txt").createNewFile();

        app.showKeyboard();
        EditText input = (EditText) app.home.getWindow().getDecorView().findViewWithTag("input");
        input.setText("ls");
        AppDriver.idle(1);
        TextView shown = app.home.findViewById(R.id.inputDisplay);
        assertTrue(String.valueOf(shown.getText()), shown.getText().toString().contains("ls"));
        // The first child of the panel's first row is taken to be the text of the top result, so
        // this depends on the row layout.
        TextView best = (TextView) ((ViewGroup) ((ViewGroup) app.home.getWindow().getDecorView()
                .findViewWithTag("selections")).getChildAt(0)).getChildAt(0);
        assertEquals("ls", best.getText().toString());

        app.type("ls " + dir.getAbsolutePath());
        String console = app.consoleText();
        assertTrue(console, console.contains("] ls"));
        assertTrue(console, console.contains("todo.txt"));
    }
}
