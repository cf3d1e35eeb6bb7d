/*
 * A single-method callback that receives the result list of an SKU details query.
 */
package indi.shinado.piping.bill;

import java.util.List;

/**
 * Gets the details of the asked SKUs (null when the store has none).
 */
public interface SkusQueryCallback {
    void onSkuDetailsResponse(List<SkuItem> details);
}
