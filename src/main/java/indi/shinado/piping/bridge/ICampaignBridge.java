package indi.shinado.piping.bridge;

import android.view.ViewGroup;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * The host shows its campaigns (promotions configured remotely) for a launcher.
 */
public interface ICampaignBridge {

    /**
     * Shows the campaign under the remote key as a banner in the parent; onSucceed runs when it is
     * shown, onFailed when there is none to show.
     */
    void displayCampaign(ViewGroup parent, String key, String from, Function0<Unit> onSucceed, Function0<Unit> onFailed);

    /**
     * Shows the campaign under the remote key in a dialog; then runs when it is done.
     */
    void displayCampaign(String remoteKey, String from, Function0<Unit> then);
}
