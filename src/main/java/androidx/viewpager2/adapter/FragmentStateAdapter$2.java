/*
 * On ON_DESTROY from its lifecycle source, cancels the runnable val$b queued on handler val$a and
 * passes itself to that lifecycle's b; every other event is ignored.
 */
package androidx.viewpager2.adapter;

import android.os.Handler;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.f_2;

class FragmentStateAdapter$2 implements f_2 {
   Handler val$a;
   Runnable val$b;

   @Override
   public void a(LifecycleOwner source, Lifecycle.Event event) {
      if (event == Lifecycle.Event.ON_DESTROY) {
         val$a.removeCallbacks(val$b);
         source.getLifecycle().b(this);
      }

   }
}
