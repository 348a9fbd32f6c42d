/*
 * Routes clicks on a RatingDeep screen to one of six handlers by mode: 0 toolbar back, 1 block
 * user, 2 send rating, 3 profile image, 4 callback.
 */
package com.evvoro.app;

import android.view.View;

/** Click listener forwarding to one of {@link RatingDeep}'s handlers, chosen by {@code mode}. */
public final class RatingClickListener implements View.OnClickListener {

    public final RatingDeep ratingDeep;
    public final int mode;

    public RatingClickListener(RatingDeep ratingDeep, int mode) {
        this.ratingDeep = ratingDeep;
        this.mode = mode;
    }

    @Override
    public void onClick(View view) {
        switch (mode) {
            case 0:
                ratingDeep.onToolbarBackClicked(view);
                break;
            case 1:
                ratingDeep.blockuser(view);
                break;
            case 2:
                ratingDeep.sendrating(view);
                break;
            case 3:
                ratingDeep.onProfileImageClicked(view);
                break;
            case 4:
                ratingDeep.onCallbackClicked(view);
                break;
            // Mode 5 and any value outside 0 to 4 reach the favourite handler, so an unknown mode
            // still acts.
            default:
                ratingDeep.onFavouriteClicked(view);
                break;
        }
    }
}
