package indi.shinado.piping.console;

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

/** The console of the launcher that Home hosts: input, results, Enter and output. */
@RunWith(RobolectricTestRunner.class)
public class ConsoleTest {

    @Test
    public void typedInputShowsItsResultsAndEnterDisplaysTheOutput() throws Exception {
        AppDriver app = AppDriver.start();
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes");
        dir.mkdirs();
        new File(dir, "todo.txt").createNewFile();

        EditText input = (EditText) app.home.getWindow().getDecorView().findViewWithTag("input");
        input.setText("ls");
        AppDriver.idle(1);
        TextView shown = app.home.findViewById(R.id.inputDisplay);
        assertTrue(String.valueOf(shown.getText()), shown.getText().toString().contains("ls"));

        app.type("ls " + dir.getAbsolutePath());
        assertTrue(app.screenText(), app.screenText().contains("todo.txt"));
    }
}
