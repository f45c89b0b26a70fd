/*
 * Maps each message's MessageFromType ordinal to a view type, creates the holder and layout for
 * that type along with the listeners it needs, and binds each row through the holder's
 * refreshData. The message list is shared by reference with the caller.
 */
package com.dalnovo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.dalnovo.adapter.holder.BaseHolder;
import com.dalnovo.adapter.holder.ChatHolder;
import com.dalnovo.adapter.holder.FqaHolder;
import com.dalnovo.adapter.holder.FqaRequestHolder;
import com.dalnovo.adapter.holder.NoteHolder;
import com.dalnovo.adapter.holder.SysReplyHolder;
import com.dalnovo.adapter.holder.SysReplyNoSearchResultHolder;
import com.dalnovo.inf.ChatItemChildOnclickListener;
import com.dalnovo.inf.FqaItemOnclick;
import com.dalnovo.inf.ReplyOnclick;
import com.dalnovo.model.MessageModel;
import com.dalnovo.model.em.MessageFromType;
import com.dalnovo.tool.ResUtil;

import java.util.List;

/**
 * Rows of the chat, one view type per MessageFromType (its ordinal).
 */
public class ChatAdapter extends RecyclerView.Adapter<BaseHolder> {

    private Context context;
    /**
     * Kept by reference, so the caller's changes appear only after it calls a notify method.
     */
    private List<MessageModel> datas;
    private ChatItemChildOnclickListener childOnclickListener;
    private FqaItemOnclick fqaItemOnclick;
    private ReplyOnclick replyOnclick;

    public ChatAdapter(Context context, List<MessageModel> datas, ChatItemChildOnclickListener childOnclickListener,
                       FqaItemOnclick fqaItemOnclick, ReplyOnclick replyOnclick) {
        this.context = context;
        this.datas = datas;
        this.childOnclickListener = childOnclickListener;
        this.fqaItemOnclick = fqaItemOnclick;
        this.replyOnclick = replyOnclick;
    }

    @Override
    public int getItemViewType(int position) {
        // The ordinal is the view type, and onCreateViewHolder turns it back into the enum with
        // values()[viewType].
        return datas.get(position).getMessageType().ordinal();
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (MessageFromType.values()[viewType]) {
            case MYSELF:
            case SERVICE:
                // MYSELF uses the right-aligned layout and SERVICE the left-aligned one; both get
                // the child click listener.
                ChatHolder chatHolder = new ChatHolder(context, ResUtil.getLayoutId(context,
                        viewType == MessageFromType.MYSELF.ordinal() ? "ilong_chat_item_right" : "ilong_chat_item_left"),
                        parent, viewType);
                chatHolder.setItemChildOnclickListener(childOnclickListener);
                return chatHolder;
            case FQA:
                // An FQA row gets both the question click handler and the reply handler, which
                // serves its human-agent line.
                FqaHolder fqaHolder = new FqaHolder(ResUtil.getLayoutId(context, "ilong_chat_item_fqa"), parent, viewType, fqaItemOnclick);
                fqaHolder.setReplyOnclickListener(replyOnclick);
                return fqaHolder;
            case REQUEST:
                return new FqaRequestHolder(ResUtil.getLayoutId(context, "ilong_chat_item_request"), parent, viewType);
            case FQA_REPLY:
                SysReplyHolder replyHolder = new SysReplyHolder(ResUtil.getLayoutId(context, "ilong_chat_item_reply"), parent, viewType);
                replyHolder.setReplyOnclickListener(replyOnclick);
                return replyHolder;
            case FQA_REPLY_NORESULT:
                SysReplyNoSearchResultHolder noResultHolder = new SysReplyNoSearchResultHolder(
                        ResUtil.getLayoutId(context, "ilong_chat_item_noresult"), parent, viewType);
                noResultHolder.setReplyOnclickListener(replyOnclick);
                return noResultHolder;
            // Every type not named above, including any enum constant added later, is shown as a
            // note row.
            default:
                return new NoteHolder(ResUtil.getLayoutId(context, "ilong_chat_item_note"), parent, viewType);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(BaseHolder holder, int position) {
        // Each holder fills itself from the message and its position.
        holder.refreshData(datas.get(position), position);
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }
}
