// Stands for the money side of the app's REST backend (stubs/): wallet and passbook, saved bank
// details and withdrawals (at least 500, at most what was earned), the gift catalogue, and gifts
// sent, accepted, rejected, cancelled, listed, noticed and hidden.
package com.evvoro.stubs;

import com.evvoro.stubs.RestServer.ApiError;
import com.evvoro.stubs.State.Account;
import com.evvoro.stubs.State.Gift;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

final class MoneyRoutes {
    static final int MINIMUM_WITHDRAWAL = 500;

    private MoneyRoutes() {
    }

    static void register(RestServer s) {
        State st = s.state;
        s.route("POST createacc/wallet/", c -> {
            Account me = s.me(c);
            return Json.obj("points_earned", State.amount(me.earned), "points_offered", State.amount(me.offered),
                    "points_added", State.amount(me.added), "total", State.amount(me.balance()));
        });
        s.route("POST createacc/passbook/", c -> Json.obj("user_list", s.me(c).passbook));
        s.route("POST createacc/fetch_bank_details/", c -> {
            Account me = s.me(c);
            return Json.obj("status", "success", "data", me.bank == null ? List.of() : List.of(me.bank));
        });
        s.route("POST createacc/withdraw/", c -> {
            Account me = s.me(c);
            long amount = c.num("amount", -1);
            if (amount < 0) throw new ApiError(400, "amount must be a whole number");
            Map<String, Object> bank = Json.obj("person_name", c.need("person_name"), "bank_name", c.need("bank_name"),
                    "acc_no", c.need("acc_no"), "ifsc", c.need("ifsc"), "mobile", c.need("mobile"));
            if (amount < MINIMUM_WITHDRAWAL) return Json.obj("status", "more than 500");
            if (amount > me.earned) return Json.obj("status", "insufficient balance");
            me.earned -= amount;
            me.bank = bank;
            st.ledger(me, amount, "withdraw", "pending");
            return Json.obj("status", "ok");
        });
        s.route("POST profile/allgifts/", c -> {
            s.me(c);
            return Json.obj("Gift_List", State.GIFTS);
        });
        s.route("POST profile/sendgift/", c -> send(st, s.me(c), c));
        s.route("POST profile/giftdelivered/", c -> decide(st, s.me(c), c, "accept"));
        s.route("POST profile/rejectgift/", c -> decide(st, s.me(c), c, "reject"));
        s.route("POST profile/cancelgift/", c -> decide(st, s.me(c), c, "cancel"));
        s.route("GET communications/v1/gifts/", c -> {
            Account me = s.me(c);
            List<Object> list = new ArrayList<>();
            List<Gift> all = new ArrayList<>(st.gifts.values());
            Collections.reverse(all);
            for (Gift g : all) {
                if (list.size() >= c.queryNum("limit", 100)) break;
                if ((g.sender == me.id || g.receiver == me.id) && !g.cancelled && !g.hiddenBy.contains(me.id)) list.add(json(st, g));
            }
            return Json.obj("gifts", list);
        });
        // The home's gift notice: shown while a gift received is still waiting for an answer.
        s.route("GET communications/v1/gifts/notice/", c -> {
            Account me = s.me(c);
            boolean waiting = false;
            for (Gift g : st.gifts.values()) {
                waiting |= g.receiver == me.id && !g.accepted && !g.rejected && !g.cancelled && !g.hiddenBy.contains(me.id);
            }
            return Json.obj("show_notice", waiting);
        });
        s.route("POST communications/v1/gifts/hide/", c -> {
            Account me = s.me(c);
            Gift g = party(st, me, c.need("gift_uid"));
            g.hiddenBy.add(me.id);
            return Json.obj("status", "success");
        });
    }

    /** Charges the catalogue price (bonus points first); "-1" when the balance is short. */
    private static Map<String, Object> send(State st, Account me, RestServer.Call c) {
        String clientId = c.need("client_gift_id");
        for (Gift g : st.gifts.values()) {
            if (g.sender == me.id && clientId.equals(g.clientId)) return Json.obj("uid", String.valueOf(g.uid));
        }
        Account to = st.account(c.need("giftreceiver"));
        if (to == null || to == me) throw new ApiError(404, "no such receiver");
        if (st.blockedEitherWay(me, to)) throw new ApiError(403, "blocked");
        Map<String, Object> item = null;
        for (Map<String, Object> g : State.GIFTS) if (g.get("code").equals(c.str("giftcode"))) item = g;
        if (item == null) throw new ApiError(400, "unknown gift");
        double cost = Double.parseDouble((String) item.get("cost"));
        if (me.balance() < cost) return Json.obj("uid", "-1");
        double fromBonus = Math.min(me.offered, cost);
        me.offered -= fromBonus;
        me.added -= cost - fromBonus;
        st.ledger(me, cost, "gift sent", "success");
        Gift g = new Gift();
        g.uid = st.nextId();
        g.sender = me.id;
        g.receiver = to.id;
        g.at = State.now();
        g.name = (String) item.get("name");
        g.cost = (String) item.get("cost");
        g.virtual = (String) item.get("virtual");
        g.code = (String) item.get("code");
        g.clientId = clientId;
        st.gifts.put(g.uid, g);
        return Json.obj("uid", String.valueOf(g.uid));
    }

    /** The receiver accepts (earning its cost) or rejects, the sender cancels; both refund. */
    private static Map<String, Object> decide(State st, Account me, RestServer.Call c, String action) {
        Gift g = party(st, me, c.need("uid"));
        boolean pending = !g.accepted && !g.rejected && !g.cancelled;
        if ((g.receiver == me.id) == "cancel".equals(action)) throw new ApiError(403, "not yours to " + action);
        if (!pending) return Json.obj("status", "ALREADY_DECIDED");
        Account sender = st.accounts.get(g.sender);
        if ("accept".equals(action)) {
            g.accepted = true;
            st.earn(me, Double.parseDouble(g.cost), "gift received");
        } else {
            if ("reject".equals(action)) g.rejected = true;
            else g.cancelled = true;
            sender.added += Double.parseDouble(g.cost);
            st.ledger(sender, Double.parseDouble(g.cost), "gift refund", "success");
        }
        return Json.obj("status", "SUCCESS");
    }

    private static Gift party(State st, Account me, String uid) {
        Gift g;
        try {
            g = st.gifts.get(Long.parseLong(uid));
        } catch (NumberFormatException e) {
            g = null;
        }
        if (g == null || g.sender != me.id && g.receiver != me.id) throw new ApiError(404, "no such gift");
        return g;
    }

    private static Map<String, Object> json(State st, Gift g) {
        boolean pending = !g.accepted && !g.rejected;
        return Json.obj("uid", String.valueOf(g.uid), "giftsenderid", String.valueOf(g.sender),
                "giftreceiverid", String.valueOf(g.receiver), "giftname", g.name, "giftcost", g.cost,
                "giftvirtual", g.virtual, "giftcode", g.code,
                "image_url", "https://api.service.example/media/gifts/" + g.code + ".jpg",
                "giftsendername", st.accounts.get(g.sender).name, "giftreceivername", st.accounts.get(g.receiver).name,
                "gifttime", State.date(g.at, "HH:mm:ss"), "giftdate", State.date(g.at, "MM/dd/yyyy"),
                "accepted", g.accepted ? "1" : "0", "rejected", g.rejected ? "1" : "0",
                "delivered", g.accepted ? "1" : "0", "pending", pending ? "1" : "0");
    }
}
