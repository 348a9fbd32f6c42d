/*
 * Provides many small callbacks through one class: each instance carries an integer kind fixed at
 * construction, and every interface method switches on it to choose its body. The bodies map track
 * groups to their ids, encode messaging events to bytes, turn stored work rows into WorkStatus
 * values, create extractors, read SDK levels and device type from a Context, react to audio sink
 * callbacks and build components from a container. Some kinds build further instances, as kinds 6
 * and 16 create a kind 18 instance to map each track group to its id. The kind is the only field,
 * so the methods share no mutable state and need no particular call order.
 */
package app.dispatch

import android.content.Context
import android.os.Build
import android.os.SystemClock
import arch.ValueMapper
import collect.FrozenList
import collect.ListUtils
import com.google.android.gms.internal.firebase_auth_api.j_2
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.firebase.installations.FirebaseInstallationsRegistrar
import common.TrackGroupInfo
import components.ComponentFactory
import components.QualifiedKey
import container.ParsedEntry
import container.StreamExtractor
import encoding.EventEncoder
import exo.BaseRendererImpl
import extractor.ContainerExtractor
import extractor.ExtractorSource
import functional.MappingFunction
import helpers.NextRunTimes
import hls.StreamWrapper
import media.BasicExtractor
import mediautil.ListenerEvent
import mediautil.MediaUtil
import mediautil.ValueConsumer
import messaging.MessagingEvent
import parsing.ParsedRecord
import parsing.ParserDefaults
import platforminfo.ContextValueReader
import platforminfo.LibraryVersionEntry
import platforminfo.UserAgentProvider
import platforminfo.VersionRegistrar
import source.DispatcherEntry
import source.MediaPeriodSource
import transport.PayloadTransformer
import work.Periodicity
import work.WorkData
import work.WorkState
import work.WorkStatus
import workmodel.WorkInfoPojo
import workmodel.WorkSpecEntity
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.UUID
import java.util.concurrent.ExecutorService

/**
 * Any kind not matched by a method falls to that method's else branch, so the same instance gives
 * a defined result from every interface it implements.
 */
class SwitchDelegate(val kind: Int) : ListenerEvent, ComponentFactory, MappingFunction, Continuation<Any, Any>, PayloadTransformer, ValueConsumer, ValueMapper, ExtractorSource, ContextValueReader {
    override fun accept(o: Any?) {
        // Kind 17 dereferences target with !!, so a null target throws; every other kind expects
        // an ExecutorService and shuts it down.
        when (kind) {
            17 -> (o as DispatcherEntry).target!!
            else -> (o as ExecutorService).shutdown()
        }
    }

