/*
 * A mutable holder for one plan's amount and description, both kept as text and null until set.
 */
package com.allmodulelib.data;

public class PlanDetail {

    private String amount;
    private String description;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
