/*
 * Lists feedback reasons by name and keeps the ids the user toggles on in a list kept apart from
 * the data, so the selection survives rebinding and setDatas.
 */
package com.dalnovo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalnovo.model.ReqFeedbackModel;
import com.dalnovo.tool.ResUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The reasons a one-star evaluation can give; a tap toggles a reason, and a toggled reason looks
 * selected.
 */
public class EvaluateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ArrayList<ReqFeedbackModel.DataBean.Feedback> datas;
    /**
     * Holds ids rather than positions, so a selection stays correct when the data list changes.
     */
    private List<String> selected = new ArrayList<>();

    public EvaluateAdapter(Context context, ArrayList<ReqFeedbackModel.DataBean.Feedback> datas) {
        this.context = context;
        this.datas = datas;
    }

    /**
     * Does not notify the adapter; the caller must refresh the list afterward.
     */
    public void setDatas(ArrayList<ReqFeedbackModel.DataBean.Feedback> datas) {
        this.datas = datas;
    }

    /**
     * Ids of the reasons the user toggled on, in the order chosen.
     */
    public List<String> getSeletedFeed() {
        // Returns the live list, so later taps also change what the caller holds.
        return selected;
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(ResUtil.getLayoutId(context, "ilong_myq_item_evaluate"), parent, false);
        return new RecyclerView.ViewHolder(v) {
        };
    }

    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final String id = datas.get(position).getId();
        TextView tv = (TextView) holder.itemView.findViewById(ResUtil.getId(context, "ilong_myq_reason"));
        tv.setText(datas.get(position).getName());
        // A recycled row takes its selected state from the id list, not from the view's earlier
        // state.
        tv.setSelected(selected.contains(id));
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // remove returns false when the id is absent, and then it is added: the first tap
                // on id "3" adds it and the second removes it.
                if (!selected.remove(id)) {
                    selected.add(id);
                }
                v.setSelected(selected.contains(id));
            }
        });
    }

    public int getItemCount() {
        return datas.size();
    }
}
