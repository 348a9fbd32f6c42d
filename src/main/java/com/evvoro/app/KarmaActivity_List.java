/*
 * Holds the five text fields of one transaction row for the adapter; the fields are
 * package-visible, so code in this package can also set them directly.
 */
package com.evvoro.app;

public class KarmaActivity_List {

    String moneystatus;
    String money;
    String payment_status;
    String time_m;
    String date_m;

    public KarmaActivity_List() {
    }

    public String getDate_m() {
        return date_m;
    }

    public String getMoney() {
        return money;
    }

    public String getMoneystatus() {
        return moneystatus;
    }

    public String getPayment_status() {
        return payment_status;
    }

    public String getTime_m() {
        return time_m;
    }

    public void setDate_m(String date_m) {
        this.date_m = date_m;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public void setMoneystatus(String moneystatus) {
        this.moneystatus = moneystatus;
    }

    public void setPayment_status(String payment_status) {
        this.payment_status = payment_status;
    }

    public void setTime_m(String time_m) {
        this.time_m = time_m;
    }

    /**
     * The parameters come in a different order from the fields (date, time, status, amount,
     * payment status), and all of them are Strings, so swapped arguments still compile.
     */
    public KarmaActivity_List(String date_m, String time_m, String moneystatus, String money, String payment_status) {
        this.date_m = date_m;
        this.time_m = time_m;
        this.moneystatus = moneystatus;
        this.money = money;
        this.payment_status = payment_status;
    }
}
