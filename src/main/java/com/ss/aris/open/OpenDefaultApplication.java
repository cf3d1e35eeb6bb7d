package com.ss.aris.open;

import com.activeandroid.ActiveAndroid;
import com.b.a.b.c_2;
import com.b.a.b.d_2;
import com.ss.common.AppContext;

public class OpenDefaultApplication extends AppContext {
    @Override
    public void onCreate() {
        super.onCreate();

        // The second argument turns on the library's logging. Setup runs right after
        // super.onCreate so the database is ready before anything else uses it.
        ActiveAndroid.initialize(this, true);

        d_2 config = new d_2.a_2(this).a();
        c_2.a().a(config);
    }
}
