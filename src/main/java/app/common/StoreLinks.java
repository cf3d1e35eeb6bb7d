/*
 * Exposes a singleton provider whose getPlayStoreUrl returns the store's details URL prefix, which
 * ends at the id parameter, so appending a package name completes the link.
 */
package app.common;

import kotlin.Metadata;
import kotlin.jvm.internal.DefaultConstructorMarker;

@Metadata
public final class StoreLinks {
   public static final StoreLinks.StoreLinkProvider instance = new StoreLinks.StoreLinkProvider(null);

   @Metadata
   public static final class StoreLinkProvider {
      private StoreLinkProvider() {
      }

      /**
       * The marker argument is ignored; this public constructor lets instance be built and just
       * calls the private one.
       */
      public StoreLinkProvider(DefaultConstructorMarker marker) {
         this();
      }

      public final String getPlayStoreUrl() {
         return "https://play.google.com/store/apps/details?id=";
      }
   }
}
