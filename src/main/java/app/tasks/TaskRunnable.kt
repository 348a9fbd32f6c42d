/*
 * TaskRunnable packs many unrelated deferred actions into one Runnable. A constructor stores an
 * integer kind and two untyped slots, payload and target. run() switches on kind and casts each
 * slot to the type that branch expects. Callers must pair each kind with objects of the matching
 * types, because a mismatch only shows up as a ClassCastException on whichever thread runs the
 * task. The branches complete database tasks, notify install or billing listeners, assemble
 * WebSocket frames, time out IPC requests, aggregate latency values and swap a view into a layout;
 * payload is the only mutable field, and branch 3 reuses it to carry the next task.
 */
package app.tasks

import android.app.Application
import android.graphics.Typeface
import android.os.Bundle
import android.os.IBinder
import android.os.RemoteException
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.c0_2
import app.billing.BillingConnection
import app.billing.BillingResultInfo
import app.billing.BillingResults
import app.billing.ResultListener
import app.billing.UpdateListener
import app.codec.AggregatedEvent
import app.codec.AggregatedEventRecord
import app.codec.EventKey
import app.codec.EventName
import app.codec.GroupedValues
import app.codec.KeySetView
import app.codec.LatencyStats
import app.codec.LogTask
import app.codec.ModelType
import app.codec.OnDeviceLogger
import app.codec.RandomAccessGroup
import app.codec.ValueGroup
import app.constraints.EventCoreNoop
import app.context.EmptyContext
import app.coroutines.CoroutineErrors
import app.coroutines.TaskDispatcher
import app.database.TaskCompletionHolder
import app.database.errors.DbError
import app.database.errors.DbException
import app.database.errors.DbReference
import app.dismiss.DismissClickListener
import app.dispatch.RequestException
import app.envelope.EventEnvelope
import app.events.QueuedEvent
import app.executor.RunnableDispatcher
import app.fonts.ProviderFactory
import app.fonts.callback.FontCallback
import app.function.ValueMapper
import app.functions.ValueConsumer
import app.install.InstallManager
import app.install.InstallRequest
import app.install.ListenerRegistry
import app.install.SessionState
import app.install.fake.InstallStateNotifier
import app.ipc.ConnectionRunnable
import app.ipc.IpcConnection
import app.ipc.PendingRequest
import app.logging.LogWrapper
import app.media.ButtonHost
import app.media.ResultMerger
import app.mlkit.ModerateResponseHandler
import app.mlkit.TrackedReference
import app.model.TaggedPayload
import app.network.JsonRequest
import app.network.RequestDispatcher
import app.posts.PostHandler
import app.recharge.RechargeClickListener
import app.recognition.RecognizerHandle
import app.recognition.model.ModelSource
import app.recognition.options.RecognizerConfig
import app.recreate.RecreationCallbacks
import app.recreate.RecreationHelper
import app.retry.RetryHelper
import app.socket.RetryTask
import app.socket.WebSocketConnection
import app.socket.errors.WebSocketFailure
import app.sync.SetHandler
import app.util.FutureResults
import app.util.SpecIds
import app.work.TaskConstraints
import app.work.WorkLogger
import app.work.command.ScheduleCommand
import app.work.scheduler.ConstraintScheduler
import app.work.spec.TaskSpec
import com.google.android.gms.internal.firebase_auth_api.j_2
import com.google.android.gms.internal.firebase_auth_api.k3_2
import com.google.android.gms.internal.firebase_auth_api.s3_2
import com.google.android.gms.internal.play_billing.n1_2
import com.google.android.gms.internal.play_billing.q0_2
import com.google.firebase.messaging.w_2
import com.evvoro.app.GPBillingPurchaseListener
import com.evvoro.app.R
import java.io.EOFException
import java.lang.ref.ReferenceQueue
import java.util.Collections
import java.util.RandomAccess
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future
import java.util.concurrent.ScheduledExecutorService

/** Multi-purpose runnable; [kind] selects the action performed by [run]. */
class TaskRunnable : Runnable {

    /**
     * Selects the branch in run() and never changes after construction. Values 0 to 28 have their
     * own branches; any other value falls through to the reference-queue drain at the end.
     */
    @JvmField
    val kind: Int

    /**
     * Mutable because branch 3 stores each task taken from the worker here, so that when this same
     * runnable is re-dispatched it resumes with the task that has not yet run.
     */
    @JvmField
    var payload: Any?