    /**
     * Each kind casts the input to the type it expects, so a value of another type throws
     * ClassCastException.
     */
    override fun apply(o: Any?): Any? = when (kind) {
        6 -> {
            val wrapper = o as StreamWrapper
            // The prepared check runs before the track groups are read; kind 16 reads its groups
            // without any such check.
            wrapper.assertPrepared()
            // Each group is mapped to its id by a kind 18 instance and the ids are copied into a
            // FrozenList, so three groups give a three-element list of ids in the same order.
            FrozenList.copyOf(ListUtils.transform(wrapper.trackGroups.groups, SwitchDelegate(18)))
        }
        10 -> {
            val event = o as MessagingEvent
            val encoder: EventEncoder = com.google.firebase.messaging.s_2.a!!
            val stream = ByteArrayOutputStream()
            try {
                encoder.encode(event, stream)
            } catch (e: IOException) {
                // ignored
            }
            // If encoding throws IOException, the bytes written before the failure are still
            // returned, which may be an empty array.
            stream.toByteArray()
        }
        15 -> (o as ContainerExtractor).javaClass.simpleName
        16 -> FrozenList.copyOf(ListUtils.transform((o as MediaPeriodSource).trackGroups().groups, SwitchDelegate(18)))
        18 -> (o as TrackGroupInfo).id
        // A null list gives null; otherwise each row becomes one WorkStatus, in the same order.
        19 -> (o as List<WorkInfoPojo>?)?.map { workInfo ->
            val state = workInfo.state
            // Only the first progress entry is used, and an empty progress list falls back to
            // WorkData.EMPTY.
            val progress = if (!workInfo.progress.isEmpty()) workInfo.progress[0] as WorkData else WorkData.EMPTY
            // fromString throws IllegalArgumentException when the stored id is not a valid UUID
            // string.
            val id = UUID.fromString(workInfo.id)
            val set = HashSet(workInfo.tags)
            val data = workInfo.output
            val runAttemptCount = workInfo.runAttemptCount
            val generation = workInfo.generation
            val constraints = workInfo.constraints
            val initialDelay = workInfo.initialDelay
            val intervalDuration = workInfo.intervalDuration
            // A zero interval marks one-time work and gives no periodicity; an interval of 900000
            // with a flex of 300000 gives Periodicity(900000, 300000).
            val periodicityInfo = if (intervalDuration != 0L) {
                Periodicity(intervalDuration, workInfo.flexDuration)
            } else {
                null
            }

            val calculateNextRunTime: Long
            // Only enqueued work gets a computed next run time; every other state gets
            // Long.MAX_VALUE.
            if (state == WorkState.ENQUEUED) {
                val mapper = WorkSpecEntity.WORK_INFO_MAPPER
                // Inside this branch the state is always ENQUEUED, so the first flag reduces to
                // runAttemptCount > 0: a row with 2 attempts passes true and a fresh row with 0
                // passes false.
                calculateNextRunTime = NextRunTimes.calculate(
                    state == WorkState.ENQUEUED && runAttemptCount > 0,
                    runAttemptCount,
                    workInfo.backoffPolicy,
                    workInfo.backoffDelayDuration,
                    workInfo.lastEnqueueTime,
                    workInfo.periodCount,
                    intervalDuration != 0L,
                    initialDelay,
                    workInfo.flexDuration,
                    intervalDuration,
                    workInfo.nextScheduleTimeOverride
                )
            } else {
                calculateNextRunTime = Long.MAX_VALUE
            }

            WorkStatus(id, state, set, data, progress, runAttemptCount, generation, constraints, initialDelay, periodicityInfo, calculateNextRunTime, workInfo.stopReason)
        }
        // Kinds 20 and 21 pick the two halves of the same record; any other kind returns the input
        // unchanged, cast to ParsedEntry.
        20 -> (o as ParsedRecord).primary
        21 -> (o as ParsedRecord).secondary
        else -> o as ParsedEntry?
    }

    override fun createExtractors(): Array<ContainerExtractor> = when (kind) {
        // Each call builds a new one-element array, with a StreamExtractor for kind 24 and a
        // BasicExtractor otherwise.
        24 -> arrayOf(StreamExtractor(ParserDefaults.DEFAULT, 16))
        else -> arrayOf(BasicExtractor())
    }

    override fun read(context: Context): String = when (kind) {
        27 -> {
            // A missing applicationInfo yields an empty string rather than null, and kind 28
            // follows the same rule.
            context.applicationInfo?.targetSdkVersion?.toString() ?: ""
        }
        28 -> {
            context.applicationInfo?.minSdkVersion?.toString() ?: ""
        }
        else -> {
            val i = Build.VERSION.SDK_INT
            val pm = context.packageManager
            // Features are checked in order and the first match wins, so a device reporting both
            // the television and the watch feature yields "tv".
            when {
                pm.hasSystemFeature("android.hardware.type.television") -> "tv"
                pm.hasSystemFeature("android.hardware.type.watch") -> "watch"
                pm.hasSystemFeature("android.hardware.type.automotive") -> "auto"
                // The && short-circuits, so the embedded feature is queried only on SDK 26 or
                // later; a device matching none of the checks yields "".
                i >= 26 && pm.hasSystemFeature("android.hardware.type.embedded") -> "embedded"
                else -> ""
            }
        }
    }

