/*
 * Shows one help question and collects a helpful or not-helpful vote on it. onCreateView registers
 * the fragment with MsgHelper and binds views in initView, which also fills the action bar through
 * dealTile. getDetialDatas then fetches the question by the ID argument and the token, and fills
 * the title and content when the reply code is 200. Each vote button calls sendHelpful, whose
 * success swaps the vote row for a result row. The unread badge starts from MsgHelper.msgNumb and
 * onMsgReceived updates it later.
 */
package com.dalnovo.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.dalnovo.CSSDK;
import com.dalnovo.config.Constant;
import com.dalnovo.inf.JsonReqHandler;
import com.dalnovo.inf.QACallback;
import com.dalnovo.model.NetException;
import com.dalnovo.model.ReqQADetialModel;
import com.dalnovo.tool.ResUtil;
import com.dalnovo.tool.http.HttpUtil;
import com.dalnovo.utils.LoadingDialogHelper;
import com.dalnovo.utils.MsgHelper;

import java.util.HashMap;
import java.util.Map;

public class HelpDetialFragment extends BaseFragment {
    private static final String TAG = "HelpDetialFragment";
    /**
     * Serves both as the argument key the caller must set and as the request parameter name sent
     * to both endpoints.
     */
    public static final String ID = "id";

    private Context context;
    private TextView msgNumb;
    /**
     * Filled in getDetialDatas and reused by sendHelpful, so a vote goes with the question loaded
     * in this view.
     */
    private String detialId;

    private TextView tvTitle;
    private TextView tvContent;
    private TextView tvDeal;

    private LinearLayout llIsDeal;
    private LinearLayout llNotDeal;

    private LinearLayout lldealNice;
    private LinearLayout lldealBad;

