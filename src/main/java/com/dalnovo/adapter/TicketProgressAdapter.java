/*
 * Shows one ticket's progress from a TicketDetialFirstModle: one row per progress entry, then at
 * most one extra row. The extra row is the solved / not solved prompt while the ticket is being
 * dealt with and its latest entry has a reply, or the evaluation row once it is finished. The
 * answer buttons call back into the fragment.
 */
package com.dalnovo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalnovo.adapter.holder.ProgressEvaluateHolder;
import com.dalnovo.adapter.holder.ProgressHolder;
import com.dalnovo.adapter.holder.ProgressSubmitHolder;
import com.dalnovo.fragment.TicketProgressFragment;
import com.dalnovo.model.TicketDetialFirstModle;
import com.dalnovo.tool.ResUtil;
import com.dalnovo.tool.Tool;

import java.util.List;

/**
 * Rows of one ticket: a ProgressHolder per progress entry; then, while the ticket is being dealt
 * with and its latest entry has a reply, the solved / not solved row; once it is finished, the
 * evaluation row.
 */
public class TicketProgressAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_PROGRESS = 0;
    private static final int TYPE_SUBMIT = 1;
    private static final int TYPE_EVALUATE = 2;

    private Context context;
    private TicketProgressFragment fragment;
    private TicketDetialFirstModle data;
    /**
     * Only the most recently created evaluation holder is kept, so setData can update it.
     */
    private ProgressEvaluateHolder evaluateHolder;

    public TicketProgressAdapter(Context context, TicketProgressFragment fragment) {
        this.context = context;
        this.fragment = fragment;
    }

    public void setData(TicketDetialFirstModle data) {
        this.data = data;
        // An existing evaluation holder is told about the new data, because onCreateViewHolder
        // passed it the data only once, at creation.
        if (evaluateHolder != null) {
            evaluateHolder.checkData(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Before setData runs there are no rows.
        if (data == null) {
            return 0;
        }
        List<TicketDetialFirstModle.DataBean.ProgressBean> list = data.getData().getProgress();
        int status = data.getData().getStatus();
        // While dealing, this expects at least one progress entry, since it reads the last one.
        boolean ask = status == ProgressEvaluateHolder.STATUE_CODE_DEALING
                && !Tool.isEmpty(list.get(list.size() - 1).getReply());
        // With 3 entries, the count is 4 when the status is dealing and the last reply is present
        // or when the status is finished; otherwise it is 3.
        return list.size() + (ask || status == ProgressEvaluateHolder.STATUE_CODE_FINISHED ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (position < data.getData().getProgress().size()) {
            return TYPE_PROGRESS;
        }
        // Any position past the progress entries is the evaluation row if finished, otherwise the
        // submit row.
        return data.getData().getStatus() == ProgressEvaluateHolder.STATUE_CODE_FINISHED ? TYPE_EVALUATE : TYPE_SUBMIT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_PROGRESS) {
            return new ProgressHolder(inflater.inflate(ResUtil.getLayoutId(context, "ilong_myq_item_progress"), parent, false));
        }
        if (viewType == TYPE_EVALUATE) {
            evaluateHolder = new ProgressEvaluateHolder(inflater.inflate(
                    ResUtil.getLayoutId(context, "ilong_myq_item_progress_evaluate"), parent, false), data);
            return evaluateHolder;
        }
        ProgressSubmitHolder holder = new ProgressSubmitHolder(inflater.inflate(
                ResUtil.getLayoutId(context, "ilong_myq_item_progress_submit"), parent, false));
        // The answer listeners depend on no position, so they are set once, when the holder is
        // created.
        holder.viewAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.sendSolved(true);
            }
        });
        holder.viewRefuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.sendSolved(false);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The submit and evaluation rows are filled when they are created, so only progress rows
        // are bound here.
        if (!(holder instanceof ProgressHolder)) {
            return;
        }
        ProgressHolder h = (ProgressHolder) holder;
        List<TicketDetialFirstModle.DataBean.ProgressBean> list = data.getData().getProgress();
        TicketDetialFirstModle.DataBean.ProgressBean p = list.get(position);
        boolean last = position == list.size() - 1;
        // The first row heads the ticket with its title and submit time.
        h.theme.setText(data.getData().getTitle());
        h.theme.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        h.timeMain.setText(MyTicketAdapter.time(p.getCreate_time()));
        h.timeMain.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        h.textUser.setText(p.getContent());
        h.timeUser.setText(MyTicketAdapter.time(p.getCreate_time()));
        boolean replied = !Tool.isEmpty(p.getReply());
        if (replied) {
            h.textReply.setText(p.getReply());
        } else {
            h.textReply.setText(ResUtil.getStringId(context, "ilong_myq_wait_reply"));
        }
        h.timeReply.setText(MyTicketAdapter.time(p.getReply_time()));
        // INVISIBLE keeps the reply line's space, so rows with and without replies line up.
        h.lineReply.setVisibility(replied ? View.VISIBLE : View.INVISIBLE);
        // The line runs on to the next entry; the latest entry's dot is lit.
        h.lineMain.setVisibility(last ? View.INVISIBLE : View.VISIBLE);
        h.lineDotGray.setSelected(last);
    }
}
