/*
 * Checks what the console does with text typed after a leading double quote, and with saved
 * instant-run entries. A quoted web address must load in the browser of the newest floating
 * window. An e-mail address must open a mail chooser, an intent URI must start its activity or
 * print an error, and anything else is only echoed. Saved website searches are looked up through
 * the pipe manager's search results and run by tapping a result.
 */
package indi.shinado.piping.pipes.impl.action.text;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ss.berris.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import indi.shinado.piping.pipes.R;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** A quoted web address, e-mail or intent URI, and the saved instant-run entries, typed into the console. */
@RunWith(RobolectricTestRunner.class)
public class WebAndInstantRunPipesTest {

    /** The address the browser in the newest console window loaded. */
    private static String lastLoadedUrl(AppDriver app) {
        // The last child of the window holder is the newest window; the assert fails with "no
        // browser" when there is no window or that window has no WebView.
        ViewGroup windows = app.home.findViewById(R.id.new_window_place_holder);
        WebView web = windows.getChildCount() == 0 ? null : windows.getChildAt(windows.getChildCount() - 1).findViewById(R.id.webView);
        assertNotNull("no browser", web);
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void aWebAddressOpensInTheConsoleBrowser() {
        AppDriver app = AppDriver.start();

        // The leading quote marks the rest as text to open; the address bar at 225 shows it
        // without the quote.
        app.type("\"https://example.com/news");
        EditText address = app.home.getWindow().getDecorView().findViewById(R.id.web_url_input);
        assertEquals("https://example.com/news", address.getText().toString());
        assertEquals("https://example.com/news", lastLoadedUrl(app));
    }

    @Test
    public void anEmailAddressOpensTheMailChooserAddressedToIt() {
        AppDriver app = AppDriver.start();

        app.type("\"someone@example.com");
        // getNextStartedActivity removes the intent from the shadow's queue, so each call returns
        // the next intent that has not been read yet.
        Intent chooser = shadowOf(app.home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real mail intent in its EXTRA_INTENT extra.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:someone@example.com", mail.getDataString());
    }

    @Test
    public void anIntentUriStartsItsActivityAndPlainTextIsOnlyEchoed() {
        AppDriver app = AppDriver.start();

        app.type("\"intent:#Intent;action=android.settings.WIFI_SETTINGS;end");
        assertEquals("android.settings.WIFI_SETTINGS", shadowOf(app.home).getNextStartedActivity().getAction());

        app.type("\"nothing to open");
        // The settings intent was already taken off the queue at 246, so null here means the plain
        // text started nothing.
        assertNull(shadowOf(app.home).getNextStartedActivity());
        assertTrue(app.consoleText(), app.consoleText().contains("nothing to open"));
    }

    @Test
    public void anIntentUriThatNoAppHandlesShowsTheErrorThenTheUri() {
        AppDriver app = AppDriver.start();
        // the device has no activity for the action
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        app.type("\"intent:#Intent;action=com.example.NO_SUCH_ACTION;end");
        assertNull(shadowOf(app.home).getNextStartedActivity());
        List<String> lines = Arrays.asList(app.consoleText().split("\n"));
        // indexOf needs a line equal to the action name on its own, and the URI line must come
        // after it, so the error is printed before the URI.
        int error = lines.indexOf("com.example.NO_SUCH_ACTION");
        assertTrue(app.consoleText(), error >= 0);
        assertTrue(app.consoleText(), lines.indexOf("intent:#Intent;action=com.example.NO_SUCH_ACTION;end") > error);
    }

    @Test
    public void aNewlySavedEntryIsOfferedOnceChangedAndOneWithoutScriptIsLeftOut() {
        AppDriver app = AppDriver.start();

        new InstantEntity("pipe://id=4/exe=https%3A%2F%2Fwww.bing.com%2Fsearch%3Fq%3D", "Bing", "website").save();
        // An entry with an empty script is saved next to the good one, and its search offer must
        // not show up.
        new InstantEntity("", "Broken", "website").save();
        // The change event is posted after both saves so the entries are read again; without it
        // the new entry would not be offered.
        org.greenrobot.eventbus.EventBus.getDefault().post(new InstantRunChangeEvent());
        java.util.List<String> names = new java.util.ArrayList<>();
        for (com.ss.aris.open.pipes.entity.Pipe p : app.launcher().getPipeManager().searchResults("cats")) names.add(p.getDisplayName());
        assertTrue(names.toString(), names.contains("search cats in Bing"));
        assertFalse(names.toString(), names.contains("search cats in Broken"));
    }

    @Test
    public void aSavedWebsiteSearchIsOfferedForAnyWordAndRunsTheSearch() {
        AppDriver app = AppDriver.start();

        java.util.List<String> names = new java.util.ArrayList<>();
        for (com.ss.aris.open.pipes.entity.Pipe p : app.launcher().getPipeManager().searchResults("cats")) names.add(p.getDisplayName());
        // the chat's "Agent@cats" offer comes first; the saved searches follow it
        assertTrue(names.toString(), names.contains("search cats in Google"));
        app.tapResult("cats", "search cats in Google");
        assertEquals("https://www.google.com/search?q=cats", lastLoadedUrl(app));
        app.tapResult("tide tables", "search tide tables in Google");
        // The space in the query becomes '+' in the loaded address, as in form encoding, so "tide
        // tables" searches for "tide+tables".
        assertEquals("https://www.google.com/search?q=tide+tables", lastLoadedUrl(app));
    }


}
