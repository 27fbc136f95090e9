/*
 * Names the bank table, so DatabaseHelper's schema and the queries on it use the same name.
 */
package com.allmodulelib.HelperLib;

public class DbConstants {

    public static final String BANK_TABLE = "BankList";
}
