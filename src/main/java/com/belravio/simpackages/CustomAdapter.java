/*
 * Binds each package map into a grid cell built from custom_adapter. Recycled cells are reused
 * through a ViewHolder stored as the view tag, so the findViewById lookups run only when a cell is
 * first inflated. The title, charges and volume keys fill the text views, and tvDetail is tinted
 * with Util.getPrimaryColor.
 */
package com.belravio.simpackages;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class CustomAdapter extends ArrayAdapter<HashMap<String, String>> {
    Util util;
    private Context context;
    /**
     * The same list the superclass was given, so the count the ArrayAdapter reports matches the
     * indexes read here.
     */
    private ArrayList<HashMap<String, String>> values;

    public CustomAdapter(Context context, ArrayList<HashMap<String, String>> values) {
        super(context, R.layout.custom_adapter, values);
        this.context = context;
        this.values = values;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        util = new Util();

        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.custom_adapter, parent, false);

            holder = new ViewHolder();
            convertView.setTag(holder);

            holder.tvTitle = convertView.findViewById(R.id.tvTitle);
            holder.tvCharges = convertView.findViewById(R.id.tvCharges);
            holder.tvVolume = convertView.findViewById(R.id.tvVolume);
            holder.tvDetail = convertView.findViewById(R.id.tvDetail);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tvTitle.setText(values.get(position).get("title"));
        holder.tvCharges.setText(values.get(position).get("charges"));
        holder.tvVolume.setText(values.get(position).get("volume"));
        holder.tvDetail.setBackgroundColor(util.getPrimaryColor(context));

        return convertView;
    }

    /**
     * Holds the looked-up views of one cell, so a recycled convertView skips the findViewById
     * calls.
     */
    static class ViewHolder {
        TextView tvTitle;
        TextView tvCharges;
        TextView tvVolume;
        TextView tvDetail;
    }
}
