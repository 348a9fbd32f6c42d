/*
 * Turns a list of CallDirectoryItem rows into call-directory cells, binding name, location,
 * status, avatar, border colour and the audio, video and notify controls for each row. Every bind
 * and every recycle first runs resetHolder, so a reused cell keeps no listener, text or image from
 * its previous person. Each holder records the user id it was bound for, and every click path
 * calls isHolderTargetCurrent before acting, so a tap on a cell that has since been rebound or
 * removed does nothing. The comma-separated "NOTIFY" preference lists users the viewer asked to
 * hear about. Binding a row whose user is no longer busy raises an AvailabilityNotification and
 * drops that id from the list.
 */
package com.evvoro.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.transition.Transition;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import androidx.core.content.ContextCompat;

public class CallDirectoryAdapter extends RecyclerView.Adapter<CallDirectoryAdapter.MyViewHolder> {
    private static final String HOME_DIAG_TAG = "CallDirectoryHomeDiag";
    private static final AtomicInteger missingSnapshotLogs = new AtomicInteger(0);
    /**
     * Chooses the dialog text in show_popop: any non-blank value selects the video-call message.
     */
    public String vcallmsg;
    private final  Context context;
    private final SharedPreferences sharedpreferences;
    /**
     * Read once from the "NEW" preference at construction and trimmed; a missing key gives an
     * empty string.
     */
    public String newValue;
    public String buddy_id;
    public String vip;
    AlertDialog.Builder builder;
    private final AtomicBoolean startmakecall = new AtomicBoolean(false);
    /**
     * The adapter's own list: the constructor and replaceData copy the caller's elements into it,
     * so later changes to the caller's list do not alter the rows until replaceData runs again.
     */
    private final List<CallDirectoryItem> profileList = new ArrayList<>();

