/*
 * Binds a list of Gift entries, some possibly null, into RecyclerView rows and opens
 * GiftSendActivity for a tapped gift. Each bind first sizes the row through GiftRowSizing. That
 * uses a viewport height pushed in by setViewportHeight and a font-scaled minimum fixed in the
 * constructor. The bind then fills the text, divider, description and image, and attaches a click
 * listener. The receiver id and name given at construction go into every send intent.
 */
package com.evvoro.app;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class GiftAdapter extends RecyclerView.Adapter<GiftAdapter.MyViewHolder> {

    /**
     * Floor for a row's height in density-independent pixels, before font scaling.
     */
    private static final int MINIMUM_ROW_HEIGHT_DP = 104;

    private final List<Gift> giftList;
    private final Context context;
    private final String receiverId;
    private final String receiverName;
    private final int minimumRowHeightPx;
    /**
     * Zero until setViewportHeight is called; at zero GiftRowSizing returns the minimum height for
     * every row.
     */
    private int viewportHeightPx;


    // CONSTRUCTOR

    public GiftAdapter(List<Gift> giftList,
                       Context context,
                       String receiverId,
                       String receiverName) {

        this.giftList = giftList;
        this.context = context;
        this.receiverId = receiverId;
        this.receiverName = receiverName;

        float minimumHeight = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                MINIMUM_ROW_HEIGHT_DP,
                context.getResources().getDisplayMetrics());
        // Font scale is clamped to 1.0–1.75. Example: at density 2.0, 104dp is 208px; a font scale
        // of 1.3 gives round(270.4) = 270px, while 0.85 stays at 208px.
        float fontScale = Math.min(
                Math.max(1.0f, context.getResources().getConfiguration().fontScale),
                1.75f);

        minimumRowHeightPx = Math.round(minimumHeight * fontScale);
    }


    // CREATE VIEW HOLDER

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.gift_item, parent, false);

        return new MyViewHolder(view);
    }


    // BIND VIEW

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        // Sizing runs before the null check, so placeholder rows still take their share of the
        // height and the layout stays even.
        applyDynamicRowHeight(holder, position);

        Gift gift = giftList.get(position);

        if (gift == null) {
            // INVISIBLE keeps the row's space, and clearing the listener stops a recycled holder
            // from keeping the previous gift's click.
            holder.itemView.setVisibility(View.INVISIBLE);
            holder.itemView.setOnClickListener(null);
            return;
        }

        holder.itemView.setVisibility(View.VISIBLE);

        String displayName = GiftDisplayName.resolve(gift.giftname, gift.giftcode);
        // A missing cost, including the literal text null, shows as a dash inside the points
        // string.
        String cost = isNullOrEmpty(gift.giftcost) ? "—" : gift.giftcost.trim();
        holder.name.setText(displayName);
        holder.cost.setText(context.getString(R.string.karma_gift_points, cost));
        holder.divider.setVisibility(position == getItemCount() - 1
                ? View.INVISIBLE
                : View.VISIBLE);
        // The description reads the cost text formatted just above, so the cost setText must come
        // before this call.
        holder.itemView.setContentDescription(context.getString(
                R.string.karma_gift_item_description,
                displayName,
                holder.cost.getText()));


        // The bundled gift drawable shows while the image loads and when the load fails.
        com.bumptech.glide.Glide.with(holder.itemView)
                .load(ALL_URL.giftImageUrl(
                        gift.giftimageurl,
                        gift.giftname,
                        gift.giftcode))
                .fitCenter()
                .placeholder(R.drawable.gift)
                .error(R.drawable.gift)
                .into(holder.image);


        holder.itemView.setOnClickListener(new RowClickListener(9, this, gift));
    }

    @Override
    public int getItemCount() {
        return giftList.size();
    }

    public void setViewportHeight(int viewportHeightPx) {
        // Negative heights clamp to zero, and an unchanged height returns early. Otherwise every
        // row is rebound so applyDynamicRowHeight recomputes its height.
        int updatedHeight = Math.max(0, viewportHeightPx);
        if (this.viewportHeightPx == updatedHeight) return;

        this.viewportHeightPx = updatedHeight;
        if (!giftList.isEmpty()) notifyItemRangeChanged(0, giftList.size());
    }

    private void applyDynamicRowHeight(@NonNull MyViewHolder holder, int position) {
        // Example: a 1000px viewport, 3 gifts and a 300px minimum give 333px with 1px over, so row
        // 0 gets 334. With a 400px minimum every row gets 400 and the rows overflow the viewport.
        int targetHeight = GiftRowSizing.heightForPosition(
                viewportHeightPx,
                getItemCount(),
                minimumRowHeightPx,
                position);

        ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
        if (layoutParams == null || layoutParams.height == targetHeight) return;

        layoutParams.height = targetHeight;
        holder.itemView.setLayoutParams(layoutParams);
    }


    // CLICK ACTION

    void onItemClick(Gift gift, View view) {
        openGiftConfirmation(gift);
    }

    private void openGiftConfirmation(Gift gift) {

        // Every value put into the intent below is checked except the receiver name and image URL,
        // which may still be empty or null.
        if (isNullOrEmpty(receiverId)
                || isNullOrEmpty(gift.giftcost)
                || isNullOrEmpty(gift.giftname)
                || isNullOrEmpty(gift.giftvirtual)
                || isNullOrEmpty(gift.giftcode)) {
            SafeToast.makeText(
                    context,
                    R.string.karma_legacy_unable_to_send_this_gift_please_try_again,
                    Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent(context, GiftSendActivity.class);

        intent.putExtra("buddy_id", receiverId);
        intent.putExtra("buddy_name", receiverName);
        intent.putExtra("gcost", gift.giftcost);
        intent.putExtra("gname", gift.giftname);
        intent.putExtra("gvirtual", gift.giftvirtual);
        intent.putExtra("gcode", gift.giftcode);
        intent.putExtra("gimage", gift.giftimageurl);

        context.startActivity(intent);
    }

    private static boolean isNullOrEmpty(String value) {

        // A field holding the text "null", in any case, counts as missing just like null or blank
        // input.
        return value == null
                || value.trim().isEmpty()
                || "null".equalsIgnoreCase(value.trim());
    }

    /* --------------------------------------------------
       VIEW HOLDER
       -------------------------------------------------- */

    public static class MyViewHolder extends RecyclerView.ViewHolder {

        final AppCompatImageView image;
        final AppCompatTextView cost;
        final AppCompatTextView name;
        final View divider;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            image = itemView.findViewById(R.id.giftimage);
            cost = itemView.findViewById(R.id.giftcost);
            name = itemView.findViewById(R.id.giftname);
            divider = itemView.findViewById(R.id.giftdivider);
        }
    }
}
