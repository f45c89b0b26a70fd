package com.dalnovo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dalnovo.model.TicketModle;

import java.util.List;

public class TicketListadapter extends BaseAdapter {
    public TicketListadapter(Context context, List<TicketModle> datas) {
    }
    public int getCount() { return 0; }
    public Object getItem(int position) { return null; }
    public long getItemId(int position) { return position; }
    public View getView(int position, View convertView, ViewGroup parent) { return null; }
}
