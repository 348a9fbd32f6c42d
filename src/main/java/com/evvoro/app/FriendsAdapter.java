/*
 * Shows the user's friends as rows with a name, an avatar loaded by Glide (a letter avatar if the
 * load fails), an online or offline badge from the local database, and buttons to open the
 * profile, remove the friend or open a contact menu. Removing a friend drops the row at once,
 * syncs the change through FriendSyncManager, and tells the owner through an optional callback.
 * The call and chat actions read the buddy_* fields and the balance in walletInFloat. The balance
 * is fetched on a single worker thread, the result is handed back to the main thread, and then the
 * waiting call menu is shown. Detaching from the RecyclerView disposes the adapter, which stops
 * any further wallet fetches.
 */
package com.evvoro.app;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class FriendsAdapter extends RecyclerView.Adapter<FriendsAdapter.MyViewHolder> {

    /**
     * The list is the caller's own list, not a copy. removeFriend changes it in place, so the
     * caller sees the removal too.
     */
    private final List<Friend> friendList;
    final Context context;
    /**
     * This holds friend ids. A friend whose Fid is in this list gets a disabled contact button.
     */
    private final List<String> block_list;
    /**
     * This callback is optional and may be null. It runs after a local removal, and again if the
     * server sync is reverted.
     */
    private final Runnable onFriendsChanged;
    final String my_id;
    /**
     * This is set only by onDetachedFromRecyclerView. Once it is true, wallet requests are ignored
     * and wallet results are dropped.
     */
    private final AtomicBoolean disposed = new AtomicBoolean(false);
    /**
     * A single thread runs the wallet fetches one at a time, in the order they were submitted.
     */
    private final ExecutorService executorService;
    private final Handler mainHandler;
    public Person finalP;
    String buddy_name;
    String buddy_id;
    String buddy_pic;
    /**
     * This is the first comma-separated field of the last good wallet reply. parseWallet turns it
     * into walletInFloat.
     */
    private String wallet;
    /**
     * This holds the raw reply from the last fetch. It is written on the worker thread before the
     * result task is posted to the main thread.
     */
    private String items;
    String vip;
    String videoEnabled;
    /**
     * This comes from the "NEW" preference. When it is empty, the call methods start no call and
     * show no message.
     */
    private String newValue;
    /**
     * This is set to " Video" or "" by the call methods. show_popop reads it to choose which
     * balance message to show.
     */
    private String vcallmsg;
    /**
     * This starts at 0 and changes only in parseWallet. The call methods compare it with their
     * balance thresholds.
     */
    private float walletInFloat;
    /** The call menu of the contact button tapped last, opened when its wallet fetch answers. */
    Runnable pendingCallMenu;
    AlertDialog.Builder builder;

    public FriendsAdapter(List<Friend> apiButtonsList, Context context, List<String> block_list) {
        this(apiButtonsList, context, block_list, null);
    }

    public FriendsAdapter(List<Friend> apiButtonsList, Context context, List<String> block_list, Runnable onFriendsChanged) {
        this.friendList = apiButtonsList;
        this.context = context;
        this.block_list=block_list;
        this.onFriendsChanged = onFriendsChanged;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // my_id is "" when USER_ID is absent. It is the value requestWallet sends for the wallet
        // fetch.
        this.my_id = preferences.getString("USER_ID", "");
        // The value is read once, so a later change to the preference is not seen by this adapter.
        this.newValue = preferences.getString("NEW", "");

        this.executorService = Executors.newSingleThreadExecutor();
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater=LayoutInflater.from(parent.getContext());
        View view=inflater.inflate(R.layout.friend_list_row, parent, false);
        return new MyViewHolder(view);
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView fname;
        public TextView status;
        public ImageView uf;
        public CircleImageView civ;
        public LinearLayout llfav;
        public ImageView calliv;

        public MyViewHolder(View itemView) {
            super(itemView);
            fname = (TextView) itemView.findViewById(R.id.fnametv);
            status = (TextView) itemView.findViewById(R.id.friend_status);
            uf =  itemView.findViewById(R.id.unfriendbutton);
            civ = itemView.findViewById(R.id.fpiccv);
            llfav = itemView.findViewById(R.id.llfav);
            calliv=itemView.findViewById(R.id.calliv);
        }
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int listPosition) {
        Friend friend = friendList.get(listPosition);
        // If this returns early, the row keeps whatever a previous bind left in it.
        if (friend == null || holder.fname == null) {
            return;
        }

        // The "Anonymous" fallback is repeated just below, so the accessibility labels use the
        // same name the row shows.
        RecyclerText.bindDisplayName(holder.fname, friend.getFname(), 48, "Anonymous");
        String displayName = friend.getFname();
        if (displayName == null || displayName.trim().isEmpty()) {
            displayName = "Anonymous";
        }
        String accessibleName = KarmaNameTransliterator.accessibleName(context, displayName);
        holder.civ.setContentDescription(context.getString(R.string.karma_friend_profile_photo, accessibleName));
        holder.llfav.setContentDescription(context.getString(R.string.karma_friend_open_profile, accessibleName));
        holder.calliv.setContentDescription(context.getString(R.string.karma_friend_contact_named, accessibleName));
        holder.uf.setContentDescription(context.getString(R.string.karma_friend_remove_named, accessibleName));

        String fpicurl = ProfileImages.publicAvatarUrl(friend.Fid);

        // onLoadFailed returns true, which tells Glide the failure is handled. Glide then sets no
        // error drawable, and the letter avatar from Setpicture stays. onResourceReady returns
        // false, so Glide puts the bitmap into civ as usual.
        Glide.with(context)
                .asBitmap()
                .load(fpicurl)
                .addListener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, @NonNull Target<Bitmap> target, boolean isFirstResource) {
                        Setpicture.setAlphabet(friend.getFname(), holder.civ);
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(@NonNull Bitmap resource, @NonNull Object model, Target<Bitmap> target, @NonNull DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .into(holder.civ);

        DatabaseHandler db = DatabaseHandler.getInstance(context);
        Person p = null;
        // A non-numeric Fid makes parseInt throw. Any exception here leaves person null, which
        // shows the friend as offline and disables the contact button.
        try {
            p = db.getPerson(Integer.parseInt(friend.Fid));
        } catch (Exception e) {
            p = null;
        }
        final Person person = p;

        // The friend counts as online only when the stored flag is exactly "1". Any other value,
        // or no person, shows offline.
        boolean isFriendOnline = p != null && "1".equals(p.get_onlineuser());

        int presenceColor = isFriendOnline
                ? ContextCompat.getColor(context, R.color.karma_sage)
                : ContextCompat.getColor(context, R.color.offline);
        holder.civ.setBorderColor(presenceColor);
        holder.status.setText(isFriendOnline
                ? R.string.karma_friend_online : R.string.karma_friend_offline);
        holder.status.setTextColor(ContextCompat.getColor(context,
                isFriendOnline ? R.color.karma_sage_action : R.color.karma_ink_muted));

        if (holder.llfav != null) {
            holder.llfav.setOnClickListener(new RowClickListener(7, this, friend));
        }

        if (holder.uf != null) {
            holder.uf.setOnClickListener(new FanDiscoverClickListener(this, holder, friend, accessibleName));
        }

        // The contact button is enabled only when the friend exists in the local database and is
        // not blocked. A disabled button is shown dimmed at alpha 0.48.
        boolean canOpenContact = p != null && !block_list.contains(friend.Fid);
        holder.calliv.setEnabled(canOpenContact);
        holder.calliv.setAlpha(canOpenContact ? 1.0F : 0.48F);

        if (canOpenContact) {
            holder.calliv.setOnClickListener(new FriendContactClickListener(this, friend, person));
        } else {
            // This clears the listener a recycled row may still hold, so a disabled button cannot
            // open a previous friend's contact menu.
            holder.calliv.setOnClickListener(null);
        }
    }

    /**
     * Opens Buddy_Profiles for the friend, passing the id, name and picture plus the fixed flag
     * "vid". It starts the activity through the adapter's context.
     */
    static void onProfileClick(FriendsAdapter adapter, Friend friend, View v) {
        Intent profileIntent = new Intent(adapter.context, Buddy_Profiles.class);
        profileIntent.putExtra("U_ID", friend.Fid);
        profileIntent.putExtra("flag", "vid");
        profileIntent.putExtra("buddy_name", friend.Fname);
        profileIntent.putExtra("buddy_uri", friend.Fpic);
        adapter.context.startActivity(profileIntent);
    }

    /**
     * The confirm button goes to DialogClickDispatcher with code 2, and cancel just closes the
     * dialog. The show listener recolors the confirm button.
     */
    void showRemoveFriendDialog(MyViewHolder holder, Friend friend,
                                String displayName) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.karma_friend_remove_title)
                .setMessage(context.getString(R.string.karma_friend_remove_message, displayName))
                .setNegativeButton(R.string.karma_friend_remove_cancel, null)
                .setPositiveButton(R.string.karma_friend_remove_confirm,
                        new DialogClickDispatcher(this, holder, friend, 2))
                .create();
        dialog.setOnShowListener(new DialogShowListener(this, dialog, 2));
        dialog.show();
    }

    /**
     * AlertDialog.getButton returns null until the dialog has been shown, which is why the color
     * is set here in the show listener.
     */
    static void onDialogShown(FriendsAdapter adapter, AlertDialog dialog, DialogInterface d) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                .setTextColor(ContextCompat.getColor(adapter.context, R.color.karma_danger));
    }

    void removeFriend(MyViewHolder holder, Friend friend) {
        // The holder's position can be stale after earlier removals. Example: the holder says 3,
        // but only three items are left, or item 3 is now a different friend. In both cases the
        // friend is found again by identity with indexOf.
        int position = holder.getBindingAdapterPosition();
        if (position == RecyclerView.NO_POSITION
                || position >= friendList.size()
                || friendList.get(position) != friend) {
            position = friendList.indexOf(friend);
        }
        // If the friend is no longer in the list, for example after a second confirm, nothing is
        // changed or synced.
        if (position < 0 || position >= friendList.size()) {
            return;
        }

        // The item is removed from the list before notifyItemRemoved, so getItemCount already
        // matches when RecyclerView reacts.
        friendList.remove(position);
        notifyItemRemoved(position);
        // The server update runs after the row is already gone. FriendSyncCallback with code 1
        // reports the result of that update.
        FriendSyncManager.setFriend(context, friend.Fid, false, new FriendSyncCallback(this, 1));
        if (onFriendsChanged != null) {
            onFriendsChanged.run();
        }
    }

    /**
     * On a REVERTED result only the owner's callback runs. This method does not put the friend
     * back into friendList.
     */
    static void onRemoveResult(FriendsAdapter adapter, FriendSyncManager.OperationResult result) {
        if (result == FriendSyncManager.OperationResult.REVERTED
                && adapter.onFriendsChanged != null) {
            adapter.onFriendsChanged.run();
        }
    }

    public void parseWallet() {
        // A null or unparseable wallet gives 0.0f. That is below both call thresholds, so
        // non-exempt calls then show the balance popup.
        walletInFloat = ParseUtils.toFloat(wallet, 0.0f);
    }



    /**
     * Once the adapter is disposed or the executor is shut down, the request is dropped without
     * running anything.
     */
    public void requestWallet(String s) {
        if (disposed.get() || executorService.isShutdown()) {
            return;
        }
        executorService.submit(new DispatchRunnable2(25, this, s));
    }



    public void makeVideoCall() {

        // This is set before any early return, so show_popop always picks the video message here.
        vcallmsg=" Video";
        if (MyApplication.hasValidRunningCall()) {
            return;
        }
        DatabaseHandler db = DatabaseHandler.getInstance(this.context);
        Person p;
        // A null or non-numeric buddy_id makes parseInt throw, and the method then returns with no
        // message.
        try {
            p = db.getPerson(Integer.parseInt(buddy_id));
        } catch (Exception e) {
            return;
        }
        // Two listed ids skip the balance check. For any other id, a balance of 18.0 or less shows
        // the popup. Example: 18.0 shows the popup, while 18.5 goes on to the availability check.
        if (!Objects.equals(buddy_id, "17095") && !Objects.equals(buddy_id, "132752") && walletInFloat <= 18) {
            show_popop();
        } else {
            // An availability of "0" shows the busy toast with the person's display name, and no
            // call is started.
            if ("0".equals(p.get_availability())) {
                SafeToast.makeText(context, context.getString(
                        R.string.karma_legacy_user_busy_named,
                        KarmaNameTransliterator.forDisplay(context, p.get_name())),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            if (!newValue.isEmpty()) {
                if (PermissionManager.hasVideoCallPermissions(context)) {
                    try {
                        // FLAG_ACTIVITY_NEW_TASK lets the call start even when the context is not
                        // an Activity. The extras mark an outgoing video call ("uac" is "1",
                        // "video" is "1").
                        Intent intent = new Intent(this.context, CallActivityDeep.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("peerid", buddy_id);
                        intent.putExtra("uac", "1");
                        intent.putExtra("video", "1");
                        this.context.startActivity(intent);
                    } catch (Exception ignored) {
                    }
                } else if (context instanceof Activity) {
                    PermissionManager.requestVideoCallPermissions((Activity) context);
                } else {
                    SafeToast.makeText(context, R.string.karma_legacy_camera_and_microphone_permissions_required, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }


    @Override
    public int getItemCount() {
        return friendList.size();
    }

    public void makeAudioCall() {
        // The empty string makes show_popop pick the audio balance message.
        vcallmsg="";
        if (MyApplication.hasValidRunningCall()) {
            return;
        }
        DatabaseHandler db = DatabaseHandler.getInstance(this.context);
        Person p;
        try {
            p = db.getPerson(Integer.parseInt(buddy_id));
        } catch (Exception e) {
            return;
        }

        // The audio threshold is 2, using the same exempt ids as video. Example: 2.0 shows the
        // popup, while 2.5 goes on to start the call.
        if (!Objects.equals(buddy_id, "17095") && !Objects.equals(buddy_id, "132752") && walletInFloat <= 2) {
            show_popop();
        }else {
            if ("0".equals(p.get_availability())) {
                SafeToast.makeText(context, context.getString(
                        R.string.karma_legacy_user_busy_named,
                        KarmaNameTransliterator.forDisplay(context, p.get_name())),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            if (!newValue.isEmpty()) {
                if (PermissionManager.hasAudioCallPermissions(context)) {
                    // This is the same launch as the video call except that "video" is "0". After
                    // the audio call starts, the hosting Activity is finished.
                    Intent intent = new Intent(this.context, CallActivityDeep.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("peerid", buddy_id);
                    intent.putExtra("uac", "1");
                    intent.putExtra("video", "0");
                    this.context.startActivity(intent);
                    if (context instanceof Activity) {
                        ((Activity) context).finish();
                    }
                } else if (context instanceof Activity) {
                    PermissionManager.requestAudioCallPermissions((Activity) context);
                } else {
                    SafeToast.makeText(context, R.string.karma_legacy_microphone_permission_required, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }


    public void chat() {
        try {
            // The id is checked and normalized by ChatPaths before it is passed to MyChat as U_ID.
            if (!ChatPaths.isUsableUserId(buddy_id)) {
                SafeToast.makeText(context, R.string.karma_legacy_user_temporarily_unavailable, Toast.LENGTH_SHORT).show();
                return;
            }
            String chatUserId = ChatPaths.normalizeUserId(buddy_id);
            Intent chatIntent = new Intent(context, MyChat.class);
            chatIntent.putExtra("Chat_Name", buddy_name);
            chatIntent.putExtra("U_ID", chatUserId);
            // When no picture is set, a resource URI for the default userprofile drawable is used.
            // The default is stored in buddy_pic, so it stays for later chats.
            if (buddy_pic==null){
                buddy_pic="android.resource://com.evvoro.app/"+ R.drawable.userprofile;
            }
            chatIntent.putExtra("USER_PIC", buddy_pic);
            chatIntent.putExtra("vip",vip);
            context.startActivity(chatIntent);
        } catch (Exception e) {
        }
    }



    public void show_popop() {
        // A null or whitespace-only vcallmsg counts as audio. Only a non-blank value such as "
        // Video" selects the video message.
        int msgResId =
                (vcallmsg != null && !vcallmsg.trim().isEmpty())
                        ? R.string.karma_legacy_insufficient_video_call_balance
                        : R.string.karma_legacy_insufficient_audio_call_balance;
        InsufficientBalanceDialog.show(context, msgResId);
    }


    void handleWalletResponse() {
        // The reply is dropped once the adapter is disposed or its Activity is finishing or
        // destroyed.
        if (disposed.get() || !isContextAlive()) {
            return;
        }
        if (items != null) {
            // A reply longer than 20 characters opens home and shows a slow-network toast.
            // pendingCallMenu is left as it is in that case.
            if (items.length() > 20) {
                openHomeIfActivity();
                SafeToast.makeText(context, R.string.karma_legacy_slow_network, Toast.LENGTH_LONG).show();
            } else {
                // Only the first field is used. Example: "35.5,x" gives wallet "35.5" and a
                // balance of 35.5. split drops trailing empty strings, so the else branch is
                // reached only for replies made of commas alone, such as ",,".
                String[] item = items.split(",");
                if (item.length > 0) {
                    wallet = item[0];
                    parseWallet();
                } else {
                    SafeToast.makeText(context, R.string.karma_legacy_failed_to_update_points, Toast.LENGTH_SHORT).show();
                }
                showPendingCallMenu();
            }
        } else {
            // Even on failure, the waiting menu still opens, and calls then use the previous
            // walletInFloat.
            SafeToast.makeText(context, R.string.karma_legacy_failed_to_update_points, Toast.LENGTH_SHORT).show();
            showPendingCallMenu();
        }
    }

    void showFetchError() {
        if (!disposed.get() && isContextAlive()) {
            SafeToast.makeText(context, R.string.karma_legacy_exception_occurred, Toast.LENGTH_SHORT).show();
            showPendingCallMenu();
        }
    }

    /**
     * The field is read and cleared before the menu runs, so each waiting menu runs at most once,
     * even if another reply arrives.
     */
    private void showPendingCallMenu() {
        Runnable menu = pendingCallMenu;
        pendingCallMenu = null;
        if (menu != null) menu.run();
    }

    private boolean isContextAlive() {
        // A context that is not an Activity has no lifecycle to check, so it is always treated as
        // alive.
        if (!(context instanceof Activity)) {
            return true;
        }
        Activity act = (Activity) context;
        return !act.isFinishing() && !act.isDestroyed();
    }

    private void openHomeIfActivity() {
        if (context instanceof Activity) {
            MyApplication.openHome((Activity) context);
        }
    }

    /**
     * This makes a blocking request through UDPCallLanding and stores the reply in items. It then
     * posts task 0 to the main thread on success, or task 1 if any exception is thrown.
     */
    void fetchItems(String response) {
        try {
            UDPCallLanding caller = new UDPCallLanding(response);
            items = caller.call();
            mainHandler.post(new FriendsAdapterTask(this, 0));
        } catch (Exception e) {
            mainHandler.post(new FriendsAdapterTask(this, 1));
        }
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // disposed is set first, so result handlers that run later see it and return. The handler
        // is then cleared of queued tasks, and shutdownNow interrupts any running fetch and drops
        // queued ones.
        disposed.set(true);
        try {
            mainHandler.removeCallbacksAndMessages(null);
        } catch (Throwable ignored) {}
        try {
            if (executorService != null) {
                executorService.shutdownNow();
            }
        } catch (Throwable ignored) {}
    }
}
