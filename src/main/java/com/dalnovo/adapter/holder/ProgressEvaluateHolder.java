/*
 * Shows a ticket-progress row where the user rates a finished ticket with one to three stars,
 * choosing reasons when the rating is one star, and where a rating already given is displayed. The
 * constructor stores the ticket model, reads the three rating labels, binds the views in initEva
 * and then fetches the reason list through getEVString. checkData swaps in a new ticket model,
 * redraws the rated view and refetches reasons only while the list is still empty. Submitting runs
 * submitEva and then doSubmit, which posts the star count, the serial of the newest progress entry
 * and the chosen reason ids. The grid's span lookup, the height calculation and the success
 * handler all read evaluateDatas, which getEVString replaces when reasons arrive.
 */
package com.dalnovo.adapter.holder;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalnovo.CSSDK;
import com.dalnovo.adapter.EvaluateAdapter;
import com.dalnovo.config.Constant;
import com.dalnovo.control.EvaluateGridLayoutManager;
import com.dalnovo.control.StarBar;
import com.dalnovo.inf.JsonReqHandler;
import com.dalnovo.model.NetException;
import com.dalnovo.model.ReqFeedbackModel;
import com.dalnovo.model.TicketDetialFirstModle;
import com.dalnovo.tool.ResUtil;
import com.dalnovo.tool.Tool;
import com.dalnovo.tool.http.HttpUtil;
import com.dalnovo.utils.LoadingDialogHelper;
import com.dalnovo.utils.Logd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProgressEvaluateHolder extends RecyclerView.ViewHolder {

    public static final int STATUE_CODE_NOTDEAL = 0;
    public static final int STATUE_CODE_DEALING = 1;
    /**
     * refreshEvaluate compares the ticket status with this value to decide whether the stored
     * rating is shown.
     */
    public static final int STATUE_CODE_FINISHED = 2;
    /**
     * Labels for one, two and three stars, read from string resources in the constructor; they
     * stay empty until then.
     */
    public String EVALUATE_LEVEL_1 = "";
    public String EVALUATE_LEVEL_3 = "";
    public String EVALUATE_LEVEL_2 = "";

    private LinearLayout llEva, llNotEva;
    private TextView tvEvDes;
    private StarBar starBar;
    private RecyclerView reEvaluate;
    private EvaluateAdapter evAdapter;
    private TextView tvMyEva, tvMyEvaReason;
    /**
     * Handed to the adapter in initEva; getEVString later replaces this reference and passes the
     * new list to the adapter too, so the two must be updated together.
     */
    private ArrayList<ReqFeedbackModel.DataBean.Feedback> evaluateDatas = new ArrayList<>();

    private Context mContext;
    private TicketDetialFirstModle mainData;
    GridLayoutManager reGridLayoutManager;


    public ProgressEvaluateHolder(View view, TicketDetialFirstModle mainData) {
        super(view);
        mContext = view.getContext();
        // mainData must be set before initEva, because initEva ends with refreshEvaluate, which
        // reads the ticket status and score.
        this.mainData = mainData;

        // The labels are read before initEva runs, since initEva shows EVALUATE_LEVEL_3 as the
        // default description.
        EVALUATE_LEVEL_1 = mContext.getResources().getString(ResUtil.getStringId(mContext, "evaluate_worse"));
        EVALUATE_LEVEL_2 = mContext.getResources().getString(ResUtil.getStringId(mContext, "evaluate_good"));
        EVALUATE_LEVEL_3 = mContext.getResources().getString(ResUtil.getStringId(mContext, "evaluate_exellent"));

        initEva(view);
        getEVString();
    }


    /**
     * The rated view is always redrawn from the new model, but reasons are requested again only
     * while none have loaded, so repeated binds issue no extra request.
     */
    public void checkData(TicketDetialFirstModle mainData) {
        this.mainData = mainData;
        refreshEvaluate();
        if ((evaluateDatas == null || evaluateDatas.size() == 0)) {
            getEVString();
        } else {
            Logd.e("evaluateHolder", "evaluateDatas == null: " + (evaluateDatas == null) + "---");
        }
    }

    private void initEva(View v) {
        llEva = (LinearLayout) v.findViewById(ResUtil.getId(mContext, "ll_eva"));
        llNotEva = (LinearLayout) v.findViewById(ResUtil.getId(mContext, "ll_noteva"));
        tvEvDes = (TextView) v.findViewById(ResUtil.getId(mContext, "ilong_evaluate_describe"));
        starBar = (StarBar) v.findViewById(ResUtil.getId(mContext, "ilong_evaluate_star"));
        reEvaluate = (RecyclerView) v.findViewById(ResUtil.getId(mContext, "ilong_evaluate_list"));
        evAdapter = new EvaluateAdapter(mContext, evaluateDatas);
        tvMyEva = (TextView) v.findViewById(ResUtil.getId(mContext, "myeva"));
        tvMyEvaReason = (TextView) v.findViewById(ResUtil.getId(mContext, "myeva_reason"));

        // Six spans let a full row hold three items of span 2 each while a short last row spreads
        // its items across the whole width.
        reGridLayoutManager = new EvaluateGridLayoutManager(v.getContext(), 6, 3);
        reGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Only the items of a short last row get wider spans. With 7 reasons, line is 2
                // and last is 1, so positions 0 to 5 get span 2 and position 6 gets span 6. With 5
                // reasons, positions 3 and 4 get span 3. With 2 reasons, line is 0 and each item
                // gets span 3. With 6 reasons, last is 0 and every item keeps span 2.
                int line = evaluateDatas.size() / 3;
                int last = evaluateDatas.size() % 3;
                int span = 2;
                if (line <= 0 || (line > 0 && position >= (evaluateDatas.size() - last))) {
                    if (last != 0) {
                        span = 6 / (last);
                    }
                }
                return span;
            }
        });
        reEvaluate.setLayoutManager(reGridLayoutManager);

        reEvaluate.setAdapter(evAdapter);
        // The bar starts at three stars, which matches the description set on the next line.
        starBar.setStarMark(3);
        tvEvDes.setText(EVALUATE_LEVEL_3);
        // The mark is truncated to an int, so only one star shows the reason grid; a mark outside
        // 1 to 3 leaves both the text and the grid unchanged.
        starBar.setOnStarChangeListener(new StarBar.OnStarChangeListener() {
            @Override
            public void onStarChange(float mark) {
                if ((int) mark == 1) {
                    tvEvDes.setText(EVALUATE_LEVEL_1);
                    reEvaluate.setVisibility(View.VISIBLE);
                } else if ((int) mark == 2) {
                    tvEvDes.setText(EVALUATE_LEVEL_2);
                    reEvaluate.setVisibility(View.GONE);
                } else if ((int) mark == 3) {
                    tvEvDes.setText(EVALUATE_LEVEL_3);
                    reEvaluate.setVisibility(View.GONE);
                }
            }
        });
        v.findViewById(ResUtil.getId(mContext, "ilong_evaluate_send")).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        submitEva();
                    }
                });
        refreshEvaluate();
    }


    /**
     * llEva is hidden first and made visible only when the status is finished and the score is
     * non-empty, while llNotEva is only ever hidden here. The score must not be null, since equals
     * is called on it. A score other than "1", "2" or "3" leaves the label empty. Reasons are
     * joined with a leading space, so ["slow", "rude"] gives " slow rude".
     */
    private void refreshEvaluate() {
        llEva.setVisibility(View.GONE);
        TicketDetialFirstModle.DataBean dataBean = mainData.getData();
        Logd.e("refreshEvaluate", (mainData.getData().getStatus() == STATUE_CODE_FINISHED) + ", mainData.getData()");
        if (dataBean.getStatus() == STATUE_CODE_FINISHED) {//已完结
            Logd.i("评价：" + dataBean.getScore());
            if (!dataBean.getScore().equals("")) {
                llEva.setVisibility(View.VISIBLE);
                String tvText = "";
                if (dataBean.getScore().equals("1")) {
                    tvText = EVALUATE_LEVEL_1;
                } else if (dataBean.getScore().equals("2")) {
                    tvText = EVALUATE_LEVEL_2;
                } else if (dataBean.getScore().equals("3")) {
                    tvText = EVALUATE_LEVEL_3;
                }
                tvMyEva.setText(tvText);
                String reason = "";
                if (dataBean.getFeedback() != null) {
                    for (String s : dataBean.getFeedback()) {
                        reason = reason + " " + s;
                    }
                }
                tvMyEvaReason.setText(reason);
                llEva.setVisibility(View.VISIBLE);
                llNotEva.setVisibility(View.GONE);
                // When there are no reasons, the reason text is hidden rather than shown blank.
                if (reason.equalsIgnoreCase("")) {
                    tvMyEvaReason.setVisibility(View.GONE);
                } else {
                    tvMyEvaReason.setVisibility(View.VISIBLE);
                }
            } else {
                Logd.e("getScore: ", "score: " + dataBean.getScore());
            }

        }
    }

    /**
     * Returns the serial of the progress entry with the largest create_time, parsed as a long. For
     * times 100, 300 and 200 it picks the serial at 300. Because the test is strict, a tie keeps
     * the earlier entry. An empty list gives "", and a non-numeric time throws
     * NumberFormatException.
     */
    private String getRecentTicket() {
        List<TicketDetialFirstModle.DataBean.ProgressBean> mList = mainData.getData().getProgress();
        long recent = 0;
        String ticketId = "";
        for (int i = 0; i < mList.size(); i++) {
            TicketDetialFirstModle.DataBean.ProgressBean temp = mList.get(i);
            long tm = Long.parseLong(temp.getCreate_time());
            if (tm > recent) {
                recent = tm;
                ticketId = temp.getSerial();
            }
        }
        return ticketId;
    }

    /**
     * The score is sent as an int. At one star, at least one reason must be selected, or a toast
     * appears and no request is made. The selected ids are joined with commas, so ids "4" and "7"
     * give "4,7". Any other score sends an empty feedback string.
     */
    private void submitEva() {
        float score = starBar.getStarMark();
        String url = CSSDK.getInstance().getApiUrl() + Constant.API_TICKETFEEDBACK;
        Map<String, Object> params = new HashMap<>();
        params.put("token", CSSDK.getInstance().getToken());
        // The id sent is the serial of the newest progress entry, not a field of the ticket
        // itself.
        params.put("id", getRecentTicket());
        params.put("score", (int) score);
        String feedback = "";
        if (score == 1) {
            if (evAdapter.getSeletedFeed() == null || evAdapter.getSeletedFeed().size() == 0) {
                Toast.makeText(mContext, ResUtil.getStringId(mContext, "evaluate_choice"), Toast.LENGTH_LONG).show();
                return;
            } else {
                for (String s : evAdapter.getSeletedFeed()
                        ) {
                    if (!feedback.equals("")) {
                        feedback = feedback + "," + s;
                    } else {
                        feedback = s;
                    }
                }
            }
        }
        doSubmit(url, params, feedback);
    }

    /**
     * Posts the evaluation. On code 200 the row switches to the submitted view from local state,
     * without reloading ticket data; any other answer or a failure closes the dialog with a toast.
     */
    private void doSubmit(String url, Map<String, Object> params, String feedback) {
        // feedback is added here, so the params map from submitEva is complete only after this
        // line.
        params.put("feedback", feedback);
        Logd.i("feedback=" + feedback);
        LoadingDialogHelper.startProgressDialog(mContext);
        HttpUtil.newHttpsIntance(mContext).httpsPost(mContext, url, params, new JsonReqHandler(params, mContext) {
            @Override
            public void ReqYes(Object reqObject, String content) {
                Logd.i("" + reqObject);
                // getIntValue yields 0 when "code" is absent, which falls into the failure branch
                // below.
                JSONObject jobj = JSON.parseObject(content);
                int code = jobj.getIntValue("code");
                if (code == 200) {
                    llEva.setVisibility(View.VISIBLE);
                    // The label is copied from tvEvDes, which the star listener keeps in step with
                    // the current mark.
                    tvMyEva.setText(tvEvDes.getText());
                    if (starBar.getStarMark() == 1) {
                        String feedString = "";
                        // Selected ids are turned back into names by matching them against
                        // evaluateDatas; an id with no match adds nothing. Names are joined with
                        // leading spaces, as in refreshEvaluate.
                        for (String s : evAdapter.getSeletedFeed()) {
                            for (ReqFeedbackModel.DataBean.Feedback feedback : evaluateDatas) {
                                if (feedback.getId().equals(s)) {
                                    feedString = feedString + " " + feedback.getName();
                                }
                            }
                        }
                        tvMyEvaReason.setText(feedString);
                    } else {
                        tvMyEvaReason.setVisibility(View.GONE);
                    }
                    llEva.setVisibility(View.VISIBLE);
                    llNotEva.setVisibility(View.GONE);
                    LoadingDialogHelper.stopProgressDialog();
                    Toast.makeText(mContext, ResUtil.getStringId(mContext, "evaluate_success"), Toast.LENGTH_SHORT).show();

                } else {
                    LoadingDialogHelper.stopProgressDialog();
                    Toast.makeText(mContext, ResUtil.getStringId(mContext, "network_anomaly"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void ReqNo(Object reqObject, NetException slException) {
                slException.printStackTrace();
                LoadingDialogHelper.stopProgressDialog();
                Toast.makeText(mContext, ResUtil.getStringId(mContext, "network_anomaly"), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Loads the feedback reasons from the config endpoint and rebinds the adapter. Any exception
     * while applying them is caught, and the dialog is closed in finally, or at once on any other
     * answer or a failure.
     */
    public void getEVString() {
        String url = CSSDK.getInstance().getApiUrl() + Constant.API_CONFIGGETCONFIG;
        Map<String, Object> params = new HashMap<>();
        params.put("token", CSSDK.getInstance().getToken());
        // Every path below, whether success, another code, an exception or a network failure,
        // stops this dialog.
        LoadingDialogHelper.startProgressDialog(mContext);
        HttpUtil.newHttpsIntance(mContext).httpsPost(mContext, url, params, new JsonReqHandler(params, mContext) {
            @Override
            public void ReqYes(Object reqObject, String content) {
                ReqFeedbackModel qatModel = JSON.parseObject(content, ReqFeedbackModel.class);
                Logd.i("----------" + content);
                // The code is compared here as the string "200", while doSubmit reads it as an
                // int.
                if (qatModel.getCode().equals("200")) {
                    try {
                        // The cast needs the parsed list to be an ArrayList; if it is not, the
                        // catch leaves the previous list and adapter data in place.
                        evaluateDatas = (ArrayList<ReqFeedbackModel.DataBean.Feedback>) (qatModel.getData().getFeedback());
                        evAdapter.setDatas(evaluateDatas);
                        evAdapter.notifyDataSetChanged();
                        refreshListHeight();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        LoadingDialogHelper.stopProgressDialog();
                    }
                } else {
                    LoadingDialogHelper.stopProgressDialog();
                }
            }

            @Override
            public void ReqNo(Object reqObject, NetException slException) {
                slException.printStackTrace();
                LoadingDialogHelper.stopProgressDialog();
            }
        });
    }

    //动态设置RecyclerView高度
    private void refreshListHeight() {
        ViewGroup.LayoutParams layoutParams = reEvaluate.getLayoutParams();
        int lineNumber = 0;
        // Rows are the reason count divided by three, rounded up; each row is 50dp tall plus a
        // 10dp gap. Seven reasons give 3 rows, so 3 × 50dp + 3 × 10dp = 180dp, converted to
        // pixels. Zero reasons give a height of 0.
        if (evaluateDatas.size() % 3 == 0) {
            lineNumber = evaluateDatas.size() / 3;
        } else {
            lineNumber = evaluateDatas.size() / 3 + 1;
        }
        int itemHeight = Tool.dp2px(mContext, 50);
        layoutParams.height = (lineNumber * itemHeight) + Tool.dp2px(mContext, 10) * lineNumber;
        Log.d("test22", "lineNumber=" + lineNumber + "itemHeight=" + itemHeight + "layoutParams.height=" + layoutParams.height);
        reEvaluate.setLayoutParams(layoutParams);

    }
}
