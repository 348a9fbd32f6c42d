/*
 * Feeds an outer RecyclerView in which each row holds a horizontal ViewPager2 of one creator's
 * videos. The adapter owns its own copy of the creator list: replace, append, removeVideo and
 * removeCreator edit that copy and send the matching RecyclerView notifications, and a "videos"
 * payload rebinds a row in place. Each Holder builds a fresh video adapter on every bind and
 * records in pendingInitialVideoId which video should show first. Its page callback,
 * applyPendingInitialSelection and activateCurrent then steer the pager to that video and report
 * the active page to the Listener once the page's view holder exists. onAxisTouch lets ancestors
 * take a drag unless it is mostly horizontal, and a static check limits creator links to https
 * YouTube channel paths.
 */
package com.evvoro.app;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class CreatorFeedAdapter extends RecyclerView.Adapter<CreatorFeedAdapter.Holder>
{
    /**
     * Extends the video pager's listener with onCreatorBound, which is called at the end of every
     * Holder.bind. The same listener object is passed on to each CreatorVideoPagerAdapter.
     */
    public interface Listener extends CreatorVideoPagerAdapter.Listener
    {
        void onCreatorBound(CreatorFeedItem creator);
    }

    /**
     * Adapter-owned list: replace and append copy the element references into it, so later edits
     * to the caller's list do not reach it.
     */
    private final List<CreatorFeedItem> items = new ArrayList<>();
    private final Listener listener;

    public CreatorFeedAdapter(Listener listener)
    {
        this.listener = listener;
    }

    public static boolean isSafeYoutubeCreatorUrl(String value)
    {
        if(value == null || value.trim().isEmpty()) return false;

        URI uri;
        try
        {
            uri = new URI(value.trim());
        }
        catch(URISyntaxException error)
        {
            return false;
        }

        String host = uri.getHost();
        if(!"https".equalsIgnoreCase(uri.getScheme()) || host == null) return false;

        // Locale.ROOT keeps the lowercase mapping independent of the device locale, so the
        // comparison with the fixed host names gives the same result on every device.
        host = host.toLowerCase(Locale.ROOT);
        boolean youtubeHost = host.equals("youtube.com") || host.endsWith(".youtube.com");
        if(!youtubeHost) return false;

        // java.net.URI returns the decoded path here, so a percent-encoded prefix is compared
        // after decoding.
        String path = uri.getPath();
        return path != null && (path.startsWith("/@") ||
                path.startsWith("/channel/") ||
                path.startsWith("/c/") ||
                path.startsWith("/user/"));
    }

    /**
     * Parses the trimmed text only after it passes the check above; any rejected input yields
     * null, so callers must handle a null Uri.
     */
    public static Uri safeYoutubeUri(String value)
    {
        return isSafeYoutubeCreatorUrl(value) ? Uri.parse(value.trim()) : null;
    }

    /**
     * CreatorFeedItem does not override equals, so this finds the row holding this exact object,
     * not one with the same profileId; it returns -1 when the object is absent.
     */
    public int indexOf(CreatorFeedItem creator)
    {
        return items.indexOf(creator);
    }

    /**
     * Range-checked lookup: any index outside 0..size-1 returns null instead of throwing.
     */
    public CreatorFeedItem itemAt(int index)
    {
        return index < 0 || index >= items.size() ? null : items.get(index);
    }

    /**
     * A null list empties the adapter. notifyDataSetChanged rebinds every visible row, because no
     * finer change information is available here.
     */
    public void replace(List<CreatorFeedItem> nextItems)
    {
        items.clear();
        if(nextItems != null) items.addAll(nextItems);
        notifyDataSetChanged();
    }

    /**
     * previousSize is read before addAll so the inserted range starts at the old end; example: 5
     * rows plus 3 new ones notifies positions 5 to 7. Null or empty input sends no notification.
     */
    public void append(List<CreatorFeedItem> nextItems)
    {
        if(nextItems == null || nextItems.isEmpty()) return;
        int previousSize = items.size();
        items.addAll(nextItems);
        notifyItemRangeInserted(previousSize, nextItems.size());
    }

    /**
     * The "videos" payload makes onBindViewHolder rebind the row's existing Holder; a creator no
     * longer in the list is ignored.
     */
    public void creatorWindowLoaded(CreatorFeedItem creator)
    {
        int index = indexOf(creator);
        if(index >= 0) notifyItemChanged(index, "videos");
    }

    /**
     * Removes the first video with this id from the creator's own list and shifts
     * currentVideoIndex so it keeps pointing at the same video where it can. Example: with 4
     * videos and current 2, removing index 0 gives current 1, while removing index 3 keeps 2. The
     * list is changed and true is returned even when the creator is not in this adapter; in that
     * case only the notification is skipped.
     */
    public boolean removeVideo(CreatorFeedItem creator, long videoId)
    {
        boolean removed = false;
        int i = 0;
        while(i < creator.videos.size())
        {
            if(creator.videos.get(i).id == videoId)
            {
                creator.videos.remove(i);
                // Example: removing current index 2 of 3 videos leaves 2, so the current index becomes 1.
                // Removing the only video gives max(0, -1) = 0.
                int current = i < creator.currentVideoIndex
                        ? creator.currentVideoIndex - 1 : creator.currentVideoIndex;
                creator.currentVideoIndex = Math.max(0, Math.min(current, creator.videos.size() - 1));
                removed = true;
                break;
            }
            i++;
        }
        if(!removed) return false;
        int creatorIndex = indexOf(creator);
        if(creatorIndex >= 0)
        {
            // A creator with no videos has no page to show, so its whole row is removed rather
            // than rebound.
            if(creator.videos.isEmpty())
            {
                items.remove(creatorIndex);
                notifyItemRemoved(creatorIndex);
            }
            else
            {
                notifyItemChanged(creatorIndex, "videos");
            }
        }
        return true;
    }

    /**
     * Walks from the end so that removing a row never shifts a row still to be checked, and every
     * row with this profileId is removed. The result is the smallest removed index, or -1;
     * example: matches at 1 and 4 remove 4 and then 1, and the method returns 1. The
     * CreatorFeedItem constructor replaces a null profileId, so a null argument simply matches
     * nothing.
     */
    public int removeCreator(String profileId)
    {
        int removedIndex = -1;
        for(int index = items.size() - 1; index >= 0; index--)
        {
            if(items.get(index).profileId.equals(profileId))
            {
                items.remove(index);
                notifyItemRemoved(index);
                removedIndex = index;
            }
        }
        return removedIndex;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.video_creator_page, parent, false);
        return new Holder(view, listener);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position)
    {
        holder.bind(items.get(position));
    }

    /**
     * An empty payload list goes through the superclass, which calls the two-argument bind. A
     * non-empty list (such as "videos") also rebinds fully, so every change gets a new video
     * adapter.
     */
    @Override
    public void onBindViewHolder(Holder holder, int position, List<Object> payloads)
    {
        if(payloads.isEmpty())
        {
            super.onBindViewHolder(holder, position, payloads);
            return;
        }
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    public static final class Holder extends RecyclerView.ViewHolder
    {
        /**
         * The row's horizontal pager; installAxisLock and activateCurrent cast its first child to
         * the RecyclerView that ViewPager2 uses internally.
         */
        final ViewPager2 pager;
        final Listener listener;
        CreatorFeedItem creator;
        /**
         * Set anew on every bind; while it is null, nothing has been bound yet and the activation
         * guards return early.
         */
        CreatorVideoPagerAdapter videoAdapter;
        ViewPager2.OnPageChangeCallback pageCallback;
        /**
         * Id of the video the pager should settle on after a bind; 0 means none, and because
         * indexOfVideo returns -1 for it, every steering check is skipped.
         */
        long pendingInitialVideoId;
        /**
         * Touch-down coordinates that onAxisTouch compares later moves against.
         */
        float downX;
        float downY;

        public Holder(View itemView, Listener listener)
        {
            super(itemView);
            this.listener = listener;
            pager = itemView.findViewById(R.id.video_creator_horizontal_pager);
            // Keeps one neighbouring page on each side laid out, so adjacent videos already have
            // view holders.
            pager.setOffscreenPageLimit(1);
            installAxisLock();
        }

        private void installAxisLock()
        {
            // Relies on ViewPager2 holding its pages in an internal RecyclerView as child 0.
            RecyclerView recyclerView = (RecyclerView) pager.getChildAt(0);
            // Keep the gesture for the horizontal pager only while the movement is mainly horizontal.
            recyclerView.setOnTouchListener(new GestureTouchListener(this, 2));
        }

        /**
         * Returns false on every event, so the touch is not consumed and the pager still scrolls.
         * On down the ancestors are told not to intercept; once the finger has moved more than 10
         * px on either axis, interception stays blocked only while dx > 1.12 × dy. Example: dx 30
         * and dy 20 give 30 > 22.4, so the pager keeps the drag; dx 20 and dy 20 give 20 > 22.4,
         * which is false, so an ancestor may take it. Up or cancel lifts the block.
         */
        static boolean onAxisTouch(Holder holder, View view, MotionEvent event)
        {
            switch(event.getActionMasked())
            {
                case MotionEvent.ACTION_DOWN:
                    holder.downX = event.getX();
                    holder.downY = event.getY();
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = Math.abs(event.getX() - holder.downX);
                    float dy = Math.abs(event.getY() - holder.downY);
                    if(dx > 10f || dy > 10f)
                    {
                        view.getParent().requestDisallowInterceptTouchEvent(dx > dy * 1.12f);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    view.getParent().requestDisallowInterceptTouchEvent(false);
                    break;
            }
            return false;
        }

        /**
         * Order matters here. The old page callback is removed first so that page changes for the
         * new creator do not write into the old creator's index. The pending id is then recorded
         * before setCurrentItem, and only after that is the new callback registered. The initial
         * index is clamped: currentVideoIndex 5 with 3 videos gives 2, and no videos gives 0 with
         * a pending id of 0.
         */
        public void bind(CreatorFeedItem nextCreator)
        {
            creator = nextCreator;
            if(pageCallback != null) pager.unregisterOnPageChangeCallback(pageCallback);

            videoAdapter = new CreatorVideoPagerAdapter(nextCreator, listener);
            pager.setAdapter(videoAdapter);
            int initialIndex = Math.max(0, Math.min(
                    nextCreator.currentVideoIndex, nextCreator.videos.size() - 1));
            pendingInitialVideoId = nextCreator.videos.isEmpty()
                    ? 0L : nextCreator.videos.get(initialIndex).id;
            pager.setCurrentItem(initialIndex, false);
            pageCallback = new AnonymousClass1(this, nextCreator);
            pager.registerOnPageChangeCallback(pageCallback);

            // Called on every bind, including the payload rebinds from creatorWindowLoaded and
            // removeVideo.
            listener.onCreatorBound(nextCreator);
            // Posted, so it runs on a later pass of the main loop, after this bind and its caller
            // have returned.
            pager.post(new DispatchRunnable2(3, this, nextCreator));
        }

        /** The page callback of one bound creator. */
        static final class AnonymousClass1 extends ViewPager2.OnPageChangeCallback
        {
            /**
             * Fixed at construction, so this callback keeps writing to the creator it was made
             * for; bind unregisters it before the holder is rebound.
             */
            final Holder holder;
            final CreatorFeedItem nextCreator;

            AnonymousClass1(Holder holder, CreatorFeedItem nextCreator)
            {
                this.holder = holder;
                this.nextCreator = nextCreator;
            }

            /**
             * While the pending video is still in the list and the pager reports a different page,
             * the position is not stored and a DispatchRunnable2 is posted instead. Example: with
             * the pending video at index 2 and the pager reporting 0, currentVideoIndex stays
             * unchanged. Once the pending id is cleared or its video is gone, every selection
             * updates currentVideoIndex and activates that page.
             */
            @Override
            public void onPageSelected(int position)
            {
                int pendingIndex = CreatorFeedItem.indexOfVideo(
                        nextCreator.videos, holder.pendingInitialVideoId);
                if(pendingIndex >= 0 && position != pendingIndex)
                {
                    holder.pager.post(new DispatchRunnable2(4, this, nextCreator));
                    return;
                }
                nextCreator.currentVideoIndex = position;
                holder.activateCurrent();
            }

            /**
             * Static entry point that forwards to the holder's applyPendingInitialSelection for
             * the given creator.
             */
            static void onPendingPageSelect(AnonymousClass1 callback, CreatorFeedItem creator)
            {
                callback.holder.applyPendingInitialSelection(creator);
            }
        }

        /**
         * Does nothing if the holder has since been bound to another creator, so delayed work for
         * a recycled row is dropped. If the pending video has been removed, the pending id is
         * cleared and the clamped current index is used instead. After a jump, activation is
         * posted so it runs on a later main-loop pass than the jump itself.
         */
        void applyPendingInitialSelection(CreatorFeedItem boundCreator)
        {
            if(creator != boundCreator || videoAdapter == null ||
                    boundCreator.videos.isEmpty()) return;

            int pendingIndex = CreatorFeedItem.indexOfVideo(
                    boundCreator.videos, pendingInitialVideoId);
            if(pendingIndex < 0)
            {
                pendingInitialVideoId = 0L;
                pendingIndex = Math.max(0, Math.min(
                        boundCreator.currentVideoIndex, boundCreator.videos.size() - 1));
            }
            boundCreator.currentVideoIndex = pendingIndex;

            if(pager.getCurrentItem() != pendingIndex)
            {
                pager.setCurrentItem(pendingIndex, false);
                pager.post(this::activateCurrent);
                return;
            }
            activateCurrent();
        }

        /**
         * Retries every 40 ms along two paths. While a pending video exists and the pager sits on
         * another page, it jumps to that video and retries; while the chosen page has no view
         * holder yet, it also retries. Once the holder exists, the listener gets onVideoSelected,
         * and the pending id is cleared only if it matches the activated video, so later swipes
         * are no longer steered back.
         */
        public void activateCurrent()
        {
            if(creator == null || videoAdapter == null || creator.videos.isEmpty()) return;
            int pendingIndex = CreatorFeedItem.indexOfVideo(creator.videos, pendingInitialVideoId);
            if(pendingIndex >= 0 && pager.getCurrentItem() != pendingIndex)
            {
                creator.currentVideoIndex = pendingIndex;
                pager.setCurrentItem(pendingIndex, false);
                pager.postDelayed(this::activateCurrent, 40L);
                return;
            }
            // Without a pending video, the pager's own page is used, clamped to the list; example:
            // page 4 with 3 videos gives index 2.
            int position = pendingIndex >= 0
                    ? pendingIndex
                    : Math.max(0, Math.min(pager.getCurrentItem(), creator.videos.size() - 1));
            // findViewHolderForAdapterPosition returns null for a page that is not laid out, which
            // sends control to the retry below.
            RecyclerView.ViewHolder holder = ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(position);
            if(holder instanceof CreatorVideoPagerAdapter.Holder)
            {
                long activatedVideoId = creator.videos.get(position).id;
                listener.onVideoSelected(
                        creator,
                        creator.videos.get(position),
                        (CreatorVideoPagerAdapter.Holder) holder);
                if(pendingInitialVideoId == activatedVideoId)
                {
                    pendingInitialVideoId = 0L;
                }
            }
            else
            {
                pager.postDelayed(this::activateCurrent, 40L);
            }
        }
    }
}
