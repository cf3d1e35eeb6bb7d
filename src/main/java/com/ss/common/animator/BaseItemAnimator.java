/*
 * Splits RecyclerView item animation into a queue phase and a run phase. animateRemove, animateAdd
 * and animateMove only prepare the view and queue its holder in a pending list.
 * runPendingAnimations then starts removals, moves and additions in that order, putting each
 * holder in a running list whose listener dispatches the start and finish events. isRunning is
 * true while any of the six lists is non-empty, and whichever path empties the last one calls
 * dispatchAnimationsFinished. endAnimation and endAnimations cut both phases short, putting views
 * back at rest through clear.
 */
package com.ss.common.animator;

import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorListenerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import java.util.ArrayList;
import java.util.List;

/**
 * Item animator whose add and remove animations are given by subclasses: preAnimateAddImpl puts
 * an added item at its start state, animateAddImpl and animateRemoveImpl start the animation on
 * ViewCompat.animate(holder.itemView). The base class tracks those animations and reports them to
 * the RecyclerView when they end; moves slide the item back from its old place, changes end at
 * once.
 */
public abstract class BaseItemAnimator extends SimpleItemAnimator {

    /**
     * Holders queued by the animate calls and not yet started. runPendingAnimations drains these
     * lists.
     */
    private final ArrayList<RecyclerView.ViewHolder> pendingRemovals = new ArrayList<>();
    private final ArrayList<RecyclerView.ViewHolder> pendingAdditions = new ArrayList<>();
    private final ArrayList<RecyclerView.ViewHolder> pendingMoves = new ArrayList<>();

    /**
     * Holders whose view animation is running. Each holder leaves its list in its own
     * onAnimationEnd.
     */
    private final ArrayList<RecyclerView.ViewHolder> removeAnimations = new ArrayList<>();
    private final ArrayList<RecyclerView.ViewHolder> addAnimations = new ArrayList<>();
    private final ArrayList<RecyclerView.ViewHolder> moveAnimations = new ArrayList<>();

    public BaseItemAnimator() {
        // With change animations off, RecyclerView mostly reuses the same holder for a changed
        // item. animateChange then gets oldHolder == newHolder and treats the change as a move.
        setSupportsChangeAnimations(false);
    }

    /** Puts an item that is about to be added at the start state of its animation. */
    protected void preAnimateAddImpl(RecyclerView.ViewHolder holder) {
    }

    /** Prepares an item that is about to be removed. */
    protected void preAnimateRemoveImpl(RecyclerView.ViewHolder holder) {
    }

    /** Starts the add animation on ViewCompat.animate(holder.itemView). */
    protected abstract void animateAddImpl(RecyclerView.ViewHolder holder);

