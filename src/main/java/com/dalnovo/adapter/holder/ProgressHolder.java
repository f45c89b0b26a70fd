/*
 * Looks up and holds the views of one progress-timeline row, namely the titles, the user and reply
 * texts, their three time labels, the connecting lines and the gray dot container. The fields are
 * public so the adapter can fill them directly. Each view is found by a resource name resolved
 * through ResUtil, so these names must match ids in the inflated layout.
 */
package com.dalnovo.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnovo.tool.ResUtil;

public class ProgressHolder extends RecyclerView.ViewHolder {

    public TextView theme;
    public View lineMain, lineReply;  // 中线和回复线
    public TextView title, textUser, textReply, timeMain, timeUser, timeReply;
    public LinearLayout lineDotGray;

    public ProgressHolder(View view) {
        super(view);
        theme = (TextView) view.findViewById(ResUtil.getId(view.getContext(), "title"));
        lineMain = view.findViewById(ResUtil.getId(view.getContext(), "iong_progress_main"));
        lineReply = view.findViewById(ResUtil.getId(view.getContext(), "ilong_line_reply"));
        title = (TextView) view.findViewById(ResUtil.getId(view.getContext(), "question_title"));
        textUser = (TextView) view.findViewById(ResUtil.getId(view.getContext(), "qusetion_success"));
        textReply = (TextView) view.findViewById(ResUtil.getId(view.getContext(), "qusetion_reply"));
        timeMain = (TextView) view.findViewById(ResUtil.getId(view.getContext(), "qusetion_tm1"));
        timeUser = (TextView) view.findViewById(ResUtil.getId(view.getContext(), "qusetion_tm2"));
        timeReply = (TextView) view.findViewById(ResUtil.getId(view.getContext(), "qusetion_tm3"));
        lineDotGray = (LinearLayout) view.findViewById(ResUtil.getId(view.getContext(), "ilong_line_dot_gray"));
    }
}
