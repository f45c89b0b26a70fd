/*
 * Hosts the customer-service screen. It applies the stored language, inflates the layout, adds
 * MainFragment into fl_view when first created, and sends Back to an open chat before popping
 * fragments.
 */
package com.dalnovo.activity;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

import com.dalnovo.CSSDK;
import com.dalnovo.fragment.ChatFragment;
import com.dalnovo.fragment.MainFragment;
import com.dalnovo.tool.ResUtil;
import com.dalnovo.tool.Tool;

/**
 * The customer-service screen: one FrameLayout fl_view holding MainFragment; the other screens
 * are shown over it with back-stack entries.
 */
public class CustomerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The language is applied before setContentView so that the inflated views use it.
        Tool.updateActivity(this, CSSDK.getInstance().getLanguage());
        setContentView(ResUtil.getLayoutId(this, "ilong_ac_customer"));
        // On recreation the fragment manager restores MainFragment, so adding it again would stack
        // a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(ResUtil.getId(this, "fl_view"), new MainFragment(), MainFragment.class.getName())
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        Fragment chat = getFragmentManager().findFragmentByTag(ChatFragment.class.getName());
        // When askLeave returns true, the chat has taken over this Back press.
        if (chat != null && chat.isVisible() && ((ChatFragment) chat).askLeave()) {
            return;
        }
        // With nothing on the back stack, Back closes the screen.
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        } else {
            finish();
        }
    }
}
