package com.dalnovo.fragment;

public class SearchHelpFragment extends BaseFragment {
    
}
