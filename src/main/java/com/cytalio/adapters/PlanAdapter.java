/*
 * Renders each PlanDetail into a row layout chosen by the caller, filling an amount view and a
 * description view by their ids.
 */
package com.cytalio.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.allmodulelib.data.PlanDetail;
import com.cytalio.R;

import java.util.ArrayList;

/**
 * One row a plan: its amount and its description.
 */
public class PlanAdapter extends ArrayAdapter<PlanDetail> {

    /**
     * Kept so that getView can inflate the same layout the constructor was given.
     */
    private final int resource;

    public PlanAdapter(Context context, int resource, ArrayList<PlanDetail> plans) {
        super(context, resource, plans);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when the list offers one. The layout must contain planAmount and
        // planDescription, or setting their text fails.
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        // The amount is shown after a "Rs. " prefix, so a plan amount of 299 reads "Rs. 299".
        PlanDetail plan = getItem(position);
        ((TextView) row.findViewById(R.id.planAmount)).setText("Rs. " + plan.getAmount());
        ((TextView) row.findViewById(R.id.planDescription)).setText(plan.getDescription());
        return row;
    }
}
