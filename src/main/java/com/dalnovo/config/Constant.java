/*
 * Collects the relative API paths, host names, page size and service action strings used across
 * the client. Every ACTION_ value is built from CLIENT_ID when the class is initialised.
 */
package com.dalnovo.config;

/**
 * 接口地址
 */
public class Constant {

    public static final String TestURL = "https://service.example";

    public static final String InterfaceVersion = "1.1.1.20170526_alpha";


    public final static String API_CONFIGGETCONFIG = "/Config/getConfig";

    //提交工单
    public final static String API_TICKETFORM = "/Ticket/form";

    //获取工单进度
    public final static String API_PROGRESS = "/Ticket/progress";

    //工单列表
    public final static String API_TICKETLIST = "/Ticket/lists";

    //取工单详细内容
    public final static String API_TICKETVIEW = "/Ticket/view";

    //取自提工单问题分类
    public final static String API_TICKETQUESTLIST = "/Ticket/questClassList";

    //工单申请
    public final static String API_TICKETAPPLY = "/Ticket/apply";

    //工单回访
    public final static String API_TICKETFEEDBACK = "/Ticket/feedback";

    //工单图片上传
    public final static String API_TICKETUPLOADIMG = "/Ticket/uploadImg";

    //帮助分类列表
    public final static String API_QACLASSLIST = "/QA/QAClassList";

    //帮助是否已解决
    public final static String API_QAHELPFUL = "/QA/helpful";

    //帮助列表
    public final static String API_QALIST = "/QA/QAList";

    //帮助列表搜索
    public final static String API_QAQASEARCH = "/QA/QASearch";

    //取帮助信息
    public final static String API_QAQA = "/QA/QA";

    public static final String DebugUrl = "debug.service.example";

    public static final String DevUrl = "dev.service.example";

    public static final String ReleaseUrl = "service.example";

    /**
     * Declared final, so any branch on it is fixed when the code is compiled.
     */
    public static final boolean isRelease = true;

    public static final int pageSize = 100;

    public static final String TYPE_NETWORK_ERROR = "网络异常";

    /**
     * Not final, but the ACTION_ strings below are computed once when the class loads, so
     * reassigning it later does not change them.
     */
    public static String CLIENT_ID = "iLong"; // 客户端标示

    /**
     * Evaluates to "iLong.START"; the four after it follow the same pattern.
     */
    public static final String ACTION_START = CLIENT_ID + ".START"; // 启动服务

    public static final String ACTION_STOP = CLIENT_ID + ".STOP"; // 关闭服务

    public static final String ACTION_CONNECT = CLIENT_ID + ".CONNECT"; // 连接

    public static final String ACTION_RECONNECT = CLIENT_ID + ".RECONNECT"; // 重连

    public static final String ACTION_CHECKCONNECT = CLIENT_ID + ".CHECKCONNECT"; // 校验网络

    /**
     * Only a key name; it holds no state itself.
     */
    public static final String PREF_STARTED = "isStarted"; // 是否开启服务

}
