/*
 * Shows one level of a two-level ticket question tree as a list and opens the next step when an
 * item is tapped. The level number and the list of TicketModle arrive as arguments; onCreateView
 * reads them in initDatas and then builds the adapter and click handler in initView. Tapping a
 * first-level item shows a second-level copy of this fragment holding that item's children.
 * Tapping a second-level item shows a TicketDetialFragment holding the item itself.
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.dalnovo.adapter.TicketListadapter;
import com.dalnovo.model.TicketModle;
import com.dalnovo.tool.ResUtil;
import com.dalnovo.utils.Logd;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 工单问题分级列表
 *
 */
public class TicketLevelFragment extends BaseFragment {

	private static final String TAG = "TicketLevelFragment";
	/**
	 * Bundle keys: QUIZ carries the List of TicketModle for the list, ID carries its level.
	 */
	public static final String QUIZ = "quiz";
	public static final String ID = "id";
	
	/**
	 * Level values stored under ID; any other value, including the default 0, matches neither
	 * branch in changeFrag.
	 */
	public static final int QUIZ_1=1;
	public static final int QUIZ_2=2;
	
	/**
	 * Set by every instance as its view is built; after Back it may still hold a removed list, so
	 * changeFrag hides the list that was clicked.
	 */
	public static TicketLevelFragment instance;
	private ListView lv;
	private TicketListadapter adapter;
	private List<TicketModle> datas = new ArrayList<TicketModle>();//从参数中获取到的所有对象
	
	private int thisLevel = 0;
	private Context context;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		context = mActivity;
		View view = inflater.inflate(
				ResUtil.getLayoutId(context, "ilong_frag_main_help_level"),
				container, false);
		// A restored view is new as well: its list takes the kept arguments' data and its handler.
		if (null != savedInstanceState) {
			Logd.e(TAG, "TicketDetialFragment.savedInstanceState != null");
		}
		initDatas();
		initView(view);
		return view;
	}
	
	
	private void initDatas() {
		instance = this;
		try {
			// Without arguments getArguments() returns null and getInt throws, so the catch keeps
			// thisLevel at 0 and datas as the empty list.
			thisLevel = getArguments().getInt(ID);
			// Unchecked cast; for the second level, changeFrag stores the tapped item's child list
			// under this key.
			datas = (List<TicketModle>) getArguments().getSerializable(QUIZ);
			Logd.i("共有这么多数据------------>"+datas.size());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void initView(View v) {
		instance = this;
		lv =  (ListView) v.findViewById(ResUtil.getId(context, "lv"));
		adapter= new TicketListadapter(mActivity,datas);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// At level 1 an item without children gets a toast instead of a new list; at level
				// 2 every item opens its detail.
				if(thisLevel==QUIZ_1&&datas.get(position).getChild()==null){
					Toast.makeText(mActivity, ResUtil.getStringId(context, "ticket_notUpload"), Toast.LENGTH_SHORT).show();
				}else{
					changeFrag(datas.get(position));
				}
			}
		});
	}

	private void changeFrag(TicketModle tm) {
		FragmentManager fm = getFragmentManager();
        FragmentTransaction ts = fm.beginTransaction();
        Bundle bundle = new Bundle();
        try {
			Fragment fragment = null;
        	if(thisLevel==QUIZ_1){
        		// The tag is the class name plus 2, so at most one second-level list is added and
        		// later taps find and reuse it.
        		fragment = fm.findFragmentByTag(TicketLevelFragment.class.getName() + QUIZ_2);
        		if (null == fragment) {
        			fragment = new TicketLevelFragment();
        			ts.add(ResUtil.getId(context, "fl_ticket_level"), fragment,
        					TicketLevelFragment.class.getName() + QUIZ_2);
        		}
        		bundle.putInt(ID, QUIZ_2);
        		bundle.putSerializable(QUIZ, (Serializable) tm.getChild());
        		TicketFragment.instance.setTitle(tm.getQuest_id_text());
        		// Arguments are set before commit, so a newly added fragment reads them in
        		// onCreateView.
        		fragment.setArguments(bundle);
        	}else if(thisLevel==QUIZ_2){
        		fragment = fm.findFragmentByTag(TicketDetialFragment.class.getName());
        		if (null == fragment) {
        			fragment = new TicketDetialFragment();
        			ts.add(ResUtil.getId(context, "fl_view"), fragment,
        					TicketDetialFragment.class.getName());
        		}
        		ts.hide(TicketLevelFragment.instance);
        		bundle.putSerializable("data", tm);
        		fragment.setArguments(bundle);
        	}
        	// Add, hide and show share one back-stack entry, so one Back press undoes them
        	// together; an exception above skips the commit and is only printed.
        	ts.hide(this).show(fragment).addToBackStack(TicketDetialFragment.class.getName()).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}
}
