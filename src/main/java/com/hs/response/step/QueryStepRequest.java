/*
 * Builds the QUERY_STEP request, whose body carries only the inherited userId in a User element,
 * and sends it on a new RequestThread.
 */
package com.hs.response.step;

import android.os.Handler;

import com.hs.base.RequestMessage;
import com.hs.net.RequestThread;

/**
 * 查询步骤请求
 *
 */
public class QueryStepRequest extends RequestMessage {

	public QueryStepRequest() {
		command="QUERY_STEP";
	}

	public String toXml() {

		String appData = "ApplyData";
		String msg = "";
		msg = "<" + appData + ">";
		// userId is written unescaped, and a null one becomes the text null.
		String xml = msg + "\n" + "<" + "User" + ">" + userId + "</" + "User"
				+ ">";

		xml = "\n<?xml version=\"1.0\"?>\n" + xml + "\n</" + appData + ">";
		String header = super.buildMessage(xml.length());
		xml = header + xml;

		return xml;
	}

	public void send(Handler handler) {
		String xml = toXml();

		RequestThread thread = new RequestThread(handler, xml);
		thread.start();
	}

}
