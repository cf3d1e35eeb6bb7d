/*
 * Sits between a notification tap and its target. createIntent carries only the payload's link,
 * and onCreate sends that link to the browser or to Home, then finishes at once.
 */
package fcm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ss.berris.home.BrowserUtils;
import com.ss.berris.home2.Home;

/**
 * Opens what a tapped push message links to: a web address in the browser, anything else as a
 * script run by the home's console. Shows nothing itself.
 */
public class FirebaseMessageHandleActivity extends Activity {

    private static final String EXTRA_LINK = "link";

    public static Intent createIntent(Context context, FcmPayload payload) {
        Intent intent = new Intent(context, FirebaseMessageHandleActivity.class);
        intent.putExtra(EXTRA_LINK, payload.link);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String link = getIntent().getStringExtra(EXTRA_LINK);
        if (link != null && (link.startsWith("http://") || link.startsWith("https://"))) {
            BrowserUtils.openUrl(this, link);
        } else {
            Intent home = new Intent(this, Home.class);
            // A null or empty link still opens Home, only without the script extra.
            if (link != null && !link.isEmpty()) {
                home.putExtra("extra.script", link);
            }
            startActivity(home);
        }
        // Called in every branch, so this activity never stays on the back stack.
        finish();
    }
}
