package com.dalnovo.inf;

import android.content.Context;

import com.dalnovo.model.NetException;

/**
 * Answer of an HttpUtil request, called on the main thread with the request's own object.
 */
public abstract class JsonReqHandler {

    protected Object reqObject;
    protected Context context;

    public JsonReqHandler(Object reqObject, Context context) {
        this.reqObject = reqObject;
        this.context = context;
    }

    public Object getReqObject() {
        return reqObject;
    }

    public abstract void ReqYes(Object reqObject, String content);

    public abstract void ReqNo(Object reqObject, NetException slException);
}
