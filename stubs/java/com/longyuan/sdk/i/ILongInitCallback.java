// Stand-in for the account SDK's init callback type.
package com.longyuan.sdk.i;

public interface ILongInitCallback {
    void onSuccess();
    void onFailed();
}
