/*
 * Sign-in screen started through the shared Launcher, whose start overloads put the sign-in-now,
 * flag and from extras into the intent. onCreate reads them, builds its layout in code and presets
 * a canceled result. It creates the GoogleLogin with this activity as its callback, hands it to
 * the LoginResultRouter, then starts the sign-in unless told to wait or being recreated.
 * onLoggedIn sets an OK result and finishes, while onFailed enables the button again and shows the
 * reason.
 */
package com.ss.berris.accounts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ss.a2is.aron.R;
import com.ss.berris.analytics.Analytics;
import com.ss.common.launcher.PermissionActivity;

import indi.shinado.piping.account.AbsLogin;
import indi.shinado.piping.account.GoogleLogin;
import indi.shinado.piping.account.UserInfo;
import indi.shinado.piping.account.UserManager;

/**
 * The sign-in screen. It signs the user in with a Google account ({@link GoogleLogin}); the
 * sign-in keeps the user in the {@link UserManager} and announces it with a UserLoginEvent, which
 * is how the screens that sent the user here learn of it. The screen then finishes with
 * RESULT_OK (or RESULT_CANCELED when the user leaves without signing in), the result data carrying
 * the flag and the place the request came from.
 * <p>
 * Started with "sign in now" (the default) it starts the sign-in at once; otherwise it waits for
 * the user to tap the sign-in button.
 */
public final class LoginActivity extends PermissionActivity implements AbsLogin.LoginCallback {

    public static final String EXTRA_SIGN_IN_NOW = "signInNow";
    public static final String EXTRA_FLAG = "flag";
    public static final String EXTRA_FROM = "from";
    /**
     * The id of the signed-in user, in the result data.
     */
    public static final String EXTRA_USER_ID = "userId";

    private static final String PAGE = "Login";

    /**
     * The only instance, since the constructor is private; the static start methods delegate to
     * it.
     */
    public static final Launcher launcher = new Launcher();

    /**
     * Receives every onActivityResult of this activity once onCreate has given it the login.
     */
    private final LoginResultRouter router = new LoginResultRouter();
    private AbsLogin login;
    /**
     * flag and from are kept from the intent so that every result carries them back.
     */
    private int flag;
    private int from;

    private Button btnSignIn;
    private TextView status;

    public static void start(Context context) {
        launcher.start(context);
    }

    public static void start(Context context, boolean signInNow) {
        launcher.start(context, signInNow);
    }

    public static final class Launcher {
        private Launcher() {
        }

        public final void start(Context context) {
            start(context, true, 0, 0);
        }

        public final void start(Context context, boolean signInNow) {
            start(context, signInNow, 0, 0);
        }

        public final void start(Context context, boolean signInNow, int flag) {
            start(context, signInNow, flag, 0);
        }

        /**
         * @param signInNow start the sign-in at once rather than wait for the button
         * @param flag      what the sign-in is asked for (LoginRequestEvent.flag), 0 for nothing
         *                  in particular
         * @param from      where it is asked from (LoginRequestEvent.from)
         */
        public final void start(Context context, boolean signInNow, int flag, int from) {
            Intent intent = new Intent(context, LoginActivity.class);
            intent.putExtra(EXTRA_SIGN_IN_NOW, signInNow);
            intent.putExtra(EXTRA_FLAG, flag);
            intent.putExtra(EXTRA_FROM, from);
            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or
            // startActivity throws.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }

        /**
         * start with default arguments: a set bit of mask (2 signInNow, 4 flag, 8 from) takes the
         * default instead of the value passed.
         */
        public static void start$default(Launcher launcher, Context context, boolean signInNow, int flag, int from,
                                         int mask, Object marker) {
            // With mask 6, signInNow becomes true and flag 0 while from is passed through; no
            // other bit is checked.
            if ((mask & 2) != 0) signInNow = true;
            if ((mask & 4) != 0) flag = 0;
            if ((mask & 8) != 0) from = 0;
            launcher.start(context, signInNow, flag, from);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A missing extra means sign in at once, matching the one-argument start.
        boolean signInNow = intent.getBooleanExtra(EXTRA_SIGN_IN_NOW, true);
        flag = intent.getIntExtra(EXTRA_FLAG, 0);
        from = intent.getIntExtra(EXTRA_FROM, 0);

        // Must run before anything below, since createView assigns btnSignIn and status, which the
        // name display and signIn use.
        setContentView(createView());
        // The canceled result is set up front so that leaving by back returns RESULT_CANCELED with
        // flag and from; onLoggedIn replaces it.
        setResult(RESULT_CANCELED, resultData(null));
        // A from of 3, for example, logs "display_3".
        Analytics.logEvent(this, PAGE, "display_" + from);

        login = new GoogleLogin(this, this);
        router.setLogin(login);

        // A user already known is only shown; the sign-in still runs or waits as the extra says.
        UserInfo user = new UserManager(this).getUser();
        if (user != null) {
            status.setText(nameOf(user));
        }

        // A null savedInstanceState limits the automatic sign-in to the first creation, so
        // recreating the activity does not start another one.
        if (signInNow && savedInstanceState == null) {
            signIn();
        }
    }

    private View createView() {
        float density = getResources().getDisplayMetrics().density;
        // 24 dp in pixels: at density 2 the padding is 48 px, and the status gets half of it.
        int padding = (int) (24 * density);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(this);
        title.setText(R.string.app_name);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        title.setGravity(Gravity.CENTER);
        root.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        btnSignIn = new Button(this);
        btnSignIn.setText(R.string.login);
        btnSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonParams.topMargin = padding;
        root.addView(btnSignIn, buttonParams);

        status = new TextView(this);
        status.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams statusParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        statusParams.topMargin = padding / 2;
        root.addView(status, statusParams);
        return root;
    }

    private void signIn() {
        // The button stays disabled while the sign-in runs; only onFailed enables it again.
        btnSignIn.setEnabled(false);
        status.setText(R.string.please_wait);
        Analytics.logEvent(this, PAGE, "start");
        login.login();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // super runs first, then the router, for every request code.
        router.forwardActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onLoggedIn(UserInfo user) {
        Analytics.logEvent(this, PAGE, "succeed");
        // The event is logged even when the activity is already finishing, in which case nothing
        // else changes.
        if (isFinishing()) return;
        status.setText(nameOf(user));
        // The OK result replaces the canceled one set in onCreate and adds the user id.
        setResult(RESULT_OK, resultData(user));
        finish();
    }

    @Override
    public void onFailed(String reason) {
        Analytics.logEvent(this, PAGE, "failed");
        if (isFinishing()) return;
        btnSignIn.setEnabled(true);
        status.setText(reason);
    }

    private Intent resultData(UserInfo user) {
        Intent data = new Intent();
        data.putExtra(EXTRA_FLAG, flag);
        data.putExtra(EXTRA_FROM, from);
        // Only a signed-in user adds the id; the canceled result carries just flag and from.
        if (user != null) data.putExtra(EXTRA_USER_ID, user.id);
        return data;
    }

    private static String nameOf(UserInfo user) {
        // Uses the nickname when it is non-empty, else the email (even an empty one), else the id:
        // a nickName of "" with a null email gives the id.
        if (user.nickName != null && !user.nickName.isEmpty()) return user.nickName;
        if (user.email != null) return user.email;
        return String.valueOf(user.id);
    }
}
