/*
 * Passes the extras of its starting intent to ConfigFragment's launcher and then finishes at once,
 * so this activity never sets a layout of its own.
 */
package com.ss.berris.configs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ss.common.launcher.PermissionActivity;

import kotlin.jvm.internal.Intrinsics;

@kotlin.Metadata
public final class ConfigActivity extends PermissionActivity {
  @Override
  protected void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    ConfigFragment.Launcher launcher = ConfigFragment.Companion;
    ConfigActivity configActivity = this;
    Intent intent = getIntent();
    Intrinsics.checkExpressionValueIsNotNull((Object) intent, "intent");
    Bundle extras = intent.getExtras();
    // Throws if the intent carries no extras, so whoever starts this activity must put at least
    // one extra on the intent.
    Intrinsics.checkExpressionValueIsNotNull((Object) extras, "intent.extras");
    // The trailing 0, 4, null is Kotlin's default-argument call: mask 4 marks the third argument
    // as omitted, so the launcher's own default replaces the 0.
    ConfigFragment.Launcher.openConfigScreen$default(launcher, (Context) configActivity, extras, 0, 4, null);
    finish();
  }
}
