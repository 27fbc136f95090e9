/*
 * Reads hand back an open Cursor that the caller must close. Each write opens the database on its
 * own, and only insertBanks groups its rows in one transaction. The three tables are created
 * together the first time the database is opened.
 */
package com.allmodulelib.HelperLib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solritra.dppmoneytransfer.model.BankInfo;

import java.util.ArrayList;

/**
 * The app's one local database: the mobile numbers that passed the login OTP, the members below
 * the user (login keeps them) and the money-transfer banks.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public static final String mobileNumberTable = "MobileNumbers";
    public static final String memberTable = "Members";

    public DatabaseHelper(Context context) {
        super(context, "retailer.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // No column is a key, so inserting the same number twice stores two rows.
        db.execSQL("CREATE TABLE " + mobileNumberTable + " (MobileNumber TEXT, Status TEXT)");
        db.execSQL("CREATE TABLE " + memberTable + " (MemberId TEXT, MemberName TEXT)");
        db.execSQL("CREATE TABLE " + DbConstants.BANK_TABLE + " (BankID INTEGER, BankName TEXT, IFSCStatus TEXT, ACC_VER INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 is the only schema so far.
    }

    /**
     * An exact match. The value is bound as an argument and needs no quoting, but the table and
     * column names go into the SQL as given.
     */
    public Cursor getRows(String table, String column, String value) {
        return getReadableDatabase().query(table, null, column + " = ?", new String[]{value}, null, null, null);
    }

    /**
     * Writes only the MobileNumber and Status columns, so it fits the mobile-number table; the
     * value goes to Status. Returns the new row id, or -1 when SQLite rejects the insert.
     */
    public long insertRow(String table, String mobileNumber, String value) {
        ContentValues values = new ContentValues();
        values.put("MobileNumber", mobileNumber);
        values.put("Status", value);
        return getWritableDatabase().insert(table, null, values);
    }

    public Cursor query(String table, String[] columns, String selection, String[] args, String orderBy) {
        return getReadableDatabase().query(table, columns, selection, args, null, null, orderBy);
    }

    /**
     * Deletes every row and keeps the table itself.
     */
    public void clearTable(String table) {
        getWritableDatabase().delete(table, null, null);
    }

    public void insertBanks(String table, ArrayList<BankInfo> banks) {
        SQLiteDatabase db = getWritableDatabase();
        // With one transaction the whole list is stored together, or none of it is if an exception
        // escapes before setTransactionSuccessful.
        db.beginTransaction();
        try {
            for (BankInfo bank : banks) {
                ContentValues values = new ContentValues();
                values.put("BankID", bank.getBankId());
                values.put("BankName", bank.getBankName());
                values.put("IFSCStatus", bank.getIfsc());
                values.put("ACC_VER", bank.getAccountVerify());
                db.insert(table, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
