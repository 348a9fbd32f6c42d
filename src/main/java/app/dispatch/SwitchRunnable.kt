/*
 * Runs one of several background jobs as a Runnable, chosen by an integer kind and fed three
 * untyped values that each branch casts to the types it needs. The branches release an audio
 * track, load emoji metadata, sync a surface, start and finish work runs, handle a messaging
 * intent, cancel work by name, schedule a transport event and update a media period queue.
 * Starting work (kind 4) creates a kind 3 instance as the listener on the run's future, so the
 * pair follows a worker from registration to cleanup under the processor lock. Kind 7 reports its
 * outcome through a callback that only the secondary constructor sets.
 */
package app.dispatch

import android.content.Intent
import android.media.AudioTrack
import android.os.Handler
import android.view.SurfaceView
import androidx.work.impl.WorkDatabase
import backends.TransportBackend
import cct.HttpBackend
import collect.FrozenList
import collect.ListBuilder
import com.google.android.gms.internal.firebase_auth_api.j_2
import com.google.android.gms.tasks.TaskCompletionSource
import common.TimelinePeriod
import concurrent.FutureHandle
import coroutines.Jobs
import coroutines.TaskDispatcher
import eventstore.EventStore
import exo.PlayerCore
import exo.PlayerInternals
import helpers.Checks
import helpers.ContextOps
import helpers.EmojiConfigFactory
import helpers.FutureBuilders
import helpers.LoaderCallback
import helpers.RoomQueries
import helpers.WorkSpecIds
import mediautil.ReleaseSignal
import scheduling.AbstractConfigFile
import shared.ValueHolder
import source.PeriodId
import tasks.RuntimeExtras
import tasks.SyncCallback
import tasksapi.ScheduleCallback
import transportmodel.DeliveryContext
import transportmodel.DeliveryEvent
import work.GuardedAction
import work.WorkLogger
import workimpl.ExecutionListener
import workimpl.RunBlock
import workimpl.SpecLookup
import workimpl.StartToken
import workimpl.WorkManagerCore
import workimpl.WorkProcessor
import workimpl.WorkRunner
import workimpl.WrapperBuilder
import workmodel.QueryBlock
import workmodel.WorkSpecEntity
import workops.Cancellation
import workutil.ThreadExecutor
import java.util.concurrent.ExecutionException
import java.util.concurrent.ThreadPoolExecutor

/**
 * The values are cast only when run executes, so values whose types do not match the kind throw
 * ClassCastException at that point, not at construction.
 */
class SwitchRunnable(val first: Any?, val second: Any?, val third: Any?, val kind: Int) : Runnable {
    /** Kind 7 tells it whether the event was scheduled. */
    private var scheduleCallback: ScheduleCallback? = null

    /**
     * This constructor builds kind 7, with the event as the third value, and keeps the callback.
     */
    constructor(
        abstractConfigFile: AbstractConfigFile?,
        configFile: DeliveryContext?,
        configHolder: ScheduleCallback?,
        i: DeliveryEvent?
    ) : this(abstractConfigFile, configFile, i, 7) {
        scheduleCallback = configHolder
    }

