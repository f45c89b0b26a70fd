package com.dradero.tgame;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalnovo.CSSDK;
import com.dalnovo.activity.CustomerActivity;
import com.dalnovo.config.Constant;
import com.dalnovo.fragment.MainFragment;
import com.dalnovo.tool.ResUtil;
import com.dalnovo.utils.MsgHelper;
import com.dradero.tgame.apshare.ShareEntryActivity;
import com.dradero.tgame.ddshare.DDShareActivity;
import com.longyuan.sdk.IlongSDK;
import com.longyuan.sdk.enums.UserType;
import com.longyuan.sdk.i.IlongLoginCallBack;
import com.longyuan.sdk.modle.UserInfo;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * B is the bridge object's prefix in recorded calls of the form "obj.method(arg)"; URL is only
     * passed through, and the tests check that it is stored.
     */
    private static final String B = "AccountPayBridge.", URL = "http://127.0.0.1:9";
    private final IlongSDK sdk = IlongSDK.getInstance();
    private ActivityController<MainActivity> ctl;
    private MainActivity a;

    @Before
    public void setUp() {
        // The singleton keeps these across tests; nulling them lets the first test prove that
        // onCreate set them afresh.
        sdk.initCallback = null;
        sdk.loginCallback = null;
        sdk.floatListener = null;
        sdk.showLoginView = sdk.debugModel = false;
        ctl = Robolectric.buildActivity(MainActivity.class).setup();
        a = ctl.get();
        // Drops anything sent while the activity was created.
        UnityPlayer.sent.clear();
    }

    /**
     * Compares the whole list in order, then clears it; called with no arguments it asserts
     * nothing was sent.
     */
    private void sent(String... calls) {
        assertEquals(Arrays.asList(calls), UnityPlayer.sent);
        UnityPlayer.sent.clear();
    }

    @Test
    public void createsOnTheSdkAndPassesLifecycleOn() {
        assertTrue(sdk.initCallback != null && sdk.loginCallback != null && sdk.floatListener != null);
        assertTrue(sdk.showLoginView && sdk.debugModel);
        // The Unity view is the first child of the content frame.
        View unity = ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(unity.isShown());
        int w = a.getResources().getDisplayMetrics().widthPixels, h = a.getResources().getDisplayMetrics().heightPixels;
        // A square screen would make the width and height checks after rotation meaningless.
        assertNotEquals(w, h);
        // After the landscape change the same activity instance remains, and the Unity view's
        // layout params hold the pixel sizes w and h read before the change, not MATCH_PARENT.
        RuntimeEnvironment.setQualifiers("+land");
        ctl.configurationChange();
        assertSame(a, ctl.get());
        assertEquals(w, unity.getLayoutParams().width);
        assertEquals(h, unity.getLayoutParams().height);
        int r = sdk.resumeCount, p = sdk.pauseCount, q = sdk.permissionsResultCount;
        a.onRequestPermissionsResult(1, new String[]{"p"}, new int[]{0});
        ctl.pause().resume();
        assertEquals(Arrays.asList(r + 1, p + 1, q + 1), Arrays.asList(sdk.resumeCount, sdk.pauseCount, sdk.permissionsResultCount));
        // Destroying the activity starts a service with ACTION_STOP.
        ctl.pause().stop().destroy();
        assertEquals(Constant.ACTION_STOP, shadowOf(a).getNextStartedService().getAction());
    }

    @Test
    public void loginFailsOnTheStandInAndCallbacksReachUnity() {
        a.Login();
        IlongLoginCallBack cb = sdk.loginCallback;
        cb.onSuccess("ac");
        cb.onCancel();
        cb.onSwitchAccount("sw");
        cb.onLogout();
        sent(B + "OnLoginFailed(" + IlongSDK.NO_SERVICE + ")", B + "OnLoginSuccess(ac)", B + "OnLoginCancel()",
                B + "OnSwitchAccount(sw)", B + "OnLogout()");
    }

    @Test
    public void logoutAndSwitchEndTheCustomerServiceSessionFirst() {
        final IlongLoginCallBack kept = sdk.loginCallback;
        final List<String> seen = new ArrayList<>();
        // Wraps the kept callback so that, before forwarding, it records the CSSDK token, unread
        // count and pending service action at the moment the SDK calls back.
        sdk.loginCallback = (IlongLoginCallBack) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{IlongLoginCallBack.class}, (px, m, args) -> {
                    seen.add(CSSDK.getInstance().getToken() + "," + MsgHelper.msgNumb + ","
                            + shadowOf(a).peekNextStartedService().getAction());
                    return m.invoke(kept, args);
                });
        // Pass 0 logs out and pass 1 switches account; both must clear the session exactly as
        // checked below.
        for (int i = 0; i < 2; i++) {
            a.ShowFeedBack("tok", "en", URL, URL);
            // Set to 3 so the reset to 0 is visible.
            MsgHelper.msgNumb = 3;
            if (i == 0) a.Logout(); else a.SwitchAccount();
            assertNull(CSSDK.getInstance().getToken());
            assertEquals(0, MsgHelper.msgNumb);
            assertEquals(Constant.ACTION_STOP, shadowOf(a).getNextStartedService().getAction());
        }
        assertEquals(Arrays.asList("null,0," + Constant.ACTION_STOP), seen);
        sent(B + "OnLogout()");
    }

    @Test
    public void setTokenPayloads() {
        a.SetToken("t1");
        assertEquals("t1", sdk.lastToken);
        sdk.lastTokenCallback.onSuccess(new UserInfo(UserType.GUEST, "v", "42"));
        sdk.lastTokenCallback.onSuccess(new UserInfo(UserType.NORMAL, "w", "7"));
        sent(B + "OnSetToken(-1|" + IlongSDK.NO_SERVICE + ")", B + "OnSetToken(1|v|42)", B + "OnSetToken(0|w|7)");
    }

    @Test
    public void userInfoCenterCardChannelAndDevice() {
        a.SetUserInfo("u1", "role", "s9");
        JSONObject j = JSON.parseObject(sdk.userInfoJson);
        assertEquals(Arrays.asList("u1", "role", "s9"),
                Arrays.asList(j.getString("userId"), j.getString("roleName"), j.getString("gameService")));
        int uc = sdk.userCenterCount;
        a.ShowUserCenter();
        assertEquals(uc + 1, sdk.userCenterCount);
        sdk.lastUserCardCallback = null;
        a.ShowVerifyUserCard();
        assertNotNull(sdk.lastUserCardCallback);
        assertEquals("1", a.GetChannel());
        assertEquals(Build.MODEL + " Android " + Build.VERSION.RELEASE, a.getDevice());
        sent();
    }

    @Test
    public void suspendBallIsReappliedOnceOnVisible() {
        a.ShowOrHideSuspendBall(true);
        assertTrue(sdk.floatVisible);
        sdk.floatVisible = false;
        sdk.floatListener.Visible();
        assertTrue(sdk.floatVisible);
        sdk.floatVisible = false;
        sdk.floatListener.Visible();
        assertFalse(sdk.floatVisible);
        a.ShowOrHideSuspendBall(false);
        sdk.floatVisible = true;
        sdk.floatListener.Visible();
        assertFalse(sdk.floatVisible);
    }

    @Test
    public void copiesTextOnTheUiThread() throws Exception {
        // Called from a worker thread; the clip is empty until the main looper runs, so the copy
        // is posted to the UI thread.
        Thread t = new Thread(() -> a.CopyTextToClipboard("copied"));
        t.start();
        t.join();
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertFalse(cm.hasPrimaryClip());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("copied", cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void installApkThroughTheFileProvider() {
        for (File dir : new File[]{a.getFilesDir(), a.getExternalFilesDir(null)}) {
            a.InstallAPK(new File(dir, "g.apk").getPath());
            Intent i = shadowOf(a).getNextStartedActivity();
            Uri u = i.getData();
            assertEquals(Intent.ACTION_VIEW, i.getAction());
            assertEquals("content://com.dradero.fileprovider/", u.toString().replaceAll("[^/]*/g\\.apk$", ""));
            assertTrue(u.getPath().endsWith("/g.apk"));
            assertEquals("application/vnd.android.package-archive", i.getType());
            assertTrue((i.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        }
        // An empty path starts nothing.
        a.InstallAPK("");
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void shareActivitiesAreDeclaredAndFinishAtOnce() throws Exception {
        for (Class<? extends Activity> c : Arrays.asList(ShareEntryActivity.class, DDShareActivity.class)) {
            // Each share activity is declared in the manifest and finishes in its own onCreate.
            assertNotNull(a.getPackageManager().getActivityInfo(new ComponentName(a, c), 0));
            assertTrue(Robolectric.buildActivity(c).setup().get().isFinishing());
        }
    }

    @Test
    public void showFeedBackOpensTheCustomerServiceInTheLanguage() {
        // The upper-case "ZH-TW" still gives the traditional-Chinese title.
        String[][] cases = {{"zh-cn", "帮助中心"}, {"ZH-TW", "幫助中心"}, {"en", "Help center"}};
        for (String[] c : cases) {
            // Stores the token and URLs in CSSDK and starts CustomerActivity; the test builds it
            // from that intent and checks MainFragment is added under its class name.
            a.ShowFeedBack("tk", c[0], URL, URL + "/im");
            assertEquals(Arrays.asList("tk", URL, URL + "/im"), Arrays.asList(CSSDK.getInstance().getToken(),
                    CSSDK.getInstance().getApiUrl(), CSSDK.getInstance().getImUrl()));
            CustomerActivity ca = Robolectric.buildActivity(CustomerActivity.class,
                    shadowOf(a).getNextStartedActivity()).setup().get();
            assertNotNull(ca.getFragmentManager().findFragmentByTag(MainFragment.class.getName()));
            assertEquals(c[1], ((TextView) ca.findViewById(ResUtil.getId(ca, "tab_help"))).getText().toString());
        }
    }
}
