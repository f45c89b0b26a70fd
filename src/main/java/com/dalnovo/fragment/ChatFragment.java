/*
 * Routes typed text either to a FAQ keyword search or, once an agent session exists, out through
 * WebSocketService. Status and agent messages come back through the ChatReceiverListener
 * callbacks, and unread counts through MsgHelper. Every row is appended through addRow, so the
 * shared datas list, the adapter and the scroll position stay in step. Each HTTP call carries the
 * SDK token and handles its result in a JsonReqHandler. A failed non-200 reply is mostly dropped,
 * and a network failure is mostly toasted.
 */
package com.dalnovo.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalnovo.CSSDK;
import com.dalnovo.adapter.ChatAdapter;
import com.dalnovo.config.Configure;
import com.dalnovo.config.Constant;
import com.dalnovo.control.LeavePopwindow;
import com.dalnovo.db.dao.ChatMessageDao;
import com.dalnovo.inf.ChatItemChildOnclickListener;
import com.dalnovo.inf.ChatReceiverListener;
import com.dalnovo.inf.FqaItemOnclick;
import com.dalnovo.inf.IDealNotSendSuccessMessag;
import com.dalnovo.inf.JsonReqHandler;
import com.dalnovo.inf.Lighthouse;
import com.dalnovo.inf.ReplyOnclick;
import com.dalnovo.model.ChatMessageModel;
import com.dalnovo.model.FqaModel;
import com.dalnovo.model.FqaRequestModel;
import com.dalnovo.model.MessageModel;
import com.dalnovo.model.NetException;
import com.dalnovo.model.ReqQADetialModel;
import com.dalnovo.model.StatuModel;
import com.dalnovo.model.SysReplyModel;
import com.dalnovo.model.em.MessageFromType;
import com.dalnovo.model.em.MessageSendType;
import com.dalnovo.model.em.MessageType;
import com.dalnovo.service.WebSocketService;
import com.dalnovo.tool.ResUtil;
import com.dalnovo.tool.Tool;
import com.dalnovo.tool.http.HttpUtil;
import com.dalnovo.utils.ChatHelper;
import com.dalnovo.utils.Logd;
import com.dalnovo.utils.MsgHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The chat: FAQ answers and searches while the state is FAQ or FEEDBACK, a human agent over
 * WebSocketService while it is WAITTING, CHATTING or CLOSING. Messages that cannot go out are kept
 * with ChatMessageDao (their id is the send time in seconds) and shown as failed until re-sent.
 */
