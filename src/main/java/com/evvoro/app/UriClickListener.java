/*
 * Opens the stored Uri on click through a static handler: CreatorDiscoverAdapter's link opener for
 * action 0 and CreatorVideoPagerAdapter's YouTube handler for any other action.
 */
package com.evvoro.app;

import android.net.Uri;
import android.view.View;

public final class UriClickListener implements View.OnClickListener {
    public final int action;
    public final Uri uri;

    public UriClickListener(Uri uri, int action) {
        this.action = action;
        this.uri = uri;
    }

    @Override
    public final void onClick(View v) {
        switch (this.action) {
            case 0:
                CreatorDiscoverAdapter.openCreatorLink(this.uri, v);
                return;
            default:
                CreatorVideoPagerAdapter.bindYoutubeClick(this.uri, v);
                return;
        }
    }
}
