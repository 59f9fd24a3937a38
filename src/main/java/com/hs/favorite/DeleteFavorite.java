/*
 * Builds the DELE_FAVORITE request, whose ApplyData body carries only srcId and type, and sends it
 * on a new RequestThread that reports to the given handler.
 */
package com.hs.favorite;

import android.content.Context;
import android.os.Handler;

import com.hs.base.RequestMessage;
import com.hs.net.RequestThread;

public class DeleteFavorite extends RequestMessage {
	// ============ 消息体参数 ==============
	public String srcId = null;
	public String type = null;
	
	// =====================================
	private Context context;
	
	public DeleteFavorite(Context context)
	{
		this.command = "DELE_FAVORITE";
		this.context = context;
	}
	
	
	public String buildRequest()
	{
		// 构造消息体
		String xml = "<" + "ApplyData" + ">";
		xml += "\n" + "<SrcId>" + srcId + "</SrcId>";
		xml += "\n" + "<Type>" + type + "</Type>";
		xml += "\n</" + "ApplyData" + ">";
		// The declaration and leading newline are added before the length is measured, so the size
		// passed to buildMessage covers them.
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
