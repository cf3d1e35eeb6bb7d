package indi.shinado.piping.pipes.impl.action.text.web;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A web view that stops working while nobody can see it: the page is paused when the view is
 * hidden or leaves the window and resumed when it is shown again.
 */
public class EnergyEfficiencyWebView extends WebView {

    private boolean paused = false;

    public EnergyEfficiencyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == VISIBLE) {
            resumePage();
        } else {
            pausePage();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        resumePage();
    }

    @Override
    protected void onDetachedFromWindow() {
        pausePage();
        super.onDetachedFromWindow();
    }

    private void pausePage() {
        if (!paused) {
            paused = true;
            onPause();
        }
    }

    private void resumePage() {
        if (paused) {
            paused = false;
            onResume();
        }
    }
}
