/*
 * Holds the backend endpoint addresses as string constants and builds gift image addresses. Nearly
 * every endpoint is a path appended to one shared root, so changing the root moves all of those
 * endpoints together. Because the root and each path are literals, every endpoint is a
 * compile-time constant and is copied into the classes that use it, so those classes must be
 * rebuilt after a change. The gift image helpers follow a separate rule: they either accept an
 * address sent by the server or compose a default one from an identifier and an item id.
 */
package com.evvoro.app;

public class ALL_URL {
    /**
     * The root ends with a slash and no path below starts with one, so each concatenation gives
     * exactly one separator.
     */
    private static final String ROOT_URL = "https://api.service.example/";

    /**
     * Host only, with no scheme or trailing slash; it is its own literal, so editing the root does
     * not change it.
     */
    public static final String URL1 = "api.service.example";

    public static final String URL_IMEI = ROOT_URL + "createacc/checknofree/";
    public static final String URL_IMEI_CREATE_ACC = ROOT_URL + "createacc/createaccand10/";
    public static final String URL_FEEDBACK = ROOT_URL + "createacc/feedback/";
    public static final String URL_DELETE = ROOT_URL + "createacc/deleteacc/";
    public static final String URL_PUBLIC_ACCOUNT_DELETION = ROOT_URL + "createacc/delete-account/";
    public static final String URL_DP_UPDATE = ROOT_URL + "createacc/inserturi/";
    public static final String URL_HEALTH = ROOT_URL + "createacc/health/";
    public static final String URL_CRASH = ROOT_URL + "createacc/crash/";
    public static final String URL_STATUS = ROOT_URL + "createacc/imeistatus/";
    public static final String URL_DP_UPLOAD = ROOT_URL + "createacc/upload/";
    public static final String URL_SENDGIFT = ROOT_URL + "profile/sendgift/";
    public static final String URL_WITHDRAW = ROOT_URL + "createacc/withdraw/";
    public static final String URL_PASSBOOK = ROOT_URL + "createacc/passbook/";
    public static final String URL_WALLET = ROOT_URL + "createacc/wallet/";
    public static final String URL_REJECT_GIFT = ROOT_URL + "profile/rejectgift/";
    public static final String URL_DELIVERED_GIFT = ROOT_URL + "profile/giftdelivered/";
    public static final String URL_ALLGIFT = ROOT_URL + "profile/allgifts/";
    public static final String URL_CANCEL_GIFT = ROOT_URL + "profile/cancelgift/";
    public static final String URL_SAVE_RATING = ROOT_URL + "createacc/saverating/";
    public static final String URL_CALL_DIRECTORY = ROOT_URL + "profile/recommend8/";

    public static final String URL_BUDDY_PROFILE = ROOT_URL + "profile/buddy1/";
    public static final String URL_REPORT = ROOT_URL + "createacc/reportabuse/";

    public static final String URL_GIRL = ROOT_URL + "profile/girlanalysis/";
    public static final String URL_AGENT = ROOT_URL + "profile/agentanalysis/";
    public static final String URL_DIRECT_RECHARGE = ROOT_URL + "createacc/storeutr/";
    public static final String URL_ACTIVITY = ROOT_URL + "profile/activity/";
    public static final String URL_DND_STATUS = ROOT_URL + "createacc/dnd_status/";

    public static final String URL_CREATOR_FEED = ROOT_URL + "profile/creators/";
    /**
     * This path extends the creator feed path, so a prefix match on the feed address would also
     * match media addresses.
     */
    public static final String URL_CREATOR_MEDIA = ROOT_URL + "profile/creators/media/";
    public static final String URL_CREATOR_BIO = ROOT_URL + "profile/creators/bio/";
    public static final String URL_CREATOR_MEDIA_UPLOADS = ROOT_URL + "createacc/creator-media-uploads/";
    public static final String URL_CREATOR_MEDIA_SUBMISSIONS = ROOT_URL + "createacc/creator-media-submissions/";
    public static final String URL_FETCH_BANK_DETAILS = ROOT_URL + "createacc/fetch_bank_details/";
    public static final String URL_VIDEO_DECK = ROOT_URL + "profile/videos/deck/";
    public static final String URL_VIDEO_WINDOW = ROOT_URL + "profile/videos/window/";
    public static final String URL_VIDEO_LIKE = ROOT_URL + "profile/videos/like/";
    public static final String URL_VIDEO_VIEWS = ROOT_URL + "profile/videos/views/";
    public static final String URL_VIDEO_REPORT = ROOT_URL + "profile/videos/report/";
    public static final String URL_VIDEO_COMMENTS = ROOT_URL + "profile/videos/comments/";
    public static final String URL_VIDEO_COMMENT_CREATE = ROOT_URL + "profile/videos/comments/create/";
    public static final String URL_VIDEO_COMMENT_HIDE = ROOT_URL + "profile/videos/comments/hide/";
    public static final String URL_VIDEO_COMMENT_DELETE = ROOT_URL + "profile/videos/comments/delete/";
    public static final String URL_FRIENDS_SET = ROOT_URL + "profile/friends/set/";
    public static final String URL_FRIENDS_LIST = ROOT_URL + "profile/friends/list/";
    public static final String URL_FRIENDS_IMPORT = ROOT_URL + "profile/friends/import/";
    /**
     * The gift image helpers spell out this same prefix as literals instead of using this
     * constant, so changing the root does not move gift image addresses.
     */
    public static final String URL_MEDIA = ROOT_URL + "media/";

    public static final String URL_BLOCK = ROOT_URL + "profile/block/";
    public static final String URL_EDIT_PROFILE_IMEI = ROOT_URL + "createacc/editprofileimei1/";

    /**
     * No argument is checked; string concatenation turns a null into the text "null". For example,
     * imei "abc" and itemId "7" give media/abc/7.jpg under the root.
     */
    public static String giftImageUrl(String imei, String itemId) {
        return "https://api.service.example/media/" + imei + "/" + itemId + ".jpg";
    }

    // Uses the server-provided URL only if it points into the gifts media folder
    // and has no path traversal or line breaks; otherwise builds the default one.
    public static String giftImageUrl(String serverUrl, String imei, String itemId) {
        // Trimming happens before the checks, so surrounding whitespace does not cause a
        // rejection, and an accepted address is returned in its trimmed form. A null becomes
        // empty, which fails the prefix test.
        String trimmedServerUrl = serverUrl == null ? "" : serverUrl.trim();
        // The prefix ends with a slash, so a lookalike host or a sibling folder such as gifts2
        // does not match.
        if (trimmedServerUrl.startsWith("https://api.service.example/media/gifts/")
                && !trimmedServerUrl.contains("..")
                && trimmedServerUrl.indexOf('\n') < 0
                && trimmedServerUrl.indexOf('\r') < 0) {
            return trimmedServerUrl;
        }
        // The fallback is built in the per-identifier media folder, not in the gifts folder that
        // accepted server addresses must use.
        return giftImageUrl(imei, itemId);
    }
}
