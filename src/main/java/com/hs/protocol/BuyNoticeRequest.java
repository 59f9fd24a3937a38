/*
 * Builds and sends the BUY_NOTICE request. buildXml wraps the product type, invite code and price
 * in an ApplyData XML body and puts the inherited buildMessage output for that body's length in
 * front of it. send hands the whole string to a new RequestThread.
 */
package com.hs.protocol;

import android.os.Handler;
import android.text.TextUtils;

import com.hs.base.RequestMessage;
import com.hs.net.RequestThread;

public class BuyNoticeRequest extends RequestMessage {
	public int productType = -1;	        // 产品类型
	public String inviteString = null;		// 邀请码，没有邀请码发送空串
	public String price = null; 			// 价格
	
	public BuyNoticeRequest() {
		command = "BUY_NOTICE";
	}
	
	// 构造消息
	public String buildXml() {
		String strXmlBody = "<" + "ApplyData" + ">";
		strXmlBody += "\n" + "<ProductType>" + productType + "</ProductType>";
		// A null invite code is sent as an empty element, while a null price below is written as
		// the text null.
		if (inviteString == null) {
			strXmlBody += "\n" + "<InvateString></InvateString>";
		} else {
			strXmlBody += "\n" + "<InvateString>" + xmlText(inviteString)
					+ "</InvateString>";
		}
		strXmlBody += "\n" + "<Price>" + xmlText(price) + "</Price>";
		strXmlBody = "\n" + "<?xml version=\"1.0\"?>" + "\n" + strXmlBody
				+ "\n" + "</" + "ApplyData" + ">";

		String strMsg = super.buildMessage(strXmlBody.length());

		strMsg += strXmlBody;
		return strMsg;
	}
	
	private static String xmlText(String value) {
		return value == null ? null : TextUtils.htmlEncode(value);
	}
	
	public void send(Handler handler) {
		String strMsg = buildXml();
		RequestThread thread = new RequestThread(handler, strMsg);
		thread.start();
	}
}
