/*
 * Shows a chat row with a system answer, its time and two buttons asking whether the answer
 * helped. refreshData binds the text and time, and it greys out both buttons and removes their
 * listeners when hasLight() is false, so the buttons respond only while it is true. A click is
 * passed to the ReplyOnclick set through setReplyOnclickListener, which must be set before any
 * click because onClick calls it directly.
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

public class SysReplyHolder extends BaseHolder<SysReplyModel> implements View.OnClickListener {

    /**
     * Kept from the last bind so that onClick can report the FAQ id of the answer shown in this
     * row.
     */
    private SysReplyModel data;
    private ReplyOnclick replyOnclick;
    private Context context;
    private TextView content;
    private Button sure_bt,nagetive_bt;
    private TextView time_tv,prompt_tv;
    private View eveluate_rl;

    public SysReplyHolder(int viewId, ViewGroup parent, int viewType) {
        super(viewId, parent, viewType);
        context = itemView.getContext();
        content = (TextView) itemView.findViewById(ResUtil.getId(context, "ilong_chat_reply_content"));
        sure_bt = (Button) itemView.findViewById(ResUtil.getId(context, "ilong_chat_reply_sure"));
        nagetive_bt = (Button) itemView.findViewById(ResUtil.getId(context, "ilong_chat_reply_negative"));
        time_tv = (TextView) itemView.findViewById(ResUtil.getId(context, "ilong_chat_reply_time"));
        prompt_tv = (TextView) itemView.findViewById(ResUtil.getId(context, "ilong_chat_reply_prompt"));
        eveluate_rl = itemView.findViewById(ResUtil.getId(context, "ilong_chat_reply_eveluate"));
    }

    @Override
    public void refreshData(SysReplyModel data, int position) {
        super.refreshData(data, position);
        this.data = data;
        content.setText(data.getContent());
        // Listeners are attached on every bind before the hasLight check, because a recycled
        // holder may have had them cleared by an earlier bind.
        sure_bt.setOnClickListener(this);
        nagetive_bt.setOnClickListener(this);
        time_tv.setText(Tool.getDayTime(data.getTime()));

        if (data.hasLight()) { //是否已经有点击事件
            //未点击
            int id = ResUtil.getColorId(context, "colorTextOrange");
            int color = context.getResources().getColor(id);
            nagetive_bt.setTextColor(color);
            sure_bt.setTextColor(color);
        } else {
            //已经点击
            int id = ResUtil.getColorId(context, "ilong_customer_gary");
            int color = context.getResources().getColor(id);
            sure_bt.setTextColor(color);
            nagetive_bt.setTextColor(color);
            sure_bt.setOnClickListener(null);
            nagetive_bt.setOnClickListener(null);
        }
    }

    public void setReplyOnclickListener(ReplyOnclick replyOnclick) {
        this.replyOnclick = replyOnclick;
    }

    @Override
    public void onClick(View view) {
        // Ids are compared with names resolved at click time, the same names used to find the
        // buttons in the constructor.
        final int viewId = view.getId();
        // 有帮助点击
        if (viewId == ResUtil.getId(context, "ilong_chat_reply_sure")) {
            // A helpful answer reports the FAQ id, while an unhelpful one reports "0".
            replyOnclick.replySolve(true, data.getFqaId());
        }
        // 无帮助点击
        else if (viewId == ResUtil.getId(context, "ilong_chat_reply_negative")) {
            replyOnclick.replySolve(false,"0");
        }
    }
}
