package com.dalnovo.fragment;

public class HelpLevelFragment extends BaseFragment {
    
}
