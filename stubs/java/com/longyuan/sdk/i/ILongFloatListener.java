// Stand-in for the account SDK's floating-button listener type.
package com.longyuan.sdk.i;

public interface ILongFloatListener {
    void Visible();
    void InVisible();
}
