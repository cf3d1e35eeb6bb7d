/*
 * A dialog offering a free way to unlock a feature. For TYPE_SET_DEFAULT it asks the user to make
 * the app the default home screen; any other type sends them to earn points. The constructor
 * inflates and wires everything, so callers only need to show it. The status starts as NONE and
 * becomes GO_EARN_POINTS when OK is tapped, for either type. The dismiss listener passes the final
 * status to statusCallback, which is a no-op unless replaced through the chainable
 * setStatusCallback. Show, OK and cancel are each logged under the source and type name.
 */
package billing;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.ss.a2is.aron.R;
import com.ss.berris.home.HomeLauncherChecker;
import com.ss.berris.impl.BerrisPreferences;

import indi.shinado.piping.bridge.IConfigBridge;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class FreeMethodDialog extends Dialog {
    public static final int TYPE_SET_DEFAULT;
    public static int TYPE_EARN_POINTS;
    public static final Companion Companion;
    private final String source;
    private final int type;
    /**
     * Read only by the dismiss listener, so it must be set before dismiss is called.
     */
    private IConfigBridge.Status status;
    private Function1<? super IConfigBridge.Status, Unit> statusCallback;

    public final int getType() {
        return this.type;
    }

    public final FreeMethodDialog setStatusCallback(final Function1<? super IConfigBridge.Status, Unit> statusCallback) {
        this.statusCallback = (Function1<? super IConfigBridge.Status, Unit>)statusCallback;
        return this;
    }

    /**
     * Any type other than TYPE_SET_DEFAULT is named "earn_points", including values beyond the two
     * constants.
     */
    private final String resolveTypeName() {
        return (this.type == FreeMethodDialog.TYPE_SET_DEFAULT) ? "set_default" : "earn_points";
    }

    public final String getSource() {
        return this.source;
    }

    public FreeMethodDialog(final Activity activity, final String source, final int type) {
        super((Context)activity, R.style.MGDialog);
        this.source = source;
        this.type = type;
        this.status = IConfigBridge.Status.NONE;
        this.statusCallback = (Function1<? super IConfigBridge.Status, Unit>)NoOpStatusCallback.INSTANCE;
        this.setContentView(R.layout.dialog_free_method);
        P3Analytics.INSTANCE.logEvent((Context)activity, source, this.resolveTypeName() + "_show");
        // Texts depend on type and source. Set-default replaces only the content. The "config" and
        // "applyTheme" sources get the customization wording, and every other source gets the
        // widget wording.
        if (type == FreeMethodDialog.TYPE_SET_DEFAULT) {
            ((TextView)this.findViewById(R.id.free_method_content)).setText(R.string.unlock_widget_for_free_set_default_home);
        }
        else if (!"config".equals(source) && !"applyTheme".equals(source)) {
            ((TextView)this.findViewById(R.id.free_method_title)).setText(R.string.unlock_widget);
            ((TextView)this.findViewById(R.id.free_method_content)).setText(R.string.unlock_widget_for_free_earn_points);
        }
        else {
            ((TextView)this.findViewById(R.id.free_method_title)).setText(R.string.unlock_customization);
            ((TextView)this.findViewById(R.id.free_method_content)).setText(R.string.unlock_customization_for_free_earn_points);
        }
        this.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            public final void onClick(final View view) {
                P3Analytics.INSTANCE.logEvent((Context)activity, source, FreeMethodDialog.this.resolveTypeName() + "_ok");
                if (type == FreeMethodDialog.TYPE_SET_DEFAULT) {
                    // The unlock flag is stored before the home chooser opens, so the unlock can
                    // apply once the launcher is set.
                    new BerrisPreferences((Context)activity).setUnlockWidgetIfDefaultLauncherSet(true);
                    new HomeLauncherChecker((Context)activity).requestHomeSelection();
                }
                else {
                    // The "_free" suffix separates this entry into the earn-points screen from
                    // other launches that share the same source.
                    EarnPointsFragment.Companion.launch((Context)activity, FreeMethodDialog.this.getSource() + "_free");
                }
                // Assigned before dismiss because the dismiss listener reads status synchronously
                // to report the outcome.
                FreeMethodDialog.this.status = IConfigBridge.Status.GO_EARN_POINTS;
                FreeMethodDialog.this.dismiss();
            }
        });
        this.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            public final void onClick(final View view) {
                P3Analytics.INSTANCE.logEvent((Context)activity, source, FreeMethodDialog.this.resolveTypeName() + "_cancel");
                // Cancel leaves status at NONE, so the callback receives NONE.
                FreeMethodDialog.this.dismiss();
            }
        });
        this.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public final void onDismiss(final DialogInterface dialogInterface) {
                // Runs on every dismissal, whether from OK, cancel, back or outside touch, so the
                // callback fires exactly once per dismissal with whatever status was last set.
                FreeMethodDialog.this.statusCallback.invoke(FreeMethodDialog.this.status);
            }
        });
    }

    /**
     * Exposes the type constants through getters for Kotlin-style callers.
     */
    public static final class Companion {
        private Companion() {
            super();
        }

        public final int getTypeSetDefault() {
            return FreeMethodDialog.TYPE_SET_DEFAULT;
        }

        public final int getTypeEarnPoints() {
            return FreeMethodDialog.TYPE_EARN_POINTS;
        }
    }

    static {
        TYPE_SET_DEFAULT = 0;
        TYPE_EARN_POINTS = 1;
        Companion = new Companion();
    }
}
