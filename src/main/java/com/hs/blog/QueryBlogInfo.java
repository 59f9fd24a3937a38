/*
 * Builds the QUERY_BINFO request as an ApplyData XML body with the escaped BlogId, adding
 * LastQTime only when it is non-null. The header from buildMessage is sized by the body's
 * character count, and send starts a RequestThread with the text and the handler.
 */
package com.hs.blog;

import android.os.Handler;

import com.hs.base.RequestMessage;
import com.hs.net.RequestThread;

public class QueryBlogInfo extends RequestMessage {
	public String blogId;
	public String lastQTime;

	public QueryBlogInfo() {
		command = "QUERY_BINFO";
	}

	public String buildRequest() {
		String items = "<" + "ApplyData" + ">";
		items += "\n" + "<BlogId>" + escapeXml(blogId) + "</BlogId>";
		if(null != lastQTime)
		{
			items += "\n" + "<LastQTime>" + escapeXml(lastQTime) + "</LastQTime>";
		}
		
		items = "\n<?xml version=\"1.0\"?>\n" + items;

		items += "\n" + "</" + "ApplyData" + ">";

		// content data.
		return super.buildMessage(items.length()) + items;
	}

	public void send(Handler handler) {
		String data = this.buildRequest();
		Thread thread = new RequestThread(handler, data);
		thread.start();
	}
}
