/*
 * Shows blocked users as rows of name, avatar and unblock button, and sends unblock requests for
 * them. The list object comes from the caller and is shared with it, so a removal made here after
 * a successful unblock is seen by the owner too; the progress bar is shared the same way. Each
 * row's avatar loads from its public URL, and a letter avatar is drawn when that load fails.
 * Requests carry VOLLEY_TAG so the hosting screen can cancel them when it closes.
 */
package com.evvoro.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;

public class BlockAdapter extends RecyclerView.Adapter<BlockAdapter.MyViewHolder> {

    /**
     * Package-visible so the hosting activity can cancel this adapter's pending requests by tag.
     */
    static final String VOLLEY_TAG = "BlockAdapter";
    SharedPreferences sharedpreferences;
    private final List<BlockedUser> blockedList;
    private final Context context;
    private final ProgressBar progressBar;

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView bname;
        public ImageView bub;
        public CircleImageView bciv;

        public MyViewHolder(View view) {
            super(view);
            bname = view.findViewById(R.id.bnametv);
            bub = view.findViewById(R.id.unblockbutton);
            bciv = view.findViewById(R.id.bpiccv);
        }
    }

    public BlockAdapter(List<BlockedUser> blocklist, Context context, ProgressBar progressBar) {
        this.blockedList = blocklist;
        this.context = context;
        this.progressBar = progressBar;
    }

    @Override
    public int getItemCount() {
        return blockedList.size();
    }

    /**
     * Posts the session token and the row's id to the block endpoint and shows the shared spinner
     * until the reply arrives. On success the row is found again by id rather than by position,
     * since earlier removals may have shifted rows after the tap. An id no longer in the list
     * changes nothing. A reply whose status is not "success", or that has no status, shows a retry
     * toast.
     */
    public void sendToServerUpdatedBlockList(final String bid, final int r) {
        progressBar.setVisibility(View.VISIBLE);
        sharedpreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // An absent token is sent as an empty string, and the request is still made.
        final String stoken = sharedpreferences.getString("TOKEN_1", "");

        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("token", stoken);
        paramsMap.put("bid", bid);

        JSONObject parameters = new JSONObject(paramsMap);

        Request postRequest = new JsonObjectRequest(
                1, // POST
                "https://api.service.example/profile/block/",
                parameters,
                new Response.Listener<JSONObject>() {
                    @SuppressLint("NotifyDataSetChanged")
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if ("success".equals(response.getString("status"))) {
                                SafeToast.makeText(context, R.string.karma_legacy_block_list_up_to_date, Toast.LENGTH_LONG).show();
                                progressBar.setVisibility(View.GONE);
                                int blindex = -1;
                                for (int bi = 0; bi < blockedList.size(); bi++) {
                                    BlockedUser blu = blockedList.get(bi);
                                    if (blu != null && bid != null && bid.equals(blu.getBid())) {
                                        blindex = bi;
                                        break;
                                    }
                                }
                                if (blindex >= 0) {
                                    blockedList.remove(blindex);
                                    // A full refresh rebinds every row, so each unblock listener
                                    // picks up its row's current position after the removal.
                                    notifyDataSetChanged();
                                }
                            } else {
                                progressBar.setVisibility(View.GONE);
                                SafeToast.makeText(context, R.string.karma_legacy_block_list_not_updated_try_again_later, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            progressBar.setVisibility(View.GONE);
                            SafeToast.makeText(context, R.string.karma_legacy_block_list_not_updated_try_again_later, Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new CallbackDispatcher(this, 6)
        );
        postRequest.setTag(VOLLEY_TAG);
        MySingleton.getInstance(context).addToRequestQueue(postRequest);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.blocked_list_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        final BlockedUser blockedUser = blockedList.get(position);

        if (blockedUser != null && holder.bname != null) {
            RecyclerText.bindDisplayName(holder.bname, blockedUser.getBname(), 48, "Anonymous");

            final String bid = blockedUser.getBid();

            String bpiccFirstPart = ProfileImages.publicAvatarUrl(bid);

            // Any exception raised while starting the image load is swallowed, leaving the avatar
            // view as it was.
            try{
                final MyViewHolder holder1 = holder;
                Glide.with(context)
                        .asBitmap()
                        .load(bpiccFirstPart)
                        .addListener(new RequestListener<Bitmap>(){

                            // Returning true tells Glide the failure is handled, so it applies no
                            // error handling of its own to the view and the letter avatar drawn
                            // just before stays visible.
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                Setpicture.setAlphabet(blockedUser.getBname(), holder1.bciv);
                                return true;
                            }

                            // Returning false lets Glide put the loaded bitmap into the avatar
                            // view as usual.
                            @Override
                            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                return false;
                            }
                        }).into(holder.bciv);
            }catch (Exception ignored){}

            if (holder.bub != null) {
                // The listener is rebuilt on every bind with the row's id and its current
                // position.
                holder.bub.setOnClickListener(new AdapterClickListener(this, bid, position, 1));
            }
        }

    }

    /**
     * Forwards an unblock tap for the given id; the position is passed along, but the reply
     * handler finds the row by id.
     */
    void onUnblockClick(String bid, int position, View view) {
        sendToServerUpdatedBlockList(bid, position);
    }

    /**
     * Hides the shared spinner and shows the server-failure toast; it is package-visible, so code
     * outside the adapter can call it.
     */
    void showUpdateFailure(VolleyError error) {
        progressBar.setVisibility(View.GONE);
        SafeToast.makeText(context, R.string.karma_legacy_block_list_not_updated_on_server_try_again, Toast.LENGTH_LONG).show();
    }

}
