/*
 * Wraps LyBaseDao for ChatMessageModel rows, passing column names and values through as equality
 * filters joined by "and".
 */
package com.dalnovo.db.dao;

import com.dalnovo.db.op.LyBaseDao;
import com.dalnovo.model.ChatMessageModel;

import java.util.List;

/**
 * 聊天消息，数据库操作
 */
public class ChatMessageDao extends LyBaseDao<ChatMessageModel> {

    // 保存data
    public void saveChatMessage(ChatMessageModel msgModel) {
        base_insert(msgModel);
    }

    public List<ChatMessageModel> getChatMessages(String[] param, String[] condition) {
        return base_query(param, condition);
    }
    
    //删除单条消息
    public void delChatMessage(String param, String condition) {
        base_delete(param, condition);
    }
    //删除整个用户下面的消息
    public void delChatMessage(String[] filedNames, String[] values) {
        // Deletes only the rows where every named column equals the value at the same index.
        base_delete(filedNames, values);
    }

    //获取所有的消息
    public List<ChatMessageModel> getAllMessage() {
        // Empty arrays give no where clause, so every row is returned, highest id first.
        String[] param = new String[0];
        String[] condition = new String[0];
        return base_query(param, condition);
    }
    
    //获取带有data内容的message
    public List<ChatMessageModel> getChatMessages(String uid, String data) {
        // Matches column id against uid and column data against data; a row is returned only if
        // both are equal.
        String[] params = { "id", "data" };
        String[] conditions = { uid, data };
        return base_query(params, conditions);
    }
}
