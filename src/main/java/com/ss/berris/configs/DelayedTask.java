/*
 * Pairs a Runnable with an integer id and a duration, plus a mutable done flag. Only done can
 * change after construction, through setDone; the id, duration and runnable stay as built.
 */
package com.ss.berris.configs;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

@kotlin.Metadata
public final class DelayedTask {
  /**
   * No unit is fixed here; the value is only stored and returned.
   */
  private final int duration;
  private boolean done;
  private final int id;
  private final Runnable runnable;

  public DelayedTask(int id, int duration, Runnable runnable, boolean done) {
    Intrinsics.checkParameterIsNotNull(runnable, "runnable");
    this.id = id;
    this.duration = duration;
    this.runnable = runnable;
    this.done = done;
  }

  public DelayedTask(int id, int duration, Runnable runnable) {
    this(id, duration, runnable, false);
  }

  /**
   * Kotlin default-argument bridge: mask bit 8 marks done as omitted, so it becomes false. For
   * example, mask 8 with done true still gives false.
   */
  public DelayedTask(int id, int duration, Runnable runnable, boolean done, int mask, DefaultConstructorMarker marker) {
    this(id, duration, runnable, (mask & 8) != 0 ? false : done);
  }

  public final int getId() {
    return this.id;
  }

  public final int getDuration() {
    return this.duration;
  }

  public final Runnable getRunnable() {
    return this.runnable;
  }

  public final boolean isDone() {
    return this.done;
  }

  public final void setDone(boolean done) {
    this.done = done;
  }
}
