/*
 * Shows a memory overlay in the console: a chart panel inflated from a layout, tinted with the
 * theme text colour, with a typed status line driving a staged flow. The analysis message types
 * first; when it ends the terminal view starts, and when that finishes a blinking clean button
 * appears. Tapping the button types a cleaning message and asks LineChartPresenter to clean, then
 * types a cleared message whose callback posts an EventBus event. The presenter is created and
 * resumed before the overlay is shown and destroyed when the overlay closes.
 */
package indi.shinado.piping.pipes.impl.action.memory

import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import androidx.core.graphics.ColorUtils
import com.ss.aris.open.console.functionality.ITextureAris
import com.ss.aris.open.console.impl.AdvanceConsole
import com.ss.aris.open.console.text.OnMessageDisplayedCallback
import com.ss.aris.open.console.text.TypingOption
import com.ss.aris.open.pipes.BasePipe
import com.ss.aris.open.pipes.action.OverlayPipe
import com.ss.aris.open.pipes.entity.Pipe
import com.ss.arison.views.AutoTypeTextView
import com.ss.berris.analytics.Analytics
import com.ss.views.TerminalConsoleView
import indi.shinado.piping.pipes.R
import lecho.lib.hellocharts.view.LineChartView

class MemoryPipe(id: Int) : OverlayPipe(id) {
    override fun getDisplayName(): String {
        return "memory"
    }

    /**
     * Runs when the pipe is invoked without parameters; rs goes on to displayOverlay and callback
     * is not used here.
     */
    override fun onParamsEmpty(rs: Pipe, callback: BasePipe.OutputCallback) {
        Analytics.logEvent(context, "memory", "display")
        val v = LayoutInflater.from(context).inflate(R.layout.layout_memory, null, false)
        val list = v.findViewById<LineChartView>(R.id.lineChartView)
        val presenter = LineChartPresenter(context, list)

        // Tinting only happens for consoles implementing ITextureAris; otherwise the layout keeps
        // its own background and presenter.color is left unset.
        if (console is ITextureAris) {
            val c = configurations.getTextColor(
                ITextureAris.ColorType.THEME,
                (console as ITextureAris).getDefaultTextColor(ITextureAris.ColorType.THEME)
            )
            // Alpha 64 of 255 is about 25% opacity, so the theme colour becomes a faint background
            // while the chart uses the full colour.
            val mask = ColorUtils.setAlphaComponent(c, 64)
            v.setBackgroundColor(mask)
            presenter.color = c
        }

        val memoryTV = v.findViewById<AutoTypeTextView>(R.id.memory_tv)
        // The terminal view and the clean button appear only after this message has fully typed;
        // its TypingOption differs from the later two only in the second value, 1000 here versus
        // 0.
        memoryTV.start(context.getString(R.string.memory_analysis), TypingOption(50, 1000, 100, 200),
            object : OnMessageDisplayedCallback {
                override fun onMessageDisplayed() {
                    val tv = v.findViewById<TerminalConsoleView>(R.id.terminalConsoleView)
                    // This block runs once the terminal view finishes, and only then is the clean
                    // button revealed.
                    tv.start(true) {
                        val anim = AlphaAnimation(1.0f, 0.0f)
                        anim.interpolator = AccelerateInterpolator()
                        anim.duration = 500
                        // REVERSE with INFINITE repeats makes the button fade from 1 to 0 and
                        // back, 500 ms each way, until clearAnimation is called in the click
                        // handler.
                        anim.repeatMode = Animation.REVERSE
                        anim.repeatCount = Animation.INFINITE
                        val bling = v.findViewById<View>(R.id.bling)
                        bling.visibility = View.VISIBLE
                        bling.startAnimation(anim)
                        // The button and the terminal are both hidden on tap, so cleaning cannot
                        // be started a second time from this overlay.
                        bling.setOnClickListener {
                            Analytics.logEvent(context, "memory", "clean")
                            tv.visibility = View.GONE
                            bling.clearAnimation()
                            bling.visibility = View.GONE
                            memoryTV.start(context.getString(R.string.memory_cleaning), TypingOption(50, 0, 100, 200), ClearMessageCallback)
                            // The cleared message is typed only after the presenter reports the
                            // clean finished.
                            presenter.startSystemClean {
                                memoryTV.start(context.getString(R.string.memory_cleared), TypingOption(50, 0, 100, 200), CleanedMessageCallback)

                            }
                        }
                    }
                }
            })

        // Must run before the overlay is shown; onViewClosed pairs it with onDestroy.
        presenter.onCreate()
        presenter.resume()
        (console as AdvanceConsole).displayOverlay(
            v,
            rs,
            280,
            200,
            object : AdvanceConsole.ViewEventCallback {
                override fun onFocusChange(focus: Boolean) {
                }

                // Releases the presenter when the overlay closes; focus changes are ignored.
                override fun onViewClosed(): Boolean {
                    presenter.onDestroy()
                    return true

                }
            }
        )
    }

    override fun resolveDefaultIcon(pipe: Pipe): Int {
        return R.drawable.ic_p_memory
    }
}
