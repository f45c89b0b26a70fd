/*
 * Inherits all its behaviour from ShareSDK's DingdingHandlerActivity and adds nothing.
 */
package com.dradero.tgame.ddshare;

import cn.sharesdk.dingding.utils.DingdingHandlerActivity;

public class DDShareActivity extends DingdingHandlerActivity {
}
