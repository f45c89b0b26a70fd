/*
 * Shows one ticket's progress from a GET carrying the ticket id, handing the whole parsed model to
 * TicketProgressAdapter and scrolling to its last row. The adapter is given this fragment, so it
 * can call sendSolved. sendSolved posts the player's answer and then reloads through getProgress.
 * Each request shows its own progress dialog and stops it in both callbacks.
 */
package com.dalnovo.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.dalnovo.CSSDK;
import com.dalnovo.config.Constant;
import com.dalnovo.adapter.TicketProgressAdapter;
import com.dalnovo.inf.JsonReqHandler;
import com.dalnovo.model.NetException;
import com.dalnovo.model.TicketDetialFirstModle;
import com.dalnovo.tool.ResUtil;
import com.dalnovo.tool.http.HttpUtil;
import com.dalnovo.utils.LoadingDialogHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * One ticket's progress (/Ticket/view, arg ID): its entries, the solved / not solved question while
 * it is being dealt with, and its evaluation once finished.
 */
public class TicketProgressFragment extends BaseFragment {
    /**
     * Serves both as the argument key and as the request parameter name for the ticket id.
     */
    public static final String ID = "id";

    /**
     * Read from the arguments once. getProgress and sendSolved both send it.
     */
    private String ticketId;
    private TicketProgressAdapter adapter;
    /**
     * Kept as a field so the response callback can scroll the list.
     */
    private RecyclerView rv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResUtil.getLayoutId(mActivity, "ilong_myq_frag_progress"), container, false);
        // The arguments must carry the id, or every request goes out without one.
        ticketId = getArguments().getString(ID);
        ((TextView) view.findViewById(ResUtil.getId(mActivity, "actionBar_tv_title")))
                .setText(ResUtil.getStringId(mActivity, "ilong_myq_progress_title"));
        view.findViewById(ResUtil.getId(mActivity, "actionBar_rl_msg")).setVisibility(View.GONE);
        view.findViewById(ResUtil.getId(mActivity, "actionBar_iv_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
        rv = (RecyclerView) view.findViewById(ResUtil.getId(mActivity, "ilong_myq_list"));
        rv.setLayoutManager(new LinearLayoutManager(mActivity));
        adapter = new TicketProgressAdapter(mActivity, this);
        rv.setAdapter(adapter);
        getProgress();
        return view;
    }

    private void getProgress() {
        String url = CSSDK.getInstance().getApiUrl() + Constant.API_TICKETVIEW;
        Map<String, Object> params = new HashMap<>();
        params.put("token", CSSDK.getInstance().getToken());
        params.put(ID, ticketId);
        LoadingDialogHelper.startProgressDialog(mActivity);
        HttpUtil.newHttpsIntance(mActivity).httpsGet(mActivity, url, params, new JsonReqHandler(params, mActivity) {
            @Override
            public void ReqYes(Object reqObject, String content) {
                TicketDetialFirstModle model = JSON.parseObject(content, TicketDetialFirstModle.class);
                // A non-200 code keeps the rows already shown.
                if (model.getCode() == 200) {
                    adapter.setData(model);
                    // The latest entry and the row that asks the player something are at the end.
                    rv.scrollToPosition(adapter.getItemCount() - 1);
                }
                LoadingDialogHelper.stopProgressDialog();
            }

            @Override
            public void ReqNo(Object reqObject, NetException slException) {
                LoadingDialogHelper.stopProgressDialog();
                Toast.makeText(mActivity, ResUtil.getStringId(mActivity, "network_anomaly"), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The player's answer to "is it solved?": POST /Ticket/progress with solved 1 or 0, then
     * reload.
     */
    public void sendSolved(boolean solved) {
        String url = CSSDK.getInstance().getApiUrl() + Constant.API_PROGRESS;
        Map<String, Object> params = new HashMap<>();
        params.put("token", CSSDK.getInstance().getToken());
        params.put(ID, ticketId);
        params.put("solved", solved ? 1 : 0);
        LoadingDialogHelper.startProgressDialog(mActivity);
        HttpUtil.newHttpsIntance(mActivity).httpsPost(mActivity, url, params, new JsonReqHandler(params, mActivity) {
            @Override
            public void ReqYes(Object reqObject, String content) {
                // Stopped before getProgress starts its own dialog. The reply body is not read;
                // reloading shows the ticket's new state.
                LoadingDialogHelper.stopProgressDialog();
                getProgress();
            }

            @Override
            public void ReqNo(Object reqObject, NetException slException) {
                LoadingDialogHelper.stopProgressDialog();
                Toast.makeText(mActivity, ResUtil.getStringId(mActivity, "network_anomaly"), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
