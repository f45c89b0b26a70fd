package com.dalnovo.adapter.holder;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalnovo.model.ChatMessageModel;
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
        // Only text notes are bound; other types keep whatever text the holder last had.
        if (!data.type.equals("text")) {
            return;
        }
        // The "chat start" marker is not displayed; the previous text stays in place.
        if (!data.getData().equals("chat start")) {
            chat_note_text.setText(data.getData());
        }
    }
}
