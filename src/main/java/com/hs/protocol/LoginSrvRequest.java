/*
 * Builds the LOGIN_SRV request, which carries the user name, password and device id in an escaped
 * ApplyData XML body, and sends it on a new RequestThread.
 */
package com.hs.protocol;

import android.os.Handler;
import android.text.TextUtils;

import com.hs.base.RequestMessage;
import com.hs.net.RequestThread;

/**
 * 登陆服务请求协议类。LOGIN_SRV
 *
 */
public class LoginSrvRequest extends RequestMessage
{
	public String name = null;			// 用户名
	public String password = null;		// 口令
	public String deviceId = null;		// 设备ID

	public LoginSrvRequest()
	{
		command = "LOGIN_SRV";
	}

	// 构造消息
	public String buildXml()
	{
		String strXmlBody = "<" + "ApplyData" + ">";
		// Values are XML-escaped, so "a<b" is sent as "a&lt;b"; a null value becomes the text
		// null.
		strXmlBody += "\n" + "<Name>" + xmlText(name) + "</Name>";
		strXmlBody += "\n" + "<Password>" + xmlText(password) + "</Password>";
		strXmlBody += "\n" + "<DeviceId>" + xmlText(deviceId) + "</DeviceId>";
		// The body begins with a newline before the XML declaration, and that newline is counted
		// in the length given to buildMessage.
		strXmlBody = "\n" + "<?xml version=\"1.0\"?>" + "\n" + strXmlBody + "\n" + "</" + "ApplyData" + ">";

		String strMsg = super.buildMessage(strXmlBody.length());

		strMsg += strXmlBody;
		return strMsg;
	}

	/**
	 * Escapes <, >, &, ' and " through TextUtils.htmlEncode, and passes null through unchanged.
	 */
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
