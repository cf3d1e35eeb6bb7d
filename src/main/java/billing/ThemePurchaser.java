/*
 * Shows the purchase prompt for a theme and routes the user's choice to billing. When the app-link
 * helper reports no link available, the whole flow is handed to it. Otherwise the theme app's icon
 * and label are loaded and an AlertDialog is built. In TYPE_HOME mode its buttons are Restore and
 * Choose another theme; other types show Free trial and Buy. Purchase results are forwarded to the
 * caller's callback, and a successful purchase also closes the prompt. A missing theme package is
 * reported as a cancellation with code -50.
 */
package billing;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ss.a2is.aron.R;
import com.ss.berris.store.StoreFragment;
import com.ss.berris.themes.Theme;

import indi.shinado.piping.bill.IBillManager;
import indi.shinado.piping.bill.PurchaseItem;
import indi.shinado.piping.bill.PurchaseItemCallback;

public final class ThemePurchaser {
    private static final int TYPE_HOME;
    private static int TYPE_STORE;
    private static int TYPE_APPLY;
    public static final class Companion {
        private Companion() {
            super();
        }

        public final int getTypeHome() {
            return ThemePurchaser.TYPE_HOME;
        }

        public final int getTypeStore() {
            return ThemePurchaser.TYPE_STORE;
        }

        public final int getTypeApply() {
            return ThemePurchaser.TYPE_APPLY;
        }
    }

    public static final Companion Companion;
    /** TYPE_STORE, for Kotlin callers (there Companion names the class). */
    public static final int typeStore;
    private final Activity activity;
    private final IBillManager billingManager;
    private final Theme theme;
    private final int type;

    /**
     * Analytics name for the mode; for example type 2 gives "Apply", and any value outside 0 to 2
     * gives "DK".
     */
    private final String typeName() {
        final int type = this.type;
        return (type == ThemePurchaser.TYPE_STORE) ? "Store" : ((type == ThemePurchaser.TYPE_HOME) ? "Home" : ((type == ThemePurchaser.TYPE_APPLY) ? "Apply" : "DK"));
    }

    private final int getPositiveButtonTextRes() {
        return (this.type == ThemePurchaser.TYPE_HOME) ? R.string.restore : R.string.free_trial;
    }

    private final int getNegativeButtonTextRes() {
        return (this.type == ThemePurchaser.TYPE_HOME) ? R.string.choose_another_theme : R.string.buy;
    }

