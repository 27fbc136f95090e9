/*
 * Puts a list of MemberItem objects in a stock ArrayAdapter and adds only a typed accessor for
 * reading them back.
 */
package com.cytalio.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.allmodulelib.model.MemberItem;

import java.util.ArrayList;

/**
 * Member suggestions for an AutoCompleteTextView, filtered by the typed start of a name.
 */
public class MemberSuggestionAdapter extends ArrayAdapter<MemberItem> {

    public MemberSuggestionAdapter(Context context, int resource, ArrayList<MemberItem> members) {
        super(context, resource, members);
    }

    /**
     * The member at a position of the current suggestions.
     */
    public MemberItem getMember(int position) {
        // Positions count over the items currently left by filtering, so the same position can
        // give a different member after the typed text changes.
        return getItem(position);
    }
}
