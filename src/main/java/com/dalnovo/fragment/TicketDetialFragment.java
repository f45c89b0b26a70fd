package com.dalnovo.fragment;

public class TicketDetialFragment extends BaseFragment {
    public static TicketDetialFragment instance;

    public interface OnImgChanged {
        void onChanged();
    }
}