    /**
     * Every path ends in one of three outcomes: a new run is registered, the token joins an
     * existing run, or the token is reported as not scheduled.
     */
    private fun startWork() {
        val holder = first as ValueHolder
        val token = second as StartToken
        val extras = third as RuntimeExtras?
        val processor = holder.value as WorkProcessor
        val id = token.id
        val workSpecId = id.workSpecId
        val tags = ArrayList<String>()
        // A spec that cannot be found is reported as not scheduled, and no runner is built.
        val workSpec = processor.workDatabase.o(SpecLookup(processor, tags, workSpecId, 0)) as WorkSpecEntity?
        if (workSpec == null) {
            WorkLogger.get()
            id.toString()
            processor.notifyNotScheduled(id)
            return
        }
        synchronized(processor.lock) {
            // Intrinsic locks are reentrant, so taking processor.lock again inside the outer block
            // does not deadlock.
            val isEnqueued = synchronized(processor.lock) {
                processor.findWorker(workSpecId) != null
            }
            if (isEnqueued) {
                val tokens = processor.workRuns.get(workSpecId) as MutableSet<StartToken>
                // A token joins an existing run only when its generation matches that run's
                // tokens; an existing run at generation 1 rejects a token at generation 2.
                if (tokens.iterator().next().id.generation == id.generation) {
                    tokens.add(token)
                    WorkLogger.get()
                    id.toString()
                } else {
                    processor.notifyNotScheduled(id)
                }
                return
            }
            // A token whose generation differs from the stored spec's generation is rejected
            // rather than started.
            if (workSpec.generation != id.generation) {
                processor.notifyNotScheduled(id)
                return
            }
            val builder = WrapperBuilder(processor.context, processor.configuration, processor.taskExecutor, processor, processor.workDatabase, workSpec, tags)
            if (extras != null) {
                builder.runtimeExtras = extras
            }
            val runner = WorkRunner(builder)
            val dispatcher = runner.executorProvider.coroutineDispatcher as TaskDispatcher
            val job = Jobs.newJob()
            // The runner is launched on the executor's task dispatcher plus a fresh job, and the
            // result is a future that completes when the run ends.
            val future = FutureBuilders.launchFuture(ContextOps.plus(dispatcher, job), RunBlock(runner, null, 1))
            // The kind 3 instance runs on the main thread executor once the future completes, and
            // cleans up and notifies listeners.
            val listener = SwitchRunnable(processor, future, runner, 3)
            val executor = processor.taskExecutor.mainThreadExecutor as ThreadExecutor
            future.inner.addListener(listener, executor)
            // The runner and a new token set holding only this token are stored under the spec id
            // while the lock is still held.
            processor.enqueuedWorkers.put(workSpecId, runner)
            val tokens = HashSet<StartToken>()
            tokens.add(token)
            processor.workRuns.put(workSpecId, tokens)
        }
        WorkLogger.get()
        id.toString()
    }

