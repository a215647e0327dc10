/*
 * Backs a list view with the given play addresses, reusing row views and filling in a title line
 * and an address line for each entry.
 */
package com.dorletec.watermarkdownload;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The play list of VipFragment: one row per title and address.
 */
public class MyAdapter2 extends BaseAdapter {

    private final List<DateInfo> infos;

    public MyAdapter2(List<DateInfo> infos) {
        this.infos = infos;
    }

    @Override
    public int getCount() {
        return infos.size();
    }

    @Override
    public Object getItem(int position) {
        return infos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever entries are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when no recycled view is offered. Both text views of a recycled
        // row are overwritten, so nothing from its earlier entry remains.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_date_info, parent, false);
        }
        DateInfo info = infos.get(position);
        ((TextView) convertView.findViewById(R.id.tv_info_title)).setText(info.getTitle());
        ((TextView) convertView.findViewById(R.id.tv_info_url)).setText(info.getUrl());
        return convertView;
    }
}
