/*
 * Holds one bank's details: a numeric id, a name, an IFSC code and an integer account-verify
 * value. Each has a plain getter and setter, and none is checked.
 */
package com.solritra.dppmoneytransfer.model;

public class BankInfo {

    private int bankId;
    private String bankName;
    private String ifsc;
    /**
     * Stored as a plain int with no range enforced here, so any value the setter receives is kept.
     */
    private int accountVerify;

    public int getBankId() {
        return bankId;
    }

    public void setBankId(int bankId) {
        this.bankId = bankId;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getIfsc() {
        return ifsc;
    }

    public void setIfsc(String ifsc) {
        this.ifsc = ifsc;
    }

    public int getAccountVerify() {
        return accountVerify;
    }

    public void setAccountVerify(int accountVerify) {
        this.accountVerify = accountVerify;
    }
}