    @JvmField
    val target: Any?

    constructor(type: Int, payload: Any?, target: Any?) {
        // The caller chooses the kind and must supply payload and target of exactly the types that
        // branch casts them to.
        this.kind = type
        this.payload = payload
        this.target = target
    }

    /**
     * Same fields as the primary constructor, but the arguments come in the order target, payload,
     * type; the Boolean only tells the two signatures apart and is not stored.
     */
    constructor(target: Any?, payload: Any?, type: Int, unused: Boolean) {
        this.kind = type
        this.target = target
        this.payload = payload
    }

    /**
     * Fixes kind 14: payload is the logger whose pending events run() aggregates, and target
     * supplies the recognizer configuration used to tag the model type.
     */
    constructor(payload: OnDeviceLogger, facade: RecognizerHandle) {
        this.kind = 14
        val event = EventName.UNKNOWN_EVENT
        this.payload = payload
        this.target = facade
    }

    /**
     * Fixes kind 25 with a fresh TaggedPayload. run() polls a post from it and throws if none is
     * there, so something must fill it before this runnable executes.
     */
    constructor(handler: PostHandler) {
        this.kind = 25
        this.target = handler
        this.payload = TaggedPayload(23, false)
    }

    /**
     * Fixes kind 16: a null ref later completes the holder's task with a null result, and a
     * non-null ref fails it; err is not stored.
     */
    constructor(parent: TaskCompletionHolder, ref: DbError?, err: DbReference?) {
        this.kind = 16
        this.payload = parent
        this.target = ref
    }

    /**
     * Maps payload and compares the result with the stored value inside the target's lock.
     * Replacement and forwarding happen when stored is null and the result is non-null, or when
     * stored is non-null and differs by equals. For example, stored null and result null changes
     * nothing; stored 3 and result 4 updates; stored 3 and result null also updates.
     */
    private fun mapValue() {
        synchronized((target as s3_2).d) {
            val value = ((target as s3_2).e as ValueMapper)
                .apply(payload)
            val winner = target as s3_2
            val current = winner.b
            if (current == null && value != null) {
                winner.b = value
                (winner.f as c0_2).h(value)
            } else if (current != null && current != value) {
                winner.b = value
                (winner.f as c0_2).h(value)
            }
        }
    }

    /**
     * Runs the wrapped task and then, in finally, asks the dispatcher to schedule its next task
     * under the dispatcher's lock. A throwing task therefore still advances the queue, and the
     * exception keeps propagating afterwards.
     */
    private fun runThenScheduleNext() {
        try {
            (target as Runnable).run()
        } finally {
            val source = payload as RunnableDispatcher
            synchronized(source.lock) {
                source.scheduleNext()
            }
        }
    }

