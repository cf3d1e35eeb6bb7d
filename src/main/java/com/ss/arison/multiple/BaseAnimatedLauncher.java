/*
 * Runs the launcher's entry sequence after creation, taking one of four paths depending on whether
 * an enter animator exists and whether isShouldAnimate() holds. On the animated paths the
 * subclass's enterAnimated runs, after the enter animator finishes if there is one, and its
 * completion calls superGoodToGo. On the other paths onEnterComplete runs and a LoadingView is
 * shown. Later, goodToGo hides that view and calls superGoodToGo only when not animating.
 */
package com.ss.arison.multiple;

import android.graphics.Color;

import com.ss.arison.AppResources;
import com.ss.arison.dock.BaseSideFolderLauncher;
import com.ss.arison.views.LoadingView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public abstract class BaseAnimatedLauncher extends BaseSideFolderLauncher {

    public abstract void enterAnimated(Function0<Unit> then);

    /**
     * Stays null until a non-animated doCreate builds it, hence the null check in goodToGo.
     */
    private LoadingView loadingAnimator;

    public int getLoadingColor() {
        return Color.parseColor("#b2de03");
    }

    @Override
    protected boolean doCreate() {
        // The base result is returned unchanged; the branching below uses isShouldAnimate(), not
        // this value.
        boolean shouldAnimate = super.doCreate();
        if (getEnterAnimator() != null) {
            if (isShouldAnimate()) {
                getEnterAnimator().enter(new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        enterAnimated(new Function0<Unit>() {
                            @Override
                            public Unit invoke() {
                                superGoodToGo();
                                return Unit.INSTANCE;
                            }
                        });
                        return Unit.INSTANCE;
                    }
                }, true);
            } else {
                getEnterAnimator().enter(new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        onEnterComplete();
                        return Unit.INSTANCE;
                    }
                }, false);
                // The loading view is shown right after the non-animated enter starts, without
                // waiting for its callback.
                loadingAnimator = new LoadingView(findViewById(AppResources.IdRes.loading_view), getLoadingColor());
                loadingAnimator.show();
            }
        } else {
            if (isShouldAnimate()) {
                enterAnimated(new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        superGoodToGo();
                        return Unit.INSTANCE;
                    }
                });
            } else {
                onEnterComplete();
                loadingAnimator = new LoadingView(findViewById(AppResources.IdRes.loading_view), getLoadingColor());
                loadingAnimator.show();
            }
        }
        return shouldAnimate;
    }

    public abstract void onEnterComplete();

    @Override
    protected void goodToGo() {
        d("good to go: " + isShouldAnimate());
        // When animating, goodToGo does nothing, because the animated path reaches superGoodToGo
        // through the enterAnimated callback instead.
        if (!isShouldAnimate()) {
            if (loadingAnimator != null) loadingAnimator.hide();
            d("super goodToGo1");
            superGoodToGo();
        }
    }
}
