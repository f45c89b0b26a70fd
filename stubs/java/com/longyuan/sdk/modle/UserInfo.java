// Stand-in for the account SDK's user info: a plain value holder.
package com.longyuan.sdk.modle;

import com.longyuan.sdk.enums.UserType;

public class UserInfo {
    private final UserType userType;
    private final String verify;
    private final String uid;

    public UserInfo(UserType userType, String verify, String uid) {
        this.userType = userType;
        this.verify = verify;
        this.uid = uid;
    }

    public UserType getUserType() { return userType; }
    public String getVerify() { return verify; }
    public String getUid() { return uid; }
}
