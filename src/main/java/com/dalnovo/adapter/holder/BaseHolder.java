/*
 * Base view holder that inflates the given layout into the parent without attaching it, as
 * RecyclerView attaches rows itself; subclasses override refreshData to bind one item.
 */
package com.dalnovo.adapter.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

public class BaseHolder<T> extends RecyclerView.ViewHolder {
    public BaseHolder(int viewId, ViewGroup parent, int viewType) {
        super(((LayoutInflater) parent.getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(viewId, parent,
                false));
    }

    public void refreshData(T data, int position) {

    }

}
