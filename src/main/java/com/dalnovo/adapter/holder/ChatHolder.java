/*
 * Binds one chat message row. Text and PICK messages fill a text bubble with a time stamp. Image
 * messages are loaded with Glide and, once the picture is ready, resized to fit between size
 * limits taken from the screen. The constructor computes those limits and wires click listeners
 * that report image taps and retries of failed sends to a ChatItemChildOnclickListener; these read
 * the data field stored by refreshData. Each bind also shows the failure icon that matches the
 * message type.
 */
package com.dalnovo.adapter.holder;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dalnovo.inf.ChatItemChildOnclickListener;
import com.dalnovo.model.ChatMessageModel;
import com.dalnovo.model.em.MessageSendType;
import com.dalnovo.model.em.MessageType;
import com.dalnovo.tool.ResUtil;
import com.dalnovo.tool.Tool;
import com.dalnovo.utils.Logd;

/**
 * 聊天列表item
 */
public class ChatHolder extends BaseHolder<ChatMessageModel> {
    private TextView chat_message_text;
    private ImageView chat_message_image;
    private Context context;
    private TextView time_tv;
    private ChatMessageModel data;
    private ImageView chat_message_image_cover;
    private RotateAnimation rotateAnimation;
    private View sendStatu, sendStatuImg, lineChatContent, lineImg;
    private ChatItemChildOnclickListener itemChildOnclickListener;
    /**
     * Pixel bounds for image messages, filled from screen fractions in the constructor.
     */
    private int imgMaxW = 0, imgMaxH = 0, imgMinW = 0, imgMinH = 0;

