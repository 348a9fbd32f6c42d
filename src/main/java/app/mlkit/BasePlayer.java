/*
 * Provides player helpers whose behaviour depends on one shared state object chosen at
 * construction. That object is a TimelineWindow for the current-window queries, a deque capped at
 * 20 for enqueueEvent, a HashMap memo for getOrCreate, or a caller-supplied object such as the
 * RunnableDispatcher used by build. Most methods cast this to PlayerImpl, so they only work when
 * the instance is one. Next and previous navigation compute a target index from the current
 * timeline, treating repeat mode 1 as 0, and pass the seek to the abstract seekToWindowInternal.
 * addMediaSources replaces the playlist holders, reseeds the shuffle order, masks the playback
 * info and posts the new list to the internal player.
 */
package app.mlkit;

import collect.ArrayBackedList;
import collect.ListFactory;

import common.EndCallConfirmListener;
import common.MediaTimeline;
import common.SeekPositionException;
import common.TimelineWindow;

import hash.HexChars;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import loaders.CompositeLoader;
import loaders.Loader;
import loaders.LoaderFactory;
import loaders.MultiLoaderFactory;
import loaders.RunnableDispatcher;

import mediautil.TimeUtil;

import player.HolderInfo;
import player.MediaSourceHolder;
import player.MediaSourceListUpdate;
import player.PlaybackInfo;
import player.PlayerImpl;
import player.PlaylistTimeline;

import pool.Poolable;

import source.LazyFactory;
import source.MediaSource;

public abstract class BasePlayer implements EndCallConfirmListener, LoaderFactory {

    /**
     * Its type is fixed by the constructor used, and each method casts it to the type it needs, so
     * a method expecting a different type throws ClassCastException.
     */
    public final Object state;

    public BasePlayer(Object state) {
        this.state = state;
    }

    /**
     * Memoizes createValue per key under the map's lock, so concurrent callers for one key get the
     * same created value; testing containsKey rather than a null result means a null from
     * createValue is cached as well.
     */
    public Object getOrCreate(Object obj) {
        synchronized ((HashMap) state) {
            if (!((HashMap) state).containsKey(obj)) {
                Object op_obj = createValue(obj);
                ((HashMap) state).put(obj, op_obj);
                return op_obj;
            }
            return ((HashMap) state).get(obj);
        }
    }

    public long getWindowDurationMs() {
        PlayerImpl player = (PlayerImpl) this;
        MediaTimeline timeline = player.getCurrentTimeline();
        if (timeline.isEmpty()) {
            // Long.MIN_VALUE + 1 is the unknown-time sentinel here and in seekRelative; it is
            // returned when there is no window to read.
            return -9223372036854775807L;
        }
        // Fills the shared TimelineWindow for the current item, passing 0L as the last argument,
        // and converts its microsecond duration to milliseconds.
        return TimeUtil.usToMs(timeline.getWindow(player.getCurrentMediaItemIndex(), (TimelineWindow) state, 0L).durationUs);
    }

    public void seekToDefaultWindow() {
        ((PlayerImpl) this).verifyApplicationThread();
    }

    public boolean isCommandAvailable(int command) {
        final PlayerImpl player = (PlayerImpl) this;
        player.verifyApplicationThread();
        // Reads the bit numbered command in the available-command flags, after the thread check.
        return player.availableCommands.flags.bits.get(command);
    }

    public boolean isCurrentWindowLive() {
        PlayerImpl player = (PlayerImpl) this;
        MediaTimeline timeline = player.getCurrentTimeline();
        // An empty timeline returns false before getWindow is reached, so no index lookup is made
        // on it; the seekable and dynamic checks below follow the same pattern.
        return !timeline.isEmpty() && timeline.getWindow(player.getCurrentMediaItemIndex(), (TimelineWindow) state, 0L).isLive;
    }

    public boolean isCurrentWindowSeekable() {
        PlayerImpl player = (PlayerImpl) this;
        MediaTimeline timeline = player.getCurrentTimeline();
        return !timeline.isEmpty() && timeline.getWindow(player.getCurrentMediaItemIndex(), (TimelineWindow) state, 0L).isSeekable();
    }

