/*
 * Parses a string of "key--value" entries separated by "*" into SchemesModel items, then shows
 * them in the RecyclerView through a vertical LinearLayoutManager and a SchemeAdapter; "A--1*B--2"
 * gives two items.
 */
package com.evvoro.app;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class RecyclerViewHelper {
    private static List<SchemesModel> parseData(String data) {
        List<SchemesModel> dataList = new ArrayList<>();
        String[] entries = data.split("\\*");


        for (String entry : entries) {
            // Only entries that split into exactly two parts are kept: "A--1--x" and "A--" are
            // dropped, since split discards trailing empty parts.
            String[] parts = entry.split("--");
            if (parts.length == 2) {
                String key = parts[0];
                String value = parts[1];
                dataList.add(new SchemesModel(key, value));
            }
        }

        return dataList;
    }
    public static void setupRecyclerView(Context context, RecyclerView recyclerView, String data) {

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        List<SchemesModel> dataList = parseData(data);
        SchemeAdapter adapter = new SchemeAdapter(dataList);
        recyclerView.setAdapter(adapter);

    }
}
