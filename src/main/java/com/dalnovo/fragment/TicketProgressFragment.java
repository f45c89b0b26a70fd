package com.dalnovo.fragment;

public class TicketProgressFragment extends BaseFragment {
    
}
