/*
 * Maps a fragment tag carried in the launching intent onto one of four fragment classes, reports
 * pause and resume to Analytics, and exposes a Launcher that forwards fragment start requests to
 * TerminalActivity2's companion. getFragmentName takes the name the parent class reads from the
 * intent and replaces it only when it parses as an integer.
 */
package com.ss.berris.terminal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.ss.berris.analytics.Analytics;
import com.ss.berris.configs.ConfigFragment;
import com.ss.berris.configs.instantrun.InstantRunWebsiteFragment;
import com.ss.berris.store.StoreFragment;
import com.ss.berris.themes.ThemePreviewFragment;
import com.ss.common.launcher.TerminalActivity2;

import kotlin.jvm.internal.Intrinsics;

public class TerminalActivity extends TerminalActivity2 {
    /**
     * Sole Launcher instance, since Launcher's constructor is private.
     */
    public static final Launcher Companion = new Launcher();

    @Override
    protected String getFragmentName(Intent intent) {
        String targetFragment = super.getFragmentName(intent);
        try {
            // A non-numeric name throws here and falls through to the catch, so a real class name
            // from the intent is returned unchanged.
            int tag = Integer.parseInt(targetFragment);
            switch (tag) {
                case 1:
                    targetFragment = ConfigFragment.class.getName();
                    Intrinsics.checkExpressionValueIsNotNull(targetFragment, "ConfigurationFragment::class.java.name");
                    break;
                case 2:
                    targetFragment = StoreFragment.class.getName();
                    Intrinsics.checkExpressionValueIsNotNull(targetFragment, "StoreFragment::class.java.name");
                    break;
                case 3:
                    targetFragment = InstantRunWebsiteFragment.class.getName();
                    Intrinsics.checkExpressionValueIsNotNull(targetFragment, "InstantRunConfigFragment::class.java.name");
                    break;
                case 4:
                    targetFragment = ThemePreviewFragment.class.getName();
                    Intrinsics.checkExpressionValueIsNotNull(targetFragment, "ThemePreviewFragment::class.java.name");
                    break;
                // Any other integer, such as 0 or 7, yields an empty name rather than the digits.
                default:
                    return "";
            }
        } catch (Exception e) {
        }
        return targetFragment;
    }

    protected void onPause() {
        super.onPause();
        // Analytics is told after the parent's own pause handling, and onResume follows the same
        // order.
        Analytics.onPause((Context)this);
    }

    protected void onResume() {
        super.onResume();
        Analytics.onResume((Context)this);
    }

    public static final class Launcher {
        private Launcher() {
        }

        public final void startFragment(Context context, Class<? extends Fragment> cls, int fromType) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            Intrinsics.checkParameterIsNotNull(cls, "cls");
            // Passes a null Bundle, so the target fragment gets no arguments.
            // startFragmentWithArgs instead names TerminalActivity as the host and requires a
            // non-null bundle.
            TerminalActivity2.Companion.startFragment(context, cls, (Bundle)null, fromType);
        }


        public final void startFragmentWithArgs(Context context, Class<? extends Fragment> cls, Bundle bundle, int fromType) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            Intrinsics.checkParameterIsNotNull(cls, "cls");
            Intrinsics.checkParameterIsNotNull(bundle, "bundle");
            TerminalActivity2.Companion.startFragmentIn(context, TerminalActivity.class, cls, bundle, fromType);
        }
    }
}
