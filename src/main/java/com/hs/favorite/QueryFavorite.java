/*
 * Builds the QUERY_FAVORITE request, an ApplyData body holding just type behind a header from
 * buildMessage. send runs it on a new RequestThread that reports to the handler.
 */
package com.hs.favorite;

import android.content.Context;
import android.os.Handler;

import com.hs.base.RequestMessage;
import com.hs.net.RequestThread;

public class QueryFavorite extends RequestMessage {
	// ============ 消息体参数 ==============
	public String type = null;

	// =====================================
	private Context context;
	
	public QueryFavorite(Context context)
	{
		this.command = "QUERY_FAVORITE";
		this.context = context;
	}


	public String buildRequest()
	{
		// 构造消息体
		String xml = "<" + "ApplyData" + ">";
		xml += "\n" + "<Type>" + type + "</Type>";
		xml += "\n</" + "ApplyData" + ">";
		// Prepending before measuring makes the length given to buildMessage include the newline
		// and declaration.
		xml = "\n" + "<?xml version=\"1.0\"?>" + "\n" + xml;

		// 构造头部
		String message = super.buildMessage(xml.length());
		message += xml;
	
		return message;
	}


	public void send(Handler handler)
	{
		String message = buildRequest();
		RequestThread thread = new RequestThread(handler, message);
		thread.start();
	}

}
