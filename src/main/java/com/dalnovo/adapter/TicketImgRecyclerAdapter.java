package com.dalnovo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

public class TicketImgRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public interface OnItemClickLitener {
        void onTextClick(String uri);
        void onImageClick(String uri);
        void onDelCick(String imgUri);
    }
    public TicketImgRecyclerAdapter(Context context, List<String> datas, boolean editable) {
    }
    public void setOnItemClickLitener(OnItemClickLitener l) {
    }
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) { return null; }
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { }
    public int getItemCount() { return 0; }
}
