/*
 * Process-wide singleton that controls the Sina push service by sending numbered command intents
 * to it, rather than holding the connection itself. initPushChannel must run first. It stores the
 * channel name, which forms the intent action, and the channel type, which several commands carry.
 * The static channelOpen flag gates close, getGdid, refreshConnection and switchUser. Queries read
 * preferences or content-provider URIs directly, and getWesyncSocket builds a socket through
 * WesyncSocketConnector.
 */
package com.sina.push;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.sina.push.datacenter.ChannelTypeResolver;
import com.sina.push.datacenter.GdidUriProvider;
import com.sina.push.datacenter.GdidReader;
import com.sina.push.connection.wesync.WesyncSocketConnector;
import com.sina.push.utils.LogUtil;
import com.sina.push.utils.PreferenceUtil;
import com.sina.push.utils.PushServiceUtil;
import com.sina.push.utils.MetaDataUtil;
import com.sina.push.task.TaskExecutor;

import java.net.Socket;

import javax.net.ssl.TrustManager;

/**
 * Notes:Push 连接建立管理(开启,关闭,重启,切换组合渠道)
 * 推送消息管理器
 */
public class PushManager {
	// 获取唯一实例
	private static PushManager instance = null;
	
	/**
	 * Stays -1 until initPushChannel resolves a type; getGdid accepts 0 (wesync) and 1, and
	 * refreshConnection works only for 0.
	 */
	private int channelType =-1;
	private Context appContext;
	
	private Socket wesyncSocket = null;
	WesyncSocketConnector wesyncConnector = null;	
	
	/**
	 * Static, so every caller in the process shares it; initPushChannel sets it and only close
	 * clears it.
	 */
	private static boolean channelOpen = false; 
	private String channelName;
	/**
	 * Push消息管理器
	 * @param context
	 */ 
	private PushManager(Context context){
		this.appContext = context;
	}
	/**
	 * 发送Push上文指内容到实际通道端.
	 * @param context
	 * @param channelCode
	 * @param commandCode
	 * @param messages
	 */
	private void sendCommandBytes(Context context,int channelCode, int commandCode, byte[] messages) {
		// Unlike sendCommandStrings, this uses a fixed action that does not depend on channelName.
		Intent i = new Intent("sina.push.action.service.1004");
			
		i.putExtra("key.command.channel", channelCode);
		i.putExtra("key.command", commandCode);
		// A null or empty array sends the command with no payload extra.
		if (null != messages && messages.length > 0) {
			i.putExtra("key.command.byteArray", messages);
		}
		Intent serviceIntent = PushServiceUtil.buildServiceIntent(context,i);
		context.startService(serviceIntent);
	}

	/**
	 * 发送Push上文指内容到实际通道端.
	 * @param context
	 * @param channelCode
	 * @param commandCode
	 * @param params
	 */
	private void sendCommandStrings(Context context,int channelCode, int commandCode, String... params) {
		LogUtil.info("sendCmd--->[channel="+channelCode+",cmdcode="+commandCode+",params="+PushServiceUtil.arrayToString(params) +"]");		
        // Before initPushChannel sets channelName, this concatenation yields the action
        // sina.push.action.service.null.
        String actionName = "sina.push.action.service."+ channelName;
		Intent i = new Intent(actionName);
		
		i.putExtra("key.command.channel", channelCode);
		i.putExtra("key.command",commandCode);

		if (null != params && params.length > 0) {
			// A single param goes out as a string under key.command.param; two or more go out as
			// an array under key.command.params, as with switchUser's accessCode and token.
			if (params.length == 1) {
				i.putExtra("key.command.param", params[0]);
			} else {
				i.putExtra("key.command.params", params);
			}
		}
		
		Intent serviceIntent = PushServiceUtil.buildServiceIntent(context,i);
		context.startService(serviceIntent);
	}
	
	/**
	 * 获取Push通道管理对象
	 * @param context
	 * @return
	 */
	public static synchronized PushManager getInstance(Context context) {
		// Only the first caller's context is kept; contexts passed in later calls are ignored.
		if (instance == null) {
			instance = new PushManager(context);
		}
		return instance;
	}

	
	/**
	 * 关闭当前通道
	 */
	public void close() {
		LogUtil.info("PushManager.close current channel!");
		// Command 501 is sent only once per open channel; repeated calls just log.
		if (channelOpen) {
			channelOpen = false;
			sendCommandStrings(appContext, channelType,
					501);
		}
	}

	/**
	 * 获取设备唯一识别码
	 * @return
	 */
	public String getGdid() {
		String gdid = "";
		
		LogUtil.info("getGdid function is invoked,pid"+android.os.Process.myPid());
		LogUtil.info("getGdid function is invoked,channelCode"+channelType);
		LogUtil.info("getGdid function is invoked,isInit"+channelOpen);		
		// Returns an empty string when no channel is open or when any step below throws, including
		// the unknown-type case.
		if (channelOpen) {
			try {
				Uri gdidUri = null;
				switch(channelType){
					case 0:
						gdidUri = GdidUriProvider.getWesyncGdidUri(appContext);
						break;
					case 1:
						gdidUri = GdidUriProvider.getSecondChannelGdidUri(appContext);
						break;
					default:
						throw new IllegalStateException("Not channel exist!" + channelType);
				}	
				
				gdid = new GdidReader(appContext).readGdid(gdidUri);
				LogUtil.info("getGdid function is invoked,gdid"+gdid);
			} catch (Exception e) {
				LogUtil.error(e.getMessage());
			}
		}
		return gdid;
	}	
	/**
	 * 获取注册成功后的唯一识别码
	 * @return
	 */
	public String getGwid(){
		return PreferenceUtil.getInstance(appContext).getGwid();
	}

