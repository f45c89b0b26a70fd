/*
 * Backs a list view of question classes or questions, with one reused row view per item showing
 * that item's quest_id_text.
 */
package com.dalnovo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalnovo.model.TicketModle;
import com.dalnovo.tool.ResUtil;

import java.util.List;

/**
 * One row per question class or question, showing its quest_id_text.
 */
public class TicketListadapter extends BaseAdapter {
    private Context context;
    private List<TicketModle> datas;

    public TicketListadapter(Context context, List<TicketModle> datas) {
        this.context = context;
        this.datas = datas;
    }

    /**
     * A null list counts as empty, but getItem and getView still expect a non-null list.
     */
    public int getCount() { return datas == null ? 0 : datas.size(); }
    public Object getItem(int position) { return datas.get(position); }
    public long getItemId(int position) { return position; }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when no recycled row is offered; otherwise the old row is refilled.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(ResUtil.getLayoutId(context, "ilong_ticket_item_class"), parent, false);
        }
        ((TextView) convertView.findViewById(ResUtil.getId(context, "ilong_ticket_tv_class")))
                .setText(datas.get(position).getQuest_id_text());
        return convertView;
    }
}
