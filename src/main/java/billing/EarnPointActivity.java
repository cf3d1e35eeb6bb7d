/*
 * Launches and hosts a single profile fragment. launch() puts the fragment class name under
 * "fragment" and the display flags under "theme" in the intent. onBackPressed asks that fragment
 * first and uses the default back handling only when the fragment declines.
 */
package billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.ss.berris.account.BaseProfileFragment;
import com.ss.common.R;
import com.ss.common.launcher.TerminalActivity2;

/**
 * Hosts the earn-points page (or another profile page): the fragment named in the intent, shown
 * with the display flags given. The back key goes to the page first (it may offer the lucky wheel
 * or ask to sign in before letting the user leave).
 */
public class EarnPointActivity extends TerminalActivity2 {

    /**
     * Opens the fragment with its arguments; flags are TerminalActivity2's display options (e.g.
     * 1048576 hides the toolbar, 16 dims the screen).
     */
    public static void launch(Context context, Class<? extends Fragment> fragment, Bundle args, int flags) {
        Intent intent = new Intent(context, EarnPointActivity.class);
        intent.putExtra("fragment", fragment.getName());
        // The flags travel under the "theme" key; there is no separate flags extra.
        intent.putExtra("theme", flags);
        // The caller's arguments are merged into the same extras, so an args key named "fragment"
        // or "theme" would replace the values set above.
        if (args != null) {
            intent.putExtras(args);
        }
        // Starting an activity from a context that is not an Activity, such as an application or
        // service context, requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.terminal_placeholder);
        // Only a BaseProfileFragment in the terminal placeholder can consume the back key. When
        // handleBack returns true the activity stays; anything else falls through to the default
        // behaviour.
        if (fragment instanceof BaseProfileFragment && ((BaseProfileFragment) fragment).handleBack()) {
            return;
        }
        super.onBackPressed();
    }
}