	/**
	 * 获取Push推送服务状态
	 * @return
	 */
	public int getPushState() {
		// 0 means push was never initialised in preferences, 1 means initialised but not
		// connected, and 2 means initialised and connected.
		int state = 0;		
		
		boolean netStatus = (PreferenceUtil.getInstance(appContext).getPushInit() == 1);
		if (netStatus) {
			state = 1;
			if (PushServiceUtil.isPushConnected(appContext)) {
				state = 2;
			} 
		}
		return state;
	}
	/**
	 * 创建一个Socket链接
	 * @param host
	 * @param port
	 * @param trustAllSSLCerts
	 * @param appContext
	 * @param timeout
	 * @return
	 */
	public Socket getWesyncSocket(String host, int port,
			TrustManager[] trustAllSSLCerts, Context appContext, int timeout) {
		long timeStart = System.currentTimeMillis();
		// Each call replaces the stored connector and socket with new ones.
		wesyncConnector = new WesyncSocketConnector(appContext,host,port,trustAllSSLCerts,timeout);
		wesyncSocket = wesyncConnector.createSocket();
		LogUtil.info("WesyncSocketManager duration:"+ (System.currentTimeMillis()- timeStart));		
		return wesyncSocket;
	}

	/**
	 * 初始化push channel
	 * @param params 长度为4或6,第一个为通道名
	 */
	public void initPushChannel(String... params) {
		channelOpen = true;
		
		// Only 4 or 6 params are accepted. params[0] names the service action, params[1] is
		// resolved to the channel type, and the full array is forwarded with command 500.
		if (null != params && (params.length == 4 || params.length == 6)) {
			
			channelName = params[0];

			channelType = ChannelTypeResolver.parseChannelType(params[1]);

			if (channelOpen) {
				sendCommandStrings(appContext, channelType,
						500, params);
			}
		}
		
	}
	/**
	 * 激活与服务器连接
	 */
	public void refreshConnection(){
		LogUtil.info("refresh Socket Connection channelCode="+channelType+",isInit="+ channelOpen);
		
		// Only the wesync channel (type 0) supports refresh, and only while the channel is open.
		if(channelType == 0 && channelOpen == true){
			sendCommandStrings(appContext, 0,602);		
		}else{
			LogUtil.warning("Don't support this function");
		}
	}
	/**
	 * 发送业务数据
	 * @param pMsg
	 */
	public void sendBusinessData(byte[] pMsg) {
		LogUtil.info("Client request to send Business data, data:" + pMsg);
		
		// Null or empty payloads are dropped without sending anything.
		if (null != pMsg && pMsg.length > 0) {
			sendCommandBytes(appContext, 0,613, pMsg);
		}
	}

	/**
	 * Notes:发送Push消息打开反馈
	 * @param intent
	 */
	public void sendClickFeedBack(Intent intent){
		try {
			// Both extra keys end with the app's sinapush_appid metadata value, so only
			// notifications tagged for this app are reported.
			String keyHasPush = "key.notification.from.sina.mps."+ MetaDataUtil.getMetaValue(appContext, "sinapush_appid");
			boolean hasPush = intent.getBooleanExtra(keyHasPush, false);
			if (hasPush) {
				String keyPush = "key.notification.data.from.sina.mps."+ MetaDataUtil.getMetaValue(appContext, "sinapush_appid");
				Bundle extras = intent.getExtras();
				// A missing extras bundle or any other failure is caught and only printed.
				String extra = extras.getString(keyPush);
				sendCommandStrings(appContext, 0,606,extra);
			}
		}catch (Exception e) {
             e.printStackTrace();
		}		
	}
	
	/**
	 * 发送上传数据
	 * @param pMsg
	 */ 
	public void sendUploadData(byte[] pMsg) {
		LogUtil.info("Client request to send upload data!");
		
		LogUtil.info("Client request to send upload data, data:" + pMsg);
		
		if (null != pMsg && pMsg.length > 0) {
			sendCommandBytes(appContext, 0,608, pMsg);
		}
	}
	/**
	 * 设置Push日志是否开启
	 * @param loggable
	 */
	public void setPushLoggable(boolean loggable) {
		LogUtil.info("set push sdk loggable=" + loggable);
		sendCommandStrings(appContext, channelType,604, String.valueOf(loggable));
	}
	/**
	 * 是否开启心跳线程
	 * @param start
	 */
	public void setStartHB(boolean start){
		LogUtil.info("set push sdk HBThread start"+ start);
		sendCommandStrings(appContext, channelType,612, String.valueOf(start));
	}
	/**
	 * 关闭与服务器连接
	 */
	public void shutDownWesyncConnect(){
		// Runs on the task executor, so the call returns before the shutdown completes.
		TaskExecutor.getInstance().execute(new WesyncShutdownTask(this));
	}
	
	/**
	 * 切换推送渠道
	 * @param params
	 */
	public void switchChannelTo(String... params) {
        initPushChannel(params);
	}
	
	
	/**
	 * 切换用户
	 * @param accessCode
	 * @param token
	 */
	public void switchUser(String accessCode, String token) {

		// Both credentials are required; if either is null or empty, nothing happens.
		if (TextUtils.isEmpty(accessCode) || TextUtils.isEmpty(token)) {
			return;
		}
		
		if(channelOpen) {
			LogUtil.info("switchUser startTime:"+System.currentTimeMillis());
			// The shutdown is only queued; command 603 with accessCode and token is then sent on
			// channel 0.
			shutDownWesyncConnect();
			sendCommandStrings(appContext, 0,
					603, accessCode, token);
		} else {
			LogUtil.warning("NO channel exist! build one via openChannel firstly!");
		}
	}

}
