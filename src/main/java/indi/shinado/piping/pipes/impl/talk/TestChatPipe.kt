/*
 * Shows a fixed sample chat conversation in a console overlay when the pipe runs.
 */
package indi.shinado.piping.pipes.impl.talk

import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ss.aris.open.console.impl.AdvanceConsole
import com.ss.aris.open.im.Friend
import com.ss.aris.open.pipes.BasePipe
import com.ss.aris.open.pipes.action.SimpleActionPipe
import com.ss.aris.open.pipes.entity.Pipe
import indi.shinado.piping.pipes.R

class TestChatPipe(id: Int) : SimpleActionPipe(id) {

    override fun doExecute(pipePayload: Pipe?, displayCallback: BasePipe.OutputCallback?) {
        // Fails with ClassCastException unless the console is an AdvanceConsole, which
        // displayOverlay requires.
        val console = console as AdvanceConsole

        val inflate: View =
            LayoutInflater.from(context).inflate(R.layout.layout_chat, null)

        val recyclerView = inflate.findViewById<RecyclerView>(R.id.recyclerView)

        // Vertical and not reversed, so messages are listed top to bottom in the order they are
        // added.
        recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)

        val adapter = ChatAdapter()
        recyclerView.adapter = adapter

        // A fixed script in which messages received from a single Friend alternate with sent ones,
        // appearing in call order.
        adapter.onReceiveMessage("Eyes on package. Be in position in 5. ", Friend("", "COULSON PHIL", ""))
        adapter.sendingMessage("Copy that")
        adapter.onReceiveMessage("P.S. bring the price. ", Friend("", "COULSON PHIL", ""))
        adapter.onReceiveMessage("DLTK. ", Friend("", "COULSON PHIL", ""))
        adapter.sendingMessage("Of course")

        // Shown with defaultPipe and the given size values. The callback returns true from
        // onViewClosed and ignores focus changes.
        console.displayOverlay(inflate, defaultPipe, 260, 230,
            object : AdvanceConsole.ViewEventCallback {
                override fun onViewClosed(): Boolean {
                    return true
                }

                override fun onFocusChange(hasFocus: Boolean) {

                }
            })
    }

    override fun getDisplayName(): String {
        return "chat"
    }

}
