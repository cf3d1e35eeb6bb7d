/*
 * Singleton no-op callback that TerminalConsoleView starts with as onCreated, so its first layout
 * has something to invoke when no start was deferred.
 */
package com.ss.views;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class NoOpCreatedCallback extends Lambda implements Function0 {
   public static final NoOpCreatedCallback INSTANCE = new NoOpCreatedCallback();

   NoOpCreatedCallback() {
      super(0);
   }

   public final void doNothing() {
   }

   @Override
   public Object invoke() {
      this.doNothing();
      return Unit.INSTANCE;
   }
}
