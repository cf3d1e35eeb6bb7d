package com.ss.berris.store

import com.ss.common.launcher.BaseFragment

/**
 * The detail page of one store item, shown over the store's list (see StoreFragment.showPreview).
 * onHidden is called when the list closes it (the back key), before it is removed.
 */
abstract class BaseStoreFragment : BaseFragment() {

    /** The page is being closed: stop what it runs for the item. */
    open fun onHidden() {}
}