    public boolean isCurrentWindowDynamic() {
        PlayerImpl player = (PlayerImpl) this;
        MediaTimeline timeline = player.getCurrentTimeline();
        return !timeline.isEmpty() && timeline.getWindow(player.getCurrentMediaItemIndex(), (TimelineWindow) state, 0L).isDynamic;
    }

    public abstract Object createValue(Object obj);

    public boolean isPlayingNow() {
        final PlayerImpl player = (PlayerImpl) this;
        // Counts as playing only in playback state 3 with play-when-ready set and suppression
        // reason 0; any other combination returns false.
        return player.getPlaybackState() == 3 && player.getPlayWhenReady() && player.getPlaybackSuppressionReason() == 0;
    }

    public void enqueueEvent(Poolable command) {
        // Requires state to be the ArrayDeque made by constructor kind 2.
        final ArrayDeque<Poolable> queue = (ArrayDeque) state;
        // The queue holds at most 20 items; further ones are dropped.
        if (queue.size() < 20) {
            queue.offer(command);
        }
    }

    @Override
    public Loader build(MultiLoaderFactory factory) {
        // Builds a CompositeLoader around state, which must be a RunnableDispatcher, passing 2 as
        // its second argument.
        return new CompositeLoader((RunnableDispatcher) state, 2);
    }

    public void pausePlayback() {
        PlayerImpl player = (PlayerImpl) this;
        player.verifyApplicationThread();
        player.updateState(1, true);
    }

    public void seekToWindow(int windowIndex, long j) {
        seekToWindowInternal(((PlayerImpl) this).getCurrentMediaItemIndex(), j, false);
    }

    public abstract void seekToWindowInternal(int i, long j, boolean z10);

    public void seekToNextWindow() {
        PlayerImpl player = (PlayerImpl) this;
        // An empty timeline or ad playback skips navigation and goes straight to
        // seekToDefaultWindow.
        if (!player.getCurrentTimeline().isEmpty() && !player.isPlayingAd()) {
            MediaTimeline timeline = player.getCurrentTimeline();
            int nextIndex;
            if (timeline.isEmpty()) {
                nextIndex = -1;
            } else {
                int current = player.getCurrentMediaItemIndex();
                player.verifyApplicationThread();
                int repeatMode = player.repeatMode;
                // Repeat mode 1 is looked up as mode 0; other modes pass through unchanged.
                if (repeatMode == 1) {
                    repeatMode = 0;
                }
                player.verifyApplicationThread();
                nextIndex = timeline.getNextWindowIndex(current, repeatMode, player.shuffleModeEnabled);
            }
            if (nextIndex != -1) {
                MediaTimeline timeline2 = player.getCurrentTimeline();
                int index;
                if (timeline2.isEmpty()) {
                    index = -1;
                } else {
                    int current = player.getCurrentMediaItemIndex();
                    player.verifyApplicationThread();
                    int repeatMode = player.repeatMode;
                    if (repeatMode == 1) {
                        repeatMode = 0;
                    }
                    player.verifyApplicationThread();
                    index = timeline2.getNextWindowIndex(current, repeatMode, player.shuffleModeEnabled);
                }
                if (index == -1) {
                    seekToDefaultWindow();
                    return;
                }
                // When navigation lands back on the current index, the seek goes to the same
                // window at the unset position with true as the third argument; any other index
                // gets false.
                if (index == player.getCurrentMediaItemIndex()) {
                    seekToWindowInternal(player.getCurrentMediaItemIndex(), -9223372036854775807L, true);
                    return;
                }
                seekToWindowInternal(index, -9223372036854775807L, false);
                return;
            }
            // With no next window, a window that is both seekable and live is sought again at the
            // unset position; every other case falls back to seekToDefaultWindow.
            if (isCurrentWindowSeekable() && isCurrentWindowLive()) {
                seekToWindowInternal(player.getCurrentMediaItemIndex(), -9223372036854775807L, false);
                return;
            }
            seekToDefaultWindow();
            return;
        }
        seekToDefaultWindow();
    }

    public void seekRelative(int windowIndex, long j4) {
        PlayerImpl player = (PlayerImpl) this;
        // Example: position 58000 ms, offset 5000 and duration 60000 give 63000, clamped to 60000;
        // position 2000 and offset -5000 give -3000, raised to 0. An unknown duration skips the
        // upper clamp.
        long position = player.getCurrentPosition() + j4;
        long duration = player.getDuration();
        if (duration != -9223372036854775807L) {
            position = Math.min(position, duration);
        }
        seekToWindow(windowIndex, Math.max(position, 0L));
    }

