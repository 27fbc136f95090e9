/*
 * Collects a beneficiary's identifiers, contact number, bank, IFSC, account number and an integer
 * status, each filled through a setter.
 */
package com.solritra.dppmoneytransfer.model;

import java.io.Serializable;

/**
 * A money-transfer beneficiary as the service lists it; handed back to the caller in an Intent.
 */
public class Beneficiary implements Serializable {

    /**
     * Identifiers, mobile and account number are strings, so leading zeros survive. No setter
     * checks its value.
     */
    private String recipientNo;
    private String recipientId;
    private String recipientName;
    private String recipientMobile;
    private String bankName;
    private String ifsc;
    private String accountNo;
    /**
     * No serialVersionUID is declared, so changing these fields changes the default serialized
     * form. An instance written before such a change cannot be read back after it.
     */
    private int status;

    public void setRecipientNo(String recipientNo) {
        this.recipientNo = recipientNo;
    }

    public void setRecipientId(String recipientId) {
        this.recipientId = recipientId;
    }

    public void setRecipientName(String recipientName) {
        this.recipientName = recipientName;
    }

    public void setRecipientMobile(String recipientMobile) {
        this.recipientMobile = recipientMobile;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public void setIfsc(String ifsc) {
        this.ifsc = ifsc;
    }

    public void setAccountNo(String accountNo) {
        this.accountNo = accountNo;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
