/*
 * Connects the signed-in user to a chat service, turns saved and found friends into searchable
 * pipes, and opens one chat overlay per friend on the console. A pipe's PRI executable carries the
 * friend's uId. execute sends pipes without a uId to a friend search and all others to
 * startTalking. The connection and the friend list load only once a user is known, either from
 * setContext or from a UserLoginEvent. A search started before login is parked in loginRunnable
 * and replayed after login.
 */
package indi.shinado.piping.pipes.impl.talk

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.activeandroid.query.Select
import com.chad.library.adapter.base.util.DisplayUtil
import com.ss.aris.open.console.impl.AdvanceConsole
import com.ss.aris.open.im.ConversationFactory
import com.ss.aris.open.im.Friend
import com.ss.aris.open.im.IConversation
import com.ss.aris.open.im.IIMClient
import com.ss.aris.open.im.ISTalk
import com.ss.aris.open.pipes.BasePipe
import com.ss.aris.open.pipes.entity.Pipe
import com.ss.aris.open.pipes.impl.ShareIntent
import com.ss.aris.open.pipes.pri.PRI
import com.ss.aris.open.pipes.search.SearchablePipe
import com.ss.aris.open.pipes.search.translator.AbsTranslator
import com.ss.common.Logger
import indi.shinado.piping.account.LoginRequestEvent
import indi.shinado.piping.account.UserInfo
import indi.shinado.piping.account.UserLoginEvent
import indi.shinado.piping.account.UserManager
import java.util.TreeSet
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class ChatPipe(id: Int) : SearchablePipe(id) {

    /**
     * Per-friend chat state keyed by uId. adapters gets an entry when the overlay view is built,
     * but conversations only once createConversation reports connected, so an open overlay can
     * have an adapter and no conversation yet.
     */
    private val adapters = hashMapOf<String, ChatAdapter>()
    private val conversations = hashMapOf<String, IConversation>()
    /**
     * Template copied by search and ofNumber; it stays null until load(translator, ...) runs, and
     * both of them dereference it with !!.
     */
    private var defaultPipe: Pipe? = null
    private var iClient: IIMClient? = null
    private var iTalk: ISTalk? = null
    /**
     * Action to replay once after the next UserLoginEvent; a later login call replaces one that
     * has not run yet.
     */
    private var loginRunnable: Runnable? = null
    private var user: UserInfo? = null

    /**
     * Needs user set, because nickName is read with !!. Its only caller, load, is reached only
     * from inside user?.apply blocks. iClient stays null until onConnected fires.
     */
    private fun createConnection() {
        iTalk = ConversationFactory.getTalk()
        iTalk?.connect(user!!.nickName, object : ISTalk.ConnectionCallback {
            override fun onConnectFailure(msg: String) {

            }

            override fun onConnected(mClient: IIMClient) {
                iClient = mClient
                iTalk!!.registerReceiver(NoOpReceiver)
            }
        })
    }

    private fun exit() {
        iTalk?.end()
    }

    private fun fromFriend(friend: Friend): Pipe {
        // Packs the friend's uId as the executable, which getUIdFromPipe later reads back so that
        // execute routes this pipe to startTalking.
        val pri = PRI("pipe").addId(id)
            .addExecutable(friend.uId)
        return Pipe(id, friend.name, pri.toString())
    }

    private fun getAdvanceConsole() :AdvanceConsole{
        return console as AdvanceConsole
    }

    private fun getSearchKeyFromPipe(pipe: Pipe, key: String): String? {
        val pri = PRI.parse(pipe.executable)
        // Gives an empty string when the executable does not parse; otherwise it gives whatever
        // getParameter yields for the key, which may be null.
        return if (pri != null) pri.getParameter(key) else ""
    }

    private fun getUIdFromPipe(pipe: Pipe): String {
        val pri = PRI.parse(pipe.executable)
        // Empty when the executable does not parse; execute treats an empty uId as no known friend
        // and searches instead.
        val executable: String = if (pri != null) pri.executable else ""
        return executable
    }

    private fun inflateConversationView(conversationId: String): RecyclerView {
        val view = RecyclerView(context, null)
        val adapter = ChatAdapter()
        // Stored under the uId before any conversation exists, so resumeConversation and
        // onViewClosed can find it by that same key.
        adapters[conversationId] = adapter
        view.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        view.adapter = adapter
        return view
    }

    private fun interruptConversation(s: String) {
    }

    private fun inviteFriendsWithNumber(s: String) {
        // Tries WhatsApp first; if that throws, for example because no app handles the intent, it
        // falls back to an SMS to the same number.
        try {
            shareWithWhatsApp(s, "I'm sending you messages from Aris. Check this out: ")
        } catch (e: Exception) {
            e.printStackTrace()
            shareWithMessage(s, "I'm sending you messages from Aris. Check this out: ")
        }
    }

    /**
     * Opens the connection and adds each saved Friend row as a pipe, so friends saved by
     * lookForFriend appear on later loads.
     */
    private fun load() {
        createConnection()
        Select().from(Friend::class.java).execute<Friend>().forEach {
            putItemInMap(fromFriend(it))
        }

    }

    private fun login(onLoggedIn: Runnable) {
        loginRunnable = onLoggedIn
        // Asks the account layer for a login; the answer arrives as a UserLoginEvent in
        // onUserLogin, which then runs onLoggedIn.
        EventBus.getDefault().post(LoginRequestEvent(2))
    }

    private fun lookForFriend(rs: Pipe) {
        // Without a user, the search is deferred and rerun from onUserLogin once the login
        // completes.
        if (user == null) return login(Runnable {
            lookForFriend(rs)
        })
        //search
        val number = getSearchKeyFromPipe(rs, "number") ?: ""
        getConsole().input("Searching for agent $number...")
        // A found friend is saved and opened at once. Otherwise, if the pipe carries a number
        // parameter, that number is invited. If iTalk is still null, nothing happens.
        iTalk?.findFriendByValue(rs.executable, object : ISTalk.FriendSearchCallback {
            override fun onFriendFound(friend: Friend) {
                //save
                friend.save()
                startTalking(fromFriend(friend))
            }

            override fun onFriendNotFound() {
                val numberToSearch = getSearchKeyFromPipe(rs, "number")
                if (numberToSearch != null) {
                    inviteFriendsWithNumber(numberToSearch)
                }
            }
        })
    }

    private fun resumeConversation(s: String) {
        startConversation(conversations[s], adapters[s])
    }

    private fun shareWithMessage(s: String, s1: String) {
        // For example, number 5551234 gives smsto:5551234, which opens an SMS composer with the
        // text already filled in.
        val uri: Uri = Uri.parse("smsto:" + s)
        val it = Intent(Intent.ACTION_SENDTO, uri)
        it.putExtra("sms_body", s1)
        context.startActivity(it)
    }

    private fun shareWithWhatsApp(number: String, content: String) {
        var share: Intent? = null
        try {
            share = ShareIntent.from(content)?.toIntent()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        Logger.d("TestWhatsApp", "share to whatsapp: $content, $number")
        // Falls back to a bare plain-text intent when ShareIntent returns nothing or throws.
        if (share == null) {
            share = Intent()
            share.putExtra(Intent.EXTRA_TEXT, content)
            share.type = "text/plain"
        }

        share.action = Intent.ACTION_MAIN
        share.putExtra("jid", number + "@s.whatsapp.net")
        share.action = Intent.ACTION_SEND
        share.setPackage("com.whatsapp")
        context.startActivity(share);
    }

    private fun startConversation(iConversation: IConversation?, adapter: ChatAdapter?) {
        // Does nothing until both the view's adapter and the connected conversation are stored for
        // this uId.
        if (iConversation == null || adapter == null) return
        // Each line the console reads goes to a MessageSender bound to this adapter and
        // conversation.
        console.waitForSingleLineInput(MessageSender(adapter, iConversation), false)
    }

    private fun startTalking(rs: Pipe) {
        val executable = getUIdFromPipe(rs)
        //If the overlay is already present, use it
        getAdvanceConsole().getOverlayByPipe(rs)?.apply {
            bringToFront()
            return
        }
        val view = inflateConversationView(executable)

        val adapter = view.adapter as ChatAdapter
        adapter.appendMessage("Initializing connection...")

        // Skipped while createConnection's onConnected has not yet set iClient.
        iClient?.createConversation(executable, object : IIMClient.ConnectionCallback {
            override fun onConnectFailure(msg: String) {

            }

            override fun onConnected(conversation: IConversation) {
                adapter.appendMessage("Agent ${rs.getDisplayName()} is online.")
                conversations[executable] = conversation
                startConversation(conversation, adapter)
            }
        })

        // The overlay is 300dp square, converted to pixels for the current display.
        val width: Int = DisplayUtil.dip2px(context , 300f).toInt()
        val height: Int = DisplayUtil.dip2px(context , 300f).toInt()
        getAdvanceConsole().displayOverlay(view, rs, width, height, object: AdvanceConsole.ViewEventCallback {
            override fun onFocusChange(isFocused: Boolean) {
                val id = getUIdFromPipe(rs)
                // Gaining focus reattaches console input to this chat; losing focus calls
                // interruptConversation, which does nothing.
                if (isFocused){
                     resumeConversation(id)
                }else{
                    interruptConversation(id)
                }
            }

            override fun onViewClosed(): Boolean {
                val id = getUIdFromPipe(rs)
                // Drops the entries from both maps, so a later startTalking for this uId builds
                // fresh state.
                adapters.remove(id)
                conversations.remove(id)
                return true
            }
        })
    }

    override fun acceptInput(result: Pipe, input: String, previous: Pipe.PreviousPipes, callback: BasePipe.OutputCallback) {

    }

    override fun execute(rs: Pipe) {
        // Pipes from search and ofNumber set only a parameter, so their uId is empty and they
        // start a friend search.
        when (getUIdFromPipe(rs)) {
            "" -> lookForFriend(rs)
            else -> startTalking(rs)
        }
    }

    override fun getByValue(value: String): Pipe? {
        return null
    }

    override fun getDefaultPipe(): Pipe? {
        return defaultPipe
    }

    override fun getOutput(result: Pipe, callback: BasePipe.OutputCallback) {

    }

    override fun load(translator: AbsTranslator, listener: BasePipe.OnItemsLoadedListener, result: Int) {
        // Connecting and loading friends wait until a user is known; otherwise onUserLogin does
        // both later.
        user?.apply {
            load()
        }
        // Set on every load, even without a user, so that search and ofNumber can copy it.
        defaultPipe = Pipe(id).apply {
            basePipe = this@ChatPipe
        }
        listener.onItemsLoaded(this, result)
    }

    /**
     * For example, input 5551234 gives a pipe named Agent@5551234 with a number parameter, which
     * lookForFriend can invite if no friend is found.
     */
    fun ofNumber(input: String): Pipe {
        val defPipe = getDefaultPipe()!!
        return Pipe(defPipe).apply {
            setDisplayName("Agent@$input")
            executable = PRI("pipe").addId(this@ChatPipe.id)
                .addParameter("number", input).toString()
        }
    }

    @Subscribe
    fun onUserLogin(event: UserLoginEvent) {
        // A pending loginRunnable runs once and is then cleared; a null user leaves it waiting.
        user = event.user
        user?.apply {
            load()
            loginRunnable?.apply {
                run()
                loginRunnable = null
            }
        }
    }

    override fun search(input: String): TreeSet<Pipe> {
        val results = super.search(input)

        val defPipe = getDefaultPipe()!!
        // Adds a name-parameter pipe for any input, so an Agent@ entry appears next to the regular
        // matches.
        val pipe = Pipe(defPipe).apply {
            this.setDisplayName("Agent@$input")
            this.executable = PRI("pipe").addId(this@ChatPipe.id)
                .addParameter("name", input).toString()
        }
        results.add(pipe)
        return results
    }

    override fun onCreate() {
        super.onCreate()
        // Registration lets onUserLogin receive UserLoginEvent.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        exit()
        EventBus.getDefault().unregister(this)
    }

    override fun setContext(context: Context, packageName: String) {
        super.setContext(context, packageName)
        // A stored user lets load connect at once without a login request.
        user = UserManager(context).getUser()
    }
}
