/*
 * Holds the numeric result codes and service paths shared by the HTTP layer, and maps the codes
 * back to Chinese messages. Each code in a group is chained from the one before it, so the 400
 * group runs from 400 to 403 and the 500 group from 500 to 502. getVerification switches on
 * exactly these seven values.
 */
package com.dalnovo.config;

/**
 * 常量
 */
public class Configure {

    // 验证json
    public static final int HTTP_VERIFICATION_ERR_TYPE = 400; // 类型错误

    /**
     * Chained value: 400 + 1 = 401, and the next two are 402 and 403. Changing the base shifts the
     * whole group and the matching switch cases with it.
     */
    public static final int HTTP_VERIFICATION_ERR_PARAM = HTTP_VERIFICATION_ERR_TYPE + 1;// 参数错误

    public static final int HTTP_VERIFICATION_ERR_ANALYSIS = HTTP_VERIFICATION_ERR_PARAM + 1;// 参数解析错误

    public static final int HTTP_VERIFICATION_ERR_VERIFY = HTTP_VERIFICATION_ERR_ANALYSIS + 1;// 验证失败

    public static final int HTTP_EVALUATE = 500; // 评论失败

    public static final int HTTP_HISTROY_NO = HTTP_EVALUATE + 1; // 无更多消息

    public static final int HTTP_FILE_EXEED = HTTP_HISTROY_NO + 1; // 图片上传大小

    public static final int GIF_MAX_COUNM = 10;

    /**
     * 1024 * 100 = 102400.
     */
    public static final int UPLOAD_PICTURE_SIZE = 1024 * 100;

    /**
     * 60 * 60 = 3600.
     */
    public static final int OFFSET_TOKEN = 60 * 60;

    /**
     * getVerification does not handle this code, so passing it returns null.
     */
    public static final int FAIL_SEND_MESSAGE = 10000; // 发送消息失败

    public static final String SERVICE_HOST_REGIST = "/Auth/register";

    public static final String SERVICE_HOST_HISTROY = "/Home/Public/SevQi";

    public static final String SERVICE_HOST_ARTIFICIAL = "/Chat/start";

    public static final String SERVICE_HOST_FILE = "/Ticket/uploadImg";

    public static final String SERVICE_HOST_EVALUATE = "/Home/Public/jormangund";

    public static final String SERVICE_HOST_VERIFICATION = "/Chat/status";

    public static final String SERVICE_HOST_IM_HISTIRY = "/Chat/getHistory";

    public static final String SERVICE_HOST_QA_REQUEST = "/QA/QASearch";

    public static final String SERVICE_HOST_ANSWER = "/QA/QA";

    // 验证信息
    public static String getVerification(int code) {
        // Stays null for any code outside the seven cases, so callers must handle a null message.
        String msg = null;
        switch (code) {
            case HTTP_VERIFICATION_ERR_TYPE:
                msg = "类型错误";
                break;
            case HTTP_VERIFICATION_ERR_PARAM:
                msg = "参数错误";
                break;
            case HTTP_VERIFICATION_ERR_ANALYSIS:
                msg = "参数解析错误";
                break;
            case HTTP_VERIFICATION_ERR_VERIFY:
                msg = "验证失败";
                break;
            case HTTP_EVALUATE:
                msg = "评论失败";
                break;
            case HTTP_HISTROY_NO:
                msg = "没有更多历史消息";
                break;
            case HTTP_FILE_EXEED:
                msg = "上传图片大小不得大于2M";
                break;
            default:
                break;
        }
        return msg;
    }
}
