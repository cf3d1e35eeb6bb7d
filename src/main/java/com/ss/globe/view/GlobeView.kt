/*
 * Hosts a bundled globe HTML page in a WebView and sends color changes into it as javascript:
 * URLs. Construction sets up JavaScript and file access, console logging and touch blocking.
 * loadGlobe must then be called to load the page and install the client whose onPageFinished sets
 * pageLoaded. Color scripts requested before that point wait in pendingScripts and are run in
 * insertion order once the page finishes.
 */
package com.ss.globe.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

class GlobeView(context: Context, attrs: AttributeSet?) : WebView(context, attrs) {
    private var pageLoaded = false
    /**
     * Holds javascript: URLs built while pageLoaded is false; only onPageFinished runs and empties
     * it.
     */
    private val pendingScripts = arrayListOf<String>()

    fun loadGlobe() {
        loadUrl("file:///android_asset/globe/globe.html")

        webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                pageLoaded = true
                // center canvas
                view?.postDelayed(object : Runnable {
                    override fun run() {
                        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
                        val h = view.measuredHeight
                        val hOffset = view.height
                        val w = view.measuredWidth
                        val wOffset = view.width
                        view.scrollTo((w - wOffset) / 2, (h - hOffset) / 2)

                        Log.d("MainActivity", "size: $w, $h-> $wOffset, $hOffset")
                    }
                }, 1000)

                // run scripts queued before the page was ready
                if (pendingScripts.isNotEmpty()) {
                    pendingScripts.forEach {
                        loadUrl(it)
                    }

                    // Emptied so that a later onPageFinished does not run the same scripts again.
                    pendingScripts.clear()
                }
            }
        }
    }

    private fun init() {
        webChromeClient = object : WebChromeClient() {
            override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
                Log.d("MainActivity", "${consoleMessage?.message()} -- From line "
                        + "${consoleMessage?.lineNumber()} of "
                        + "${consoleMessage?.sourceId()}")
                return super.onConsoleMessage(consoleMessage)
            }
        }

        setOnTouchListener(object : OnTouchListener {
            // Returning true consumes every touch, so the WebView's own touch handling, including
            // scrolling, never runs.
            override fun onTouch(p0: View?, p1: MotionEvent?): Boolean {
                return true
            }
        })

        setBackgroundColor(Color.TRANSPARENT)

        val setting = settings
        setting.cacheMode = WebSettings.LOAD_DEFAULT
        setting.javaScriptEnabled = true
        setting.javaScriptCanOpenWindowsAutomatically = true
        setting.allowFileAccess = true
        setting.allowFileAccessFromFileURLs = true
        setting.domStorageEnabled = true
        setting.displayZoomControls = false
        setting.allowUniversalAccessFromFileURLs = true
    }

    override fun destroy() {
        clearHistory()
        clearCache(true)
        loadUrl("about:blank")

        onPause()
        removeAllViews()
        destroyDrawingCache()

        // pauseTimers applies to every WebView in the process, not only this one.
        pauseTimers()

        super.destroy()
    }

    fun setGlobeBackgroundColor(backgroundColor: Int) {
        // Keeps the six hex digits after the alpha byte, zero-padded. For example, 0xFF336699
        // becomes "336699".
        val script = "javascript:changeGlobeBackgroundColor('0x${Integer.toHexString(backgroundColor and 0xFFFFFF).padStart(6, '0')}')"
        if (pageLoaded) {
            loadUrl(script)
        } else {
            pendingScripts.add(script)
        }
    }

    fun setThemeColor(themeColor: Int) {
        // Unlike the background color's '0x' form, the theme color is sent as '#rrggbb', so
        // 0xFF112233 becomes '#112233'.
        val script = "javascript:changeGlobeThemeColor('#${Integer.toHexString(themeColor and 0xFFFFFF).padStart(6, '0')}')"
        if (pageLoaded) {
            loadUrl(script)
        } else {
            pendingScripts.add(script)
        }
    }

    init {
        init()
    }
}
