/*
 * Lists the titles of the QADataModle items passed in its arguments. At level 1 a tap pushes
 * another instance at level 2 with the item's children. At any other level a tap opens
 * HelpDetialFragment with the item's id. Both arguments are read in onCreateView, so the fragment
 * must be created with them set.
 */
package com.dalnovo.fragment;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dalnovo.model.QADataModle;
import com.dalnovo.tool.ResUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 帮助中心分级列表: level 1 lists the categories, level 2 the questions of one category.
 */
public class HelpLevelFragment extends BaseFragment {

    public static final String LEVEL = "level";
    public static final String DATAS = "datas";

    private int thisLevel;
    private List<QADataModle> datas;
    private Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = mActivity;
        View view = inflater.inflate(ResUtil.getLayoutId(context, "ilong_frag_main_help_level"), container, false);
        thisLevel = getArguments().getInt(LEVEL);
        // The list arrives through a Bundle, so the concrete list type must be Serializable.
        datas = (List<QADataModle>) getArguments().getSerializable(DATAS);
        List<String> titles = new ArrayList<>();
        for (QADataModle qa : datas) {
            titles.add(qa.getTitle());
        }
        ListView lv = (ListView) view.findViewById(ResUtil.getId(context, "lv"));
        lv.setAdapter(new ArrayAdapter<>(mActivity, ResUtil.getLayoutId(context, "ilong_help_item"), titles));
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Titles were built in the same order as datas, so the list position indexes datas
                // directly.
                changeFrag(datas.get(position));
            }
        });
        return view;
    }

    private void changeFrag(QADataModle qa) {
        FragmentTransaction ts = getFragmentManager().beginTransaction();
        Bundle bundle = new Bundle();
        Fragment fragment;
        if (thisLevel == 1) {
            fragment = new HelpLevelFragment();
            bundle.putInt(LEVEL, 2);
            // The cast means getChild must return a Serializable list, or a ClassCastException is
            // thrown.
            bundle.putSerializable(DATAS, (Serializable) qa.getChild());
            fragment.setArguments(bundle);
            // The child level is added over this one, which is hidden rather than removed, so back
            // shows it again as it was.
            ts.add(ResUtil.getId(context, "fl_help_content"), fragment).hide(this);
        } else {
            fragment = new HelpDetialFragment();
            bundle.putString(HelpDetialFragment.ID, qa.getId());
            fragment.setArguments(bundle);
            // The detail opens in the outer fl_view and hides the main screen. This relies on
            // MainFragment.instance having been set by MainFragment's onCreateView.
            ts.add(ResUtil.getId(context, "fl_view"), fragment).hide(MainFragment.instance);
        }
        // Each step is on the back stack, so back undoes both the add and the hide.
        ts.addToBackStack(fragment.getClass().getName()).commit();
    }
}
