/*
 * Inherits all its behaviour from ShareSDK's AlipayHandlerActivity and adds nothing.
 */
package com.dradero.tgame.apshare;

import cn.sharesdk.alipay.utils.AlipayHandlerActivity;

public class ShareEntryActivity extends AlipayHandlerActivity {

}
