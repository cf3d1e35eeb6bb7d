/*
 * Single-method bridge: takes a target string and reports a Boolean back through a Kotlin
 * callback.
 */
package indi.shinado.piping.bridge;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public interface ITutorial {

    void goSetDefaultHomeApp(String target, Function1<? super Boolean, Unit> callback);
}