    @SuppressLint("SetTextI18n")
    public final void showPurchaseDialog(final PurchaseItemCallback purchaseItemCallback) {
        P3Analytics.INSTANCE.logEvent((Context)this.activity, this.typeName(), "show");
        P3Analytics.INSTANCE.logEvent((Context)this.activity, "name", this.theme.getName());
        // When isLinkAvailable is false, the helper takes over the purchase with the same
        // callback, and no dialog is built here.
        if (!AppLinks.AppLinkHelper.INSTANCE.isLinkAvailable()) {
            AppLinks.AppLinkHelper.INSTANCE.startLinkPurchase(this.activity, this.theme, this.billingManager, purchaseItemCallback);
            return;
        }
        final PackageManager packageManager = this.activity.getPackageManager();
        try {
            // Both lookups throw NameNotFoundException when the theme package isn't installed,
            // which leads to the catch below.
            final Drawable applicationIcon = packageManager.getApplicationIcon(this.theme.getPackageName());
            final String s = packageManager.getApplicationLabel(packageManager.getApplicationInfo(this.theme.getPackageName(), 0)).toString();
            // The buttons get null listeners, so they exist but do nothing yet. Real handlers are
            // set in onShow on the button views, which bypasses AlertDialog's automatic close on
            // click, so the prompt stays open until a purchase succeeds.
            final AlertDialog dialog = new AlertDialog.Builder((Context)this.activity, R.style.Theme_AppCompat_Dialog).setView(R.layout.layout_berris_dialog_purchase).setPositiveButton(this.getPositiveButtonTextRes(), (DialogInterface.OnClickListener)null).setNegativeButton(this.getNegativeButtonTextRes(), (DialogInterface.OnClickListener)null).create();
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public final void onShow(final DialogInterface dialogInterface) {
                    // Buttons exist only once the dialog is shown, which is why this runs in onShow.
                    final Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    if (positiveButton != null) {
                        positiveButton.setOnClickListener(new View.OnClickListener() {
                            public final void onClick(final View view) {
                                P3Analytics.INSTANCE.logEvent((Context)ThemePurchaser.this.activity, ThemePurchaser.this.typeName(), "GoPremium");
                                // The positive button opens the premium dialog in every mode.
                                // Success forwards the item and closes this prompt, while cancel
                                // forwards the code and leaves the prompt open for another choice.
                                new PremiumDialog(ThemePurchaser.this.activity, ThemePurchaser.this.billingManager, "purchase", new PurchaseItemCallback() {
                                    @Override
                                    public void onPurchasesUpdated(final PurchaseItem purchaseItem) {
                                        purchaseItemCallback.onPurchasesUpdated(purchaseItem);
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void onPurchaseCancelled(final PurchaseItem purchaseItem, final int n) {
                                        purchaseItemCallback.onPurchaseCancelled(purchaseItem, n);
                                    }
                                }).show();
                            }
                        });
                    }
                    final Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                    if (negativeButton != null) {
                        negativeButton.setOnClickListener(new View.OnClickListener() {
                            public final void onClick(final View view) {
                                // The Companion getter returns the same value as TYPE_HOME.
                                if (ThemePurchaser.this.type == ThemePurchaser.Companion.getTypeHome()) {
                                    dialog.dismiss();
                                    // Home mode: the user gives up on this theme, so the store
                                    // opens and the current activity finishes.
                                    com.ss.berris.store.StoreFragment.Companion.open((Context)ThemePurchaser.this.activity, null);
                                    ThemePurchaser.this.activity.finish();
                                }
                                else {
                                    P3Analytics.INSTANCE.logEvent((Context)ThemePurchaser.this.activity, ThemePurchaser.this.typeName(), "payPerTheme");
                                    // Any other mode buys this single theme by its SKU, with the
                                    // same success and cancel handling as the premium path.
                                    ThemePurchaser.this.billingManager.startPurchase(ThemePurchaser.this.theme.getSku(), new PurchaseItemCallback() {
                                        @Override
                                        public void onPurchasesUpdated(final PurchaseItem purchaseItem) {
                                            purchaseItemCallback.onPurchasesUpdated(purchaseItem);
                                            dialog.dismiss();
                                        }

                                        @Override
                                        public void onPurchaseCancelled(final PurchaseItem purchaseItem, final int n) {
                                            purchaseItemCallback.onPurchaseCancelled(purchaseItem, n);
                                        }
                                    });
                                }
                            }
                        });
                    }
                }
            });
            // findViewById on an AlertDialog only finds the custom view after it has been shown,
            // so the texts and icon are filled in after this call.
            dialog.show();
            final TextView textView = (TextView)dialog.findViewById(R.id.app_name);
            if (textView != null) {
                // Shows the label with the theme's price, as "label (price)".
                textView.setText((CharSequence)(s + " (" + this.theme.pricing() + ')'));
            }
            final ImageView imageView = (ImageView)dialog.findViewById(R.id.app_icon);
            if (imageView != null) {
                imageView.setImageDrawable(applicationIcon);
            }
            // Home mode means the free trial has expired, so the title and message switch to
            // restore wording and the promotion line is hidden.
            if (this.type == ThemePurchaser.TYPE_HOME) {
                final TextView textView2 = (TextView)dialog.findViewById(R.id.purchase_msg_title);
                if (textView2 != null) {
                    textView2.setText(R.string.restore_this_theme);
                }
                final TextView textView3 = (TextView)dialog.findViewById(R.id.purchase_msg_content);
                if (textView3 != null) {
                    textView3.setText(R.string.free_trial_expired);
                }
                final TextView textView4 = (TextView)dialog.findViewById(R.id.purchase_msg_promotion);
                if (textView4 != null) {
                    // Gone rather than invisible, so the line also takes no space.
                    textView4.setVisibility(View.GONE);
                }
                // In home mode, dismissing by back or outside touch has the same effect as "choose
                // another theme": the store opens and the activity finishes.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public final void onCancel(final DialogInterface dialogInterface) {
                        StoreFragment.Companion.open((Context)ThemePurchaser.this.activity, null);
                        ThemePurchaser.this.activity.finish();
                    }
                });
            }
        }
        catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
            // The theme package is missing: report it to the caller as a cancelled purchase
            purchaseItemCallback.onPurchaseCancelled(null, -50);
        }
    }

    /**
     * type should be one of TYPE_HOME, TYPE_STORE or TYPE_APPLY; any other value makes the buttons
     * behave as in store mode.
     */
    public ThemePurchaser(final Activity activity, final IBillManager billingManager, final Theme theme, final int type) {
        super();
        this.activity = activity;
        this.billingManager = billingManager;
        this.theme = theme;
        this.type = type;
    }

    static {
        // typeStore is assigned last so it copies the already-set TYPE_STORE value.
        Companion = new Companion();
        TYPE_HOME = 0;
        TYPE_STORE = 1;
        TYPE_APPLY = 2;
        typeStore = TYPE_STORE;
    }
}
