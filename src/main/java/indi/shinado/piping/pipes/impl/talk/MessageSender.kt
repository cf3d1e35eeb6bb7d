/*
 * Sends each console line to the conversation: it first adds the line to the adapter as sending,
 * then marks that same index as sent or failed when the callback returns.
 */
package indi.shinado.piping.pipes.impl.talk

import com.ss.aris.open.console.SingleLineInputCallback
import com.ss.aris.open.im.IConversation

class MessageSender(val adapter: ChatAdapter, val conversation: IConversation) : SingleLineInputCallback {
    override fun onUserInput(input: String) {
        val index = adapter.sendingMessage(input)
        conversation.sendMessage(input, object : IConversation.ConnectionCallback {
            override fun onConnectFailure(msg: String) {
                adapter.onMessageFailed(index)
            }

            override fun onConnected() {
                adapter.onMessageSent(index)
            }
        })
    }
}
