/*
 * Shows a full-width confirmation popup with one text line and two buttons, and forwards each
 * button click to a LeaveOnclick callback. The constructor inflates the layout first and only then
 * configures the window, because InitData needs mainView and both buttons to exist.
 */
package com.dalnovo.control;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalnovo.tool.ResUtil;

/**
 * 离开确认弹窗
 */
public class LeavePopwindow extends PopupWindow {

    private Context context;

    private View mainView;

    private TextView content_tv; // 显示内容

    private Button nagetive_bt; // 否定按钮

    private Button positive_bt; // 确认按钮

    private LeaveOnclick leaveOnclick;

    /**
     * Callback for the two buttons. The click handlers only call it, so the implementer decides
     * what each click does, including closing the popup.
     */
    public interface LeaveOnclick {

        public void OnPositive();

        public void OnNagetive();
    }

    public LeavePopwindow(Context context) {
        super();
        this.context = context;
        InitView();
        InitData();
    }

    /**
     * Must be called before either button can be pressed, because the click handlers call
     * leaveOnclick without checking it.
     */
    public void setLeaveOnclickListener(LeaveOnclick leaveOnclick) {
        this.leaveOnclick = leaveOnclick;
    }

    /**
     * Sets the body text view, not a window title.
     */
    public void setTitle(String content) {

        this.content_tv.setText(content);
    }

    private void InitData() {
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setContentView(mainView);
        this.setOutsideTouchable(false);

        nagetive_bt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                leaveOnclick.OnNagetive();
            }
        });
        positive_bt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                leaveOnclick.OnPositive();
            }
        });
    }

    private void InitView() {
        // The layout and view ids are resolved by name through ResUtil, so these strings must
        // match the resource names exactly. The layout is inflated with no parent.
        mainView = LayoutInflater.from(context).inflate(
                ResUtil.getLayoutId(context, "ilong_pop_leave"), null);
        content_tv = (TextView) mainView
                .findViewById(ResUtil.getId(context, "ilong_pop_leave_content"));
        nagetive_bt = (Button) mainView
                .findViewById(ResUtil.getId(context, "ilong_pop_leave_nagetive"));
        positive_bt = (Button) mainView
                .findViewById(ResUtil.getId(context, "ilong_pop_leave_positive"));
    }

}
