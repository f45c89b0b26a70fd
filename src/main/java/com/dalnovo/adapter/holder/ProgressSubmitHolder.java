/*
 * Holds the row view and its two choice views, viewAgree bound to ll_notDeal_bad and viewRefuse to
 * ll_notDeal_nice, so the adapter can attach their click handlers.
 */
package com.dalnovo.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dalnovo.tool.ResUtil;

public class ProgressSubmitHolder extends RecyclerView.ViewHolder {

    public View viewAgree, viewRefuse, viewMain;

    public ProgressSubmitHolder(View view) {
        super(view);
        viewAgree = view.findViewById(ResUtil.getId(view.getContext(), "ll_notDeal_bad"));
        viewRefuse = view.findViewById(ResUtil.getId(view.getContext(), "ll_notDeal_nice"));
        viewMain = view;
    }
}
