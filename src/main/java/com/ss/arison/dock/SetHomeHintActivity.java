/*
 * Activity that shows one of two home-setting hint layouts and closes when its root view is
 * tapped. Callers launch it through the static starter, which passes a firstTime flag as an intent
 * extra. onCreate reads that extra, treating a missing one as false, and picks
 * activity_set_home_hint2 for true and activity_set_home_hint otherwise.
 */
package com.ss.arison.dock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ss.arison.AppResources;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class SetHomeHintActivity extends Activity {
    /**
     * Shared starter instance; the constructor it calls takes a marker argument that is passed as
     * null and not used.
     */
    public static final SetHomeHintActivity.SetHomeHintStarter starter = new SetHomeHintActivity.SetHomeHintStarter((DefaultConstructorMarker)null);

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(this.getIntent().getBooleanExtra("firstTime", false)?AppResources.LayoutRes.activity_set_home_hint2:AppResources.LayoutRes.activity_set_home_hint);
        // Both layouts must contain a view with id root, or findViewById returns null and setting
        // the listener throws.
        View root = this.findViewById(AppResources.IdRes.root);
        root.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                SetHomeHintActivity.this.finish();
            }
        });
    }

    public static final class SetHomeHintStarter {
        public final void start(Context context, boolean firstTime) {
            // Android needs FLAG_ACTIVITY_NEW_TASK because the start goes through the application
            // context, not an Activity.
            context.getApplicationContext().startActivity((new Intent(context, SetHomeHintActivity.class)).putExtra("firstTime", firstTime).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }

        private SetHomeHintStarter() {
        }

        public SetHomeHintStarter(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
