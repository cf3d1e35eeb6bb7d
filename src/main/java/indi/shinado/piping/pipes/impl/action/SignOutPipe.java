package indi.shinado.piping.pipes.impl.action;

import android.app.Activity;

import com.ss.aris.open.pipes.action.SimpleActionPipe;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.aris.open.pipes.entity.SearchableName;

import indi.shinado.piping.account.GoogleLogin;
import indi.shinado.piping.account.UserInfo;
import indi.shinado.piping.account.UserLoginEvent;
import indi.shinado.piping.account.UserManager;

import org.greenrobot.eventbus.EventBus;

/**
 * "signout" (or "logout"): signs the user out (announced with a null UserLoginEvent).
 */
public class SignOutPipe extends SimpleActionPipe {

    public SignOutPipe(int id) {
        super(id);
    }

    @Override
    public String getDisplayName() {
        return "signout";
    }

    @Override
    public SearchableName getSearchable() {
        SearchableName name = super.getSearchable();
        name.addKey("logout");
        return name;
    }

    @Override
    protected void doExecute(Pipe pipe, OutputCallback callback) {
        UserManager manager = new UserManager(context);
        UserInfo user = manager.getUser();
        if (user == null) {
            callback.onOutput("Nobody is signed in.");
            return;
        }
        if (context instanceof Activity) {
            new GoogleLogin((Activity) context, null).signOut();
        } else {
            manager.signOut();
            EventBus.getDefault().post(new UserLoginEvent(null));
        }
        callback.onOutput("Signed out" + (user.nickName == null || user.nickName.isEmpty() ? "." : ": " + user.nickName + "."));
    }
}
