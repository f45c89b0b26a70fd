// Stand-in for the account SDK's user type.
package com.longyuan.sdk.enums;

public enum UserType { GUEST, NORMAL }
