/*
 * Demo game screen. It shows the unread count, updates it through a listener registered on the
 * CSSDK singleton, and opens the customer service with the token, language and urls already stored
 * in that singleton.
 */
package com.dalnovo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalnovo.CSSDK;
import com.dalnovo.inf.UnReadMsgListener;
import com.dalnovo.model.em.LanguageType;
import com.dalnovo.model.em.LanguageTypes;
import com.dalnovo.tool.ResUtil;
import com.dalnovo.utils.MsgHelper;

/**
 * Demo 游戏界面: the button opens the customer service with the demo's token, language and urls;
 * the text shows the unread count reported to the UnReadMsgListener.
 */
public class TestGameActivity extends Activity {

    private TextView unreadTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtil.getLayoutId(this, "activity_demo_game_main"));
        unreadTv = (TextView) findViewById(ResUtil.getId(this, "ilong_game_tv_unread"));
        // Shows the count MsgHelper already holds, so the text is filled in before any listener
        // call.
        showUnread(MsgHelper.msgNumb);
        // The singleton keeps a single listener, so this replaces any earlier one and holds a
        // reference to this activity.
        CSSDK.getInstance().setUnReadMsgListener(new UnReadMsgListener() {
            @Override
            public void updateMsgNum(int posi) {
                showUnread(posi);
            }
        });
        findViewById(ResUtil.getId(this, "ilong_game_btn_customer")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CSSDK sdk = CSSDK.getInstance();
                // Passes the singleton's own values back, so showCustomer leaves the token and
                // urls as they were.
                CSSDK.showCustomer(TestGameActivity.this, sdk.getToken(), getLanguageType(sdk.getLanguage()),
                        sdk.getApiUrl(), sdk.getImUrl());
            }
        });
    }

    private void showUnread(int numb) {
        // The count fills the format argument of the ilong_game_unread string.
        unreadTv.setText(getString(ResUtil.getStringId(this, "ilong_game_unread"), numb));
    }

    /**
     * Matching ignores case; any other value, including null, gives ChineseSimple, which
     * showCustomer turns back into the China language.
     */
    private LanguageTypes getLanguageType(String language) {
        if (LanguageType.Taiwan.equalsIgnoreCase(language)) {
            return LanguageTypes.ChineseTW;
        } else if (LanguageType.English.equalsIgnoreCase(language)) {
            return LanguageTypes.English;
        }
        return LanguageTypes.ChineseSimple;
    }
}
