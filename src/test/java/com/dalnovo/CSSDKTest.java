/*
 * Robolectric tests of the demo screen and of CSSDK's entry points against the local stub server.
 * They cover registering and opening customer service, the empty-account check in each picker
 * language, refused or unreachable registration, and where the API and IM addresses come from.
 * setUp points the library at the stub and clears its static state before it builds
 * TestMainActivity, so each test starts with no token and a new CSSDK instance.
 */
package com.dalnovo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalnovo.activity.CustomerActivity;
import com.dalnovo.activity.TestGameActivity;
import com.dalnovo.activity.TestMainActivity;
import com.dalnovo.config.Constant;
import com.dalnovo.fragment.MainFragment;
import com.dalnovo.inf.QACallback;
import com.dalnovo.tool.ResUtil;
import com.dalnovo.utils.MsgHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CSSDKTest {
    private StubServer server;
    private TestMainActivity a;
    private EditText et;

    @Before
    public void setUp() throws Exception {
        // reset calls server() as well; both must come before the activity is built, because CSSDK
        // reads the address properties they set.
        server = TestSupport.server();
        TestSupport.reset();
        a = Robolectric.buildActivity(TestMainActivity.class).setup().get();
        // The account field of the demo screen.
        et = a.findViewById(ResUtil.getId(a, "et"));
    }

    private Spinner spinner(String id) {
        return a.findViewById(ResUtil.getId(a, id));
    }

    private void language(int position) {
        spinner("spinner_language").setSelection(position);
        // Idling the main looper lets the spinner's selection listener run before the test reads
        // anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private TextView text(android.app.Activity activity, String id) {
        return activity.findViewById(ResUtil.getId(activity, id));
    }

    @Test
    public void demoRegistersAndItsGameOpensTheCustomerService() {
        // Six characters from a-z and 1-9; a 0 would fail the pattern.
        assertTrue(et.getText().toString().matches("[a-z1-9]{6}"));
        assertEquals("16568", spinner("spinner").getSelectedItem());
        assertEquals("英语", spinner("spinner_language").getSelectedItem());
        // Position 1 is the picker entry whose texts below are traditional Chinese.
        language(1);
        a.findViewById(ResUtil.getId(a, "btn")).performClick();
        // Registering is an HTTP call off the main thread, so the test waits for the game screen's
        // Intent instead of checking at once.
        TestSupport.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        TestGameActivity g = Robolectric.buildActivity(TestGameActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        TextView unread = text(g, "ilong_game_tv_unread");
        assertEquals("未讀消息：0", unread.getText().toString());
        // Sets the static count and notifies directly, so the unread label is checked without any
        // chat traffic.
        MsgHelper.msgNumb = 2;
        MsgHelper.getInstance().notifyFragment();
        assertEquals("未讀消息：2", unread.getText().toString());
        String token = CSSDK.getInstance().getToken();
        assertNotNull(token);
        text(g, "ilong_game_btn_customer").performClick();
        CSSDK sdk = CSSDK.getInstance();
        // Opening customer service keeps the same token rather than registering again.
        assertEquals(token, sdk.getToken());
        // Both addresses still point at the stub; they are joined so one assertion compares them.
        assertEquals(server.apiUrl() + server.imUrl(), sdk.getApiUrl() + sdk.getImUrl());
        CustomerActivity ca = Robolectric.buildActivity(CustomerActivity.class,
                shadowOf(g).getNextStartedActivity()).setup().get();
        assertNotNull(ca.getFragmentManager().findFragmentByTag(MainFragment.class.getName()));
        assertEquals("幫助中心", text(ca, "tab_help").getText().toString());
    }

    @Test
    public void emptyAccountToastsInTheChosenLanguageAndSendsNothing() {
        // With the default locale at zh-TW, the toasts must follow the picker rather than the
        // system; position 3 gives the same text as position 1.
        Locale.setDefault(new Locale("zh", "TW"));
        String[] toasts = {"Please enter an account", "請輸入帳號", "请输入账号", "請輸入帳號"};
        et.setText("");
        shadowOf(a).setCurrentFocus(et);
        for (int pos = 0; pos < 4; pos++) {
            language(pos);
            // Both ways to submit are covered: the keyboard's send action at position 0 and the
            // button for the rest.
            if (pos == 0) {
                et.onEditorAction(EditorInfo.IME_ACTION_SEND);
            } else {
                a.findViewById(ResUtil.getId(a, "btn")).performClick();
            }
            assertEquals(toasts[pos], ShadowToast.getTextOfLatestToast());
        }
        // settle gives any request sent by mistake time to answer, so the null checks below mean
        // something.
        TestSupport.settle();
        assertNull(shadowOf(a).getNextStartedActivity());
        assertNull(CSSDK.getInstance().getToken());
    }

    @Test
    public void registerRefusedOrUnreachableFails() throws Exception {
        final List<Object> answers = new ArrayList<>();
        QACallback cb = new QACallback() {
            public void onSuccess(Object token) {
                answers.add("token " + token);
            }

            public void onFail(Object msg) {
                answers.add(msg);
            }
        };
        CSSDK sdk = CSSDK.getInstance(a);
        // A wrong key, so the stub rejects the signature and onFail gets its message.
        sdk.getToken("YOUR_APP_ID", "g", "p", "ly", "WRONG_KEY", "1", "n", "1", "", "en", cb);
        TestSupport.waitFor(() -> !answers.isEmpty());
        assertEquals("wrong sign", answers.remove(0));
        // The key is right this time, but the eighth argument is empty; the ninth was empty in
        // both calls, so the eighth is what fails the local check.
        sdk.getToken("YOUR_APP_ID", "g", "p", "ly", "YOUR_APP_KEY", "1", "n", "", "", "en", cb);
        assertEquals("参数错误", answers.remove(0)); // answered at once: no request
        // settle then shows that no late second answer arrives and that no token was stored.
        TestSupport.settle();
        assertTrue(answers.isEmpty());
        assertNull(sdk.getToken());
        // Nothing normally listens on port 1 of localhost, so the demo button's registration fails
        // at the network level.
        TestSupport.set(CSSDK.class, sdk, "apiUrl", "http://127.0.0.1:1");
        a.findViewById(ResUtil.getId(a, "btn")).performClick();
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Could not connect to the server", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void settingsStartFromTheSystemProperties() throws Exception {
        assertEquals(server.apiUrl(), CSSDK.getInstance().getApiUrl());
        assertEquals(server.imUrl(), CSSDK.getInstance().getImUrl());
        // With the properties and the singleton cleared, the next getInstance falls back to the
        // defaults in Constant.
        System.clearProperty("cs.api.url");
        System.clearProperty("cs.im.url");
        TestSupport.set(CSSDK.class, null, "instance", null);
        try {
            assertEquals(Constant.TestURL, CSSDK.getInstance().getApiUrl());
            assertEquals("wss://" + Constant.ReleaseUrl, CSSDK.getInstance().getImUrl());
        } finally {
            System.setProperty("cs.api.url", server.apiUrl());
            System.setProperty("cs.im.url", server.imUrl());
        }
    }
}
