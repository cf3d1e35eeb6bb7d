/*
 * An abstract view type whose subclasses implement enter, which takes a leave callback and a
 * dock-visibility flag.
 */
package com.ss.aris.open.widget;

import com.ss.aris.open.view.BaseArisView;

import kotlin.Metadata;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

@Metadata
public abstract class ArisWidget extends BaseArisView {

    public abstract void enter(final Function0<Unit> leave, boolean showDock);

}
