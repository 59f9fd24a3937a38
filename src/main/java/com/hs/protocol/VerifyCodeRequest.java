/*
 * Builds and sends the VERIFY_CODE request, which carries only the invite code in an ApplyData XML
 * body. send starts a RequestThread with the finished string and returns at once.
 */
package com.hs.protocol;

import android.os.Handler;
import android.text.TextUtils;

import com.hs.base.RequestMessage;
import com.hs.net.RequestThread;

public class VerifyCodeRequest extends RequestMessage {
	public String inviteString = null;	// 邀请码，没有邀请码发送空串

	public VerifyCodeRequest() {
		command = "VERIFY_CODE";
	}

	// 构造消息
	public String buildXml() {
		String strXmlBody = "<" + "ApplyData" + ">";
		// A null invite code is sent as an empty InvateString element rather than the text null.
		// Any other value is escaped, so "x&y" becomes "x&amp;y".
		if (inviteString == null) {
			strXmlBody += "\n" + "<InvateString></InvateString>";
		} else {
			strXmlBody += "\n" + "<InvateString>" + xmlText(inviteString)
					+ "</InvateString>";
		}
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
	 * 
	 * @param handler
	 */
	public void send(Handler handler) {
		String strMsg = buildXml();
		RequestThread thread = new RequestThread(handler, strMsg);
		thread.start();
	}
}
