/*
 * Non-instantiable holder of the AppLinkHelper singleton. Callers go through INSTANCE, since both
 * constructors are private.
 */
package billing;

import android.app.Activity;

import com.ss.berris.themes.Theme;

import app.links.AppLinkHelper.LinkUtils;

import indi.shinado.piping.bill.IBillManager;
import indi.shinado.piping.bill.PurchaseItemCallback;

/**
 * The app-link side of buying a theme: whether the app links are set up to offer the theme in the
 * purchase dialog, and the direct purchase used when they are not.
 */
public final class AppLinks {

    private AppLinks() {
    }

    public static final class AppLinkHelper {
        /**
         * The only instance; the private constructor keeps others from being made.
         */
        public static final AppLinkHelper INSTANCE = new AppLinkHelper();

        private AppLinkHelper() {
        }

        /** The app links are supported and ready, so the purchase dialog can be shown. */
        public boolean isLinkAvailable() {
            // The fully qualified name reaches the imported app.links AppLinkHelper, which this
            // nested class of the same name shadows. Both isSupported and isReady must be true.
            LinkUtils links = app.links.AppLinkHelper.LinkUtils;
            return links.isSupported() && links.isReady();
        }

        /** Buys the theme's SKU straight through the store; callback hears how it ended. */
        public void startLinkPurchase(Activity activity, Theme theme, IBillManager billingManager,
                                      PurchaseItemCallback callback) {
            // when it can't start, the store tells the callback why
            billingManager.startPurchase(theme.getSku(), callback);
        }
    }
}
