/*
 * Binds each GirlIncome in the list to an agent_item row: name, profile id, six income figures and
 * an avatar. The list handed to the constructor is held without copying, so the owner's changes
 * and notify calls decide what is shown. Blank or "null" values are replaced with localized
 * placeholder text. The avatar shows an initial-letter image until a remote picture loads, and
 * keeps it if the picture never does.
 */
package com.evvoro.app;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class AgentAdapter extends RecyclerView.Adapter<AgentAdapter.MyViewHolder> {

    /**
     * The same list instance the owner mutates; getItemCount reads its size on each call.
     */
    private final List<GirlIncome> incomeList;

    public AgentAdapter(List<GirlIncome> incomeList) {
        this.incomeList = incomeList;
    }

    @NonNull
    @Override
    public AgentAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.agent_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull AgentAdapter.MyViewHolder holder, int position) {
        GirlIncome girlIncome = incomeList.get(position);
        // A null entry leaves the holder's views as they already are.
        if (girlIncome == null) {
            return;
        }
        // One resolved name feeds the text, the avatar description and the letter placeholder, so
        // all three agree.
        String name = displayName(holder, girlIncome.giname);
        holder.aname.setText(KarmaNameTransliterator.forDisplay(holder.itemView.getContext(), name));
        holder.aid.setText(holder.itemView.getContext().getString(R.string.karma_agent_profile_id, displayValue(holder, girlIncome.giid)));
        holder.atoday.setText(displayValue(holder, girlIncome.gitoday));
        holder.ayesterday.setText(displayValue(holder, girlIncome.giyesterday));
        holder.a7days.setText(displayValue(holder, girlIncome.gi7days));
        holder.a15days.setText(displayValue(holder, girlIncome.gi15days));
        holder.a30days.setText(displayValue(holder, girlIncome.gi30days));
        holder.atotal.setText(displayValue(holder, girlIncome.gitotal));
        holder.agentgirlimage.setContentDescription(holder.itemView.getContext().getString(
                R.string.karma_agent_profile_picture_named,
                KarmaNameTransliterator.accessibleName(holder.itemView.getContext(), name)));
        loadProfileImage(girlIncome.giid, name, holder);
    }

    private static String displayName(MyViewHolder holder, String value) {
        if (isMissing(value)) {
            return holder.itemView.getContext().getString(R.string.karma_agent_unknown_profile);
        }
        return value.trim();
    }

    private static String displayValue(MyViewHolder holder, String value) {
        if (isMissing(value)) {
            return holder.itemView.getContext().getString(R.string.karma_agent_value_unavailable);
        }
        return value.trim();
    }

    /**
     * org.json's getString turns a JSON null into the text "null", so that counts as missing like
     * a blank does; " NULL " is missing too.
     */
    private static boolean isMissing(String value) {
        return value == null || value.trim().isEmpty() || "null".equalsIgnoreCase(value.trim());
    }

    // Shows the initial-letter placeholder first and keeps it if the avatar fails to load.
    private void loadProfileImage(String giid, String name, MyViewHolder holder) {
        // Drawn up front so the row shows this name's letter while a picture is being fetched.
        Setpicture.setAlphabet(name, holder.agentgirlimage);
        if (isMissing(giid)) {
            // Clearing cancels any earlier Glide request on this recycled view, which could
            // otherwise still deliver another profile's picture. Clearing can also reset the
            // drawable, so the letter is drawn again.
            Glide.with(holder.itemView).clear(holder.agentgirlimage);
            Setpicture.setAlphabet(name, holder.agentgirlimage);
            return;
        }
        String imagePath = ProfileImages.publicAvatarUrl(giid);
        Glide.with(holder.itemView)
                .asBitmap()
                .load(imagePath)
                .addListener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        Setpicture.setAlphabet(name, holder.agentgirlimage);
                        // Returning true tells Glide the failure is handled, so it does not apply
                        // its own error handling to the view and the letter stays.
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        // Returning false lets Glide put the bitmap into the view as usual.
                        return false;
                    }
                })
                .into(holder.agentgirlimage);
    }

    @Override
    public int getItemCount() {
        return incomeList.size();
    }

    /**
     * Looks up each row view once per inflated item, so binding only sets values.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView aname;
        public TextView aid;
        public TextView atoday;
        public TextView ayesterday;
        public TextView a7days;
        public TextView a15days;
        public TextView a30days;
        public TextView atotal;
        public CircleImageView agentgirlimage;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            atoday = itemView.findViewById(R.id.agenttoday);
            ayesterday = itemView.findViewById(R.id.agentyesterday);
            a7days = itemView.findViewById(R.id.agent7days);
            a15days = itemView.findViewById(R.id.agent15days);
            a30days = itemView.findViewById(R.id.agent30days);
            atotal = itemView.findViewById(R.id.agenttotal);
            aname = itemView.findViewById(R.id.agentgirlname);
            aid = itemView.findViewById(R.id.agentgirlid);
            agentgirlimage = itemView.findViewById(R.id.agent_girl_image);
        }
    }
}
