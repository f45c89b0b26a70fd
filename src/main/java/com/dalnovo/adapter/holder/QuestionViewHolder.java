/*
 * Binds a question row's title, icon, three time labels and its success and reply texts into
 * public fields for the adapter to fill. Ids are resolved by name through ResUtil with the row's
 * context, which is kept only for these lookups in the constructor.
 */
package com.dalnovo.adapter.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnovo.tool.ResUtil;

public class QuestionViewHolder extends RecyclerView.ViewHolder {
    private Context context;
    public TextView title,time1,time2,time3,success,reply;
    public ImageView iv;
    public QuestionViewHolder(View view) {
        super(view);
        context = view.getContext();
        title = (TextView) view.findViewById(ResUtil.getId(context, "question_title"));
        iv = (ImageView) view.findViewById(ResUtil.getId(context, "question_iv"));
        time1 = (TextView) view.findViewById(ResUtil.getId(context, "qusetion_tm1"));
        time2 = (TextView) view.findViewById(ResUtil.getId(context, "qusetion_tm2"));
        time3 = (TextView) view.findViewById(ResUtil.getId(context, "qusetion_tm3"));
        success = (TextView) view.findViewById(ResUtil.getId(context, "qusetion_success"));
        reply = (TextView) view.findViewById(ResUtil.getId(context, "qusetion_reply"));
    }

}
