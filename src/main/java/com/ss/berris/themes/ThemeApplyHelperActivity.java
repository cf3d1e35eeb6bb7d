/*
 * Short-lived activity that applies a launcher theme named by a packageName extra, buying it first
 * if needed. onCreate looks the theme up in the local Theme table, then on the server, and a found
 * theme goes to applyTheme. applyTheme either sets the theme at once or runs a purchase check
 * through PremiumBillingManager. Owned or just-bought themes end in applyFreeTheme, which stores
 * the theme, posts ThemeAppliedEvent and finishes. loadingDialog holds the loading dialog and
 * later the apply dialog, so hideLoadingDialog dismisses whichever is current.
 */
package com.ss.berris.themes;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import billing.PremiumBillingManager;
import billing.ThemePurchaser;

import com.activeandroid.query.Select;
import com.ss.a2is.aron.R;
import com.ss.berris.analytics.Analytics;
import com.ss.berris.home2.LauncherPrefs;
import com.ss.common.launcher.PermissionActivity;

import indi.shinado.piping.bill.IBillManager;
import indi.shinado.piping.bill.PurchaseHistoryCallback;
import indi.shinado.piping.bill.PurchaseItem;
import indi.shinado.piping.bill.PurchaseItemCallback;
import indi.shinado.piping.bill.SkuItem;
import indi.shinado.piping.bill.SkusQueryCallback;
import indi.shinado.piping.saas.IFoundCallback;
import indi.shinado.piping.saas.ISObject;
import indi.shinado.piping.saas.SaasFactory;

import java.util.Arrays;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import org.greenrobot.eventbus.EventBus;

