/*
 * RecyclerView that shows a ticket's image URIs in a grid and lets the user add images through the
 * system picker or delete local ones. initView must run first: it binds the ticket, creates the
 * adapter over the ticket's own image list and wires up clicks, so removals edit the ticket
 * directly.
 */
package com.dalnovo.view;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.Toast;

import com.dalnovo.adapter.TicketImgRecyclerAdapter;
import com.dalnovo.fragment.TicketDetialFragment;
import com.dalnovo.model.TicketForm;
import com.dalnovo.tool.ResUtil;
import com.dalnovo.utils.Logd;

import java.util.ArrayList;

public class RecyclerViewImg extends RecyclerView {

    TicketForm mTicket;
    TicketDetialFragment.OnImgChanged mChanged;

    /**
     * Does nothing until initView has created the adapter.
     */
    public void onImageChanged() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public RecyclerViewImg(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext=context;
    }

    // 供XML布局加载调用
    public RecyclerViewImg(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext=context;
    }

    public RecyclerViewImg(Context context) {
        super(context);
        mContext=context;
    }

    TicketImgRecyclerAdapter mAdapter;
    Context mContext;

    public void initView(TicketForm ticketForm, TicketDetialFragment.OnImgChanged changed) {
        this.mTicket=ticketForm;
        this.mChanged = changed;
        // A missing list is replaced by an empty one on the ticket itself, so the adapter and the
        // ticket share one list object.
        if (mTicket.getImgList() == null) {
            mTicket.setImgList(new ArrayList<String>());
        }

        mAdapter = new TicketImgRecyclerAdapter(mContext, mTicket.getImgList(), true);
        // Four-column vertical grid, not reversed.
        GridLayoutManager mgr = new GridLayoutManager(mContext, 4, GridLayoutManager.VERTICAL, false);
        this.setLayoutManager(mgr);
        this.setAdapter(mAdapter);

        mAdapter.setOnItemClickLitener(new TicketImgRecyclerAdapter.OnItemClickLitener() {
            @Override
            public void onTextClick(String uri) {

            }

            @Override
            public void onImageClick(String uri) {
                if (uri.contains("content://") || uri.contains("file://") || uri.contains("/storage")) {
                    Logd.i("放大图片");
                } else {
                    // With 7 or more entries a toast is shown instead; with 6 the picker still
                    // opens.
                    if (mTicket.getImgList().size() > 6) {
                        Toast.makeText(mContext, ResUtil.getStringId(mContext, "image_most"), Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent();
                        intent.setType("image/*");
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        // The ticket index is passed as the request code, so each ticket's picker
                        // result comes back carrying its own index.
                        TicketDetialFragment.instance.startActivityForResult(intent, mTicket.getIndex());
                    }
                }
            }

            @Override
            public void onDelCick(String imgUri) {
                // Only local URIs can be deleted; after removal the adapter redraws and the
                // fragment's callback is told that the list changed.
                if (imgUri.contains("content://") || imgUri.contains("file://") || imgUri.contains("/storage")) {
                    mTicket.getImgList().remove(imgUri);
                    mAdapter.notifyDataSetChanged();
                    mChanged.onChanged();
                }

            }
        });

    }
}
