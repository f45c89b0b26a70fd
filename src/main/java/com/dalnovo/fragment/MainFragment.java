/*
 * Builds the first customer-service screen and keeps both tab fragments alive in fl_main_content.
 * Each tab fragment is looked up by its class-name tag, and one transaction shows the chosen tab
 * and hides the other. The unread badge is set from MsgHelper's current count and then kept up to
 * date as a registered receiver. The static instance lets other screens hide this fragment or
 * return to it.
 */
package com.dalnovo.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalnovo.CSSDK;
import com.dalnovo.tool.ResUtil;
import com.dalnovo.utils.MsgHelper;

/**
 * The customer service's first screen: action bar with back, title and the message icon with the
 * unread badge, and two tabs, help center and my questions, switching fl_main_content.
 */
public class MainFragment extends BaseFragment {

    /**
     * Assigned on every view creation, so it is null before the first one and holds the latest one
     * afterwards.
     */
    public static MainFragment instance;

    private TextView msgNumb;
    private TextView tabHelp, tabTicket;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        instance = this;
        View view = inflater.inflate(ResUtil.getLayoutId(mActivity, "ilong_frag_main"), container, false);
        ((TextView) view.findViewById(ResUtil.getId(mActivity, "actionBar_tv_title")))
                .setText(ResUtil.getStringId(mActivity, "customer_title"));
        view.findViewById(ResUtil.getId(mActivity, "actionBar_iv_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back finishes the whole hosting activity, not just this fragment.
                mActivity.finish();
            }
        });
        view.findViewById(ResUtil.getId(mActivity, "actionBar_iv_message")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CSSDK.changeCustomerORChat(mActivity, MainFragment.this);
            }
        });
        msgNumb = (TextView) view.findViewById(ResUtil.getId(mActivity, "actionBar_tv_msgNumb"));
        // The badge is filled from the current count before registering, so it is correct before
        // the first broadcast.
        onMsgReceived(MsgHelper.msgNumb);
        MsgHelper.getInstance().addMsgReceiver(this);

        tabHelp = (TextView) view.findViewById(ResUtil.getId(mActivity, "tab_help"));
        tabTicket = (TextView) view.findViewById(ResUtil.getId(mActivity, "tab_ticket"));
        tabHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(true);
            }
        });
        tabTicket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(false);
            }
        });
        // After recreation the FragmentManager restores the tab fragments with their tags and
        // visibility. Adding them again would duplicate them.
        if (savedInstanceState == null) {
            showTab(true);
        }
        return view;
    }

    /**
     * Shows HelpFragment or MyTicketFragment in fl_main_content, each made once and kept by tag.
     */
    private void showTab(boolean help) {
        int orange = getResources().getColor(ResUtil.getColorId(mActivity, "colorTextOrange"));
        int gray = getResources().getColor(ResUtil.getColorId(mActivity, "ilong_customer_gary"));
        tabHelp.setTextColor(help ? orange : gray);
        tabTicket.setTextColor(help ? gray : orange);
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ts = fm.beginTransaction();
        // The chosen tab is created and added on first use. After that, the existing one is
        // reused.
        Fragment show = showOrAdd(fm, ts, help ? HelpFragment.class : MyTicketFragment.class);
        // The other tab may not exist yet, such as the ticket tab on the first help call, so the
        // hide is skipped when it is missing.
        Fragment hide = fm.findFragmentByTag((help ? MyTicketFragment.class : HelpFragment.class).getName());
        if (hide != null) {
            ts.hide(hide);
        }
        ts.show(show).commit();
    }

    private Fragment showOrAdd(FragmentManager fm, FragmentTransaction ts, Class<? extends Fragment> cls) {
        Fragment fragment = fm.findFragmentByTag(cls.getName());
        if (fragment == null) {
            try {
                // A tab class needs a public no-argument constructor. A reflection failure is
                // rethrown as IllegalStateException.
                fragment = cls.newInstance();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            // The tag is the class name, so later lookups by that tag find this same instance.
            ts.add(ResUtil.getId(mActivity, "fl_main_content"), fragment, cls.getName());
        }
        return fragment;
    }

    @Override
    public void onMsgReceived(Object object) {
        // Any count is shown through String.valueOf. For example, 3 shows "3", while "0" hides the
        // badge.
        msgNumb.setText(String.valueOf(object));
        msgNumb.setVisibility("0".equals(String.valueOf(object)) ? View.GONE : View.VISIBLE);
    }
}
