/*
 * Keeps one signalling WebSocket to the server and turns its events into app-wide state and
 * EventBus events. getInstance hands out a shared instance and builds a new one once the old one
 * is closed. connect reads the user id, token and creator flag from default shared preferences and
 * opens a socket with them as headers. The listener then sets the connected and connecting flags,
 * posts online or offline events, and schedules reconnects. Incoming JSON is routed by its
 * "action" field. Sockets this client closes on purpose go into closingSockets, so their callbacks
 * never count as failures. close() sets the one-way closed flag and then tears down the client and
 * the scheduler.
 */
package com.evvoro.app

import android.os.Handler
import android.os.Looper
import androidx.preference.PreferenceManager
import java.util.Collections
import java.util.Objects
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.greenrobot.eventbus.EventBus
import org.json.JSONException
import org.json.JSONObject

/**
 * Only getInstance creates instances, through the private constructor; one instance serves at a
 * time.
 */
class SignallingClient private constructor() {

    companion object {
        private const val CLOSE_WAIT_BACKGROUND_MS = 5_000L

        /**
         * Read and replaced under INSTANCE_LOCK, both here and in close().
         */
        @Volatile
        private var instance: SignallingClient? = null

        private val INSTANCE_LOCK = Any()

        @JvmStatic
        fun getInstance(): SignallingClient? {
            synchronized(INSTANCE_LOCK) {
                // A closed instance is never handed out again, so callers should fetch the
                // instance again after close() rather than keep an old reference.
                if (instance == null || instance!!.closed.get()) {
                    try {
                        instance = SignallingClient()
                    } catch (e: Exception) {
                        instance = null // conservative if constructor throws
                    }
                }
                return instance
            }
        }
    }

    /**
     * Set to null by destroyClient; connect() returns early when it is null, so a torn-down
     * instance cannot open new sockets.
     */
    private var client: OkHttpClient? = null

    // guards scheduling of reconnect attempts
    private val attemptLock = Any()

    /**
     * Created on first use by attemptReconnection and shut down and set to null by stopscheduler;
     * all access goes through attemptLock.
     */
    @JvmField
    var attemptConnectScheduler: ScheduledExecutorService? = null

    /**
     * At most one reconnect is pending at a time; always read and written under attemptLock.
     */
    private var reconnectTask: ScheduledFuture<*>? = null

    /**
     * Sockets closed on purpose by this client. Listener callbacks remove a socket on arrival and
     * treat a successful remove as an expected close, so no offline event and no reconnect. The
     * set is concurrent because callbacks run on OkHttp threads.
     */
    @JvmField
    val closingSockets: MutableSet<WebSocket?> =
        Collections.newSetFromMap(ConcurrentHashMap<WebSocket?, Boolean?>())

    // latch to await listener confirmation for an intentional close of a specific socket
    // Use AtomicReference so multiple closes can set/clear safely (still one at a time expected)
    private val closeLatch = AtomicReference<CountDownLatch?>()
    /**
     * destroyClient sets this together with closeLatch and clears both in its finally block. A
     * callback counts down the latch only when its socket is this one.
     */
    private val closingSocketForLatch = AtomicReference<WebSocket?>()

    /**
     * Only one connect() may build a socket at a time; every early exit after the compareAndSet in
     * connect() resets this flag.
     */
    private val isConnecting = AtomicBoolean(false)
    private val isConnected = AtomicBoolean(false)
    /**
     * Counts onFailure events since the last successful onOpen; onOpen resets it to 0.
     */
    private val consecutiveFailures = AtomicInteger(0)

    /**
     * The current socket. Callbacks use compareAndSet(ws, null), so only events for the current
     * socket change state; events from replaced sockets do nothing.
     */
    @JvmField
    val webSocket: AtomicReference<WebSocket?> = AtomicReference<WebSocket?>(null)

    private val connectLock = Any()
    private val closeLock = Any()
    /**
     * One-way flag: close() sets it and nothing clears it.
     */
    private val closed = AtomicBoolean(false)

