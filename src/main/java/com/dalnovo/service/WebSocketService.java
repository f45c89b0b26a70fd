/*
 * Android service that keeps one chat WebSocket open, driven by intent actions sent through the
 * static action helpers. A start asks the HTTP status endpoint for the user's state. In the
 * waiting, chatting or closing states it opens the shared SocketConnect, binds with the SDK token,
 * and routes each text frame through handlerMessage to ChatHelper and MsgHelper. The connection
 * and context are static, and the connectivity listener lives on a singleton, so static callers
 * such as sendMessage share them. Reconnects go through a fresh status fetch, either when the
 * network returns or when the socket closes while the device is online.
 */
package com.dalnovo.service;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.dalnovo.CSSDK;
import com.dalnovo.config.Configure;
import com.dalnovo.config.Constant;
import com.dalnovo.inf.JsonReqHandler;
import com.dalnovo.inf.QACallback;
import com.dalnovo.model.ChatMessageModel;
import com.dalnovo.model.NetException;
import com.dalnovo.model.ResponseModel;
import com.dalnovo.model.StatuModel;
import com.dalnovo.model.em.MessageFromType;
import com.dalnovo.model.em.MessageType;
import com.dalnovo.net.ConnectionChangeReceiver;
import com.dalnovo.net.ConnectionListener;
import com.dalnovo.tool.Json;
import com.dalnovo.tool.ResUtil;
import com.dalnovo.tool.SocketConnect;
import com.dalnovo.tool.Tool;
import com.dalnovo.tool.http.HttpUtil;
import com.dalnovo.utils.ChatHelper;
import com.dalnovo.utils.Logd;
import com.dalnovo.utils.MsgHelper;

import de.tavendo.autobahn.WebSocket;
import de.tavendo.autobahn.WebSocketConnectionHandler;

import java.util.HashMap;
import java.util.Map;

public class WebSocketService extends Service {

	private static final String TAG = "WebSocketService";

    /**
     * Set true in onCreate, so the first connect callback after the listener is installed only
     * clears it; later callbacks refetch the status.
     */
    private boolean isFirstEnter;
    private SharedPreferences mPrefs;
    /**
     * Peer id taken from the status response or a CONNECT frame; a PING reply is addressed to it,
     * or to "sys" when it is empty.
     */
    private String customerId = "";
    private String myImId = "";
    /**
     * Set only by actionStart and actionReconnect. connectIm and sendMessage cast it to Activity,
     * so it must hold an Activity before any connection or send.
     */
    private static Context mContext;
    /**
     * Static so that the static sendMessage and changeMessageTo can reach it; created in connectIm
     * and set to null by stop and onDestroy.
     */
    private static SocketConnect connect;
    private Handler handler;
    /**
     * Message code that the handler answers by calling actionReconnect.
     */
    private final int MESSAGE_WHAT_CONNECTE_WAIT = -2;
    /**
     * Starts as FAQ and is replaced by each successful status fetch and by CONNECT and CLOSE
     * frames.
     */
    private StatuModel.StatuType userStatuType=StatuModel.StatuType.FAQ;

    /**
     * Becomes true on the first socket open and is never reset in this class; until then, start
     * and connectState reinstall the listener and handler on each call.
     */
    private boolean mStarted;


    public WebSocketService() {
    }

    @Override
	public IBinder onBind(Intent intent) {
		// Started-only service: binding is refused.
		return null;
	}

    /**
     * Records ctx as the shared context before starting, so the later status fetch and socket
     * creation have a context to use.
     */
    public static void actionStart(Context ctx) {
        mContext=ctx;
        Intent i = new Intent(ctx, WebSocketService.class);
        i.setAction(Constant.ACTION_START);
       ctx.startService(i);
    }

