/*
 * Singleton zero-argument callback that does nothing and returns Unit; TerminalConsoleView swaps
 * it into onFinish after the finish callback has run, so that callback cannot fire again.
 */
package com.ss.views;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class NoOpAfterFinishCallback extends Lambda implements Function0 {
   public static final NoOpAfterFinishCallback INSTANCE = new NoOpAfterFinishCallback();

   NoOpAfterFinishCallback() {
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