    /**
     * For dynamic windows that are not seekable, moves to the previous window if there is one. Otherwise
     * it moves back only when the position is at most maxSeekToPreviousPositionMs. Failing both,
     * it restarts the current window from 0.
     */
    public void seekToPreviousWindow() {
        PlayerImpl player = (PlayerImpl) this;
        if (!player.getCurrentTimeline().isEmpty() && !player.isPlayingAd()) {
            MediaTimeline timeline = player.getCurrentTimeline();
            int i;
            if (timeline.isEmpty()) {
                i = -1;
            } else {
                int current = player.getCurrentMediaItemIndex();
                player.verifyApplicationThread();
                int repeatMode = player.repeatMode;
                // As in seekToNextWindow, repeat mode 1 is looked up as 0.
                if (repeatMode == 1) {
                    repeatMode = 0;
                }
                player.verifyApplicationThread();
                i = timeline.getPreviousWindowIndex(current, repeatMode, player.shuffleModeEnabled);
            }
            boolean hasPrevious = i != -1;
            if (isCurrentWindowDynamic() && !isCurrentWindowSeekable()) {
                if (hasPrevious) {
                    MediaTimeline timeline2 = player.getCurrentTimeline();
                    int previous;
                    if (timeline2.isEmpty()) {
                        previous = -1;
                    } else {
                        int current = player.getCurrentMediaItemIndex();
                        player.verifyApplicationThread();
                        int repeatMode = player.repeatMode;
                        if (repeatMode == 1) {
                            repeatMode = 0;
                        }
                        player.verifyApplicationThread();
                        previous = timeline2.getPreviousWindowIndex(current, repeatMode, player.shuffleModeEnabled);
                    }
                    if (previous == -1) {
                        seekToDefaultWindow();
                        return;
                    }
                    if (previous == player.getCurrentMediaItemIndex()) {
                        seekToWindowInternal(player.getCurrentMediaItemIndex(), -9223372036854775807L, true);
                        return;
                    }
                    seekToWindowInternal(previous, -9223372036854775807L, false);
                    return;
                }
                seekToDefaultWindow();
                return;
            }
            if (hasPrevious) {
                long position = player.getCurrentPosition();
                player.verifyApplicationThread();
                // Example: with maxSeekToPreviousPositionMs at 3000, a position of 2500 moves to
                // the previous window, while 4000 falls through to the restart below.
                if (position <= player.maxSeekToPreviousPositionMs) {
                    MediaTimeline timeline2 = player.getCurrentTimeline();
                    int previous;
                    if (timeline2.isEmpty()) {
                        previous = -1;
                    } else {
                        int current = player.getCurrentMediaItemIndex();
                        player.verifyApplicationThread();
                        int repeatMode = player.repeatMode;
                        if (repeatMode == 1) {
                            repeatMode = 0;
                        }
                        player.verifyApplicationThread();
                        previous = timeline2.getPreviousWindowIndex(current, repeatMode, player.shuffleModeEnabled);
                    }
                    if (previous == -1) {
                        seekToDefaultWindow();
                        return;
                    }
                    if (previous == player.getCurrentMediaItemIndex()) {
                        seekToWindowInternal(player.getCurrentMediaItemIndex(), -9223372036854775807L, true);
                        return;
                    }
                    seekToWindowInternal(previous, -9223372036854775807L, false);
                    return;
                }
            }
            // Reached when there is no previous window or the position is past the threshold.
            seekToWindow(7, 0L);
            return;
        }
        seekToDefaultWindow();
    }

