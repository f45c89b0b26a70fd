/*
 * Connects the Unity activity to the IlongSDK singleton. Init registers the SDK's init, login, pay
 * and exit callbacks and a float-view listener. Login, logout, account-switch and token results
 * come back through those callbacks and are sent to Unity with UnityPlayer.UnitySendMessage, as a
 * method name plus one string argument for the object named by _objName. The public methods only
 * issue SDK requests and return nothing, so their outcomes reach the game as these messages.
 */
package com.dradero.tgame;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.longyuan.sdk.IlongSDK;
import com.longyuan.sdk.enums.UserType;
import com.longyuan.sdk.i.ILongExitCallback;
import com.longyuan.sdk.i.ILongFloatListener;
import com.longyuan.sdk.i.ILongInitCallback;
import com.longyuan.sdk.i.ILongPayCallback;
import com.longyuan.sdk.i.ILongUserCardCallback;
import com.longyuan.sdk.i.IlongLoginCallBack;
import com.longyuan.sdk.i.TokenCallback;
import com.longyuan.sdk.modle.UserInfo;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class AccountPay {
	private String _channelId = "1";
	/**
	 * Stays false until the SDK's init success callback runs and is set false again on failure, so
	 * GetInitState reports the latest init outcome.
	 */
	private boolean _initState = false;
	private String _tag = "AccountPay";
	/**
	 * Receiver for every UnitySendMessage call below; a message only arrives if a game object with
	 * this exact name exists in the running scene.
	 */
	private String _objName = "AccountPayBridge";
    private UnityPlayerActivity _playAct;
    /**
     * Pending float-view request: 0 means none, 1 show, 2 hide. ShowOrHideSuspendBall sets it and
     * the Visible callback in Init consumes it.
     */
    private int _showBall = 0;

    public AccountPay(UnityPlayerActivity playAct)
    {
    	_playAct = playAct;
    }
    
	public void Init()
	{
		IlongSDK.getInstance().init(_playAct, 
				new ILongInitCallback() {
				@Override
				public void onSuccess(){
					_initState = true;
					Log.i(_tag, "IlongSDK Init Success!");
				}
				
				@Override
				public void onFailed() {
					_initState = false;
					Log.e(_tag, "IlongSDK Init Failed!");
				}
			},
			new IlongLoginCallBack() {
				@Override
				public void onSwitchAccount(String auth_code) {
			    	Log.i(_tag, "IlongSDK onSwitchAccount!");
			    	
					OnSwitchAccount(auth_code);
				}
				
				@Override
				public void onSuccess(String auth_code) {
					Log.i(_tag, "IlongSDK Login Success!");
					
					OnLoginSuccess(auth_code);
				}
				
				@Override
				public void onLogout() {
					Log.i(_tag, "IlongSDK Logout!");
					
					OnLogout();
				}
				
				@Override
				public void onFailed(final String msg) {
					Log.i(_tag, "IlongSDK Login Failed! " + msg);
					
					OnLoginFailed(msg);
				}
				
				@Override
				public void onCancel() {
					Log.i(_tag, "IlongSDK Login Cancel!");
					
					OnLoginCancel();
				}
			},
			new ILongPayCallback(){

				@Override
				public void onSuccess(String result) {
				}

				@Override
				public void onFailed() {
				}

				@Override
				public void onCancel() {
				}
				
			},
			new ILongExitCallback(){

				@Override
				public void onExit() {
				}
				
			}
		);
		
		IlongSDK.getInstance().setFloatListener(new ILongFloatListener(){

			@Override
			public void Visible() {
				if (_showBall == 0) {
					
				}
				else if (_showBall == 1) {
					ShowOrHideSuspendBall(true);
				}
				else if (_showBall == 2) {
					ShowOrHideSuspendBall(false);
				}
				// The ShowOrHideSuspendBall call above has just set the value back to 1 or 2, so
				// this reset is what stops later Visible events from repeating the request; after
				// a hide request, the first Visible hides again and the next one does nothing.
				_showBall = 0;
			}
			@Override
			public void InVisible() {
			}
		});
		
		IlongSDK.getInstance().setShowLoginView(true);
		
		IlongSDK.getInstance().setDebugModel(true);
	}
	
	public void onRequestPermissionsResult(int requestCode, 
			String[] permissions, int[] grantResults)   
	{   
		//转交权限运行结果
		IlongSDK.getInstance().onRequestPermissionsResult(requestCode,  
				permissions, grantResults);
	}
	
	public String GetChannelID()
	{
		return _channelId;
	}
	
	public boolean GetInitState()
	{
		return _initState;
	}

	public void Login()
	{
		IlongSDK.getInstance().login();
	}

	private void OnLoginSuccess(String auth)
	{
		UnityPlayer.UnitySendMessage(_objName, "OnLoginSuccess", auth);
	}
	
	private void OnLoginFailed(String reason)
	{
		UnityPlayer.UnitySendMessage(_objName, "OnLoginFailed", reason);
	}
	
	private void OnLoginCancel()
	{
		// UnitySendMessage takes a string argument, so events that carry no data send an empty
		// string.
		UnityPlayer.UnitySendMessage(_objName, "OnLoginCancel", "");
	}
	
	public void SwitchAccount()
	{

	}
	
	private void OnSwitchAccount(String auth_code)
	{
		UnityPlayer.UnitySendMessage(_objName, "OnSwitchAccount", auth_code);
	}
	
	public void VerifyUserCard()
	{
		IlongSDK.getInstance().verifyUserCard(new ILongUserCardCallback(){

			@Override
			public void onSuccess() {
				OnVerifyUserCard(true);
			}

			@Override
			public void onFailed(String msg) {
				OnVerifyUserCard(false);
			}
			
		});
	}

	private void OnVerifyUserCard(boolean success)
	{
	}
	
	public void Logout()
	{
		IlongSDK.getInstance().logout();
	}
	
	private void OnLogout()
	{
		UnityPlayer.UnitySendMessage(_objName, "OnLogout", "");
	}
	
	public void SetToken(String token)
	{
		IlongSDK.getInstance().setUserToken(token, new TokenCallback(){

			@Override
			public void onSuccess(UserInfo info) {
				// The first field is 1 for a guest and 0 for any other user type. A non-guest with
				// uid 42 yields "0|<verify>|42", while failure sends "-1|<msg>", so Unity can tell
				// the cases apart by the first field.
				int iut = 0;
				
				UserType ut = info.getUserType();
				if (ut == UserType.GUEST) {
					iut = 1;
				}
				String dt = "" + iut + "|" + info.getVerify() + "|" + info.getUid(); 
				UnityPlayer.UnitySendMessage(_objName, "OnSetToken", dt);
			}

			@Override
			public void onFailed(String msg) {
				UnityPlayer.UnitySendMessage(_objName, "OnSetToken", "-1" + "|" + msg);
			}
			
		}, false);
	}
	
	/**
	 * Packs the three values into a JSON string for the SDK. Any exception is only logged, so the
	 * SDK does not get the info and Unity is not told.
	 */
	public void SetUserInfo(String userId, String roleName, String gameService)
	{
		try {
			JSONObject json = new JSONObject();
			json.put("userId", userId);
			json.put("roleName", roleName);
			json.put("gameService", gameService);
			IlongSDK.getInstance().setUserInfo(json.toString());
		}
		catch (Exception exc) {
			Log.e(_tag, "SetUserInfo: " + exc.toString());
		}
	}

	/**
	 * The request is recorded before the SDK call so the Visible listener can apply it again.
	 */
	public void ShowOrHideSuspendBall(boolean show)
	{
		if (show) {
			_showBall = 1;
			IlongSDK.getInstance().showFloatView();
		}
		else {
			_showBall = 2;
			IlongSDK.getInstance().hideFloatView();
		}
	}
	
	public void ShowUserCenter()
	{
		IlongSDK.getInstance().showUserCenter();
	}
}