    override fun run() {
        when (kind) {
            0 -> {
                val audioTrack = first as AudioTrack?
                val handler = second as Handler?
                val signal = third as ReleaseSignal?
                try {
                    audioTrack!!.flush()
                    audioTrack.release()
                } finally {
                    if (handler!!.looper.thread.isAlive) {
                        handler.post(DeferredTask(signal, 1))
                    }
                    synchronized(AudioTrackHolder.RELEASE_LOCK) {
                        // The shared count is decremented under its lock: with two pending
                        // releases, the first leaves 1 and the second reaches 0 and shuts the
                        // executor down and clears it.
                        if (--AudioTrackHolder.pendingReleaseCount == 0) {
                            val executor = AudioTrackHolder.releaseExecutor!!
                            executor.shutdown()
                            AudioTrackHolder.releaseExecutor = null
                        }
                    }
                }
            }
            1 -> {
                val loader = first as androidx.emoji2.text.n_2?
                val callback = second as LoaderCallback?
                val executor = third as ThreadPoolExecutor?
                try {
                    // A null config is thrown as an exception, so it reaches the same failure path
                    // as any other error below.
                    val config = EmojiConfigFactory.create(loader!!.a)
                        ?: throw RuntimeException("EmojiCompat font provider not available on this device.")
                    val metadataLoader = config.b as androidx.emoji2.text.s_2
                    synchronized(metadataLoader.d) {
                        metadataLoader.f = executor
                    }
                    (config.b as androidx.emoji2.text.k_2).b(androidx.emoji2.text.m_2(callback, executor))
                } catch (e: Throwable) {
                    // Any failure reaches the callback, and the executor is shut down so its
                    // threads do not stay alive.
                    callback!!.onFailed(e)
                    executor!!.shutdown()
                }
            }
            2 -> {
                val factory = first as LazyFactory
                val surfaceView = second as SurfaceView
                val rootSurfaceControl = surfaceView.rootSurfaceControl
                // Nothing happens when the view has no root surface control.
                if (rootSurfaceControl != null) {
                    val group = SyncGroupCalls.newSyncGroup()
                    // The group is stored in the factory before the deferred task runs, and the
                    // transaction is applied only after both.
                    factory.value = group
                    // checkState throws if the root surface control could not be added to the
                    // group.
                    Checks.checkState(group.add(rootSurfaceControl, SyncCallback()))
                    (third as DeferredTask).run()
                    SurfaceCalls.applyTransaction(rootSurfaceControl, TransactionCalls.newTransaction())
                }
            }
            3 -> {
                val processor = first as WorkProcessor
                val runner = third as WorkRunner?

                val wasScheduled = try {
                    (second as FutureHandle).inner.get() as Boolean
                } catch (exception: ExecutionException) {
                    // A failed or interrupted future is treated as true, the same as a normal true
                    // result.
                    true
                } catch (exception: InterruptedException) {
                    true
                }

                synchronized(processor.lock) {
                    val workGenerationId = WorkSpecIds.generationalId(runner!!.workSpec)
                    val workSpecId = workGenerationId.workSpecId
                    // The identity check means cleanup happens only if this runner is still the
                    // registered worker, so a newer runner for the same spec id is left in place.
                    if (processor.findWorker(workSpecId) === runner) {
                        processor.cleanUpWorker(workSpecId)
                    }
                    WorkLogger.get()
                    // Every execution listener is notified while the lock is still held, even when
                    // cleanup was skipped.
                    for (listener in processor.executionListeners) {
                        (listener as ExecutionListener).onExecuted(workGenerationId, wasScheduled)
                    }
                }
            }
            4 -> startWork()
            5 -> {
                val service = first as com.google.firebase.messaging.f_2
                val intent = second as Intent?
                val completion = third as TaskCompletionSource<Any?>?

                try {
                    service.handleIntent(intent)
                } finally {
                    // The task is completed in finally, so anything waiting on it is released even
                    // when handleIntent throws.
                    completion!!.setResult(null)
                }
            }
            6 -> {
                val database = first as WorkDatabase
                val name = second as String
                val workManager = third as WorkManagerCore?
                val queries = database.w()
                // Each work spec id returned by the query is cancelled in turn; an empty result
                // cancels nothing.
                for (workSpecId in RoomQueries.perform(queries.database, true, false, QueryBlock(name, 9)) as List<String>) {
                    Cancellation.cancel(workManager, workSpecId)
                }
            }
            7 -> {
                val scheduler = first as AbstractConfigFile
                val context = second as DeliveryContext
                val backendName = context.backendName
                val event = third as DeliveryEvent?
                val logger = AbstractConfigFile.LOGGER
                try {
                    val backend: TransportBackend? = scheduler.backendRegistry.get(backendName)
                    // An unregistered backend is logged, and the callback gets an
                    // IllegalArgumentException with the same message.
                    if (backend == null) {
                        val message = "Transport backend '" + backendName + "' is not registered"
                        logger.warning(message)
                        scheduleCallback?.onSchedule(IllegalArgumentException(message))
                    } else {
                        // The event is decorated by the backend before it is stored through a
                        // guarded action inside the store's critical section.
                        val decorated = (backend as HttpBackend).decorate(event)
                        val guard = scheduler.guard
                        val action = GuardedAction(scheduler, context, decorated, 4)
                        (guard as EventStore).runCriticalSection(action)
                        // The callback gets null only after the critical section returns without
                        // throwing.
                        scheduleCallback?.onSchedule(null)
                    }
                } catch (e: Exception) {
                    // Exceptions are logged and handed to the callback, never rethrown to the caller.
                    logger.warning("Error scheduling event " + e.message)
                    scheduleCallback?.onSchedule(e)
                }
            }
            else -> {
                val internals = first as PlayerInternals
                val builder = second as ListBuilder
                val periodId = third as PeriodId?
                val collector = internals.collector
                // The built list is copied into a FrozenList before it is stored on the tracker.
                val periods = builder.build()
                val tracker: j_2 = collector.queueTracker
                val player = collector.player!!
                tracker.b = FrozenList.copyOf(periods)
                // The list's first element and periodId are stored only when the list is
                // non-empty, and then periodId must be non-null because of the !!.
                if (!periods.isEmpty()) {
                    tracker.e = periods.get(0) as PeriodId?
                    tracker.f = periodId!!
                }
                // This value is computed only while it is still null, so an existing value is
                // kept.
                if (tracker.d as PeriodId? == null) {
                    tracker.d = j_2.o(player, tracker.b as FrozenList?, tracker.e as PeriodId?, tracker.a as TimelinePeriod?)
                }
                // The timeline is passed only after all the fields above have been updated.
                tracker.v((player as PlayerCore).getTimeline())
            }
        }
    }
}
