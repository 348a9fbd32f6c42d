package com.evvoro.app;

import android.view.View;

/**
 * One click listener shared by many screens. action selects the handler, and target must be that
 * handler's type.
 */
public final class ItemClickListener implements View.OnClickListener {
    public final int action;
    public final Object target;

    public ItemClickListener(Object target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        // Existing callers are bound to these numbers, so renumbering a case silently sends them
        // to a different screen.
        switch (this.action) {
            case 0:
                CreatorDiscoverAdapter.onSoundClicked((CreatorDiscoverAdapter) this.target, v);
                return;
            case 1:
                // Here target is the media item itself, not an adapter.
                CreatorProfileMediaAdapter.openItem((CreatorProfileMediaItem) this.target, v);
                return;
            case 2:
                VideoCommentsSheet.onSendClicked((VideoCommentsSheet) this.target, v);
                return;
            case 3:
                Acceptance.onViewClicked((Acceptance) this.target, v);
                return;
            case 4:
                Agent.onNavigationClicked((Agent) this.target, v);
                return;
            case 5:
                AllGift.onGiftsNavigationClicked((AllGift) this.target, v);
                return;
            case 6:
                BlockedUsers.onBackClick((BlockedUsers) this.target, v);
                return;
            case 7:
                CreatorFeedActivity.onRefreshClicked((CreatorFeedActivity) this.target, v);
                return;
            case 8:
                DeleteGift.onNavigationClick((DeleteGift) this.target, v);
                return;
            case 9:
                Favourite.onHomeClicked((Favourite) this.target, v);
                return;
            case 10:
                GPBilling.bridgeBackClick((GPBilling) this.target, v);
                return;
            case 11:
                GirlAnalysis.onNavigationClick((GirlAnalysis) this.target, v);
                return;
            case 12:
                HowToRecharge.onBackButtonClick((HowToRecharge) this.target, v);
                return;
            case 13:
                KarmaNotification.onToolbarNavigationClick((KarmaNotification) this.target, v);
                return;
            case 14:
                PaymentSuccess.onAccountClick((PaymentSuccess) this.target, v);
                return;
            case 15:
                RateUs.dispatchToolbarNavigationClick((RateUs) this.target, v);
                return;
            case 16:
                ReceiptShareActivity.onNavigateClick((ReceiptShareActivity) this.target, v);
                return;
            case 17:
                RejectConfirmation.onBackClicked((RejectConfirmation) this.target, v);
                return;
            case 18:
                SettingsActivity.handleNavigationClick((SettingsActivity) this.target, v);
                return;
            case 19:
                Terms_Condition.onNavigateBackClicked((Terms_Condition) this.target, v);
                return;
            default:
                // Default catches 20 and above, negatives, and any other unlisted value. Such a
                // value throws ClassCastException here unless target is a ReceiptShareRunnable.
                Withdraw_points.runClickAction((ReceiptShareRunnable) this.target, v);
                return;
        }
    }
}
