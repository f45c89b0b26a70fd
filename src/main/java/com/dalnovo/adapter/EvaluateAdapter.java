package com.dalnovo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.dalnovo.model.ReqFeedbackModel;

import java.util.ArrayList;
import java.util.List;

public class EvaluateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public EvaluateAdapter(Context context, ArrayList<ReqFeedbackModel.DataBean.Feedback> datas) {
    }
    public void setDatas(ArrayList<ReqFeedbackModel.DataBean.Feedback> datas) {
    }
    public List<String> getSeletedFeed() { return null; }
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) { return null; }
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { }
    public int getItemCount() { return 0; }
}
