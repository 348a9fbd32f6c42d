/*
 * Holds five public string fields about a friend, with matching getters and setters and two
 * constructors.
 */
package com.evvoro.app;

public class Friend {
    public String Fname;
    public String Fid;
    public String Fpic;
    public String Fcallrate;
    public String Fstar;




    /**
     * Leaves every field null; callers fill it through the setters or the public fields.
     */
    public Friend() {

    }

    public String getFcallrate() {
        return Fcallrate;
    }

    public String getFid() {
        return Fid;
    }

    public String getFname() {
        return Fname;
    }

    public String getFpic() {
        return Fpic;
    }

    public String getFstar() {
        return Fstar;
    }

    public void setFcallrate(String fcallrate) {
        Fcallrate = fcallrate;
    }

    public void setFid(String fid) {
        Fid = fid;
    }

    public void setFname(String fname) {
        Fname = fname;
    }

    public void setFpic(String fpic) {
        Fpic = fpic;
    }

    public void setFstar(String fstar) {
        Fstar = fstar;
    }

    /**
     * Assigns the five values in order: name, id, picture, call rate, star.
     */
    public Friend(String fname, String fid, String fpic, String fcallrate, String fstar) {
        Fname = fname;
        Fid = fid;
        Fpic = fpic;
        Fcallrate = fcallrate;
        Fstar = fstar;

    }
}
