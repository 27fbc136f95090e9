/*
 * Puts OperatorDetail objects in a stock ArrayAdapter, which shows each item's toString in the
 * given row layout.
 */
package com.cytalio.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.allmodulelib.data.OperatorDetail;

import java.util.ArrayList;

/**
 * Operator names for a spinner. The type names the list's kind ("pr" for prepaid).
 */
public class OperatorAdapter extends ArrayAdapter<OperatorDetail> {

    public OperatorAdapter(Context context, int resource, ArrayList<OperatorDetail> operators, String type) {
        super(context, resource, operators);
    }

    public OperatorDetail getOperator(int position) {
        // A typed shortcut for getItem; a position outside the list fails the same way getItem
        // does.
        return getItem(position);
    }
}
