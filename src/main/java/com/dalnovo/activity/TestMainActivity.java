/*
 * Demo entry screen that fills in a random six-character account, offers game and language
 * spinners, and asks CSSDK for a token when the user taps the button or presses send or enter on
 * the keyboard. One shared spinner listener keeps the gameId and languageString fields current.
 * toCustomerActivity passes languageString on to Tool.updateActivity and to the SDK. A successful
 * token request opens TestGameActivity, a failed one shows a toast, and destroying the activity
 * closes the SDK.
 */
package com.dalnovo.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.idescout.sql.SqlScoutServer;
import com.dalnovo.CSSDK;
import com.dalnovo.inf.QACallback;
import com.dalnovo.model.LanguageModel;
import com.dalnovo.tool.ResUtil;
import com.dalnovo.tool.Tool;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Demo 主界面 可以通过点击按钮或者键盘回车进入聊天界面
 */
public class TestMainActivity extends Activity {
    private String token = "YOUR_TOKEN";
    private String gameId, accountString, languageString;

    private EditText accountEt;

    private Spinner spinner_game, spinner_language;
    private List<String> data_list;
    /**
     * Runs parallel to data_language_list: the label at index i belongs to the LanguageModel at
     * index i, because the listener looks up the code by spinner position.
     */
    private List<String> data_language_str_list;
    private List<LanguageModel> data_language_list;

    private ArrayAdapter<String> arr_adapter;
    private ArrayAdapter<String> arr_language_adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtil.getLayoutId(this, "activity_demo_main"));
        accountEt = (EditText) this.findViewById(ResUtil.getId(this, "et"));

        SqlScoutServer.create(this, getPackageName());

        // 随机生成一个6位的账号
        String chars = "abcdefghijklmnopqrstuvwxyz123456789";
        String randomStr = "";
        for (int i = 0; i < 6; i++) {
            // Math.random() is in [0, 1), so times 35 and truncated it gives 0 to 34, exactly the
            // indexes of the 35-character string; e.g. 0.5 gives 17.5, truncated to index 17, the
            // letter 'r'.
            char a = chars.charAt((int) (Math.random() * 35));
            randomStr += a;
        }
        accountEt.setText(randomStr);
        setGameSpinner();
        setLanguageSpinner();

        accountEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // && binds tighter than ||, so this reads as SEND or (a non-null key event for
                // Enter); event is null when the call comes from an IME action rather than a key
                // press, hence the check.
                if (actionId == EditorInfo.IME_ACTION_SEND || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides the soft keyboard through the focused view's window before starting
                    // the token request.
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    toCustomerActivity();
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs.
                return false;
            }
        });
        findViewById(ResUtil.getId(this, "btn")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toCustomerActivity();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 调用 SDK的接口,在Activity销毁时,关闭SDK
        CSSDK.onDestroy(this);
    }


    /**
     * Validates the account, then requests a token; moving to the next screen happens only inside
     * the QACallback, never directly here.
     */
    private void toCustomerActivity() {
        // Runs before the empty-account check, so it is applied even when the request is refused.
        Tool.updateActivity(this,languageString);

        accountString = accountEt.getText().toString();
        // An empty field stops here with a toast and no SDK call.
        if (TextUtils.isEmpty(accountString)) {
            Toast.makeText(TestMainActivity.this, ResUtil.getStringId(this, "input_user"), Toast.LENGTH_SHORT).show();
            return;
        }
        String appid = "YOUR_APP_ID";
        String appkey = "YOUR_APP_KEY";
        gameId = "YOUR_GAME_ID";
        // The entered account goes into two argument positions and the current languageString is
        // passed as the language; the outcome arrives through onFail or onSuccess below.
        CSSDK.getInstance(this).getToken(appid, gameId, accountString, "ly", appkey, "100",
                accountString, "123", "98574", languageString, new QACallback() {
                    // token获取失败
                    @Override
                    public void onFail(Object msg) {
                        Toast.makeText(TestMainActivity.this, ResUtil.getStringId(TestMainActivity.this, "connect_fail"), Toast.LENGTH_LONG).show();

                    }

                    // token获取成功
                    @Override
                    public void onSuccess(Object msg) {//获取token成功
                        Intent i = new Intent();//转到游戏接入demo
                        i.setClass(TestMainActivity.this, TestGameActivity.class);
                        // Success opens the game demo screen; this activity is not finished, so it
                        // stays on the back stack.
                        startActivity(i);
                    }
                });
    }

    /**
     * Fills the game spinner with six fixed entries and preselects index 2.
     */
    private void setGameSpinner() {
        spinner_game = (Spinner) findViewById(ResUtil.getId(this, "spinner"));
        spinner_game.setOnItemSelectedListener(new OnItemSelectedListenerImpl());
        data_list = new ArrayList<String>();
        data_list.add("julzz");
        data_list.add("ziyouzhizhan");
        data_list.add("16568");
        data_list.add("deemo");
        data_list.add("jb");
        data_list.add("cea");

        arr_adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, data_list);
        arr_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_game.setAdapter(arr_adapter);
        spinner_game.setSelection(2, true);
        // Seeds gameId directly so it holds "16568" without waiting for the selection callback.
        gameId = data_list.get(2);

    }

    /**
     * Builds the language spinner from two parallel lists, labels for display and models for
     * codes, and preselects the first entry.
     */
    private void setLanguageSpinner() {
        spinner_language = (Spinner) findViewById(ResUtil.getId(this, "spinner_language"));
        spinner_language.setOnItemSelectedListener(new OnItemSelectedListenerImpl());
        data_language_list = new ArrayList<LanguageModel>();
        data_language_list.add(new LanguageModel("英语", "en"));
        data_language_list.add(new LanguageModel("中文（繁体）", "zh-TW"));
        data_language_list.add(new LanguageModel("中文（简体）", "zh-CN"));
        data_language_list.add(new LanguageModel("默认系统语言", "default"));

        data_language_str_list = new ArrayList<String>();
        data_language_str_list.add("英语");
        data_language_str_list.add("中文（繁体）");
        data_language_str_list.add("中文（简体）");
        data_language_str_list.add("默认系统语言");

        arr_language_adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, data_language_str_list);
        arr_language_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_language.setAdapter(arr_language_adapter);
        spinner_language.setSelection(0, true);
        // Seeds languageString with "en" from the first model; reordering the lists changes this
        // default.
        languageString = data_language_list.get(0).getCode();

    }

    /**
     * One class serves both spinners and tells them apart by comparing the parent with each
     * spinner field.
     */
    private class OnItemSelectedListenerImpl implements Spinner.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (parent == spinner_game) {
                gameId = parent.getItemAtPosition(position).toString();
            } else if (parent == spinner_language) {
                languageString = data_language_list.get(position).getCode();
                // The "default" entry is replaced at once by a concrete code from the device
                // locale, so this listener never leaves languageString as "default".
                if (languageString.equalsIgnoreCase("default")) {
                    getDefaultCountryCode();
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * Maps the device locale to a code: exactly zh_CN gives "zh-CN", exactly zh_TW gives "zh-TW",
     * and anything else, including plain "zh" with no country or fr_FR, falls back to "en", since
     * Locale.equals compares the whole locale.
     */
    private void getDefaultCountryCode() {
        if (Locale.getDefault().equals(Locale.CHINA)) {
            languageString = "zh-CN";
        } else if (Locale.getDefault().equals(Locale.TAIWAN)) {
            languageString = "zh-TW";
        } else {
            languageString = "en";
        }
    }
}
