/*
 * Runs the launcher under Robolectric through AppDriver to check the console's chat features.
 * Typing "chat" shows the sample conversation, with each reply after the line it answers. With a
 * signed-in user, tapping an agent's search result opens a chat, and a typed line reaches that
 * agent's inbox on the shared STalkServer. Without a signed-in user, the same tap starts the login
 * activity and opens no chat. STalkServer is a singleton, so agents and inboxes outlive a test
 * until tearDown resets them.
 */
package indi.shinado.piping.pipes.impl.talk;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.berris.AppDriver;
import com.ss.berris.accounts.LoginActivity;
import com.ss.stalk.STalkServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import indi.shinado.piping.account.UserInfo;
import indi.shinado.piping.account.UserManager;
import indi.shinado.piping.pipes.core.DefaultPipesLoader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The chat windows typed into the console: the sample chat and the chat with an agent on the message server. */
@RunWith(RobolectricTestRunner.class)
public class ChatPipesTest {

    @After
    public void tearDown() {
        // Reset after every test so that an agent registered by one test does not appear in the
        // next test's search results.
        STalkServer.getInstance().reset();
    }

    @Test
    public void chatOpensTheSampleConversationWithBothSidesInOrder() {
        AppDriver app = AppDriver.start();

        app.type("chat");
        String screen = app.screenText();
        // Both indexOf calls give -1 when the text is missing, so the check below proves that the
        // opening line is present and that the reply comes after it.
        int first = screen.indexOf("COULSON PHIL: Eyes on package.");
        int reply = screen.indexOf("Me: Copy that");
        assertTrue(screen, first >= 0 && reply > first);
        assertTrue(screen, screen.indexOf("Me: Of course") > screen.indexOf("COULSON PHIL: DLTK."));
    }

    @Test
    public void aSignedInUserOpensAChatWithAnAgentAndATypedLineReachesIt() {
        // Signing in before AppDriver.start means the tap below opens the chat. The sign-in test
        // further down leaves this out and gets the login screen instead.
        new UserManager(RuntimeEnvironment.getApplication())
                .login(new UserInfo("g-42", "ada@example.com", "Ada", null), 1);
        STalkServer server = STalkServer.getInstance();
        STalkServer.Agent bob = server.register("Bob", "");
        List<String> bobsInbox = new ArrayList<>();
        // Records the text of every message the server delivers to the agent, so the test can
        // count what arrived.
        server.setInbox(bob.uid, message -> bobsInbox.add(message.text));
        AppDriver app = AppDriver.start();

        // A registered agent appears as a search result. With a user signed in, tapping it opens
        // the chat and prints the online notice checked next.
        app.tapResult("bob", "Agent@bob");
        assertTrue(app.screenText(), app.screenText().contains("Agent Bob is online."));

        enter(app, "hello bob");
        // The list's string form holding one element shows the typed line was delivered exactly
        // once, not zero or two times.
        assertEquals("[hello bob]", bobsInbox.toString());
        assertTrue(app.screenText(), app.screenText().contains("Me: hello bob"));
    }

    @Test
    public void theChatOfferWithoutASignedInUserAsksForSignIn() {
        STalkServer.getInstance().register("Bob", "");
        AppDriver app = AppDriver.start();

        app.tapResult("bob", "Agent@bob");
        // Robolectric records the activities started from the home activity. The next one must be
        // the login screen rather than a chat.
        Intent started = shadowOf(app.home).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        // 0 is the fallback used when the extra is absent, so this also fails if no flag was set
        // at all.
        assertEquals(2, started.getIntExtra(LoginActivity.EXTRA_FLAG, 0));
        assertFalse(app.screenText(), app.screenText().contains("is online."));

        // the offer names no pipe: "example.org" is searched whole, not as "Agent@example -> Agent@org"
        List<String> names = new ArrayList<>();
        for (Pipe p : app.launcher().getPipeManager().searchResults("example.org")) names.add(p.getDisplayName());
        assertTrue(names.toString(), names.contains("search example.org in Google"));
        // and the start-up results hold no nameless entry
        names.clear();
        for (Pipe p : app.launcher().getPipeManager().getDefaultPipes()) names.add(p.getDisplayName());
        assertFalse(names.toString(), names.contains(""));
    }


    /** Types a line into the console input and presses Enter (the open chat takes it). */
    private static void enter(AppDriver app, String line) {
        // The console input is found by its view tag in the home activity's window.
        EditText input = (EditText) app.home.getWindow().getDecorView().findViewWithTag("input");
        input.requestFocus();
        input.setText(line);
        // Sending the Go editor action, as the keyboard would, is what submits the line to the
        // open chat.
        input.onEditorAction(EditorInfo.IME_ACTION_GO);
        AppDriver.idle(2);
    }
}
