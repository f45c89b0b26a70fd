package com.dalnovo.adapter.holder;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalnovo.model.ChatMessageModel;
import com.dalnovo.model.em.MessageType;
import com.dalnovo.tool.ResUtil;

/**
 * 聊天列表item的注释文本
 */
public class NoteHolder extends BaseHolder<ChatMessageModel> {
    private TextView chat_note_text;
    private Context context;

    public NoteHolder(int viewId, ViewGroup parent, int viewType) {
        super(viewId, parent, viewType);
        context = itemView.getContext();
        chat_note_text = (TextView) itemView.findViewById(ResUtil
                .getId(itemView.getContext(), "chat_note_text"));

    }

    @Override
    public void refreshData(final ChatMessageModel data, int position) {
        super.refreshData(data, position);
        // A recycled row must not keep an earlier note's text: only text notes show theirs.
        chat_note_text.setText("");
        if (!data.type.equals(MessageType.TEXT)) {
            return;
        }
        // The "chat start" marker is not displayed.
        if (!data.getData().equals("chat start")) {
            chat_note_text.setText(data.getData());
        }
    }
}
