/*
 * Binds title/value maps into list rows built from custom_adapter_detail, reusing recycled rows
 * through a ViewHolder kept as the view tag. Row backgrounds alternate between two colours by
 * position. Each map's lines entry caps how many lines the AutofitTextView value may use.
 */
package com.belravio.simpackages;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import me.grantland.widget.AutofitTextView;

public class CustomAdapterDetail extends ArrayAdapter<HashMap<String, String>> {
    Util util;
    private Context context;
    private ArrayList<HashMap<String, String>> values;

    public CustomAdapterDetail(Context context, ArrayList<HashMap<String, String>> values) {
        super(context, R.layout.custom_adapter_detail, values);
        this.context = context;
        this.values = values;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        util = new Util();

        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.custom_adapter_detail, parent, false);

            holder = new ViewHolder();
            convertView.setTag(holder);

            holder.tvTitle = convertView.findViewById(R.id.tvTitle);
            holder.tvValue = convertView.findViewById(R.id.tvValue);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Both branches set a colour on every bind because a recycled row keeps the colour of its
        // previous position. Odd positions such as 1 and 3 get colorText; even ones such as 0 and
        // 2 get colorBGListItem.
        if (position % 2 == 1) {
            convertView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorText));

        } else {
            convertView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorBGListItem));
        }

        holder.tvTitle.setText(values.get(position).get("title"));
        holder.tvValue.setText(values.get(position).get("value"));
        // lines must hold a whole-number string, since Integer.valueOf throws
        // NumberFormatException on anything else, including a missing key.
        holder.tvValue.setMaxLines(Integer.valueOf(values.get(position).get("lines")));

        return convertView;
    }

    static class ViewHolder {
        TextView tvTitle;
        AutofitTextView tvValue;
    }
}
