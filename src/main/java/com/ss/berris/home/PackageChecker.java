/*
 * Offers two package helpers through a single Helper object. One opens a package's store page in a
 * browser, and the other reports whether a package is present on the device. The store URL is
 * built by appending the package name to the prefix from StoreLinks and is handed to BrowserUtils.
 * The installed check answers false for null, empty or unknown names instead of throwing.
 */
package com.ss.berris.home;

import android.content.Context;
import android.content.pm.PackageManager;

import app.common.StoreLinks;

import kotlin.Metadata;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

@Metadata
public final class PackageChecker {
  public static final Helper Helper = new Helper(null);
  /** The same helper, under the name Kotlin callers reach (there Helper names the class). */
  public static final Helper helper = Helper;

  @Metadata
  public static final class Helper {
    private Helper() {
    }

    public Helper(DefaultConstructorMarker marker) {
      this();
    }

    public final void openStorePage(Context context, String packageName) {
      Intrinsics.checkParameterIsNotNull(context, "context");
      Intrinsics.checkParameterIsNotNull(packageName, "packageName");
      StringBuilder sb = new StringBuilder();
      // No separator is added between the prefix and the package name, so the prefix alone decides
      // the URL's shape.
      sb.append(StoreLinks.instance.getPlayStoreUrl());
      sb.append(packageName);
      BrowserUtils.openUrl(context, sb.toString());
    }

    public final boolean isInstalled(Context context, String packageName) {
      Intrinsics.checkParameterIsNotNull(context, "context");
      if (packageName == null) {
        return false;
      }
      // An empty name is treated like null and is reported as not installed without asking the
      // package manager.
      if (Intrinsics.areEqual((Object) "", (Object) packageName)) {
        return false;
      }
      try {
        // Flag 8192 is PackageManager's uninstalled-packages flag, so an app that was removed but
        // still has its data kept counts as installed.
        context.getPackageManager().getApplicationInfo(packageName, 8192);
        return true;
      } catch (PackageManager.NameNotFoundException e) {
        return false;
      }
    }

  }

}
