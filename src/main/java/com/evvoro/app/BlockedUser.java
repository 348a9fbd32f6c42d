/*
 * Plain holder for one blocked user's id, display name and picture value, filled either through
 * the three-argument constructor or through the setters.
 */
package com.evvoro.app;

public class BlockedUser {

    public String Bname;
    public String Bid, Bpic;

    public BlockedUser() {
    }

    /**
     * The second argument is stored as the id.
     */
    public BlockedUser(String name, String phone, String pic) {
        Bname = name;
        Bid = phone;
        Bpic = pic;
    }


    public String getBid() {
        return Bid;
    }

    public String getBname() {
        return Bname;
    }

    public String getBpic() {
        return Bpic;
    }

    public void setBid(String Bid) {
        this.Bid = Bid;
    }

    public void setBname(String Bname) {
        this.Bname = Bname;
    }

    public void setBpic(String Bpic) {
        this.Bpic = Bpic;
    }
}
