// Stand-in for the account SDK's login callback type.
package com.longyuan.sdk.i;

public interface IlongLoginCallBack {
    void onSwitchAccount(String authCode);
    void onSuccess(String authCode);
    void onLogout();
    void onFailed(String msg);
    void onCancel();
}