public class ChatFragment extends BaseFragment implements ChatReceiverListener, ChatItemChildOnclickListener,
        FqaItemOnclick, ReplyOnclick, IDealNotSendSuccessMessag {

    private static final String TAG = "ChatFragment";

    private RecyclerView messageList;
    private EditText sendEt;
    /**
     * The same list instance is handed to ChatAdapter, so any change to it must be followed by an
     * adapter notify call.
     */
    private ArrayList<MessageModel> datas = new ArrayList<MessageModel>();
    private ChatAdapter adapter;
    private ChatMessageDao chatMessageDao;
    /**
     * Starts as FAQ, so text sent before any status push goes to the keyword search.
     */
    private StatuModel.StatuType statuType = StatuModel.StatuType.FAQ;
    /**
     * Stays empty until pushChatStatus sets it. refreshHistory compares each history message's
     * sender with it to tell own messages from the agent's.
     */
    private String myImId = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResUtil.getLayoutId(mActivity, "ilong_ac_chat"), container, false);
        ((TextView) view.findViewById(ResUtil.getId(mActivity, "actionBar_tv_title")))
                .setText(ResUtil.getStringId(mActivity, "ilong_chat_title"));
        // The chat screen hides its own unread badge.
        view.findViewById(ResUtil.getId(mActivity, "actionBar_tv_msgNumb")).setVisibility(View.GONE);
        view.findViewById(ResUtil.getId(mActivity, "actionBar_iv_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A true result means the leave dialog has taken over, and its positive button
                // pops the back stack.
                if (!askLeave()) {
                    getFragmentManager().popBackStack();
                }
            }
        });
        view.findViewById(ResUtil.getId(mActivity, "actionBar_iv_message")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chat is on top, so this goes back to the main screen and keeps the chat running.
                CSSDK.changeCustomerORChat(mActivity, MainFragment.instance);
            }
        });
        messageList = (RecyclerView) view.findViewById(ResUtil.getId(mActivity, "ilong_ac_message_list"));
        messageList.setLayoutManager(new LinearLayoutManager(mActivity));
        adapter = new ChatAdapter(mActivity, datas, this, this, this);
        messageList.setAdapter(adapter);
        sendEt = (EditText) view.findViewById(ResUtil.getId(mActivity, "ilong_ac_send_message_et"));
        view.findViewById(ResUtil.getId(mActivity, "ilong_ac_send_message_bt")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send(sendEt.getText().toString());
            }
        });
        chatMessageDao = new ChatMessageDao();
        // Registers for status and chat messages and for count changes. It then zeroes the unread
        // count and broadcasts it, so badges elsewhere drop to 0 while the chat is open.
        ChatHelper.getInstance().addChatReceiver(this);
        MsgHelper.getInstance().addMsgReceiver(this);
        MsgHelper.getInstance().clearMsgNumb();
        MsgHelper.getInstance().notifyFragment();
        WebSocketService.actionStart(mActivity);
        return view;
    }

    /**
     * Back while waiting for or talking with an agent asks first; returns false when nothing was
     * asked and the caller goes back itself.
     */
    public boolean askLeave() {
        // In FAQ, FEEDBACK and CLOSING, back leaves at once and this method does not stop the
        // service.
        if (statuType != StatuModel.StatuType.WAITTING && statuType != StatuModel.StatuType.CHATTING) {
            return false;
        }
        final LeavePopwindow leavePopwindow = new LeavePopwindow(mActivity);
        leavePopwindow.setTitle(getString(ResUtil.getStringId(mActivity, "ilong_chat_leave_prompt")));
        leavePopwindow.setLeaveOnclickListener(new LeavePopwindow.LeaveOnclick() {
            @Override
            public void OnPositive() {
                leavePopwindow.dismiss();
                // The service is stopped before the pop, so confirming the dialog ends the agent
                // session.
                WebSocketService.actionStop(mActivity);
                getFragmentManager().popBackStack();
            }

            @Override
            public void OnNagetive() {
                leavePopwindow.dismiss();
            }
        });
        leavePopwindow.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
        return true;
    }

    private void send(String text) {
        // Input that Tool.isEmpty rejects is ignored, and the field keeps its text.
        if (Tool.isEmpty(text)) {
            return;
        }
        sendEt.setText("");
        // In FAQ or FEEDBACK the text is echoed as a request row and used as the search keyword.
        // Nothing goes over the socket.
        if (statuType == StatuModel.StatuType.FAQ || statuType == StatuModel.StatuType.FEEDBACK) {
            addRequest(text);
            search(text);
            return;
        }
        ChatMessageModel msg = new ChatMessageModel();
        // The id is later parsed with Integer.parseInt for sending and re-sending, so it must stay
        // a decimal integer string.
        msg.setId(String.valueOf(Tool.getTime()));
        msg.setType(MessageType.TEXT);
        msg.setData(text);
        // The row time is in milliseconds: getTime seconds × 1000.
        msg.setTime(Tool.getTime() * 1000);
        msg.setMessageType(MessageFromType.MYSELF);
        // Success or failure is decided only by the boolean from sendMessage at this moment. A
        // failed message is kept through saveErrorMsg so a later re-send can find it.
        if (WebSocketService.sendMessage(text, MessageType.TEXT, Integer.parseInt(msg.getId()))) {
            msg.setSendStatu(MessageSendType.SUCEESS);
        } else {
            msg.setSendStatu(MessageSendType.FAIL);
            saveErrorMsg(msg);
        }
        // The row is shown whether it went out or not. A failed one carries FAIL.
        addRow(msg);
    }

    private void addRow(MessageModel model) {
        datas.add(model);
        // Notify the inserted position, then scroll to it, so the newest row is in view.
        adapter.notifyItemInserted(datas.size() - 1);
        messageList.scrollToPosition(datas.size() - 1);
    }

    private void addRequest(String content) {
        FqaRequestModel request = new FqaRequestModel();
        request.setContent(content);
        request.setTime(System.currentTimeMillis());
        // REQUEST rather than MYSELF, so refreshHistory leaves these echo rows in place.
        request.setMessageType(MessageFromType.REQUEST);
        addRow(request);
    }

    private void addNote(String text) {
        ChatMessageModel note = new ChatMessageModel();
        note.setType(MessageType.TEXT);
        note.setData(text);
        note.setTime(System.currentTimeMillis());
        // NOTE rows also survive refreshHistory's removal of chat rows.
        note.setMessageType(MessageFromType.NOTE);
        addRow(note);
    }

    private void addFqa(String titleName, ArrayList<StatuModel.Fqa> fqas) {
        FqaModel fqa = new FqaModel();
        // titleName is a string-resource name resolved through ResUtil, not the text shown.
        fqa.setTitle(getString(ResUtil.getStringId(mActivity, titleName)));
        fqa.setFqaDatas(fqas);
        fqa.setTime(System.currentTimeMillis());
        fqa.setMessageType(MessageFromType.FQA);
        addRow(fqa);
    }

    /**
     * Greys every row that still offers a choice, once one of them is answered.
     */
    private void setAnswered() {
        for (MessageModel model : datas) {
            // Only rows that implement Lighthouse change. The whole list is notified because they
            // can sit at any position.
            if (model instanceof Lighthouse) {
                ((Lighthouse) model).setLight(false);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private Map<String, Object> tokenParams() {
        Map<String, Object> params = new HashMap<String, Object>();
        // Each call returns a new map, so callers can add their own keys without affecting other
        // requests.
        params.put("token", CSSDK.getInstance().getToken());
        return params;
    }

    private void search(String keyword) {
        Map<String, Object> params = tokenParams();
        params.put("keyword", keyword);
        HttpUtil.newHttpsIntance(mActivity).httpsGet(mActivity, CSSDK.getInstance().getApiUrl() + Constant.API_QAQASEARCH, params, new JsonReqHandler(params, mActivity) {
            @Override
            public void ReqYes(Object reqObject, String content) {
                JSONObject json = JSON.parseObject(content);
                // A non-200 code shows nothing. Only a network failure reaches the toast in ReqNo.
                if (json.getIntValue("code") != 200) {
                    return;
                }
                List<StatuModel.Fqa> fqas = JSON.parseArray(json.getString("data"), StatuModel.Fqa.class);
                // A null or empty result adds a no-result reply row instead of an empty FAQ list.
                if (fqas != null && !fqas.isEmpty()) {
                    addFqa("ilong_chat_search_title", new ArrayList<StatuModel.Fqa>(fqas));
                } else {
                    SysReplyModel noResult = new SysReplyModel();
                    noResult.setContent(getString(ResUtil.getStringId(mActivity, "ilong_chat_no_result")));
                    noResult.setTime(System.currentTimeMillis());
                    noResult.setMessageType(MessageFromType.FQA_REPLY_NORESULT);
                    addRow(noResult);
                }
            }

            @Override
            public void ReqNo(Object reqObject, NetException slException) {
                Toast.makeText(mActivity, ResUtil.getStringId(mActivity, "network_anomaly"), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void fqaOnclick(final StatuModel.Fqa f, int adaptePos) {
        // Earlier choice rows are greyed first, then the chosen title is echoed as the user's
        // request.
        setAnswered();
        addRequest(f.getTitle());
        Map<String, Object> params = tokenParams();
        params.put("id", f.getId());
        HttpUtil.newHttpsIntance(mActivity).httpsGet(mActivity, CSSDK.getInstance().getApiUrl() + Constant.API_QAQA, params, new JsonReqHandler(params, mActivity) {
            @Override
            public void ReqYes(Object reqObject, String content) {
                ReqQADetialModel detialModel = JSON.parseObject(content, ReqQADetialModel.class);
                // A non-200 code adds no answer row, leaving only the echoed question.
                if (detialModel.getCode() != 200) {
                    return;
                }
                SysReplyModel reply = new SysReplyModel();
                reply.setContent(detialModel.getData().getContent());
                // The reply keeps the id of the question it answers, beside its content.
                reply.setFqaId(f.getId());
                reply.setTime(System.currentTimeMillis());
                reply.setMessageType(MessageFromType.FQA_REPLY);
                addRow(reply);
            }

            @Override
            public void ReqNo(Object reqObject, NetException slException) {
                Toast.makeText(mActivity, ResUtil.getStringId(mActivity, "network_anomaly"), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void replySolve(boolean isSolve, String pm) {
        setAnswered();
        Map<String, Object> params = tokenParams();
        // Solved: pm is sent as the id with helpful=1, and the thanks toast appears only on code
        // 200.
        if (isSolve) {
            params.put("id", pm);
            params.put("helpful", 1);
            HttpUtil.newHttpsIntance(mActivity).httpsGet(mActivity, CSSDK.getInstance().getApiUrl() + Constant.API_QAHELPFUL, params, new JsonReqHandler(params, mActivity) {
                @Override
                public void ReqYes(Object reqObject, String content) {
                    if (JSON.parseObject(content).getIntValue("code") == 200) {
                        Toast.makeText(mActivity, ResUtil.getStringId(mActivity, "ilong_chat_thanks"), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void ReqNo(Object reqObject, NetException slException) {
                    Toast.makeText(mActivity, ResUtil.getStringId(mActivity, "network_anomaly"), Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }
        // Not solved: the user is queued for a human agent and the service connects.
        HttpUtil.newHttpsIntance(mActivity).httpsPost(mActivity, CSSDK.getInstance().getApiUrl() + Configure.SERVICE_HOST_ARTIFICIAL, params, new JsonReqHandler(params, mActivity) {
            @Override
            public void ReqYes(Object reqObject, String content) {
                if (JSON.parseObject(content).getIntValue("code") == 200) {
                    // The socket connects only after the queue request returns 200. statuType is
                    // not changed here.
                    WebSocketService.actionConnect(mActivity);
                }
            }

            @Override
            public void ReqNo(Object reqObject, NetException slException) {
                Toast.makeText(mActivity, ResUtil.getStringId(mActivity, "network_anomaly"), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void pushChatStatus(boolean showFqa, boolean getHistory, StatuModel statu) {
        // A null status adds a note row saying the network failed, and the previous state is kept.
        if (statu == null) {
            addNote(getString(ResUtil.getStringId(mActivity, "ilong_chat_net_failed")));
            return;
        }
        statuType = statu.getStatuType();
        // Set before refreshHistory runs, because its callback uses myImId to sort senders.
        myImId = statu.getData().getFrom();
        // The FAQ list is added only when the caller asks for it and the state is FAQ.
        if (showFqa && statuType == StatuModel.StatuType.FAQ) {
            addFqa("ilong_chat_faq_title", statu.getData().getFqa());
        }
        if (getHistory) {
            refreshHistory();
        }
    }

    /**
     * Puts the server's history and the kept unsent messages in place of the chat rows shown so
     * far, above the rows of this visit.
     */
    @Override
    public void refreshHistory() {
        Map<String, Object> params = tokenParams();
        HttpUtil.newHttpsIntance(mActivity).httpsGet(mActivity, CSSDK.getInstance().getApiUrl() + Configure.SERVICE_HOST_IM_HISTIRY, params, new JsonReqHandler(params, mActivity) {
            @Override
            public void ReqYes(Object reqObject, String content) {
                JSONObject json = JSON.parseObject(content);
                if (json.getIntValue("code") != 200) {
                    return;
                }
                List<MessageModel> rows = new ArrayList<MessageModel>();
                for (ChatMessageModel msg : JSON.parseArray(json.getString("data"), ChatMessageModel.class)) {
                    // Server times are in seconds. They are scaled to milliseconds to match the
                    // rows built locally.
                    msg.setTime(1000L * msg.getTime());
                    msg.setMessageType(myImId.equals(msg.getFrom()) ? MessageFromType.MYSELF : MessageFromType.SERVICE);
                    rows.add(msg);
                }
                List<ChatMessageModel> kept = chatMessageDao.getAllMessage();
                // Kept unsent messages are appended after the history, in reverse of the order
                // getAllMessage returns. Their time comes from the id seconds × 1000. They are
                // marked FAIL so reSendOldMsg picks them up.
                for (int i = kept.size() - 1; i >= 0; i--) {
                    ChatMessageModel msg = kept.get(i);
                    msg.setTime(1000L * Long.parseLong(msg.getId()));
                    msg.setMessageType(MessageFromType.MYSELF);
                    msg.setSendStatu(MessageSendType.FAIL);
                    rows.add(msg);
                }
                // Removes every MYSELF and SERVICE row already shown and keeps REQUEST, NOTE, FQA
                // and reply rows. Example: datas [FQA, REQUEST, MYSELF] with rows [h1, h2, k1]
                // becomes [h1, h2, k1, FQA, REQUEST].
                Iterator<MessageModel> iterator = datas.iterator();
                while (iterator.hasNext()) {
                    MessageFromType type = iterator.next().getMessageType();
                    if (type == MessageFromType.MYSELF || type == MessageFromType.SERVICE) {
                        iterator.remove();
                    }
                }
                datas.addAll(0, rows);
                adapter.notifyDataSetChanged();
                messageList.scrollToPosition(datas.size() - 1);
            }

            @Override
            public void ReqNo(Object reqObject, NetException slException) {
                // A failed history request is only logged, and the current rows stay as they are.
                Logd.e(TAG, "getHistory " + slException);
            }
        });
    }

    /**
     * The agent's text and images become rows, text from "sys" a note; connect and close follow the
     * state as WebSocketService does.
     */
    @Override
    public void pushHandlerMessage(ChatMessageModel msg) {
        String type = msg.getType();
        // Other text and image messages keep the messageType they arrived with. Message types not
        // handled here are ignored.
        if (MessageType.TEXT.equals(type) || MessageType.IMAGE.equals(type)) {
            if (MessageType.TEXT.equals(type) && "sys".equals(msg.getFrom())) {
                msg.setMessageType(MessageFromType.NOTE);
            }
            addRow(msg);
        } else if (MessageType.CONNECT.equals(type)) {
            // CHATTING makes send() go over the socket, and makes back ask before leaving.
            statuType = StatuModel.StatuType.CHATTING;
        } else if (MessageType.CLOSE.equals(type)) {
            // A "close" returns input to FAQ search through FEEDBACK. An "askClose" only moves the
            // state to CLOSING. Any other close data leaves the state as it is.
            if ("close".equals(msg.getData())) {
                statuType = StatuModel.StatuType.FEEDBACK;
            } else if ("askClose".equals(msg.getData())) {
                statuType = StatuModel.StatuType.CLOSING;
            }
        }
    }

    /**
     * While the chat is shown, what arrives is read: the count goes back to 0 for every badge.
     */
    @Override
    public void onMsgReceived(Object object) {
        // The nonzero check skips the clear and broadcast when there is nothing to clear.
        if (isVisible() && MsgHelper.msgNumb != 0) {
            MsgHelper.getInstance().clearMsgNumb();
            MsgHelper.getInstance().notifyFragment();
        }
    }

    @Override
    public void chatImageOnClik(View view, ChatMessageModel msg) {
        // The picture is shown in the row itself; a tap does nothing more.
    }

    @Override
    public void sendFailOnclick(View view, int position, ChatMessageModel msg) {
        // A tap on any failed row re-sends every failed row, not just the tapped one.
        reSendOldMsg();
    }

    @Override
    public void saveErrorMsg(ChatMessageModel msg) {
        chatMessageDao.saveChatMessage(msg);
    }

    @Override
    public void updateErrorMsgState(String msgId, String status) {
        // Only a SUCEESS status removes the kept copy, matched on the id column. Any other status
        // leaves it stored.
        if (MessageSendType.SUCEESS.name().equals(status)) {
            chatMessageDao.delChatMessage("id", msgId);
        }
    }

    /**
     * Sends every failed row again; those that go out are no longer kept.
     */
    @Override
    public void reSendOldMsg() {
        for (MessageModel model : datas) {
            if (model instanceof ChatMessageModel && ((ChatMessageModel) model).getSendStatu() == MessageSendType.FAIL) {
                ChatMessageModel msg = (ChatMessageModel) model;
                // A re-send reuses the stored type and id, so the server sees the same id as on
                // the first attempt.
                if (WebSocketService.sendMessage(msg.getData(), msg.getType(), Integer.parseInt(msg.getId()))) {
                    msg.setSendStatu(MessageSendType.SUCEESS);
                    // Rows that fail again keep FAIL and stay stored for the next attempt.
                    updateErrorMsgState(msg.getId(), MessageSendType.SUCEESS.name());
                }
            }
        }
        adapter.notifyDataSetChanged();
    }
}
