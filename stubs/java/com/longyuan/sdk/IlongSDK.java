// Stand-in for the account/sign-in SDK: keeps what it is given and signs no one in.
package com.longyuan.sdk;

import android.app.Activity;

import com.longyuan.sdk.i.ILongExitCallback;
import com.longyuan.sdk.i.ILongFloatListener;
import com.longyuan.sdk.i.ILongInitCallback;
import com.longyuan.sdk.i.ILongPayCallback;
import com.longyuan.sdk.i.ILongUserCardCallback;
import com.longyuan.sdk.i.IlongLoginCallBack;
import com.longyuan.sdk.i.TokenCallback;

/**
 * Everything is synchronous. Only failure, logout and init success are answered by the stand-in;
 * a test may drive the kept callbacks itself.
 */
public class IlongSDK {
    public static final String NO_SERVICE = "No account service is here (account SDK stand-in).";

    private static final IlongSDK INSTANCE = new IlongSDK();

    public ILongInitCallback initCallback;
    public IlongLoginCallBack loginCallback;
    public ILongFloatListener floatListener;
    public TokenCallback lastTokenCallback;
    public ILongUserCardCallback lastUserCardCallback;

    public boolean showLoginView;
    public boolean debugModel;
    public String userInfoJson;
    public String lastToken;
    public boolean floatVisible;
    public int resumeCount, pauseCount, permissionsResultCount, userCenterCount;

    public static IlongSDK getInstance() { return INSTANCE; }

    public void init(Activity activity, ILongInitCallback init, IlongLoginCallBack login,
            ILongPayCallback pay, ILongExitCallback exit) {
        initCallback = init;
        loginCallback = login;
        if (init != null) init.onSuccess();
    }

    public void setFloatListener(ILongFloatListener listener) { floatListener = listener; }

    public void setShowLoginView(boolean show) { showLoginView = show; }

    public void setDebugModel(boolean debug) { debugModel = debug; }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        permissionsResultCount++;
    }

    public void onResume() { resumeCount++; }

    public void onPause() { pauseCount++; }

    public void login() {
        if (loginCallback != null) loginCallback.onFailed(NO_SERVICE);
    }

    public void logout() {
        if (loginCallback != null) loginCallback.onLogout();
    }

    public void verifyUserCard(ILongUserCardCallback callback) {
        lastUserCardCallback = callback;
        if (callback != null) callback.onFailed(NO_SERVICE);
    }

    public void setUserToken(String token, TokenCallback callback, boolean flag) {
        lastToken = token;
        lastTokenCallback = callback;
        if (callback != null) callback.onFailed(NO_SERVICE);
    }

    public void setUserInfo(String json) { userInfoJson = json; }

    /** Records the state only; the float listener is not called. */
    public void showFloatView() { floatVisible = true; }

    /** Records the state only; the float listener is not called. */
    public void hideFloatView() { floatVisible = false; }

    public void showUserCenter() { userCenterCount++; }
}
