/*
 * Binds one row that holds a list of frequently asked questions. Each refreshData builds a fresh
 * LinearLayoutManager and FqaListAdapter from the model's entries and flags, then sets the time
 * and the title. The adapter receives the item click handler given to the constructor and the
 * reply handler stored by setReplyOnclickListener.
 */
package com.dalnovo.adapter.holder;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalnovo.adapter.FqaListAdapter;
import com.dalnovo.inf.FqaItemOnclick;
import com.dalnovo.inf.ReplyOnclick;
import com.dalnovo.model.FqaModel;
import com.dalnovo.tool.ResUtil;
import com.dalnovo.tool.Tool;

/**
 * 聊天列表item显示常用问答列表
 */
public class FqaHolder extends BaseHolder<FqaModel> {
    private TextView title;
    private RecyclerView fqaList;
    private Context context;
    private TextView time_tv;
    private FqaModel data;
    private View mainView;
    private FqaListAdapter fqaListAdapter;
    private FqaItemOnclick fqaItemOnclick;
    private ReplyOnclick replyOnclick;

    public FqaHolder(int viewId, ViewGroup parent, int viewType, FqaItemOnclick fqaItemOnclick) {
        super(viewId, parent, viewType);
        this.fqaItemOnclick = fqaItemOnclick;
        context = itemView.getContext();
        time_tv = (TextView) itemView.findViewById(ResUtil.getId(context,
                "ilong_chat_fqa_time"));
        fqaList = (RecyclerView) itemView.findViewById(ResUtil.getId(context, "ilong_chat_fqa_list"));
        title = (TextView) itemView.findViewById(ResUtil.getId(context, "ilong_chat_faq_title"));
    }

    @Override
    public void refreshData(FqaModel data, int position) {
        this.data = data;
        fqaList.setLayoutManager(new LinearLayoutManager(context));
        // The reply listener is read here, so setReplyOnclickListener must be called before
        // refreshData; a later call reaches the list only on the next bind.
        fqaListAdapter = new FqaListAdapter(data.getFqaDatas(), context, data.hasLight(), data.isNoFaqs(), fqaItemOnclick, replyOnclick);
        fqaList.setAdapter(fqaListAdapter);
        time_tv.setText(Tool.getDayTime(data.getTime()));
        title.setText(data.getTitle());
    }

    public void setReplyOnclickListener(ReplyOnclick listener) {
        this.replyOnclick = listener;
    }
}
