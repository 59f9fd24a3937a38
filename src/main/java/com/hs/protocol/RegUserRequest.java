/*
 * Builds the REG_USER request with the name, password and device id, each escaped and wrapped in
 * ApplyData XML. The inherited buildMessage output is placed in front, and the result is sent from
 * a new RequestThread.
 */
package com.hs.protocol;

import android.os.Handler;
import android.text.TextUtils;

import com.hs.base.RequestMessage;
import com.hs.net.RequestThread;

/**
 * 注册用户请求协议类。REG_USER
 * 
 */
public class RegUserRequest extends RequestMessage {
	public String name = null; 			// 用户名
	public String password = null; 		// 口令
	public String deviceId = null; 		// 设备ID

	public RegUserRequest() {
		command = "REG_USER";
	}

	// 构造消息
	public String buildXml() {
		String strXmlBody = "<" + "ApplyData" + ">";
		strXmlBody += "\n" + "<Name>" + xmlText(name) + "</Name>";
		strXmlBody += "\n" + "<Password>" + xmlText(password) + "</Password>";
		strXmlBody += "\n" + "<DeviceId>" + xmlText(deviceId) + "</DeviceId>";
		// For example, a password of "p<1" is sent as <Password>p&lt;1</Password>, and a null
		// device id becomes <DeviceId>null</DeviceId>.
		strXmlBody = "\n" + "<?xml version=\"1.0\"?>" + "\n" + strXmlBody
				+ "\n" + "</" + "ApplyData" + ">";

		// The length is counted in Java chars over the full escaped body, including the leading
		// newline.
		String strMsg = super.buildMessage(strXmlBody.length());

		strMsg += strXmlBody;
		return strMsg;
	}

	private static String xmlText(String value) {
		return value == null ? null : TextUtils.htmlEncode(value);
	}

	/**
	 * 发送请求。启动一个线程与服务器通信，并通过handler将结果送回UI线程。
	 * 
	 * @param handler
	 */
	public void send(Handler handler) {
		String strMsg = buildXml();
		RequestThread thread = new RequestThread(handler, strMsg);
		thread.start();
	}
}
