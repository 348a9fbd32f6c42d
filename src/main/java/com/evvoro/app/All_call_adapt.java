/*
 * Binds call-history records to list rows and turns each row into an entry point for calling or
 * messaging the person on the other end. onBindViewHolder first wipes the row with resetRow, then
 * fills in the duration, direction, points, time and avatar from the History entry. It enables the
 * profile and repeat-call controls only when the remote id parses as an int, is not blocked and
 * matches a Person in the local database. Pressing repeat-call copies that Person into the shared
 * buddy fields and refreshes the wallet in the background; once that answers, a popup leads to
 * makeAudioCall, makeVideoCall or chat, which all read those fields. Detaching from the
 * RecyclerView marks the adapter disposed and shuts its executor down for good.
 */
package com.evvoro.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class All_call_adapt extends RecyclerView.Adapter<All_call_adapt.MyCallView> {
    private final Context context;
    /**
     * Read once in the constructor from the "USER_ID" preference and used as the id for wallet
     * refreshes.
     */
    public String my_id;
    /**
     * Read once from the "NEW" preference; makeAudioCall and makeVideoCall start nothing while it
     * is empty.
     */
    public String newValue;
    private final List<String> block_list;
    private final List<History> historylist;
    public ImageView call;
    /**
     * Per-click call state: the repeat-call listener writes these and the popup actions read them
     * later, so whichever row was clicked last decides who is called or messaged.
     */
    public String wallet, buddy_id, vcallmsg, buddy_pic, buddy_name, srem, vip, buddy_star, remid;
    /**
     * Starts at 0, so until a refresh succeeds every call to a non-exempt buddy is refused,
     * because 0 is at or below both thresholds.
     */
    public Float walletInFloat = 0.0F;
    public Person finalP;
    AlertDialog.Builder builder;
    /**
     * "1" selects the popup menu that has a video item; any other value gives the audio-only menu.
     */
    public String videoEnabled = "0";
    private final ExecutorService executorService;
    private final Handler mainHandler;
    /**
     * Once true it is never reset: requestWallet submits nothing and the main-thread wallet
     * callbacks return early.
     */
    private final AtomicBoolean disposed = new AtomicBoolean(false);
    /**
     * View the call popup will attach to when the wallet answer arrives; cleared when consumed, so
     * one click opens at most one popup.
     */
    private View pendingPopupAnchor;

    /**
     * The lists are kept by reference, so later changes the caller makes to them show on the next
     * bind. Preferences read here are not re-read later.
     */
    public All_call_adapt(List<History> historylist, Context context, List<String> block_list) {
        this.historylist = historylist;
        this.context = context;
        this.block_list = block_list;

        android.content.SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        this.my_id = sp.getString("USER_ID", "");
        this.newValue = sp.getString("NEW", "");

        // A single worker runs wallet requests one at a time, in the order they were submitted.
        this.executorService = Executors.newSingleThreadExecutor();
        // Bound to the main looper so wallet results reach views, toasts and the popup on the UI
        // thread.
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    @NonNull
    @Override
    public MyCallView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view itself.
        View root = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.history_row, parent, false);
        return new MyCallView(root);
    }

    @Override
    public void onViewRecycled(@NonNull MyCallView holder) {
        // Strips images and click targets before the holder goes back to the pool, so a pooled row
        // keeps no listener aimed at an earlier person.
        resetRow(holder);
        super.onViewRecycled(holder);
    }

    /**
     * Looks each child view up once per inflated row; binding uses them without null checks, so
     * every id must exist in history_row.
     */
    public static class MyCallView extends RecyclerView.ViewHolder {
        final TextView hid, hname, hcallcharges, hearned, huac, hhours, hminutes, hseconds,
                htransaction, htime, hremote;
        final TextView hpremium;
        final ImageView hci, hco, hmi, hmo, historymobile;
        final CircleImageView hpic;
        final View callbtn;
        final LinearLayoutCompat chargeLayout;

        public MyCallView(@NonNull View v) {
            super(v);
            hid = v.findViewById(R.id.historyid);
            hname = v.findViewById(R.id.historyname);
            hcallcharges = v.findViewById(R.id.historycallcharges);
            hearned = v.findViewById(R.id.historyearned);
            huac = v.findViewById(R.id.historyuac);
            hhours = v.findViewById(R.id.historyhours);
            hminutes = v.findViewById(R.id.historyminutes);
            hseconds = v.findViewById(R.id.historyseconds);
            hpic = v.findViewById(R.id.historypic);
            hpremium = v.findViewById(R.id.historypremium);
            htime = v.findViewById(R.id.historytime);
            htransaction = v.findViewById(R.id.historytransaction);
            hci = v.findViewById(R.id.historycallincoming);
            hco = v.findViewById(R.id.historycalloutgoing);
            hmi = v.findViewById(R.id.historymissedincoming);
            hmo = v.findViewById(R.id.historymissedoutgoing);
            historymobile = v.findViewById(R.id.historymobile);
            hremote = v.findViewById(R.id.historyremote);
            callbtn = v.findViewById(R.id.call_history_profile_action);
            chargeLayout = v.findViewById(R.id.charge_layout);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Set before shutdown so callbacks already posted, and later requestWallet calls, see the flag
        // and do nothing. shutdownNow is final, so wallet fetches stay off even if the adapter is
        // attached again.
        disposed.set(true);

        try {
            // A null token removes every pending runnable on this handler, including wallet
            // results that have not been delivered yet.
            mainHandler.removeCallbacksAndMessages(null);
        } catch (Throwable ignored) {
        }

        try {
            if (executorService != null) {
                // shutdownNow interrupts a fetch in progress and drops any queued ones; after
                // this, requestWallet also sees isShutdown.
                executorService.shutdownNow();
            }
        } catch (Throwable ignored) {
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull MyCallView holder, int position) {
        // Reset comes before the null check so a recycled holder shows nothing from its previous
        // record even when binding stops early.
        History h = historylist.get(position);
        resetRow(holder);

        // A null entry leaves the row blank with its controls disabled.
        if (h == null) return;

        // A null, blank or whitespace-only name falls back to the anonymous label for both display
        // and accessibility text.
        String name = cleanText(h.get_name());
        if (name.isEmpty()) {
            name = context.getString(R.string.karma_call_history_anonymous);
        }
        // Normalized once and used for the display, the block check and the database lookup, so
        // the id shown is the id matched.
        String remoteId = ChatPaths.normalizeUserId(h.get_remote());
        RecyclerText.bindSingleLine(holder.hid, String.valueOf(h.get_id()), 20, "");
        RecyclerText.bindDisplayName(holder.hname, name, 48,
                context.getString(R.string.karma_call_history_anonymous));
        RecyclerText.bindSingleLine(holder.hremote, remoteId, 20, "");
        RecyclerText.bindSingleLine(holder.huac, cleanText(h.get_uac()), 20, "");
        RecyclerText.bindSingleLine(holder.htime, formatStoredTime(h.get_time()), 42, "");

        // Spent and earned points are shown only for calls with a non-zero duration.
        boolean missed = bindDurationAndDirection(holder, h);
        if (!missed) {
            bindPoints(holder, h);
        }

        // First avatar pass uses the History picture; if a Person resolves below, it is replaced
        // with that Person's current picture.
        bindAvatar(holder, name, h.get_pic());

        // Unusable or blocked ids keep the row inactive: no listeners, and the repeat-call icon
        // greyed at 0.38 alpha.
        if (!ChatPaths.isUsableUserId(remoteId) || (block_list != null && block_list.contains(remoteId))) {
            return;
        }

        // Ids that are not ints, such as "12a" or "3000000000", which is beyond int range, also
        // keep the row inactive.
        final int buddyIdInt;
        try {
            buddyIdInt = Integer.parseInt(remoteId);
        } catch (NumberFormatException e) {
            return;
        }

        // Adds the preference block list and a database match on top of the checks above; with no
        // matching Person the row stays inactive.
        Person p = resolveCurrentPerson(remoteId);
        if (p == null) {
            return;
        }

        bindPremiumBadge(holder, p);
        bindAvatar(holder, name, p.get_pic());
        bindAvatarRing(holder, p);

        holder.callbtn.setEnabled(true);
        holder.callbtn.setClickable(true);
        holder.callbtn.setFocusable(true);
        String accessibleName = KarmaNameTransliterator.accessibleName(context, name);
        holder.callbtn.setContentDescription(buildRowDescription(holder, h, accessibleName, missed));
        holder.callbtn.setOnClickListener(new AdapterClickListener(this, remoteId, buddyIdInt, 0));

        holder.historymobile.setEnabled(true);
        holder.historymobile.setClickable(true);
        holder.historymobile.setFocusable(true);
        holder.historymobile.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        holder.historymobile.setAlpha(1f);
        holder.historymobile.setContentDescription(context.getString(
                R.string.karma_call_history_repeat_call, accessibleName));
        // Copies name into an effectively final local so the lambda can capture it; name itself is
        // reassigned above.
        final String rowName = name;
        holder.historymobile.setOnClickListener(view -> {
            // Resolves again at click time, so a block or database change made after binding stops
            // the click. The id comparison rejects a record whose id differs from the row's.
            Person currentPerson = resolveCurrentPerson(remoteId);
            if (currentPerson == null || currentPerson.get_id() != buddyIdInt) {
                return;
            }

            // Overwrites the shared fields on every click; a blank database name falls back to the
            // name shown in the row.
            buddy_name = valueOrDefault(currentPerson.get_name(), rowName);
            buddy_pic = currentPerson.get_pic();
            buddy_star = currentPerson.get_rating();
            finalP = currentPerson;
            // vip and videoEnabled become "0" when blank, and a "0" videoEnabled later gives the
            // audio-only menu.
            vip = valueOrDefault(currentPerson.get_vip(), "0");
            videoEnabled = valueOrDefault(currentPerson.get_video_enabled(), "0");
            buddy_id = remoteId;
            remid = remoteId;
            // The wallet refresh runs on the executor and the popup opens once it has answered,
            // so the call checks use the refreshed walletInFloat. A failed refresh still opens
            // it, with the balance held before.
            pendingPopupAnchor = view;
            // The popup opens only through the wallet answer; after disposal requestWallet returns
            // at once, so the click does nothing.
            requestWallet(my_id);
        });
    }

    /**
     * Shows the call duration and direction icon; returns true when the call was missed.
     */
    @SuppressLint("SetTextI18n")
    private boolean bindDurationAndDirection(@NonNull MyCallView holder, @NonNull History history) {
        // Unparseable parts become 0 and negatives are clamped to 0, so "abc" or "-5" count as
        // zero.
        int hours = Math.max(0, ParseUtils.toInt(history.get_hours(), 0));
        int minutes = Math.max(0, ParseUtils.toInt(history.get_minutes(), 0));
        int seconds = Math.max(0, ParseUtils.toInt(history.get_seconds(), 0));
        // A uac of "1" picks the outgoing icons (hco or hmo); any other value, blank included,
        // picks the incoming ones.
        boolean outgoing = "1".equals(cleanText(history.get_uac()));
        // An all-zero duration counts as missed. For example "0", "abc" and "-3" give 0, 0, 0, so
        // the seconds field shows the missed label in the danger color.
        if (hours == 0 && minutes == 0 && seconds == 0) {
            holder.hseconds.setText(R.string.karma_call_history_missed);
            holder.hseconds.setTextColor(ContextCompat.getColor(context, R.color.karma_danger));
            holder.hseconds.setVisibility(View.VISIBLE);
            (outgoing ? holder.hmo : holder.hmi).setVisibility(View.VISIBLE);
            return true;
        }
        // Each unit appears only when positive, so 1 h 0 m 5 s shows the hours and seconds fields
        // and hides minutes.
        if (hours > 0) {
            holder.hhours.setText(context.getString(R.string.karma_legacy_duration_hours, hours));
            holder.hhours.setVisibility(View.VISIBLE);
        }
        if (minutes > 0) {
            holder.hminutes.setText(context.getString(R.string.karma_legacy_duration_minutes, minutes));
            holder.hminutes.setVisibility(View.VISIBLE);
        }
        if (seconds > 0) {
            holder.hseconds.setText(context.getString(R.string.karma_legacy_duration_seconds, seconds));
            holder.hseconds.setVisibility(View.VISIBLE);
        }
        (outgoing ? holder.hco : holder.hci).setVisibility(View.VISIBLE);
        return false;
    }

    private void bindPoints(@NonNull MyCallView holder, @NonNull History history) {
        // The sign is stripped before display, so "-12.5" is shown as 12.5. isNonZeroAmount then
        // hides "0", "0.00", blank and non-numeric amounts.
        String charges = normalizedPointAmount(history.get_charges());
        if (isNonZeroAmount(charges)) {
            holder.hcallcharges.setText(context.getString(R.string.karma_call_history_spent_points, charges));
            holder.hcallcharges.setVisibility(View.VISIBLE);
            // The shared charge layout becomes visible if either amount is shown.
            holder.chargeLayout.setVisibility(View.VISIBLE);
        }
        String earned = normalizedPointAmount(history.get_earned());
        if (isNonZeroAmount(earned)) {
            holder.hearned.setText(context.getString(R.string.karma_call_history_earned_points, earned));
            holder.hearned.setVisibility(View.VISIBLE);
            holder.chargeLayout.setVisibility(View.VISIBLE);
        }
    }

    private void bindAvatar(@NonNull MyCallView holder, String name, @Nullable String picUrl) {
        // The pending Glide request is cleared first, so a slow load started for the holder's
        // previous record cannot land on this row.
        String url = cleanText(picUrl);
        try {
            Glide.with(holder.hpic).clear(holder.hpic);
            // "", "0" and "1" are treated as having no picture and get the letter avatar drawn
            // from the name.
            if (!url.isEmpty() && !"0".equals(url) && !"1".equals(url)) {
                Glide.with(holder.hpic).asBitmap()
                        .load(url)
                        .placeholder(R.drawable.userprofile)
                        .error(R.drawable.userprofile)
                        .into(holder.hpic);
                return;
            }
            Setpicture.setAlphabet(name, holder.hpic);
        } catch (Exception e) {
            // Any failure during loading also falls back to the letter avatar.
            Setpicture.setAlphabet(name, holder.hpic);
        }
    }

    private void bindPremiumBadge(@NonNull MyCallView holder, @NonNull Person person) {
        resetPremiumBadge(holder);
    }

    /**
     * Reads text back from the row's views, so it must run after bindDurationAndDirection and
     * bindPoints. The result is name, direction, duration, time, then spent and earned if visible,
     * a period, and the open-profile text.
     */
    private String buildRowDescription(@NonNull MyCallView holder, @NonNull History history,
                                       String displayName, boolean missed) {
        boolean outgoing = "1".equals(cleanText(history.get_uac()));
        int directionRes = missed
                ? outgoing ? R.string.karma_call_history_missed_outgoing : R.string.karma_call_history_missed_incoming
                : outgoing ? R.string.karma_call_history_outgoing : R.string.karma_call_history_incoming;
        StringBuilder builder = new StringBuilder(displayName);
        builder.append(", ").append(context.getString(directionRes));
        if (!missed) {
            // Unit texts are joined with no separator. They are skipped for missed calls, where
            // the seconds field holds the missed label rather than a duration.
            appendDescriptionPart(builder,
                    textOf(holder.hhours) + textOf(holder.hminutes) + textOf(holder.hseconds));
        }
        // appendDescriptionPart drops blank parts, so an empty time adds no stray ", ".
        appendDescriptionPart(builder, textOf(holder.htime));
        if (holder.hcallcharges.getVisibility() == View.VISIBLE) {
            appendDescriptionPart(builder, textOf(holder.hcallcharges));
        }
        if (holder.hearned.getVisibility() == View.VISIBLE) {
            appendDescriptionPart(builder, textOf(holder.hearned));
        }
        return builder.append(". ")
                .append(context.getString(R.string.karma_call_history_open_profile, displayName))
                .toString();
    }

    private void bindAvatarRing(@NonNull MyCallView holder, @NonNull Person person) {
        int ringRes;
        // Online with availability "1" gives the sage ring, online otherwise gives rose, and
        // offline gives muted.
        if ("1".equals(person.get_onlineuser())) {
            ringRes = "1".equals(person.get_availability())
                    ? R.color.karma_sage_action : R.color.karma_rose;
        } else {
            ringRes = R.color.karma_ink_muted;
        }

        String country = cleanText(person.get_country());
        // A non-blank country other than India, compared case-insensitively, turns the ring rose
        // whatever the online state; a blank country keeps the color chosen above.
        if (!country.isEmpty() && !"India".equalsIgnoreCase(country)) {
            ringRes = R.color.karma_rose;
        }
        holder.hpic.setBorderColor(ContextCompat.getColor(context, ringRes));
    }

    /**
     * Puts the badge's text, color and pill background back to their defaults and hides it.
     */
    private void resetPremiumBadge(@NonNull MyCallView holder) {
        holder.hpremium.setText(R.string.Girl_Status);
        holder.hpremium.setTextColor(ContextCompat.getColor(context, R.color.karma_sage_action));
        holder.hpremium.setBackgroundResource(R.drawable.karma_call_history_premium_pill);
        holder.hpremium.setVisibility(View.GONE);
    }

    /**
     * Returns a holder to the blank, inactive state. Every property binding may change is reset
     * here, so holders can be reused in any order.
     */
    private void resetRow(@NonNull MyCallView holder) {
        try {
            Glide.with(holder.hpic).clear(holder.hpic);
        } catch (Exception ignored) {
        }
        holder.hpic.setImageResource(R.drawable.userprofile);
        holder.hpic.setBorderColor(ContextCompat.getColor(context, R.color.karma_ink_muted));

        TextView[] fields = {
                holder.hid, holder.hname, holder.hcallcharges, holder.hearned,
                holder.huac, holder.hhours, holder.hminutes, holder.htransaction,
                holder.hseconds, holder.htime, holder.hremote
        };
        // Setting null text empties each field.
        for (TextView field : fields) field.setText(null);
        // Text colors are reset as well because missed calls paint the seconds field in the danger
        // color.
        holder.hhours.setTextColor(ContextCompat.getColor(
                context, R.color.karma_ink_muted));
        holder.hminutes.setTextColor(ContextCompat.getColor(
                context, R.color.karma_ink_muted));
        holder.hseconds.setTextColor(ContextCompat.getColor(
                context, R.color.karma_ink_muted));

        holder.hhours.setVisibility(View.GONE);
        holder.hminutes.setVisibility(View.GONE);
        holder.hseconds.setVisibility(View.GONE);
        holder.htransaction.setVisibility(View.GONE);
        holder.hcallcharges.setVisibility(View.GONE);
        holder.hearned.setVisibility(View.GONE);
        holder.chargeLayout.setVisibility(View.GONE);
        holder.hci.setVisibility(View.GONE);
        holder.hco.setVisibility(View.GONE);
        holder.hmi.setVisibility(View.GONE);
        holder.hmo.setVisibility(View.GONE);
        resetPremiumBadge(holder);

        holder.callbtn.setOnClickListener(null);
        holder.callbtn.setContentDescription(null);
        holder.callbtn.setClickable(false);
        holder.callbtn.setFocusable(false);
        holder.callbtn.setEnabled(false);
        holder.hpic.setOnClickListener(null);
        holder.hpic.setClickable(false);
        holder.hpic.setFocusable(false);
        holder.historymobile.setOnClickListener(null);
        holder.historymobile.setContentDescription(null);
        holder.historymobile.setClickable(false);
        holder.historymobile.setFocusable(false);
        holder.historymobile.setImportantForAccessibility(
                View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        holder.historymobile.setEnabled(false);
        // Greys out the disabled repeat-call icon; binding restores alpha 1 only for rows that
        // resolve to a Person.
        holder.historymobile.setAlpha(0.38f);
    }

    /**
     * Returns null for unusable, blocked or non-int ids, or when the database gives no Person or
     * one with a different id.
     */
    private Person resolveCurrentPerson(@NonNull String userId) {
        String cleanUserId = ChatPaths.normalizeUserId(userId);
        if (!ChatPaths.isUsableUserId(cleanUserId) || isCurrentlyBlocked(cleanUserId)) {
            return null;
        }
        final int intId;
        try {
            intId = Integer.parseInt(cleanUserId);
        } catch (NumberFormatException ignored) {
            return null;
        }
        Person person = DatabaseHandler.getInstance(context).getPerson(intId);
        return person == null || person.get_id() != intId ? null : person;
    }

    /**
     * Checks the list passed in, then the "BLOCKER" preference. The preference is re-read on every
     * call, so blocks saved after construction still apply.
     */
    private boolean isCurrentlyBlocked(@NonNull String userId) {
        if (block_list != null && block_list.contains(userId)) {
            return true;
        }
        // Blocked ids are also stored as a dash-separated list in preferences
        String blocker = PreferenceManager.getDefaultSharedPreferences(context).getString("BLOCKER", "");
        if (blocker != null && !blocker.isEmpty()) {
            // For example "12-34" is split into "12" and "34", and each piece is normalized the
            // same way as the id before comparing.
            for (String blockedId : blocker.split("-")) {
                if (userId.equals(ChatPaths.normalizeUserId(blockedId))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The menu resource depends on videoEnabled, and the message item is made visible in whichever
     * menu is used, when it exists.
     */
    private void showCallPopup(@NonNull View anchor, @NonNull String videoEnabled) {
        boolean videoCallAllowed = "1".equals(videoEnabled);
        PopupMenu popup = new PopupMenu(anchor.getContext(), anchor);
        popup.getMenuInflater().inflate(videoCallAllowed
                ? R.menu.popupcall : R.menu.popupcall1, popup.getMenu());
        MenuItem messageItem = popup.getMenu().findItem(R.id.message);
        if (messageItem != null) {
            messageItem.setVisible(true);
        }
        // Must run before show() so the menu is displayed with icons.
        forceShowIcons(popup);
        // The video flag is fixed when the popup is built, so a later click on another row does
        // not change how this open popup treats its video item.
        popup.setOnMenuItemClickListener(new MenuClickCallback(this, videoCallAllowed));
        popup.show();
    }

    /**
     * Package-private bridge that forwards to onCallPopupItemClicked, with the arguments in that
     * method's order.
     */
    boolean onCallPopupItemSelected(
            boolean videoCallAllowed, @NonNull MenuItem item) {
        return onCallPopupItemClicked(item, videoCallAllowed);
    }

    private static void appendDescriptionPart(@NonNull StringBuilder builder,
                                              @Nullable String part) {
        String cleanPart = cleanText(part);
        if (!cleanPart.isEmpty()) {
            builder.append(", ").append(cleanPart);
        }
    }

    /**
     * Null becomes "" and other text is trimmed, so callers can test isEmpty without a null check.
     */
    private static String cleanText(@Nullable String text) {
        if (text == null) {
            return "";
        }
        return text.trim();
    }

    /**
     * Gives "" when the view holds no text, so concatenation never produces "null".
     */
    private static String textOf(@NonNull TextView view) {
        if (view.getText() == null) {
            return "";
        }
        return view.getText().toString();
    }

    /**
     * Returns the trimmed value, or the fallback when the value is null or blank.
     */
    private static String valueOrDefault(@Nullable String value, String fallback) {
        String clean = cleanText(value);
        if (clean.isEmpty()) {
            return fallback;
        }
        return clean;
    }

    /**
     * Rewrites stored times such as "05 March 04:30 PM" as "5 Mar · 4:30 PM". Text that fails to
     * parse is returned trimmed but otherwise unchanged.
     */
    public static String formatStoredTime(@Nullable String storedTime) {
        String clean = cleanText(storedTime);
        if (clean.isEmpty()) {
            return "";
        }
        Locale locale = Locale.ENGLISH;
        // Formatters are built on every call because SimpleDateFormat instances are not safe to
        // share across threads, and this method is public and static.
        DateFormat parser = new SimpleDateFormat("dd MMMM hh:mm a", locale);
        // Strict parsing makes a date like "32 March" fail instead of rolling over into April.
        parser.setLenient(false);
        try {
            Date date = parser.parse(clean);
            if (date != null) {
                clean = new SimpleDateFormat("d MMM \u00b7 h:mm a", locale).format(date);
            }
        } catch (ParseException ignored) {
        }
        return clean;
    }

    /**
     * "0.01" is true. "0.0000005" is false because it is below 1e-6, "abc" is false, and "NaN" is
     * false because NaN fails the comparison.
     */
    public static boolean isNonZeroAmount(@Nullable String amount) {
        String clean = cleanText(amount);
        if (clean.isEmpty()) {
            return false;
        }
        try {
            if (Math.abs(Double.parseDouble(clean)) > 1e-06) {
                return true;
            }
        } catch (NumberFormatException ignored) {
        }
        return false;
    }

    /**
     * Strips any leading plus, minus or Unicode minus signs from a point amount.
     */
    public static String normalizedPointAmount(@Nullable String amount) {
        String clean = cleanText(amount);
        // Loops so stacked signs with spaces between them are all removed, for example "+ -5"
        // becomes "5".
        while (clean.startsWith("+") || clean.startsWith("-") || clean.startsWith("\u2212")) {
            clean = clean.substring(1).trim();
        }
        return clean;
    }

    /**
     * Non-Activity contexts count as alive; an Activity counts only while it is neither finishing
     * nor destroyed.
     */
    private boolean isContextAlive() {
        if (!(context instanceof Activity)) {
            return true;
        }
        Activity activity = (Activity) context;
        return !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * With a non-Activity context nothing is opened.
     */
    private void openHomeIfActivity() {
        if (context instanceof Activity) {
            MyApplication.openHome((Activity) context);
        }
    }

    @Override
    public int getItemCount() {
        return historylist.size();
    }

    /**
     * After disposal or shutdown nothing is submitted, so no wallet answer arrives and no popup
     * opens.
     */
    public void requestWallet(final String user_id) {
        if (disposed.get() || executorService.isShutdown()) {
            return;
        }
        executorService.submit(new AdapterRunnable(this, user_id, 1));
    }

    // Runs on the background executor; results are posted back to the main thread
    void fetchWallet(String user_id) {
        try {
            // The fetch blocks on the executor thread. Both success and failure are posted to the
            // main handler rather than touching views from here.
            final String result = new UDPCallLanding(user_id).call();
            mainHandler.post(new AdapterRunnable(this, result, 0));
        } catch (Exception e) {
            // Any exception leads to the generic error toast, which still opens the pending popup
            // with the balance held before.
            mainHandler.post(this::showGenericErrorToast);
        }
    }

    void handleWalletResponse(String response) {
        // Late answers after disposal, or after the Activity began finishing, are dropped without
        // a toast or popup.
        if (disposed.get() || !isContextAlive()) {
            return;
        }
        // An empty answer keeps the old walletInFloat but still opens the popup, so the call
        // checks use the earlier balance.
        if (response == null || response.trim().isEmpty()) {
            SafeToast.makeText(context, R.string.karma_legacy_failed_to_update_points,
                    Toast.LENGTH_SHORT).show();
            showPendingCallPopup();
            return;
        }
        // Answers longer than 20 characters send the user home with the slow-network toast, and no
        // popup opens.
        if (response.length() > 20) {
            openHomeIfActivity();
            SafeToast.makeText(context, R.string.karma_legacy_slow_network, Toast.LENGTH_LONG).show();
            return;
        }
        String[] parts = response.split(",");
        // parts is empty for "," because split drops trailing empty strings; ",5" reaches this
        // branch through an empty first field.
        if (parts.length == 0 || parts[0] == null || parts[0].isEmpty()) {
            SafeToast.makeText(context, R.string.karma_legacy_unexpected_server_response,
                    Toast.LENGTH_SHORT).show();
            showPendingCallPopup();
            return;
        }
        // Only the first comma-separated field is kept as the balance. For example "25.5,x" sets
        // wallet to "25.5", and parseWallet then turns it into 25.5f. Unparseable text becomes 0.
        wallet = parts[0];
        try {
            // If parsing throws, the error toast appears and the popup does not open.
            parseWallet();
            showPendingCallPopup();
        } catch (Exception e) {
            SafeToast.makeText(context, R.string.karma_legacy_exception_in_getphone,
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void showPendingCallPopup() {
        // The anchor is taken and cleared before showing, so a second callback cannot open a
        // second popup. An anchor no longer attached to a window gets no popup.
        View anchor = pendingPopupAnchor;
        pendingPopupAnchor = null;
        if (anchor != null && anchor.isAttachedToWindow()) {
            showCallPopup(anchor, videoEnabled);
        }
    }

    /**
     * Also opens the pending popup, so a failed refresh still lets the user choose an action.
     */
    void showGenericErrorToast() {
        if (disposed.get() || !isContextAlive()) {
            return;
        }
        SafeToast.makeText(context, R.string.karma_legacy_exception_occurred, Toast.LENGTH_SHORT).show();
        showPendingCallPopup();
    }

    public void parseWallet() {
        walletInFloat = ParseUtils.toFloat(wallet, 0f);
    }

    /**
     * Needs a usable buddy_id; any exception while starting the chat screen is swallowed.
     */
    public void chat() {
        try {
            if (!ChatPaths.isUsableUserId(buddy_id)) {
                return;
            }
            String recipientId = ChatPaths.normalizeUserId(buddy_id);
            Intent chatIntent = new Intent(context, MyChat.class);
            chatIntent.putExtra("Chat_Name", buddy_name);
            chatIntent.putExtra("U_ID", recipientId);
            if (buddy_pic == null) {
                // A null picture is replaced with an android.resource URI for the default avatar,
                // and that value is stored back into buddy_pic.
                buddy_pic = "android.resource://com.evvoro.app/" + R.drawable.userprofile;
            }
            chatIntent.putExtra("USER_PIC", buddy_pic);
            chatIntent.putExtra("vip", vip);
            context.startActivity(chatIntent);
        } catch (Exception ignored) {
        }
    }

    /**
     * Clearing vcallmsg first makes show_popop pick the audio balance message if the check below
     * fails.
     */
    public void makeAudioCall() {
        vcallmsg = "";

        // Refuse to start while another call is running
        if (MyApplication.hasValidRunningCall()) {
            SafeToast.makeText(context, R.string.karma_legacy_you_are_already_busy_on_another_call,
                    Toast.LENGTH_LONG).show();
            return;
        }

        // These two buddy ids skip the balance check. Everyone else needs walletInFloat above 2:
        // 2.0 is refused and 2.5 goes on.
        if (!("17095".equals(buddy_id)) && !("132752".equals(buddy_id))) {
            if (walletInFloat <= 2) {
                show_popop();
                return;
            }
        }

        // With no resolved Person or an empty "NEW" preference, the method returns without
        // feedback.
        if (finalP != null && !newValue.isEmpty()) {
            // Without permission it requests it, or toasts for a non-Activity context, and
            // returns; nothing here starts the call again after permission is granted.
            if (!PermissionManager.hasAudioCallPermissions(context)) {
                if (context instanceof android.app.Activity) {
                    PermissionManager.requestAudioCallPermissions((android.app.Activity) context);
                } else {
                    SafeToast.makeText(context, R.string.karma_legacy_microphone_permission_required,
                            Toast.LENGTH_SHORT).show();
                }
                return;
            }

            try {
                Intent i = new Intent(context, CallActivityDeep.class);
                // FLAG_ACTIVITY_NEW_TASK lets the call screen start even when the context is not
                // an Activity.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("peerid", buddy_id);
                i.putExtra("uac", "1");
                i.putExtra("video", "0");
                context.startActivity(i);
            } catch (Exception e) {
            }
        }
    }

    public void makeVideoCall() {
        // A non-blank vcallmsg makes show_popop pick the video balance message.
        vcallmsg = " Video";

        // Refuse to start while another call is running
        if (MyApplication.hasValidRunningCall()) {
            SafeToast.makeText(context, R.string.karma_legacy_you_are_already_busy_on_another_call,
                    Toast.LENGTH_LONG).show();
            return;
        }

        if (!("17095".equals(buddy_id)) && !("132752".equals(buddy_id))) {
            if (walletInFloat != null) {
                // Video needs walletInFloat above 18: 18.0 is refused and 18.5 goes on.
                if (walletInFloat <= 18) {
                    show_popop();
                    return;
                }
            }
        }

        if (finalP != null && !newValue.isEmpty()) {
            // Check camera and microphone permissions before opening the call screen
            if (!PermissionManager.hasVideoCallPermissions(context)) {
                if (context instanceof android.app.Activity) {
                    PermissionManager.requestVideoCallPermissions((android.app.Activity) context);
                } else {
                    SafeToast.makeText(context, R.string.karma_legacy_camera_and_microphone_permissions_required, Toast.LENGTH_SHORT).show();
                }
                return;
            }

            Intent i = new Intent(context, CallActivityDeep.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("peerid", buddy_id);
            i.putExtra("uac", "1");
            i.putExtra("video", "1");
            try {
                // Once the call screen has started, an Activity context is finished; a failed
                // start leaves it open.
                context.startActivity(i);
                // Close activity after starting video call (only if in activity context)
                if (context instanceof android.app.Activity) {
                    ((android.app.Activity) context).finish();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Shows the insufficient-balance dialog for the pending call type.
     */
    public void show_popop() {
        // A null or blank vcallmsg selects the audio message; anything else selects the video
        // message.
        InsufficientBalanceDialog.show(context, (vcallmsg != null && !vcallmsg.trim().isEmpty())
                ? R.string.karma_legacy_insufficient_video_call_balance
                : R.string.karma_legacy_insufficient_audio_call_balance);
    }

    /**
     * A video item returns false and does nothing when video was not allowed for this popup;
     * unknown items also return false.
     */
    private boolean onCallPopupItemClicked(@NonNull MenuItem item, boolean videoCallAllowed) {
        int itemId = item.getItemId();
        if (itemId == R.id.audio) {
            makeAudioCall();
            return true;
        }
        if (itemId == R.id.video) {
            if (videoCallAllowed) {
                makeVideoCall();
                return true;
            }
            return false;
        }
        if (itemId == R.id.message) {
            chat();
            return true;
        }
        return false;
    }

    @SuppressLint("DiscouragedPrivateApi")
    private static void forceShowIcons(@NonNull PopupMenu popup) {
        // Reflection first tries PopupMenu's setForceShowIcon, then the menu's
        // setOptionalIconsVisible, and any error at either step is swallowed.
        try {
            java.lang.reflect.Method method = popup.getClass()
                    .getDeclaredMethod("setForceShowIcon", boolean.class);
            method.setAccessible(true);
            method.invoke(popup, true);
        } catch (Throwable ignored) {
            try {
                java.lang.reflect.Method method = popup.getMenu().getClass()
                        .getDeclaredMethod(
                                "setOptionalIconsVisible", boolean.class);
                method.setAccessible(true);
                method.invoke(popup.getMenu(), true);
            } catch (Throwable ignoredAgain) {
                // Platform will fall back to the ordinary text menu.
            }
        }
    }

    void openBuddyProfile(@NonNull String userId, int intId,
                          @NonNull View anchor) {
        // Resolves again at open time, so an id that has since been blocked, removed or changed
        // opens nothing.
        Person person = resolveCurrentPerson(userId);
        if (person == null || person.get_id() != intId) {
            return;
        }

        // The profile screen receives the id, a flag of "1" and vip, which defaults to "0" when
        // blank.
        Intent profile = new Intent(context, Buddy_Profiles.class);
        profile.putExtra("U_ID", userId);
        profile.putExtra("flag", "1");
        profile.putExtra("vip", valueOrDefault(person.get_vip(), "0"));
        context.startActivity(profile);
    }

}