    public void addMediaSources(common.RunnableDispatcher mediaSource) {
        // The single dispatcher is wrapped in a one-element list, and each element becomes a
        // MediaSource through the player's factory.
        ArrayBackedList immutableList = ListFactory.of(mediaSource);
        final PlayerImpl player = (PlayerImpl) this;
        player.verifyApplicationThread();
        final ArrayList arrayList = new ArrayList();
        for (int i4 = 0; i4 < immutableList.count; i4++) {
            arrayList.add(player.mediaSourceFactory.createMediaSource((common.RunnableDispatcher) immutableList.get(i4)));
        }
        player.verifyApplicationThread();
        player.getIndexForPlaybackInfo(player.playbackInfo);
        player.getCurrentPosition();
        // Records one more pending operation before the playlist changes.
        player.pendingOperationAcks++;
        ArrayList arrayList2 = player.mediaSourceHolders;
        // Existing holders are cleared, so this call replaces the playlist rather than appending
        // to it.
        arrayList2.clear();
        ArrayList arrayList3 = new ArrayList();
        for (int i = 0; i < arrayList.size(); i++) {
            final MediaSourceHolder mediaSourceHolder = new MediaSourceHolder((MediaSource) arrayList.get(i), player.useLazyPreparation);
            arrayList3.add(mediaSourceHolder);
            // Each new holder's info is inserted at its own index i, which keeps the list in
            // source order.
            arrayList2.add(i, new HolderInfo(mediaSourceHolder.uid, mediaSourceHolder.mediaSource));
        }
        LazyFactory previousOrder = player.shuffleOrder;
        int size = arrayList3.size();
        // The new shuffle order is seeded with the next long from the previous order's Random and
        // has size entries inserted.
        player.shuffleOrder = new LazyFactory(new Random(previousOrder.random.nextLong())).withInserted(size);
        final PlaylistTimeline mediaSourceList = new PlaylistTimeline(arrayList2, player.shuffleOrder);
        boolean empty = mediaSourceList.isEmpty();
        int windowCount = mediaSourceList.windowCount;
        if (!empty && -1 >= windowCount) {
            throw new SeekPositionException();
        }
        // Playback restarts at the first window for the current shuffle mode, at the unset
        // position.
        int startIndex = mediaSourceList.getFirstWindowIndex(player.shuffleModeEnabled);
        PlaybackInfo maskedInfo = player.maskTimelineAndPosition(player.playbackInfo, mediaSourceList, player.getPeriodPositionOrMask(mediaSourceList, startIndex, -9223372036854775807L));
        int maskingState = maskedInfo.playbackState;
        // Worked cases: a masked state of 1 is kept; otherwise an empty list gives 4, a start
        // index below windowCount gives 2 and one at or past it gives 4, while a start index of -1
        // on a non-empty list keeps the masked state.
        if (maskingState != 1) {
            if (!mediaSourceList.isEmpty()) {
                if (startIndex != -1) {
                    if (startIndex < windowCount) {
                        maskingState = 2;
                    } else {
                        maskingState = 4;
                    }
                }
            } else {
                maskingState = 4;
            }
        }
        final PlaybackInfo newPlaybackInfo = PlayerImpl.maskPlaybackState(maskedInfo, maskingState);
        long positionUs = TimeUtil.msToUs(-9223372036854775807L);
        final LazyFactory lazyFactory = player.shuffleOrder;
        final MediaSourceListUpdate moveMediaItemsMessage = new MediaSourceListUpdate(arrayList3, lazyFactory, startIndex, positionUs);
        // Message 17 carries the new holders, shuffle order, start index and position to the
        // internal player's handler.
        player.internalPlayer.handler.obtainMessage(17, moveMediaItemsMessage).sendToTarget();
        // True only when the old timeline was non-empty and its period uid differs from the new
        // one; it is passed as the third argument of updatePlaybackInfo.
        boolean playing = (player.playbackInfo.periodId.periodUid.equals(newPlaybackInfo.periodId.periodUid) || player.playbackInfo.timeline.isEmpty()) ? false : true;
        player.updatePlaybackInfo(newPlaybackInfo, 0, playing, 4, player.getCurrentPositionUs(newPlaybackInfo), -1, false);
    }

    /**
     * Chooses the state type: kind 1 for the window queries, kind 2 for the event queue and any
     * other value for the getOrCreate map. The deque's 20 is only an initial capacity; the cap
     * itself comes from enqueueEvent.
     */
    public BasePlayer(int kind) {
        switch (kind) {
            case 1:
                this.state = new TimelineWindow();
                return;
            case 2:
                {
                    char[] digits = HexChars.digits;
                    this.state = new ArrayDeque<>(20);
                    return;
                }
            default:
                this.state = new HashMap<>();
                return;
        }
    }
}
