package androidx.viewpager2.adapter;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.f_2;

/**
 * Observer that, on every lifecycle event of its source, whatever the kind, asks enforcer val$a to
 * recompute fragment max lifecycles without forcing.
 */
class FragmentStateAdapter$FragmentMaxLifecycleEnforcer$1 implements f_2 {
   FragmentStateAdapter.FragmentMaxLifecycleEnforcer val$a;

   @Override
   public void a(LifecycleOwner source, Lifecycle.Event event) {
      val$a.updateFragmentMaxLifecycle(false);
   }
}
