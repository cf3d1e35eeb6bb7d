package com.ss.berris.store

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import billing.PremiumBillingManager
import com.ss.a2is.aron.R
import com.ss.berris.home2.LauncherPrefs
import com.ss.common.launcher.BaseFragment
import com.ss.common.launcher.TerminalActivity2
import indi.shinado.piping.bill.IBillManager

/**
 * The theme store, shown inside the fragment host activity (TerminalActivity): the list of the
 * store's themes (ThemeListFragment), and over it the page of the theme picked (showPreview),
 * which the back key closes. The store's billing (for themes that are paid for) lives as long as
 * the store.
 */
class StoreFragment : BaseFragment() {

    private var billingManager: PremiumBillingManager? = null

    /** The billing the theme pages buy through. */
    fun getBillManager(): IBillManager {
        return billingManager ?: PremiumBillingManager(getContext()).also {
            it.init(requireActivity())
            billingManager = it
        }
    }

    /** The package of the theme the home runs now (its theme counts as applied). */
    fun getAppliedPackage(): String? =
        arguments?.getString(EXTRA_PACKAGE)?.takeIf { it.isNotEmpty() }
            ?: LauncherPrefs(getContext()).getLauncherIntent().getPluginPackage()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = FrameLayout(getContext())
        root.addView(FrameLayout(getContext()).apply { id = LIST_CONTAINER },
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        root.addView(FrameLayout(getContext()).apply {
            id = PREVIEW_CONTAINER
            // the page covers the list while it is open
            isClickable = true
            visibility = View.GONE
            setBackgroundColor(ContextCompat.getColor(getContext(), R.color.background))
        }, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getBillManager()
        if (childFragmentManager.findFragmentById(LIST_CONTAINER) == null) {
            val list = ThemeListFragment()
            list.arguments = arguments
            childFragmentManager.beginTransaction().replace(LIST_CONTAINER, list).commit()
        }
        showPreviewContainer()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        childFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, savedInstanceState: Bundle?) {
                if (f is BaseStoreFragment) showPreviewContainer()
            }

            override fun onFragmentViewDestroyed(fm: FragmentManager, f: Fragment) {
                // the page was closed (or replaced): the list shows again unless a page is left
                if (f is BaseStoreFragment) getView()?.post { showPreviewContainer() }
            }
        }, false)
    }

    /** The page container is shown while it holds a page. */
    private fun showPreviewContainer() {
        val container = getView()?.findViewById<View>(PREVIEW_CONTAINER) ?: return
        val page = childFragmentManager.findFragmentById(PREVIEW_CONTAINER)
        container.visibility = if (page != null && !page.isRemoving) View.VISIBLE else View.GONE
    }

    /** Opens the page of an item over the list; previewType is the item's kind of page. */
    fun showPreview(detail: BaseStoreFragment, previewType: Int) {
        val args = detail.arguments ?: Bundle()
        args.putInt(EXTRA_PREVIEW_TYPE, previewType)
        detail.arguments = args
        getView()?.findViewById<View>(PREVIEW_CONTAINER)?.visibility = View.VISIBLE
        childFragmentManager.beginTransaction().replace(PREVIEW_CONTAINER, detail).commit()
    }

    /** The back key closes an open theme page first. */
    override fun needsRefresh(): Boolean {
        val list = childFragmentManager.findFragmentById(LIST_CONTAINER)
        if (list is BaseFragment && list.needsRefresh()) return true
        return super.needsRefresh()
    }

    override fun onDestroy() {
        super.onDestroy()
        billingManager?.endConnection()
        billingManager = null
    }

    companion object {

        /** Extra naming the package of the theme the home runs now; its theme shows as applied. */
        const val EXTRA_PACKAGE = "packageName"

        /** Extra of a theme page: the kind of page (the item's preview type). */
        const val EXTRA_PREVIEW_TYPE = "previewType"

        /** The extras the config screen hands over with the current theme (see launchWithOptions). */
        const val EXTRA_THEME_INFO = "themeInfo"
        const val EXTRA_WALLPAPER = "wallpaper"

        // framework ids, stable across a re-creation of the screen
        private const val LIST_CONTAINER = android.R.id.list
        private const val PREVIEW_CONTAINER = android.R.id.custom

        /** Opens the store; pkg is the package of the theme the home runs now, if known. */
        @JvmStatic
        fun launch(context: Context, pkg: String?) {
            val bundle = Bundle()
            if (pkg != null) {
                bundle.putString(EXTRA_PACKAGE, pkg)
            }
            startWith(context, bundle)
        }

        private fun startWith(context: Context, bundle: Bundle) {
            val intent = TerminalActivity2.createIntent(StoreFragment::class.java, bundle, 0)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }

        /** Opens the store to pick a theme (the home has none it can run). */
        @JvmStatic
        fun launchStore(context: Context, pkg: String?) {
            launch(context, pkg)
        }

        @JvmStatic
        fun open(context: Context, pkg: String?) {
            launch(context, pkg)
        }

        @JvmStatic
        fun openStore(context: Context, pkg: String?) {
            launch(context, pkg)
        }

        @JvmStatic
        fun start(context: Context, pkg: String?) {
            launch(context, pkg)
        }

        /**
         * Opens the store from the config screen, with the bundle of the current theme (its "pkg"
         * is the applied package) and its wallpaper.
         */
        @JvmStatic
        fun launchWithOptions(context: Context, themeInfo: Bundle?, wallpaper: String?) {
            val bundle = Bundle()
            val pkg = themeInfo?.getString("pkg")
            if (pkg != null) bundle.putString(EXTRA_PACKAGE, pkg)
            if (themeInfo != null) bundle.putBundle(EXTRA_THEME_INFO, themeInfo)
            if (wallpaper != null) bundle.putString(EXTRA_WALLPAPER, wallpaper)
            startWith(context, bundle)
        }
    }
}
