/*
 * Sends billing messages to Logger's debug output under the tag BillingLogger.
 */
package billing;

import com.ss.common.Logger;

public class BillingLog {
    static void log(String message) {
        Logger.d("BillingLogger", message);
    }
}
