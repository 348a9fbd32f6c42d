/*
 * Handles clicks on list rows and row controls across several adapters and screens, using action
 * to pick the handler and the types of target and item. Unlike most listeners here, the
 * constructor takes action first, then target, then item. Every handler also receives the clicked
 * view.
 */
package com.evvoro.app;

import android.view.View;

import com.android.billingclient.api.BillingFlowParams;

public final class RowClickListener implements View.OnClickListener {
    public final int action;
    public final Object target;
    /**
     * Its type follows action: a holder for 0 and 2, a String for 1, a View for 5, a
     * ProductDetailsParams for 8, and a Gift for action 9 or any unlisted value.
     */
    public final Object item;

    public RowClickListener(int action,Object target, Object item) {
        this.action = action;
        this.target = target;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        switch (this.action) {
            case 0:
                ((CreatorDiscoverAdapter) this.target).onProfileClicked((CreatorDiscoverAdapter.Holder) this.item, v);
                return;
            case 1:
                CreatorProfilePhotoAdapter.clickPhoto((CreatorProfilePhotoAdapter) this.target, (String) this.item, v);
                return;
            case 2:
                CreatorVideoPagerAdapter.bindMuteClick((CreatorVideoPagerAdapter) this.target, (CreatorVideoPagerAdapter.Holder) this.item, v);
                return;
            case 3:
                VideoCommentsAdapter adapter = (VideoCommentsAdapter) this.target;
                adapter.showMenu((VideoCommentItem) this.item, v);
                return;
            case 4:
                All_chat_new_Adapter.onChatOpenClicked((All_chat_new_Adapter) this.target, (ChatThreadSummary) this.item, v);
                return;
            case 5:
                ((BlockedUsers) this.target).sendRefreshRequest((View) this.item, v);
                return;
            case 6:
                ((Firebase_Adapter) this.target).handleRetryClick((ChatMessage) this.item, v);
                return;
            case 7:
                FriendsAdapter.onProfileClick((FriendsAdapter) this.target, (Friend) this.item, v);
                return;
            case 8:
                ((GPBilling) this.target).onProductButtonClicked((BillingFlowParams.ProductDetailsParams) this.item, v);
                return;
            default:
                ((GiftAdapter) this.target).onItemClick((Gift) this.item, v);
                return;
        }
    }
}
