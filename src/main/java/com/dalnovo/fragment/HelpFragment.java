/*
 * Shows the help centre's top page. onCreateView inflates the layout, setView looks up the views
 * and wires the search, retry and ticket buttons, then getData requests the Q&A class list with
 * the user's token. A reply with code 200 stores the list and shows a level-1 HelpLevelFragment
 * inside fl_help_content. The search and ticket buttons instead open a fragment in fl_view over
 * MainFragment.instance, hiding it and pushing a back-stack entry.
 */
package com.dalnovo.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.dalnovo.CSSDK;
import com.dalnovo.config.Constant;
import com.dalnovo.inf.JsonReqHandler;
import com.dalnovo.model.NetException;
import com.dalnovo.model.QADataModle;
import com.dalnovo.model.ReqQADataModle;
import com.dalnovo.tool.ResUtil;
import com.dalnovo.tool.http.HttpUtil;
import com.dalnovo.utils.LoadingDialogHelper;
import com.dalnovo.utils.Logd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HelpFragment extends BaseFragment {

    public static final String TAG = "HelpFragment";
    private LinearLayout llSearch;
    private FrameLayout fl_help_content;
    private View rLayout;
    private View svNoContent;
    private Button btn;
    private Button ticketBtn;
    private HelpFragment instance;
    private Context context;
    /**
     * Holds the list from the last reply with code 200; a later non-200 reply leaves it unchanged,
     * so the visibility check in getData uses the earlier list.
     */
    List<QADataModle> datas;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = mActivity;
        // context is set first because setView's ResUtil lookups depend on it.
        View view = inflater.inflate(ResUtil.getLayoutId(context, "ilong_frag_main_help"), container, false);
        // The view is new in both cases, so its fields and listeners are bound before getData.
        if (savedInstanceState != null) {
            Logd.e(TAG,"HelpFragment.savedInstanceState != null");
            //帮助中心界面发生销毁
        }
        setView(view);

        getData();

        return view;
    }

    private void setView(View view) {
        instance = this;

            llSearch = (LinearLayout) view.findViewById(ResUtil.getId(context, "ll_search"));
            fl_help_content = (FrameLayout) view.findViewById(ResUtil.getId(context, "fl_help_content"));
            rLayout = view.findViewById(ResUtil.getId(context, "rl_bg"));
            btn = (Button) view.findViewById(ResUtil.getId(context, "btn"));
            ticketBtn = (Button) view.findViewById(ResUtil.getId(context, "ticket_btn"));
            svNoContent = view.findViewById(ResUtil.getId(context, "sv_noconten_bg"));
            // Reuses a SearchHelpFragment found by its class-name tag and adds one to fl_view only
            // when none exists, so repeated taps do not stack copies. Popping this entry reverses
            // the whole transaction: MainFragment.instance is shown again and a fragment added by
            // it is removed.
            llSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentManager fm = getFragmentManager();
                    FragmentTransaction ts = fm.beginTransaction();
                    Fragment fragment = fm.findFragmentByTag(SearchHelpFragment.class.getName());
                    if (fragment == null) {
                        fragment = new SearchHelpFragment();
                        ts.add(ResUtil.getId(context, "fl_view"), fragment, SearchHelpFragment.class.getName());
                    }
                    ts.show(fragment).hide(MainFragment.instance).addToBackStack(SearchHelpFragment.class.getName());
                    ts.commit();
                }
            });

            // Retry runs the same request again, with its own progress dialog and the same
            // visibility handling.
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getData();
                }
            });

            ticketBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int fragCount = mActivity.getFragmentManager().getBackStackEntryCount();

                    Logd.i("进入之前：" + fragCount);
                    String fragTag = TicketFragment.class.getName();
                    FragmentManager fm = getFragmentManager();
                    FragmentTransaction ts = fm.beginTransaction();
                    Fragment fragment = fm.findFragmentByTag(fragTag);
                    // Same reuse-by-tag pattern as search, keyed by TicketFragment's class name.
                    if (fragment == null) {
                        fragment = new TicketFragment();
                        ts.add(ResUtil.getId(context, "fl_view"), fragment, fragTag);
                    }
                    ts.show(fragment).hide(MainFragment.instance).addToBackStack(fragTag).commit();

                    // commit() only schedules the transaction, so the count logged here can still
                    // show the value from before.
                    fragCount = mActivity.getFragmentManager().getBackStackEntryCount();
                    Logd.i("进入之后：" + fragCount);
                }
            });
    }

    /**
     * Fetches the Q&A class list with only the token. The outcome decides which of three areas is
     * visible: a non-empty datas shows fl_help_content, an empty or null datas shows svNoContent,
     * and a failed request shows rLayout.
     */
    private void getData() {
        String url = CSSDK.getInstance().getApiUrl() + Constant.API_QACLASSLIST;
        Logd.i("CSSDK.getInstance().getToken():" + CSSDK.getInstance().getToken());
        final Map<String, Object> params = new HashMap<>();
        params.put("token", CSSDK.getInstance().getToken());
        LoadingDialogHelper.startProgressDialog(mActivity);
        HttpUtil.newHttpsIntance(mActivity).httpsGet(mActivity, url, params, new JsonReqHandler(params,mActivity) {

            @Override
            public void ReqYes(Object reqObject, String content) {
                Logd.i(content);
                ReqQADataModle qatModel = JSON.parseObject(content, ReqQADataModle.class);
                if (qatModel.getCode() == 200) {
                    datas = qatModel.getData();
                    FragmentManager fm = getFragmentManager();
                    FragmentTransaction ts = fm.beginTransaction();
                    // HelpLevelFragment is reused by tag inside fl_help_content; only a new one
                    // takes the arguments, since an active one (restored with its own) may refuse
                    // them.
                    Fragment helpLevelFragment = fm.findFragmentByTag(HelpLevelFragment.class.getName());
                    if (helpLevelFragment == null) {
                        helpLevelFragment = new HelpLevelFragment();
                        ts.add(ResUtil.getId(context, "fl_help_content"), helpLevelFragment, HelpLevelFragment.class.getName());
                        Bundle bundle = new Bundle();
                        bundle.putInt("level", 1);
                        // putSerializable needs a Serializable, and the cast assumes the parsed
                        // list is an ArrayList.
                        bundle.putSerializable("datas", (ArrayList) datas);
                        helpLevelFragment.setArguments(bundle);
                    }
                    ts.show(helpLevelFragment);
                    ts.commit();
                }
                // This runs even when the code is not 200. Example: the first reply is 200 with 4
                // items, a retry replies 500, datas still has 4 items, so the content area stays
                // shown.
                if (datas == null || datas.size() == 0) {
                    svNoContent.setVisibility(View.VISIBLE);
                    rLayout.setVisibility(View.GONE);
                    fl_help_content.setVisibility(View.GONE);
                } else {
                    rLayout.setVisibility(View.GONE);
                    svNoContent.setVisibility(View.GONE);
                    fl_help_content.setVisibility(View.VISIBLE);
                }
                LoadingDialogHelper.stopProgressDialog();

            }

            @Override
            public void ReqNo(Object reqObject, NetException slException) {
                slException.printStackTrace();
                LoadingDialogHelper.stopProgressDialog();
                // Hides both the content and the empty area and shows the error layout, whatever
                // datas held before.
                svNoContent.setVisibility(View.GONE);
                rLayout.setVisibility(View.VISIBLE);
                fl_help_content.setVisibility(View.GONE);
            }
        });
    }



    /**
     * Only delegates; BaseFragment's version logs the call.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
