/*
 * Binds a row that shows a FAQ request's content text and its time, formatted by Tool.getDayTime;
 * the views are looked up once in the constructor.
 */
package com.dalnovo.adapter.holder;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalnovo.model.FqaRequestModel;
import com.dalnovo.tool.ResUtil;
import com.dalnovo.tool.Tool;

/**
 * 聊天列表item显示常用问答问题
 */
public class FqaRequestHolder extends BaseHolder<FqaRequestModel> {
    private TextView content_tv;
    private Context context;
    private TextView time_tv;

    public FqaRequestHolder(int viewId, ViewGroup parent, int viewType) {
        super(viewId, parent, viewType);
        context = itemView.getContext();
        content_tv = (TextView) itemView.findViewById(ResUtil.getId(context,"ilong_chat_request_context"));
        time_tv = (TextView) itemView.findViewById(ResUtil.getId(context,
                "ilong_chat_request_time"));
    }

    @Override
    public void refreshData(FqaRequestModel data, int position) {
         // Both views are overwritten on every bind, so a recycled row keeps nothing from its
         // previous item.
         content_tv.setText(data.getContent());
        time_tv.setText(Tool.getDayTime(data.getTime()));
    }
}
