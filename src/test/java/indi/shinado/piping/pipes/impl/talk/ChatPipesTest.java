package indi.shinado.piping.pipes.impl.talk;

import com.ss.berris.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

/** The sample chat window typed into the console. */
@RunWith(RobolectricTestRunner.class)
public class ChatPipesTest {

    @Test
    public void chatOpensTheSampleConversationWithBothSidesInOrder() {
        AppDriver app = AppDriver.start();

        app.type("chat");
        String screen = app.screenText();
        int first = screen.indexOf("COULSON PHIL: Eyes on package.");
        int reply = screen.indexOf("Me: Copy that");
        assertTrue(screen, first >= 0 && reply > first);
        assertTrue(screen, screen.indexOf("Me: Of course") > screen.indexOf("COULSON PHIL: DLTK."));
    }
}
