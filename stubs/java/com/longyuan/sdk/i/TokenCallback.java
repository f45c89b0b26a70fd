// Stand-in for the account SDK's token callback type.
package com.longyuan.sdk.i;

import com.longyuan.sdk.modle.UserInfo;

public interface TokenCallback {
    void onSuccess(UserInfo info);
    void onFailed(String msg);
}
