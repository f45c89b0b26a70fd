package com.dalnovo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.dalnovo.inf.FqaItemOnclick;
import com.dalnovo.inf.ReplyOnclick;
import com.dalnovo.model.StatuModel;

import java.util.ArrayList;

public class FqaListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public FqaListAdapter(ArrayList<StatuModel.Fqa> datas, Context context, boolean light, boolean isNoFaqs, FqaItemOnclick fqaItemOnclick, ReplyOnclick replyOnclick) {
    }
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) { return null; }
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { }
    public int getItemCount() { return 0; }
}
