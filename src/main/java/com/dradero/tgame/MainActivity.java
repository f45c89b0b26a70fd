/*
 * Unity activity that starts SDKMark, CSSDK and an AccountPay in onCreate, then forwards lifecycle
 * and permission events to them. Its public methods delegate to AccountPay or CSSDK. Each one that
 * uses AccountPay checks it for null first; when it is null they do nothing, and GetChannel
 * returns a default. The activity also keeps the display size seen at creation and reapplies it to
 * the Unity view after configuration changes.
 */
package com.dradero.tgame;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;

import com.game.unity.tool.SDKMark;
import com.longyuan.sdk.IlongSDK;
import com.dalnovo.CSSDK;
import com.dalnovo.model.em.LanguageTypes;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;

public class MainActivity extends UnityPlayerActivity 
{
	private AccountPay _accountPay = null;
	                                                                            
	/**
	 * Display size in pixels, captured once in onCreate and never updated.
	 */
	private int width = 0;
	private int height = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		SDKMark.init(this);
		CSSDK.getInstance().getDevice(this);
		_accountPay = new AccountPay(this);
		_accountPay.Init();
		
		DisplayMetrics dm = getResources().getDisplayMetrics();
		width = dm.widthPixels;
		height = dm.heightPixels;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		// Applies the size captured in onCreate to the Unity view before passing on the new
		// configuration, so the view keeps its initial pixel dimensions after the change.
		mUnityPlayer.getView().getLayoutParams().width = width;
		mUnityPlayer.getView().getLayoutParams().height = height;
		mUnityPlayer.configurationChanged(newConfig);
	}

	/**
	 * 权限申请回调
	 * 
	 * @param requestCode
	 *            请求码
	 * @param permissions
	 *            权限组
	 * @param grantResults
	 *            结果
	 */
	@Override
	@SuppressLint("NewApi")
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) 
	{
	      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	      // Permission results go to SDKMark and, through AccountPay, to IlongSDK.
	      SDKMark.onPermissionFinish(requestCode, permissions, grantResults);
	      
	      if (_accountPay != null)
	    	  _accountPay.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		SDKMark.onResume();
		IlongSDK.getInstance().onResume();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		SDKMark.onPause();
		IlongSDK.getInstance().onPause();
	}

	@Override  
	protected void onDestroy() {  
		super.onDestroy();
		CSSDK.onDestroy(this);
	}
	
	public String getDevice()
	{
		return CSSDK.getInstance().getDevice(this);
	}
	
	public void ShowFeedBack(String token, String lt, String apiUrl, String imUrl)
	{
		//lt请传【zh-cn：简体中文，zh-tw：繁体中文，en：英文】
		LanguageTypes tmpLt = LanguageTypes.ChineseSimple;
		// Matching ignores case, so "ZH-TW" selects traditional Chinese; any unrecognised code
		// keeps the simplified Chinese default.
		if(lt.equalsIgnoreCase("zh-cn")){
			tmpLt = LanguageTypes.ChineseSimple;
		}else if(lt.equalsIgnoreCase("zh-tw")){
			tmpLt = LanguageTypes.ChineseTW;
		}else if(lt.equalsIgnoreCase("en")){
			tmpLt = LanguageTypes.English;
		}
		
		CSSDK.showCustomer(this, token, tmpLt, apiUrl, imUrl);
	}
	
	public void CopyTextToClipboard(final String text)
	{
		// The clipboard is written on the UI thread; text is final so the Runnable can capture it.
		runOnUiThread(new Runnable(){

            @Override
            public void run()
            {
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setText(text);
            }
        });
	}

	public String GetChannel()
	{
		// This default is returned only while _accountPay is null; otherwise the result is
		// AccountPay's fixed "1".
		String channel = "0##ly";
		if (_accountPay != null) {
			channel = _accountPay.GetChannelID();
		}
		return channel;
	}
	
	public void Login()
	{
		if (_accountPay != null)
			_accountPay.Login();
	}
	
	public void Logout()
	{
		// CSSDK is logged out before the IlongSDK account; SwitchAccount uses the same order.
		CSSDK.logout(this);
		if (_accountPay != null) {
			_accountPay.Logout();
		}
	}
	
	public void SwitchAccount()
	{
		CSSDK.switchAccount(this);
		if (_accountPay != null) {
			_accountPay.SwitchAccount();
		}
	}
	
	public void ShowVerifyUserCard()
	{
		if (_accountPay != null) {
			_accountPay.VerifyUserCard();
		}
	}
	
	public void SetToken(String token)
	{
		if (_accountPay != null) {
			_accountPay.SetToken(token);
		}
	}
	
	public void SetUserInfo(String userId,
			String roleName,
			String serverId)
	{
		if (_accountPay != null) {
			// serverId becomes AccountPay's gameService argument and is sent under that JSON key.
			_accountPay.SetUserInfo(userId, roleName, serverId);
		}
	}
	
	public void ShowOrHideSuspendBall(boolean show)
	{
		if (_accountPay != null) {
			_accountPay.ShowOrHideSuspendBall(show);
		}
	}
	
	public void ShowUserCenter()
	{
		if (_accountPay!= null) {
			_accountPay.ShowUserCenter();
		}
	}
	
	public void SetRegisterAccountId(String accountId)
	{
	}
	
	public void  SetLoginAccountId(String accountId)
	{
	}
	
	public void SetExit()
	{
		// finish closes the activity, then System.exit(0) ends the whole process.
		this.finish();
		System.exit(0);
	}

	public void InstallAPK(String filePath)
	{
		// An empty path does nothing.
		if (!filePath.isEmpty()) {
			String strType = "application/vnd.android.package-archive";
			File file = new File(filePath);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
	            //通过FileProvider创建一个content类型的Uri
	            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); //打开文件需要的临时权限
	            // getUriForFile throws IllegalArgumentException unless this authority is declared
	            // for a FileProvider whose paths cover the file's directory.
	            Uri apkUri = FileProvider.getUriForFile(this, "com.dradero.fileprovider", file);
	            intent.setDataAndType(apkUri, strType);
	        }
	        else {
	            intent.setDataAndType(Uri.fromFile(file), strType);
	        }
			startActivity(intent);//安装应用的入口
		}
	}
					
}
