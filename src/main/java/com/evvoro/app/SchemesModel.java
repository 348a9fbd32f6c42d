/*
 * Immutable pair of amount and points strings that SchemeAdapter shows in each row.
 */
package com.evvoro.app;

public class SchemesModel {

    private String amount;
    private String points;

    public SchemesModel(String amount, String points) {
        this.amount = amount;
        this.points = points;
    }

    public String getAmount() {
        return amount;
    }

    public String getPoints() {
        return points;
    }

}
