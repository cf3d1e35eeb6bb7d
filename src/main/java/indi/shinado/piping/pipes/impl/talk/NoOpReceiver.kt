/*
 * Message receiver whose callback ignores every incoming message; ChatPipe registers it once
 * connected.
 */
package indi.shinado.piping.pipes.impl.talk

import com.ss.aris.open.im.IConversation
import com.ss.aris.open.im.IIMClient
import com.ss.aris.open.im.IMessage
import com.ss.aris.open.im.ISTalk

object NoOpReceiver : ISTalk.ReceiveMessageCallback {
    override fun onMessage(message: IMessage?, conversation: IConversation?, iClient: IIMClient?) {

    }
}
