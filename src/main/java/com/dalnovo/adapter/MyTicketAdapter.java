/*
 * Shows ticket JSON objects, each with its title, a state icon and text chosen by the status
 * number, the create time, and the latest reply with its time. Tapping a row asks the fragment to
 * open that ticket's progress by its id.
 */
package com.dalnovo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalnovo.adapter.holder.QuestionViewHolder;
import com.dalnovo.fragment.MyTicketFragment;
import com.dalnovo.tool.ResUtil;
import com.dalnovo.tool.Tool;

/**
 * The player's tickets (items of /Ticket/lists): title, state icon and name, submit time, and the
 * latest reply with its time. A row opens the ticket's progress.
 */
public class MyTicketAdapter extends RecyclerView.Adapter<QuestionViewHolder> {
    private Context context;
    private MyTicketFragment fragment;
    /**
     * Starts empty so the adapter can show zero rows before setDatas is called.
     */
    private JSONArray datas = new JSONArray();

    public MyTicketAdapter(Context context, MyTicketFragment fragment) {
        this.context = context;
        this.fragment = fragment;
    }

    public void setDatas(JSONArray datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    /**
     * A time in seconds as the server sends it, shown as a date; "" stays "".
     */
    public static String time(String seconds) {
        // Seconds are turned into milliseconds for Tool.getDayTime: "120" becomes 120000. A string
        // that is not a number throws NumberFormatException.
        return Tool.isEmpty(seconds) ? "" : Tool.getDayTime(Long.parseLong(seconds) * 1000);
    }

    @Override
    public QuestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new QuestionViewHolder(LayoutInflater.from(context).inflate(
                ResUtil.getLayoutId(context, "ilong_myq_item_ticket"), parent, false));
    }

    @Override
    public void onBindViewHolder(QuestionViewHolder holder, int position) {
        final JSONObject ticket = datas.getJSONObject(position);
        int status = ticket.getIntValue("status");
        holder.title.setText(ticket.getString("title"));
        // The status picks both a drawable and a string named ilong_myq_state_<status>, so each
        // status needs both resources; a missing status reads as 0.
        holder.iv.setImageResource(ResUtil.getDrawableId(context, "ilong_myq_state_" + status));
        holder.success.setText(ResUtil.getStringId(context, "ilong_myq_state_" + status));
        holder.time1.setText(time(ticket.getString("create_time")));
        // An empty reply shows the waiting-for-reply text instead.
        if (Tool.isEmpty(ticket.getString("reply"))) {
            holder.reply.setText(ResUtil.getStringId(context, "ilong_myq_wait_reply"));
        } else {
            holder.reply.setText(ticket.getString("reply"));
        }
        holder.time3.setText(time(ticket.getString("reply_time")));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ticket captured at bind time supplies the id, so each row opens its own
                // ticket.
                fragment.openProgress(ticket.getString("id"));
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }
}
