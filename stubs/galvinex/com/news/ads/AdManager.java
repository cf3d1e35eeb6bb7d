/* Stand-in for the galvinex ad network's AdManager: the network is not reachable in this build,
 * so init only keeps the application context; every ad of the stand-in loads nothing. */
package galvinex.com.news.ads;

import android.content.Context;

public final class AdManager {

    public static final AdManager instance = new AdManager();

    private Context context;

    private AdManager() {
    }

    public void init(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }
}