    public ChatHolder(Context mContext, int viewId, ViewGroup parent, int viewType) {
        super(viewId, parent, viewType);
        context = mContext;

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Example on a 1080x1920 screen: max 399x403 (1080*0.37=399.6, 1920*0.21=403.2, truncated)
        // and min 140x134.
        imgMaxW = (int) (dm.widthPixels * 0.37);
        imgMaxH = (int) (dm.heightPixels * 0.21);
        imgMinW = (int) (dm.widthPixels * 0.13);
        imgMinH = (int) (dm.heightPixels * 0.07);
        Logd.e("tag", imgMaxW + ", " + imgMaxH);

        time_tv = (TextView) itemView.findViewById(ResUtil.getId(context,
                "chat_message_time"));
        chat_message_text = (TextView) itemView.findViewById(ResUtil
                .getId(itemView.getContext(), "chat_message_text"));
        chat_message_image = (ImageView) itemView.findViewById(ResUtil
                .getId(itemView.getContext(), "chat_message_image"));
        chat_message_image_cover = (ImageView) itemView.findViewById(ResUtil
                .getId(itemView.getContext(), "chat_message_image_cover"));
        sendStatu = itemView.findViewById(ResUtil.getId(itemView.getContext(),
                "ilong_send_message_load"));
        sendStatuImg = itemView.findViewById(ResUtil.getId(itemView.getContext(),
                "ilong_send_message_load_img"));
        lineChatContent = itemView.findViewById(ResUtil.getId(context, "chat_message_context"));
        lineImg = itemView.findViewById(ResUtil.getId(context,
                "line_chart_img"));

        // Until a picture is measured, the image view starts at the maximum box and its cover
        // stays invisible.
        ViewGroup.LayoutParams oldParams = chat_message_image.getLayoutParams();
        oldParams.height = imgMaxH;
        oldParams.width = imgMaxW;
        chat_message_image.setLayoutParams(oldParams);
        chat_message_image_cover.setVisibility(View.INVISIBLE);

        chat_message_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the message last bound by refreshData.
                itemChildOnclickListener.chatImageOnClik(view, data);
            }
        });

        sendStatu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a failed message reacts; taps in other send states do nothing.
                if (data.getSendStatu() == MessageSendType.FAIL) {
                    itemChildOnclickListener.sendFailOnclick(view, getPosition(), data);
                }
            }
        });
        // The image-row failure icon reports the same retry as the text-row one.
        sendStatuImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (data.getSendStatu() == MessageSendType.FAIL) {
                    System.out.println("" + data.getTime());
                    itemChildOnclickListener.sendFailOnclick(view, getPosition(), data);
                }
            }
        });
    }

    @Override
    public void refreshData(final ChatMessageModel data, int position) {
        super.refreshData(data, position);
        this.data = data;
        Log.e("----refreshData-------", data.getTime() + "");
        // TEXT and PICK share the text bubble; each branch sets every view's visibility because a
        // holder is recycled across message types.
        if (data.type.equals(MessageType.TEXT) || data.type.equals(MessageType.PICK)) {
            lineChatContent.setVisibility(View.VISIBLE);
            chat_message_text.setText(data.getData());
            if (lineImg != null) {
                lineImg.setVisibility(View.GONE);
            }
            chat_message_text.setVisibility(View.VISIBLE);
            time_tv.setVisibility(View.VISIBLE);
            time_tv.setText(Tool.getDayTime(data.getTime()));

        } else if (data.type.equals(MessageType.IMAGE)) {
            lineChatContent.setVisibility(View.GONE);
            if (lineImg != null) {
                lineImg.setVisibility(View.VISIBLE);
            }
            chat_message_text.setVisibility(View.GONE);
            time_tv.setVisibility(View.GONE);
            Log.i("lztest", "context=" + context);
            // Uses a rounded transform, a loading placeholder and an error drawable; the listener
            // returns false from both callbacks, so Glide still sets the error image or the
            // picture itself.
            Glide.with(context.getApplicationContext()).load(data.getData()).fitCenter().placeholder(ResUtil.getDrawableId(context, "ilong_loading_gif")).error(ResUtil.getDrawableId(context, "ilong_loadimg_error"))
                    .transform(new GlideRoundTransform(context)).listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {

                    Logd.e("tag_size", resource.getIntrinsicWidth() + ", " + resource.getIntrinsicHeight()+", "+resource.getMinimumWidth()+", "+resource.getMinimumHeight());
                    if (chat_message_image != null) {
                        // FIT_XY is reset on every load so that a CENTER_CROP left by an earlier
                        // tall picture in this recycled view does not carry over.
                        if (chat_message_image.getScaleType() != ImageView.ScaleType.FIT_XY) {
                            chat_message_image.setScaleType(ImageView.ScaleType.FIT_XY);
                        }
                        ViewGroup.LayoutParams params = chat_message_image.getLayoutParams();

                        // 按较长的一边把图片尺寸限制在最小值与最大值之间
                        if (resource.getIntrinsicHeight() > resource.getIntrinsicWidth()) {
                            float scale = 1;
                            // Taller-than-wide pictures are sized by height; only a height
                            // strictly between the bounds keeps the natural size, while heights at
                            // the bounds fall to the branches below.
                            if (resource.getIntrinsicHeight() < imgMaxH && resource.getIntrinsicHeight() > imgMinH) {
                                params.height = resource.getIntrinsicHeight();
                                params.width = resource.getIntrinsicWidth();
                            } else if (resource.getIntrinsicHeight() <= imgMinH) {
                                // scale is at most 1 here, so dividing enlarges the width to match.
                                scale = (float) resource.getIntrinsicHeight() / (float) imgMinH;
                                params.height = imgMinH;
                                params.width = (int) (resource.getIntrinsicWidth() / scale);
                            } else {
                                // Example with maxH 403 and maxW 399: a 200x1000 picture gives
                                // scale 1000/403≈2.48 and width 80, under half of 399, so the
                                // width becomes 199 and CENTER_CROP crops instead of stretching.
                                scale = (float) resource.getIntrinsicHeight() / (float) imgMaxH;
                                int needWidth = (int) (resource.getIntrinsicWidth() / scale);
                                if (needWidth < imgMaxW / 2) {
                                    needWidth = imgMaxW / 2;
                                    chat_message_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                }
                                params.height = imgMaxH;
                                params.width = needWidth;
                            }
                        } else {
                            // Wide or square pictures are sized by width, with no half-size floor;
                            // e.g. 2000x1000 against maxW 399 gives scale 5.01 and height 199.
                            float scale = 1;
                            if (resource.getIntrinsicWidth() < imgMaxW && resource.getIntrinsicWidth() > imgMinW) {
                                params.width = resource.getIntrinsicWidth();
                                params.height = resource.getIntrinsicHeight();
                            } else if (resource.getIntrinsicWidth() <= imgMinW) {
                                // The width is at most imgMinW here, so scale is at most 1 and the
                                // height grows; e.g. 70x50 with minW 140 gives scale 0.5 and a
                                // 140x100 box.
                                scale = (float) resource.getIntrinsicWidth() / (float) imgMinW;
                                params.width = imgMinW;
                                params.height = (int) (resource.getIntrinsicHeight() / scale);
                            } else {
                                scale = (float) resource.getIntrinsicWidth() / (float) imgMaxW;
                                params.width = imgMaxW;
                                params.height = (int) (resource.getIntrinsicHeight() / scale);
                            }
                        }
                        chat_message_image.setLayoutParams(params);
                        // The cover takes the same params and only now becomes visible, so it
                        // matches the picture's final box.
                        chat_message_image_cover.setLayoutParams(params);
                        chat_message_image_cover.setVisibility(View.VISIBLE);
                    }

                    return false;
                }

            }).diskCacheStrategy(DiskCacheStrategy.SOURCE).crossFade().dontAnimate().into(chat_message_image);
        }

        // Image rows show the failure icon on sendStatuImg and other rows on sendStatu, hiding the
        // other one; any non-failed state hides both.
        if (data.getSendStatu() == MessageSendType.FAIL) {
            if (data.type.equals(MessageType.IMAGE)) {
                sendStatuImg.setBackgroundResource(ResUtil.getDrawableId(context, "ilong_send_message_load_fail"));
                sendStatuImg.setVisibility(View.VISIBLE);
                sendStatu.setVisibility(View.GONE);
            } else {
                sendStatu.setBackgroundResource(ResUtil.getDrawableId(context, "ilong_send_message_load_fail"));
                sendStatu.setVisibility(View.VISIBLE);
                sendStatuImg.setVisibility(View.GONE);
            }
        } else {
            sendStatu.setVisibility(View.GONE);
            sendStatuImg.setVisibility(View.GONE);
        }


    }


    /**
     * Must be called before the first click, because the click listeners use this field without a
     * null check.
     */
    public void setItemChildOnclickListener(ChatItemChildOnclickListener itemChildOnclickListener) {
        this.itemChildOnclickListener = itemChildOnclickListener;
    }
}
