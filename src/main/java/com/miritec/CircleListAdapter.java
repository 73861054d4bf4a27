/*
 * Backs a list view with a Circles collection, one simple_list_item_1 row per circle showing its
 * name; a row's id is its position.
 */
package com.miritec;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.miritec.android.models.gson.Circle;
import com.miritec.android.models.gson.Circles;

/**
 * The user's circles by name, one row each.
 */
public class CircleListAdapter extends BaseAdapter {

    private final Context context;
    private final Circles circles;

    public CircleListAdapter(Context context, Circles circles) {
        this.context = context;
        this.circles = circles;
    }

    @Override
    public int getCount() {
        // A null collection shows as an empty list, so the list never asks getItem or getView for
        // its rows.
        return circles == null ? 0 : circles.size();
    }

    @Override
    public Circle getItem(int position) {
        return circles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused and only its text is replaced; a new row is inflated unattached
        // so the list can lay it out.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        ((TextView) view.findViewById(android.R.id.text1)).setText(getItem(position).getName());
        return view;
    }
}
