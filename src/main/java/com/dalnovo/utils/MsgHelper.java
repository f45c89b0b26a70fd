/*
 * Lazily created singleton that holds a static unread-message count. It pushes that count to every
 * registered MsgReceiverListener, stored under its getKey value, and then to the unread listener
 * that CSSDK holds.
 */
package com.dalnovo.utils;

import com.dalnovo.CSSDK;
import com.dalnovo.inf.MsgReceiverListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Description: 客户端消息数量的监控者类
 */
public class MsgHelper {
    /**
     * Static and public, so any code may change it; listeners only see a new value when
     * notifyFragment runs.
     */
    public static int msgNumb = 0;

    private static MsgHelper instance = null;

    public static MsgHelper getInstance() {
        if (instance == null) {
            instance = new MsgHelper();
        }
        return instance;
    }

    public Map<String, MsgReceiverListener> listenerMap = new HashMap<String, MsgReceiverListener>();

    public MsgHelper() {
    }

    // 通知MsgFragment更新红点
    public void notifyFragment() {
        try {
            Set<String> set = listenerMap.keySet();
            Iterator<String> i = set.iterator();
            while (i.hasNext()) {
                String key = i.next();
                MsgReceiverListener mListener = listenerMap.get(key);
                mListener.onMsgReceived(msgNumb);
            }
            // Reached only if no listener threw; the SDK listener gets the same count the
            // registered listeners got.
            CSSDK.getInstance().getUnReadMsgListener().updateMsgNum(msgNumb);
        } catch (Exception e) {
        }

    }

    public void clearMsgNumb() {
        // Resets the count without notifying anyone, so views keep the old number until the next
        // notifyFragment.
        msgNumb = 0;
    }

    /**
     * 监听器注册
     *
     * @param mListener MsgReceiverListener
     */
    public void addMsgReceiver(MsgReceiverListener mListener) {
        if (mListener != null) {
            String key = mListener.getKey();
            listenerMap.remove(key);
            listenerMap.put(key, mListener);// 观察者列表中add观察者
        }
    }
}
