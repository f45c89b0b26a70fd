/*
 * Shows a centered loading dialog with three frame animations that an outside touch does not
 * close. One static instance is kept, so static start and stop calls from anywhere act on the same
 * dialog. startProgressDialog stores the context, creates the dialog if needed and shows it with a
 * timed auto-dismiss. stopProgressDialog dismisses and clears it, and onWindowFocusChanged starts
 * the animations once the window has focus.
 */
package com.dalnovo.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.widget.ImageView;

import com.dalnovo.tool.ResUtil;

import java.util.Timer;
import java.util.TimerTask;

public class LoadingDialogHelper extends Dialog {

    private static LoadingDialogHelper dialog = null;

    /**
     * Set by startProgressDialog and read by onWindowFocusChanged to resolve view ids, so the
     * dialog must be shown through that method.
     */
    private static Context context;

    public LoadingDialogHelper(Context context) {
        super(context, ResUtil.getStyleId(context, "GeneralDialog"));
    }

    public LoadingDialogHelper(Context context, int theme) {
        super(context, theme);
    }

    public static LoadingDialogHelper createDialog(Context context) {
        // Overwrites the static instance, so the dialog made here becomes the one that stop and
        // the timer act on.
        dialog = new LoadingDialogHelper(context, ResUtil.getStyleId(context, "loading"));
        dialog.setContentView(ResUtil.getLayoutId(context, "dialog_loading"));

        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Starts the animations on the static dialog, not necessarily on this one; each of the
        // three images must hold an AnimationDrawable, or the cast fails.
        if (dialog != null) {
            ImageView iv1 = (ImageView) dialog.findViewById(ResUtil.getId(context, "iv_dialog_1"));
            AnimationDrawable animationDrawable = (AnimationDrawable) iv1
                    .getDrawable();
            animationDrawable.start();
            ImageView iv2 = (ImageView) dialog.findViewById(ResUtil.getId(context, "iv_dialog_2"));
            AnimationDrawable animationDrawable2 = (AnimationDrawable) iv2
                    .getDrawable();
            animationDrawable2.start();
            ImageView iv3 = (ImageView) dialog.findViewById(ResUtil.getId(context, "iv_dialog_3"));
            AnimationDrawable animationDrawable3 = (AnimationDrawable) iv3
                    .getDrawable();
            animationDrawable3.start();
        }
    }

    /**
     * 显示一个进度加载框
     *
     * @param mContext
     */
    public static void startProgressDialog(Context mContext) {
        // Reuses an existing dialog while it shows; one the auto-dismiss closed may belong to a
        // screen that is gone. Each call also schedules a 3000 ms auto-dismiss.
        context = mContext;
        try {
            if (dialog == null || !dialog.isShowing()) {
                dialog = createDialog(context);
            }
            dialog.setCloseTime(3000);
            dialog.show();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void stopProgressDialog() {
        if (dialog != null) {
            dialog.dismiss();
            // Clearing the field makes the next start build a fresh dialog.
            dialog = null;
        }
    }

    public void setCloseTime(int closeTime) {
        // Each call gets its own Timer. Once the task has dismissed the static dialog, if it was
        // still showing, it cancels its Timer so the timer thread ends.
        Timer t = new Timer();
        t.schedule(new TimerTask() {
            public void run() {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                t.cancel();

            }
        }, closeTime);
    }
}