    /**
     * Each branch casts payload and target to its own expected types, so a runnable built with the
     * wrong kind fails here rather than at construction.
     */
    override fun run() {
        when (kind) {
            // Kind 0 replaces a placeholder view with the view produced by a completed future. If
            // the future failed, the merger receives the failure and the layout is left untouched.
            0 -> {
                val merger = target as ResultMerger
                val future = payload as Future<*>
                val result = try {
                    // An ExecutionException is unwrapped, so the merger receives the original
                    // cause; any other throwable is passed on as it is.
                    FutureResults.getDone(future)
                } catch (e: ExecutionException) {
                    merger.fail(e.cause)
                    return
                } catch (t: Throwable) {
                    merger.fail(t)
                    return
                }
                val image = result as View
                val captionArea = merger.second as ViewGroup
                val materialSlot = merger.first as View
                // The new view takes over the placeholder's layout params. A placeholder without
                // params therefore cannot be replaced, and the branch throws.
                val sourceParams = materialSlot.layoutParams
                    ?: throw IllegalStateException(
                        "The media route button placeholder missing layout params."
                    )
                image.id = R.id.cast_button_container_id
                image.layoutParams = sourceParams
                // The index is read before the removal so the new view lands in the same slot. For
                // example, a placeholder at index 2 of 4 children is removed and the image is
                // inserted at 2, keeping sibling order.
                val index = captionArea.indexOfChild(materialSlot)
                captionArea.removeView(materialSlot)
                captionArea.addView(image, index)
                image.visibility = View.VISIBLE
                ((merger.extra) as ButtonHost)
                    .owner
                    .attachButton(image, true)
            }

            // Kind 1: any exception from the set handler is swallowed, so the executor running
            // this never sees it.
            1 -> try {
                (target as SetHandler).handle(payload as HashSet<*>)
            } catch (ignored: Exception) {
            }

            // Kind 2 rethrows target, wrapped with payload as the message, on whichever thread
            // runs this.
            2 -> throw RuntimeException(payload as String, target as Throwable)

            // Kind 3 runs payload and then keeps taking tasks from the worker on this thread,
            // returning once none are left. After 16 runs, if the dispatcher reports that dispatch
            // is needed, it stops and re-dispatches itself with the unrun task in payload. With 20
            // queued tasks, 16 run here and the 17th travels with the re-dispatch.
            3 -> {
                val worker = target as DismissClickListener
                val d: TaskDispatcher = worker.dispatcher
                var schedule = 0
                do {
                    try {
                        (payload as Runnable).run()
                    } catch (t: Throwable) {
                        // Task failures go to the coroutine error handler with an empty context,
                        // so one failing task does not stop the ones after it.
                        CoroutineErrors.handle(EmptyContext.INSTANCE, t)
                    }
                    val stolen = worker.nextTask()
                        ?: return
                    payload = stolen
                } while (++schedule < 16 || !d.isDispatchNeeded(worker))
                d.dispatch(worker, this)
            }

            // Kind 4 notifies install listeners with a session state built from a bundle for the
            // request's modules and languages, with a zero session id, a zero error code and zero
            // byte counts.
            4 -> {
                val registry: ListenerRegistry = (target as InstallManager).registry
                val request = payload as InstallRequest
                val moduleNames = request.moduleNames
                val languages = InstallManager.languageTags(request.languages)
                val bundle = Bundle()
                bundle.putInt("session_id", 0)
                bundle.putInt("status", 5)
                bundle.putInt("error_code", 0)
                // The list keys are added only when non-empty, so an empty request leaves the keys
                // absent rather than set to empty lists.
                if (!moduleNames.isEmpty()) {
                    bundle.putStringArrayList("module_names", ArrayList(moduleNames))
                }
                if (!languages.isEmpty()) {
                    bundle.putStringArrayList("languages", ArrayList(languages))
                }
                bundle.putLong("total_bytes_to_download", 0L)
                bundle.putLong("bytes_downloaded", 0L)
                registry.notifyListeners(SessionState.fromBundle(bundle))
            }

            // Kind 5 hands the single spec to the command's tracker as its complete replacement
            // set.
            5 -> {
                val logger = WorkLogger.get()
                val code = ScheduleCommand.defaultValue
                val specs = arrayOf(payload as TaskSpec)
                (target as ScheduleCommand).tracker.replace(specs)
            }

            // Kind 6 feeds an incoming message into frame assembly. A closed connection ignores
            // the message; an open one resets its timeout for every message first.
            6 -> {
                val connection = (target as RechargeClickListener).connection as WebSocketConnection
                val message = payload as String
                if (!connection.isClosed) {
                    connection.resetTimeout()
                    // While a frame reader is active, the message is appended as a continuation
                    // frame.
                    if (connection.frameReader != null) {
                        connection.appendFrame(message)
                    } else {
                        // A short numeric message announces the frame count; anything else is a single frame.
                        var handled = false
                        // Only messages of up to 6 characters are tried as a count. "3" starts a
                        // 3-frame message and is consumed. "0" and "-2" parse but start nothing
                        // and are dropped. "hello", or any 7-character text, becomes a one-frame
                        // message.
                        if (message.length <= 6) {
                            try {
                                val count = message.toInt()
                                if (count > 0) {
                                    connection.handleFrameCount(count)
                                }
                                handled = true
                            } catch (ignored: NumberFormatException) {
                            }
                        }
                        if (!handled) {
                            connection.handleFrameCount(1)
                            connection.appendFrame(message)
                        }
                    }
                }
            }

            // Kind 7 logs the failure without a stack trace when its cause is an EOF, and with the
            // throwable otherwise. In both cases the connection is shut down.
            7 -> {
                val failure: Throwable = payload as WebSocketFailure
                if (failure.cause != null && failure.cause is EOFException) {
                    ((target as RechargeClickListener).connection as WebSocketConnection)
                        .logger
                        .debug("WebSocket reached EOF.", null)
                } else {
                    ((target as RechargeClickListener).connection as WebSocketConnection)
                        .logger
                        .debug("WebSocket error.", failure)
                }
                WebSocketConnection.shutdown((target as RechargeClickListener).connection as WebSocketConnection)
            }

            // Kind 8 clears the slot before the task runs, so anything the task schedules into
            // that slot is not overwritten afterwards.
            8 -> {
                (target as RetryHelper).scheduledTask = null
                ((payload as RetryTask).run())
            }

            // Kind 9 records target as the callbacks' current activity.
            9 -> (payload as RecreationCallbacks).activity = target

            // Kind 10 detaches the callbacks from the application.
            10 -> (payload as Application).unregisterActivityLifecycleCallbacks(
                target as RecreationCallbacks
            )

            // Kind 11 reflectively invokes a stop method on payload with target. It uses the
            // variant that takes a reason string when that method exists, and the plain variant
            // otherwise.
            11 -> try {
                val target = target
                val param = payload
                val tearDown = RecreationHelper.performStopWithReason
                if (tearDown != null) {
                    tearDown.invoke(param, target, false, "AppCompat recreation")
                } else {
                    RecreationHelper.performStop.invoke(param, target, false)
                }
            } catch (e: RuntimeException) {
                // Only a plain RuntimeException whose message starts with "Unable to stop" is
                // rethrown. Subclasses, other messages and every other throwable are dropped.
                if (e.javaClass == RuntimeException::class.java && e.message?.startsWith(
                        "Unable to stop"
                    ) == true
                ) {
                    throw e
                }
            } catch (ignored: Throwable) {
            }

            // Kind 12 completes a service binding; a null binder fails the connection instead.
            12 -> {
                val replyFree = target as IBinder?
                val svc = payload as IpcConnection
                // The lock is held on the connection, so the messenger, the state and any failure
                // change together for other code that synchronizes on it.
                synchronized(svc) {
                    if (replyFree == null) {
                        svc.fail("Null service connection")
                    } else {
                        try {
                            svc.messenger = k3_2(replyFree)
                        } catch (e: RemoteException) {
                            svc.fail(e.message)
                            return
                        }
                        // The state changes only after the messenger is created; a RemoteException
                        // fails the connection and leaves the state as it was. The follow-up
                        // runnable is then queued on the client's executor.
                        svc.state = 2
                        val fSvc = ConnectionRunnable(svc, 1)
                        (svc.client.executor as ScheduledExecutorService).execute(fSvc)
                    }
                }
            }

            // Kind 13 handles a request timeout. If the id is still pending, it is removed, failed
            // with a RequestException, and the connection is asked to unbind when idle. If a
            // response already removed it, nothing happens.
            13 -> {
                val pending = target as PendingRequest
                val svc = payload as IpcConnection
                val k = pending.requestId
                synchronized(svc) {
                    // The response hasn't arrived in time. Fail the task.
                    val requests = svc.pendingRequests
                    val pending2 = requests.get(k) as PendingRequest?
                    if (pending2 != null) {
                        StringBuilder(k.toString().length + 20)
                        requests.remove(k)
                        pending2.fail(RequestException(
                                "Timed out waiting for response", null))
                        svc.unbindIfIdle()
                    }
                }
            }

            // Kind 14 handles each key in the logger's pending text-detection group. It sorts the
            // recorded values, computes the mean and the 0, 25, 50, 75 and 100 percentiles, and
            // logs one aggregated event carrying the key and the value count.
            14 -> {
                val build = payload as OnDeviceLogger
                val name = EventName.AGGREGATED_ON_DEVICE_TEXT_DETECTION
                val metricsFactory = target as RecognizerHandle
                val dEvent = build.pendingEvents
                val dColumn = dEvent.get(name) as GroupedValues?
                if (dColumn != null) {
                    val dMatrix = dColumn.backingMap
                    // The key view is created on first use and cached on the group, so later
                    // passes reuse it.
                    val dRows = dColumn.keys ?: run {
                        val keyView = KeySetView(dColumn, dMatrix)
                        dColumn.keys = keyView
                        keyView
                    }
                    for (dKey in dRows) {
                        val rangeValues = (dMatrix.get(dKey) as Collection<*>?) ?: ArrayList<Any?>(3)
                        val values = rangeValues as List<*>
                        // The wrapper chosen depends on whether the list supports random access.
                        // Either way it is copied into a new ArrayList, so sorting never reorders
                        // the stored values.
                        val sorted = ArrayList(
                            (if (values is RandomAccess) RandomAccessGroup(
                                dColumn,
                                dKey,
                                values,
                                null
                            )
                            else ValueGroup(dColumn, dKey, values, null)) as Collection<Long>
                        )
                        Collections.sort(sorted)
                        // The mean is integer division of the sum: 10, 20 and 40 give 70 / 3 = 23.
                        // Each statistic is then masked with Long.MAX_VALUE, which clears the sign
                        // bit.
                        var total = 0L
                        for (value in sorted) {
                            total = value + total
                        }
                        val breakdown = j_2().apply {
                            c = total / sorted.size and Long.MAX_VALUE
                            a = OnDeviceLogger.percentile(sorted, 100.0) and Long.MAX_VALUE
                            f = OnDeviceLogger.percentile(sorted, 75.0) and Long.MAX_VALUE
                            e = OnDeviceLogger.percentile(sorted, 50.0) and Long.MAX_VALUE
                            d = OnDeviceLogger.percentile(sorted, 25.0) and Long.MAX_VALUE
                            b = OnDeviceLogger.percentile(sorted, 0.0) and Long.MAX_VALUE
                        }
                        val percentiles = LatencyStats(breakdown)
                        val totalIs5 = sorted.size
                        val dMetric = metricsFactory.config as RecognizerConfig
                        val xType = dKey as EventKey
                        val tverdPayload = j_2().apply {
                            // The model type is thick when the configured model source is bundled,
                            // and thin otherwise.
                            c = (dMetric.modelSource as ModelSource).isBundled()
                                .let { if (it) ModelType.TYPE_THICK else ModelType.TYPE_THIN }
                            f = AggregatedEvent().apply {
                                // The count is masked with Int.MAX_VALUE to clear the sign bit, in
                                // the same way as the statistics.
                                count = totalIs5 and Int.MAX_VALUE
                                key = xType
                                stats = percentiles
                            }.let { AggregatedEventRecord(it) }
                        }
                        val ir = EventEnvelope(tverdPayload, 0)
                        val tel = build.versionName()
                        // Sending is handed to another executor as a LogTask that also carries the
                        // logger's version name.
                        ModerateResponseHandler.INSTANCE
                            .execute(LogTask(build, ir, name, tel))
                    }
                    // The whole group is removed only after every key in it has been logged.
                    dEvent.remove(name)
                }
            }

            // Kind 15 sends the same state to the state listeners first and then to the session
            // listeners.
            15 -> {
                (payload as InstallStateNotifier).stateListeners.onStateUpdate(target as SessionState)
                (payload as InstallStateNotifier).sessionListeners.onStateUpdate(target as SessionState)
            }

            // Kind 16 completes the holder's task: it fails with the error's message when ref is
            // set, and succeeds with null otherwise.
            16 -> {
                val pending = payload as TaskCompletionHolder
                val ref = target as DbError?
                val deferred = pending.completionSource
                if (ref != null) {
                    deferred.setException(DbException(
                            "Firebase Database error: ${ref.message}"))
                } else {
                    deferred.setResult(null)
                }
            }

            // Kind 17 looks up the running worker's spec. If that spec has constraints, it
            // registers the spec and a constraint listener job under the spec's id. A missing
            // worker or an unconstrained spec is ignored.
            17 -> {
                val processor = (target as ConstraintScheduler).workManager.processor
                val bundleKey = payload as String
                var info: TaskSpec? = null
                // The spec is copied out under the processor lock, and the scheduler lock is taken
                // only afterwards, so this branch never holds both locks at once.
                synchronized(processor.lock) {
                    val holder = processor.runningWorker(bundleKey)
                    if (holder != null) {
                        info = holder.spec
                    }
                }
                val fc = info
                if (fc != null && TaskConstraints.NONE != fc.constraints) {
                    val it = target as ConstraintScheduler
                    synchronized(it.lock) {
                        // Both maps are keyed by the same id, so a repeat for the same spec
                        // replaces its earlier spec and job together.
                        it.specs.put(SpecIds.of(fc), fc)
                        val vk = ((it.taskExecutor as w_2).c as TaskDispatcher)
                        val handler = EventCoreNoop.listen(it.tracker, fc, vk, it)
                        it.jobs.put(SpecIds.of(fc), handler)
                    }
                }
            }

            // Kinds 18 and 19 delegate to the helper methods above.
            18 -> mapValue()
            19 -> runThenScheduleNext()
            // Kind 20 fires the queued events in list order, logging each one first when debug
            // logging is enabled.
            20 -> {
                val owner = target as TaggedPayload
                val es = payload as ArrayList<*>
                for (item in es) {
                    val evt = item as QueuedEvent
                    if ((owner.link as LogWrapper).isDebugEnabled()) {
                        (owner.link as LogWrapper)
                            .debug("Raising $evt", null)
                    }
                    evt.fire()
                }
            }

            // Kind 21 logs a timeout through the billing connection and then reports that same
            // timeout result to the listener.
            21 -> {
                val executor = payload as BillingConnection
                val listener = target as ResultListener
                val pay = BillingResults.TIMEOUT
                executor.logFailure(24, 9, pay)
                val emptyList = com.google.android.gms.internal.play_billing.c0_2.b
                listener.onResult(pay, q0_2.e)
            }

            // Kind 22 cancels a still-running future with interruption and then runs target if one
            // was given. A future that is already done or cancelled skips both steps.
            22 -> {
                val fr = payload as Future<*>
                if (!fr.isDone && !fr.isCancelled) {
                    val work = target as Runnable?
                    fr.cancel(true)
                    n1_2.a
                    Log.isLoggable("BillingClient", 5)
                    if (work != null) work.run()
                }
            }

            // Kind 23 logs a timeout and reports it to the purchase listener with an empty
            // purchase list.
            23 -> {
                val executor = payload as BillingConnection
                val callback = target as GPBillingPurchaseListener
                val payload1 = BillingResults.TIMEOUT
                executor.logFailure(24, 7, payload1)
                callback.onPurchasesChanged(payload1, ArrayList<Any>())
            }

            // Kind 24 forwards the result to the update listener when one is registered; otherwise
            // nothing is delivered.
            24 -> {
                val br = target as BillingResultInfo
                val executor = payload as BillingConnection
                val m = executor.broadcastManager.updateListener
                if (m != null) {
                    (m as UpdateListener).onUpdated(br, null)
                } else {
                    n1_2.a
                    Log.isLoggable("BillingClient", 5)
                }
            }

            // Kind 25: each run consumes exactly one pending post.
            25 -> {
                val box = payload as TaggedPayload
                val bi = box.poll()
                    ?: throw IllegalStateException(
                        "No pending post available")
                ((target as PostHandler).handlePost(bi))
            }

            // Kind 26 delivers the resolved typeface only when a callback is set.
            26 -> {
                val cb = payload as ProviderFactory
                val resolved = target as Typeface
                val listener = cb.callback as FontCallback?
                if (listener != null) {
                    (listener.onTypefaceRetrieved(resolved))
                }
            }

            // Kind 27 passes target to the consumer.
            27 -> {
                val uses = payload as ValueConsumer
                val v = target
                uses.accept(v)
            }

            // Kind 28: put may block while the queue is full. An interrupt drops the request and
            // restores the thread's interrupt flag so code further up can see it.
            28 -> try {
                (target as RequestDispatcher).queue.put(payload as JsonRequest)
            } catch (ignored: InterruptedException) {
                Thread.currentThread().interrupt()
            }

            else -> {
                // The default branch drains the reference queue while the tracked set is
                // non-empty, clearing each reference it removes from its registry and skipping
                // references the registry no longer holds. remove() blocks until something is
                // enqueued, and interrupts are swallowed so the loop keeps going.
                val refs = payload as ReferenceQueue<*>
                while ((target as Set<*>).isNotEmpty()) {
                    try {
                        val ref = (refs.remove() as TrackedReference)
                        if (!ref.registry.remove(ref)) {
                            continue
                        }
                        ref.clear()
                    } catch (ignored: InterruptedException) {
                    }
                }
            }
        }
    }

    /**
     * Kind 0 builds a chained description that names this class and holds target; every other kind
     * uses the default description.
     */
    override fun toString(): String {
        return when (kind) {
            0 -> {
                val sb = ResultMerger(
                    TaskRunnable::class.java.simpleName,
                    26
                )
                val callback = target as ResultMerger
                val nextChain = TaggedPayload(11, false)
                (sb.extra as TaggedPayload).link = nextChain
                sb.extra = nextChain
                nextChain.value = callback
                sb.toString()
            }

            else -> super.toString()
        }
    }
}
