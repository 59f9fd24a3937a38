/*
 * Builds the ADD_FAVORITE request text and sends it: buildRequest puts name, srcId and type into
 * an ApplyData XML body and puts a header from the inherited buildMessage in front of it, and send
 * passes the result with the handler to a new RequestThread.
 */
package com.hs.favorite;

import android.content.Context;
import android.os.Handler;

import com.hs.base.RequestMessage;
import com.hs.net.RequestThread;

public class AddFavorite extends RequestMessage {
	// ============ 消息体参数 ==============
	public String name = null;
	public String srcId = null;
	public String type = null;

	// =====================================
	private Context context;
	
	public AddFavorite(Context context)
	{
		this.command = "ADD_FAVORITE";
		this.context = context;
	}



	public String buildRequest()
	{
		// 构造消息体
		String xml = "<" + "ApplyData" + ">";
		xml += "\n" + "<Name>" + escapeXml(name) + "</Name>";
		xml += "\n" + "<SrcId>" + srcId + "</SrcId>";
		xml += "\n" + "<Type>" + type + "</Type>";
		xml += "\n</" + "ApplyData" + ">";
		// The newline and declaration are added before the length is taken, so the size given to
		// buildMessage includes them.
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
