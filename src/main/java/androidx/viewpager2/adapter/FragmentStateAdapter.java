/*
 * Pager adapter that keeps one fragment per item id in c and shows each fragment's view inside its
 * holder's FrameLayout container. a(FragmentViewHolder) picks a path from whether the fragment is
 * added and has a view. It can move the view now, wait for the view through a one-shot
 * FragmentManager callback, add the fragment with max lifecycle STARTED, or register an observer
 * on lifecycle a that retries later. FragmentMaxLifecycleEnforcer then caps every added fragment
 * at STARTED except the one for the pager's current item, which gets RESUMED and menu visibility.
 */
package androidx.viewpager2.adapter;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.collection.LongSparseArray;
import androidx.core.h.w;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.f_2;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

public abstract class FragmentStateAdapter extends RecyclerView.Adapter<FragmentViewHolder> implements c_2 {
   Lifecycle a;
   FragmentManager b;
   LongSparseArray<Fragment> c;
   private FragmentMaxLifecycleEnforcer d;

   // Moves the fragment's view into the container as soon as the view has been created.
   private void a(final Fragment fragment, final FrameLayout container) {
      b.registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
         @Override
         public void onFragmentViewCreated(FragmentManager fm, Fragment createdFragment, View view, Bundle savedInstanceState) {
            // Callbacks fire for every fragment in b, so only the fragment passed in is acted on.
            // The listener unregisters itself, so the view is moved exactly once.
            if (createdFragment == fragment) {
               fm.unregisterFragmentLifecycleCallbacks(this);
               FragmentStateAdapter.this.a(view, container);
            }
         }
      }, false);
   }

   /**
    * Makes view the only child of container. It does nothing if the view is already there.
    * Otherwise it clears the container and detaches the view from any old parent first, because
    * addView on a view that still has a parent throws. A container with more than one child breaks
    * the one-view-per-holder rule and throws.
    */
   void a(View view, FrameLayout container) {
      if (container.getChildCount() > 1) {
         throw new IllegalStateException("Design assumption violated.");
      } else if (view.getParent() == container) {
      } else {
         if (container.getChildCount() > 0) {
            container.removeAllViews();
         }

         if (view.getParent() != null) {
            ((ViewGroup)view.getParent()).removeView(view);
         }

         container.addView(view);
      }
   }

   void a(final FragmentViewHolder holder) {
      Fragment fragment = c.a(holder.getItemId());
      if (fragment != null) {
         FrameLayout container = holder.a();
         View view = fragment.getView();
         // A view that exists while the fragment is not added is treated as impossible.
         if (!fragment.isAdded() && view != null) {
            throw new IllegalStateException("Design assumption violated.");
         } else if (fragment.isAdded() && view == null) {
            a(fragment, container);
         } else if (fragment.isAdded() && view.getParent() != null) {
            if (view.getParent() != container) {
               a(view, container);
            }

         } else if (fragment.isAdded()) {
            a(view, container);
         } else if (!a()) {
            a(fragment, container);
            b.a().add(fragment, "f" + holder.getItemId()).setMaxLifecycle(fragment, Lifecycle.State.STARTED).d();
            d.updateFragmentMaxLifecycle(false);
         } else if (!b.e()) {
            a.a(new f_2() {
               @Override
               public void a(LifecycleOwner source, Lifecycle.Event event) {
                  if (!FragmentStateAdapter.this.a()) {
                     source.getLifecycle().b(this);
                     if (w.G(holder.a())) {
                        FragmentStateAdapter.this.a(holder);
                     }
                  }

               }
            });
         }
      } else {
         // Reached when c.a gives null for the holder's item id.
         throw new IllegalStateException("Design assumption violated.");
      }
   }

   /**
    * Delegates to b.g(); while this returns true, binding is deferred and the enforcer does
    * nothing.
    */
   boolean a() {
      return b.g();
   }

   @Override
   public long getItemId(int position) {
      return (long)position;
   }

   /**
    * Keeps only the fragment of the pager's current item RESUMED and caps every other added
    * fragment at STARTED.
    */
   class FragmentMaxLifecycleEnforcer {
      FragmentStateAdapter a;
      private ViewPager2 b;
      /**
       * Item id last made primary; a call for the same id is skipped unless force is true.
       */
      private long c;

      /**
       * Runs only when a() is false, the pager's scroll state is 0, a.c.c() is false and there are
       * items. Example: the current item is 1, and the fragments for ids 0, 1 and 2 are all added.
       * Ids 0 and 2 get STARTED with the menu hidden, and id 1 gets RESUMED with the menu shown.
       */
      void updateFragmentMaxLifecycle(boolean force) {
         if (!a.a()) {
            if (b.getScrollState() == 0) {
               if (!a.c.c() && a.getItemCount() != 0) {
                  int currentItem = b.getCurrentItem();
                  // A current item index at or beyond the item count is ignored.
                  if (currentItem < a.getItemCount()) {
                     long itemId = a.getItemId(currentItem);
                     if (itemId != c || force) {
                        Fragment fragment = a.c.a(itemId);
                        // c is updated only once the primary fragment is added, so a call made
                        // before that leaves c unchanged and a later call retries.
                        if (fragment != null && fragment.isAdded()) {
                           c = itemId;
                           FragmentTransaction transaction = a.b.a();
                           Fragment primary = null;

                           int i;
                           // Walks every entry of c; entries whose fragment is not added are left
                           // untouched.
                           for (i = 0; i < a.c.b(); ++i) {
                              long key = a.c.b(i);
                              Fragment child = a.c.c(i);
                              if (child.isAdded()) {
                                 if (key != c) {
                                    transaction.setMaxLifecycle(child, Lifecycle.State.STARTED);
                                 } else {
                                    primary = child;
                                 }

                                 boolean isPrimary;
                                 if (key == c) {
                                    isPrimary = true;
                                 } else {
                                    isPrimary = false;
                                 }

                                 child.setMenuVisibility(isPrimary);
                              }
                           }

                           if (primary != null) {
                              transaction.setMaxLifecycle(primary, Lifecycle.State.RESUMED);
                           }

                           if (!transaction.i()) {
                              transaction.d();
                           }

                        }
                     }
                  }
               }
            }
         }
      }
   }
}
