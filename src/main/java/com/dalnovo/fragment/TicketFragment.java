package com.dalnovo.fragment;

public class TicketFragment extends BaseFragment {
    public static TicketFragment instance;

    public void setTitle(String title) {
    }
}