    public static void actionReconnect(Context ctx) {
        mContext=ctx;
        Intent i = new Intent(ctx, WebSocketService.class);
        i.setAction(Constant.ACTION_RECONNECT);
        ctx.startService(i);
    }
    /**
     * Leaves mContext unchanged and relies on an earlier actionStart or actionReconnect; the same
     * holds for actionCheck and actionStop.
     */
    public static void actionConnect(Context ctx) {
        Intent i = new Intent(ctx, WebSocketService.class);
        i.setAction(Constant.ACTION_CONNECT);
        ctx.startService(i);
    }
    public static void actionCheck(Context ctx) {
        Intent i = new Intent(ctx, WebSocketService.class);
        i.setAction(Constant.ACTION_CHECKCONNECT);
        ctx.startService(i);
    }
    public static void actionStop(Context ctx) {
        Intent i = new Intent(ctx, WebSocketService.class);
        i.setAction(Constant.ACTION_STOP);
        ctx.startService(i);
    }



    /**
     * connect is null before connectIm has created the shared connection and after onDestroy:
     * then nothing goes out, with the same toast as a closed socket.
     */
    public static boolean sendMessage(String data, String type, int throughId){
        if (connect == null) {
            Tool.showToast((Activity) mContext, ResUtil.getStringId(mContext, "network_anomaly"));
            return false;
        }
        return connect.sendMessage(data,type, throughId);
    }
    /**
     * Changes the recipient on the shared message model; connect must already exist, because it is
     * dereferenced directly.
     */
    public static void changeMessageTo(String to){
        connect.messageModel.setTo(to);
    }
   @Override
    public void onCreate() {
        super.onCreate();
        mPrefs = getSharedPreferences(TAG, Context.MODE_PRIVATE);
        isFirstEnter=true;
        // The singleton receiver stays registered for the service's lifetime, and onDestroy
        // unregisters the same instance.
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        ConnectionChangeReceiver connReceiver = ConnectionChangeReceiver.getInstance();
        registerReceiver(connReceiver, mFilter);
    }

    /**
     * The default onStartCommand forwards to onStart, so every startService from the action
     * helpers is dispatched here by action.
     */
    @Override
    @Deprecated
    public void onStart(Intent intent, int startId)
    {
        super.onStart(intent, startId);

        if (intent == null || intent.getAction() == null)
        {
            return;
        }
        else if (intent.getAction().equals(Constant.ACTION_STOP))
        {
            // The listener is cleared first, so connectivity broadcasts arriving before onDestroy
            // unregisters the receiver no longer trigger status fetches.
            ConnectionChangeReceiver.getInstance().connListener=null;
            stop();
            this.stopSelf();
        }
        else if (intent.getAction().equals(Constant.ACTION_START))
        {
            start();
        }else if(intent.getAction().equals(Constant.ACTION_RECONNECT)){
            // Reconnects with an empty recipient and no callback; the ids are filled in later by
            // status handling or by BIND and CONNECT frames.
            connectIm("",null);
        }else if(intent.getAction().equals(Constant.ACTION_CHECKCONNECT)){
            connectState();
        }else if(intent.getAction().equals(Constant.ACTION_CONNECT)){
            // Fetches the status with the FAQ shown but without history, connecting only if the
            // returned state calls for it.
            getStatu(true,false);
        }

    }

    /**
     * Installs the listener only before the first socket open, then always fetches the status with
     * both the FAQ and history.
     */
    private void start()
    {
        Logd.d(TAG, "start" + mStarted);
        if (!mStarted)
        {
          registerConnectListen();
        }
       getStatu(true, true);

    }
    private void stop()
    {
        Logd.d(TAG, "stop");
        if(connect!=null && connect.isConnection){
            connect.disConnect();
        }
        // Cleared so that the socket's close callback does not fetch the status and reconnect.
        connect = null;
    }
    /**
     * Refetches the status without FAQ or history only when a connection object exists but its
     * socket is closed. With no connection yet, only the listener setup can happen.
     */
    private void connectState(){
        Logd.d(TAG, "connectStatemStarted==" + mStarted);
        if (!mStarted)
        {
            registerConnectListen();
        }
        if(connect!=null && !connect.getConn().isConnected()){
            getStatu(false,false);
        }
    }

