/*
 * Reacts to page changes in the creator pager: it saves the outgoing video's position, hides the
 * gesture hints and posts a CreatorFeedRunnable for the new page. With 10 creators loaded,
 * selecting position 7 or later prefetches the next deck page.
 */
package com.evvoro.app;

import androidx.viewpager2.widget.ViewPager2;

class CreatorFeedPageCallback extends ViewPager2.OnPageChangeCallback {
	final CreatorFeedActivity activity;
	public CreatorFeedPageCallback(CreatorFeedActivity activity) {
		super();
		this.activity = activity;
	}

	static void activatePage(CreatorFeedActivity activity) {
		activity.activateCurrentCreator();
	}

	@Override
	public void onPageSelected(int position) {
		activity.rememberPlaybackPosition();
		activity.dismissGestureHints();
		activity.creatorPager.post(new CreatorFeedRunnable(activity, 0));
		// Prefetch the next deck page when the user nears the end of the loaded creators.
		if (!activity.focusedLaunch && activity.hasMore && !activity.nextStartsNewRound
				&& position >= activity.adapter.getItemCount() - 3) {
			activity.loadDeck(false);
		}
	}
}
