package com.dalnovo.fragment;

public class MyTicketFragment extends BaseFragment {
    
}
