/*
 * Lazily created singleton that passes chat events on to registered ChatReceiverListener objects.
 * Listeners are kept in a HashMap under their getKey value, so a second listener with the same key
 * replaces the first. Notifications reach listeners in map order, not in the order they were
 * registered. Each notify method walks every entry and swallows any exception.
 */
package com.dalnovo.utils;

import com.dalnovo.inf.ChatReceiverListener;
import com.dalnovo.model.ChatMessageModel;
import com.dalnovo.model.StatuModel;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Description: 聊天消息的监控者类
 */
public class ChatHelper {


    private static ChatHelper instance = null;

    /**
     * Not synchronized; the null check assumes all calls come from one thread.
     */
    public static ChatHelper getInstance() {
        if (instance == null) {
            instance = new ChatHelper();
        }
        return instance;
    }

    /**
     * The map is public, so outside code can add or remove listeners directly; this class has no
     * removal method.
     */
    public Map<String, ChatReceiverListener> listenerMap = new HashMap<String, ChatReceiverListener>();

    public ChatHelper() {
    }

    // 通知所有监听者收到新消息
    public void notifyHandlerMessage(ChatMessageModel messageModel) {
        // An exception from any listener ends the loop, so listeners after it miss this message,
        // and nothing is logged.
        try {
            Set<String> set = listenerMap.keySet();
            Iterator<String> i = set.iterator();
            while (i.hasNext()) {
                String key = i.next();
                ChatReceiverListener mListener = listenerMap.get(key);
                mListener.pushHandlerMessage(messageModel);
            }
        } catch (Exception e) {
        }
    }

    // 通知所有监听者聊天状态变化
    public void notifyChatStatus(boolean showFqa, boolean getHistory, StatuModel statuModel) {
        try {
            Set<String> set = listenerMap.keySet();
            Iterator<String> i = set.iterator();
            while (i.hasNext()) {
                String key = i.next();
                ChatReceiverListener mListener = listenerMap.get(key);
                mListener.pushChatStatus(showFqa, getHistory, statuModel);
            }
        } catch (Exception e) {
        }
    }

    // 通知所有监听者刷新历史记录
    public void notifyRefreshHistory() {
        try {
            Set<String> set = listenerMap.keySet();
            Iterator<String> i = set.iterator();
            while (i.hasNext()) {
                String key = i.next();
                ChatReceiverListener mListener = listenerMap.get(key);
                mListener.refreshHistory();
            }
        } catch (Exception e) {
        }
    }

    /**
     * 监听器注册
     *
     * @param mListener ChatReceiverListener
     */
    public void addChatReceiver(ChatReceiverListener mListener) {
        if (mListener != null) {
            String key = mListener.getKey();
            // The remove step makes the replacement explicit; put alone would also overwrite the
            // entry under that key.
            listenerMap.remove(key);
            listenerMap.put(key, mListener);// 观察者列表中add观察者
        }
    }
}
