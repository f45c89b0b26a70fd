/*
 * Receives connectivity broadcasts and forwards each one to a single listener held on a lazily
 * created shared instance. Whoever registers that instance and sets connListener decides who hears
 * connect and disconnect changes. When no listener is set, a broadcast is only logged.
 */
package com.dalnovo.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalnovo.tool.Tool;
import com.dalnovo.utils.Logd;

public class ConnectionChangeReceiver extends BroadcastReceiver {
    public ConnectionListener connListener;
    public  static  ConnectionChangeReceiver connectionChangeReceiver;

    public static ConnectionChangeReceiver getInstance() {
        if(connectionChangeReceiver==null)
            connectionChangeReceiver=new ConnectionChangeReceiver();
        return connectionChangeReceiver;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        Logd.e("tag", "ConnectionChangeReceiver onReceive calling....");
        if (connListener != null) {
            Logd.e("tag", "connListener is not null....");
            // Tool.isConnect decides which callback fires, so each broadcast yields exactly one of
            // the two calls.
            if (Tool.isConnect(context)) {
                connListener.onChangedConnect();
            } else {
                connListener.onChangedDisConnect();
                Logd.e("tag", "net work is unreachable...");
            }
        }else {
            Logd.e("tag", "connListener is null....");
        }
    }

}
