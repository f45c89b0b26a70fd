/*
 * Keeps one shared CSSDK that holds the session token, the language and the api and im server urls
 * that the customer-service screens read back. getInstance(Context) stores the application context
 * and opens the chat database, so it must run before getToken, because the HTTPS request uses that
 * context. getToken registers the player and keeps the token the server returns. showCustomer
 * instead takes a token and urls directly, applies the language and starts CustomerActivity.
 * logout stops the WebSocket service, drops the token and clears the stored chat messages and the
 * unread count.
 */
package com.dalnovo;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalnovo.activity.CustomerActivity;
import com.dalnovo.config.Configure;
import com.dalnovo.config.Constant;
import com.dalnovo.db.LyCsDbHelper;
import com.dalnovo.db.op.LyDBManager;
import com.dalnovo.fragment.ChatFragment;
import com.dalnovo.fragment.MainFragment;
import com.dalnovo.inf.JsonReqHandler;
import com.dalnovo.inf.QACallback;
import com.dalnovo.inf.UnReadMsgListener;
import com.dalnovo.model.ChatMessageModel;
import com.dalnovo.model.NetException;
import com.dalnovo.model.RegisterModel;
import com.dalnovo.model.em.LanguageType;
import com.dalnovo.model.em.LanguageTypes;
import com.dalnovo.service.WebSocketService;
import com.dalnovo.tool.ResUtil;
import com.dalnovo.tool.Tool;
import com.dalnovo.tool.http.HttpUtil;
import com.dalnovo.utils.MsgHelper;

import java.util.Map;

/**
 * Entry point of the customer-service library: the token, the server urls, the language, and
 * opening the customer-service screens.
 */
public class CSSDK {

    /**
     * Created on the first getInstance call; every later call returns this same object.
     */
    private static CSSDK instance;

    /**
     * Null until getInstance(Context) runs; getToken and getDevice receive it from here.
     */
    private Context context;
    private String token;
    /**
     * Stays simplified Chinese until getToken or showCustomer replaces it.
     */
    private String language = LanguageType.China;
    /**
     * Read once, when the singleton is built: the system property cs.api.url wins, otherwise
     * Constant.TestURL is used.
     */
    private String apiUrl = System.getProperty("cs.api.url", Constant.TestURL);
    private String imUrl = System.getProperty("cs.im.url", "wss://" + Constant.ReleaseUrl);
    private UnReadMsgListener unReadMsgListener;

    public static CSSDK getInstance() {
        if (instance == null) {
            instance = new CSSDK();
        }
        return instance;
    }

    /**
     * Keeps the application context and opens the chat database.
     */
    public static CSSDK getInstance(Context ctx) {
        CSSDK sdk = getInstance();
        // Storing the application context rather than ctx keeps the static singleton from holding
        // an Activity after it is destroyed.
        sdk.context = ctx.getApplicationContext();
        // Runs on every call of this overload, including the calls from showCustomer and logout.
        LyDBManager.initLyDB(new LyCsDbHelper(sdk.context));
        return sdk;
    }

    public String getDevice(Context ctx) {
        // For a model named X on Android release 13 this gives "X Android 13".
        return Build.MODEL + " Android " + Build.VERSION.RELEASE;
    }

    public void getToken(String appid, String gameid, String playerid, String channel, String appKey,
                         String level, String nick, String serverid, String channelUserId,
                         String language, final QACallback callback) {
        // The language is stored before validation, so it stays set even when the parameters are
        // rejected or the request fails.
        this.language = language;
        RegisterModel model = new RegisterModel(appid, appKey, channel, gameid, level, nick, playerid,
                serverid, (int) Tool.getTime(), null, channelUserId, language);
        model.setDevice(getDevice(context));
        model.setVersion(Constant.InterfaceVersion);
        // Invalid parameters end the call here with a verification message, and no request is
        // sent.
        if (!model.checkParams()) {
            callback.onFail(Configure.getVerification(Configure.HTTP_VERIFICATION_ERR_PARAM));
            return;
        }
        // The sign is set after device and version are filled in, and before objToMap turns the
        // model into the request parameters.
        model.setSign();
        Map<String, Object> params = model.objToMap();
        HttpUtil.newHttpsIntance(context).httpsPost(context, apiUrl + Configure.SERVICE_HOST_REGIST, params,
                new JsonReqHandler(params, context) {
                    @Override
                    public void ReqYes(Object reqObject, String content) {
                        JSONObject json = JSON.parseObject(content);
                        // A code of 200 means success; the token under data.token is stored before
                        // onSuccess runs, so getToken() already returns it inside the callback.
                        if (json.getIntValue("code") == 200) {
                            token = json.getJSONObject("data").getString("token");
                            callback.onSuccess(token);
                        } else {
                            callback.onFail(json.getString("msg"));
                        }
                    }

                    @Override
                    public void ReqNo(Object reqObject, NetException slException) {
                        // A network failure is reported through the same onFail as a server
                        // rejection, using the exception's message.
                        callback.onFail(slException.getMessage());
                    }
                });
    }

