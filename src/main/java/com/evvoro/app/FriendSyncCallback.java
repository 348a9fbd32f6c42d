/*
 * Delivers a FriendSyncManager operation result either to Buddy_Profiles for action 0 or to
 * FriendsAdapter's remove handler for any other action, casting owner to match.
 */
package com.evvoro.app;

public final class FriendSyncCallback implements FriendSyncManager.OperationCallback {
    public final int action;
    /**
     * Must be a Buddy_Profiles when action is 0 and a FriendsAdapter otherwise.
     */
    public final Object owner;

    public FriendSyncCallback(Object owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onResult(FriendSyncManager.OperationResult operationResult) {
        switch (this.action) {
            case 0:
                ((Buddy_Profiles) this.owner).onFriendOperationDone(operationResult);
                return;
            default:
                FriendsAdapter.onRemoveResult((FriendsAdapter) this.owner, operationResult);
                return;
        }
    }
}
