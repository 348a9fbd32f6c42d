/*
 * Shows fan tiles from call directory rows, filling each tile from a Person with name, city,
 * presence, badge, photo and call buttons. replace swaps the whole backing list, and
 * onBindViewHolder fills a Holder and attaches listeners that capture the fan id and the Holder.
 * Taps go through runAction, which plays a press animation and posts the work. isCurrent confirms
 * that the Holder still shows the same fan at a valid position before a tap is handled.
 * Notification requests are kept in default SharedPreferences under "NOTIFY" as a comma-separated
 * id list, which renderNotify reads and onNotifyClicked appends to.
 */
package com.evvoro.app;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

final class FanDiscoverAdapter extends RecyclerView.Adapter<FanDiscoverAdapter.Holder> {
    private final Activity activity;
    private final SharedPreferences prefs;
    /**
     * The adapter owns this list, and replace copies rows into it rather than keeping the caller's
     * list.
     */
    private final List<CallDirectoryItem> items = new ArrayList<>();

    public FanDiscoverAdapter(Activity activity) {
        this.activity = activity;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        setHasStableIds(true);
    }

    /**
     * A null argument just empties the tiles, and every call redraws all rows without a per-item
     * diff.
     */
    public void replace(List<CallDirectoryItem> next) {
        items.clear();
        if (next != null) items.addAll(next);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        try {
            // Profile ids are parsed as decimal, so "42" gives 42, while null, blank or
            // non-numeric ids land in the catch and report NO_ID.
            return Long.parseLong(items.get(position).getProfileId());
        } catch (Exception ex) {
            return RecyclerView.NO_ID;
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fan_discover_tile, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        CallDirectoryItem row = items.get(position);
        Person person = row == null ? null : row.getPerson();
        // A row without a Person is still counted. Its tile keeps its layout space but is hidden,
        // and onViewRecycled first drops the listeners, the image load and the bound id so stale
        // taps do nothing.
        if (person == null) {
            onViewRecycled(holder);
            holder.card.setVisibility(View.INVISIBLE);
            return;
        }
        holder.card.setVisibility(View.VISIBLE);
        // isCurrent later compares this string with both boundFanId and the row's profile id, so
        // the Person id and the profile id must match as strings.
        String fanId = String.valueOf(person.get_id());
        holder.boundFanId = fanId;
        String name;
        // Null, empty or whitespace-only names fall back to the anonymous label, and other names
        // are trimmed before display.
        if (person.get_name() == null || person.get_name().trim().isEmpty()) {
            name = activity.getString(R.string.karma_fan_anonymous);
        } else {
            name = KarmaNameTransliterator.forDisplay(activity, person.get_name().trim());
        }
        holder.name.setText(name);

        String city = KarmaRegionDisplayNames.forDisplay(activity, person.get_city());
        holder.location.setText(city);
        holder.location.setVisibility(city.isEmpty() ? View.GONE : View.VISIBLE);

        // Only the exact string "1" counts as online. Online and available gives the available
        // dot, online alone gives busy, and not online always gives offline, whatever the
        // availability.
        boolean online = "1".equals(person.get_onlineuser());
        boolean available = CallDirectoryRowActions.showAudioCall(person.get_availability());
        if (online && available) {
            holder.presence.setText(R.string.karma_fan_online_available);
            holder.presenceDot.setBackgroundResource(R.drawable.karma_discover_available);
        } else if (online) {
            holder.presence.setText(R.string.karma_fan_online_busy);
            holder.presenceDot.setBackgroundResource(R.drawable.karma_discover_busy);
        } else {
            holder.presence.setText(R.string.video_offline);
            holder.presenceDot.setBackgroundResource(R.drawable.karma_discover_offline);
        }

        holder.paid.setVisibility(CallDirectoryRowActions.showVerifiedTick(
                true, person.is_creator(), person.get_vip())
                ? View.VISIBLE
                : View.GONE);

        String imageUrl = ProfileImages.preferredDisplayUrl(person.get_pic(), fanId);
        // The placeholder shows while loading and the userprofile drawable if the load fails.
        // onViewRecycled clears this load, so a reused tile does not receive the previous fan's
        // picture.
        Glide.with(holder.image).load(imageUrl).centerCrop().placeholder(R.drawable.karma_home_video_bg)
                .error(R.drawable.userprofile).into(holder.image);

        // The audio button depends only on availability, so an offline fan whose availability
        // passes showAudioCall still shows it.
        holder.audio.setVisibility(available ? View.VISIBLE : View.GONE);
        holder.video.setVisibility(CallDirectoryRowActions.showVideoCall(
                person.get_availability(), person.get_video_enabled())
                ? View.VISIBLE
                : View.GONE);
        holder.notify.setVisibility(CallDirectoryRowActions.showNotificationBell(
                person.get_availability()) ? View.VISIBLE : View.GONE);
        renderNotify(holder, fanId);

        holder.card.setContentDescription(activity.getString(R.string.karma_fan_card_description,
                name, holder.presence.getText()));
        // New listeners are made on every bind so each one captures the current Person and id, and
        // onViewRecycled removes them again.
        holder.card.setOnClickListener(new ActionClickListener(this, holder, person, 1));
        holder.audio.setOnClickListener(new FanDiscoverClickListener(this, holder, fanId, person, 1));
        holder.video.setOnClickListener(new FanDiscoverClickListener(this, holder, fanId, person, 0));
        holder.notify.setOnClickListener(new ActionClickListener(this, holder, fanId, 2));
    }

    static void handleAudioTap(FanDiscoverAdapter adapter, Holder holder, String fanId, Person person, View v) {
        adapter.runAction(v, holder, fanId, new FanDiscoverRunnable(adapter, fanId, person, 1));
    }

    static void handleVideoTap(FanDiscoverAdapter adapter, Holder holder, String fanId, Person person, View v) {
        adapter.runAction(v, holder, fanId, new FanDiscoverRunnable(adapter, fanId, person, 0));
    }

    static void launchAudioCall(FanDiscoverAdapter adapter, String fanId, Person person) {
        // The availability flag is false only when availability is exactly "0", so null or any
        // other value counts as available. The last flag is always true for audio.
        CreatorCallCoordinator.launch(adapter.activity, fanId, false,
                !"0".equals(person.get_availability()), true);
    }

    static void launchVideoCall(FanDiscoverAdapter adapter, String fanId, Person person) {
        // The video flag uses the same "0" test, so a null video_enabled is treated as enabled.
        CreatorCallCoordinator.launch(adapter.activity, fanId, true,
                !"0".equals(person.get_availability()),
                !"0".equals(person.get_video_enabled()));
    }

    void onNotifyClicked(Holder holder, String fanId, View v) {
        if (!isCurrent(holder, fanId)) return;
        // Comma-separated ids of fans the user wants to be notified about
        String value = prefs.getString("NOTIFY", "");
        // Appending only when the id is absent keeps each id once. For example, stored "7" plus
        // fan 9 becomes "7,9", and a second tap on 9 leaves the value unchanged and just redraws
        // the bell.
        if (!containsId(value, fanId)) {
            prefs.edit().putString("NOTIFY", appendId(value, fanId)).apply();
        }
        renderNotify(holder, fanId);
        holder.notify.announceForAccessibility(
                activity.getString(R.string.karma_notification_requested));
    }

    @Override
    public void onViewRecycled(Holder holder) {
        // Clearing the bound id makes isCurrent fail for anything still tied to this Holder's
        // previous fan.
        holder.boundFanId = "";
        holder.card.setOnClickListener(null);
        holder.audio.setOnClickListener(null);
        holder.video.setOnClickListener(null);
        holder.notify.setOnClickListener(null);
        Glide.with(holder.image).clear(holder.image);
        super.onViewRecycled(holder);
    }

    private boolean isCurrent(Holder holder, String fanId) {
        // The position can be NO_POSITION during layout changes, and the list may have shrunk
        // since binding, so the range checks come before items.get.
        int position = holder.getBindingAdapterPosition();
        return fanId.equals(holder.boundFanId)
                && position != RecyclerView.NO_POSITION
                && position >= 0
                && position < items.size()
                && items.get(position) != null
                && fanId.equals(items.get(position).getProfileId());
    }

    private void runAction(View v, Holder holder, String fanId, Runnable action) {
        if (!isCurrent(holder, fanId)) return;
        // Cancelling first stops a half-finished press animation from a quick second tap from
        // clashing with the new one.
        v.animate().cancel();
        v.animate().scaleX(0.86f).scaleY(0.86f).setDuration(55L)
                .withEndAction(new ViewActionRunnable(0, v)).start();
        // The work is posted 110 ms later, so it starts after the 55 ms shrink has finished.
        v.postDelayed(new DispatchTask(this, holder, fanId, action, DispatchTask.KIND_PUBLISH_RESULT), 110L);
    }

    static void resetScale(View v) {
        v.animate().scaleX(1f).scaleY(1f).setDuration(75L).start();
    }

    void runIfCurrent(Holder holder, String fanId, Runnable action) {
        // Repeats the isCurrent check at run time, because the Holder may have been rebound since
        // the action was scheduled.
        if (isCurrent(holder, fanId)) action.run();
    }

    void openProfile(Holder holder, Person person) {
        String fanId = String.valueOf(person.get_id());
        if (!isCurrent(holder, fanId)) return;
        Intent profile = new Intent(activity, Buddy_Profiles.class);
        profile.putExtra("U_ID", fanId);
        profile.putExtra("flag", "1");
        profile.putExtra("vip", person.get_vip());
        profile.putExtra("video", person.get_video_enabled());
        profile.putExtra("buddy_name", person.get_name());
        profile.putExtra("buddy_uri", person.get_pic());
        activity.startActivity(profile);
    }

    private void renderNotify(Holder holder, String fanId) {
        boolean requested = containsId(prefs.getString("NOTIFY", ""), fanId);
        holder.notify.setImageResource(requested
                ? R.drawable.baseline_notifications_active_24
                : R.drawable.baseline_notifications_none_24);
        holder.notify.setContentDescription(activity.getString(requested
                ? R.string.karma_notification_requested
                : R.string.karma_notify_when_available));
    }

    private static String appendId(String value, String id) {
        String normalized = value == null ? "" : value.trim();
        // Null or blank input yields just the id, and otherwise the trimmed value gets a comma and
        // the id.
        return normalized.isEmpty() ? id : normalized + "," + id;
    }

    private static boolean containsId(String value, String id) {
        if (value == null || id == null) return false;
        // Entries are trimmed before comparing, so "7, 9" still contains "9". An empty stored
        // value splits into one empty entry and matches no non-empty id.
        String[] parts = value.split(",");
        for (String part : parts) {
            if (id.equals(part.trim())) return true;
        }
        return false;
    }

    public static final class Holder extends RecyclerView.ViewHolder {
        final View card;
        final ImageView image;
        final android.widget.ImageView paid;
        final View presenceDot;
        final android.widget.TextView name;
        final android.widget.TextView location;
        final android.widget.TextView presence;
        final ImageButton audio;
        final ImageButton video;
        final ImageButton notify;
        /**
         * Empty until bound, it holds the fan id of the current bind and is reset on recycle, so
         * isCurrent fails while the tile is idle.
         */
        String boundFanId = "";

        public Holder(View itemView) {
            super(itemView);
            card = itemView;
            image = itemView.findViewById(R.id.fan_discover_image);
            paid = itemView.findViewById(R.id.fan_discover_paid);
            presenceDot = itemView.findViewById(R.id.fan_discover_presence_dot);
            name = itemView.findViewById(R.id.fan_discover_name);
            location = itemView.findViewById(R.id.fan_discover_location);
            presence = itemView.findViewById(R.id.fan_discover_presence);
            audio = itemView.findViewById(R.id.fan_discover_audio);
            video = itemView.findViewById(R.id.fan_discover_video);
            notify = itemView.findViewById(R.id.fan_discover_notify);
        }
    }
}
