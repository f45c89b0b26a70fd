// Stand-in for the account SDK's exit callback type.
package com.longyuan.sdk.i;

public interface ILongExitCallback {
    void onExit();
}