    /**
     * A null argument empties the directory. notifyDataSetChanged rebinds every visible row, which
     * leaves bound holders at positions that isHolderTargetCurrent checks against the new
     * contents.
     */
    public void replaceData(List<CallDirectoryItem> items) {
        profileList.clear();
        if (items != null) {
            profileList.addAll(items);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return profileList.size();
    }

    /**
     * A null list gives an empty adapter. The default preferences are fetched once and reused by
     * every bind and notify press.
     */
    public CallDirectoryAdapter(List<CallDirectoryItem> profileList, Context context) {
        if (profileList != null) {
            this.profileList.addAll(profileList);
        }
        this.context = context;
        this.sharedpreferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.newValue = sharedpreferences.getString("NEW", "").trim();
        builder = new AlertDialog.Builder(this.context);
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView kname;
        public ImageView vcall;
        public ImageView kvip;
        public TextView kcountry;
        public TextView kstatus;
        public ConstraintLayout rvcontainer;
        public CircleImageView kpic;
        public ImageView kcall;
        ImageButton notify;
        public TextView premium;
        public String vip = "0";
        /**
         * Set only after a row passes the identity checks in onBindViewHolder and cleared by
         * resetHolder. Click handlers compare against it to reject stale taps.
         */
        String boundUserId;

        public MyViewHolder(View view) {
            super(view);
            kname = view.findViewById(R.id.call_directory_item_name);
            kvip = view.findViewById(R.id.call_directory_item_vip);
            kcountry = view.findViewById(R.id.call_directory_item_country);
            rvcontainer = view.findViewById(R.id.call_directory_recycler_container);
            kpic = view.findViewById(R.id.call_directory_item_img);
            kstatus = view.findViewById(R.id.call_directory_item_status);
            kcall = view.findViewById(R.id.call_directory_item_call);
            vcall = view.findViewById(R.id.imageView7);
            premium = view.findViewById(R.id.premium);
            notify = view.findViewById(R.id.noti);

        }
    }


    /**
     * Does nothing when the context or builder is null; the builder serves only as that guard, and
     * InsufficientBalanceDialog shows the message.
     */
    public void show_popop() {
        final Context safeContext = context;
        if (safeContext == null || builder == null) {
            return;
        }
        int messageRes =
                vcallmsg != null && !vcallmsg.trim().isEmpty()
                        ? R.string.karma_legacy_insufficient_video_call_balance
                        : R.string.karma_legacy_insufficient_audio_call_balance;
        InsufficientBalanceDialog.show(safeContext, messageRes);
    }
    /**
     * An empty display string hides the view with GONE and clears both text and content
     * description, so a recycled cell neither shows nor reads out the previous user's status.
     */
    private void bindStatus(MyViewHolder holder, String status) {
        String r = ProfileAboutRules.forDisplay(status);
        boolean hasStatus = !r.isEmpty();
        holder.kstatus.setVisibility(hasStatus ? View.VISIBLE : View.GONE);
        if (hasStatus) {
            RecyclerText.bindLines(
                    holder.kstatus,
                    r,
                    45,
                    2,
                    "");
        } else {
            holder.kstatus.setText(null);
            holder.kstatus.setContentDescription(null);
        }
    }


    /**
     * Follows the same hide-and-clear rule as bindStatus, using the region name that
     * KarmaRegionDisplayNames resolves through the context.
     */
    private void bindLocation(MyViewHolder holder, String location) {
        String r = KarmaRegionDisplayNames.forDisplay(context, location);
        boolean hasLocation = !r.isEmpty();
        holder.kcountry.setVisibility(hasLocation ? View.VISIBLE : View.GONE);
        if (hasLocation) {
            RecyclerText.bindSingleLine(
                    holder.kcountry,
                    r,
                    48,
                    "");
        } else {
            holder.kcountry.setText(null);
            holder.kcountry.setContentDescription(null);
        }
    }


    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Resetting first means every early return below leaves a blank cell with no listeners.
        resetHolder(holder);
        if (position < 0 || position >= profileList.size()) {
            return;
        }


        // A snapshot of the notify list taken at the start of the bind. It is used both for the
        // bell icon and for the removal written back below.
        String newvalue = this.sharedpreferences.getString( "NOTIFY","");
        CallDirectoryItem rowItem;
        Person person;
        final String uid;
        // Any runtime failure reading the item or its person leaves the cell in its reset state.
        try {
            rowItem = profileList.get(position);
            person = rowItem.getPerson();
            if (person == null) {
                return;
            }
            uid = String.valueOf(person.get_id());
        } catch (RuntimeException e) {
            return;
        }
        // The row is bound only when isSameTarget accepts the uid, the item's profile id and the
        // person id together. Otherwise the cell stays blank and inert.
        if (!CallDirectoryRowActions.isSameTarget(uid, rowItem.getProfileId(), person.get_id())) {
            rowItem.getProfileId();
            return;
        }
        // This is what the click handlers later match, so it must be set before any listener is
        // attached.
        holder.boundUserId = uid;
        // Overwritten on every bind, so it holds whichever row was bound last, not a selected row.
        this.buddy_id = uid;

        try {

            RecyclerText.bindDisplayName(
                    holder.kname,
                    person.get_name(),
                    48,
                    "Anonymous");
        } catch (Exception e) {
            RecyclerText.bindDisplayName(holder.kname, null, 48, "Anonymous");
        }

        try {

            bindLocation(holder, person.get_city());
        } catch (Exception e) {
            bindLocation(holder, null);
        }

        try {

            bindStatus(holder, person.get_status());
        } catch (Exception e) {
            bindStatus(holder, null);
        }

        // If get_name returns null, trim throws and the caught exception keeps "Anonymous". The
        // letter avatar is drawn before the network image is requested.
        String ddname = "Anonymous";
        try {

            ddname = person.get_name()
                    .trim();

        } catch (Exception ignored) {
        }

        Setpicture.setAlphabet(ddname, holder.kpic);

        String imgurl = ProfileImages.publicAvatarUrl(String.valueOf(uid));
        // Load callbacks stay empty so the letter avatar remains until the bitmap arrives.
        Glide.with(holder.kpic.getContext())
                .asBitmap()
                .load(imgurl)
                .into(new BitmapImageViewTarget(holder.kpic) {
                    @SuppressLint("MissingSuperCall")
                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                    }

                    @SuppressLint("MissingSuperCall")
                    @Override
                    public void onLoadStarted(Drawable placeholder) {
                    }

                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        // The image view changes only here, when the bitmap has loaded.
                        setResource(bitmap);
                    }

                });

        //Color
        try {
            // A null or non-"1" online flag gives the offline colour and "1" gives the sage
            // colour. The steps that follow can still override this.
            if (person.get_onlineuser() == null) {
                holder.kpic.setBorderColor(ContextCompat.getColor(context, R.color.offline));
            }
            else if( person.get_onlineuser().equals("1")) {
                holder.kpic.setBorderColor(ContextCompat.getColor(context, R.color.karma_sage));
            }
            else {
                holder.kpic.setBorderColor(ContextCompat.getColor(context, R.color.offline));
            }
        } catch (Exception ignored) {

        }


        try {

            // Any non-empty country other than "India" (case-insensitive) switches the border to
            // rose, whatever the online state. For example, an online user from "Nepal" ends with
            // rose, not sage.
            if(person.get_country()!=null &&!person.get_country().equalsIgnoreCase("India")&&!person.get_country().isEmpty()) {
                holder.kpic.setBorderColor(ContextCompat.getColor(context, R.color.karma_rose));}

        } catch (Exception ignored) {

        }

        if(uid.equals("17095") ||uid.equals("132752") ) {
            holder.kcall.setVisibility(View.VISIBLE);
        }
        // The audio button uses INVISIBLE, which keeps its layout space, while the video button
        // uses GONE and collapses.
        holder.kcall.setVisibility(CallDirectoryRowActions.showAudioCall(person.get_availability()) ? View.VISIBLE : View.INVISIBLE);
        holder.vcall.setVisibility(CallDirectoryRowActions.showVideoCall(person.get_availability(), person.get_video_enabled()) ? View.VISIBLE : View.GONE);
        holder.premium.setVisibility(View.GONE);

        // Creators never get the tick. For anyone else, showVerifiedTick decides from the viewer's
        // own MY_IS_CREATOR flag and the person's vip value, and a failure hides the tick.
        if (!person.is_creator()) {
            try {
                boolean myIsCreator = sharedpreferences.getBoolean("MY_IS_CREATOR", false);
                holder.kvip.setVisibility(CallDirectoryRowActions.showVerifiedTick(myIsCreator, person.is_creator(), person.get_vip()) ? View.VISIBLE : View.INVISIBLE);
            } catch (Exception e) {
                holder.kvip.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.kvip.setVisibility(View.INVISIBLE);
        }

        try {
            // In the busy branch an online user's border is forced to the offline colour. The bell
            // reflects whether the uid is already in the snapshot list, and the row gets the busy
            // background.
            if (CallDirectoryRowActions.showNotificationBell(person.get_availability())) {
                try {
                    if (person.get_onlineuser().equals("1")) {
                        holder.kpic.setBorderColor(ContextCompat.getColor(context, R.color.offline));
                    }
                } catch (Exception ignored) {
                }
                boolean saved = containsNotifyId(newvalue, uid);
                holder.notify.setImageResource(saved ? R.drawable.baseline_notifications_active_24 : R.drawable.baseline_notifications_none_24);
                holder.notify.setContentDescription(context.getString(saved ? R.string.karma_notification_requested : R.string.karma_notify_when_available));
                holder.notify.setVisibility(View.VISIBLE);
                holder.rvcontainer.setBackgroundColor(ContextCompat.getColor(context, R.color.karma_call_directory_busy_surface));
            } else {
                // The user is available again and was requested, so a notice is shown and the id
                // is removed. For example, a list of "12,34" becomes "12" when binding 34. The
                // write is based on the bind-time snapshot and saved asynchronously with apply.
                if (containsNotifyId(newvalue, uid)) {
                    AvailabilityNotification ac = new AvailabilityNotification(context);
                    ac.showNotification(context.getString(R.string.app_name), person.get_name() + " is available now");
                    String newNotifyValue = removeNotifyId(newvalue, uid);
                    this.sharedpreferences.edit().putString("NOTIFY", newNotifyValue).apply();
                }
            }
        } catch (Exception e) {
        }
        // Like buddy_id, this holds the last bound row's value, with "0" standing in for null.
        this.vip = person.get_vip();
        if (this.vip == null) {
            this.vip = "0";
        }


        // Listeners are attached again after the reset, and each carries the holder and uid so the
        // handler can check the row is still current.
        holder.notify.setOnClickListener(new ActionClickListener(this, holder, uid, 5));


        // The same person object fills both person arguments of the pair forwarders.
        final Person callPerson = person;
        holder.kcall.setOnClickListener(new DirectoryItemClickForwarder(this, holder, uid, callPerson, 1));

        holder.vcall.setOnClickListener(new DirectoryItemClickForwarder(this, holder, uid, callPerson, 0));



        holder.kpic.setOnClickListener(new DirectoryPairClickForwarder(this, holder, uid, callPerson, callPerson, 0));
        holder.kname.setOnClickListener(new DirectoryPairClickForwarder(this, holder, uid, callPerson, callPerson, 1));
    }

    /**
     * Rereads the preference rather than the bind snapshot, so an id added since the last bind is
     * not appended twice. The icon and spoken feedback update at once, without a rebind.
     */
    void onNotifyPressed(MyViewHolder holder, String uid, View v) {
        if (!isHolderTargetCurrent(holder, uid) || holder.notify == null) return;

        String notifyValues = sharedpreferences.getString("NOTIFY", "");
        if (containsNotifyId(notifyValues, uid)) return;

        SharedPreferences.Editor notifyEditor = sharedpreferences.edit();
        if (notifyEditor == null) return;

        // A failure while saving is ignored, and the bell still switches to its requested state
        // below.
        try {
            notifyEditor.putString("NOTIFY", appendNotifyId(notifyValues, uid)).apply();
        } catch (Exception ignored) {
        }

        Drawable notifyDrawable = ContextCompat.getDrawable(context, R.drawable.baseline_notifications_active_24);
        if (notifyDrawable != null) {
            holder.notify.setImageDrawable(notifyDrawable);
            holder.notify.setContentDescription(context.getString(R.string.karma_notification_requested));
            holder.notify.announceForAccessibility(context.getString(R.string.karma_notification_requested));
        }
    }
    /**
     * Splits on commas, trims each entry, drops blanks and exact matches of userId, and rejoins
     * without spaces. For example, " 12, ,34,12" with userId "12" gives "34". A null or empty list
     * gives "".
     */
    private static String removeNotifyId(String notifyValues, String userId) {
        if (notifyValues == null || notifyValues.isEmpty()) {
            return "";
        }
        StringBuilder kept = new StringBuilder();
        for (String value : notifyValues.split(",")) {
            String trimmed = value == null ? "" : value.trim();
            if (!trimmed.isEmpty() && !trimmed.equals(userId)) {
                if (kept.length() > 0) {
                    kept.append(',');
                }
                kept.append(trimmed);
            }
        }
        return kept.toString();
    }

    /**
     * Matches whole trimmed entries only, so "123" is not found in "1234,5". A null list or a null
     * or empty id gives false.
     */
    private static boolean containsNotifyId(String notifyValues, String userId) {
        if (notifyValues == null || userId == null || userId.isEmpty()) {
            return false;
        }
        for (String value : notifyValues.split(",")) {
            String trimmed = value == null ? null : value.trim();
            if (userId.equals(trimmed)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removing first keeps the id unique and moves it to the end, normalising the rest. For
     * example, "5, 7" plus "9" gives "5,7,9", and "" plus "9" gives "9".
     */
    private static String appendNotifyId(String notifyValues, String userId) {
        String trimmed = removeNotifyId(notifyValues, userId);
        return trimmed.isEmpty() ? userId : trimmed + "," + userId;
    }

    /**
     * Launches only when the holder is still current and the context is an Activity. A null
     * availability counts as available, because only the exact string "0" makes that argument
     * false.
     */
    static void launchAudioCall(CallDirectoryAdapter adapter, MyViewHolder holder, String uid, Person person) {
        if (!adapter.isHolderTargetCurrent(holder, uid) || !(adapter.context instanceof Activity)) return;

        CreatorCallCoordinator.launch(
                (Activity) adapter.context,
                uid,
                false,
                !"0".equals(person.get_availability()),
                true);
    }

    /**
     * The same as the audio launch except for the video flag, and the last argument comes from
     * get_video_enabled: anything but "0", including null, passes true.
     */
    static void launchVideoCall(CallDirectoryAdapter adapter, MyViewHolder holder, String uid, Person person) {
        if (!adapter.isHolderTargetCurrent(holder, uid) || !(adapter.context instanceof Activity)) return;

        CreatorCallCoordinator.launch(
                (Activity) adapter.context,
                uid,
                true,
                !"0".equals(person.get_availability()),
                !"0".equals(person.get_video_enabled()));
    }

    /**
     * Three checks must all pass: the holder is still bound to this uid, its adapter position is
     * valid in the current list, and the item at that position still names the same target. This
     * catches a replaceData that moved or removed the row after the tap.
     */
    private boolean isHolderTargetCurrent(MyViewHolder holder, String uid) {
        if (!uid.equals(holder.boundUserId)) return false;

        int adapterPos = holder.getBindingAdapterPosition();
        if (adapterPos == RecyclerView.NO_POSITION || adapterPos < 0 || adapterPos >= profileList.size()) return false;

        CallDirectoryItem item;
        Person currentPerson;
        try {
            item = profileList.get(adapterPos);
            currentPerson = item == null ? null : item.getPerson();
        } catch (RuntimeException ignored) {
            return false;
        }
        return item != null
                && currentPerson != null
                && CallDirectoryRowActions.isSameTarget(uid, item.getProfileId(), currentPerson.get_id());
    }

    /**
     * Cancels any running animation so quick taps restart the shrink from the current state. The
     * action is posted 100 ms after the press, after the 45 ms shrink.
     */
    private void runCallButtonPress(View button, Runnable action) {
        button.animate().cancel();
        button.animate()
                .scaleX(0.4f)
                .scaleY(0.4f)
                .alpha(0.75f)
                .setDuration(45)
                .withEndAction(new ViewActionRunnable(3, button))
                .start();
        button.postDelayed(action, 100);
    }


    /**
     * setOnClickListener marks a view clickable even when given null, so clickability is turned
     * off explicitly afterwards. Glide's clear cancels any pending load, so a late bitmap for the
     * previous user cannot land on this view.
     */
    private void resetHolder(MyViewHolder holder) {
        holder.boundUserId = null;
        holder.kcall.animate().cancel();
        holder.vcall.animate().cancel();
        holder.kcall.setScaleX(1f);
        holder.kcall.setScaleY(1f);
        holder.kcall.setAlpha(1f);
        holder.vcall.setScaleX(1f);
        holder.vcall.setScaleY(1f);
        holder.vcall.setAlpha(1f);
        holder.kcall.setOnClickListener(null);
        holder.vcall.setOnClickListener(null);
        holder.kpic.setOnClickListener(null);
        holder.kname.setOnClickListener(null);
        holder.notify.setOnClickListener(null);
        holder.kcall.setClickable(false);
        holder.vcall.setClickable(false);
        holder.kpic.setClickable(false);
        holder.kname.setClickable(false);
        holder.notify.setClickable(false);

        RecyclerText.bindSingleLine(holder.kname, null, 48, "Anonymous");

        bindLocation(holder, null);

        bindStatus(holder, null);

        Glide.with(holder.kpic).clear(holder.kpic);
        Setpicture.setAlphabet("Anonymous", holder.kpic);
        holder.kcall.setVisibility(View.INVISIBLE);
        holder.vcall.setVisibility(View.GONE);
        holder.kvip.setVisibility(View.INVISIBLE);
        holder.premium.setText(R.string.Girl_Status);
        holder.premium.setBackgroundColor(ContextCompat.getColor(context, R.color.karma_rose));
        holder.premium.setVisibility(View.GONE);
        holder.notify.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.baseline_notifications_none_24));
        holder.notify.setContentDescription(context.getString(R.string.karma_notify_when_available));
        holder.notify.setVisibility(View.GONE);
        holder.rvcontainer.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        try {
            holder.kpic.setBorderColor(ContextCompat.getColor(context, R.color.offline));
        } catch (Exception ignored) {
        }
    }

    /**
     * Resets on recycle as well as on bind, so a detached cell holds no listeners or image
     * request.
     */
    @Override
    public void onViewRecycled(MyViewHolder holder) {
        resetHolder(holder);
        super.onViewRecycled(holder);
    }

    /**
     * Restores the normal size and opacity over 55 ms, undoing the shrink started in
     * runCallButtonPress.
     */
    static void resetCallButtonScale(android.view.View button) {
        button.animate()
                .scaleX(1f)
                .scaleY(1f)
                .alpha(1f)
                .setDuration(55)
                .start();
    }

    /**
     * Checks that the row is current before animating, so a stale cell neither animates nor
     * schedules a call.
     */
    static void onAudioCallPressed(CallDirectoryAdapter adapter, MyViewHolder holder, String uid, Person person, View button) {
        if (!adapter.isHolderTargetCurrent(holder, uid)) return;

        adapter.runCallButtonPress(button, new DirectoryHolderRunnable(adapter, holder, uid, person, 1));
    }

    static void onVideoCallPressed(CallDirectoryAdapter adapter, MyViewHolder holder, String uid, Person person, View button) {
        if (!adapter.isHolderTargetCurrent(holder, uid)) return;

        adapter.runCallButtonPress(button, new DirectoryHolderRunnable(adapter, holder, uid, person, 0));
    }

    /**
     * The vip extra comes from person and the other extras from currentPerson. Any exception,
     * including one from startActivity, is swallowed, so the tap then does nothing.
     */
    static void openBuddyProfileWithoutVideo(
            CallDirectoryAdapter adapter,
            MyViewHolder holder,
            String uid,
            Person person,
            Person currentPerson,
            View v) {
        if (!adapter.isHolderTargetCurrent(holder, uid)) return;

        try {
            Intent intent = new Intent(adapter.context, Buddy_Profiles.class);
            intent.putExtra("U_ID", uid);
            intent.putExtra("flag", "1");
            intent.putExtra("vip", person.get_vip());
            intent.putExtra("video", currentPerson.get_video_enabled());
            intent.putExtra("buddy_name", currentPerson.get_name());
            adapter.context.startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    /**
     * Identical to openBuddyProfileWithoutVideo except for the extra "buddy_uri" holding the
     * person's picture.
     */
    static void openBuddyProfileWithVideo(
            CallDirectoryAdapter adapter,
            MyViewHolder holder,
            String uid,
            Person person,
            Person currentPerson,
            View v) {
        if (!adapter.isHolderTargetCurrent(holder, uid)) return;

        try {
            Intent intent = new Intent(adapter.context, Buddy_Profiles.class);
            intent.putExtra("U_ID", uid);
            intent.putExtra("flag", "1");
            intent.putExtra("vip", person.get_vip());
            intent.putExtra("video", currentPerson.get_video_enabled());
            intent.putExtra("buddy_name", currentPerson.get_name());
            intent.putExtra("buddy_uri", currentPerson.get_pic());
            adapter.context.startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    /**
     * Inflates without attaching to the parent, because RecyclerView attaches the view itself.
     */
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.call_directory_recycler_item, parent, false);
        return new MyViewHolder(view);
    }


}
