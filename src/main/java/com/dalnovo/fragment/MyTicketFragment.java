/*
 * Shows the player's tickets from a token-only GET and hands the response's "data" array to
 * MyTicketAdapter. The list reloads when the view is created, whenever the tab is unhidden, and on
 * any back-stack change while this fragment and MainFragment.instance are both visible. The
 * adapter is handed this fragment so a row can call openProgress. openProgress stacks
 * TicketProgressFragment over the hidden main fragment, and popping that entry fires the
 * back-stack listener, which reloads the list.
 */
package com.dalnovo.fragment;

import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalnovo.CSSDK;
import com.dalnovo.adapter.MyTicketAdapter;
import com.dalnovo.config.Constant;
import com.dalnovo.inf.JsonReqHandler;
import com.dalnovo.model.NetException;
import com.dalnovo.tool.ResUtil;
import com.dalnovo.tool.http.HttpUtil;
import com.dalnovo.utils.LoadingDialogHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * The "my questions" tab: the player's tickets from /Ticket/lists; a row opens its progress.
 */
public class MyTicketFragment extends BaseFragment {

    /**
     * Created in onCreateView. getTickets' callbacks write into it, so getTickets must not run
     * before the view exists.
     */
    private MyTicketAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResUtil.getLayoutId(mActivity, "ilong_myq_frag_my_ticket"), container, false);
        RecyclerView rv = (RecyclerView) view.findViewById(ResUtil.getId(mActivity, "ilong_myq_list"));
        rv.setLayoutManager(new LinearLayoutManager(mActivity));
        adapter = new MyTicketAdapter(mActivity, this);
        rv.setAdapter(adapter);
        getTickets();
        // Back from a ticket's progress shows the main fragment again: its state may have changed.
        getFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // The listener fires for every change of the manager's back stack. It reloads only
                // when both this tab and the main fragment are on screen, which is the case right
                // after the progress page is popped.
                if (isVisible() && MainFragment.instance.isVisible()) {
                    getTickets();
                }
            }
        });
        return view;
    }

    /**
     * The tab is shown again: tickets may have been added meanwhile.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            getTickets();
        }
    }

    private void getTickets() {
        String url = CSSDK.getInstance().getApiUrl() + Constant.API_TICKETLIST;
        Map<String, Object> params = new HashMap<>();
        params.put("token", CSSDK.getInstance().getToken());
        LoadingDialogHelper.startProgressDialog(mActivity);
        HttpUtil.newHttpsIntance(mActivity).httpsGet(mActivity, url, params, new JsonReqHandler(params, mActivity) {
            @Override
            public void ReqYes(Object reqObject, String content) {
                JSONObject jobj = JSON.parseObject(content);
                // Only a code of 200 replaces the rows; any other code keeps the old list and
                // shows no message.
                if (jobj.getIntValue("code") == 200) {
                    adapter.setDatas(jobj.getJSONArray("data"));
                }
                // The dialog is stopped whatever the code, so a non-200 answer does not leave it
                // spinning.
                LoadingDialogHelper.stopProgressDialog();
            }

            @Override
            public void ReqNo(Object reqObject, NetException slException) {
                LoadingDialogHelper.stopProgressDialog();
                // On a failed request the previously shown tickets stay in the adapter.
                Toast.makeText(mActivity, ResUtil.getStringId(mActivity, "network_anomaly"), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shows the ticket's progress in fl_view over the main fragment; Back returns here.
     */
    public void openProgress(String id) {
        TicketProgressFragment fragment = new TicketProgressFragment();
        Bundle bundle = new Bundle();
        bundle.putString(TicketProgressFragment.ID, id);
        fragment.setArguments(bundle);
        // add plus hide keeps MainFragment alive. Popping the entry named after
        // TicketProgressFragment reverses both, removing the progress page and showing the main
        // fragment again.
        getFragmentManager().beginTransaction()
                .add(ResUtil.getId(mActivity, "fl_view"), fragment, TicketProgressFragment.class.getName())
                .hide(MainFragment.instance)
                .addToBackStack(TicketProgressFragment.class.getName())
                .commit();
    }
}
