/*
 * Base class for fragments in which each lifecycle override calls super and logs the callback with
 * the concrete subclass name under the tag "BaseFragment", so one log shows the order of events
 * per fragment. onCreateView logs before it returns super's view. onAttach keeps the Activity in
 * mActivity for subclasses. It also implements MsgReceiverListener with an empty onMsgReceived and
 * a key taken from the class name, which subclasses can override.
 */
package com.dalnovo.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalnovo.inf.MsgReceiverListener;
import com.dalnovo.utils.Logd;

public abstract class BaseFragment extends Fragment implements MsgReceiverListener {

    /**
     * Set in onAttach and not cleared in onDetach; subclasses use it as their Context from
     * onCreateView on, which runs after onAttach.
     */
    protected Activity mActivity;

    // fragment生命周期的监视
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        Logd.i("BaseFragment", "onAttach calling...." + this.getClass().getName());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logd.i("BaseFragment", "onCreate calling...." + this.getClass().getName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Logd.i("BaseFragment", "onCreateView calling...." + this.getClass().getName());
        // The platform Fragment's default returns null, so a subclass that needs a UI must
        // override this.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logd.i("BaseFragment", "onActivityCreated calling...." + this.getClass().getName());
    }

    @Override
    public void onStart() {
        super.onStart();
        Logd.i("BaseFragment", "onStart calling...." + this.getClass().getName());
    }

    @Override
    public void onResume() {
        super.onResume();
        Logd.i("BaseFragment", "onResume calling...." + this.getClass().getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        Logd.i("BaseFragment", "onPause calling...." + this.getClass().getName());
    }

    @Override
    public void onStop() {
        super.onStop();
        Logd.i("BaseFragment", "onStop calling...." + this.getClass().getName());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logd.i("BaseFragment", "onDestroyView calling...." + this.getClass().getName());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logd.i("BaseFragment", "onDestroy calling...." + this.getClass().getName());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logd.i("BaseFragment", "onDetach calling...." + this.getClass().getName());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Logd.i("BaseFragment", "onSaveInstanceState calling...." + this.getClass().getName());
    }

    /**
     * Fragment 收到消息
     * @param object
     */
    @Override
    public void onMsgReceived(Object object) {

    }

    /**
     * The key is the runtime class's full name, so every instance of one subclass reports the same
     * key.
     */
    @Override
    public String getKey() {
        return this.getClass().getName();
    }
}
