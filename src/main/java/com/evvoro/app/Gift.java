/*
 * Plain data holder for a gift, with every value kept as a String, including cost, time, date and
 * the accepted, rejected, delivered and pending statuses. It has two groups of fields. Catalogue
 * fields describe the gift itself (name, cost, virtual, code, image URL). Transfer fields record
 * who sent it to whom, when, and its state. Shorter constructors delegate to longer ones and fill
 * the image URL with an empty string. Any field a constructor does not receive stays null.
 */
package com.evvoro.app;

/**
 * The catalogue screen builds instances with the five-argument constructor, so its transfer fields
 * are all null.
 */
public class Gift {
    /**
     * Catalogue fields. No constructor parses or checks them, so a cost such as "50" is kept
     * exactly as text.
     */
    public String giftname;
    public String giftcost;
    public String giftvirtual;
    public String giftcode;
    public String giftimageurl;

    /**
     * Transfer fields. They are set only by the two long constructors or by the setters.
     */
    public String giftsenderid;
    public String giftreceiverid;
    public String giftsendername;
    public String giftreceivername;
    public String gifttime;
    public String giftdate;
    /**
     * Statuses are strings, not booleans. Their values come from callers and are not interpreted
     * here.
     */
    public String accepted;
    public String rejected;
    public String delivered;
    public String uid;
    public String pending;
    public String girlpic;

    /**
     * Leaves every field null. Use it with the setters when a full constructor does not fit.
     */
    public Gift() { }

    /**
     * The image URL becomes "" rather than null, so image lookups get an empty string.
     */
    public Gift(String name, String cost, String virtual, String code) {
        this(name, cost, virtual, code, "");
    }

    public Gift(String name, String cost, String virtual, String code, String imageUrl) {
        this.giftname = name;
        this.giftcost = cost;
        this.giftvirtual = virtual;
        this.giftcode = code;
        this.giftimageurl = imageUrl;
    }

    /**
     * The parameter order differs from the field order: receiver id, receiver name, sender name,
     * sender id. Callers must follow the parameter order, or senders and receivers get swapped.
     */
    public Gift(String name, String cost, String virtual, String code,
                String giftreceiverid, String giftreceivername, String giftsendername,
                String giftsenderid, String gifttime, String giftdate,
                String accepted, String rejected, String delivered,
                String uid, String pending, String girlpic) {
        // Passes "" for the image URL and forwards every other argument unchanged to the full
        // constructor.
        this(name, cost, virtual, code, "", giftreceiverid, giftreceivername,
                giftsendername, giftsenderid, gifttime, giftdate, accepted,
                rejected, delivered, uid, pending, girlpic);
    }

    public Gift(String name, String cost, String virtual, String code, String imageUrl,
                String giftreceiverid, String giftreceivername, String giftsendername,
                String giftsenderid, String gifttime, String giftdate,
                String accepted, String rejected, String delivered,
                String uid, String pending, String girlpic) {
        // Values are stored exactly as passed. Nulls and blanks are kept, and nothing is trimmed
        // or validated.
        this.giftname = name;
        this.giftcost = cost;
        this.giftvirtual = virtual;
        this.giftcode = code;
        this.giftimageurl = imageUrl;

        this.giftreceiverid = giftreceiverid;
        this.giftreceivername = giftreceivername;
        this.giftsendername = giftsendername;
        this.giftsenderid = giftsenderid;
        this.gifttime = gifttime;
        this.giftdate = giftdate;
        this.accepted = accepted;
        this.rejected = rejected;
        this.delivered = delivered;
        this.uid = uid;
        this.pending = pending;
        this.girlpic = girlpic;
    }

    /**
     * Accessors return the raw field values, which may be null depending on which constructor was
     * used.
     */
    public String getGiftname() { return giftname; }
    public String getGiftcost() { return giftcost; }
    public String getGiftvirtual() { return giftvirtual; }
    public String getGiftcode() { return giftcode; }
    public String getGiftimageurl() { return giftimageurl; }

    public String getGiftsenderid() { return giftsenderid; }
    public String getGiftreceiverid() { return giftreceiverid; }
    public String getGiftsendername() { return giftsendername; }
    public String getGiftreceivername() { return giftreceivername; }

    public String getGifttime() { return gifttime; }
    public String getGiftdate() { return giftdate; }
    public String getAccepted() { return accepted; }
    public String getRejected() { return rejected; }
    public String getDelivered() { return delivered; }
    public String getUid() { return uid; }
    public String getPending() { return pending; }
    public String getGirlpic() { return girlpic; }

    /**
     * Setters overwrite the fields directly, with no checks.
     */
    public void setGiftname(String giftname) { this.giftname = giftname; }
    public void setGiftcost(String giftcost) { this.giftcost = giftcost; }
    public void setGiftvirtual(String giftvirtual) { this.giftvirtual = giftvirtual; }
    public void setGiftcode(String giftcode) { this.giftcode = giftcode; }
    public void setGiftimageurl(String giftimageurl) { this.giftimageurl = giftimageurl; }

    public void setGiftsenderid(String giftsenderid) { this.giftsenderid = giftsenderid; }
    public void setGiftreceiverid(String giftreceiverid) { this.giftreceiverid = giftreceiverid; }
    public void setGiftsendername(String giftsendername) { this.giftsendername = giftsendername; }
    public void setGiftreceivername(String giftreceivername) { this.giftreceivername = giftreceivername; }

    public void setGifttime(String gifttime) { this.gifttime = gifttime; }
    public void setGiftdate(String giftdate) { this.giftdate = giftdate; }
    public void setAccepted(String accepted) { this.accepted = accepted; }
    public void setRejected(String rejected) { this.rejected = rejected; }
    public void setDelivered(String delivered) { this.delivered = delivered; }
    public void setUid(String uid) { this.uid = uid; }
    public void setPending(String pending) { this.pending = pending; }
    public void setGirlpic(String girlpic) { this.girlpic = girlpic; }
}
