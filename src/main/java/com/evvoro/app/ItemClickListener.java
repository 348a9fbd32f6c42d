/*
 * Routes a view click to one of twenty-one targets, mostly back or navigation handlers of
 * individual screens, by casting the single target field to the type tied to action. Some handlers
 * take the clicked view and others ignore it, and a few are static methods that receive target as
 * an argument. The action value and target type must match at construction, since the cast happens
 * only when the click arrives.
 */
package com.evvoro.app;

import android.view.View;

public final class ItemClickListener implements View.OnClickListener {
    public final int action;
    /**
     * Depending on action, this is a screen, adapter, sheet, media item or runnable; for action 1
     * it is the CreatorProfileMediaItem to open, and for the default case it is a
     * ReceiptShareRunnable.
     */
    public final Object target;

    public ItemClickListener(Object target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        switch (this.action) {
            case 0:
                ((CreatorDiscoverAdapter) this.target).onSoundClicked(v);
                return;
            case 1:
                // The view comes first here, unlike the other static calls, which take target
                // first.
                CreatorProfileMediaAdapter.open(v, (CreatorProfileMediaItem) this.target);
                return;
            case 2:
                ((VideoCommentsSheet) this.target).onSendClicked(v);
                return;
            case 3:
                ((Acceptance) this.target).navigateBack();
                return;
            case 4:
                ((Agent) this.target).navigateBack(v);
                return;
            case 5:
                ((AllGift) this.target).navigateBack(v);
                return;
            case 6:
                ((BlockedUsers) this.target).onBackClick(v);
                return;
            case 7:
                ((CreatorFeedActivity) this.target).refreshDeck();
                return;
            case 8:
                ((DeleteGift) this.target).navigateBack();
                return;
            case 9:
                MyApplication.openHome((Favourite) this.target);
                return;
            case 10:
                ((GPBilling) this.target).navigateBackFromBilling();
                return;
            case 11:
                ((GirlAnalysis) this.target).navigateBack(v);
                return;
            case 12:
                BackNavigation.finishOrHome((HowToRecharge) this.target);
                return;
            case 13:
                ((KarmaNotification) this.target).onToolbarNavigationClick(v);
                return;
            case 14:
                ((PaymentSuccess) this.target).openAccount();
                return;
            case 15:
                ((RateUs) this.target).navigateBack();
                return;
            case 16:
                ((ReceiptShareActivity) this.target).navigateBackFromClick(v);
                return;
            case 17:
                ((RejectConfirmation) this.target).onBackClick(v);
                return;
            case 18:
                ((SettingsActivity) this.target).navigateBackToProfile(v);
                return;
            case 19:
                ((Terms_Condition) this.target).navigateBack();
                return;
            // Action 20 and any other unlisted value treat target as a ReceiptShareRunnable.
            default:
                Withdraw_points.runClickAction((ReceiptShareRunnable) this.target, v);
                return;
        }
    }
}
