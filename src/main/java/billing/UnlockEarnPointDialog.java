/*
 * Earn-point dialog that always uses the unlock layout and wires only the earn button, replacing
 * the parent's layout choice, previews, premium and cancel buttons and dismiss listener.
 */
package billing;

import android.app.Activity;
import android.view.View;

import com.ss.a2is.aron.R;

public final class UnlockEarnPointDialog extends EarnPointDialog {
    public UnlockEarnPointDialog(Activity activity, String from) {
        // No preview image and no interstitial; status starts at NONE with a no-op callback.
        super(activity, from, "", false);
    }

    @Override
    public void showEarnPointDialog() {
        EarnPointAnalytics.tracker.logEvent(getActivity(), "f_" + getFrom() + "_show");

        setContentView(R.layout.dialog_earn_point_to_unlock);
        findViewById(R.id.btn_earn_points).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                UnlockEarnPointDialog.this.onEarnPointsClicked();
            }
        });
        show();
    }
}
