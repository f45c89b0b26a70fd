// Stand-in for the Unity engine's player: a plain view plus a record of UnitySendMessage calls.
package com.unity3d.player;

import android.content.Context;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {
    /** Every UnitySendMessage call, in order, as "obj.method(arg)". */
    public static final List<String> sent = Collections.synchronizedList(new ArrayList<String>());

    private final FrameLayout view;

    public UnityPlayer(Context context) {
        view = new FrameLayout(context);
        view.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView text = new TextView(context);
        text.setText("Unity stand-in: no game engine is here.");
        text.setGravity(Gravity.CENTER);
        view.addView(text, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public View getView() { return view; }

    public void configurationChanged(Configuration newConfig) { }

    /**
     * Records and prints the call, delivering nothing, unlike Unity, which passes the message to
     * the named object's method.
     */
    public static void UnitySendMessage(String obj, String method, String arg) {
        String call = obj + "." + method + "(" + arg + ")";
        sent.add(call);
        System.out.println("UnitySendMessage " + call);
    }
}
