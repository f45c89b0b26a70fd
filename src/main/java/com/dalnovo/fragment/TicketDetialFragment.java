/*
 * Builds the form for the TicketModle passed as "data". A GET with quest_id returns the fields,
 * each field gets its list position as its index, and TicketFormAdapter shows them; picked images
 * come back through onActivityResult keyed by that index. submit checks required fields, puts
 * non-image values into params under the field id, then starts upload. upload walks fields and
 * images one request at a time, continuing from each success callback and collecting one field's
 * urls before moving to the next. After the last field, apply posts params and pops back. One
 * progress dialog spans the whole submission, and failed ends it on any error.
 */
package com.dalnovo.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalnovo.CSSDK;
import com.dalnovo.adapter.TicketFormAdapter;
import com.dalnovo.config.Configure;
import com.dalnovo.config.Constant;
import com.dalnovo.inf.JsonReqHandler;
import com.dalnovo.model.NetException;
import com.dalnovo.model.TicketForm;
import com.dalnovo.model.TicketModle;
import com.dalnovo.tool.ResUtil;
import com.dalnovo.tool.Tool;
import com.dalnovo.tool.http.HttpUtil;
import com.dalnovo.utils.LoadingDialogHelper;
import com.dalnovo.utils.Logd;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The form of one question (arg "data", a TicketModle): its fields from /Ticket/form, then the
 * images uploaded one by one and the ticket sent to /Ticket/apply.
 */
public class TicketDetialFragment extends BaseFragment {
    private static final String TAG = "TicketDetialFragment";

    /**
     * Set to this fragment each time its view is created, so it points to the most recently shown
     * form.
     */
    public static TicketDetialFragment instance;

    /**
     * Passed to the adapter; here it only refreshes the whole list after an image change.
     */
    public interface OnImgChanged {
        void onChanged();
    }

