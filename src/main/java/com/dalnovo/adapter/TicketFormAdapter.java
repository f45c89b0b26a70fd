/*
 * Builds one row per TicketForm, with an image layout for type "image" and a text layout
 * otherwise. Text rows write edits back into the holder's form through a watcher added once per
 * holder. Image rows hand the form and the image-change callback to a RecyclerViewImg.
 */
package com.dalnovo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalnovo.adapter.holder.TicketHolder;
import com.dalnovo.fragment.TicketDetialFragment;
import com.dalnovo.model.TicketForm;
import com.dalnovo.tool.ResUtil;
import com.dalnovo.view.RecyclerViewImg;

import java.util.List;

/**
 * Rows of a ticket form: a text field edits the form's value, an image field holds a
 * RecyclerViewImg over the form's image list.
 */
public class TicketFormAdapter extends RecyclerView.Adapter<TicketHolder> {
    /**
     * A form whose type equals this value gets an image row; every other type gets a text row.
     */
    public static final String TYPE_IMAGE = "image";
    private static final int TYPE_TEXT_ROW = 0;
    private static final int TYPE_IMAGE_ROW = 1;

    private Context context;
    private List<TicketForm> datas;
    private TicketDetialFragment.OnImgChanged changed;

    public TicketFormAdapter(Context context, List<TicketForm> datas, TicketDetialFragment.OnImgChanged changed) {
        this.context = context;
        this.datas = datas;
        this.changed = changed;
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_IMAGE.equals(datas.get(position).getType()) ? TYPE_IMAGE_ROW : TYPE_TEXT_ROW;
    }

    @Override
    public TicketHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        String layout = viewType == TYPE_IMAGE_ROW ? "ilong_ticket_item_image" : "ilong_ticket_item_text";
        final TicketHolder holder = new TicketHolder(LayoutInflater.from(context)
                .inflate(ResUtil.getLayoutId(context, layout), parent, false));
        // The watcher is added once, when the holder is created, and writes into
        // holder.ticketData, which is whatever form the holder was last bound to.
        if (viewType == TYPE_TEXT_ROW) {
            ((EditText) holder.mView.findViewById(ResUtil.getId(context, "ilong_ticket_et_value")))
                    .addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            holder.ticketData.setValue(s.toString());
                        }
                    });
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(TicketHolder holder, int position) {
        TicketForm form = datas.get(position);
        // Setting the data before setText matters: setText fires the watcher, which must write
        // into this form and not the form the recycled holder showed before.
        holder.setData(form);
        ((TextView) holder.mView.findViewById(ResUtil.getId(context, "ilong_ticket_tv_title")))
                .setText(form.getRequired() == 1 ? form.getTitle() + " *" : form.getTitle());
        if (getItemViewType(position) == TYPE_IMAGE_ROW) {
            ((RecyclerViewImg) holder.mView.findViewById(ResUtil.getId(context, "ilong_ticket_rv_img")))
                    .initView(form, changed);
        } else {
            ((EditText) holder.mView.findViewById(ResUtil.getId(context, "ilong_ticket_et_value")))
                    .setText(form.getValue());
        }
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }
}
