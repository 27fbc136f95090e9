/*
 * Puts CircleItem objects in a stock ArrayAdapter, which shows each item's toString in the given
 * row layout.
 */
package com.cytalio.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.allmodulelib.models.CircleItem;

import java.util.ArrayList;

/**
 * Circle names for a spinner. The type names the list's kind; the circle list has none.
 */
public class CircleAdapter extends ArrayAdapter<CircleItem> {

    public CircleAdapter(Context context, int resource, ArrayList<CircleItem> circles, String type) {
        super(context, resource, circles);
    }

    public CircleItem getCircle(int position) {
        // A typed shortcut for getItem; a position outside the list fails the same way getItem
        // does.
        return getItem(position);
    }
}
