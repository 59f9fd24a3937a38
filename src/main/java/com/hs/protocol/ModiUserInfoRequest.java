/*
 * Builds the MODI_USER_INFO request with the name, password, birthday and grade in an ApplyData
 * XML body, and sends it from a new RequestThread. send returns as soon as the thread has started.
 */
package com.hs.protocol;

import android.os.Handler;
import android.text.TextUtils;

import com.hs.base.RequestMessage;
import com.hs.net.RequestThread;

/**
 * 修改用户资料请求协议类。MODI_USER_INFO
 *
 */
public class ModiUserInfoRequest extends RequestMessage {
	public String name = null;		// 用户名
	public String password = null;	// 口令
	public String birthday = null;	// 生日
	public String grade = null;		// 年级
	
	public ModiUserInfoRequest() {
		command = "MODI_USER_INFO";
	}
	
	// 构造消息	
	public String buildXml() {
		String strXmlBody = "<" + "ApplyData" + ">";
		strXmlBody += "\n" + "<Name>" + xmlText(name) + "</Name>";
		strXmlBody += "\n" + "<Password>" + xmlText(password) + "</Password>";
		strXmlBody += "\n" + "<Birthday>" + xmlText(birthday) + "</Birthday>";
		strXmlBody += "\n" + "<Grade>" + xmlText(grade) + "</Grade>";
		// The final body is a newline, then the declaration, then ApplyData. Its length after
		// escaping is what buildMessage receives; for example, a birthday of "a&b" counts as 7
		// chars once it is escaped to "a&amp;b".
		strXmlBody = "\n" + "<?xml version=\"1.0\"?>" + "\n" + strXmlBody
				+ "\n" + "</" + "ApplyData" + ">";

		String strMsg = super.buildMessage(strXmlBody.length());

		strMsg += strXmlBody;
		return strMsg;
	}

	private static String xmlText(String value) {
		return value == null ? null : TextUtils.htmlEncode(value);
	}

	/**
	 * 发送请求。启动一个线程与服务器通信，并通过handler将结果送回UI线程。
	 * @param handler
	 */
	public void send(Handler handler) {
		String strMsg = buildXml();
		RequestThread thread = new RequestThread(handler, strMsg);
		thread.start();
	}
}
