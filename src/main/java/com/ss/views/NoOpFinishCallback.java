/*
 * Singleton no-op callback that TerminalConsoleView holds as onFinish until start supplies a real
 * one, returning Unit when invoked.
 */
package com.ss.views;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class NoOpFinishCallback extends Lambda implements Function0 {
   public static final NoOpFinishCallback INSTANCE = new NoOpFinishCallback();

   NoOpFinishCallback() {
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
