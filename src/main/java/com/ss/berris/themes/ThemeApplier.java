/*
 * Singleton that applies theme records. It resets to the built-in theme when configs is "0" and
 * hands other configs to com.ss.arison.ThemeApplier. It records each apply either on the server or
 * in Analytics, and it gates themes by a minimum app version.
 */
package com.ss.berris.themes;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.ss.a2is.aron.R;
import com.ss.berris.analytics.Analytics;
import com.ss.berris.impl.AppUtils;
import com.ss.berris.impl.BerrisPreferences;
import com.ss.common.Logger;

import app.common.AppConfig;

import indi.shinado.piping.config.InternalConfigs;
import indi.shinado.piping.saas.IFoundCallback;
import indi.shinado.piping.saas.SaasFactory;

import kotlin.jvm.internal.Intrinsics;

import org.greenrobot.eventbus.EventBus;

public final class ThemeApplier {
    public static final ThemeApplier instance = new ThemeApplier();

    public final boolean applyInternalTheme(Context context, Theme2 theme) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(theme, "theme");

        try {
            // Configs of "0" parse to zero and trigger the reset. "3" returns false, and
            // non-numeric configs throw into the catch and also return false.
            int itheme = Integer.parseInt(theme.getConfigs());
            if (itheme == 0) {
                InternalConfigs con = new InternalConfigs(context, context.getPackageName());
                BerrisPreferences pref = new BerrisPreferences(context);
                String packageName = context.getPackageName();
                Intrinsics.checkExpressionValueIsNotNull(packageName, "context.packageName");
                // Clears the stored wallpaper entry for this package before the internal configs
                // are reset, then tells listeners through ThemeAppliedEvent.
                pref.removeWpp(packageName);
                con.reset();
                EventBus.getDefault().post(new ThemeAppliedEvent());
                return true;
            }
        } catch (Exception e) {
        }

        return false;
    }

    public final void applyTheme(Context context, Theme2 theme) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(theme, "theme");
        com.ss.arison.ThemeApplier.INSTANCE.applyTheme(context, theme.getConfigs(), theme.getPreview());
        Logger.d("ApplyTheme", "applied: " + theme.getSId());
        AppConfig appConfig = new AppConfig();
        // When the flag is on, the server theme with this cId gets its download count incremented.
        // Otherwise the apply is only logged as an Analytics action.
        if (appConfig.getBoolean(AppConfig.Companion.getUsePopupNewTheme())) {
            SaasFactory.getQuery(context, "Theme2").equalTo("cId", theme.getSId())
                    .find((IFoundCallback)(new DownloadCountFoundCallback(context, "Theme2")));
        } else {
            Analytics.logAction(context, "apply", String.valueOf(theme.getSId()));
        }

    }

    public final boolean checkMinVersion(Context context, Theme2 theme) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(theme, "theme");
        int code = AppUtils.getVersionCode();
        // Codes above 1000 lose their last digit before the comparison: 1234 becomes 123, while
        // 999 stays 999.
        if (code > 1000) {
            code /= 10;
        }

        // Below the minimum, an update dialog is shown and false is returned. An equal or higher
        // code passes.
        if (code < theme.getMinVersion()) {
            (new AlertDialog.Builder(context)).setTitle(R.string.title_min_version_requited)
                    .setMessage(R.string.content_min_version_requited).setPositiveButton(R.string.update,
                    (DialogInterface.OnClickListener)(new ApplyUpdateClickListener(context))).show();
            return false;
        } else {
            return true;
        }
    }

    private ThemeApplier() {
    }
}