    private TicketModle ticket;
    /**
     * The same list object is given to the adapter, so getForm clears and refills it in place.
     * Each field's index equals its position.
     */
    private List<TicketForm> forms = new ArrayList<>();
    private TicketFormAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        instance = this;
        View view = inflater.inflate(ResUtil.getLayoutId(mActivity, "ilong_ticket_frag_detial"), container, false);
        // The arguments must carry a TicketModle under "data"; both the title and the quest_id
        // sent in every request come from it.
        ticket = (TicketModle) getArguments().getSerializable("data");
        ((TextView) view.findViewById(ResUtil.getId(mActivity, "actionBar_tv_title"))).setText(ticket.getQuest_id_text());
        view.findViewById(ResUtil.getId(mActivity, "actionBar_rl_msg")).setVisibility(View.GONE);
        view.findViewById(ResUtil.getId(mActivity, "actionBar_iv_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
        RecyclerView rv = (RecyclerView) view.findViewById(ResUtil.getId(mActivity, "ilong_ticket_rv_form"));
        rv.setLayoutManager(new LinearLayoutManager(mActivity));
        adapter = new TicketFormAdapter(mActivity, forms, new OnImgChanged() {
            @Override
            public void onChanged() {
                adapter.notifyDataSetChanged();
            }
        });
        rv.setAdapter(adapter);
        view.findViewById(ResUtil.getId(mActivity, "ilong_ticket_btn_submit")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        getForm();
        return view;
    }

    private void getForm() {
        String url = CSSDK.getInstance().getApiUrl() + Constant.API_TICKETFORM;
        Map<String, Object> params = new HashMap<>();
        params.put("token", CSSDK.getInstance().getToken());
        params.put("quest_id", ticket.getQuest_id());
        LoadingDialogHelper.startProgressDialog(mActivity);
        HttpUtil.newHttpsIntance(mActivity).httpsGet(mActivity, url, params, new JsonReqHandler(params, mActivity) {
            @Override
            public void ReqYes(Object reqObject, String content) {
                Logd.i(TAG, content);
                LoadingDialogHelper.stopProgressDialog();
                JSONObject json = JSON.parseObject(content);
                // On a non-200 code the form is left as it was, which on first load means empty.
                if (json.getIntValue("code") != 200) {
                    Toast.makeText(mActivity, ResUtil.getStringId(mActivity, "network_anomaly"), Toast.LENGTH_SHORT).show();
                    return;
                }
                forms.clear();
                forms.addAll(JSON.parseArray(json.getString("data"), TicketForm.class));
                // The index is the picker's request code, which onActivityResult maps back to the field.
                for (int i = 0; i < forms.size(); i++) {
                    forms.get(i).setIndex(i);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void ReqNo(Object reqObject, NetException slException) {
                slException.printStackTrace();
                LoadingDialogHelper.stopProgressDialog();
                Toast.makeText(mActivity, ResUtil.getStringId(mActivity, "network_anomaly"), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The picker's answer for the image field whose index is the request code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one with no uri, changes nothing.
        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            // requestCode is used directly as the position in forms. Only the uri string is
            // stored; compress opens it later through the content resolver.
            forms.get(requestCode).getImgList().add(data.getData().toString());
            adapter.notifyDataSetChanged();
        }
    }

    private void submit() {
        for (TicketForm form : forms) {
            // An image field counts as empty when its list is null or empty; any other field is
            // judged by its value.
            boolean empty = TicketFormAdapter.TYPE_IMAGE.equals(form.getType())
                    ? form.getImgList() == null || form.getImgList().isEmpty() : Tool.isEmpty(form.getValue());
            // The first required empty field, in list order, names itself in the toast, and
            // nothing is sent.
            if (form.getRequired() == 1 && empty) {
                Toast.makeText(mActivity, getString(ResUtil.getStringId(mActivity, "ilong_ticket_required"), form.getTitle()),
                        Toast.LENGTH_SHORT).show();
                return;
            }
        }
        Map<String, Object> params = new HashMap<>();
        params.put("token", CSSDK.getInstance().getToken());
        params.put("quest_id", ticket.getQuest_id());
        for (TicketForm form : forms) {
            if (!TicketFormAdapter.TYPE_IMAGE.equals(form.getType())) {
                // Image fields are left out here; upload adds them once their urls are known.
                params.put(form.getId(), form.getValue());
            }
        }
        LoadingDialogHelper.startProgressDialog(mActivity);
        // Starts at field 0 and image 0 with an empty url list. The dialog started above stays up
        // until apply succeeds or failed runs.
        upload(0, 0, new ArrayList<String>(), params);
    }

    /**
     * Uploads image i of field f, then the next one; the urls of a field go into params joined
     * by ","; after the last field the ticket is applied.
     */
    private void upload(final int f, final int i, final List<String> urls, final Map<String, Object> params) {
        // Every field has been passed, so params is complete.
        if (f == forms.size()) {
            apply(params);
            return;
        }
        final TicketForm form = forms.get(f);
        if (!TicketFormAdapter.TYPE_IMAGE.equals(form.getType())) {
            // A non-image field needs no upload; the next field starts with a fresh url list.
            upload(f + 1, 0, new ArrayList<String>(), params);
            return;
        }
        // The field is finished. For example, urls ["a","b"] are stored as "a,b", while a field
        // with a null or empty image list gets "".
        if (form.getImgList() == null || i == form.getImgList().size()) {
            params.put(form.getId(), TextUtils.join(",", urls));
            upload(f + 1, 0, new ArrayList<String>(), params);
            return;
        }
        String img;
        try {
            // An unreadable uri throws here, which stops the whole submission.
            img = compress(form.getImgList().get(i));
        } catch (Exception e) {
            e.printStackTrace();
            failed("image_upfail");
            return;
        }
        // compress returns null only for a gif.
        if (img == null) {
            failed("image_nogif");
            return;
        }
        Map<String, Object> imgParams = new HashMap<>();
        imgParams.put("token", CSSDK.getInstance().getToken());
        imgParams.put("img", img);
        String url = CSSDK.getInstance().getApiUrl() + Configure.SERVICE_HOST_FILE;
        // The next image is requested only from the success callback, so uploads run one at a time
        // and urls keep the order in which images were picked.
        HttpUtil.newHttpsIntance(mActivity).httpsPost(mActivity, url, imgParams, new JsonReqHandler(imgParams, mActivity) {
            @Override
            public void ReqYes(Object reqObject, String content) {
                Logd.i(TAG, content);
                JSONObject json = JSON.parseObject(content);
                if (json.getIntValue("code") != 200) {
                    failed("image_upfail");
                    return;
                }
                // The urls list is shared by every image of this field. After it, the call moves
                // on to image i + 1 of the same field f.
                urls.add(json.getJSONObject("data").getString("url"));
                upload(f, i + 1, urls, params);
            }

            @Override
            public void ReqNo(Object reqObject, NetException slException) {
                slException.printStackTrace();
                failed("image_upfail");
            }
        });
    }

    /**
     * The image at uri as base64 JPEG of at most Configure.UPLOAD_PICTURE_SIZE bytes: lower
     * quality first, then half the size; null for a gif.
     */
    private String compress(String uri) throws Exception {
        // Reads the whole stream into memory and checks the first three bytes for a gif. It then
        // encodes the decoded bitmap as JPEG at quality 100, lowering quality by 10 while the
        // output exceeds the limit. At quality 10 it halves the width and height on each further
        // pass instead. For example, a photo that fits at quality 70 is encoded four times: at
        // 100, 90, 80 and 70.
        InputStream in = mActivity.getContentResolver().openInputStream(Uri.parse(uri));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Reads until read returns 0 or -1.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        byte[] bytes = out.toByteArray();
        // The first three bytes, read as ASCII, identify a gif file.
        if (bytes.length > 3 && "GIF".equals(new String(bytes, 0, 3, "US-ASCII"))) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        int quality = 100;
        out.reset();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() > Configure.UPLOAD_PICTURE_SIZE) {
            // Quality stops lowering at 10; after that only the size shrinks, for example from
            // 1000x800 to 500x400.
            if (quality > 10) {
                quality -= 10;
            } else {
                bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, true);
            }
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        // Base64.DEFAULT wraps the output with line breaks.
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }

    /**
     * Posts the collected params. On code 200 it ends the dialog, shows the success toast and
     * leaves the form; any other code or a failed request goes through failed.
     */
    private void apply(Map<String, Object> params) {
        String url = CSSDK.getInstance().getApiUrl() + Constant.API_TICKETAPPLY;
        HttpUtil.newHttpsIntance(mActivity).httpsPost(mActivity, url, params, new JsonReqHandler(params, mActivity) {
            @Override
            public void ReqYes(Object reqObject, String content) {
                Logd.i(TAG, content);
                if (JSON.parseObject(content).getIntValue("code") != 200) {
                    failed("ticket_failed");
                    return;
                }
                LoadingDialogHelper.stopProgressDialog();
                Toast.makeText(mActivity, ResUtil.getStringId(mActivity, "ticket_success"), Toast.LENGTH_SHORT).show();
                getFragmentManager().popBackStack();
            }

            @Override
            public void ReqNo(Object reqObject, NetException slException) {
                slException.printStackTrace();
                failed("ticket_failed");
            }
        });
    }

    /**
     * Ends the dialog opened by submit and shows the string resource named msg.
     */
    private void failed(String msg) {
        LoadingDialogHelper.stopProgressDialog();
        Toast.makeText(mActivity, ResUtil.getStringId(mActivity, msg), Toast.LENGTH_SHORT).show();
    }
}