    init {
        // Client with a timeout of 0 (no timeout)
        this.client = OkHttpClient.Builder().readTimeout(0L, TimeUnit.MILLISECONDS).build()
    }

    /**
     * Runs only one reconnect at a time: any pending attempt is cancelled and a new one is
     * scheduled 2000 ms out. A burst of failures therefore ends in a single attempt 2 s after the
     * last one.
     */
    private fun attemptReconnection() {
        if (closed.get()) return

        synchronized(attemptLock) {
            // Checked again inside the lock, because close() may have run while this thread waited
            // for attemptLock.
            if (closed.get()) return

            reconnectTask?.let {
                // cancel(false) leaves an attempt that is already running alone and only stops one
                // that has not started.
                it.cancel(false)
                reconnectTask = null
            }

            if (attemptConnectScheduler == null || attemptConnectScheduler!!.isShutdown) {
                attemptConnectScheduler = Executors.newSingleThreadScheduledExecutor()
            }

            try {
                // The holder is filled only after schedule() returns, which lets the task match
                // its own future against reconnectTask in runReconnectTask.
                val holder = AtomicReference<ScheduledFuture<*>?>()
                val f = attemptConnectScheduler!!.schedule(
                    ReceiptShareRunnable(3, this, holder), 2000, TimeUnit.MILLISECONDS)

                holder.set(f)
                reconnectTask = f
            } catch (_: RejectedExecutionException) {
                // The scheduler rejects the task if it was shut down concurrently, and then no
                // retry stays pending.
                reconnectTask = null
            }
        } // synchronized(attemptLock)
    }


    /**
     * Can be called more than once: only the first call tears down, and later calls just detach
     * the singleton. Lock order is closeLock, then INSTANCE_LOCK, then connectLock.
     */
    fun close() {
        synchronized(closeLock) {
            synchronized(INSTANCE_LOCK) {
                // compareAndSet makes sure only one caller ever runs the teardown below.
                if (!closed.compareAndSet(false, true)) {
                    if (instance === this) instance = null
                    return
                }
                if (instance === this) instance = null
            }

            try {
                // Taking connectLock makes teardown wait for a connect() that is building a
                // socket. That connect() sees closed set and closes its new socket.
                synchronized(connectLock) {
                    destroyClient()
                    stopscheduler()
                }
            } catch (e: Exception) {
            } finally {
                // Runs even if teardown throws, so the flags always end up false.
                isConnecting.set(false)
                isConnected.set(false)
                synchronized(INSTANCE_LOCK) {
                    if (instance === this) instance = null
                }
            }
        }
    }

