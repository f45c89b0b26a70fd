/*
 * Holds a player's registration parameters, signs them, and turns them into a request map. Callers
 * fill the fields through the constructor or setters, then call setSign. setSign runs checkParams
 * and stores the upper-cased MD5 of sortParams only if that check passes. objToMap then copies the
 * fields, sign included, into a HashMap. If the check fails, sign keeps its earlier value, which
 * is null on an object made with the no-argument constructor.
 */
package com.dalnovo.model;

import com.dalnovo.tool.Tool;
import com.dalnovo.utils.Logd;

import java.util.HashMap;
import java.util.Map;

public class RegisterModel {

	private String appid;
	/** 密钥 */
	private String appKey;
	/** 平台标识 */
	private String channel;
	/** 游戏标识 */
	private String gameid;
	/**
	 * 游戏玩家职业/等级
	 */
	private String level;
	/**
	 * 游戏角色名称
	 */
	private String nick;
	/** 游戏用户ID */
	private String playerid;
	/** 游戏区服号 */
	private String serverid;
	/**
	 * 时间
	 */
	private int timeStamp;
	/**
	 * md5
	 */
	private String sign;
	/**
	 * 渠道用户ID（可选）
	 */
	private String channelUserId;
	/**
	 * 语言（可选）
	 */
	private String language;
	
	/**设备信息*/
	private String device;
	/**操作系统*/
	private String system="android";
	
	/**
	 * Null unless setVersion is called; it goes into objToMap but not into the signed string.
	 */
	private String version;
	
	
	
	/**
	 * Leaves every field at its default except system; timeStamp starts at 0, which passes the
	 * timeStamp < 0 check.
	 */
	public RegisterModel() {
		
	}

	/**
	 * Stores the given sign as is; setSign replaces it only when checkParams passes. device and
	 * version are not parameters here and stay null.
	 */
	public RegisterModel(String appid, String appKey, String channel,
			String gameid, String level, String nick, String playerid,
			String serverid, int timeStamp, String sign,
			String channelUserId, String language) {
		this.appid = appid;
		this.appKey = appKey;
		this.channel = channel;
		this.gameid = gameid;
		this.level = level;
		this.nick = nick;
		this.playerid = playerid;
		this.serverid = serverid;
		this.timeStamp = timeStamp;
		this.sign = sign;
		this.channelUserId = channelUserId;
		this.language = language;
	}

	public void setDevice(String device) {
		this.device = device;
	}

	public String getSystem() {
		return system;
	}

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getPlayerid() {
		return playerid;
	}

	public void setPlayerid(String playerid) {
		this.playerid = playerid;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getGameid() {
		return gameid;
	}

	public void setGameid(String gameid) {
		this.gameid = gameid;
	}

	public int getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(int timeStamp) {
		this.timeStamp = timeStamp;
	}

	public String getSign() {
		return sign;
	}

	public String getAppKey() {
		return appKey;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getServerid() {
		return serverid;
	}

	public void setServerid(String serverid) {
		this.serverid = serverid;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public String getChannelUserId() {
		return channelUserId;
	}

	public void setChannelUserId(String channelUserId) {
		this.channelUserId = channelUserId;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}
	
	
	
	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
	

	/**
	 * Sign=MD5(sortParams()).toUpperCase();
	 */
	public void setSign() {
		// A failed check leaves sign untouched and returns without any signal, so callers cannot
		// tell from this method whether signing happened.
		if (checkParams()) {
			String params = sortParams();
			this.sign = Tool.md5(params).toUpperCase();
			Logd.i("sign信息：" + sign);
		}
	}

	/**
	 * 请求必填项Validate
	 * 
	 */
	public boolean checkParams() {
		boolean res = true;
		Logd.i("appid:" + appid + " gameid:" + gameid + " payerid:" + playerid
				+ " channel:" + channel + " time:" + timeStamp);
		// Checks the seven listed strings with Tool.isEmpty and rejects a negative timeStamp.
		// appKey, channelUserId and language are not checked, and nick and level are checked even
		// though sortParams leaves them out.
		if (Tool.isEmpty(appid, gameid, playerid, channel, nick, level, serverid)
				|| timeStamp < 0) {
			Logd.e(getClass().getSimpleName(), "regist params error");
			res = false;
		}
		return res;
	}

	/**
	 * 拼接签名参数，空值跳过：
	 * appid&appkey&channel&channelUserId&gameid&playerid&serverid&timeStamp
	 */
	public String sortParams() {
		// Example: appid "a1", appKey empty, channel "c", no channelUserId, gameid "g", playerid
		// "p", serverid "s" and timeStamp 100 give
		// "appid=a1&channel=c&gameid=g&playerid=p&serverid=s&timeStamp=100". Only appid has no
		// leading ampersand; when called from setSign it is always present, because checkParams
		// requires it.
		StringBuffer sb = new StringBuffer();
		if (Tool.isEmpty(appid)) {

		} else {
			sb.append("appid=" + appid);
		}
		if (Tool.isEmpty(appKey)) {

		} else {
			sb.append("&appkey=" + appKey);
		}
		if (Tool.isEmpty(channel)) {

		} else {
			sb.append("&channel=" + channel);
		}
		
		if (Tool.isEmpty(channelUserId)) {

		} else {
			sb.append("&channelUserId=" + channelUserId);
		}
		
		if (Tool.isEmpty(gameid)) {

		} else {
			sb.append("&gameid=" + gameid);
		}
		if (Tool.isEmpty(playerid)) {

		} else {
			sb.append("&playerid=" + playerid);
		}
		if (Tool.isEmpty(serverid)) {

		} else {
			sb.append("&serverid=" + serverid);
		}
		
		// Appended even when zero, so a fresh object ends with "&timeStamp=0".
		sb.append("&timeStamp=" + timeStamp);
		return sb.toString();

	}

	
	/**
	 * 将类转换为Map
	 * 
	 * @return
	 */
	public Map<String, Object> objToMap() {
		// appKey is signed but never put in the map, while level, nick, device, system, language
		// and version go in the map but not into the signature. Null fields are stored as null
		// values.
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("appid", this.appid);
		param.put("channel", this.channel);
		param.put("gameid", this.gameid);
		param.put("level", this.level);
		param.put("nick", this.nick);
		param.put("playerid", this.playerid);
		param.put("serverid", this.serverid);
		// Boxed to an Integer, the only value in the map that is not a String.
		param.put("timeStamp", this.timeStamp);
		param.put("sign", this.sign);
		param.put("device", this.device);
		param.put("system", this.system);
		param.put("channelUserId", this.channelUserId);
		param.put("language", this.language);
		param.put("version", this.version);
		return param;
	}

}
