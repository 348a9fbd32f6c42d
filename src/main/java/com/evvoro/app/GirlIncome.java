/*
 * Holds one record as eight public String fields, a name, an id and six period values, each with a
 * plain getter and setter. Nothing is parsed or validated, so numeric-looking values stay text and
 * any field may be null. Fields can be changed through the setters or directly.
 */
package com.evvoro.app;

public class GirlIncome {

    public String giname;
    public String giid;
    public String gitoday;
    public String giyesterday;
    public String gi7days;
    public String gi15days;
    public String gi30days;
    public String gitotal;


    /**
     * Assigns arguments in order: name, id, today, yesterday, 7-day, 15-day, 30-day and total. All
     * are String, so swapped arguments still compile and go unnoticed.
     */
    public GirlIncome(String giname, String giid, String gitoday, String giyesterday, String gi7days, String gi15days, String gi30days, String gitotal) {
        this.giname = giname;
        this.giid = giid;
        this.gitoday = gitoday;
        this.giyesterday = giyesterday;
        this.gi7days = gi7days;
        this.gi15days = gi15days;
        this.gi30days = gi30days;
        this.gitotal = gitotal;
    }


    public String getGi15days() {
        return gi15days;
    }

    public String getGi30days() {
        return gi30days;
    }

    public String getGi7days() {
        return gi7days;
    }

    public String getGiid() {
        return giid;
    }

    public String getGiname() {
        return giname;
    }

    public String getGitoday() {
        return gitoday;
    }

    public String getGitotal() {
        return gitotal;
    }

    public String getGiyesterday() {
        return giyesterday;
    }

    public void setGi15days(String gi15days) {
        this.gi15days = gi15days;
    }

    public void setGi30days(String gi30days) {
        this.gi30days = gi30days;
    }

    public void setGi7days(String gi7days) {
        this.gi7days = gi7days;
    }

    public void setGiid(String giid) {
        this.giid = giid;
    }

    public void setGiname(String giname) {
        this.giname = giname;
    }

    public void setGitoday(String gitoday) {
        this.gitoday = gitoday;
    }

    public void setGitotal(String gitotal) {
        this.gitotal = gitotal;
    }

    public void setGiyesterday(String giyesterday) {
        this.giyesterday = giyesterday;
    }
}