    /** Starts the remove animation on ViewCompat.animate(holder.itemView). */
    protected abstract void animateRemoveImpl(RecyclerView.ViewHolder holder);

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        // Any queued or running animation on this holder is finished first, so the view starts
        // from rest before preAnimateRemoveImpl.
        endAnimation(holder);
        preAnimateRemoveImpl(holder);
        pendingRemovals.add(holder);
        // Returning true asks RecyclerView to call runPendingAnimations later.
        return true;
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        // Finishing any earlier animation first keeps it from overwriting the start state that
        // preAnimateAddImpl sets.
        endAnimation(holder);
        preAnimateAddImpl(holder);
        pendingAdditions.add(holder);
        return true;
    }

    @Override
    public boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
        View view = holder.itemView;
        // A view still sliding counts its current translation as part of its start, so an
        // interrupted move continues from where it is drawn. For example, fromX 100 with
        // translationX -20 starts at 80.
        fromX += (int) view.getTranslationX();
        fromY += (int) view.getTranslationY();
        // Runs after the translation is read, because ending a pending move resets that
        // translation to 0.
        endAnimation(holder);
        int deltaX = toX - fromX;
        int deltaY = toY - fromY;
        // Nothing to slide, so the move is reported finished at once, and false tells RecyclerView
        // that nothing is queued.
        if (deltaX == 0 && deltaY == 0) {
            dispatchMoveFinished(holder);
            return false;
        }
        // the item is drawn at its old place and slides to the new one
        view.setTranslationX(-deltaX);
        // For example, a move from y 300 to y 100 gives deltaY -200. translationY 200 then keeps
        // the view drawn at 300 until doAnimateMove brings it to 0.
        view.setTranslationY(-deltaY);
        pendingMoves.add(holder);
        return true;
    }

    @Override
    public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder,
                                 int fromX, int fromY, int toX, int toY) {
        // The same holder can only have changed position, so it is handled as a move.
        if (oldHolder == newHolder) {
            return animateMove(oldHolder, fromX, fromY, toX, toY);
        }
        // Different holders get no cross-fade: each view is reset and reported finished at once,
        // and false means nothing is queued.
        endAnimation(oldHolder);
        clear(oldHolder.itemView);
        dispatchChangeFinished(oldHolder, true);
        // newHolder may be null, in which case only the old view is reset.
        if (newHolder != null) {
            endAnimation(newHolder);
            clear(newHolder.itemView);
            dispatchChangeFinished(newHolder, false);
        }
        return false;
    }

    @Override
    public void runPendingAnimations() {
        // Returns when nothing is queued or running. If animations are running with nothing
        // pending, each loop below finds an empty copy.
        if (!isRunning()) {
            return;
        }
        // Each pending list is copied and cleared before its loop, so the loop works on a snapshot
        // of what was queued.
        ArrayList<RecyclerView.ViewHolder> removals = new ArrayList<>(pendingRemovals);
        pendingRemovals.clear();
        // The base class starts removals, then moves, then additions, with no delay between the
        // groups.
        for (RecyclerView.ViewHolder holder : removals) {
            doAnimateRemove(holder);
        }
        ArrayList<RecyclerView.ViewHolder> moves = new ArrayList<>(pendingMoves);
        pendingMoves.clear();
        for (RecyclerView.ViewHolder holder : moves) {
            doAnimateMove(holder);
        }
        ArrayList<RecyclerView.ViewHolder> additions = new ArrayList<>(pendingAdditions);
        pendingAdditions.clear();
        for (RecyclerView.ViewHolder holder : additions) {
            doAnimateAdd(holder);
        }
    }

    private void doAnimateRemove(final RecyclerView.ViewHolder holder) {
        // Joins the running list before the animation starts, so isRunning stays true until
        // onAnimationEnd takes the holder out.
        removeAnimations.add(holder);
        // The listener goes on the view's ViewCompat.animate animator before animateRemoveImpl
        // runs. A subclass has to start its animation on that same animator for these callbacks to
        // fire.
        ViewCompat.animate(holder.itemView).setListener(new ViewPropertyAnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(View view) {
                dispatchRemoveStarting(holder);
            }

            @Override
            public void onAnimationEnd(View view) {
                // The view's animator is reused for later animations, so the listener is removed
                // first or it would fire for them too.
                ViewCompat.animate(view).setListener(null);
                // The view is reset even after a normal end, so a recycled view does not keep its
                // removal state.
                clear(view);
                dispatchRemoveFinished(holder);
                removeAnimations.remove(holder);
                // Only the call that finds all six lists empty reports the whole set finished.
                dispatchFinishedWhenDone();
            }
        });
        animateRemoveImpl(holder);
    }

    private void doAnimateAdd(final RecyclerView.ViewHolder holder) {
        addAnimations.add(holder);
        ViewCompat.animate(holder.itemView).setListener(new ViewPropertyAnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(View view) {
                dispatchAddStarting(holder);
            }

            // A cancelled add puts its view back at rest. onAnimationEnd follows and reports the
            // add finished.
            @Override
            public void onAnimationCancel(View view) {
                clear(view);
            }

            @Override
            public void onAnimationEnd(View view) {
                ViewCompat.animate(view).setListener(null);
                dispatchAddFinished(holder);
                addAnimations.remove(holder);
                dispatchFinishedWhenDone();
            }
        });
        animateAddImpl(holder);
    }

    private void doAnimateMove(final RecyclerView.ViewHolder holder) {
        moveAnimations.add(holder);
        // Slides the translation set in animateMove back to 0 over getMoveDuration. The start
        // delay is reset to 0 because the reused animator may still carry one from an earlier
        // animation.
        ViewCompat.animate(holder.itemView).translationX(0f).translationY(0f)
                .setDuration(getMoveDuration()).setStartDelay(0)
                .setListener(new ViewPropertyAnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(View view) {
                        dispatchMoveStarting(holder);
                    }

                    @Override
                    public void onAnimationCancel(View view) {
                        // A cancelled move jumps straight to its new place.
                        view.setTranslationX(0f);
                        view.setTranslationY(0f);
                    }

                    @Override
                    public void onAnimationEnd(View view) {
                        ViewCompat.animate(view).setListener(null);
                        dispatchMoveFinished(holder);
                        moveAnimations.remove(holder);
                        dispatchFinishedWhenDone();
                    }
                }).start();
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder holder) {
        View view = holder.itemView;
        // a running animation reports its own end through its listener
        ViewCompat.animate(view).cancel();
        // Queued holders have no listener yet, so each queued kind is undone by hand and reported
        // finished here.
        if (pendingMoves.remove(holder)) {
            view.setTranslationX(0f);
            view.setTranslationY(0f);
            dispatchMoveFinished(holder);
        }
        if (pendingRemovals.remove(holder)) {
            clear(view);
            dispatchRemoveFinished(holder);
        }
        if (pendingAdditions.remove(holder)) {
            clear(view);
            dispatchAddFinished(holder);
        }
        // Needed for the queued cases, which have no listener to report their end.
        dispatchFinishedWhenDone();
    }

    @Override
    public boolean isRunning() {
        return !pendingRemovals.isEmpty() || !pendingAdditions.isEmpty() || !pendingMoves.isEmpty()
                || !removeAnimations.isEmpty() || !addAnimations.isEmpty() || !moveAnimations.isEmpty();
    }

    @Override
    public void endAnimations() {
        // Each pending list is drained from the end, so remove(i) shifts no element still to be
        // visited.
        for (int i = pendingMoves.size() - 1; i >= 0; i--) {
            RecyclerView.ViewHolder holder = pendingMoves.remove(i);
            holder.itemView.setTranslationX(0f);
            holder.itemView.setTranslationY(0f);
            dispatchMoveFinished(holder);
        }
        for (int i = pendingRemovals.size() - 1; i >= 0; i--) {
            RecyclerView.ViewHolder holder = pendingRemovals.remove(i);
            clear(holder.itemView);
            dispatchRemoveFinished(holder);
        }
        for (int i = pendingAdditions.size() - 1; i >= 0; i--) {
            RecyclerView.ViewHolder holder = pendingAdditions.remove(i);
            clear(holder.itemView);
            dispatchAddFinished(holder);
        }
        // If nothing had started, the finish is sent here. Otherwise the running animations are
        // cancelled, and each one's onAnimationEnd takes it out of its list.
        if (!isRunning()) {
            dispatchAnimationsFinished();
            return;
        }
        // Moves, then removals, then additions are cancelled. Each cancel runs that listener's end
        // callback, which resets or reports the holder.
        cancelAll(moveAnimations);
        cancelAll(removeAnimations);
        cancelAll(addAnimations);
        dispatchAnimationsFinished();
    }

    private void cancelAll(List<RecyclerView.ViewHolder> holders) {
        // Iterates over a copy because each cancel runs onAnimationEnd, which removes the holder
        // from the very list being walked.
        for (RecyclerView.ViewHolder holder : new ArrayList<>(holders)) {
            ViewCompat.animate(holder.itemView).cancel();
        }
    }

    private void dispatchFinishedWhenDone() {
        if (!isRunning()) {
            dispatchAnimationsFinished();
        }
    }

    /** Puts a view back at rest: opaque, unscaled and in place. */
    private static void clear(View view) {
        view.setAlpha(1f);
        view.setScaleX(1f);
        view.setScaleY(1f);
        view.setTranslationX(0f);
        view.setTranslationY(0f);
        view.setRotation(0f);
        view.setRotationX(0f);
        view.setRotationY(0f);
    }
}
