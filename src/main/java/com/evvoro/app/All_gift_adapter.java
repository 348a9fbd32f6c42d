/*
 * Shows each gift with the other party, cost, date and status buttons, and starts the accept,
 * reject or delete screen. Whether this user received the gift decides the other party, the
 * To/From label and, together with GiftUiState's state, which buttons show. giftIntent fills every
 * screen's intent with the gift's shared fields, and each handler adds the extras its own screen
 * needs.
 */
package com.evvoro.app;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.evvoro.app.databinding.AllgiftItemBinding;

import java.util.List;

/**
 * The gift inbox: gifts this user received and sent. A pending received gift can be accepted or
 * rejected; a pending sent gift can be cancelled; any other gift can be removed from the list.
 * The list is the caller's own, so AllGift refills it in place and calls notifyDataSetChanged.
 */
public class All_gift_adapter extends RecyclerView.Adapter<All_gift_adapter.GiftView> {
    private final List<Gift> gifts;
    private final Context context;
    /**
     * Read once from default shared preferences at construction, with "0" when no id is stored; a
     * later change to the stored id does not reach this adapter.
     */
    private final String myId;

    public All_gift_adapter(List<Gift> gifts, Context context) {
        this.gifts = gifts;
        this.context = context;
        this.myId = PreferenceManager.getDefaultSharedPreferences(context).getString("USER_ID", "0");
    }

    static final class GiftView extends RecyclerView.ViewHolder {
        final AllgiftItemBinding binding;

        GiftView(AllgiftItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    @NonNull
    @Override
    public GiftView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new GiftView(AllgiftItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public int getItemCount() {
        return gifts.size();
    }

    @Override
    public void onBindViewHolder(@NonNull GiftView holder, int position) {
        Gift gift = gifts.get(position);
        AllgiftItemBinding b = holder.binding;
        boolean received = isReceived(gift);
        // The row names and pictures the other party: the sender for a received gift, the receiver
        // for a sent one.
        String otherName = received ? gift.giftsendername : gift.giftreceivername;
        String otherId = received ? gift.giftsenderid : gift.giftreceiverid;
        b.allGiftToFrom.setText(received ? R.string.karma_legacy_from : R.string.karma_legacy_to);
        b.allGiftPersonname.setText(KarmaNameTransliterator.forDisplay(context, otherName));
        // clean keeps a missing cost, or one stored as the text "null", from showing literally.
        b.allGiftCost.setText(context.getString(R.string.karma_gift_points, clean(gift.giftcost)));
        // The date and time are joined with a space, so a missing time leaves only the date and a
        // trailing space.
        b.allGiftTimeDate.setText(GiftDateDisplay.shortDate(gift.giftdate) + " " + clean(gift.gifttime));
        // The resolved gift name is used only in the image's description.
        String giftName = GiftDisplayName.resolve(gift.giftname, gift.giftcode);
        b.allGiftImage.setContentDescription(context.getString(R.string.karma_gift_image_description, giftName));
        Glide.with(b.allGiftImage).load(ALL_URL.giftImageUrl(gift.giftimageurl, gift.giftname, gift.giftcode))
                .placeholder(R.drawable.gift).error(R.drawable.gift).into(b.allGiftImage);
        Glide.with(b.allGiftPerson).load(ProfileImages.publicAvatarUrl(otherId))
                .placeholder(R.drawable.userprofile).error(R.drawable.userprofile).into(b.allGiftPerson);

        GiftUiState.State state = GiftUiState.resolve(gift);
        // Only pending gifts have actions: a received one shows accept and reject, a sent one
        // shows the pending marker. Accepted and rejected gifts show their status on either side.
        boolean pending = state == GiftUiState.State.PENDING;
        b.allGiftAcceptButton.setVisibility(pending && received ? View.VISIBLE : View.GONE);
        b.allGiftRejectButton.setVisibility(pending && received ? View.VISIBLE : View.GONE);
        b.allGiftPendingButton.setVisibility(pending && !received ? View.VISIBLE : View.GONE);
        b.allGiftDeliveredButton.setVisibility(state == GiftUiState.State.ACCEPTED ? View.VISIBLE : View.GONE);
        b.allGiftRejectedButton.setVisibility(state == GiftUiState.State.REJECTED ? View.VISIBLE : View.GONE);
        // A pending received gift is answered with accept or reject, not removed.
        b.llgiftdelete.setVisibility(pending && received ? View.GONE : View.VISIBLE);

        b.allGiftAcceptButton.setOnClickListener(new AllGiftClickListener(this, gift, 0));
        b.allGiftRejectButton.setOnClickListener(new AllGiftClickListener(this, gift, 1));
        b.giftdelete.setOnClickListener(new AllGiftClickListener(this, gift, 2));
    }

    private boolean isReceived(Gift gift) {
        // The stored receiver id is trimmed, and the text "null" counts as empty, so " 42 "
        // matches an id of 42; myId itself is compared as it was read.
        return myId.equals(clean(gift.giftreceiverid));
    }

    static void onAcceptClicked(All_gift_adapter adapter, Gift gift, View view) {
        Intent intent = giftIntent(adapter, gift, Acceptance.class);
        // Only accept passes the gift's virtual field.
        intent.putExtra("virtual", gift.giftvirtual);
        adapter.context.startActivity(intent);
    }

    static void onRejectClicked(All_gift_adapter adapter, Gift gift, View view) {
        Intent intent = giftIntent(adapter, gift, RejectConfirmation.class);
        intent.putExtra("giftdate", gift.giftdate);
        adapter.context.startActivity(intent);
    }

    /** A pending gift this user sent is cancelled (spl "1"); any other gift is only removed. */
    static void onDeleteClicked(All_gift_adapter adapter, Gift gift, View view) {
        // A gift this user sent that is still pending gives spl "1"; a received gift, or a sent
        // gift already accepted or rejected, gives "0".
        boolean cancel = !adapter.isReceived(gift)
                && GiftUiState.resolve(gift) == GiftUiState.State.PENDING;
        Intent intent = giftIntent(adapter, gift, DeleteGift.class);
        // Unlike the other screens, delete also gets this user's id, the gift date and the
        // receiver's name.
        intent.putExtra("myid", adapter.myId);
        intent.putExtra("giftdate", gift.giftdate);
        intent.putExtra("receivername", gift.giftreceivername);
        intent.putExtra("spl", cancel ? "1" : "0");
        adapter.context.startActivity(intent);
    }

    private static Intent giftIntent(All_gift_adapter adapter, Gift gift, Class<?> screen) {
        // Each value is passed as stored, without clean, so a null field arrives as a null extra.
        return new Intent(adapter.context, screen)
                .putExtra("uid", gift.uid)
                .putExtra("senderid", gift.giftsenderid)
                .putExtra("sendername", gift.giftsendername)
                .putExtra("receiverid", gift.giftreceiverid)
                .putExtra("gname", gift.giftname)
                .putExtra("gcost", gift.giftcost)
                .putExtra("gcode", gift.giftcode)
                .putExtra("gimage", gift.giftimageurl);
    }

    private static String clean(String value) {
        // Null and the text "null" in any case both give an empty string; other values are
        // trimmed, so " 5 " gives "5".
        return value == null || "null".equalsIgnoreCase(value.trim()) ? "" : value.trim();
    }
}
