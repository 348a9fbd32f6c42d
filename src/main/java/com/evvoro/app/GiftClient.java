/*
 * Wraps three gift endpoints of KarmaCommunicationsApi (listing gifts, reading the notice flag and
 * hiding one gift) and turns each reply into one completion call. Each request hands the API a
 * callback object in both listener positions. The static on…Success and on…Error methods convert a
 * JSON response or a VolleyError into that completion. Error paths always report false, with an
 * empty list or a false notice flag, never null.
 */
package com.evvoro.app;

import android.content.Context;

import androidx.annotation.NonNull;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class GiftClient {

    public interface ListCompletion {
        void onComplete(boolean success, List<Gift> gifts);
    }

    public interface NoticeCompletion {
        void onComplete(boolean success, boolean showNotice);
    }

    public interface Completion {
        void onComplete(boolean success);
    }

    private GiftClient() {
    }

    public static void fetch(@NonNull Context context,
                             @NonNull ListCompletion completion) {
        // Asks for gifts with a limit query parameter of 100; no further request is made for more.
        KarmaCommunicationsApi.get(
                context,
                "gifts/?limit=100",
                new GiftListCallback(completion),
                new GiftListCallback(completion));
    }

    public static void fetchNotice(@NonNull Context context,
                                   @NonNull NoticeCompletion completion) {
        KarmaCommunicationsApi.get(
                context,
                "gifts/notice/",
                new GiftNoticeCallback(completion),
                new GiftNoticeCallback(completion));
    }

    public static void hide(@NonNull Context context,
                            @NonNull String giftUid,
                            @NonNull Completion completion) {

        JSONObject payload = new JSONObject();
        try {
            payload.put("gift_uid", giftUid);
        } catch (Exception exception) {
            completion.onComplete(false);
            return;
        }

        KarmaCommunicationsApi.post(
                context,
                "gifts/hide/",
                payload,
                new GiftResponseHandler(completion),
                new GiftResponseHandler(completion));
    }

    static void onFetchSuccess(@NonNull ListCompletion completion,
                               @NonNull JSONObject response) {
        List<Gift> gifts = new ArrayList<>();
        // A reply without a gifts array still counts as success, with an empty list.
        JSONArray giftArray = response.optJSONArray("gifts");
        if (giftArray != null) {
            for (int index = 0; index < giftArray.length(); index++) {
                // Entries that are not JSON objects, or that parse rejects, are dropped without
                // failing the whole list.
                Gift gift = parse(giftArray.optJSONObject(index));
                if (gift != null) gifts.add(gift);
            }
        }
        completion.onComplete(true, gifts);
    }

    static void onFetchError(@NonNull ListCompletion completion,
                             VolleyError error) {
        completion.onComplete(false, new ArrayList<>());
    }

    static void onFetchNoticeSuccess(@NonNull NoticeCompletion completion,
                                     @NonNull JSONObject response) {
        // A missing or unreadable show_notice field reads as false.
        completion.onComplete(true, response.optBoolean("show_notice", false));
    }

    static void onFetchNoticeError(@NonNull NoticeCompletion completion,
                                   VolleyError error) {
        completion.onComplete(false, false);
    }

    static void onHideSuccess(@NonNull Completion completion,
                              @NonNull JSONObject response) {
        // Any successful reply counts as hidden; the response body is not inspected.
        completion.onComplete(true);
    }

    static void onHideError(@NonNull Completion completion,
                            VolleyError error) {
        completion.onComplete(false);
    }

    /**
     * Returns null, so the caller skips the entry, when the object is missing, has a blank uid, or
     * has a sender or receiver id that ChatPaths.isUsableUserId rejects.
     */
    private static Gift parse(JSONObject json) {
        if (json == null) return null;

        String uid = json.optString("uid", "").trim();
        String senderId = json.optString("giftsenderid", "").trim();
        String receiverId = json.optString("giftreceiverid", "").trim();
        if (uid.isEmpty()
                || !ChatPaths.isUsableUserId(senderId)
                || !ChatPaths.isUsableUserId(receiverId)) {
            return null;
        }

        // Absent fields fall back to defaults: cost, virtual and the status fields to "0", the two
        // names to "Unknown", and the rest to empty strings.
        return new Gift(
                json.optString("giftname", ""),
                json.optString("giftcost", "0"),
                json.optString("giftvirtual", "0"),
                json.optString("giftcode", ""),
                json.optString("image_url", ""),
                receiverId,
                json.optString("giftreceivername", "Unknown"),
                json.optString("giftsendername", "Unknown"),
                senderId,
                json.optString("gifttime", ""),
                json.optString("giftdate", ""),
                json.optString("accepted", "0"),
                json.optString("rejected", "0"),
                json.optString("delivered", "0"),
                uid,
                json.optString("pending", "0"),
                ""
        );
    }

}
