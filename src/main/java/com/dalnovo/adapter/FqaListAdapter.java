/*
 * Lists one row per question plus a trailing line that asks for a human agent. The light flag
 * decides the colors and whether taps go to fqaItemOnclick for questions or to replyOnclick for
 * the trailing line.
 */
package com.dalnovo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalnovo.inf.FqaItemOnclick;
import com.dalnovo.inf.ReplyOnclick;
import com.dalnovo.model.StatuModel;
import com.dalnovo.tool.ResUtil;

import java.util.ArrayList;

/**
 * The questions of one FAQ row, then a last line that asks for a human agent. Once the row is
 * answered (light false) every line is grey and no longer reacts.
 */
public class FqaListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<StatuModel.Fqa> datas;
    private Context context;
    private boolean light;
    private boolean isNoFaqs;
    private FqaItemOnclick fqaItemOnclick;
    private ReplyOnclick replyOnclick;

    public FqaListAdapter(ArrayList<StatuModel.Fqa> datas, Context context, boolean light, boolean isNoFaqs, FqaItemOnclick fqaItemOnclick, ReplyOnclick replyOnclick) {
        this.datas = datas;
        this.context = context;
        this.light = light;
        this.isNoFaqs = isNoFaqs;
        this.fqaItemOnclick = fqaItemOnclick;
        this.replyOnclick = replyOnclick;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(ResUtil.getLayoutId(context, "ilong_chat_fqa_item"), parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        TextView title = (TextView) holder.itemView.findViewById(ResUtil.getId(context, "ilong_chat_fqa_item_title"));
        // With 3 questions, positions 0 to 2 show titles and position 3 is the human-agent line.
        if (position < datas.size()) {
            title.setText(datas.get(position).getTitle());
        } else {
            // Uses a different text when the row had no FAQs to offer.
            title.setText(ResUtil.getStringId(context, isNoFaqs ? "im_nofaqstohumanCustomer" : "im_tohumanCustomer"));
        }
        // When lit, questions use the link color and the trailing line orange; when not lit, every
        // line is grey.
        title.setTextColor(context.getResources().getColor(ResUtil.getColorId(context,
                light ? (position < datas.size() ? "ilong_chat_fqa_link" : "colorTextOrange") : "ilong_customer_gary")));
        if (!light) {
            // Clears the listener a recycled view may still carry from an earlier, lit binding.
            title.setOnClickListener(null);
            return;
        }
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position < datas.size()) {
                    fqaItemOnclick.fqaOnclick(datas.get(position), position);
                } else {
                    // The trailing line calls replySolve with false and "0".
                    replyOnclick.replySolve(false, "0");
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // There is always one extra row, so an empty list still shows the human-agent line.
        return datas.size() + 1;
    }
}
