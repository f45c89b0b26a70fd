/*
 * Searches help questions by keyword. The search button trims the text; an empty keyword shows a
 * toast and sends nothing, otherwise a token and keyword GET is made. The reply fills datas with
 * the question models and titles with their titles in the same order; the ArrayAdapter shows
 * titles, so a row's position indexes datas. showMsg switches between the result list and a
 * message. Tapping a result stacks HelpDetialFragment over this fragment with the question's id.
 */
package com.dalnovo.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.dalnovo.CSSDK;
import com.dalnovo.config.Constant;
import com.dalnovo.inf.JsonReqHandler;
import com.dalnovo.model.NetException;
import com.dalnovo.model.QADataModle;
import com.dalnovo.model.ReqQADataModle;
import com.dalnovo.tool.ResUtil;
import com.dalnovo.tool.Tool;
import com.dalnovo.tool.http.HttpUtil;
import com.dalnovo.utils.LoadingDialogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索帮助: a keyword searches the help questions; a result opens HelpDetialFragment.
 */
public class SearchHelpFragment extends BaseFragment {

    private Context context;
    private EditText etKeyword;
    private ListView lvResult;
    private TextView tvMsg;
    /**
     * Kept parallel to titles: titles.get(p) is the title of datas.get(p), and onItemClick relies
     * on that.
     */
    private List<QADataModle> datas = new ArrayList<>();
    /**
     * This is the list object the ArrayAdapter was built on, so it is cleared and refilled in
     * place. Assigning a new list would leave the adapter showing the old one.
     */
    private List<String> titles = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = mActivity;
        View view = inflater.inflate(ResUtil.getLayoutId(context, "ilong_frag_search"), container, false);
        etKeyword = (EditText) view.findViewById(ResUtil.getId(context, "ilong_help_et_keyword"));
        lvResult = (ListView) view.findViewById(ResUtil.getId(context, "ilong_help_lv_result"));
        tvMsg = (TextView) view.findViewById(ResUtil.getId(context, "ilong_help_tv_msg"));
        adapter = new ArrayAdapter<>(mActivity, ResUtil.getLayoutId(context, "ilong_help_item"), titles);
        lvResult.setAdapter(adapter);
        lvResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HelpDetialFragment fragment = new HelpDetialFragment();
                Bundle bundle = new Bundle();
                // position is valid for datas because titles was filled from datas in the same
                // order.
                bundle.putString(HelpDetialFragment.ID, datas.get(position).getId());
                fragment.setArguments(bundle);
                // Hiding instead of replacing keeps the keyword and results, so Back returns to
                // them unchanged.
                getFragmentManager().beginTransaction().add(ResUtil.getId(context, "fl_view"), fragment)
                        .hide(SearchHelpFragment.this).addToBackStack(HelpDetialFragment.class.getName()).commit();
            }
        });
        view.findViewById(ResUtil.getId(context, "ilong_help_btn_search")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(etKeyword.getText().toString().trim());
            }
        });
        return view;
    }

    private void search(String keyword) {
        // The keyword arrives trimmed, so a keyword of only spaces reaches this check as an empty
        // string.
        if (Tool.isEmpty(keyword)) {
            Toast.makeText(mActivity, ResUtil.getStringId(context, "ilong_help_keyword_empty"), Toast.LENGTH_SHORT).show();
            return;
        }
        String url = CSSDK.getInstance().getApiUrl() + Constant.API_QAQASEARCH;
        Map<String, Object> params = new HashMap<>();
        params.put("token", CSSDK.getInstance().getToken());
        params.put("keyword", keyword);
        LoadingDialogHelper.startProgressDialog(mActivity);
        HttpUtil.newHttpsIntance(mActivity).httpsGet(mActivity, url, params, new JsonReqHandler(params, mActivity) {
            @Override
            public void ReqYes(Object reqObject, String content) {
                LoadingDialogHelper.stopProgressDialog();
                ReqQADataModle model = JSON.parseObject(content, ReqQADataModle.class);
                // A non-200 code or null data becomes an empty list. For example, code 200 with
                // three questions shows three titles and hides the message, while code 500 shows
                // the no-result message.
                datas = model.getCode() == 200 && model.getData() != null ? model.getData() : new ArrayList<QADataModle>();
                titles.clear();
                for (QADataModle qa : datas) {
                    titles.add(qa.getTitle());
                }
                adapter.notifyDataSetChanged();
                showMsg(datas.isEmpty() ? "ilong_help_search_no_result" : null);
            }

            @Override
            public void ReqNo(Object reqObject, NetException slException) {
                LoadingDialogHelper.stopProgressDialog();
                // The old titles are dropped and the list is hidden behind the network message.
                titles.clear();
                adapter.notifyDataSetChanged();
                showMsg("network_anomaly");
            }
        });
    }

    /**
     * Shows the message named msg in place of the result list, or the list when msg is null.
     */
    private void showMsg(String msg) {
        // msg is a string resource name resolved through ResUtil, not display text.
        if (msg == null) {
            tvMsg.setVisibility(View.GONE);
            lvResult.setVisibility(View.VISIBLE);
        } else {
            tvMsg.setText(ResUtil.getStringId(context, msg));
            tvMsg.setVisibility(View.VISIBLE);
            lvResult.setVisibility(View.GONE);
        }
    }
}
