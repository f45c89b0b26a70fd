/*
 * Owns one autobahn WebSocket connection to the chat server, whose address comes from CSSDK.
 * Callers build it with an Activity, then call connectService with their handler to open the
 * socket. sendMessage fills one reused ChatMessageModel, serializes it to JSON and sends it as
 * text, and disConnect closes the socket. The Activity is only used to show a toast when a send
 * finds no open connection.
 */
package com.dalnovo.tool;

import android.app.Activity;

import com.dalnovo.CSSDK;
import com.dalnovo.model.ChatMessageModel;
import com.dalnovo.utils.Logd;

import de.tavendo.autobahn.WebSocketConnection;
import de.tavendo.autobahn.WebSocketConnectionHandler;
import de.tavendo.autobahn.WebSocketException;
import de.tavendo.autobahn.WebSocketOptions;

import java.net.URI;
import java.net.URISyntaxException;

public class SocketConnect{

    /**
     * Nothing in this class ever sets this flag, so any code that reads it must keep it up to date
     * itself.
     */
    public boolean isConnection = false; //是否已连接

    private String TAG; //LOG标志

    /**
     * @Fields CONNECT_TIME_OUT : 定义时间
     */
    private final int CONNECT_TIME_OUT = 6000;

    private final int RECEIVE_TIME_OUT = 6000;

    private WebSocketConnection mConnection; // 管理长连接

    private WebSocketOptions option;

    Activity activity; // 用于提示network_anomaly

    public ChatMessageModel messageModel;

    public WebSocketConnectionHandler handler = new WebSocketConnectionHandler();

    /**
     * 建立长连链接的时候必须传入Activity
     * @param activity
     */
    public SocketConnect(Activity activity){
        this.activity = activity;
        TAG = getClass().getSimpleName();
        mConnection = new WebSocketConnection();
        messageModel = new ChatMessageModel();

        option = new WebSocketOptions();
        option.setSocketConnectTimeout(CONNECT_TIME_OUT); //设置长连接超时时间
        option.setSocketReceiveTimeout(RECEIVE_TIME_OUT);
        // The reconnect interval of 3000 and the two 6000 timeouts are passed to connect, so
        // changing them only affects later connectService calls.
        option.setReconnectInterval(3000);
    }

    public WebSocketConnection getConn() {
        return mConnection;
    }


    /**
     * @Description 建立长连链接
     * @return
     */
    public boolean connectService(WebSocketConnectionHandler mhandler) {
        // The passed handler replaces the default one and receives this connection's socket
        // events.
        handler = mhandler;
        URI mServerURI = null;
        boolean flag = false;
        try {
            mServerURI = new URI(CSSDK.getInstance().getImUrl());
            mConnection.connect(mServerURI, handler,option);
            // True only means connect was started without throwing; the socket may still be
            // opening, so sendMessage checks isConnected itself.
            flag = true;
        }  catch (WebSocketException e) {
            Logd.e(TAG, "连接异常："+e.toString());
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return flag;
    }

    public boolean sendMessage(String text, String type, int id){
        boolean flag = false;
        Logd.i(TAG, "发送消息");
        Logd.i(TAG, mConnection + ":" + mConnection.isConnected());

        if (mConnection != null && mConnection.isConnected()){
            // The same model object is overwritten on every send, so after the call its fields
            // hold the last message sent.
            messageModel.setData(text);
            messageModel.setType(type);
            messageModel.setId(id + "");
            messageModel.setTime(Tool.getTime());
            messageModel.setSendStatu(null);
            Logd.e(TAG,"发送消息："+Json.ObjToString(messageModel));
            try {
                mConnection.sendTextMessage(Json.ObjToString(messageModel));
                flag = true;
            }catch (Exception e){
                e.printStackTrace();
            }
        }else{
            Logd.e(TAG,"请先连接");
            Tool.showToast(activity, ResUtil.getStringId(activity, "network_anomaly"));
        }

        return flag;
    }

    public void disConnect(){
        mConnection.disconnect();
    }

}
