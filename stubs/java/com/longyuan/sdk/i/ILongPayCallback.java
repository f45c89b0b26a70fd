// Stand-in for the account SDK's payment callback type.
package com.longyuan.sdk.i;

public interface ILongPayCallback {
    void onSuccess(String result);
    void onFailed();
    void onCancel();
}
