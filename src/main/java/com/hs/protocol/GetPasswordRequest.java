/*
 * Builds the GET_PASSWORD request from a user name and a device id, then sends it on a background
 * RequestThread. buildXml escapes each value with TextUtils.htmlEncode before wrapping it in
 * ApplyData.
 */
package com.hs.protocol;

import android.os.Handler;
import android.text.TextUtils;

import com.hs.base.RequestMessage;
import com.hs.net.RequestThread;

/**
 * 取回密码请求协议类。GET_PASSWORD
 *
 */
public class GetPasswordRequest extends RequestMessage
{
	public String name = null;	    // 用户名
	public String deviceId = null;	// 设备ID

	public GetPasswordRequest()
	{
		command = "GET_PASSWORD";
	}

	// 构造消息
	public String buildXml()
	{
		String strXmlBody = "<" + "ApplyData" + ">";
		strXmlBody += "\n" + "<Name>" + xmlText(name) + "</Name>";
		strXmlBody += "\n" + "<DeviceId>" + xmlText(deviceId) + "</DeviceId>";
		strXmlBody = "\n" + "<?xml version=\"1.0\"?>" + "\n" + strXmlBody + "\n" + "</" + "ApplyData" + ">";

		// The length passed is that of the escaped body in chars, counting its leading newline.
		// The inherited prefix is placed before the body.
		String strMsg = super.buildMessage(strXmlBody.length());

		strMsg += strXmlBody;
		return strMsg;
	}

	private static String xmlText(String value)
	{
		return value == null ? null : TextUtils.htmlEncode(value);
	}

	/**
	 * 发送请求。启动一个线程与服务器通信，并通过handler将结果送回UI线程。
	 * @param handler
	 */
	public void send(Handler handler)
	{
		String strMsg = buildXml();
		RequestThread thread = new RequestThread(handler, strMsg);
		thread.start();
	}
}