public final class ThemeApplyHelperActivity extends PermissionActivity {
    /**
     * Shared by the loading and apply dialogs. showLoadingDialog builds a dialog only while this
     * is null.
     */
    private AlertDialog loadingDialog;
    /**
     * Set only when a purchase is checked, and onDestroy ends its connection.
     */
    private PremiumBillingManager billingManager;
    public static final Companion Companion = new Companion();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String packageName = this.getIntent().getStringExtra("packageName");
        Context context = (Context)this;
        Analytics.logEvent(context, "ThemePreviewImpl", "From", this.getIntent().getStringExtra("from"));
        // Looks locally first; the network is used only when no stored Theme has this packageName.
        Theme theme = (Theme)(new Select()).from(Theme.class).where("packageName = ?", new Object[]{packageName}).executeSingle();
        if (theme == null) {
            showLoadingDialog();
            SaasFactory.getThemes(context).equalTo("cPackageName", packageName).find(new IFoundCallback() {
                public void found(List<? extends ISObject> objects) {
                    ThemeApplyHelperActivity.this.hideLoadingDialog();
                    String className;
                    if (objects != null && !objects.isEmpty()) {
                        // Only the first server match is used.
                        ThemeApplyHelperActivity.this.applyTheme(new Theme(objects.get(0)));
                    } else {
                        // With no server match, a Theme is built from the packageName and
                        // className extras. Without className, nothing is applied.
                        className = ThemeApplyHelperActivity.this.getIntent().getStringExtra("className");
                        if (className != null) {
                            Theme theme = new Theme();
                            Intrinsics.checkExpressionValueIsNotNull(packageName, "packageName");
                            theme.setPackageName(packageName);
                            theme.setClassName(className);
                            ThemeApplyHelperActivity.this.applyTheme(theme);
                        }
                    }

                }

                // A failed query shows a toast and closes the activity.
                public void onFailed() {
                    ThemeApplyHelperActivity.this.hideLoadingDialog();
                    Toast.makeText((Context)ThemeApplyHelperActivity.this, R.string.msg_load_theme_failed, Toast.LENGTH_LONG).show();
                    ThemeApplyHelperActivity.this.finish();
                }
            });
        } else {
            this.applyTheme(theme);
        }

    }

    /**
     * Does nothing once a dialog is stored, even a dismissed one. Its cancel button closes the
     * activity.
     */
    private final void showLoadingDialog() {
        if (this.loadingDialog == null) {
            this.loadingDialog = new AlertDialog.Builder((Context)(new ContextThemeWrapper((Context)this, R.style.Theme_AppCompat_Dialog)))
                    .setTitle(R.string.apply_theme)
                    .setMessage(R.string.loading_information)
                    .setView((View)(new ProgressBar((Context)this)))
                    .setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialog, int which) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }

                            ThemeApplyHelperActivity.this.finish();
                        }
                    })
                    .show();
        }

    }

    /**
     * Ends the billing connection opened by purchaseTheme, if one was opened.
     */
    protected void onDestroy() {
        super.onDestroy();
        PremiumBillingManager manager = this.billingManager;
        if (manager != null) {
            manager.endConnection();
        }

    }

    private final void hideLoadingDialog() {
        AlertDialog dialog = this.loadingDialog;
        if (dialog != null) {
            dialog.dismiss();
        }

    }

    /**
     * Free themes skip billing entirely.
     */
    private final void applyTheme(Theme theme) {
        if (theme.isFree()) {
            this.applyFreeTheme(theme);
        } else {
            this.purchaseTheme(theme);
        }

    }

    private final void purchaseTheme(final Theme theme) {
        showLoadingDialog();
        // Kept in the field so purchaseSingle reuses the same manager and onDestroy can end its
        // connection.
        this.billingManager = new PremiumBillingManager((Context)this);
        PremiumBillingManager manager = this.billingManager;
        if (manager == null) {
            Intrinsics.throwNpe();
        }

        // The price callback writes the first returned SKU price onto the theme.
        manager.queryPurchases((Activity)this, Arrays.asList(theme), new PurchaseHistoryCallback() {
            public final void onPurchasesUpdated(List<PurchaseItem> items) {
                // An owned item whose skuId equals the theme's SKU counts as bought, so the theme
                // is marked purchased and applied. Any other result, including an empty or null
                // list, goes to purchaseSingle.
                if (items != null && !items.isEmpty()) {
                    for (PurchaseItem item : items) {
                        if (Intrinsics.areEqual(item.skuId, theme.getSku())) {
                            theme.purchased();
                            ThemeApplyHelperActivity.this.applyFreeTheme(theme);
                            return;
                        }
                    }
                }

                ThemeApplyHelperActivity.this.purchaseSingle(theme);
            }
        }, (SkusQueryCallback)(new ThemeApplyHelperActivity.PriceQueryCallback(theme)));
    }

    private final void purchaseSingle(final Theme theme) {
        // Dismisses the loading dialog before ThemePurchaser shows its purchase dialog in apply
        // mode.
        hideLoadingDialog();
        Activity context = (Activity)this;
        PremiumBillingManager manager = this.billingManager;
        if (manager == null) {
            Intrinsics.throwNpe();
        }

        IBillManager billingManager = (IBillManager)manager;
        ThemePurchaser purchaser = new ThemePurchaser(context, billingManager, theme, ThemePurchaser.Companion.getTypeApply());
        purchaser.showPurchaseDialog(new PurchaseItemCallback() {
            // Cancelling the purchase closes the activity without applying.
            public void onPurchaseCancelled(PurchaseItem item, int reason) {
                ThemeApplyHelperActivity.this.finish();
            }

            // A completed purchase marks the theme bought, then waits for the user to press Apply
            // in showApplyDialog.
            public void onPurchasesUpdated(PurchaseItem item) {
                theme.purchased();
                ThemeApplyHelperActivity.this.showApplyDialog(theme);
            }
        });
    }

    private final void showApplyDialog(final Theme theme) {
        AlertDialog.Builder builder = new AlertDialog.Builder((Context)(new ContextThemeWrapper((Context)this, R.style.Theme_AppCompat_Dialog))).setView(R.layout.layout_berris_dialog_apply).setPositiveButton(R.string.apply, new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialog, int which) {
                ThemeApplyHelperActivity.this.applyFreeTheme(theme);
            }
        });
        // Stored in loadingDialog so that applyFreeTheme's hide dismisses it when Apply is
        // pressed.
        this.loadingDialog = builder.show();
        PackageManager pm = this.getPackageManager();
        String packageName = theme.getPackageName();
        try {
            // If the theme package is not installed, the lookup throws, the trace is printed and
            // the dialog stays without a name or icon.
            Drawable icon = pm.getApplicationIcon(packageName);
            CharSequence appName = pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0));
            TextView nameView;
            if (this.loadingDialog != null) {
                nameView = (TextView)this.loadingDialog.findViewById(R.id.app_name);
                if (nameView != null) {
                    nameView.setText(appName);
                }
            }

            if (this.loadingDialog != null) {
                ImageView iconView = (ImageView)this.loadingDialog.findViewById(R.id.app_icon);
                if (iconView != null) {
                    iconView.setImageDrawable(icon);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private final void applyFreeTheme(Theme theme) {
        // Dismisses whichever dialog loadingDialog holds before the theme is saved.
        this.hideLoadingDialog();
        (new LauncherPrefs((Context)this)).setLauncherTheme(theme);
        // the home restarts on the theme now set
        EventBus.getDefault().post(new ThemeAppliedEvent());
        // Finishes on every path that reaches this method.
        this.finish();
    }

    /**
     * Empty holder with a private constructor; its only instance is the static Companion field.
     */
    public static final class Companion {
        private Companion() {
        }

    }

    /**
     * Receives SKU details for one theme and copies the first product's price into it. An empty or
     * null list leaves the price unchanged.
     */
    static final class PriceQueryCallback implements SkusQueryCallback {
        final Theme theme;

        public final void onSkuDetailsResponse(List<SkuItem> products) {
            if (products != null && !products.isEmpty()) {
                theme.setPrice(((SkuItem) products.get(0)).price);
            }

        }

        PriceQueryCallback(final Theme theme) {
            this.theme = theme;
        }
    }
}
