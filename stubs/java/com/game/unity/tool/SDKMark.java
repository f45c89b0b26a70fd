// Stand-in for an outside tracking helper: every call is a no-op.
package com.game.unity.tool;

import android.app.Activity;

public class SDKMark {
    public static void init(Activity activity) {}
    public static void onPermissionFinish(int requestCode, String[] permissions, int[] grantResults) {}
    public static void onResume() {}
    public static void onPause() {}
}