    /**
     * Each call replaces the receiver's listener and creates a new Handler on the calling thread's
     * looper.
     */
    private void registerConnectListen(){
        Logd.i("registerConnectListen1");
        ConnectionChangeReceiver.getInstance().connListener=new ConnectionListener(){

            @Override
            public void onChangedConnect() {

                if (isFirstEnter) {
                    isFirstEnter = false;
                } else {
                    System.out.println("lztest_onChangedConnect");
                    // History is refreshed before the refetch, and getStatu(false,true) asks for
                    // history without the FAQ, which may reconnect the socket.
                    ChatHelper.getInstance().notifyRefreshHistory();
                    getStatu(false,true);
                }
            }

            @Override
            public void onChangedDisConnect() {
                // Only marks the connection as down; nothing reconnects until connectivity
                // returns.
                if (connect != null) {
                    connect.isConnection = false;
                }
            }
        };
        handler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if(msg.what==MESSAGE_WHAT_CONNECTE_WAIT){
                    actionReconnect(mContext);
                }
                super.handleMessage(msg);
            }
        };
    }
    /**
     * Sends the SDK token to the verification endpoint. On code 200 it stores both ids, notifies
     * ChatHelper, and acts by state: WAITTING connects, CHATTING and CLOSING connect and then set
     * from/to, and FAQ, FEEDBACK or any other state opens nothing. On failure, ChatHelper receives
     * a null status.
     */
    private void getStatu(final boolean showFqa,final boolean getHistory){
        Map<String,Object> map=new HashMap<String , Object>();
        map.put("token", CSSDK.getInstance().getToken());
        HttpUtil.newHttpsIntance(mContext).httpsGet(mContext, CSSDK.getInstance().getApiUrl() + Configure.SERVICE_HOST_VERIFICATION, map, new JsonReqHandler(map,mContext) {

            @Override
            public void ReqYes(Object reqObject, String content) {
                Logd.i("content=" + content);
                ResponseModel responseModel = JSON.parseObject(content, ResponseModel.class);
                // With any code other than 200, neither ChatHelper nor the socket is touched.
                if (responseModel.getCode() == 200) {
                    // The same content is parsed a second time, now as StatuModel, to read the
                    // state and the ids.
                    StatuModel statuModel = JSON.parseObject(content, StatuModel.class);
                    customerId = statuModel.getData().getTo();
                    myImId = statuModel.getData().getFrom();
                    ChatHelper.getInstance().notifyChatStatus(showFqa, getHistory,statuModel);
                    userStatuType=statuModel.getStatuType();
                    if(userStatuType!=StatuModel.StatuType.FAQ) {//智能引导，不用连接socket
                        if (userStatuType==StatuModel.StatuType.WAITTING) { //排队
                            connectIm(customerId,null);
                        } else if (userStatuType==StatuModel.StatuType.CHATTING) {//接待中
                            connectIm(customerId,null);
                            // These run right after connectService returns. onOpen also sets from
                            // to "C" and to to customerId, so whichever runs later decides the
                            // values.
                            connect.messageModel.setFrom(myImId);
                            connect.messageModel.setTo(customerId);
                        } else if (userStatuType==StatuModel.StatuType.CLOSING) {//建议关闭
                            connectIm(customerId,null);
                            connect.messageModel.setFrom(myImId);
                            connect.messageModel.setTo(customerId);
                        } else if (userStatuType==StatuModel.StatuType.FEEDBACK) {//评价中
                        }
                    }

                }
            }
            @Override
            public void ReqNo(Object reqObject, NetException slException) {
                ChatHelper.getInstance().notifyChatStatus(showFqa, getHistory, null);
            }
        });
    }

    /**
     * Creates the shared SocketConnect on first use and connects only when its socket is not
     * connected. If the socket is already open, to and callback are ignored.
     */
    private void connectIm(final String to, final QACallback callback) {
        if (connect == null) {
            connect = new SocketConnect((Activity) mContext);
        }
        Logd.i("-----------" + (connect != null) + "------" + (connect.isConnection));
        if (connect == null || !connect.getConn().isConnected()) {
            connect.connectService(new WebSocketConnectionHandler() {
                @Override
                public void onOpen() {
                    mStarted = true;
                    // "C" stands as the sender until a BIND frame arrives, whose to field replaces
                    // it in handlerMessage. The token is then sent as a BIND frame with throughId
                    // -1.
                    connect.messageModel.setFrom("C");
                    connect.messageModel.setTo(to);
                    connect.isConnection=true;
                    connect.sendMessage(CSSDK.getInstance().getToken(),MessageType.BIND,-1);
                    if(callback!=null)
                        callback.onSuccess("");
                    Toast.makeText(mContext, ResUtil.getStringId(mContext,"CS_succ"),Toast.LENGTH_LONG).show();
                }

                @Override
                public void onTextMessage(String payload) {
                    handlerMessage(payload);
                }

                @Override
                public void onClose(WebSocket.WebSocketConnectionObserver.WebSocketCloseNotification reason, String code) {
                    Logd.e(TAG,"断掉连接:" + reason +" code:"+code);
                    // A close leads to a status refetch with history only while connect is still
                    // set and the network is up; that fetch reconnects if the state calls for it.
                    if (connect != null && Tool.isConnect(mContext)) {
                        getStatu(false,true);
                    }
                }
            });
        }
    }
    /**
     * Frames that fail to parse or have no type are dropped. Every other frame is tagged SERVICE,
     * has its time scaled and is passed to ChatHelper before any type-specific handling.
     */
    private void handlerMessage(String msg){
        Logd.i("接收到的文本：" + msg);
        final ChatMessageModel chatMessageModel = Json.StringToObj(msg, ChatMessageModel.class);
        if (chatMessageModel != null && chatMessageModel.getType() != null) {
            chatMessageModel.setMessageType(MessageFromType.SERVICE);
            // Multiplies the time by 1000 before notifying; for example, 1700000000 becomes
            // 1700000000000.
            chatMessageModel.setTime(1000L * chatMessageModel.getTime());
            ChatHelper.getInstance().notifyHandlerMessage(chatMessageModel);
            // Text and image frames both bump the unread counter and refresh the fragment.
            if (chatMessageModel.getType().equals(MessageType.TEXT)) {
                notifyCustonView();
            }else if(chatMessageModel.getType().equals(MessageType.IMAGE)){
                notifyCustonView();
            } else if (chatMessageModel.getType().equals(MessageType.PING)) {
                // The reply is addressed to customerId, or to "sys" when no peer id is known. This
                // also leaves the shared recipient set to that value for later sends.
                connect.messageModel.setTo(customerId);
                if(customerId==null || "".equals(customerId)){
                    connect.messageModel.setTo("sys");
                }
                connect.sendMessage("",MessageType.PING,-1);
            } else if (chatMessageModel.getType().equals(MessageType.BIND)) {
                connect.messageModel.setFrom(chatMessageModel.getTo());
            } else if (chatMessageModel.getType().equals(MessageType.CONNECT)) {
                connect.messageModel.setFrom(chatMessageModel.getTo());
                connect.messageModel.setTo(chatMessageModel.getFrom());
                customerId = chatMessageModel.getFrom();
                userStatuType = StatuModel.StatuType.CHATTING;
            } else if (chatMessageModel.getType().equals(MessageType.CLOSE)) {
                // Data "close" moves the state to FEEDBACK and "askClose" moves it to CLOSING; any
                // other value is only logged.
                String closeString = chatMessageModel.getData();
                if (closeString.equals("close")) {
                    userStatuType = StatuModel.StatuType.FEEDBACK;
                } else if(closeString.equals("askClose")) {
                    userStatuType = StatuModel.StatuType.CLOSING;
                }else{
                    Logd.i(closeString);
                }
            }
        }
    }
    private void notifyCustonView(){
        // The static counter is incremented before notifying, so the fragment reads the new count.
        MsgHelper.msgNumb++;
        MsgHelper.getInstance().notifyFragment();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Delegates to the default, which calls onStart and returns the platform's default restart
        // mode.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The shared connection is closed if it is still marked connected, and released either way.
        if (connect != null && connect.isConnection) {
            connect.disConnect();
        }
        connect = null;
        // Unregisters the singleton registered in onCreate; its listener stays set unless
        // ACTION_STOP cleared it.
        unregisterReceiver(ConnectionChangeReceiver.getInstance());
    }

}
