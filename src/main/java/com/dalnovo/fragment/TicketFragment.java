/*
 * First page of submitting a ticket: an action bar with a title and back button, and below it
 * fl_ticket_level. On creation it fetches the question classes with the token. On code 200 it puts
 * a TicketLevelFragment into fl_ticket_level, passing level QUIZ_1 and the parsed list. The static
 * instance and setTitle let other code change the header text.
 */
package com.dalnovo.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalnovo.CSSDK;
import com.dalnovo.config.Constant;
import com.dalnovo.inf.JsonReqHandler;
import com.dalnovo.model.NetException;
import com.dalnovo.model.TicketModle;
import com.dalnovo.tool.ResUtil;
import com.dalnovo.tool.http.HttpUtil;
import com.dalnovo.utils.LoadingDialogHelper;
import com.dalnovo.utils.Logd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Submitting a ticket, first step: the question classes (TicketLevelFragment, QUIZ_1) in
 * fl_ticket_level under the action bar.
 */
public class TicketFragment extends BaseFragment {
    private static final String TAG = "TicketFragment";

    /**
     * Set in onCreateView to the latest created page, so setTitle through it reaches the header
     * currently shown.
     */
    public static TicketFragment instance;
    private TextView tvTitle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        instance = this;
        View view = inflater.inflate(ResUtil.getLayoutId(mActivity, "ilong_frag_ticket"), container, false);
        tvTitle = (TextView) view.findViewById(ResUtil.getId(mActivity, "actionBar_tv_title"));
        tvTitle.setText(ResUtil.getStringId(mActivity, "ilong_ticket_title"));
        view.findViewById(ResUtil.getId(mActivity, "actionBar_rl_msg")).setVisibility(View.GONE);
        view.findViewById(ResUtil.getId(mActivity, "actionBar_iv_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
        getData();
        return view;
    }

    /**
     * tvTitle exists only after onCreateView, so this must not be called before the view is
     * created.
     */
    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    private void getData() {
        String url = CSSDK.getInstance().getApiUrl() + Constant.API_TICKETQUESTLIST;
        Map<String, Object> params = new HashMap<>();
        params.put("token", CSSDK.getInstance().getToken());
        LoadingDialogHelper.startProgressDialog(mActivity);
        HttpUtil.newHttpsIntance(mActivity).httpsGet(mActivity, url, params, new JsonReqHandler(params, mActivity) {
            @Override
            public void ReqYes(Object reqObject, String content) {
                Logd.i(TAG, content);
                LoadingDialogHelper.stopProgressDialog();
                JSONObject json = JSON.parseObject(content);
                // On a non-200 code no level list is placed and the container stays as it was.
                if (json.getIntValue("code") != 200) {
                    Toast.makeText(mActivity, ResUtil.getStringId(mActivity, "network_anomaly"), Toast.LENGTH_SHORT).show();
                    return;
                }
                List<TicketModle> datas = JSON.parseArray(json.getString("data"), TicketModle.class);
                Bundle bundle = new Bundle();
                bundle.putInt(TicketLevelFragment.ID, TicketLevelFragment.QUIZ_1);
                // The Bundle needs a Serializable, so the parsed list is passed cast to ArrayList.
                bundle.putSerializable(TicketLevelFragment.QUIZ, (ArrayList<TicketModle>) datas);
                TicketLevelFragment fragment = new TicketLevelFragment();
                fragment.setArguments(bundle);
                // replace also drops a level list left in fl_ticket_level by an earlier ticket page.
                getFragmentManager().beginTransaction()
                        .replace(ResUtil.getId(mActivity, "fl_ticket_level"), fragment).commit();
            }

            @Override
            public void ReqNo(Object reqObject, NetException slException) {
                // A failed request also leaves fl_ticket_level untouched.
                slException.printStackTrace();
                LoadingDialogHelper.stopProgressDialog();
                Toast.makeText(mActivity, ResUtil.getStringId(mActivity, "network_anomaly"), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
