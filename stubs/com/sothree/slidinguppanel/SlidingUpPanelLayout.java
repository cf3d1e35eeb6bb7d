/*
 * Stand-in for AndroidSlidingUpPanel's SlidingUpPanelLayout: a ViewGroup whose first child is the
 * main content and whose second child is a panel that slides up over it. The panel rests EXPANDED
 * (top of the layout), COLLAPSED (only panelHeight showing at the bottom; the XML attribute
 * umanoPanelHeight or panelHeight sets it, default 0) or HIDDEN (below the bottom edge). The user
 * drags it by its visible part; setPanelState animates it; listeners hear every slide offset
 * (1 expanded, 0 collapsed, -1 hidden) and every state change.
 */
package com.sothree.slidinguppanel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SlidingUpPanelLayout extends ViewGroup {

    public enum PanelState {
        EXPANDED,
        COLLAPSED,
        ANCHORED,
        HIDDEN,
        DRAGGING
    }

    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelStateChanged(View panel, PanelState previousState, PanelState newState);
    }

    private static final long MAX_SETTLE_DURATION = 400L;

    private final List<PanelSlideListener> listeners = new CopyOnWriteArrayList<>();
    private final int touchSlop;
    private final int minFling;
    private final int maxFling;
    private int panelHeight;

    private PanelState state = PanelState.COLLAPSED;
    private float slideOffset = 0f;
    private ValueAnimator settle;
    private PanelState settleTarget;

    private VelocityTracker velocityTracker;
    private float downX, downY, lastY;
    private boolean touchOnPanel;
    private boolean dragging;
    private boolean gestureCancelled;

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        minFling = vc.getScaledMinimumFlingVelocity() * 4;
        maxFling = vc.getScaledMaximumFlingVelocity();
        panelHeight = readPanelHeight(attrs);
    }

    private int readPanelHeight(AttributeSet attrs) {
        if (attrs == null) return 0;
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            String name = attrs.getAttributeName(i);
            if (!"umanoPanelHeight".equals(name) && !"panelHeight".equals(name)) continue;
            int res = attrs.getAttributeResourceValue(i, 0);
            if (res != 0) {
                try {
                    return getResources().getDimensionPixelSize(res);
                } catch (RuntimeException ignored) {
                    return 0;
                }
            }
            String value = attrs.getAttributeValue(i);
            if (value == null) return 0;
            Matcher m = Pattern.compile("\\s*(-?[0-9.]+)\\s*([a-z]*)\\s*").matcher(value);
            if (!m.matches()) return 0;
            float number = Float.parseFloat(m.group(1));
            String unit = m.group(2);
            int type = TypedValue.COMPLEX_UNIT_PX;
            if (unit.equals("dp") || unit.equals("dip")) type = TypedValue.COMPLEX_UNIT_DIP;
            else if (unit.equals("sp")) type = TypedValue.COMPLEX_UNIT_SP;
            return Math.max(0, (int) TypedValue.applyDimension(type, number,
                    getResources().getDisplayMetrics()));
        }
        // With no height attribute the stub collapses the panel to 0 px, so nothing of it shows;
        // the library defaults to 68 dp.
        return 0;
    }

    public void addPanelSlideListener(PanelSlideListener listener) {
        if (listener != null) listeners.add(listener);
    }

    public PanelState getPanelState() {
        return state;
    }

    /** Slides the panel to the state (animated once laid out). DRAGGING is not a state to set. */
    public void setPanelState(PanelState newState) {
        // The library's setPanelState throws IllegalArgumentException for null or DRAGGING; this
        // stub returns and leaves the panel as it is.
        if (newState == null || newState == PanelState.DRAGGING) return;
        if (newState == PanelState.ANCHORED) newState = PanelState.EXPANDED;
        cancelGesture();
        View panel = panel();
        if (panel == null || getHeight() == 0) {
            if (settle != null) settle.cancel();
            slideOffset = offsetFor(newState);
            setStateInternal(newState);
            requestLayout();
            return;
        }
        if (newState == state && (settle == null || !settle.isRunning())) return;
        smoothSlideTo(newState);
    }

    /**
     * Stops a drag of the panel that is under way and ignores the rest of the current gesture, so a
     * touch that has been handed to something else (a popup menu opened by a long press on the
     * panel's content) cannot move the panel. A panel caught between states settles to the nearer one.
     */
    public void cancelDrag() {
        boolean wasDragging = dragging;
        cancelGesture();
        gestureCancelled = true;
        if (wasDragging) {
            smoothSlideTo(slideOffset >= 0.5f ? PanelState.EXPANDED : PanelState.COLLAPSED);
        }
    }

    private void cancelGesture() {
        dragging = false;
        touchOnPanel = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private View panel() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    private float offsetFor(PanelState s) {
        switch (s) {
            case EXPANDED:
            case ANCHORED:
                return 1f;
            case HIDDEN:
                return -1f;
            default:
                return 0f;
        }
    }

    private int collapsedTop() {
        return getHeight() - getPaddingBottom() - panelHeight;
    }

    private int slideRange() {
        View panel = panel();
        return panel == null ? 0 : Math.max(0, panel.getMeasuredHeight() - panelHeight);
    }

    private int topFor(float offset) {
        if (offset >= 0) return collapsedTop() - Math.round(offset * slideRange());
        return collapsedTop() - Math.round(offset * panelHeight);
    }

    private float offsetForTop(int top) {
        int collapsed = collapsedTop();
        if (top > collapsed) return panelHeight == 0 ? -1f : -(top - collapsed) / (float) panelHeight;
        int range = slideRange();
        return range == 0 ? 1f : (collapsed - top) / (float) range;
    }

    private void setStateInternal(PanelState newState) {
        if (state == newState) return;
        PanelState previous = state;
        state = newState;
        View panel = panel();
        if (panel != null) {
            panel.setVisibility(newState == PanelState.HIDDEN ? INVISIBLE : VISIBLE);
        }
        for (PanelSlideListener l : listeners) l.onPanelStateChanged(panel, previous, newState);
    }

    private void moveTo(int top) {
        View panel = panel();
        if (panel == null) return;
        int expandedTop = topFor(1f);
        int hiddenTop = topFor(-1f);
        top = Math.max(expandedTop, Math.min(hiddenTop, top));
        if (top != panel.getTop()) panel.offsetTopAndBottom(top - panel.getTop());
        slideOffset = offsetForTop(top);
        for (PanelSlideListener l : listeners) l.onPanelSlide(panel, slideOffset);
    }

    private void smoothSlideTo(final PanelState target) {
        final View panel = panel();
        if (panel == null) return;
        if (settle != null) settle.cancel();
        panel.setVisibility(VISIBLE);
        int from = panel.getTop();
        int to = topFor(offsetFor(target));
        if (from == to) {
            slideOffset = offsetFor(target);
            setStateInternal(target);
            return;
        }
        setStateInternal(PanelState.DRAGGING);
        int full = Math.max(1, slideRange() + panelHeight);
        long duration = Math.max(120L, MAX_SETTLE_DURATION * Math.abs(to - from) / full);
        final ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(duration);
        animator.setInterpolator(new DecelerateInterpolator(1.5f));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveTo((Integer) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (settle == animator) settle = null;
                if (cancelled) return;
                slideOffset = offsetFor(target);
                setStateInternal(target);
            }
        });
        settle = animator;
        settleTarget = target;
        animator.start();
    }

    // ---- measuring and layout ----

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int innerW = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        int innerH = Math.max(0, height - getPaddingTop() - getPaddingBottom());
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE && i != 1) continue;
            int available = i == 0 ? Math.max(0, innerH - panelHeight) : innerH;
            LayoutParams lp = child.getLayoutParams();
            int ws = childSpec(lp.width, innerW);
            int hs = childSpec(lp.height, available);
            child.measure(ws, hs);
        }
    }

    private static int childSpec(int size, int available) {
        if (size == LayoutParams.MATCH_PARENT) return MeasureSpec.makeMeasureSpec(available, MeasureSpec.EXACTLY);
        if (size == LayoutParams.WRAP_CONTENT) return MeasureSpec.makeMeasureSpec(available, MeasureSpec.AT_MOST);
        return MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (i == 1) {
                boolean settling = settle != null && settle.isRunning();
                float offset = (dragging || settling) ? slideOffset : offsetFor(state == PanelState.DRAGGING
                        ? (slideOffset >= 0.5f ? PanelState.EXPANDED : PanelState.COLLAPSED) : state);
                if (!dragging && !settling) slideOffset = offset;
                int panelTop = topFor(offset);
                child.layout(left, panelTop, left + w, panelTop + h);
                if (!dragging && !settling) {
                    child.setVisibility(state == PanelState.HIDDEN ? INVISIBLE : VISIBLE);
                }
            } else {
                child.layout(left, top, left + w, top + h);
            }
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p)
                : new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected void onDetachedFromWindow() {
        if (settle != null && settle.isRunning()) {
            // Jump to where the running slide was heading, so the state never sticks at DRAGGING.
            PanelState target = settleTarget;
            settle.cancel();
            slideOffset = offsetFor(target);
            setStateInternal(target);
        }
        super.onDetachedFromWindow();
    }

    // ---- touch ----

    private boolean isOnPanel(float x, float y) {
        View panel = panel();
        return panel != null && panel.getVisibility() == VISIBLE && state != PanelState.HIDDEN
                && y >= panel.getTop() && y < panel.getBottom() && x >= panel.getLeft() && x < panel.getRight();
    }

    /** True if some view under (x, y) inside v can still scroll its content down (towards its top). */
    private static boolean canScrollUpAt(View v, float x, float y) {
        if (v.getVisibility() != VISIBLE) return false;
        if (v.canScrollVertically(-1)) return true;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = g.getChildCount() - 1; i >= 0; i--) {
                View c = g.getChildAt(i);
                float cx = x + v.getScrollX() - c.getLeft();
                float cy = y + v.getScrollY() - c.getTop();
                if (cx >= 0 && cy >= 0 && cx < c.getWidth() && cy < c.getHeight() && canScrollUpAt(c, cx, cy)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void track(MotionEvent ev) {
        if (velocityTracker == null) velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(ev);
    }

    private void onDown(MotionEvent ev) {
        cancelGesture();
        gestureCancelled = false;
        downX = ev.getX();
        downY = lastY = ev.getY();
        touchOnPanel = isEnabled() && isOnPanel(downX, downY) && (settle == null || !settle.isRunning());
        if (touchOnPanel) track(ev);
    }

    /** Whether a move from the down point should start dragging the panel. */
    private boolean shouldStartDrag(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        if (Math.abs(dy) <= touchSlop || Math.abs(dy) <= Math.abs(dx)) return false;
        if (dy < 0 && slideOffset >= 1f) return false; // already fully up: let the content scroll
        View panel = panel();
        if (dy > 0 && panel != null && canScrollUpAt(panel, ev.getX() - panel.getLeft(), ev.getY() - panel.getTop())) {
            return false; // the content under the finger scrolls back first
        }
        return true;
    }

    private void startDrag(MotionEvent ev) {
        dragging = true;
        lastY = ev.getY();
        if (settle != null) settle.cancel();
        setStateInternal(PanelState.DRAGGING);
        if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                return false;
            case MotionEvent.ACTION_MOVE:
                if (!touchOnPanel || gestureCancelled) return false;
                track(ev);
                if (!dragging && shouldStartDrag(ev)) startDrag(ev);
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) cancelGesture();
                return dragging;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when no child took the down event.
                onDown(ev);
                return touchOnPanel;
            case MotionEvent.ACTION_MOVE: {
                if (!touchOnPanel || gestureCancelled) return touchOnPanel;
                track(ev);
                if (!dragging) {
                    if (shouldStartDrag(ev)) startDrag(ev);
                    else return true;
                }
                View panel = panel();
                if (panel != null) {
                    int top = panel.getTop() + Math.round(ev.getY() - lastY);
                    // A drag moves the panel between expanded and collapsed.
                    top = Math.max(topFor(1f), Math.min(topFor(0f), top));
                    moveTo(top);
                }
                lastY = ev.getY();
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (!dragging) {
                    boolean handled = touchOnPanel;
                    cancelGesture();
                    return handled;
                }
                track(ev);
                float vy = 0f;
                if (velocityTracker != null && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    velocityTracker.computeCurrentVelocity(1000, maxFling);
                    vy = velocityTracker.getYVelocity();
                }
                PanelState target;
                if (vy < -minFling) target = PanelState.EXPANDED;
                else if (vy > minFling) target = PanelState.COLLAPSED;
                else target = slideOffset >= 0.5f ? PanelState.EXPANDED : PanelState.COLLAPSED;
                cancelGesture();
                smoothSlideTo(target);
                return true;
            }
        }
        return touchOnPanel;
    }
}
