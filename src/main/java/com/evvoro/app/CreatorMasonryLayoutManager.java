/*
 * Arranges RecyclerView items in a twelve-track masonry grid that scrolls vertically.
 * calculateGeometry computes one TileFrame per adapter position ahead of time, in content
 * coordinates. Items are grouped into cycles of twelve: a three-tile tower, a full-width hero, a
 * three-tile row, a second tower and a two-tile tail, and every odd cycle is mirrored.
 * ensureGeometry caches the frames, so scrolling only moves verticalOffset, shifts attached
 * children, recycles those outside a preload band and attaches newly reached ones. A scroll to a
 * position that has no frame yet waits in pendingScrollPosition until the next onLayoutChildren.
 */
package com.evvoro.app;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Also acts as its own scroll vector provider, so smooth scrollers can ask it which direction a
 * target lies in. TRACK_COUNT is the number of equal columns; spans are counted in these tracks.
 */
final class CreatorMasonryLayoutManager extends RecyclerView.LayoutManager
        implements RecyclerView.SmoothScroller.ScrollVectorProvider { static final int TRACK_COUNT = 12;
    /**
     * One full cycle uses 3 tower + 1 hero + 3 row + 3 tower + 2 tail items, which is exactly
     * twelve.
     */
    static final int CYCLE_SIZE = 12;

    /**
     * Tile heights are fractions of the full content width, not of the tile width. With a content
     * width of 1000 px, a primary tower is 1080 px tall and a duo row is 560 px.
     */
    private static final float PRIMARY_TOWER_HEIGHT = 1.08f;
    private static final float SECONDARY_TOWER_HEIGHT = 0.92f;
    private static final float DUO_HEIGHT = 0.56f;
    private static final float TRIPTYCH_HEIGHT = 0.46f;
    private static final float HERO_HEIGHT = 0.86f;
    private static final float SINGLE_TAIL_HEIGHT = DUO_HEIGHT;

    /**
     * Maps track indices to pixel x coordinates, with one gap between adjacent tracks.
     */
    public static final class Grid {
        final int gap;
        final int contentLeft;
        final int contentRight;
        final int cellSpace;

        public Grid(int width, int paddingLeft, int paddingRight, int horizontalGutter, int rawGap) {
            gap = Math.max(0, rawGap);
            contentLeft = paddingLeft + Math.max(0, horizontalGutter);
            int rawRight = width - paddingRight - horizontalGutter;
            // Keeps at least one pixel per track, so very narrow or negative widths still give
            // ordered, non-empty columns.
            contentRight = Math.max(contentLeft + TRACK_COUNT, rawRight);
            // cellSpace is the width left for tiles after the eleven inner gaps are removed. With
            // 1000 px and an 8 px gap it is 1000 - 88 = 912.
            cellSpace = Math.max(TRACK_COUNT, contentRight - contentLeft - gap * (TRACK_COUNT - 1));
        }

        /**
         * Returns the left edge of a track: its share of cellSpace plus one gap for each track
         * before it. With contentLeft 0, cellSpace 912 and gap 8, left(7) = round(532) + 56 = 588.
         */
        public int left(int track) {
            int normalized = clampTrackIndex(track, 0);
            return contentLeft
                    + Math.round((float) cellSpace * normalized / (float) TRACK_COUNT)
                    + normalized * gap;
        }

        /**
         * Returns the right edge after `boundary` tracks, counting one gap fewer than left() does,
         * so the gap after the last spanned track is excluded. In the same example right(7) = 532
         * + 48 = 580, which leaves exactly 8 px before left(7), and right(12) lands on the content
         * right edge.
         */
        public int right(int boundary) {
            int normalized = clampTrackIndex(boundary, 1);
            return contentLeft
                    + Math.round((float) cellSpace * normalized / (float) TRACK_COUNT)
                    + (normalized - 1) * gap;
        }

        /**
         * The result is at least 1, so a tile never has zero height.
         */
        public int height(float aspectHeight) {
            int width = contentRight - contentLeft;
            return Math.max(1, Math.round(width * aspectHeight));
        }
    }

    /**
     * Absolute bounds of one item in content coordinates. `top` already includes the top padding;
     * the screen position is top minus verticalOffset.
     */
    public static final class TileFrame {
        final int position;
        final int left;
        final int top;
        final int right;
        final int bottom;
        final int trackSpan;

        public TileFrame(int position, int left, int top, int right, int bottom, int trackSpan) {
            this.position = position;
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
            this.trackSpan = trackSpan;
        }

        public int width() {
            return right - left;
        }

        public int height() {
            return bottom - top;
        }

        public Rect asRect() {
            return new Rect(left, top, right, bottom);
        }
    }

    /**
     * The frames are indexed by adapter position, and contentHeight includes both paddings and the
     * bottom gutter.
     */
    public static final class Geometry {
        final List<TileFrame> frames;
        final int contentHeight;

        public Geometry(List<TileFrame> frames, int contentHeight) {
            this.frames = frames;
            this.contentHeight = contentHeight;
        }
    }

    /**
     * Pixel sizes derived from density: an 8 dp gap between tiles, a 4 dp outer gutter, and a 180
     * dp band above and below the viewport where children stay attached.
     */
    private final int gapPx; private final int edgePx; private final int preloadPx;
    /**
     * verticalOffset is the scroll distance in content pixels. A cache key of -1 matches no real
     * width or count, which forces a rebuild.
     */
    private int verticalOffset; private int contentHeight; private int geometryWidth = -1;
    private int geometryItemCount = -1; private int pendingScrollPosition = RecyclerView.NO_POSITION;
    private List<TileFrame> frames = Collections.emptyList();
    private final Rect geometryPadding = new Rect();
    public CreatorMasonryLayoutManager(Context context) { float density = context.getResources().getDisplayMetrics().density; gapPx = Math.round(8f * density); edgePx = Math.round(4f * density); preloadPx = Math.round(180f * density);
    }

    public static Geometry calculateGeometry(
            int itemCount,
            int width,
            int paddingLeft,
            int paddingTop,
            int paddingRight,
            int paddingBottom,
            int horizontalGutterPx,
            int gapPx
    ) {
        // Returns no frames when there are no items or no horizontal room, but still reports the
        // paddings as content height.
        if (itemCount <= 0 || width <= paddingLeft + paddingRight) {
            return new Geometry(Collections.emptyList(), paddingTop + paddingBottom);
        }
        Grid grid = new Grid(width, paddingLeft, paddingRight, horizontalGutterPx, gapPx);
        List<TileFrame> output = new ArrayList<>(itemCount);
        int y = paddingTop;
        for (int start = 0; start < itemCount; start += CYCLE_SIZE) {
            // Only the last cycle can hold fewer than twelve items. Every branch below that runs
            // out of items breaks, so nothing after a partial cycle is laid out.
            int count = Math.min(CYCLE_SIZE, itemCount - start);
            // Odd cycles mirror the towers, reverse the row spans, make the hero 0.03 taller and
            // swap the tail orientation. This keeps consecutive cycles from looking identical.
            boolean flipped = (start / CYCLE_SIZE) % 2 == 1;
            // A cycle of only one or two items is too small for a tower, so it gets a tail row
            // instead.
            if (count < 3) {
                y = addTail(output, start, count, grid, y, flipped);
                break;
            }
            int primaryHeight = grid.height(PRIMARY_TOWER_HEIGHT);
            // The first tower puts its 7-track wide tile on the left in even cycles and on the
            // right in odd ones.
            addTower(output, start, grid, y, primaryHeight, 7, !flipped);
            y += primaryHeight;
            int remaining = count - 3;
            if (remaining == 0) break;
            y += gapPx;
            int heroHeight = grid.height(HERO_HEIGHT + (flipped ? 0.03f : 0f));
            addTile(output, start + 3, grid, 0, TRACK_COUNT, y, heroHeight);
            y += heroHeight;
            remaining--;
            if (remaining == 0) break;
            y += gapPx;
            if (remaining < 3) {
                // One or two items left after the hero form a tail. For example, six items total
                // give tower, hero and a 1-item full-width tail.
                y = addTail(output, start + 4, remaining, grid, y, !flipped);
                break;
            }
            int triptychHeight = grid.height(TRIPTYCH_HEIGHT);
            int[] triptychSpans = flipped
                    ? new int[]{5, 3, 4}
                    : new int[]{3, 4, 5};
            // Both span sets sum to 12, so the row fills the full width: 3+4+5 in even cycles and
            // 5+3+4 in odd ones.
            addRow(output, start + 4, grid, y, triptychHeight, triptychSpans);
            y += triptychHeight;
            remaining -= 3;
            if (remaining == 0) break;
            y += gapPx;
            if (remaining < 3) {
                y = addTail(output, start + 7, remaining, grid, y, flipped);
                break;
            }
            int secondaryHeight = grid.height(SECONDARY_TOWER_HEIGHT);
            // The second tower uses an 8-track wide tile on the side opposite the first tower of
            // the same cycle.
            addTower(output, start + 7, grid, y, secondaryHeight, 8, flipped);
            y += secondaryHeight;
            remaining -= 3;
            if (remaining == 0) break;
            // The gap is added before the final tail, so tail positions start at start + 10 and
            // close the cycle. A gap after it is only added when another cycle follows.
            y = addTail(output, start + 10, remaining, grid, y + gapPx, !flipped);
            if (start + CYCLE_SIZE < itemCount) y += gapPx;
        }
        // The horizontal gutter is reused as bottom margin below the last tile.
        return new Geometry(Collections.unmodifiableList(output), y + horizontalGutterPx + paddingBottom
        );
    }

    /**
     * Left edges pass a minimum of 0 and right boundaries a minimum of 1, so a right edge is never
     * computed for zero tracks.
     */
    public static int clampTrackIndex(int value, int minimum) {
        return clamp(value, minimum, TRACK_COUNT);
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        // These defaults are replaced in layoutChild by the exact frame size.
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // An empty adapter or an unmeasured view drops all children and state. Setting
        // geometryWidth to -1 forces frames to be rebuilt at the next real layout.
        if (state.getItemCount() == 0 || getWidth() <= 0 || getHeight() <= 0) {
            detachAndScrapAttachedViews(recycler); frames = Collections.emptyList(); contentHeight = 0;
            verticalOffset = 0; geometryItemCount = state.getItemCount();
            geometryWidth = -1; return;
        }
        ensureGeometry(state.getItemCount());
        if (pendingScrollPosition != RecyclerView.NO_POSITION && !frames.isEmpty()) {
            // A pending position past the end is clamped to the last frame, so the scroll still
            // lands somewhere.
            int target = Math.max(0, Math.min(pendingScrollPosition, frames.size() - 1));
            verticalOffset = frames.get(target).top - getPaddingTop(); pendingScrollPosition = RecyclerView.NO_POSITION;
        }
        // Clamping here handles content that shrank, for example after items were removed, and
        // would otherwise leave the view scrolled past the end.
        verticalOffset = clamp(verticalOffset, 0, maxScrollOffset());
        // All views are scrapped and re-added from the current frames, so a relayout never keeps
        // stale positions or sizes.
        detachAndScrapAttachedViews(recycler); fillVisibleChildren(recycler);
    }

    @Override
    public boolean canScrollVertically() { return true; }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Scrolling is refused until a layout has attached children and built frames.
        if (dy == 0 || getChildCount() == 0 || frames.isEmpty()) return 0;
        // The consumed distance is returned. At an edge it is smaller than dy, which tells
        // RecyclerView the rest was not scrolled. Example: offset 1790, max 1800, dy 40 gives
        // applied = 10.
        int target = clamp(verticalOffset + dy, 0, maxScrollOffset()); int applied = target - verticalOffset;
        if (applied == 0) return 0; verticalOffset = target; offsetChildrenVertical(-applied);
        // Recycling runs before filling, so views that just left the band are free for reuse by
        // newly reached positions.
        recycleDistantChildren(recycler); fillVisibleChildren(recycler); return applied;
    }

    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) { return verticalOffset; }

    @Override
    public int computeVerticalScrollRange(RecyclerView.State state) {
        // The range excludes paddings to match the extent, and it is never smaller than the
        // extent, so short content shows a full scrollbar.
        return Math.max(contentHeight - getPaddingTop() - getPaddingBottom(), computeVerticalScrollExtent(state));
    }

    @Override
    public int computeVerticalScrollExtent(RecyclerView.State state) {
        return Math.max(0, getHeight() - getPaddingTop() - getPaddingBottom());
    }

    @Override
    public void scrollToPosition(int position) {
        if (position < 0) return;
        // A position with a frame is applied right away. Otherwise it waits until geometry exists,
        // and onLayoutChildren resolves it.
        if (position < frames.size()) verticalOffset = clamp(frames.get(position).top - getPaddingTop(), 0, maxScrollOffset());
        else pendingScrollPosition = position;
        requestLayout();
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        RecyclerView.SmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                return CreatorMasonryLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }
        }; scroller.setTargetPosition(position); startSmoothScroll(scroller);
    }

    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
        // A zero vector means no frames exist yet to decide a direction.
        if (frames.isEmpty()) return new PointF(0f, 0f);
        int target = Math.max(0, Math.min(targetPosition, frames.size() - 1));
        // Only direction is returned, +1 down or -1 up, comparing the target's top with the
        // current offset. LinearSmoothScroller then scrolls until the view is attached and eases
        // it into place.
        return new PointF(0f, frames.get(target).top < verticalOffset ? -1f : 1f);
    }

    /**
     * Scans every frame instead of stopping early, because tower tiles overlap vertically and a
     * later position can be visible while an earlier one is not. Uses the padded viewport in
     * content coordinates.
     */
    public int findFirstVisibleItemPosition() {
        int top = verticalOffset + getPaddingTop(); int bottom = verticalOffset + getHeight() - getPaddingBottom();
        int result = Integer.MAX_VALUE;
        for (TileFrame frame : frames) if (frame.bottom > top && frame.top < bottom) result = Math.min(result, frame.position);
        return result == Integer.MAX_VALUE ? RecyclerView.NO_POSITION : result;
    }

    public int findLastVisibleItemPosition() {
        int top = verticalOffset + getPaddingTop(); int bottom = verticalOffset + getHeight() - getPaddingBottom();
        int result = RecyclerView.NO_POSITION;
        for (TileFrame frame : frames) if (frame.bottom > top && frame.top < bottom) result = Math.max(result, frame.position);
        return result;
    }

    /**
     * Returning false tells RecyclerView to skip the pre-layout pass that predictive item
     * animations need.
     */
    @Override
    public boolean supportsPredictiveItemAnimations() { return false; }

    private void ensureGeometry(int itemCount) {
        // Frames are rebuilt only when the width, item count or padding changes.
        if (geometryWidth == getWidth() && geometryItemCount == itemCount
                && geometryPadding.equals(new Rect(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom()))) return;
        // The edge gutter is passed as horizontal gutter, so it also becomes the bottom margin of
        // the content.
        Geometry geometry = calculateGeometry(itemCount, getWidth(), getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom(), edgePx, gapPx );
        frames = geometry.frames; contentHeight = geometry.contentHeight;
        geometryWidth = getWidth(); geometryItemCount = itemCount;
        geometryPadding.set(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
    }

    private void fillVisibleChildren(RecyclerView.Recycler recycler) {
        // The fill band reaches preloadPx beyond both viewport edges, so tiles are attached before
        // they scroll into view.
        int top = verticalOffset - preloadPx; int bottom = verticalOffset + getHeight() + preloadPx;
        for (TileFrame frame : frames) {
            if (frame.bottom <= top || frame.top >= bottom || findViewByPosition(frame.position) != null) continue;
            View view = recycler.getViewForPosition(frame.position); int insertAt = 0;
            while (insertAt < getChildCount() && getPosition(getChildAt(insertAt)) < frame.position) insertAt++;
            addView(view, insertAt); layoutChild(view, frame);
        }
    }

    private void layoutChild(View view, TileFrame frame) {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
        // The frame size is forced through the layout params before measuring, so the measured
        // size of each child matches its tile.
        params.width = frame.width(); params.height = frame.height(); view.setLayoutParams(params);
        // Converts content coordinates to screen coordinates by subtracting verticalOffset.
        measureChildWithMargins(view, 0, 0); layoutDecoratedWithMargins(view, frame.left, frame.top - verticalOffset, frame.right, frame.bottom - verticalOffset );
    }

    private void recycleDistantChildren(RecyclerView.Recycler recycler) {
        int top = verticalOffset - preloadPx; int bottom = verticalOffset + getHeight() + preloadPx;
        // Iterates backwards because removing a child shifts the indices of the children after it.
        for (int index = getChildCount() - 1; index >= 0; index--) {
            View view = getChildAt(index); if (view == null) continue;
            int position = getPosition(view);
            // A child whose position no longer has a frame, such as after the data shrank, is
            // recycled.
            if (position < 0 || position >= frames.size()) { removeAndRecycleView(view, recycler); continue; }
            TileFrame frame = frames.get(position);
            // Uses the same band as fillVisibleChildren, so a view is never recycled and then
            // re-added in the same scroll step.
            if (frame.bottom <= top || frame.top >= bottom) removeAndRecycleView(view, recycler);
        }
    }

    /**
     * contentHeight includes the paddings, so the largest offset brings the content bottom to the
     * view bottom. A height of 3000 px in a 1200 px view allows offsets from 0 to 1800.
     */
    private int maxScrollOffset() { return Math.max(0, contentHeight - getHeight()); }

    private static int addTail(List<TileFrame> output, int start, int count, Grid grid, int y, boolean flipped) {
        // A single leftover item spans all twelve tracks. Two items share a row as 8+4 or, when
        // flipped, 4+8.
        if (count <= 0) return y;
        if (count == 1) {
            int height = grid.height(SINGLE_TAIL_HEIGHT);
            addTile(output, start, grid, 0, TRACK_COUNT, y, height);
            return y + height;
        }
        int height = grid.height(DUO_HEIGHT);
        addRow(output, start, grid, y, height, flipped ? new int[]{4, 8} : new int[]{8, 4});
        return y + height;
    }

    private static void addTower(
            List<TileFrame> output,
            int start,
            Grid grid,
            int y,
            int height,
            int wideSpan,
            boolean wideOnLeft
    ) {
        int narrowSpan = TRACK_COUNT - wideSpan;
        int wideTrack = wideOnLeft ? 0 : narrowSpan;
        int narrowTrack = wideOnLeft ? wideSpan : 0;
        // The narrow column is split into two tiles with one gap between them, and the lower tile
        // absorbs an odd pixel. A height of 1081 with a gap of 8 gives 536 on top and 537 below.
        int splitGap = grid.gap; int topHeight = (height - splitGap) / 2;
        addTile(output, start, grid, wideTrack, wideSpan, y, height);
        addTile(output, start + 1, grid, narrowTrack, narrowSpan, y, topHeight);
        addTile(output, start + 2, grid, narrowTrack, narrowSpan, y + topHeight + grid.gap, height - splitGap - topHeight );
    }

    private static void addRow(List<TileFrame> output, int start, Grid grid, int y, int height, int[] spans) {
        int track = 0;
        for (int offset = 0; offset < spans.length; offset++) {
            addTile(output, start + offset, grid, track, spans[offset], y, height);
            track += spans[offset];
        }
    }

    private static void addTile(List<TileFrame> output, int position, Grid grid, int startTrack, int span, int top, int height ) {
        // A tile runs from the left edge of its first track to the right edge after its last
        // spanned track.
        output.add(new TileFrame(position, grid.left(startTrack), top, grid.right(startTrack + span), top + height, span));
    }

    private static int clamp(int value, int minimum, int maximum) { return Math.max(minimum, Math.min(maximum, value)); }
}
