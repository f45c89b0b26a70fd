/*
 * Keeps the row view and the TicketForm passed to setData, which only stores the reference, so
 * code holding this holder can reach the ticket it shows.
 */
package com.dalnovo.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dalnovo.model.TicketForm;

public class TicketHolder extends RecyclerView.ViewHolder {

    public View mView;
    public TicketForm ticketData;

    public TicketHolder(View view){
        super(view);
        mView = view;
    }

    public void setData(TicketForm data) {
        this.ticketData = data;
    }
}
