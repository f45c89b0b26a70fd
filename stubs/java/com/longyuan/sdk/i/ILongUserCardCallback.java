// Stand-in for the account SDK's identity-check callback type.
package com.longyuan.sdk.i;

public interface ILongUserCardCallback {
    void onSuccess();
    void onFailed(String msg);
}
