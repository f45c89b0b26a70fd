/*
 * Shows a chat row for a reply that has no matching answer, with a single button offering a
 * transfer to human service. refreshData binds the text and time, and it greys the button and
 * removes its listener when hasLight() is false. It also chooses the button label from isNoFaqs()
 * and hides the content view when the text is empty. Any click reports replySolve(false, "0") to
 * the listener set through setReplyOnclickListener, which must be set before a click arrives.
 */
package com.dalnovo.adapter.holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dalnovo.inf.ReplyOnclick;
import com.dalnovo.model.SysReplyModel;
import com.dalnovo.tool.ResUtil;
import com.dalnovo.tool.Tool;

/**
 * 无匹配答案样式  如 ：  aaaa ， *(无匹配答案， 转人工客服，确定，否定)
 */
public class SysReplyNoSearchResultHolder extends BaseHolder<SysReplyModel> implements View.OnClickListener {

    private ReplyOnclick replyOnclick;
    private Context context;
    private TextView content;
    private Button nagetive_bt;
    private TextView time_tv;
    private View eveluate_rl;

    public SysReplyNoSearchResultHolder(int viewId, ViewGroup parent, int viewType) {
        super(viewId, parent, viewType);
        context = itemView.getContext();
        content = (TextView) itemView.findViewById(ResUtil.getId(context, "ilong_chat_reply_content"));
        nagetive_bt = (Button) itemView.findViewById(ResUtil.getId(context, "ilong_chat_reply_negative"));
        time_tv = (TextView) itemView.findViewById(ResUtil.getId(context, "ilong_chat_reply_time"));
        eveluate_rl = itemView.findViewById(ResUtil.getId(context, "ilong_chat_reply_eveluate"));
    }

    @Override
    public void refreshData(SysReplyModel data, int position) {
        super.refreshData(data, position);
        content.setText(data.getContent());
        // The listener is attached on every bind and removed below when hasLight() is false, so a
        // recycled holder starts from a live button.
        nagetive_bt.setOnClickListener(this);
        time_tv.setText(Tool.getDayTime(data.getTime()));

        if (data.hasLight()) { //是否已经有点击事件
            //未点击
            int id = ResUtil.getColorId(context, "colorTextOrange");
            int color = context.getResources().getColor(id);
            nagetive_bt.setTextColor(color);
        } else {
            //已经点击
            int id = ResUtil.getColorId(context, "ilong_customer_gary");
            int color = context.getResources().getColor(id);
            nagetive_bt.setTextColor(color);
            nagetive_bt.setOnClickListener(null);
        }

        // The label is set on every bind, because a recycled holder may still show the other text.
        if (data.isNoFaqs()) {
            //修改摁钮文字
            nagetive_bt.setText(ResUtil.getStringId(context, "im_nofaqstohumanCustomer"));
        } else {
            nagetive_bt.setText(ResUtil.getStringId(context, "im_tohumanCustomer"));
        }

        // 如果返回的content为空则不显示这个TextView
        if (data.getContent().isEmpty()) {
            content.setVisibility(View.GONE);
        } else {
            content.setVisibility(View.VISIBLE);
        }
    }

    public void setReplyOnclickListener(ReplyOnclick replyOnclick) {
        this.replyOnclick = replyOnclick;
    }

    /**
     * The clicked view is not checked, because only the button has this listener, so every click
     * reports "not helpful" with id "0".
     */
    @Override
    public void onClick(View view) {

        // 无帮助点击
        replyOnclick.replySolve(false, "0");

    }
}
