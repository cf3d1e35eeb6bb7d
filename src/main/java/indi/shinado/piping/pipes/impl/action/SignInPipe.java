package indi.shinado.piping.pipes.impl.action;

import android.app.Activity;
import android.content.Intent;

import com.ss.aris.open.console.impl.ResultCallback;
import com.ss.aris.open.pipes.action.SimpleActionPipe;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.aris.open.pipes.entity.SearchableName;

import indi.shinado.piping.account.AbsLogin;
import indi.shinado.piping.account.GoogleLogin;
import indi.shinado.piping.account.UserInfo;
import indi.shinado.piping.account.UserManager;

/**
 * "signin" (or "login"): signs the user in with a Google account (announced with a
 * UserLoginEvent); tells who is signed in when somebody is.
 */
public class SignInPipe extends SimpleActionPipe {

    public SignInPipe(int id) {
        super(id);
    }

    @Override
    public String getDisplayName() {
        return "signin";
    }

    @Override
    public SearchableName getSearchable() {
        SearchableName name = super.getSearchable();
        name.addKey("login");
        return name;
    }

    @Override
    protected void doExecute(Pipe pipe, final OutputCallback callback) {
        UserInfo user = new UserManager(context).getUser();
        if (user != null) {
            callback.onOutput("Signed in as " + nameOf(user) + ".");
            return;
        }
        if (!(context instanceof Activity)) {
            callback.onOutput("Signing in works in the launcher only.");
            return;
        }

        callback.onOutput("Signing in...");
        final GoogleLogin login = new GoogleLogin((Activity) context, new AbsLogin.LoginCallback() {
            @Override
            public void onLoggedIn(UserInfo user) {
                callback.onOutput("Signed in as " + nameOf(user) + ".");
            }

            @Override
            public void onFailed(String reason) {
                callback.onOutput(reason);
            }
        });
        login.login(new AbsLogin.Starter() {
            @Override
            public void startForResult(Intent intent, final int requestCode) {
                if (console == null) {
                    ((Activity) context).startActivityForResult(intent, requestCode);
                    return;
                }
                console.requestResult(intent, new ResultCallback() {
                    @Override
                    public void onActivityResult(int resultCode, Intent data) {
                        login.onActivityResult(requestCode, resultCode, data);
                    }
                });
            }
        });
    }

    private static String nameOf(UserInfo user) {
        if (user.nickName != null && !user.nickName.isEmpty()) return user.nickName;
        return user.email == null ? "" : user.email;
    }
}
