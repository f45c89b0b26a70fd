/*
 * Shows one tile per image uri loaded with Glide; when editable, it adds a delete mark on each
 * tile and a trailing add tile. Clicks go to an optional listener, where the add tile reports the
 * ADD constant in place of a uri.
 */
package com.dalnovo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dalnovo.tool.ResUtil;

import java.util.List;

/**
 * Image tiles of a ticket image field; when editable, a delete mark on each tile and a last
 * "add" tile, whose click passes ADD (not a local uri) to onImageClick.
 */
public class TicketImgRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final String ADD = "add";
    private static final int TYPE_IMG = 0;
    private static final int TYPE_ADD = 1;

    public interface OnItemClickLitener {
        void onTextClick(String uri);
        void onImageClick(String uri);
        void onDelCick(String imgUri);
    }

    private Context context;
    private List<String> datas;
    private boolean editable;
    private OnItemClickLitener listener;

    public TicketImgRecyclerAdapter(Context context, List<String> datas, boolean editable) {
        this.context = context;
        this.datas = datas;
        this.editable = editable;
    }

    public void setOnItemClickLitener(OnItemClickLitener l) {
        listener = l;
    }

    @Override
    public int getItemViewType(int position) {
        // The position equal to datas.size() can only exist when editable, and it is the add tile.
        return position < datas.size() ? TYPE_IMG : TYPE_ADD;
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        String layout = viewType == TYPE_IMG ? "ilong_ticket_item_tile" : "ilong_ticket_item_add";
        View view = LayoutInflater.from(context).inflate(ResUtil.getLayoutId(context, layout), parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The add tile reports ADD, so onImageClick must test for that value before treating the
        // string as a uri.
        final String uri = position < datas.size() ? datas.get(position) : ADD;
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, clicks do nothing.
                if (listener != null) {
                    listener.onImageClick(uri);
                }
            }
        });
        // The add tile has no image or delete mark to fill in.
        if (getItemViewType(position) == TYPE_ADD) {
            return;
        }
        ImageView iv = (ImageView) holder.itemView.findViewById(ResUtil.getId(context, "ilong_ticket_iv_img"));
        // Shows a loading image while the picture loads and an error image if loading fails.
        Glide.with(context).load(uri).placeholder(ResUtil.getDrawableId(context, "ilong_loading_gif"))
                .error(ResUtil.getDrawableId(context, "ilong_loadimg_error")).centerCrop().into(iv);
        View del = holder.itemView.findViewById(ResUtil.getId(context, "ilong_ticket_tv_del"));
        // Read-only lists hide the delete mark entirely.
        del.setVisibility(editable ? View.VISIBLE : View.GONE);
        del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDelCick(uri);
                }
            }
        });
    }

    /**
     * With 2 images this gives 3 rows when editable and 2 when not.
     */
    public int getItemCount() { return datas.size() + (editable ? 1 : 0); }
}