    /**
     * from is passed only to the live-call notification in onOpen; it has no effect on the
     * connection itself.
     */
    fun connect(from: String) {
        synchronized(connectLock) {
            // Honor teardown (close()) immediately
            if (closed.get()) return

            //  Hard logout stop
            val prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext())
            // The default " " means a missing key never counts as logged out.
            if ("1" == prefs.getString("logout", " ")) {
                // make sure flags reflect logged-out state
                isConnecting.set(false)
                isConnected.set(false)
                return
            }

            //  Need userid
            val userid = prefs.getString("USER_ID", "") ?: ""
            // A blank token is sent without the auth headers, and the connection still goes ahead.
            val token = prefs.getString("TOKEN_1", "")?.trim() ?: ""
            val creator = prefs.getBoolean("MY_IS_CREATOR", false)

            // trim { it <= ' ' } strips spaces and control characters. A blank user id means no
            // connection is tried and isConnecting is not touched.
            if (userid.trim { it <= ' ' }.isEmpty()) {
                // No user -> we stay logged out
                return
            }
            // If already connected; bail fast
            if (isConnected.get()) return
            // Ensure only one connector at a time
            if (!isConnecting.compareAndSet(false, true)) return
            try {
                // Give up if the connecting thread has been interrupted
                if (Thread.currentThread().isInterrupted) {
                    isConnecting.compareAndSet(true, false)
                    return
                }

                // If close() set closed after we entered, exit and clear flag
                if (closed.get() || client == null) {
                    isConnecting.compareAndSet(true, false)
                    return
                }

                // Close any pre-existing socket before opening the new one.
                val old: WebSocket? = webSocket.get()
                // The old socket is marked before close(), so its onClosing, onClosed or onFailure
                // is treated as expected and does not trigger a reconnect. webSocket still points
                // to it until the getAndSet below.
                if (old != null) {
                    try {
                        closingSockets.add(old)   // make the listener tolerate it
                        old.close(1000, "Old_Destroyed_Create_New")
                    } catch (_: Exception) {
                    }
                }

                // Build request
                val builder = Request.Builder()
                builder.url(KarmaEnvironment.SIGNALLING_URL)
                builder.header("userid", userid.trim { it <= ' ' })
                builder.header(
                    "creator",
                    if (creator) "1" else "0"
                )
                if (token.isNotEmpty()) {
                    // Send the token in both headers
                    builder.header("Authorization", "Bearer $token")
                    builder.header("x-karma-token", token)
                }

                // Open new WebSocket
                val request = builder.build()
                // Checked again right before opening, since close() sets closed before it waits
                // for connectLock.
                var localClient = client
                if (closed.get() || localClient == null) {
                    isConnecting.compareAndSet(true, false)
                    return
                }

                val newWs =
                    localClient.newWebSocket(request, object : WebSocketListener() {
                        // Runs on an OkHttp thread. If close() happened during the handshake, the
                        // socket is marked as deliberate and closed instead of going online.
                        override fun onOpen(ws: WebSocket, response: Response) {
                            if (closed.get()) {
                                closingSockets.add(ws)
                                webSocket.compareAndSet(ws, null)
                                isConnecting.set(false)
                                isConnected.set(false)
                                try {
                                    ws.close(1000, "Client_Closed")
                                } catch (_: Throwable) {
                                }
                                return
                            }

                            // A successful open resets the failure count and posts a sticky "1"
                            // OnOffEvent, so subscribers that register later still see the current
                            // state.
                            PongWatchdog.updatePongActivity()
                            isConnected.compareAndSet(false, true)
                            isConnecting.compareAndSet(true, false)
                            consecutiveFailures.set(0)
                            WsWakeNudger.stop() //stop nudger once we truly open again
                            MyApplication.onoff = "1"
                            val mmessage = JSONObject()
                            try {
                                mmessage.put("onoff", "1")
                            } catch (ignored: JSONException) {
                            }
                            Events.OnOffEvent(mmessage).also {
                                EventBus.getDefault().postSticky(it)
                            }
                            CallActivityDeep.notifyLiveCallSignallingConnected(from) //nudge live-call
                        }

                        override fun onMessage(ws: WebSocket, text: String) {
                            if (closed.get() || MyApplication.isUserLoggedOut()) return
                            handleWebSocketMessage(text)
                        }

                        // Checks run in order: the socket destroyClient is waiting on, then
                        // deliberately closed sockets, then a closed client, and only then a real
                        // failure of the current socket.
                        override fun onFailure(ws: WebSocket, t: Throwable, response: Response?) {
                            // Socket closed by destroyClient(): release its waiter.
                            if (ws === closingSocketForLatch.get()) {
                                closeLatch.get()?.countDown()
                                closingSockets.remove(ws)
                                return
                            }

                            // If we deliberately destroyed this socket, just ignore further events.
                            if (!closingSockets.remove(ws)) {
                                // Not an intentional close, then it could be from other thread or real abrupt failure.
                                if (closed.get()) {
                                    webSocket.compareAndSet(ws, null)
                                    isConnecting.set(false)
                                    isConnected.set(false)
                                    return
                                }

                                // Otherwise a real failure of the current socket
                                if (synchronized(connectLock) { webSocket.compareAndSet(ws, null) }) {
                                    isConnecting.compareAndSet(true, false)
                                    isConnected.compareAndSet(true, false)
                                    publishOffline()

                                    //  Do not reconnect if server is unreachable
                                    if (MyApplication.isMyServerUnreachable("OnFailure")) {
                                        return
                                    }

                                    consecutiveFailures.incrementAndGet()
                                    // Keep breaker semantics: if too many consecutive failures, do a clean teardown
                                    if (consecutiveFailures.get() > 5) {
                                        // reset attempts when full teardown
                                        if (MyApplication.teardownInProgress.compareAndSet(false, true)) {
                                            consecutiveFailures.set(0)
                                            Thread(StaticActionRunnable(1), "consecutive failure thread").start()
                                        }
                                        return
                                    }
                                    // Single-flight reconnect (won't stack)
                                    attemptReconnection()
                                }
                            }
                        }

                        // Sends a 1000 close back to finish the close handshake.
                        override fun onClosing(ws: WebSocket, code: Int, reason: String) {
                            try {
                                ws.close(1000, null)
                            } catch (_: Throwable) {
                            }
                            // Drop the socket from the closing set later in case onClosed never arrives.
                            Handler(Looper.getMainLooper()).postDelayed(
                                DispatchRunnable2(6, this@SignallingClient, ws), 40000)
                        }

                        // Unlike onFailure, this goes on after counting down. The destroyed socket
                        // was also added to closingSockets, so the remove below takes it out
                        // silently.
                        override fun onClosed(ws: WebSocket, code: Int, reason: String) {
                            // Socket closed by destroyClient(): release its waiter.
                            if (ws === closingSocketForLatch.get()) {
                                closeLatch.get()?.countDown()
                            }

                            if (!closingSockets.remove(ws)) {
                                if (closed.get()) {
                                    webSocket.compareAndSet(ws, null)
                                    isConnecting.set(false)
                                    isConnected.set(false)
                                    return
                                }

                                // Unexpected close of the current socket: go offline and reconnect.
                                if (webSocket.compareAndSet(ws, null)) {
                                    isConnecting.set(false)
                                    isConnected.set(false)
                                    publishOffline()
                                    if (!MyApplication.isMyServerUnreachable("OnClosed")) {
                                        attemptReconnection()
                                    }
                                }
                            }
                        }
                    })

                // If close() arrived right while we were creating, immediately close newWs and clear connecting.
                if (closed.get()) {
                    closingSockets.add(newWs)
                    try {
                        newWs.close(1000, "Client_Closed")
                    } catch (_: Throwable) {
                    }
                    isConnecting.compareAndSet(true, false)
                    return
                }

                // always leave only the newest strong reference.
                val oldUnclosable: WebSocket? = webSocket.getAndSet(newWs)
                // Any other non-null socket found here was not closed above, so it is marked and
                // closed now.
                if (oldUnclosable != null && oldUnclosable !== old) {
                    // In the rare mid-race window: close it to avoid dangling/zombie.
                    closingSockets.add(oldUnclosable)
                    oldUnclosable.close(1000, "MidRace_Destroyed")
                }
            } catch (e: Exception) {
                // Any exception releases the connecting gate so that later connect() calls are not
                // locked out; isConnected is left as it was.
                isConnecting.compareAndSet(true, false)
            }
        }
    }

    /**
     * After removal, a later callback for ws counts as unexpected and can trigger offline handling
     * and a reconnect.
     */
    fun removeClosingSocket(ws: WebSocket) {
        if (closingSockets.remove(ws)) {
            Objects.toString(ws)
        }
    }

    /**
     * Only trimmed text that starts with '{' and ends with '}' is parsed. Other frames, and JSON
     * parse or handler exceptions, are dropped without notice.
     */
    private fun handleWebSocketMessage(text: String?) {
        if (text == null) return
        val msg = text.trim()
        if (msg.isEmpty()) return

        if (looksLikeJsonObject(msg)) {
            try {
                handleJsonMessage(JSONObject(msg))
            } catch (e: Exception) {
                e.message
            }
            return
        }
    }

    /**
     * Requires a non-empty string: s[0] would throw on "", which the caller rules out with its
     * isEmpty check.
     */
    private fun looksLikeJsonObject(s: String): Boolean {
        return s[0] == '{' && s[s.length - 1] == '}'
    }

    /**
     * Routes by "action": most actions become EventBus events. ALLOCATION_RESPONSE has no return,
     * so it falls through to the status check below, which does not match it.
     */
    private fun handleJsonMessage(jsonObject: JSONObject) {
        val action = jsonObject.optString("action", "")
        if (action.isEmpty()) return
        when (action) {
            "INVITE" -> {
                handleInvite(jsonObject)
                return
            }

            "RECONNECTION" -> {
                EventBus.getDefault().post(Events.ReconnectionEvent(jsonObject))
                return
            }

            "TRYING" -> {
                EventBus.getDefault().post(Events.TryingEvent(jsonObject))
                return
            }

            "ALLOCATION_RESPONSE" -> {
                try {
                    MyApplication.startKeepAlive(jsonObject.getString("allocatedport"))
                } catch (ignored: Exception) {
                }
            }

            "ACK" -> {
                EventBus.getDefault().post(Events.AckEvent(jsonObject))
                return
            }

            "PONG" -> {
                PongWatchdog.updatePongActivity()
                return
            }

            "FEEDBACK" -> {
                EventBus.getDefault().post(Events.FeedbackEvent(jsonObject))
                return
            }

            "BILLING" -> {
                // Posted sticky, so the latest billing message reaches subscribers that register
                // later.
                EventBus.getDefault().postSticky(Events.BillingEvent(jsonObject))
                return
            }

            "STARTCALL" -> {
                EventBus.getDefault().post(Events.StartcallEvent(jsonObject))
                return
            }

            "ACCEPT" -> {
                EventBus.getDefault().post(Events.AcceptEvent(jsonObject))
                return
            }

            "RINGING" -> {
                EventBus.getDefault().post(Events.RingingEvent(jsonObject))
                return
            }
        }
        // Status actions are any action containing "ERROR", such as "CALL_ERROR", plus the exact
        // names BUSY, TIMEOUT, CANCEL, BYE and REJECT.
        if (action.contains("ERROR") || action.equals("BUSY") || action.equals("TIMEOUT") || action.equals(
                "CANCEL"
            ) || action.equals("BYE") || action.equals("REJECT")
        ) {
            // With a valid running call, the status goes to the call screen as a sticky event.
            // Otherwise stale call state is cleared, and the ringer and incoming notification for
            // that callid are stopped.
            if (MyApplication.hasValidRunningCall()) {
                EventBus.getDefault().postSticky(Events.StatusEvent(jsonObject))
            } else {
                MyApplication.clearStaleRunningCallState("signal_status_$action")
                val callId = jsonObject.optString("callid", "")
                // Without a callid, nothing can be dismissed, so the ringer is left alone too.
                if (callId.trim { it <= ' ' }.isEmpty()) return
                // No running call: stop ringing and dismiss the incoming-call notification.
                CallRinger.stopRinging()
                val notifier = MyApplication.notifier
                notifier?.dismissIncomingNF(callId)
            }
        }
    }


    private fun handleInvite(jsonObject: JSONObject) {
        // Stale state is cleared before the check, so only a call that is still valid afterwards
        // makes this invite count as busy.
        MyApplication.clearStaleRunningCallState("incoming_invite")

        if (MyApplication.hasValidRunningCall()) {
            val sharedPref = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext())
            val userId = sharedPref.getString("USER_ID", "") ?: ""
            try {
                // If callid or from is missing, getString throws and the invite is dropped without
                // any reply.
                val callid = jsonObject.getString("callid")
                val from = jsonObject.getString("from")

                val newmessage = JSONObject()
                try {
                    newmessage.put("from", userId)
                    // The BUSY reply swaps the parties: our user id goes in "from" and the caller
                    // goes in "to".
                    newmessage.put("to", from)
                    newmessage.put("action", "BUSY")
                    newmessage.put("callid", callid)
                    sendMessage(newmessage.toString())
                } catch (ignored: JSONException) {
                }
            } catch (ignored: JSONException) {
            }
            return
        }

        // With no call running, the invite is passed on to subscribers.
        EventBus.getDefault().post(Events.InviteEvent(jsonObject))
    }

    /**
     * Mirrors the online path in onOpen with "0", as a sticky event so later subscribers see the
     * offline state.
     */
    private fun publishOffline() {
        MyApplication.onoff = "0"
        val mmessage = JSONObject()
        try {
            mmessage.put("onoff", "0")
        } catch (ignored: JSONException) {
        }
        Events.OnOffEvent(mmessage).also {
            EventBus.getDefault().postSticky(it)
        }
    }

    /**
     * Best-effort and with no queue: the message is dropped when the client is closed, the user is
     * logged out, there is no socket, isConnected is false or the calling thread is interrupted. A
     * null text throws inside the try and is dropped too.
     */
    fun sendMessage(text: String?) {
        if (closed.get() || MyApplication.isUserLoggedOut()) return
        val socket = webSocket.get()
        if (socket == null || !isConnected.get() || Thread.currentThread().isInterrupted) return
        try {
            socket.send(text!!)
        } catch (e: Exception) {
            e.toString()
        }
    }


    /**
     * Clears reconnectTask only if it still holds this task's future, so a newer attempt scheduled
     * meanwhile is not lost.
     */
    fun runReconnectTask(holder: AtomicReference<ScheduledFuture<*>?>) {
        try {
            // connect() has internal locking, so calling it here is fine.
            connect("RECONNECTION ON FAILURE")
        } catch (_: Throwable) {
            // Swallow: we're inside a scheduled task.
        } finally {
            synchronized(attemptLock) {
                if (reconnectTask === holder.get()) {
                    reconnectTask = null
                }
            }
        }
    }

    /**
     * Detaches the current socket, marks it for the latch and as deliberate, then closes it. Off
     * the main thread it waits up to 5000 ms for onClosed or onFailure; on the main thread it does
     * not wait. After this the OkHttp client is shut down, and connect() then returns early.
     */
    fun destroyClient() {
        val ws = webSocket.getAndSet(null)
        if (ws != null) {
            try {
                val latch = CountDownLatch(1)
                closeLatch.set(latch)
                closingSocketForLatch.set(ws)
                closingSockets.add(ws)
                ws.close(1000, "Client_Destroyed")
                val isMain = Looper.myLooper() == Looper.getMainLooper()
                if (isMain) {
                    ws.toString()
                } else {
                    val ok = latch.await(5000, TimeUnit.MILLISECONDS)
                    if (!ok) ws.toString()
                }
            } catch (ie: InterruptedException) {
                // Restores the interrupt flag so that callers can still see the interruption.
                Thread.currentThread().interrupt()
            } catch (_: Exception) {
            } finally {
                // Clears the latch state and the closing mark whether or not the wait succeeded.
                closeLatch.set(null)
                closingSocketForLatch.set(null)
                closingSockets.remove(ws)
            }
        }
        client?.let {
            try {
                // Release the client's resources and shut down its executor
                it.dispatcher.cancelAll()
                it.connectionPool.evictAll()
                it.dispatcher.executorService.shutdownNow()
                client = null
            } catch (_: Exception) {
            }
        }
    }


    /**
     * After this a new reconnect creates a fresh scheduler unless closed is set; close() sets
     * closed first, so none is scheduled after teardown.
     */
    fun stopscheduler() {
        // Cancel any pending reconnect and shut down the scheduler.
        synchronized(attemptLock) {
            reconnectTask?.let {
                it.cancel(false) // sets the future to cancel
                reconnectTask = null
            }
            attemptConnectScheduler?.let {
                try {
                    it.shutdownNow()
                } catch (_: Exception) {
                }
                attemptConnectScheduler = null
            }
        }
    }

    fun isConnected(): Boolean = isConnected.get()

    /**
     * Sets the flag directly; connect() and sendMessage rely on it, so a wrong value can block
     * reconnects or drop outgoing messages.
     */
    fun setIsConnected(on: Boolean) {
        isConnected.set(on)
    }

    fun isConnecting(): Boolean = isConnecting.get()
}