    /**
     * Static and set on every initView, so it refers to the most recently created view.
     */
    public static HelpDetialFragment instance;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Copied from mActivity before inflating because every ResUtil lookup below, including
        // those in initView and dealTile, needs it.
        context = mActivity;
        View view = inflater.inflate(ResUtil.getLayoutId(context, "ilong_frag_help_detial"), container, false);
        MsgHelper.getInstance().addMsgReceiver(this);
        // initView must run before getDetialDatas: the reply callback writes into tvTitle and
        // tvContent, which are looked up there.
        initView(view);
        getDetialDatas();
        return view;
    }

    private void getDetialDatas() {
        // getArguments() must hold a String under ID; without an arguments Bundle this line
        // throws.
        detialId = getArguments().getString(ID);
        String url = CSSDK.getInstance().getApiUrl() + Constant.API_QAQA;
        Map<String,Object> params = new HashMap<>();
        params.put("token", CSSDK.getInstance().getToken());
        params.put(ID,detialId);
        // The progress dialog is closed in both ReqYes and ReqNo, so either outcome of the request
        // ends it.
        LoadingDialogHelper.startProgressDialog(mActivity);
        HttpUtil.newHttpsIntance(mActivity).httpsGet(mActivity, url, params, new JsonReqHandler(params,mActivity) {
            @Override
            public void ReqYes(Object reqObject, String content) {
                ReqQADetialModel detialModel = JSON.parseObject(content, ReqQADetialModel.class);
                ReqQADetialModel.DataBean dataBean = detialModel.getData();
                // An answer other than 200 carries no data.
                if (detialModel.getCode() == 200) {
                    bindData(dataBean);
                } else {
                    // A reply with another code gets the same network-anomaly toast as a failed
                    // request.
                    Toast.makeText(mActivity, ResUtil.getStringId(context, "network_anomaly"), Toast.LENGTH_SHORT).show();
                }
                LoadingDialogHelper.stopProgressDialog();
            }

            @Override
            public void ReqNo(Object reqObject, NetException slException) {
                LoadingDialogHelper.stopProgressDialog();
                Toast.makeText(mActivity, ResUtil.getStringId(context, "network_anomaly"), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sets the static instance, then wires the action bar and the two vote rows; both vote buttons
     * start enabled on each new view.
     */
    private void initView(View v) {
        instance = this;
        dealTile(v);
        tvTitle = (TextView) v.findViewById(ResUtil.getId(context, "tv_help_title"));
        tvContent = (TextView) v.findViewById(ResUtil.getId(context, "tv_help_content"));
        tvDeal = (TextView) v.findViewById(ResUtil.getId(context, "deal_txt"));
        llIsDeal = (LinearLayout) v.findViewById(ResUtil.getId(context,"ll_isDeal"));
        llNotDeal = (LinearLayout) v.findViewById(ResUtil.getId(context,"ll_notDeal"));
        lldealNice = (LinearLayout) v.findViewById(ResUtil.getId(context,"ll_notDeal_nice"));
        lldealBad = (LinearLayout) v.findViewById(ResUtil.getId(context,"ll_notDeal_bad"));
        lldealNice.setEnabled(true);
        lldealBad.setEnabled(true);
        lldealNice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendHelpful(true, new QACallback() {
                    @Override
                    public void onSuccess(Object o) {
                        // After a successful vote the choice row is swapped for the result row and
                        // both buttons are disabled, so a second vote cannot be sent from this
                        // view.
                        llNotDeal.setVisibility(View.GONE);
                        llIsDeal.setVisibility(View.VISIBLE);
                        lldealNice.setEnabled(false);
                        lldealBad.setEnabled(false);
                        tvDeal.setText(ResUtil.getStringId(context,"help_deal_finish_nice"));
                    }

                    @Override
                    public void onFail(Object o) {

                    }
                });
            }
        });

        lldealBad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendHelpful(false, new QACallback() {
                    @Override
                    public void onSuccess(Object o) {
                        llNotDeal.setVisibility(View.GONE);
                        llIsDeal.setVisibility(View.VISIBLE);
                        lldealNice.setEnabled(false);
                        lldealBad.setEnabled(false);
                        // Same swap as the helpful branch, differing only in the result text.
                        tvDeal.setText(ResUtil.getStringId(context,"help_deal_finish_bad"));
                    }

                    @Override
                    public void onFail(Object o) {

                    }
                });
            }
        });
    }

    private void bindData(ReqQADetialModel.DataBean dataBean) {
        tvTitle.setText(dataBean.getTitle());
        tvContent.setText(dataBean.getContent());
    }

    /**
     * Sends helpful as 1 for true and 0 for false, together with the token and the loaded id.
     */
    private void sendHelpful(boolean helpful, final QACallback callback){
        String url = CSSDK.getInstance().getApiUrl() + Constant.API_QAHELPFUL;
        Map<String,Object> params = new HashMap<>();
        params.put("token", CSSDK.getInstance().getToken());
        params.put(ID,detialId);
        if(helpful){
            params.put("helpful",1);
        }else{
            params.put("helpful",0);
        }
        LoadingDialogHelper.startProgressDialog(mActivity);
        HttpUtil.newHttpsIntance(mActivity).httpsGet(mActivity, url, params, new JsonReqHandler(params,mActivity) {


            @Override
            public void ReqYes(Object reqObject, String content) {
                // The code is read as a string, so a numeric 200 in the JSON also matches; only
                // then is callback.onSuccess called, and any other code just closes the dialog
                // without a message.
                if(JSON.parseObject(content).getString("code").equals("200")){
                    callback.onSuccess("");
                }
                LoadingDialogHelper.stopProgressDialog();
            }

            @Override
            public void ReqNo(Object reqObject, NetException slException) {
                // Unlike a non-200 reply, a failed request shows a toast.
                slException.printStackTrace();
                LoadingDialogHelper.stopProgressDialog();
                Toast.makeText(mActivity,ResUtil.getStringId(context,"network_anomaly"),Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Fills the action bar: the title text, the unread badge from the static MsgHelper.msgNumb,
     * and the back and message buttons.
     */
    private void dealTile(View v) {
        ImageView actionBarBack = (ImageView) v.findViewById(ResUtil.getId(context, "actionBar_iv_back"));
        ImageView actionMessage = (ImageView) v.findViewById(ResUtil.getId(context, "actionBar_iv_message"));
        TextView tvTitle = (TextView) v.findViewById(ResUtil.getId(context, "actionBar_tv_title"));
        RelativeLayout layout = (RelativeLayout) v.findViewById(ResUtil.getId(context, "actionBar_rl_msg"));
        msgNumb = (TextView) v.findViewById(ResUtil.getId(context, "actionBar_tv_msgNumb"));
        MsgHelper.getInstance();
        int unReadMsgNumb = MsgHelper.msgNumb;
        msgNumb.setText(String.valueOf(unReadMsgNumb));
        // A count of 0 hides the badge; any other value, for example 3, shows it with that number.
        if (unReadMsgNumb == 0) {
            msgNumb.setVisibility(View.GONE);
        } else {
            msgNumb.setVisibility(View.VISIBLE);
        }
        tvTitle.setText(ResUtil.getStringId(context, "help_detial"));
        actionBarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back pops the top back-stack entry, returning to whatever transaction opened
                // this screen.
                getFragmentManager().popBackStack();
            }
        });
        // The fragment is hidden, not removed, and the hide is not added to the back stack, so
        // this view and its loaded data stay in place.
        actionMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides this fragment before switching to the chat view.
                getFragmentManager().beginTransaction().hide(HelpDetialFragment.this).commit();
                //跳转到聊天界面
                CSSDK.changeCustomerORChat(mActivity, MainFragment.instance);
            }
        });
    }

    @Override
    public String getKey() {
        return this.getClass().getName();
    }

    @Override
    public void onMsgReceived(Object object) {
        // Any object is turned into text with String.valueOf; an Integer 0 or a string "0" both
        // hide the badge, and anything else, such as 5, shows it.
        msgNumb.setText(String.valueOf(object));
        if (String.valueOf(object).equals("0")) {
            msgNumb.setVisibility(View.GONE);
        } else {
            msgNumb.setVisibility(View.VISIBLE);
        }
    }
}