    override fun invoke(o: Any?) {
        when (kind) {
            0 -> {
                val holder = o as ContextHolder
                val playerImpl = holder.sink
                // Callbacks from a holder that is no longer the sink's active callback are
                // ignored, as are callbacks arriving while no listener is set.
                if (holder == playerImpl.activeCallback && playerImpl.listener != null) {
                    val configuration = playerImpl.configuration
                    val bytesPerFrame = configuration.outputPcmFrameSize
                    val positionUs = if (bytesPerFrame != -1) {
                        // Integer division of buffer bytes by frame size: 35280 bytes with 4-byte
                        // frames gives 8820 frames, which at 44100 Hz is 200000 µs.
                        val frames = (configuration.outputConfig.bufferSize / bytesPerFrame).toLong()
                        val output = playerImpl.outputHolder
                        MediaUtil.framesToDurationUs(output.audioTrack.sampleRate, frames)
                    } else {
                        // unset duration
                        -9223372036854775807L
                    }
                    val sinceLastPositionUpdateUs = SystemClock.elapsedRealtime() - playerImpl.lastFeedElapsedRealtimeMs
                    val listener = playerImpl.listener
                    val timestampMs = playerImpl.configuration.outputConfig.bufferSize
                    val durationMs = MediaUtil.usToMs(positionUs)
                    val dispatcher = (listener.value as SinkRenderer).eventDispatcher
                    val handler = dispatcher.handler
                    // When the dispatcher has no handler, the event is dropped instead of posted.
                    if (handler != null) {
                        handler.post(DispatchTask(dispatcher, timestampMs, durationMs, sinceLastPositionUpdateUs))
                    }
                }
            }
            1 -> {
                val holder = o as ContextHolder
                // The shared pending counter is decremented before the listener check, so it drops
                // even when no listener is attached.
                PlayerImpl.PENDING_OPERATIONS.getAndDecrement()
                val listener = holder.sink.listener
                if (listener != null) {
                    val e = ErrorEvent()
                    val dispatcher = (listener.value as SinkRenderer).eventDispatcher
                    val handler = dispatcher.handler
                    if (handler != null) {
                        handler.post(DispatchTask(dispatcher, e, 3))
                    }
                }
            }
            2 -> {
                val holder = o as ContextHolder
                val playerImpl = holder.sink
                if (holder == playerImpl.activeCallback) {
                    val listener = playerImpl.listener
                    // The wakeup is forwarded only while offload is active and the renderer has a
                    // wakeup listener.
                    if (listener != null && playerImpl.offloadActive) {
                        val wakeupListener = (listener.value as SinkRenderer).wakeupListener
                        if (wakeupListener != null) {
                            wakeupListener.onWakeup()
                        }
                    }
                }
            }
            3 -> {
                val holder = o as ContextHolder
                val playerImpl = holder.sink
                // This only sets the flag, and only when a drain was pending on the active
                // callback.
                if (holder == playerImpl.activeCallback && playerImpl.drainPending) {
                    playerImpl.drainSignalled = true
                }
            }
            else -> {
                val jobServiceImpl = (o as ServiceHolder).owner
                val listener = jobServiceImpl.listener
                if (listener != null) {
                    val audioPlayer: BaseRendererImpl = listener.value as SinkRenderer
                    // The capabilities listener is read under the renderer's lock, and the check
                    // that follows runs after the lock is released.
                    val capabilities = synchronized(audioPlayer.lock) {
                        audioPlayer.capabilitiesListener
                    }
                    if (capabilities != null) {
                        capabilities.target!!
                    }
                }
            }
        }
    }

    override fun create(container: j_2): Any? = when (kind) {
        5 -> FirebaseInstallationsRegistrar.a(container)
        else -> {
            val versions = container.c(QualifiedKey.of(LibraryVersionEntry::class.java))
            var registrar = VersionRegistrar.instance
            // The second read inside the lock makes two racing threads create only one
            // VersionRegistrar; the first read skips locking once an instance exists.
            if (registrar == null) {
                synchronized(VersionRegistrar::class.java) {
                    registrar = VersionRegistrar.instance
                    if (registrar == null) {
                        registrar = VersionRegistrar(0)
                        VersionRegistrar.instance = registrar
                    }
                }
            }
            // The registrar is non-null here, either read from the shared instance or just created
            // and stored.
            UserAgentProvider(versions, registrar)
        }
    }

    /**
     * The task is not consulted; kind 7 always returns 403 and any other kind returns -1.
     */
    override fun then(task: Task<Any>): Any = when (kind) {
        7 -> 403
        else -> -1
    }
}
