/*
 * RecyclerView adapter that inflates item_scheme for each row and fills its two text views with
 * the amount and points of a SchemesModel. The list is held by reference, so any later change to
 * it must be followed by the adapter's notify calls.
 */
package com.evvoro.app;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class SchemeAdapter extends RecyclerView.Adapter<SchemeAdapter.SchemeViewHolder> {

    public List<SchemesModel> schemeList;

    public SchemeAdapter(List<SchemesModel> schemeList) {
        this.schemeList = schemeList;
    }

    @Override
    public int getItemCount() {
        // schemeList must be non-null, or this throws.
        return schemeList.size();
    }

    @Override
    public void onBindViewHolder(SchemeViewHolder holder, int position) {
        // Set data for the TextViews
        SchemesModel schemesModel = schemeList.get(position);
        // The getters return String, so the CharSequence overload of setText is used, not the
        // resource-id one.
        holder.textView1.setText(schemesModel.getAmount());
        holder.textView2.setText(schemesModel.getPoints());
    }


    @NonNull
    @Override
    public SchemeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_scheme, parent, false);
        return new SchemeViewHolder(view);
    }

    public static class SchemeViewHolder extends RecyclerView.ViewHolder {
        TextView textView1, textView2;

        public SchemeViewHolder(View itemView) {
            super(itemView);
            // Views are looked up once per holder and reused on each rebind.
            textView1 = itemView.findViewById(R.id.textView1);
            textView2 = itemView.findViewById(R.id.textView2);
        }
    }
}