    public String getToken() {
        return token;
    }

    public String getApiUrl() {
        return apiUrl;
    }

    public String getImUrl() {
        return imUrl;
    }

    public String getLanguage() {
        return language;
    }

    public boolean getDebugMode() {
        // Debug mode is simply the opposite of Constant.isRelease.
        return !Constant.isRelease;
    }

    public UnReadMsgListener getUnReadMsgListener() {
        return unReadMsgListener;
    }

    public void setUnReadMsgListener(UnReadMsgListener unReadMsgListener) {
        this.unReadMsgListener = unReadMsgListener;
    }

    public static void showCustomer(Activity activity, String token, LanguageTypes languageType,
                                    String apiUrl, String imUrl) {
        // The token and urls passed in replace whatever getToken or the defaults set, and they are
        // not checked.
        CSSDK sdk = getInstance(activity);
        sdk.token = token;
        sdk.apiUrl = apiUrl;
        sdk.imUrl = imUrl;
        if (languageType == LanguageTypes.ChineseTW) {
            sdk.language = LanguageType.Taiwan;
        } else if (languageType == LanguageTypes.English) {
            sdk.language = LanguageType.English;
        } else {
            sdk.language = LanguageType.China;
        }
        // The language is applied to the activity before CustomerActivity is started.
        Tool.updateActivity(activity, sdk.language);
        activity.startActivity(new Intent(activity, CustomerActivity.class));
    }

    /**
     * Shows the chat over the main fragment, or goes back when the chat is on top.
     */
    public static void changeCustomerORChat(Activity activity, MainFragment mainFragment) {
        FragmentManager fm = activity.getFragmentManager();
        // The ChatFragment class name serves as both the fragment tag and the back-stack name.
        String tag = ChatFragment.class.getName();
        Fragment chat = fm.findFragmentByTag(tag);
        if (chat != null && chat.isVisible()) {
            // Popping reverts the transaction that showed the chat, which shows mainFragment
            // again.
            fm.popBackStack();
            return;
        }
        FragmentTransaction ts = fm.beginTransaction();
        // A hidden chat is reused, so it is added into fl_view only once.
        if (chat == null) {
            chat = new ChatFragment();
            ts.add(ResUtil.getId(activity, "fl_view"), chat, tag);
        }
        // Because the transaction goes on the back stack, Back or popBackStack undoes it.
        ts.show(chat).hide(mainFragment).addToBackStack(tag).commit();
    }

    /**
     * Ends the customer-service session of this account, with its unsent chat messages.
     */
    public static void logout(Context context) {
        WebSocketService.actionStop(context);
        getInstance(context).token = null;
        // Clears the table named after ChatMessageModel's simple class name.
        LyDBManager.newInstances().clearDb(ChatMessageModel.class.getSimpleName());
        MsgHelper.getInstance().clearMsgNumb();
        // Runs after the count is reset, so what it notifies matches the cleared state.
        MsgHelper.getInstance().notifyFragment();
    }

    public static void switchAccount(Context context) {
        // Does the same as logout; a new token must then come from getToken or showCustomer.
        logout(context);
    }

    public static void onDestroy(Context context) {
        // Unlike logout, this only stops the socket service and keeps the token and the stored
        // messages.
        WebSocketService.actionStop(context);
    }
}
