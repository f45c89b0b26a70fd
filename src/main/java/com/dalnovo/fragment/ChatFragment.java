package com.dalnovo.fragment;

public class ChatFragment extends BaseFragment {
    
}
