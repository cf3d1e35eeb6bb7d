/*
 * Shows a plugin view as a console overlay, driven by a pipe whose executable is a URI. getByValue
 * rebuilds such a pipe from a PRI string by copying its executable onto a fresh default pipe.
 * execute then reads the widget id from that URI, builds the plugin through PluginFactory, sets it
 * up, displays it and starts it. OverlayCloseCallback detaches the plugin when the overlay closes.
 * Input and output are ignored, and load only reports the given length back to the listener.
 */
package com.ss.arison.plugins

import android.net.Uri
import com.ss.aris.open.console.functionality.ITextureAris
import com.ss.aris.open.console.impl.AdvanceConsole
import com.ss.aris.open.pipes.entity.Pipe
import com.ss.aris.open.pipes.pri.PRI
import com.ss.aris.open.pipes.search.SearchablePipe
import com.ss.aris.open.pipes.search.translator.AbsTranslator

class PluginsPipe(pipeId: Int) : SearchablePipe(pipeId) {
    override fun acceptInput(pipe: Pipe?, input: String?, previousPipes: Pipe.PreviousPipes?, callback: OutputCallback?) {
    }

    override fun execute(pipe: Pipe?) {
        if (pipe == null) return

        val uri = Uri.parse(pipe.executable)
        val widgetId = uri.getQueryParameter("widgetId")
        // A missing widgetId falls back to 0, so "...?widgetId=5" gives 5. A non-numeric value
        // makes parseInt throw NumberFormatException.
        val id = if (widgetId == null) 0 else Integer.parseInt(widgetId)

        // Here console still means the pipe's own property, because the local cast is declared on
        // the next line.
        val pluginView = PluginFactory.instance.createPlugin(0, id, context, console, null)
        val console = this.console as AdvanceConsole
        pluginView.setSingleLayout(true)
        pluginView.registerEvents()
        val v = pluginView.createView()
        // Prefers the theme text color when the console implements ITextureAris, and otherwise
        // uses AdvanceConsole's textColor.
        val textColor = if (this.console is ITextureAris) (this.console as ITextureAris).themeTextColor else console.textColor;
        pluginView.setTextColor3(textColor)
        pluginView.setOnAction {
        }
        console.displayOverlay(v, pipe,
                200,
                200,
                OverlayCloseCallback(pluginView))
        // Starting comes last, after registerEvents, createView and displayOverlay.
        pluginView.start {}
    }

    /**
     * Returns null whenever PRI.parse cannot parse the value.
     */
    override fun getByValue(value: String?): Pipe? {
        val pri = PRI.parse(value)
        if (pri != null) {
            val pipe = Pipe(defaultPipe)
            pipe.executable = pri.executable
            return pipe
        }
        return null
    }

    override fun getOutput(pipe: Pipe?, callback: OutputCallback?) {
    }

    override fun getDefaultPipe(): Pipe {
        val pipe = Pipe(id)
        pipe.basePipe = this
        return pipe
    }

    override fun load(translator: AbsTranslator?, listener: OnItemsLoadedListener?, len: Int) {
        listener?.onItemsLoaded(this, len)
    }

    /**
     * Closing the overlay detaches the plugin and reports the close as handled, while focus
     * changes are ignored.
     */
    class OverlayCloseCallback(private val pluginView: AbstractPluginView) : AdvanceConsole.ViewEventCallback {
        override fun onViewClosed(): Boolean {
            pluginView.detach()
            return true
        }

        override fun onFocusChange(hasFocus: Boolean) {

        }
    }
}
